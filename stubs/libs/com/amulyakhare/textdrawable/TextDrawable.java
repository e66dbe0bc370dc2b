/*
 * Stand-in for a library no registry here serves: a drawable that paints a filled circle in one
 * colour with a short text centred on it (a badge or letter avatar). Only the builder calls the
 * app makes: builder().beginConfig().useFont(..).fontSize(..).endConfig().buildRound(text, colour).
 */
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {

    private final String text;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Text size in pixels; 0 or less means "size it from the circle". */
    private final int fontSize;

    private TextDrawable(Builder builder) {
        text = builder.text == null ? "" : builder.text;
        fontSize = builder.fontSize;
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(builder.color);
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(builder.font != null ? builder.font : Typeface.DEFAULT);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        if (r.isEmpty()) {
            return;
        }
        float diameter = Math.min(r.width(), r.height());
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), diameter / 2f, circlePaint);

        textPaint.setTextSize(fontSize > 0 ? fontSize : diameter / 2f);
        // A text wider than the circle is shrunk to fit in it.
        float maxWidth = diameter * 0.85f;
        float width = textPaint.measureText(text);
        if (width > maxWidth) {
            textPaint.setTextSize(textPaint.getTextSize() * maxWidth / width);
        }
        float baseline = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, r.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Collects the settings; beginConfig/endConfig only group the calls. */
    public static class Builder {
        private String text;
        private int color = Color.GRAY;
        private int textColor = Color.WHITE;
        private Typeface font;
        private int fontSize = -1;

        public Builder beginConfig() {
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        /** Text size in pixels. */
        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            this.text = text;
            this.color = color;
            return new TextDrawable(this);
        }
    }
}
