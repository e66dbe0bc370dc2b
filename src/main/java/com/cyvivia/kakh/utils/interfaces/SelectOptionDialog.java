/*
 * Callback that receives the option chosen in a dialog.
 */
package com.cyvivia.kakh.utils.interfaces;

public interface SelectOptionDialog {
    void select (String option);
}
