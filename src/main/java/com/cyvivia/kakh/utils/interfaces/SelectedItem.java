package com.cyvivia.kakh.utils.interfaces;

//call when user select a item in RecyclerView
//use <T> for pass model object type
public interface SelectedItem<T> {

    /**
     * Only the item's id and name are passed, never the item itself.
     */
    void select (int id, String name);
}
