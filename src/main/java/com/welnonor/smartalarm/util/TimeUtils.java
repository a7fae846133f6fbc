package com.welnonor.smartalarm.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Times as the server writes them ("yyyy-MM-dd HH:mm:ss") and as the screens show them.
 */
public class TimeUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final String COMPACT = "yyyyMMddHHmmss";

    private static final Random RANDOM = new Random();

    public static String getCurrentTime() {
        return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).format(new Date());
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE, Locale.getDefault()).format(new Date());
    }

    /**
     * A new id from the current time to the millisecond plus four random digits.
     */
    public static String getUniqueId() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
        return time + String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
    }

    /**
     * Milliseconds as "yyyy-MM-dd HH:mm:ss". Values below 10^11 are taken as seconds.
     */
    public static String formatTime(long time) {
        if (time > 0 && time < 100000000000L) {
            time = time * 1000;
        }
        return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).format(new Date(time));
    }

    /**
     * A server time string shown as "yyyy-MM-dd HH:mm:ss"; a string that does not parse is shown
     * as it is.
     */
    public static String formatTime(String time) {
        long millis = parseTime(time);
        if (millis == 0) {
            return time == null ? "" : time;
        }
        return formatTime(millis);
    }

    /**
     * Milliseconds of "yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss", "yyyy-MM-dd" or a number of
     * seconds or milliseconds; 0 when the text is empty or does not parse.
     */
    public static long parseTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        time = time.trim();
        String pattern;
        if (TextUtils.isDigitsOnly(time)) {
            if (time.length() == COMPACT.length()) {
                pattern = COMPACT;
            } else {
                try {
                    long value = Long.parseLong(time);
                    return value < 100000000000L ? value * 1000 : value;
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        } else if (time.length() == DATE.length()) {
            pattern = DATE;
        } else {
            pattern = DATE_TIME;
        }
        try {
            Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
