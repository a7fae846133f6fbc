/*
 * Screen size in pixels and dp-to-pixel conversion, read from the application's current display
 * metrics.
 */
package com.welnonor.smartalarm.util;

import android.util.DisplayMetrics;

import com.welnonor.smartalarm.App;

public class ScreenUtils {

    private static DisplayMetrics metrics() {
        return App.getInstance().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 rounds: 10 dp at density 2.625 gives 26.75, truncated to 26.
        return (int) (dp * metrics().density + 0.5f);
    }
}
