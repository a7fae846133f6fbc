/*
 * Static getters and setters over a private SharedPreferences file opened through the application
 * instance, so callers need no Context.
 */
package com.welnonor.smartalarm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnonor.smartalarm.App;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SettingsStore {
    /**
     * Changing this name sends every read and write to a different file.
     */
    private static final String NAME = "settings";

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    /**
     * Absent keys read as false here, 0 from getInt(key) and null from getString; contains() tells
     * an absent key from a stored default.
     */
    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, while later reads see the new value at once.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
