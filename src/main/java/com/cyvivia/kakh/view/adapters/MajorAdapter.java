/*
 * Lists majors by name and reports a tap as the row's index through SelectedPosition. It follows
 * the same flow as the grade list: the given list is read as it is, its size is the row count, and
 * index i binds major i.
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

public class MajorAdapter extends RecyclerView.Adapter<MajorAdapter.SettingViewHolder> {

    /**
     * Held as given, not copied, so the index passed to select refers to this exact list.
     */
    private final List<SettingList.Grades.Branch.Major> items;
    private SelectedPosition selectedPosition;

    public MajorAdapter(
            List<SettingList.Grades.Branch.Major> items,
            SelectedPosition selectedPosition
    ) {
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
        SettingList.Grades.Branch.Major item = items.get(position);

        holder.value.setText(item.name);

        // Only a tap on the name text triggers the selection, not a tap on the rest of the row.
        holder.value.setOnClickListener(view -> selectedPosition.select(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SettingViewHolder extends RecyclerView.ViewHolder {

        TextView key, value;

        /**
         * Both views come from the item_key_values layout, which the grade and province lists also
         * inflate.
         */
        SettingViewHolder(View itemView) {
            super(itemView);
            key = itemView.findViewById(R.id.key);
            value = itemView.findViewById(R.id.value);
        }
    }
}
