/*
 * Shows a centered list of answer types and reports the user's choice through SelectedAnswerType.
 * Picking a row in AnswerTypeAdapter stores it in item and appends its formatted price to the cost
 * label. Continue forwards item, and close forwards null.
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.SettingList;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.interfaces.SelectedAnswerType;
import com.cyvivia.kakh.view.adapters.AnswerTypeAdapter;

import java.util.List;

public class AnswerTypeDialog extends Dialog {
    private Activity context;
    private SelectedAnswerType answerType;
    private TextView answerTypeCost;
    private List<SettingList.AnswerType> items;
    /**
     * Last row picked. It stays null until the adapter callback runs, so continue can hand on null
     * as well.
     */
    private SettingList.AnswerType item;

    public AnswerTypeDialog(Activity context, List<SettingList.AnswerType> items, SelectedAnswerType answerType) {
        super(context);
        this.context = context;
        this.answerType = answerType;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_answer_type);
        findViewById(R.id.continue_).setOnClickListener(v -> {
            dismiss();
            // Branches on the label's text, while the value passed on is whatever the last adapter
            // callback stored in item.
            if (answerTypeCost.getText().toString().length() == 0) {
                answerType.select(null);
            } else {
                answerType.select(item);
            }
            dismiss();
        });
        findViewById(R.id.close).setOnClickListener(v -> {
            answerType.select(null);
            dismiss();
        });
        // Must be assigned before setAdapter, because the adapter callback writes to this label;
        // the continue listener above reads it only on click, so registering that listener earlier
        // is fine.
        answerTypeCost = findViewById(R.id.answerTypeCost);
        answerTypeCost.setText(context.getString(R.string.payable_cost));
        setAdapter();
        dialogPosition();
    }

    private void setAdapter() {
        RecyclerView list = findViewById(R.id.list);
        AnswerTypeAdapter adapter = new AnswerTypeAdapter(context, item -> {
            this.item = item;
            // Resets the label before appending, so repeated picks replace the price instead of
            // stacking. Picking a 20000 row and then a 30000 row leaves only the 30000 price,
            // formatted by G.decimalFormat and followed by the toman string.
            answerTypeCost.setText(context.getString(R.string.payable_cost));
            answerTypeCost.append(G.decimalFormat.format(item.price));
            answerTypeCost.append(context.getString(R.string.toman));
        });
        adapter.setAnswerTypes(items);
        list.setAdapter(adapter);
    }

    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        window.setAttributes(wlp);
    }
}
