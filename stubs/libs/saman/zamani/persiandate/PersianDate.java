/*
 * Stand-in for a library no registry here serves: a date and time in the Persian (Solar Hijri,
 * Jalali) calendar, converted from a Gregorian date. Only what the app calls: new PersianDate()
 * (now, in the device's time zone) and initGrgDate; PersianDateFormat reads the fields.
 *
 * The conversion is arithmetic over day numbers (days since 1970-01-01):
 * - Gregorian -> day number by the proleptic Gregorian rules (400-year cycles).
 * - Persian years have 365 days, or 366 in leap years, and the year's first six months 31 days,
 *   the next five 30, the last 29 (30 in a leap year). A year y is leap when
 *   (25 * y + 11) mod 33 < 8: eight leap years in every 33, one every 4 years with a 5-year gap.
 *   Counting those, leap years among 1..n number floor((8n + 29) / 33), so 1 Farvardin of year y
 *   falls 365 * (y - 1) + floor((8(y - 1) + 29) / 33) days after 1 Farvardin of year 1. The count
 *   is anchored on 1 Farvardin 1403 = 20 March 2024. This rule agrees with the official
 *   (astronomical) calendar for present-day dates, e.g. Nowruz 1399..1405 on 20/21 March as
 *   observed.
 */
package saman.zamani.persiandate;

import java.util.Calendar;

public class PersianDate {

    private static final long ANCHOR_YEAR = 1403;
    /** Day number of 1 Farvardin of Persian year 1 under the rule above. */
    private static final long EPOCH = daysFromGregorian(2024, 3, 20) - startOffset(ANCHOR_YEAR);

    private int shYear;
    private int shMonth;
    private int shDay;
    private int grgYear;
    private int grgMonth;
    private int grgDay;
    private int hour;
    private int minute;
    private int second;
    /** 0 = Saturday (شنبه) .. 6 = Friday (جمعه). */
    private int dayOfWeek;

    /** Today and the current time, in the device's time zone. */
    public PersianDate() {
        Calendar now = Calendar.getInstance();
        initGrgDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    /** Sets the date from a Gregorian date (month 1-12); the time becomes 00:00:00. */
    public PersianDate initGrgDate(int year, int month, int day) {
        return initGrgDate(year, month, day, 0, 0, 0);
    }

    /** Sets the date and time from a Gregorian date (month 1-12) and a time of day. */
    public PersianDate initGrgDate(int year, int month, int day, int hour, int minute, int second) {
        grgYear = year;
        grgMonth = month;
        grgDay = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;

        long dayNumber = daysFromGregorian(year, month, day);
        dayOfWeek = (int) floorMod(dayNumber + 5, 7L);

        long y = floorDiv((dayNumber - EPOCH) * 33, 12053L) + 1; // 12053 days in 33 years
        while (yearStart(y + 1) <= dayNumber) y++;
        while (yearStart(y) > dayNumber) y--;
        int dayOfYear = (int) (dayNumber - yearStart(y));
        shYear = (int) y;
        if (dayOfYear < 186) {
            shMonth = dayOfYear / 31 + 1;
            shDay = dayOfYear % 31 + 1;
        } else {
            shMonth = (dayOfYear - 186) / 30 + 7;
            shDay = (dayOfYear - 186) % 30 + 1;
        }
        return this;
    }

    public int getShYear() {
        return shYear;
    }

    /** Persian month, 1 (Farvardin) to 12 (Esfand). */
    public int getShMonth() {
        return shMonth;
    }

    public int getShDay() {
        return shDay;
    }

    public int getGrgYear() {
        return grgYear;
    }

    public int getGrgMonth() {
        return grgMonth;
    }

    public int getGrgDay() {
        return grgDay;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    /** 0 = Saturday .. 6 = Friday, the Persian week order. */
    public int dayOfWeek() {
        return dayOfWeek;
    }

    /** Whether the Persian year is a leap year (Esfand has 30 days). */
    public boolean isLeap() {
        return isLeapYear(shYear);
    }

    static boolean isLeapYear(long year) {
        return floorMod(25 * year + 11, 33L) < 8;
    }

    /** Days from 1 Farvardin of year 1 to 1 Farvardin of year y. */
    private static long startOffset(long y) {
        long n = y - 1;
        return 365 * n + floorDiv(8 * n + 29, 33L);
    }

    private static long yearStart(long y) {
        return EPOCH + startOffset(y);
    }

    // Math.floorDiv/floorMod need API 24; minSdk is 21.
    private static long floorDiv(long a, long b) {
        long q = a / b;
        return (a % b != 0 && (a < 0) != (b < 0)) ? q - 1 : q;
    }

    private static long floorMod(long a, long b) {
        return a - floorDiv(a, b) * b;
    }

    /** Days since 1970-01-01 of a proleptic Gregorian date (month 1-12). */
    static long daysFromGregorian(long year, int month, int day) {
        // Counted from 1 March, so the leap day is the last day of the counted year.
        long y = month <= 2 ? year - 1 : year;
        long era = floorDiv(y, 400L);
        long yearOfEra = y - era * 400;
        int monthFromMarch = month <= 2 ? month + 9 : month - 3;
        long dayOfYear = (153 * monthFromMarch + 2) / 5 + day - 1;
        long dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
        // 719468 days from 0000-03-01 to 1970-01-01.
        return era * 146097 + dayOfEra - 719468;
    }
}
