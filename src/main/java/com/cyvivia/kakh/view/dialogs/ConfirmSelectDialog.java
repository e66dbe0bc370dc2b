/*
 * Asks a yes/no question at the bottom of the screen: it shows the given message, reports true or
 * false to ConfirmSelected, and then dismisses. Only the two buttons call onConfirm, so cancelling
 * the dialog reports nothing through this class.
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.interfaces.ConfirmSelected;

public class ConfirmSelectDialog extends Dialog {
    private Activity context;
    private ConfirmSelected confirmSelected;
    private String message;
    TextView info;

    public ConfirmSelectDialog(@NonNull Activity context, String message, ConfirmSelected confirmSelected) {
        super(context);
        this.context = context;
        this.confirmSelected = confirmSelected;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_confirm_select);
        dialogPosition();
        info = findViewById(R.id.info);
        // The text comes only from the constructor and has no setter, so a different question
        // needs a new dialog.
        info.setText(message);
        findViewById(R.id.yes).setOnClickListener(v -> {
            // The callback runs before dismiss, so it sees the dialog still showing; yes and no
            // differ only in the boolean passed.
            confirmSelected.onConfirm(true);
            dismiss();
        });
        findViewById(R.id.no).setOnClickListener(v -> {
            confirmSelected.onConfirm(false);
            dismiss();
        });
    }

    // Always cancelable, whatever flag is requested.
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(true);

    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
    }
}
