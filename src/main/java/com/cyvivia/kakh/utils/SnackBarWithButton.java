/*
 * Shows indefinite Material snackbars that carry one action button and pass its clicks to a
 * caller-supplied OnActionClick. Both show methods keep the newest bar in a field of the shared
 * instance, so dismiss closes whichever was shown last. showSnackBar offers a retry action at the
 * default bottom position, and showSnackHelp a got-it action moved to the top. Both use a
 * right-to-left layout, a yellow action label and a gradient background.
 */
package com.cyvivia.kakh.utils;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import android.widget.FrameLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.cyvivia.kakh.R;

public class SnackBarWithButton {
    private static SnackBarWithButton instance;
    Snackbar snackbar;

    /**
     * Logs "new" on first creation and "duplicate" on each later call.
     */
    public static SnackBarWithButton getInstance() {
        if (instance == null) {
            Log.e("state", "new");
            instance = new SnackBarWithButton();
        } else {
            Log.e("state", "duplicate");
        }
        return instance;
    }

    public void showSnackBar(Activity activity, String text, final OnActionClick onClick) {
        // The bar stays until its action is tapped, which also dismisses it, or until dismiss is
        // called or another snackbar replaces it.
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, BaseTransientBottomBar.LENGTH_INDEFINITE);
        snackbar.setAction(activity.getString(R.string.retry_connection), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick is only called when the button is tapped, so a null listener fails at
                // that moment rather than here.
                onClick.onActionClick();
            }
        });
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        TextView actionText = sbView.findViewById(R.id.snackbar_action);
        // RTL on the whole bar view mirrors it, putting the message on the right and the action on
        // the left.
        sbView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.textLightPrimary));
        actionText.setTextColor(ContextCompat.getColor(activity, R.color.colorYellow));
        sbView.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(
                ContextCompat.getColor(activity, R.color.colorPrimaryDark),
                ContextCompat.getColor(activity, R.color.colorAccent)));
        snackbar.show();
    }

    public void showSnackHelp(Activity activity, String text, final OnActionClick onClick) {
        snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, BaseTransientBottomBar.LENGTH_INDEFINITE);
        snackbar.setAction(activity.getString(R.string.got_it_), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onActionClick();
            }
        });
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        TextView actionText = sbView.findViewById(R.id.snackbar_action);
        sbView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        textView.setTextColor(ContextCompat.getColor(activity, R.color.textLightPrimary));
        actionText.setTextColor(ContextCompat.getColor(activity, R.color.colorYellow));

        // The bar hangs on android.R.id.content, a FrameLayout. Only this variant moves the bar to the top;
        // showSnackBar keeps the default bottom position.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);

        sbView.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(
                ContextCompat.getColor(activity, R.color.colorPrimaryDark),
                ContextCompat.getColor(activity, R.color.colorAccent)));
        snackbar.show();
    }


    public interface OnActionClick {
        void onActionClick();
    }

    public void dismiss() {
        // The isShown guard makes dismiss do nothing when no bar was shown yet or the last one has
        // already closed.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }
}
