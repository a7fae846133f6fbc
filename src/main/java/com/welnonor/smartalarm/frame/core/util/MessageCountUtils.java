package com.welnonor.smartalarm.frame.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Unread message counters, keyed tid + "unreadMessageCount" or "unreadMessageCountWithHome".
 */
public class MessageCountUtils {
    private static final String NAME = "message_count";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getCount(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setCount(Context context, String key, int count) {
        prefs(context).edit().putInt(key, count).apply();
    }
}
