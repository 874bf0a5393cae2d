/*
 * Turns chat timestamps into display strings, choosing a shorter pattern the closer the message is
 * to today in the device's default time zone.
 */
package com.jalnoren.txchat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The time of a chat message (seconds since 1970): "10:05" today, "昨天 10:05" yesterday,
     * "3月5日 10:05" earlier this year, "2015年3月5日 10:05" before.
     */
    public static String getChatTimeStr(long timeStamp) {
        Calendar time = Calendar.getInstance();
        // Timestamps are in seconds, so 1500000000 becomes 1500000000000 milliseconds.
        time.setTimeInMillis(timeStamp * 1000);
        Calendar now = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // add carries into the year, so on 1 January yesterday is 31 December of the year before.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String pattern;
        if (sameDay(time, now)) {
            pattern = "HH:mm";
        } else if (sameDay(time, yesterday)) {
            pattern = "昨天 HH:mm";
        } else if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            pattern = "M月d日 HH:mm";
        } else {
            pattern = "yyyy年M月d日 HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeStamp * 1000));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Both fields must match; day 64 alone would match in any year.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
