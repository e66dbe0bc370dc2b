/*
 * Shows a centered list of cities and passes the tapped city's id and name to SelectedItem. The
 * city list is given at construction and bound in onCreate. An empty list shows the null_list
 * placeholder. A pick leaves the dialog open, and the close button dismisses it.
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
import com.cyvivia.kakh.view.adapters.CityAdapter;

import java.util.List;

public class CityDialog extends Dialog {
    private RecyclerView list;
    private Activity context;
    private List<SettingList.Cities> items;
    private SelectedItem selectedItem;

    public CityDialog(Activity activity, List<SettingList.Cities> cities, SelectedItem selectedItem) {
        super(activity);
        this.context = activity;
        this.items = cities;
        // Calling size() here means cities must be non-null when the dialog is constructed.
        Log.e("cities.size", cities.size() + "");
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
        // The shared dialog_list layout gets its close label set in code, as in BranchDialog.
        close.setText(R.string.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Log.e("cities.size", items.size() + "");
        setCityAdapter(items);
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }

    /**
     * The emptiness check reads the items field while the adapter gets the cities argument;
     * onCreate passes items, so both refer to the same list.
     */
    private void setCityAdapter(List<SettingList.Cities> cities) {
        if (items.size() == 0) {
            findViewById(R.id.null_list).setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.null_list).setVisibility(View.GONE);
        }
        // Forwards id and name unchanged and does not dismiss, so the caller decides when to
        // close.
        CityAdapter adapter = new CityAdapter(context, cities, (id, name) -> selectedItem.select(id, name));
        list.setAdapter(adapter);
    }
}
