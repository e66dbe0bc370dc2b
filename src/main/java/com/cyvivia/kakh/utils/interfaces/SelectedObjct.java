package com.cyvivia.kakh.utils.interfaces;

/**
 * Passes back the item the user picked.
 */
public interface SelectedObjct<T> {

    void select (T item);
}
