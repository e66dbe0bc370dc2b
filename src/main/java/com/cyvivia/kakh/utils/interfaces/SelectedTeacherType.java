/*
 * Callback that receives a confirmation flag together with a type string.
 */
package com.cyvivia.kakh.utils.interfaces;

public interface SelectedTeacherType {
    void select (boolean isConfirmed, String type);

}
