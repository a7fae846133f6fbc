package com.welnonor.smartalarm;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.syrovan.api.HMJniInterface;
import com.welnonor.smartalarm.frame.core.alarm.ShakeAlarmController;
import com.welnonor.smartalarm.util.SettingsStore;

/**
 * The application: initialises Fresco, starts the shake alarm if it is on, gives static access to itself and counts the started
 * activities so that BaseActivity can tell whether the app is in the foreground.
 */
public class App extends Application {
    private static App instance;
    private static int startedActivities;
    private static HMJniInterface hmApi;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        // the shake alarm the user switched on listens again after a restart
        if (SettingsStore.getBoolean("shake_alarm_quickly")) {
            ShakeAlarmController.getInstance().start();
        }
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static synchronized HMJniInterface getHMApi() {
        if (hmApi == null) {
            hmApi = new HMJniInterface();
        }
        return hmApi;
    }

    public static void onActivityStart() {
        startedActivities++;
    }

    public static void onActivityPause() {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    public static boolean isForeground() {
        return startedActivities > 0;
    }

    /**
     * The id this installation registers for push messages.
     */
    public String getPushToken() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
