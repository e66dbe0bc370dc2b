/*
 * Small filter popup near the right edge that maps each tapped row to a class status string and
 * hands it to SelectOptionDialog. onCreate registers the dialog itself as the click listener for
 * all seven rows, and onClick closes the dialog before reporting the choice.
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
import android.widget.LinearLayout;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.Const;
import com.cyvivia.kakh.utils.interfaces.SelectOptionDialog;

public class FilterCLassDialog extends Dialog implements View.OnClickListener {

    private Activity context;
    private LinearLayout all, pending, doing, finished, canceled;
    private SelectOptionDialog option;

    public FilterCLassDialog(Activity context, SelectOptionDialog option) {
        super(context);
        this.context = context;
        this.option = option;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_filter_class);

        all = findViewById(R.id.all);
        pending = findViewById(R.id.pending);
        doing = findViewById(R.id.doing);
        finished = findViewById(R.id.finished);
        canceled = findViewById(R.id.canceled);

        all.setOnClickListener(this);
        pending.setOnClickListener(this);
        doing.setOnClickListener(this);
        canceled.setOnClickListener(this);
        // These two rows have no fields and are looked up only to attach the listener.
        findViewById(R.id.canceleByTeacher).setOnClickListener(this);
        findViewById(R.id.canceleByStudent).setOnClickListener(this);
        finished.setOnClickListener(this);


        dialogPosition();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(true);
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // With RIGHT gravity, x is an offset of 40 in from the right edge, and y = -500 shifts the
        // window vertically from its default placement.
        wlp.gravity = Gravity.RIGHT;
        wlp.y = -500;
        wlp.x = 40;
        window.setAttributes(wlp);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // The pending row sends "init" and the all row sends Const.ALL. The other rows send their
        // status name, with the two cancel variants as canceled_by_teacher and
        // canceled_by_student. Any other view id only dismisses.
        switch (v.getId()) {
            case R.id.all:
                option.select(Const.ALL);
                break;
            case R.id.pending:
                option.select("init");
                break;
            case R.id.finished:
                option.select("finished");
                break;
            case R.id.doing:
                option.select("doing");
                break;
            case R.id.canceled:
                option.select("canceled");
                break;
            case R.id.canceleByTeacher:
                option.select("canceled_by_teacher");
                break;
            case R.id.canceleByStudent:
                option.select("canceled_by_student");
                break;
        }
    }
}
