/*
 * Lets the user pick one teacher filter from four radio options and reports the choice through a
 * SelectedTeacherType callback. Checking a button stores its filter key in type and restyles the
 * buttons so only the chosen one looks selected. Continue dismisses the dialog and reports (true,
 * type) when a button is checked, or (false, "") when none is. Close always reports (false, "").
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.cyvivia.kakh.R;
import com.cyvivia.kakh.utils.interfaces.SelectedTeacherType;

public class TeacherTypeDialog extends Dialog {

    private RadioGroup teacherType;
    private RadioButton all, favourites, special, half_prices;
    private Activity context;
    /**
     * Filter key passed to the callback; it stays empty until a radio button is checked.
     */
    private String type = "";
    SelectedTeacherType selected;


    public TeacherTypeDialog(SelectedTeacherType selected, Activity context) {
        super(context);
        this.context = context;
        this.selected = selected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_teacher_type);

        initView();

        findViewById(R.id.continue_).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Example: after the half-cost button is checked, type is "half_prices" and this
                // calls select(true, "half_prices"); with nothing checked it calls select(false,
                // ""). The dialog is dismissed before the callback runs.
                if (teacherType.getCheckedRadioButtonId() == View.NO_ID)
                    selected.select(false, "");
                else selected.select(true, type);
            }
        });

        teacherType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Resets all four buttons to the unselected style first, then each branch
                // highlights the checked one; an id outside the four leaves type unchanged and
                // nothing highlighted.
                defultViews(null);
                if (checkedId == R.id.all) {
                    type = "all";
                    defultViews(all);
                } else if (checkedId == R.id.favourites) {
                    // The key is spelled "favorites", unlike the view id, and callers have to
                    // match this exact string.
                    type = "favorites";
                    defultViews(favourites);
                } else if (checkedId == R.id.special) {
                    type = "special";
                    defultViews(special);
                } else if (checkedId == R.id.halfCost) {
                    type = "half_prices";
                    defultViews(half_prices);
                }
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports no selection before dismissing, even if a button was checked.
                selected.select(false, "");
                dismiss();
            }
        });

        dialogPosition();
    }

    private void initView() {
        teacherType = findViewById(R.id.teacherType);
        all = findViewById(R.id.all);
        favourites = findViewById(R.id.favourites);
        special = findViewById(R.id.special);
        half_prices = findViewById(R.id.halfCost);
    }

    /**
     * Restyles every option as unchecked with a grey card, secondary text and an empty radio icon.
     * When button is non-null, that button then gets the blue card, light text and white check
     * icon. Passing null leaves all four looking unselected.
     */
    private void defultViews(RadioButton button) {
        all.setBackground(ContextCompat.getDrawable(context, R.drawable.card_view_light_grey));
        all.setTextColor(ContextCompat.getColor(context, R.color.textDarkSecondary));
        all.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_radio_button_unchecked, 0);

        favourites.setBackground(ContextCompat.getDrawable(context, R.drawable.card_view_light_grey));
        favourites.setTextColor(ContextCompat.getColor(context, R.color.textDarkSecondary));
        favourites.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_radio_button_unchecked, 0);

        special.setBackground(ContextCompat.getDrawable(context, R.drawable.card_view_light_grey));
        special.setTextColor(ContextCompat.getColor(context, R.color.textDarkSecondary));
        special.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_radio_button_unchecked, 0);

        half_prices.setBackground(ContextCompat.getDrawable(context, R.drawable.card_view_light_grey));
        half_prices.setTextColor(ContextCompat.getColor(context, R.color.textDarkSecondary));
        half_prices.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_radio_button_unchecked, 0);

        if (button != null) {
            button.setBackground(ContextCompat.getDrawable(context, R.drawable.card_view_light_blue));
            button.setTextColor(ContextCompat.getColor(context, R.color.textLightPrimary));
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.selector_checkbox_white, 0);
        }
    }

    private void dialogPosition() {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

}
