/*
 * Application subclass whose onCreate fills static globals: the app context, preferences, number
 * formatter, inflater and two typefaces. It also installs a default font for inflated views. These
 * statics stay null until onCreate has run, so code that reads them earlier gets null.
 */
package com.cyvivia.kakh.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;

import com.cyvivia.kakh.R;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.text.DecimalFormat;

public class G extends Application {

  public static LayoutInflater layoutInflater;
  public static Typeface tfMedium;
  public static Typeface tfThin;
  public static DecimalFormat decimalFormat;
  public static G app;
  public static SharedPreferences sharedPreferences;
  public static Context context;

  @Override
  public void onCreate() {
    super.onCreate();
    app = this;
    context = getApplicationContext();
    // All preferences go into one private file, shared through this static field.
    sharedPreferences = getSharedPreferences("Good", MODE_PRIVATE);


    // Groups digits in threes, so 1234567 formats as 1,234,567 where the default locale uses a
    // comma as separator.
    decimalFormat = new DecimalFormat("###,###,###");
    layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    tfMedium = Typeface.createFromAsset(context.getAssets(), "vazir_fd_wol_medium.ttf");
    tfThin = Typeface.createFromAsset(context.getAssets(), "vazir_fd_wol_thin.ttf");

    // ViewPump wraps layout inflation so the Calligraphy interceptor applies the medium font asset
    // to views. R.attr.fontPath lets a layout attribute pick another font.
    ViewPump.init(ViewPump.builder()
      .addInterceptor(new CalligraphyInterceptor(
        new CalligraphyConfig.Builder()
          .setDefaultFontPath("vazir_fd_wol_medium.ttf")
          .setFontAttrId(R.attr.fontPath)
          .build()))
      .build());
  }
}
