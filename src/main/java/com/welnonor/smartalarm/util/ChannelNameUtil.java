package com.welnonor.smartalarm.util;

import android.content.Context;

public class ChannelNameUtil {

    /**
     * The label shown for a video channel: the given name, or "" when there is none.
     */
    public static String getChannelName(Context context, String name) {
        return name == null ? "" : name;
    }
}
