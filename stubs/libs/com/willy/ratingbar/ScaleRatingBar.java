/*
 * Stand-in for a library no registry here serves: a row of stars showing a rating, which the
 * user can set by touching or dragging while the view is clickable and enabled. The number of
 * stars, starting rating and step come from android:numStars (5), android:rating (0) and
 * android:stepSize (1) in the layout; setClickable(false) makes it read-only.
 * Only what the app calls: setRating, getRating, setOnRatingChangeListener.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a row of star outlines computed as paths, in fixed sizes and colours, and fills the rated
 * part of each star by clipping. Touches are turned into a rating by ratingAt, and each change
 * reaches the listener through setRatingInternal. Unlike the library, which draws the star
 * drawables and sizes given by its own srb_ layout attributes and plays a scale animation when a
 * star fills, this stub has no drawables and no animation.
 */
public class ScaleRatingBar extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private int numStars = 5;
    private float stepSize = 1f;
    private float rating;
    private OnRatingChangeListener listener;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final float starSize;
    private final float spacing;

    public ScaleRatingBar(Context context) {
        this(context, null);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        starSize = dp(24);
        spacing = dp(4);
        filledPaint.setColor(0xFFFFC107);
        emptyPaint.setColor(0xFFE0E0E0);
        if (attrs != null) {
            // obtainStyledAttributes wants the attribute ids in ascending order.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.numStars, android.R.attr.rating, android.R.attr.stepSize});
            numStars = Math.max(1, a.getInt(0, numStars));
            rating = a.getFloat(1, rating);
            stepSize = a.getFloat(2, stepSize);
            a.recycle();
        }
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "clickable") == null) {
            setClickable(true);
        }
    }

    public void setRating(float rating) {
        setRatingInternal(rating, false);
    }

    public float getRating() {
        return rating;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    private void setRatingInternal(float value, boolean fromUser) {
        float clamped = Math.max(0f, Math.min(numStars, value));
        if (clamped == rating) {
            return;
        }
        rating = clamped;
        invalidate();
        if (listener != null) {
            listener.onRatingChange(this, rating, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isClickable()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                setRatingInternal(ratingAt(event.getX()), true);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** The rating for a touch at x, rounded up to the step, at least one step. */
    private float ratingAt(float x) {
        float rowWidth = numStars * starSize + (numStars - 1) * spacing;
        float start = startX(rowWidth);
        float offset = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? start + rowWidth - x : x - start;
        float stars = offset / (starSize + spacing);
        float step = stepSize > 0 ? stepSize : 1f;
        float value = (float) Math.ceil(stars / step) * step;
        return Math.max(step, Math.min(numStars, value));
    }

    private float startX(float rowWidth) {
        float inner = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + Math.max(0f, (inner - rowWidth) / 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (getPaddingLeft() + getPaddingRight() + numStars * starSize + (numStars - 1) * spacing);
        int height = (int) (getPaddingTop() + getPaddingBottom() + starSize);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowWidth = numStars * starSize + (numStars - 1) * spacing;
        float start = startX(rowWidth);
        float top = getPaddingTop() + Math.max(0f, (getHeight() - getPaddingTop() - getPaddingBottom() - starSize) / 2f);
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < numStars; i++) {
            float left = rtl ? start + rowWidth - (i + 1) * starSize - i * spacing : start + i * (starSize + spacing);
            buildStar(left, top);
            canvas.drawPath(star, emptyPaint);
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0f) {
                canvas.save();
                if (rtl) {
                    canvas.clipRect(left + starSize * (1f - fill), top, left + starSize, top + starSize);
                } else {
                    canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                }
                canvas.drawPath(star, filledPaint);
                canvas.restore();
            }
        }
    }

    /** A five-pointed star filling the starSize square at (left, top). */
    private void buildStar(float left, float top) {
        star.reset();
        float cx = left + starSize / 2f;
        float cy = top + starSize / 2f;
        float outer = starSize / 2f;
        float inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle)) + outer * 0.08f;
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Told every change of the rating, and whether the user's touch made it. */
    public interface OnRatingChangeListener {
        void onRatingChange(ScaleRatingBar ratingBar, float rating, boolean fromUser);
    }
}
