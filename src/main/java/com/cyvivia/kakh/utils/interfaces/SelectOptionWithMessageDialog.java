/*
 * Callback that receives the chosen dialog option and an accompanying message.
 */
package com.cyvivia.kakh.utils.interfaces;

public interface SelectOptionWithMessageDialog {
    void select (String option, String message);
}
