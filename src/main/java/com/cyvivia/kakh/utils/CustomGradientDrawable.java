/*
 * Builds two-color linear gradient drawables through a single shared instance that is created on
 * first use.
 */
package com.cyvivia.kakh.utils;

import android.graphics.drawable.GradientDrawable;

public class CustomGradientDrawable {

  public static CustomGradientDrawable instance = null;

  public static CustomGradientDrawable getInstance() {
    if (instance == null) {
      instance = new CustomGradientDrawable();
    }
    return instance;
  }

  /**
   * Colors run from colorB at the bottom-left corner to colorT at the top-right, following the
   * BL_TR orientation.
   */
  public GradientDrawable createGradientDrawable(int colorB, int colorT) {
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setColors(new int[]{
            colorB,
            colorT});

    gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    gradientDrawable.setOrientation(GradientDrawable.Orientation.BL_TR);
    return gradientDrawable;
  }

}
