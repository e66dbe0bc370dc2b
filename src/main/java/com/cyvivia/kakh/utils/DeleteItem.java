/*
 * Callback asking its implementer to remove the item with the given integer id.
 */
package com.cyvivia.kakh.utils;

public interface DeleteItem {
    void delete(int id);
}
