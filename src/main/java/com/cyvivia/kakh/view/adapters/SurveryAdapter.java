/*
 * Shows surveys as checkboxes and keeps the checked ones in selectedSurveys. On every toggle the
 * whole selection is passed to the Array callback. setSurveys must be called before binding,
 * because it supplies both the data and the callback. It does not refresh the list, so it has to
 * run before the adapter is attached or be followed by a refresh.
 */
package com.cyvivia.kakh.view.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Stats;
import com.cyvivia.kakh.utils.interfaces.Array;

import java.util.ArrayList;
import java.util.List;

public class SurveryAdapter extends RecyclerView.Adapter<SurveryAdapter.ClassViewHolder> {

    private Activity context;
    private List<Stats.Survey> surveries = new ArrayList<>();
    /**
     * Survives row recycling and is the source for each checkbox's state. contains and remove rely
     * on Survey's equals.
     */
    private List<Stats.Survey> selectedSurveys = new ArrayList<>();
    private Array selectedArray;

    public SurveryAdapter(Activity context) {
        this.context = context;
    }


    @Override
    public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_survery, parent, false);
        return new ClassViewHolder(view);
    }

    /**
     * Replaces the surveys but keeps earlier selections, and triggers no redraw.
     */
    public void setSurveys(List<Stats.Survey> surveries, Array selectedArray) {
        this.surveries = surveries;
        this.selectedArray = selectedArray;
    }

    @Override
    public void onBindViewHolder(@NonNull ClassViewHolder holder, int position) {
        Stats.Survey survey = surveries.get(position);

        holder.title.setText(survey.title);
        // A reused row shows whether this survey is selected; the previous listener is removed
        // first so that setting the state reports nothing.
        holder.title.setOnCheckedChangeListener(null);
        holder.title.setChecked(selectedSurveys.contains(survey));

        holder.title.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedSurveys.add(survey);
            } else
                selectedSurveys.remove(survey);

            // The same list instance is passed every time, so the receiver sees later toggles
            // through its reference.
            selectedArray.add(selectedSurveys);

        });

    }

    @Override
    public int getItemCount() {
        return surveries.size();
    }

    public static class ClassViewHolder extends RecyclerView.ViewHolder {

        CheckBox title;

        public ClassViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);



        }
    }
}
