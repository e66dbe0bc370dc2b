/*
 * Shows and hides a transparent, cancelable progress dialog over an activity, through chainable
 * methods.
 */
package com.cyvivia.kakh.utils;

import android.app.Activity;
import android.app.Dialog;

import com.cyvivia.kakh.R;

import java.util.Objects;

public class LoadingDialog {
    private Activity activity;
    private Dialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public LoadingDialog show() {
        // Each call builds a new dialog and replaces the field, so hide() only dismisses the most
        // recently shown one.
        dialog = new Dialog(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.setCancelable(true);
        if (activity != null) {
            dialog.show();
        }
        return this;
    }

    public LoadingDialog hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return this;
    }

    /**
     * Takes effect only while the dialog is showing; show() itself starts the dialog as
     * cancelable.
     */
    public LoadingDialog setCancable(boolean cancable) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setCancelable(cancable);
        }
        return this;
    }
}
