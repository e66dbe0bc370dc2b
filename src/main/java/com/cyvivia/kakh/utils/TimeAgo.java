/*
 * Turns a point in time into a localized relative phrase, such as a count of seconds, minutes,
 * hours, months or years, using the context's string resources. The public Date overload forwards
 * its millisecond value to the private method, which picks a phrase by fixed thresholds on the
 * absolute distance from now.
 */
package com.cyvivia.kakh.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;
import android.util.Log;

import com.cyvivia.kakh.R;

import java.util.Date;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class TimeAgo {
    protected Context context;
    private PersianDate persianDate;

    public TimeAgo(Context context) {
        this.context = context;
    }

    public String timeAgo(Date date) {
        return timeAgo(date.getTime());
    }

    private String timeAgo(long timeInMilliseconds) {
        // The date is formatted in the device's default time zone, and only the Persian-date
        // branch reads it.
        String dateString = DateFormat.format("yyyy-MM-dd", new Date(timeInMilliseconds)).toString();
        Log.e("DateDebug",":"+dateString);
        long now = new Date().getTime();
        long milliseconds = now - timeInMilliseconds;
        Resources res = context.getResources();
        String timePrefix = res.getString(R.string.time_ago_prefix);
        String timeSuffix = res.getString(R.string.time_ago_suffix);
        // Integer division drops the fraction before the conversion to double, and abs treats
        // future times like past ones. For example, 90,500 ms gives 90 seconds, which fails the
        // under-90 test, so minutes is 1.5 and rounds to 2 minutes rather than "1 minute".
        double seconds = Math.abs(milliseconds) / 1000;
        double minutes = seconds / 60;
        double hours = minutes / 60;
        double days = hours / 24;
        double years = days / 365;

        String words;
        if (seconds < 45) {
            words = res.getString(R.string.time_ago_seconds, Math.round(seconds));
        } else if (seconds < 90) {
            words = res.getString(R.string.time_ago_minute, 1);
        } else if (minutes < 45) {
            words = res.getString(R.string.time_ago_minutes, Math.round(minutes));
        } else if (minutes < 90) {
            words = res.getString(R.string.time_ago_hour, 1);
        } else if (hours < 24) {
            // For example, 100 minutes gives 6,000 seconds; minutes at 100 fails the under-90
            // test, and hours at 1.67 rounds to 2.
            words = res.getString(R.string.time_ago_hours, Math.round(hours));
        } else if (hours < 42) {
            words = res.getString(R.string.time_ago_day, 1);
        }
        else if(days < 30){
            // Within a month the full Persian (Jalali) date is shown instead
            String[] dateParts = dateString.split("-");

            // Splitting yyyy-MM-dd gives year, month and day in that order, and parseInt accepts a
            // leading zero such as "03".
            int day = Integer.parseInt(dateParts[2]);
            int month = Integer.parseInt(dateParts[1]);
            int year = Integer.parseInt(dateParts[0]);

            persianDate =  new PersianDate();
            persianDate= persianDate.initGrgDate(year,month,day);
            Log.e("getYear",":"+year);
            Log.e("getMonth",":"+month);
            Log.e("getDay",":"+day);
            words = new PersianDateFormat("l j F Y").format(persianDate);
            Log.e("words",":"+words);
        }
        else if (days < 45) {

            words = res.getString(R.string.time_ago_month, 1);
        }
        else if (days < 365) {

            // Months are rounded from 30-day units, so 200 days gives 6.67, shown as 7.
            words = res.getString(R.string.time_ago_months, Math.round(days/30.0));
        } else if (years < 1.5) {

            words = res.getString(R.string.time_ago_year, 1);
        } else {

            words = res.getString(R.string.time_ago_years, Math.round(years));

        }

        StringBuilder sb = new StringBuilder();
        if (timePrefix.length() > 0) {
            sb.append(timePrefix).append(" ");
        }
        sb.append(words);
        if (timeSuffix.length() > 0) {
            // The suffix is dropped for anything over 24 hours and under 365 days, which covers
            // the 1-day, Persian date and month phrases. It is kept for shorter spans and for
            // years.
            if (!(hours > 24 && days < 365)) {
                sb.append(" ").append(timeSuffix);
            }
        }
        return sb.toString().trim();
    }
}
