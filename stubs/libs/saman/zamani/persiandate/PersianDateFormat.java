/*
 * Stand-in for a library no registry here serves: formats a PersianDate with a pattern of
 * one-letter fields; any other character is copied as it is. The letters the app uses:
 *   Y  year, 4 digits          m  month, 2 digits       d  day of month, 2 digits
 *   j  day of month, no zero   F  Persian month name    l  Persian weekday name
 *   H  hour 00-23              i  minutes 00-59         s  seconds 00-59
 * Digits are Latin (the app's font draws them in Persian shapes).
 */
package saman.zamani.persiandate;

import java.util.Locale;

public class PersianDateFormat {

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    /** Saturday first, as PersianDate.dayOfWeek() counts. */
    private static final String[] DAY_NAMES = {
            "شنبه", "یکشنبه", "دوشنبه", "سه\u200cشنبه", "چهارشنبه", "پنجشنبه", "جمعه"};

    private final String pattern;

    public PersianDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(PersianDate date) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            switch (c) {
                case 'Y':
                    out.append(String.format(Locale.US, "%04d", date.getShYear()));
                    break;
                case 'm':
                    out.append(twoDigits(date.getShMonth()));
                    break;
                case 'd':
                    out.append(twoDigits(date.getShDay()));
                    break;
                case 'j':
                    out.append(date.getShDay());
                    break;
                case 'F':
                    out.append(MONTH_NAMES[date.getShMonth() - 1]);
                    break;
                case 'l':
                    out.append(DAY_NAMES[date.dayOfWeek()]);
                    break;
                case 'H':
                    out.append(twoDigits(date.getHour()));
                    break;
                case 'i':
                    out.append(twoDigits(date.getMinute()));
                    break;
                case 's':
                    out.append(twoDigits(date.getSecond()));
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
