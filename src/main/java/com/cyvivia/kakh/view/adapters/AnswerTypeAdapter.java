package com.cyvivia.kakh.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.interfaces.SelectedAnswerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows answer types as a single-choice list. Only the row tapped last is drawn as selected.
 */
public class AnswerTypeAdapter extends RecyclerView.Adapter<AnswerTypeAdapter.ClassViewHolder> {

    private List<SettingList.AnswerType> answerTypes = new ArrayList<>();
    private final Context context;
    /**
     * The row currently drawn as selected, or null when no row is. The RadioButtons are not
     * grouped, so this field and selected are the only record of the selection.
     */
    ClassViewHolder current;
    /**
     * The item tapped last, or null before the first tap. A row reused for another item is drawn
     * again by it.
     */
    private SettingList.AnswerType selected;
    private SelectedAnswerType answerType;

    public AnswerTypeAdapter(Context context, SelectedAnswerType answerType) {
        this.context = context;
        this.answerType = answerType;
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_answer_type, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ClassViewHolder holder, int position) {
        SettingList.AnswerType item = answerTypes.get(position);
        holder.value.setText(item.title);
        // The price is formatted with the shared decimal format, and the currency label is
        // appended after it.
        holder.price.setText(G.decimalFormat.format(item.price));
        holder.price.append(context.getString(R.string.toman));
        // A reused row keeps the look it was drawn with, so a row drawn as selected, or the row
        // now showing the selected item, is drawn again for the item it shows.
        if (holder.value.isChecked() || item == selected) {
            boolean chosen = item == selected;
            draw(holder, chosen);
            if (chosen)
                current = holder;
            else if (current == holder)
                current = null;
        }

        holder.value.setOnClickListener(view -> {
            // On the first tap there is nothing to clear, so only this row is highlighted.
            if (current != holder) {
                if (current != null)
                    draw(current, false);
                current = holder;
                draw(holder, true);
            }

            selected = item;
            // Called on every tap, including a repeat tap on the row that is already selected.
            answerType.select(item);

        });


    }

    /**
     * Draws the row as the chosen answer type (white on blue) or as an unchosen one.
     */
    private void draw(ClassViewHolder holder, boolean chosen) {
        holder.value.setChecked(chosen);
        holder.value.setCompoundDrawablesWithIntrinsicBounds(0, 0, chosen ? R.drawable.selector_checkbox_white : R.drawable.selector_checkbox_primery, 0);
        holder.layout.setBackground(context.getResources().getDrawable(chosen ? R.drawable.card_view_light_blue : R.drawable.card_view_light_grey));
        holder.value.setTextColor(context.getResources().getColor(chosen ? R.color.colorWhite : R.color.textDarkSecondary));
        holder.price.setTextColor(context.getResources().getColor(chosen ? R.color.colorWhite : R.color.textDarkSecondary));
    }

    @Override
    public int getItemCount() {
        return answerTypes.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, and redraws every row.
     */
    public void setAnswerTypes(List<SettingList.AnswerType> answerTypes) {
        this.answerTypes = answerTypes;
        notifyDataSetChanged();
    }

    public static class ClassViewHolder extends RecyclerView.ViewHolder {
        private RadioButton value;
        private TextView price;
        private LinearLayout layout;

        private ClassViewHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.value);
            price = itemView.findViewById(R.id.price);
            layout = itemView.findViewById(R.id.layout);
        }
    }

}
