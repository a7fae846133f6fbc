package com.welnonor.smartalarm.util;

import android.util.Log;

/**
 * Log output with a tag and a lowest level (android.util.Log levels: 2 verbose ... 6 error).
 * Every call site passes one message string.
 */
public class Logger {

    private final String tag;
    private final int level;

    public Logger(String tag, int level) {
        this.tag = tag;
        this.level = level;
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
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

    private void print(int priority, String msg) {
        if (priority >= level) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
