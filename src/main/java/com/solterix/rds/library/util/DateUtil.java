package com.solterix.rds.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Patterns are SimpleDateFormat patterns, in the device's time zone.
 */
public class DateUtil {

    public static Date addYears(Date date, int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }

    /**
     * A null date gives an empty text.
     */
    public static String dateToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.ITALY).format(date);
    }

    /**
     * Null or text that does not match the pattern gives null.
     */
    public static Date stringToDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.ITALY).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "mm:ss" below an hour, "h:mm:ss" from an hour on: 75 gives "01:15", 3600 gives "1:00:00".
     * Negative values count as 0.
     */
    public static String secondsToString(int seconds) {
        int s = Math.max(0, seconds);
        int hours = s / 3600;
        int minutes = (s % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, s % 60);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, s % 60);
    }
}
