/*
 * Asks a yes-or-no question in a title-less dialog placed at the bottom of the screen. Each button
 * sends the fixed string "yes" or "no" to the caller's SelectOptionDialog and then dismisses.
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

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.interfaces.SelectOptionDialog;

public class OptionsDialog extends Dialog {
    /**
     * Must be non-null, since onCreate calls isEmpty on it.
     */
    private String messsage;
    private SelectOptionDialog selectOptionDialog;

    public OptionsDialog(Activity context, SelectOptionDialog selectOptionDialog, String messsage) {
        super(context);
        this.messsage = messsage;
        this.selectOptionDialog = selectOptionDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_2_options);

        TextView title = findViewById(R.id.title);
        // An empty message leaves whatever text the layout gives the title view.
        if (!messsage.isEmpty())
            title.setText(messsage);

        findViewById(R.id.yes).setOnClickListener(v -> {
            // The callback runs before dismiss, so the caller sees the answer while the dialog is
            // still showing.
            selectOptionDialog.select("yes");
            dismiss();
        });

        findViewById(R.id.no).setOnClickListener(v -> {
            selectOptionDialog.select("no");
            dismiss();
        });

        dialogPosition();
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Unlike the other dialogs here, this one anchors to the bottom edge, not the center.
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
    }
}
