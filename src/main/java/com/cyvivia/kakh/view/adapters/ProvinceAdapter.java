/*
 * Lists provinces by name. A tap passes the province's id and name to SelectedItem instead of a
 * row index. Because both values are read from the bound item, the choice carries its own data and
 * does not depend on row order.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.utils.interfaces.SelectedItem;

import java.util.List;

public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.SettingViewHolder> {

    private Activity context;
    /**
     * Held as given; its size is the row count, and index i binds province i.
     */
    private final List<SettingList.Provinces> items;
    private SelectedItem selectedItem;

    public ProvinceAdapter(Activity context,
                           List<SettingList.Provinces> items,
                           SelectedItem selectedItem
    ) {
        this.context = context;
        this.items = items;
        this.selectedItem = selectedItem;
    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_key_values, parent, false);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
        SettingList.Provinces item = items.get(position);

        holder.value.setText(item.name);

        // Only the name text responds to taps. The anonymous listener holds the bound item, so the
        // id and name it sends are the ones shown in this row.
        holder.value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedItem.select(item.id, item.name);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {

        /**
         * The only view this holder uses; it is filled with the province name.
         */
        TextView value;

        SettingViewHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.value);
        }
    }
}
