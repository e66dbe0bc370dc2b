/*
 * Shows the profile-completion layout as a dialog with no title bar and a transparent window,
 * pinned to the bottom of the screen. Each of its two buttons reports its choice to the
 * SelectOptionDialog given at construction and then closes the dialog.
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

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.interfaces.SelectOptionDialog;

/**
 * Says the profile is incomplete, anchored at the bottom of the screen. The callback receives the
 * literal "profile" (complete it now) or "home" (go to the home screen).
 */
public class CopmeleteProfileDialog extends Dialog {
    private SelectOptionDialog selectOptionDialog;

    public CopmeleteProfileDialog(Activity context, SelectOptionDialog selectOptionDialog) {
        super(context);
        this.selectOptionDialog = selectOptionDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set. If this came after
        // setContentView, Android would throw an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_complete_profile);

        findViewById(R.id.profile).setOnClickListener(v -> {
            // The choice is reported before dismiss, so the callback runs while the dialog is
            // still showing. Either button ends the dialog.
            selectOptionDialog.select("profile");
            dismiss();
        });

        findViewById(R.id.home).setOnClickListener(v -> {
            selectOptionDialog.select("home");
            dismiss();
        });

        dialogPosition();
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Only gravity changes here; the other window attributes are written back as they were
        // read.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
    }
}
