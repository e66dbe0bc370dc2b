/*
 * Shows a centered list of branches and forwards a tapped position to SelectedPosition. An empty
 * list swaps the RecyclerView for the null_list placeholder. A pick leaves the dialog open, and
 * the close button dismisses it.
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

import java.util.List;

public class BranchDialog extends Dialog {
    private RecyclerView list;
    private SelectedPosition selectedPosition;
    /**
     * Must be non-null, because setAdapter calls size() on it.
     */
    private List<SettingList.Grades.Branch> items;

    public BranchDialog(@NonNull Activity activity, List<SettingList.Grades.Branch> items, SelectedPosition selectedPosition) {
        super(activity);
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_list);
        dialogPosition();
        list = findViewById(R.id.list);
        Button close = findViewById(R.id.close);
        // dialog_list is also inflated by the other list dialogs here, so the button's label is
        // set explicitly.
        close.setText(R.string.close);
        close.setOnClickListener(v -> {
            dismiss();
        });
        setAdapter();
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }

    private void setAdapter() {
        // Zero items shows null_list and hides the list; the adapter below is attached in both
        // cases.
        if (items.size() == 0) {
            findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.null_list).setVisibility(View.GONE);
        }
        // The callback forwards the position unchanged and does not dismiss.
        BranchAdapter adapter = new BranchAdapter(items, position -> selectedPosition.select(position));
        list.setAdapter(adapter);
    }
}
