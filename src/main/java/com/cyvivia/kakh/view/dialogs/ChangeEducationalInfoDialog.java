/*
 * Reuses one centered list dialog for three pickers: grades, branches and majors. Each setter puts
 * a new adapter into the same RecyclerView, toggles the null_list placeholder and forwards the
 * tapped position to its SelectedPosition. The setters use list and close, which onCreate assigns,
 * so they must be called after the dialog is shown.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.utils.interfaces.SelectedPosition;
import com.cyvivia.kakh.view.adapters.BranchAdapter;
import com.cyvivia.kakh.view.adapters.GradeAdapter;
import com.cyvivia.kakh.view.adapters.MajorAdapter;

import java.util.List;

public class ChangeEducationalInfoDialog extends Dialog {
    private RecyclerView list;
    private Activity context;
    private Button close;

    public ChangeEducationalInfoDialog(@NonNull Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_list);
        dialogPosition();
        close = findViewById(R.id.close);
        close.setOnClickListener(v -> {
            dismiss();
        });
        list = findViewById(R.id.list);
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }

    /**
     * Calls size() directly, so list must be non-null, and close stays visible for this step. The
     * callback selects before dismissing, so the listener runs while the dialog is still showing.
     */
    public void setGrade(List<SettingList.Grades> list, SelectedPosition selectedPosition) {
        if (list.size() == 0) {
            findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            this.list.setVisibility(View.GONE);
        } else {
            this.list.setVisibility(View.VISIBLE);
            findViewById(R.id.null_list).setVisibility(View.GONE);
        }
        GradeAdapter adapter = new GradeAdapter(list, position -> {
            selectedPosition.select(position);
            dismiss();
        });
        this.list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The only setter that accepts a null list, which it treats like an empty one by showing
     * null_list. It hides close, so picking a row is the dialog's own way out.
     */
    public void setBranch(List<SettingList.Grades.Branch> list, SelectedPosition selectedPosition) {
        if (list == null || list.size() == 0) {
            findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            this.list.setVisibility(View.GONE);
        } else {
            this.list.setVisibility(View.VISIBLE);
            findViewById(R.id.null_list).setVisibility(View.GONE);
        }
        // Dismisses before forwarding, the reverse of setGrade's order.
        BranchAdapter adapter = new BranchAdapter(list, position -> {
            dismiss();
            selectedPosition.select(position);
        });
        this.list.setAdapter(adapter);
        close.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Like setGrade, it needs a non-null list; like setBranch, it hides close and dismisses before
     * forwarding.
     */
    public void setMajors(List<SettingList.Grades.Branch.Major> list, SelectedPosition selectedPosition) {
        if (list.size() == 0) {
            findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            this.list.setVisibility(View.GONE);
        } else {
            this.list.setVisibility(View.VISIBLE);
            findViewById(R.id.null_list).setVisibility(View.GONE);
        }
        MajorAdapter adapter = new MajorAdapter(list, position -> {
            dismiss();
            selectedPosition.select(position);
        });
        close.setVisibility(View.GONE);
        this.list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
