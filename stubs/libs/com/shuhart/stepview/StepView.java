/*
 * Stand-in for a library no registry here serves: a row of numbered step circles joined by
 * lines, with an optional label under each, that keeps and shows the current step. Steps before
 * the current one are drawn as done, the current one as a ring, later ones in grey; done(true)
 * marks them all done. Steps run right to left in an RTL layout.
 * Labels come from setSteps, or from android:entries (a string-array) in the layout; the count
 * from setStepsNumber, else the number of labels (3 when neither is given).
 * Only what the app calls: setStepsNumber, setSteps, go, done (and getCurrentStep to read it).
 */
package com.shuhart.stepview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StepView extends View {

    private final List<String> steps = new ArrayList<>();
    private int stepsNumber = -1;
    private int currentStep;
    private boolean done;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final int doneNumberColor = Color.WHITE;
    private final int otherColor = 0xFFBDBDBD;
    private final float radius;
    private final float labelGap;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = dp(14);
        labelGap = dp(6);
        selectedColor = themeColor(context, 0xFF3F51B5);
        linePaint.setStrokeWidth(dp(2));
        circlePaint.setStrokeWidth(dp(2));
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(sp(13));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(sp(12));
        labelPaint.setColor(0xFF616161);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
            CharSequence[] entries = a.getTextArray(0);
            a.recycle();
            if (entries != null) {
                for (CharSequence entry : entries) {
                    steps.add(entry.toString());
                }
            }
        }
    }

    public void setStepsNumber(int number) {
        stepsNumber = number;
        requestLayout();
        invalidate();
    }

    public void setSteps(List<String> steps) {
        this.steps.clear();
        if (steps != null) {
            this.steps.addAll(steps);
        }
        requestLayout();
        invalidate();
    }

    /** Makes step (0-based) the current one; the steps before it show as done. */
    public void go(int step, boolean animate) {
        if (step >= 0 && step < getStepCount()) {
            currentStep = step;
            done = false;
            invalidate();
        }
    }

    /** Marks every step done (or takes that back). */
    public void done(boolean isDone) {
        done = isDone;
        invalidate();
    }

    public int getCurrentStep() {
        return currentStep;
    }

    private int getStepCount() {
        if (stepsNumber > 0) return stepsNumber;
        if (!steps.isEmpty()) return steps.size();
        return 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float height = getPaddingTop() + getPaddingBottom() + 2 * radius + dp(4);
        if (!steps.isEmpty()) {
            height += labelGap + labelPaint.getFontSpacing();
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (getStepCount() * radius * 5);
        }
        setMeasuredDimension(width, resolveSize((int) Math.ceil(height), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getStepCount();
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float cellWidth = width / count;
        float cy = getPaddingTop() + dp(2) + radius;
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;

        float[] cx = new float[count];
        for (int i = 0; i < count; i++) {
            int column = rtl ? count - 1 - i : i;
            cx[i] = left + cellWidth * column + cellWidth / 2f;
        }
        for (int i = 0; i + 1 < count; i++) {
            linePaint.setColor(done || i < currentStep ? selectedColor : otherColor);
            float from = cx[i] + (rtl ? -radius : radius);
            float to = cx[i + 1] + (rtl ? radius : -radius);
            canvas.drawLine(from, cy, to, cy, linePaint);
        }
        for (int i = 0; i < count; i++) {
            boolean isDone = done || i < currentStep;
            boolean isCurrent = !done && i == currentStep;
            if (isDone) {
                circlePaint.setStyle(Paint.Style.FILL);
                circlePaint.setColor(selectedColor);
                numberPaint.setColor(doneNumberColor);
            } else if (isCurrent) {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(selectedColor);
                numberPaint.setColor(selectedColor);
            } else {
                circlePaint.setStyle(Paint.Style.STROKE);
                circlePaint.setColor(otherColor);
                numberPaint.setColor(otherColor);
            }
            canvas.drawCircle(cx[i], cy, radius - dp(1), circlePaint);
            String number = isDone ? "\u2713" : String.valueOf(i + 1);
            float baseline = cy - (numberPaint.descent() + numberPaint.ascent()) / 2f;
            canvas.drawText(number, cx[i], baseline, numberPaint);
            if (i < steps.size()) {
                labelPaint.setColor(isDone || isCurrent ? 0xFF212121 : 0xFF9E9E9E);
                canvas.drawText(steps.get(i), cx[i], cy + radius + labelGap - labelPaint.ascent(), labelPaint);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    /** The theme's colorPrimary, or the fallback when the theme has none. */
    private static int themeColor(Context context, int fallback) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return fallback;
    }
}
