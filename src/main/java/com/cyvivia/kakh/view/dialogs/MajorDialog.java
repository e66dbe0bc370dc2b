/*
 * Centered, title-less list dialog for choosing a major. It is built from a caller-supplied list
 * and reports the tapped position to a SelectedPosition callback. The dialog_list layout is shared
 * with ProvinceDialog, including its empty-state view and close button.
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
import com.cyvivia.kakh.view.adapters.MajorAdapter;

import java.util.List;

public class MajorDialog extends Dialog {
    /**
     * Must be non-null, since setAdapter reads its size without a check.
     */
    private List<SettingList.Grades.Branch.Major> items;
    private SelectedPosition selectedPosition;
    private RecyclerView list;

    public MajorDialog(Activity context, List<SettingList.Grades.Branch.Major> items, SelectedPosition selectedPosition) {
        super(context);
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

    /**
     * An empty list shows the null_list placeholder in place of the RecyclerView, but the adapter
     * is still attached in both cases. A pick only forwards the position and does not close the
     * dialog.
     */
    private void setAdapter() {
        if (items.size() == 0) {
            findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.null_list).setVisibility(View.GONE);
        }
        MajorAdapter adapter = new MajorAdapter(items, pos -> selectedPosition.select(pos));
        list.setAdapter(adapter);
    }
}
