/*
 * Callback that reports whether the user confirmed, as a boolean.
 */
package com.cyvivia.kakh.utils.interfaces;

public interface ConfirmTeacher {
    void confirmed(boolean confirmed);
}
