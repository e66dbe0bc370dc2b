/*
 * Filter popup on the right side for complaint lists, reporting one of four status strings through
 * SelectOptionDialog. Setup tints the header image with the error red, registers the dialog as the
 * click listener for each row, and onClick closes the dialog before calling back.
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.interfaces.SelectOptionDialog;

public class FilterComplaintDialog extends Dialog implements View.OnClickListener {

    private Activity context;
    private LinearLayout all, accepted, rejected, pending;
    private SelectOptionDialog option;
    private ImageView imageView;

    public FilterComplaintDialog(Activity context, SelectOptionDialog option) {
        super(context);
        this.context = context;
        this.option = option;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_filter);

        all = findViewById(R.id.all);
        imageView = findViewById(R.id.imageView);
        pending = findViewById(R.id.pending);
        accepted = findViewById(R.id.accepted);
        rejected = findViewById(R.id.rejected);

        // The colour is applied as a filter over the image's own pixels; ContextCompat resolves
        // the resource against the activity.
        imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorRedError));

        all.setOnClickListener(this);
        pending.setOnClickListener(this);
        accepted.setOnClickListener(this);
        rejected.setOnClickListener(this);
        dialogPosition();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        // The argument is ignored, so the dialog always stays cancelable.
        super.setCancelable(true);
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.RIGHT;
        // Only a vertical offset of -260 is set, and x keeps its default of 0, so the popup sits
        // against the right edge.
        wlp.y = -260;
        window.setAttributes(wlp);
    }


    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {

            case R.id.all:
                option.select("all");
                break;
            case R.id.pending:
                option.select("pending");
                break;
            case R.id.accepted:
                // The accepted row reports "approved", so its label and the value sent differ;
                // "all", "pending" and "rejected" match their rows.
                option.select("approved");
                break;
            case R.id.rejected:
                option.select("rejected");
                break;
        }
    }
}
