package com.cyvivia.kakh.utils.interfaces;

/**
 * The type parameter is named Object, so here it hides java.lang.Object.
 */
public interface SelectedObjct<Object> {

    void select (Object object);
}
