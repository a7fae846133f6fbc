package com.welnonor.smartalarm.frame.device;

import android.util.Log;

/**
 * Usage tracking points: each screen or action reports its event id, which is logged.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void track(int eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public void trackDeviceEvent(int eventId, String deviceId, String extra) {
        Log.d(TAG, "event " + eventId + " device " + deviceId + " " + extra);
    }

    public void onLocationEnabled() {
        Log.d(TAG, "location enabled");
    }
}
