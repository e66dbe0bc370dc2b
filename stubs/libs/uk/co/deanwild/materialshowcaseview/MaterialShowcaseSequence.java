/*
 * Stand-in for a library no registry here serves: shows a series of hints, one per target view,
 * in the order they were added. Each hint is an overlay over the activity's window: the mask
 * colour everywhere except a circle around the target, the content text beside it and the
 * dismiss text, which closes it; the next hint follows after the configured delay. The dismissed
 * listener is told each item as it closes. A sequence with an id runs once: the number of items
 * already dismissed is kept in SharedPreferences, so a later start() goes on from there and does
 * nothing once all were seen.
 * Only what the app calls: the (Activity, id) constructor, setConfig, addSequenceItem(View,
 * String, String), setOnItemDismissedListener, start.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private static final String PREFS = "showcase_sequences";

    private final Activity activity;
    private final String sequenceId;
    private final List<Item> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private OnSequenceItemDismissedListener dismissedListener;
    private int position;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        items.add(new Item(target, content, dismissText));
        return this;
    }

    public void setOnItemDismissedListener(OnSequenceItemDismissedListener listener) {
        dismissedListener = listener;
    }

    public void start() {
        position = sequenceId == null ? 0 : prefs(activity).getInt(sequenceId, 0);
        if (position < 0) {
            return;
        }
        showNext();
    }

    private void showNext() {
        if (position >= items.size()) {
            if (sequenceId != null) {
                prefs(activity).edit().putInt(sequenceId, -1).apply();
            }
            return;
        }
        final Item item = items.get(position);
        final View decor = activity.getWindow().getDecorView();
        decor.postDelayed(() -> {
            if (activity.isFinishing() || !(decor instanceof ViewGroup)) {
                return;
            }
            ((ViewGroup) decor).addView(new HintView(activity, item),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }, config.getDelay());
    }

    private void onItemDismissed(HintView hint, Item item) {
        ViewGroup parent = (ViewGroup) hint.getParent();
        if (parent != null) {
            parent.removeView(hint);
        }
        int dismissed = position;
        position++;
        if (sequenceId != null) {
            prefs(activity).edit().putInt(sequenceId, position >= items.size() ? -1 : position).apply();
        }
        if (dismissedListener != null) {
            dismissedListener.onDismiss(item.target, dismissed);
        }
        showNext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Told each item as its hint is dismissed: the item's target view and its 0-based position. */
    public interface OnSequenceItemDismissedListener {
        void onDismiss(View itemView, int position);
    }

    private static class Item {
        final View target;
        final String content;
        final String dismissText;

        Item(View target, String content, String dismissText) {
            this.target = target;
            this.content = content;
            this.dismissText = dismissText;
        }
    }

    /**
     * One hint: paints the mask with a hole around the target and holds the texts; it takes every
     * touch, so only the dismiss text does anything.
     */
    private class HintView extends FrameLayout {
        private final Item item;
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mask = new Path();
        private final LinearLayout texts;
        private final int[] location = new int[2];

        HintView(Context context, Item item) {
            super(context);
            this.item = item;
            setWillNotDraw(false);
            setClickable(true);
            // Texts run in the direction of the screen's own content (e.g. a right-to-left layout).
            View screen = activity.findViewById(android.R.id.content);
            if (screen instanceof ViewGroup && ((ViewGroup) screen).getChildCount() > 0) {
                setLayoutDirection(((ViewGroup) screen).getChildAt(0).getLayoutDirection());
            }
            int color = config.getMaskColor();
            // An opaque colour would hide the screen the hint is about.
            if (Color.alpha(color) == 255) {
                color = (color & 0x00FFFFFF) | 0xDD000000;
            }
            maskPaint.setColor(color);

            texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) dp(24);
            texts.setPadding(pad, pad, pad, pad);

            TextView content = new TextView(context);
            content.setText(item.content);
            content.setTextColor(Color.WHITE);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            content.setGravity(Gravity.START);
            texts.addView(content);

            TextView dismiss = new TextView(context);
            dismiss.setText(item.dismissText);
            dismiss.setTextColor(Color.WHITE);
            dismiss.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            dismiss.setPadding(0, (int) dp(16), 0, (int) dp(8));
            dismiss.setOnClickListener(v -> onItemDismissed(this, item));
            texts.addView(dismiss, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        /** The target's centre and hole radius in this view's coordinates, or null without one. */
        private float[] hole() {
            View target = item.target;
            if (target == null || !target.isShown() || target.getWidth() == 0) {
                return null;
            }
            target.getLocationInWindow(location);
            float x = location[0];
            float y = location[1];
            getLocationInWindow(location);
            x -= location[0];
            y -= location[1];
            float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + dp(8);
            return new float[]{x + target.getWidth() / 2f, y + target.getHeight() / 2f, radius};
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The texts go below the target when it is in the top half, otherwise above it.
            float[] hole = hole();
            int height = bottom - top;
            int textsTop;
            if (hole == null) {
                textsTop = (height - texts.getMeasuredHeight()) / 2;
            } else if (hole[1] < height / 2f) {
                textsTop = (int) (hole[1] + hole[2]);
            } else {
                textsTop = (int) (hole[1] - hole[2]) - texts.getMeasuredHeight();
            }
            textsTop = Math.max(0, Math.min(textsTop, height - texts.getMeasuredHeight()));
            texts.layout(0, textsTop, right - left, textsTop + texts.getMeasuredHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mask.reset();
            mask.setFillType(Path.FillType.EVEN_ODD);
            mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            float[] hole = hole();
            if (hole != null) {
                mask.addCircle(hole[0], hole[1], hole[2], Path.Direction.CW);
            }
            canvas.drawPath(mask, maskPaint);
        }

        private float dp(float value) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
        }
    }
}
