/*
 * The constructor stores the caller's list and callback and only logs the list size. onCreate
 * inflates the shared dialog_list layout, centers the window, wires the close button to dismiss
 * and builds the adapter. An empty list swaps the RecyclerView for the null_list placeholder.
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
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.utils.interfaces.SelectedItem;
import com.cyvivia.kakh.view.adapters.ProvinceAdapter;

import java.util.List;

/**
 * List dialog for picking a province. id and name are passed through to the caller's
 * SelectedItem, and picking does not close the dialog.
 */
public class ProvinceDialog extends Dialog {
    /**
     * Must be non-null, since the constructor already reads its size for logging.
     */
    private List<SettingList.Provinces> items;
    private SelectedItem selectedItem;
    private RecyclerView list;
    private Activity context;

    public ProvinceDialog(Activity context, List<SettingList.Provinces> items, SelectedItem selectedItem) {
        super(context);
        this.context = context;
        this.items = items;
        Log.e("cities.size", "" + items.size());
        this.selectedItem = selectedItem;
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
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Log.e("provinces2.size", "" + items.size());
        setProvinceAdapter(items);
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }

    private void setProvinceAdapter(List<SettingList.Provinces> provinces) {
        // The empty check reads the items field while the adapter gets the provinces argument;
        // onCreate passes items, so both refer to the same list.
        if (items.size() == 0) {
            findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.null_list).setVisibility(View.GONE);
        }
        // The wrapper forwards id and name unchanged to the caller's callback.
        ProvinceAdapter provinceAdapter = new ProvinceAdapter(context, provinces, new SelectedItem() {
            @Override
            public void select(int id, String name) {
                selectedItem.select(id, name);
            }
        });
        list.setAdapter(provinceAdapter);
    }
}
