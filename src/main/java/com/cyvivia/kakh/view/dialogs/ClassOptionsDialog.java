/*
 * Pops up a small option menu for one class and picks which buttons to show from classInfo.status.
 * A tap dismisses the menu. Finish and repeat also report a fixed action string to
 * SelectOptionDialog.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.ClassInfo;
import com.cyvivia.kakh.utils.interfaces.SelectOptionDialog;

public class ClassOptionsDialog extends Dialog implements View.OnClickListener {
    private TextView btnFinish, btnRepeat, btnComplaint;
    private Activity context;
    private SelectOptionDialog option;
    private ClassInfo classInfo;

    public ClassOptionsDialog(@NonNull Activity context,ClassInfo classInfo, SelectOptionDialog option) {
        super(context);
        this.context = context;
        this.option = option;
        this.classInfo = classInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_class_options);
        dialogPosition();
        btnFinish = findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(this);
        btnRepeat = findViewById(R.id.repeatClass);
        btnRepeat.setOnClickListener(this);
        btnComplaint = findViewById(R.id.complaintRequest);
        btnComplaint.setOnClickListener(this);
        // Finished classes offer repeat and complaint; pending, doing and init offer finish and
        // repeat. A status matching none of these keeps the layout's own visibilities, and a null
        // status throws NullPointerException, as any switch on a null String does.
        switch (classInfo.status) {
            case "finished":
                btnFinish.setVisibility(View.GONE);
                btnRepeat.setVisibility(View.VISIBLE);
                btnComplaint.setVisibility(View.VISIBLE);
                break;

            case "pending":
            case "doing":
            case "init":
                btnFinish.setVisibility(View.VISIBLE);
                btnRepeat.setVisibility(View.VISIBLE);
                btnComplaint.setVisibility(View.GONE);
                break;
        }
    }

    // Always cancelable, whatever flag is requested.
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(true);

    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.START;
        // x and y are pixel offsets applied relative to the chosen gravity, so their physical
        // distance changes with screen density instead of scaling.
        wlp.y = -700;
        wlp.x = 40;
        window.setAttributes(wlp);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before reporting for every tapped id; only btnFinish and repeatClass map to an
        // action, so other taps just close the menu.
        dismiss();
        switch (v.getId()) {
            case R.id.btnFinish:
                option.select("finish");
                break;

            case R.id.repeatClass:
                option.select("repeat");
                break;
        }
    }
}
