/*
 * Shows a list of courses as single-text rows and reports a tap as a row position through the
 * SelectedPosition callback. The list and the callback are fixed at construction. Each bind fills
 * only the value text with the course name and wires the tap.
 */
package com.cyvivia.kakh.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.utils.interfaces.SelectedPosition;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.SettingViewHolder> {
    private List<SettingList.Grades.Course> items;
    private SelectedPosition selectedPosition;

    /**
     * There is no setter, and getItemCount reads the size of the list held here. A caller that
     * changes that list must notify the adapter itself.
     */
    public CourseAdapter(List<SettingList.Grades.Course> items, SelectedPosition selectedPosition) {
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_key_values, parent, false);
        return new SettingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        SettingList.Grades.Course item = items.get(position);
        holder.value.setText(item.name);
        // The position is taken at bind time; the receiver resolves it against its own copy of the
        // list.
        holder.value.setOnClickListener(v -> selectedPosition.select(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up both the key and value views of item_key_values, but binds in this adapter write
     * only value.
     */
    class SettingViewHolder extends RecyclerView.ViewHolder {
        TextView key;
        TextView value;

        SettingViewHolder(View itemView) {
            super(itemView);
            key = itemView.findViewById(R.id.key);
            value = itemView.findViewById(R.id.value);
        }
    }
}
