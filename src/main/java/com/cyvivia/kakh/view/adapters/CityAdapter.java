/*
 * Shows a list of cities as single-text rows and reports a tap back through the SelectedItem
 * callback given at construction. The list is supplied once in the constructor. Each row inflates
 * item_key_values and fills only its value text with the city name. A tap passes that city's id
 * and name to the callback.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.utils.interfaces.SelectedItem;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.SettingViewHolder> {
    private final List<SettingList.Cities> items;
    private SelectedItem selectedItem;
    private Activity context;
    private String type;

    public CityAdapter(Activity context, List<SettingList.Cities> items, SelectedItem selectedItem) {
        this.context = context;
        this.items = items;
        this.selectedItem = selectedItem;
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_key_values, parent, false);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        // The item is read once per bind and captured by the listener, so a tap reports the city
        // this row showed at bind time rather than looking up a position later.
        SettingList.Cities item = items.get(position);
        holder.value.setText(item.name);
        holder.value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedItem.select(item.id, item.name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {
        TextView value;

        SettingViewHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.value);
        }
    }
}
