package com.cyvivia.kakh.utils.interfaces;

//call when user select a item in RecyclerView
//use <T> for pass model object type
public interface SelectedItem<T> {

    /**
     * Only the position and a type tag are passed, never the item itself.
     */
    void select (int position, String selectItemType);
}
