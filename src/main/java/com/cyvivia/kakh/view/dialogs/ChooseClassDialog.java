/*
 * Shows a centered list of classes and, after dismissing, forwards a tapped position to
 * SelectedPosition. The caller shows the dialog first and then passes the classes through
 * classList, which rebuilds the adapter; the list view exists only once onCreate has run.
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.interfaces.SelectedPosition;
import com.cyvivia.kakh.view.adapters.SelectClassAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseClassDialog extends Dialog {
    /**
     * Starts as an empty list; classList replaces the reference as a whole and does not copy it.
     */
    private List<com.cyvivia.kakh.remote.data.models.Class> classList = new ArrayList<>();
    private Activity context;
    private RecyclerView list;
    private SelectedPosition selectedPosition;

    public ChooseClassDialog(@NonNull Activity context, SelectedPosition selectedPosition) {
        super(context);
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Needs a non-null list and must be called after onCreate, because setAdapter uses the list
     * field and findViewById on the inflated layout.
     */
    public void classList(List<com.cyvivia.kakh.remote.data.models.Class> classList) {
        this.classList = classList;
        setAdapter();
    }

    private void setAdapter() {
        // Zero classes shows null_list instead of the RecyclerView; the adapter is still attached.
        if (classList.size() == 0) {
            findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.null_list).setVisibility(View.GONE);
        }
        // Each call builds a new adapter, so a second classList call replaces the earlier rows
        // rather than adding to them.
        SelectClassAdapter adapter = new SelectClassAdapter(context, position -> {
            dismiss();
            Log.e("position2", ":" + position);
            selectedPosition.select(position);
        });
        adapter.setClasses(classList);
        list.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_list);
        dialogPosition();
        list = findViewById(R.id.list);
        findViewById(R.id.close).setOnClickListener(v -> {
            dismiss();
        });
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }
}
