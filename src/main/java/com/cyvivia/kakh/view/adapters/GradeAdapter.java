/*
 * Shows each grade's name in a list row and reports taps through SelectedPosition as the row
 * index. The list is held as given and is not changed here, so its size is the row count and index
 * i binds grade i.
 */
package com.cyvivia.kakh.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.utils.interfaces.SelectedPosition;

import java.util.List;

public class GradeAdapter extends RecyclerView.Adapter<GradeAdapter.SettingViewHolder> {

    /**
     * Kept by reference and read directly by getItemCount and onBindViewHolder, so changes made by
     * the list's owner only show after a notify call.
     */
    private final List<SettingList.Grades> items;
    private SelectedPosition selectedPosition;

    public GradeAdapter(List<SettingList.Grades> items, SelectedPosition selectedPosition) {
        this.items = items;
        this.selectedPosition = selectedPosition;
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
        // Only the row index reaches select, not the grade, so that index names a grade only
        // within this same list.
        SettingList.Grades item = items.get(position);

        holder.value.setText(item.name);

        // The lambda captures the position as it was at bind time.
        holder.value.setOnClickListener(view -> selectedPosition.select(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {

        TextView key, value;

        SettingViewHolder(View itemView) {
            super(itemView);
            key = itemView.findViewById(R.id.key);
            value = itemView.findViewById(R.id.value);
        }
    }
}
