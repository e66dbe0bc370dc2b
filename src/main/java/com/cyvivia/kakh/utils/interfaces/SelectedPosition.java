package com.cyvivia.kakh.utils.interfaces;

//call when user select a position in RecyclerView
public interface SelectedPosition {

    /**
     * Only the index is passed; the implementer looks up the item.
     */
    void select (int position);
}
