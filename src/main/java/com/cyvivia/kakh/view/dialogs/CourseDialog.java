/*
 * Shows a centered, title-less dialog listing SettingList.Grades.Course entries in a RecyclerView
 * backed by CourseAdapter. onCreate inflates the layout, positions the window, wires the close
 * button and only then calls setAdapter, which needs the list view already found. A tapped row's
 * index goes to the caller's SelectedPosition callback, and the dialog does not close itself on
 * selection.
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
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.utils.interfaces.SelectedPosition;
import com.cyvivia.kakh.view.adapters.CourseAdapter;

import java.util.List;

public class CourseDialog extends Dialog {

    private List<SettingList.Grades.Course> items;
    private RecyclerView list;
    private SelectedPosition selectedPosition;

    public CourseDialog(Activity context, List<SettingList.Grades.Course> items, SelectedPosition selectedPosition) {
        super(context);
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout draw its own background instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_list);
        dialogPosition();

        list = findViewById(R.id.list);
        Button close = findViewById(R.id.close);
        close.setText(R.string.close);
        close.setOnClickListener(v -> dismiss());
        setAdapter();
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }

    private void setAdapter() {
        // items must be non-null. An empty list shows the null_list placeholder and hides the
        // RecyclerView, otherwise the reverse, so exactly one of the two is visible; the adapter
        // is attached either way.
        if (items.size() == 0) {
            findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.null_list).setVisibility(View.GONE);
        }

        // The lambda passes on whatever index the adapter reports, unchanged, so the caller maps
        // it back into the same items list it supplied.
        CourseAdapter adapter = new CourseAdapter(items, index -> selectedPosition.select(index));

        list.setAdapter(adapter);
    }
}
