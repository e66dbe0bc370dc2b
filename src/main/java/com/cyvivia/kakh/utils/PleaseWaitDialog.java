/*
 * Shows a blocking, non-cancelable progress dialog with a fixed wait message through one shared,
 * lazily created instance, and closes it again through dismiss.
 */
package com.cyvivia.kakh.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.cyvivia.kakh.R;

public class PleaseWaitDialog {
    public static PleaseWaitDialog instance;
    ProgressDialog progressDialog;

    public static PleaseWaitDialog getInstance() {
        if (instance == null)
            instance = new PleaseWaitDialog();
        return instance;
    }

    public void show(Context context) {
        // Each call builds a new dialog and replaces the field, so dismiss only closes the most
        // recent one.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(G.context.getString(R.string.please_wait));
        progressDialog.show();
        progressDialog.setCancelable(false);
    }

    public void dismiss() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
