/*
 * Lists branches by name, one row each, from a list fixed at construction. A tap on a row reports
 * its position through the SelectedPosition callback given to the constructor, and the caller maps
 * that position back to its own list.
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

public class BranchAdapter extends RecyclerView.Adapter<BranchAdapter.SettingViewHolder> {

    /**
     * Held as given and read directly by getItemCount and onBindViewHolder, so it must be
     * non-null.
     */
    private final List<SettingList.Grades.Branch> items;
    private SelectedPosition selectedPosition;

    public BranchAdapter(List<SettingList.Grades.Branch> items, SelectedPosition selectedPosition) {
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
    public void onBindViewHolder(SettingViewHolder holder, final int position) {
        SettingList.Grades.Branch branch = items.get(position);
        holder.value.setText(branch.name);
        // The position captured here is the one at bind time; nothing in this adapter adds to or
        // removes from items, so it stays this branch's index.
        holder.value.setOnClickListener(v -> selectedPosition.select(position));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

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
