/*
 * Converts server timestamps in "yyyy-MM-dd HH:mm:ss" form into one of two results: relative "time
 * ago" text built by TimeAgo, or a Persian-calendar date-time string. Both methods share one
 * parser field.
 */
package com.cyvivia.kakh.utils;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class ConvertDate {

    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Activity activity;

    public ConvertDate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns an empty string when the input cannot be parsed, because ago keeps its initial
     * value.
     */
    public String getTimeAgo(String time) {
        Date d;
        String ago = "";
        try {
            d = formatter.parse(time);
            ago = new TimeAgo(activity).timeAgo(d);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return ago;
    }

    public String getDateTime(String time) {
        Calendar now = Calendar.getInstance();
        try {
            // On a parse failure the calendar keeps the current moment, so the result shows the
            // present time instead of failing.
            now.setTime(formatter.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int day = now.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, so March gives 2, and the +1 turns it into the ordinary
        // 1-12 month number passed to initGrgDate.
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);
        PersianDate persianDate = new PersianDate().initGrgDate(year, month, day, hour, minute, second);
        PersianDateFormat persianDateFormat = new PersianDateFormat("H:i:s Y/m/d");

        return persianDateFormat.format(persianDate);
    }
}
