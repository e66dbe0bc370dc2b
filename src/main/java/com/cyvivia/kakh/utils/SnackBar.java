/*
 * Builds right-to-left styled Material snackbars over an activity's content view, with a two-color
 * gradient background from CustomGradientDrawable. snackBar returns a configured bar without
 * showing it, placed at the top right with text sized to its content. showSnackBar and
 * showErrorSnackBar show a full-width top bar at once, the latter in red error colors. The shared
 * instance holds no state, and each call works only on its arguments.
 */
package com.cyvivia.kakh.utils;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.widget.FrameLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.cyvivia.kakh.R;

public class SnackBar {
    private static  SnackBar instance;

    /**
     * Logs "new" on first creation and "duplicate" on every later call.
     */
    public static  SnackBar getInstance() {
        if (instance==null) {
            Log.e("state","new");
            instance = new SnackBar();
        }
        else {
            Log.e("state","duplicate");

        }
        return instance;
    }
    public Snackbar snackBar(Activity activity,String text){
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),text, BaseTransientBottomBar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        // Right gravity together with RTL text and layout direction aligns the message to the
        // right edge for right-to-left text.
        textView.setGravity(Gravity.RIGHT);
        textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Wrap-content width makes the text only as wide as its content, unlike the full-width
        // text in the two show methods.
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(ContextCompat.getColor(activity, R.color.textLightPrimary));
        // The bar hangs on android.R.id.content, a FrameLayout, so its params are FrameLayout's.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)sbView.getLayoutParams();
        // Top and right gravity pin the whole bar to the top-right corner of the content view
        // instead of the bottom.
        params.gravity = Gravity.TOP|Gravity.RIGHT;
        sbView.setLayoutParams(params);
        // The gradient is built from the dark primary and accent colors.
        sbView.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(
                ContextCompat.getColor(activity, R.color.colorPrimaryDark),
                ContextCompat.getColor(activity, R.color.colorAccent)));
        // The bar is not shown yet: the caller must call show(), and may change the bar first, for
        // example by adding an action.
        return snackbar;
    }

    public void showSnackBar(Activity activity,String text){
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),text, BaseTransientBottomBar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.RIGHT);
        textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(ContextCompat.getColor(activity, R.color.textLightPrimary));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)sbView.getLayoutParams();
        // Gravity TOP alone moves the bar from the bottom to the top edge, and the match-parent
        // text fills the bar's width.
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);
        sbView.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(
                ContextCompat.getColor(activity, R.color.colorPrimaryDark),
                ContextCompat.getColor(activity, R.color.colorAccent)));
        snackbar.show();
    }

    public void showErrorSnackBar(Activity activity,String text){
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),text, BaseTransientBottomBar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        // Unlike the other two methods, this one sets no RTL layout direction on the text, only
        // text direction and right gravity.
        textView.setGravity(Gravity.RIGHT);
        textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(ContextCompat.getColor(activity, R.color.textLightPrimary));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)sbView.getLayoutParams();
        params.gravity = Gravity.TOP;
        sbView.setLayoutParams(params);
        // Red error colors replace the primary and accent gradient.
        sbView.setBackground(CustomGradientDrawable.getInstance().createGradientDrawable(
                ContextCompat.getColor(activity, R.color.colorRedError),
                ContextCompat.getColor(activity, R.color.colorRed)));
        snackbar.show();
    }
}
