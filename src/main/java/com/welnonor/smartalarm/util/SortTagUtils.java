package com.welnonor.smartalarm.util;

import android.os.Build;

/**
 * Sort tags for names: Chinese characters become their pinyin (ICU's Han-Latin transform, so
 * "北门" sorts as "bei men"), other text stays as given, all lower-cased.
 */
public class SortTagUtils {
    private static Object transliterator;
    private static boolean unavailable;

    public static String getSortTag(String name) {
        if (name == null) {
            return "";
        }
        String tag = name;
        if (Build.VERSION.SDK_INT >= 29 && !unavailable && needsTransform(name)) {
            try {
                if (transliterator == null) {
                    transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
                }
                tag = ((android.icu.text.Transliterator) transliterator).transliterate(name);
            } catch (RuntimeException e) {
                unavailable = true;
            }
        }
        return tag.toLowerCase();
    }

    private static boolean needsTransform(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (name.charAt(i) > 0x7f) {
                return true;
            }
        }
        return false;
    }
}
