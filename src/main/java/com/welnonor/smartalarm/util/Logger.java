package com.welnonor.smartalarm.util;

import android.util.Log;

/**
 * Log output with a tag and a lowest level (android.util.Log levels: 2 verbose ... 6 error).
 * Every call site passes one message string.
 */
public class Logger {
    private static final String DEFAULT_TAG = "SmartAlarm";

    private final String tag;
    private final int level;

    public Logger(String tag, int level) {
        this.tag = tag;
        this.level = level;
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(DEFAULT_TAG, String.valueOf(msg));
    }

    public void verbose(String msg) {
        print(Log.VERBOSE, msg);
    }

    public void debug(String msg) {
        print(Log.DEBUG, msg);
    }

    public void info(String msg) {
        print(Log.INFO, msg);
    }

    public void warn(String msg) {
        print(Log.WARN, msg);
    }

    public void error(String msg) {
        print(Log.ERROR, msg);
    }

    public void log(String msg) {
        print(Log.DEBUG, msg);
    }

    public void print(String msg) {
        print(Log.DEBUG, msg);
    }

    public void write(String msg) {
        print(Log.INFO, msg);
    }

    public void f(String msg) {
        print(Log.DEBUG, msg);
    }

    public void json(String msg) {
        print(Log.DEBUG, msg);
    }

    private void print(int priority, String msg) {
        if (priority >= level) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
