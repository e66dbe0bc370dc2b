/*
 * Shows a list of teachers in a centered dialog, hands the one the user taps to a SelectedObjct
 * callback, then closes. The teachers are given at construction and drawn by
 * FavouriteTeacherAdapter. An empty list shows a placeholder view in place of the RecyclerView.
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
import com.cyvivia.kakh.remote.data.models.Teacher;
import com.cyvivia.kakh.utils.interfaces.SelectedObjct;
import com.cyvivia.kakh.view.adapters.FavouriteTeacherAdapter;

import java.util.List;

public class TeachersListDialog extends Dialog {
    private RecyclerView list;
    private Activity activity;
    private List<Teacher> items;
    private SelectedObjct<Teacher> selectedTeacher;


    public TeachersListDialog(Activity activity, List<Teacher> teachers, SelectedObjct<Teacher> selectedTeacher) {
        super(activity);
        items = teachers;
        this.selectedTeacher = selectedTeacher;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_list);

        // Centers the window by setting the gravity in its current layout params after
        // setContentView.
        dialogPosition();
        list = findViewById(R.id.list);
        Button close = findViewById(R.id.close);
        close.setText(R.string.close);
        close.setOnClickListener(v -> dismiss());

        setAdapter();
    }

    private void dialogPosition() {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }


    private void setAdapter() {
        // Exactly one of the placeholder and the list is visible, and the adapter is still
        // attached when the list is empty.
        if (items.size() == 0) {
            findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.null_list).setVisibility(View.GONE);
        }
        // A tapped row passes its teacher to the callback first, and only then dismisses the
        // dialog.
        FavouriteTeacherAdapter selectedTeacherAdapter = new FavouriteTeacherAdapter(activity, teacher -> {
            selectedTeacher.select(teacher);
            dismiss();
        });

        selectedTeacherAdapter.setTeachers(items);
        list.setAdapter(selectedTeacherAdapter);
    }

}
