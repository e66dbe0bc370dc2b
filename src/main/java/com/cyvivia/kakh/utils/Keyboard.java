package com.cyvivia.kakh.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Lazily created shared instance with no state that hides the soft keyboard.
 */
public class Keyboard {
    private static Keyboard instance;

    public static Keyboard getInstance() {
        if (instance == null)
            instance = new Keyboard();
        return instance;
    }

    /**
     * Hides the keyboard from the focused view, or from the window when no view has focus (then
     * it is a no-op if the keyboard is not showing).
     */
    public void hide(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
