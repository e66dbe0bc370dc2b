/*
 * Collects a star rating and chosen strength and weakness survey items about a teacher, then hands
 * them to the Survey callback. The rating bar starts at 3; a rating of 1 shows only the weakness
 * tab, 5 shows only the strength tab, and any other value shows both with strength highlighted.
 * setSurveryList splits the items by survey_type into two lists, each with its own SurveryAdapter,
 * and each adapter's callback replaces the matching selection list. setSurveryList uses the
 * RecyclerViews found in onCreate, so it must be called after the dialog is shown.
 */
package com.cyvivia.kakh.view.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.cyvivia.kakh.R;
import com.cyvivia.kakh.remote.data.models.Stats;
import com.cyvivia.kakh.utils.G;
import com.cyvivia.kakh.utils.interfaces.Survey;
import com.cyvivia.kakh.view.adapters.SurveryAdapter;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;
import java.util.List;

public class SurveyDialog extends Dialog {

    private RecyclerView gridStrength;
    private RecyclerView gridWeekens;
    private ScaleRatingBar ratingBar;
    private TextView tabNegativePoints;
    private TextView tabPositivePoints;
    /**
     * These hold the items split by type and the current selection for each type. The adapter
     * callbacks replace the selection lists whole.
     */
    List<Stats.Survey> surveriesStrength = new ArrayList<>();
    List<Stats.Survey> surveriesWeakness = new ArrayList<>();
    List<Stats.Survey> selectedArrayStrength = new ArrayList<>();
    List<Stats.Survey> selectedArrayWeakness = new ArrayList<>();
    Survey selectedSurveies;
    private ImageView avatar;
    private Activity context;
    /**
     * Shown in the avatar, after the _code string.
     */
    private int teacherCode;

    public SurveyDialog(Activity context, int teacherCode, Survey selectedSurveies) {
        super(context);
        this.context = context;
        this.teacherCode = teacherCode;
        this.selectedSurveies = selectedSurveies;
    }

    /**
     * New empty lists are made on each call, so list always refills them and keeps no items from
     * an earlier call.
     */
    public void setSurveryList(List<Stats.Survey> surveriesList) {
        surveriesStrength = new ArrayList<>();
        surveriesWeakness = new ArrayList<>();
        gridWeekens.setItemAnimator(new DefaultItemAnimator());
        gridStrength.setItemAnimator(new DefaultItemAnimator());
        list(surveriesList, surveriesStrength, surveriesWeakness);
    }


    /**
     * Each type list is filled only when it is empty, and since setSurveryList passes new lists,
     * both fills always run from there. survey_type must be non-null, and items of any other type
     * go into neither list. For example, items typed weakness, strength and weakness give two
     * weakness rows and one strength row.
     */
    private void list(List<Stats.Survey> surveriesList,
                      List<Stats.Survey> surveriesStrength,
                      List<Stats.Survey> surveriesWeakness) {

        SurveryAdapter weaknessAdapter = new SurveryAdapter(context);
        SurveryAdapter strengthAdapter = new SurveryAdapter(context);
        if (surveriesWeakness.size() == 0)
            for (Stats.Survey survey : surveriesList) {
                if (survey.survey_type.equals("weakness")) {
                    surveriesWeakness.add(survey);
                }
            }
        if (surveriesStrength.size() == 0)
            for (Stats.Survey survey : surveriesList) {
                if (survey.survey_type.equals("strength")) {
                    surveriesStrength.add(survey);
                }
            }

        // The adapter passes back its whole current selection, which replaces the stored list
        // rather than being merged into it.
        weaknessAdapter.setSurveys(surveriesWeakness, selectedArrayWeakness -> this.selectedArrayWeakness = selectedArrayWeakness);
        strengthAdapter.setSurveys(surveriesStrength, selectedArrayStrength -> this.selectedArrayStrength = selectedArrayStrength);

        gridWeekens.setAdapter(weaknessAdapter);
        gridStrength.setAdapter(strengthAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_survey);
        dialogPosition();

        avatar = findViewById(R.id.avatar);

        // Builds a round text avatar with a random Material colour, so the colour can change each
        // time the dialog is created.
        avatar.setImageDrawable(TextDrawable.builder()
            .beginConfig()
            .useFont(ResourcesCompat.getFont(G.context, R.font.font_vazir_medium))
            .fontSize(45)
            .endConfig()
            .buildRound(context.getString(R.string._code) + teacherCode, ColorGenerator.MATERIAL.getRandomColor()));

        ratingBar = findViewById(R.id.ratingBar);
        ratingBar.setRating(3);
        gridStrength = findViewById(R.id.gridStrength);
        gridWeekens = findViewById(R.id.gridWeekens);
        tabNegativePoints = findViewById(R.id.negativePoints);
        tabPositivePoints = findViewById(R.id.positivePoints);

        // rating is a float compared exactly with 1 and 5. A 1 hides the strength tab and list, a
        // 5 hides the weakness ones, and 2, 3 or 4 show both tabs with the strength list in front.
        ratingBar.setOnRatingChangeListener((baseRatingBar, rating, fromUser) -> {
            if (rating == 1) {
                tabNegativePoints.setVisibility(View.VISIBLE);
                tabPositivePoints.setVisibility(View.INVISIBLE);
                tabs("weakness", tabNegativePoints, tabPositivePoints);
                gridWeekens.setVisibility(View.VISIBLE);
                gridStrength.setVisibility(View.GONE);
            } else if (rating == 5) {
                tabNegativePoints.setVisibility(View.INVISIBLE);
                tabPositivePoints.setVisibility(View.VISIBLE);
                tabs("strength", tabPositivePoints, tabNegativePoints);
                gridWeekens.setVisibility(View.GONE);
                gridStrength.setVisibility(View.VISIBLE);
            } else {
                tabNegativePoints.setVisibility(View.VISIBLE);
                tabPositivePoints.setVisibility(View.VISIBLE);
                tabs("strength", tabPositivePoints, tabNegativePoints);
            }
        });


        findViewById(R.id.confirm).setOnClickListener(v -> {
            // The callback receives a new list holding the weakness items, then the strength items;
            // the stored selections stay as they are.
            List<Stats.Survey> selected = new ArrayList<>(selectedArrayWeakness);
            selected.addAll(selectedArrayStrength);
            // The cast drops any fraction, so a rating of 4.5 would be passed as 4.
            this.selectedSurveies.add(selected, (int) ratingBar.getRating());
            dismiss();
        });

        tabNegativePoints.setOnClickListener(
                v -> tabs("weakness", tabNegativePoints, tabPositivePoints)
        );

        tabPositivePoints.setOnClickListener(
                v -> tabs("strength", tabPositivePoints, tabNegativePoints)
        );

    }


    /**
     * positiveTab is whichever tab gets highlighted, with the underline drawable, the primary
     * colour and 20sp text; negativeTab is dimmed to grey 17sp text with no drawable. For the
     * weakness case the negative tab is passed first. "weakness" shows the weakness grid, and any
     * other value shows the strength grid.
     */
    private void tabs(String value, TextView positiveTab, TextView negativeTab) {
        positiveTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bottom_tab);
        positiveTab.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        positiveTab.setTextSize(20);
        negativeTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        negativeTab.setTextColor(ContextCompat.getColor(context, R.color.colorGrey));
        negativeTab.setTextSize(17);
        if (value.equals("weakness")) {
            gridWeekens.setVisibility(View.VISIBLE);
            gridStrength.setVisibility(View.GONE);
        } else {
            gridWeekens.setVisibility(View.GONE);
            gridStrength.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Centres the dialog window on screen by setting its gravity.
     */
    private void dialogPosition() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }
}
