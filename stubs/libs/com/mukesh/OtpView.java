/*
 * Stand-in for a library no registry here serves: an EditText for a one-time code that shows
 * one box per character. The number of boxes is the length limit set with android:maxLength in
 * the layout (4 without one). Each box is drawn as a line under its character, in the line
 * colour; the text stays the EditText's own, so getText()/setText() work as usual. When the text
 * reaches the box count, the completion listener gets the code. With animation enabled, a newly
 * typed character grows into its box.
 * Only what the app calls: setOtpCompletionListener, setLineColor, setAnimationEnable.
 */
package com.mukesh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_COUNT = 4;

    private OnOtpCompletionListener completionListener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int lineColor = 0xFF9E9E9E;
    private boolean animationEnable;
    private float lastCharScale = 1f;
    private ValueAnimator animator;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.editTextStyle);
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(2));
        setCursorVisible(false);
        setLongClickable(false);
        // The boxes replace the EditText's underline unless the layout sets a background.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "background") == null) {
            setBackground(null);
        }
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        completionListener = listener;
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    public void setAnimationEnable(boolean enable) {
        animationEnable = enable;
    }

    /** The android:maxLength limit, or DEFAULT_COUNT when there is none. */
    public int getItemCount() {
        InputFilter[] filters = getFilters();
        if (filters != null) {
            for (InputFilter filter : filters) {
                if (filter instanceof InputFilter.LengthFilter) {
                    return ((InputFilter.LengthFilter) filter).getMax();
                }
            }
        }
        return DEFAULT_COUNT;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called from the TextView constructor, before this class's fields are set.
        if (text == null) {
            return;
        }
        if (animationEnable && lengthAfter > lengthBefore) {
            startCharAnimation();
        }
        if (completionListener != null && text.length() == getItemCount()) {
            completionListener.onOtpCompleted(text.toString());
        }
    }

    private void startCharAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0.5f, 1f);
        animator.setDuration(150);
        animator.addUpdateListener(a -> {
            lastCharScale = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getItemCount();
        float box = dp(44);
        float spacing = dp(8);
        int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * box + (count - 1) * spacing);
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + box);
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Not the EditText's own drawing: one character per box, always left to right.
        int count = getItemCount();
        float spacing = dp(8);
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float box = Math.min((innerWidth - (count - 1) * spacing) / count, innerHeight);
        float rowWidth = count * box + (count - 1) * spacing;
        float left = getPaddingLeft() + (innerWidth - rowWidth) / 2f;
        float top = getPaddingTop() + (innerHeight - box) / 2f;

        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        Paint textPaint = new Paint(getPaint());
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        float textSize = textPaint.getTextSize();
        linePaint.setColor(lineColor);

        for (int i = 0; i < count; i++) {
            float x = left + i * (box + spacing);
            float bottom = top + box;
            canvas.drawLine(x, bottom, x + box, bottom, linePaint);
            if (i < length) {
                boolean last = i == length - 1;
                textPaint.setTextSize(last ? textSize * lastCharScale : textSize);
                float cx = x + box / 2f;
                float baseline = top + box / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(text, i, i + 1, cx, baseline, textPaint);
            }
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
