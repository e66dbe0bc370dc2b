/*
 * Confirmation dialog pinned to the bottom of the screen for ending a class, with alternate
 * wording for repeating one. The caller's type picks the texts; the end button reports "end"
 * through SelectOptionDialog and then closes, while cancel only closes without any callback.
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

public class EndClassDialog extends Dialog {

    private Activity context;
    private String type;
    private SelectOptionDialog selectOptionDialog;

    public EndClassDialog(Activity context, String type, SelectOptionDialog selectOptionDialog) {
        super(context);
        this.context = context;
        this.type = type;
        this.selectOptionDialog = selectOptionDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_end_class);
        TextView title = findViewById(R.id.title);
        TextView end = findViewById(R.id.end);

        // type must be non-null. "repeat" swaps in the repeat title and button text, and any other
        // value keeps the layout defaults. The callback value stays "end" in both cases, so the
        // caller must tell them apart by the type it passed in.
        if (type.equals("repeat")) {
            title.setText(R.string.repeat_class_message);
            end.setText(R.string.repeat_class_dialog);
        }

        findViewById(R.id.cancel).setOnClickListener(v -> {
            dismiss();
        });

        findViewById(R.id.end).setOnClickListener(v -> {
            selectOptionDialog.select("end");
            dismiss();
        });

        dialogPosition();

    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
    }
}
