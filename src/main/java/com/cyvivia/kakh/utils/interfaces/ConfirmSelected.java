/*
 * Callback that reports a yes or no confirmation result.
 */
package com.cyvivia.kakh.utils.interfaces;

public interface ConfirmSelected {
    void onConfirm(boolean isConfirm);

}
