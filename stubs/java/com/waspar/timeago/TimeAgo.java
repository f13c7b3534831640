/*
 * Stand-in for the TimeAgo library (not served here): the time from a date until now, as
 * "N <word>" with the words set for days, hours, minutes and seconds.
 */
package com.waspar.timeago;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeAgo {
    private static String day = "Day";
    private static String hour = "Hour";
    private static String minute = "Minute";
    private static String second = "Second";

    public static void changeTextDay(String text) {
        day = text;
    }

    public static void changeTextHour(String text) {
        hour = text;
    }

    public static void changeTextMinute(String text) {
        minute = text;
    }

    public static void changeTextSecond(String text) {
        second = text;
    }

    /** Reads the date in the given format; a date that does not parse is returned as it is. */
    public static String ConvertWithSimpleDateFormat(String date, SimpleDateFormat format) {
        long seconds;
        try {
            seconds = Math.max(0, (System.currentTimeMillis() - format.parse(date).getTime()) / 1000);
        } catch (ParseException e) {
            return date;
        }
        if (seconds >= 86400) return seconds / 86400 + " " + day;
        if (seconds >= 3600) return seconds / 3600 + " " + hour;
        if (seconds >= 60) return seconds / 60 + " " + minute;
        return seconds + " " + second;
    }
}
