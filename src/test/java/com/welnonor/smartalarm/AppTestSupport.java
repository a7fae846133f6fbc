package com.welnonor.smartalarm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * What Robolectric needs before the app's activities start: bindService hands the in-process
 * AppService's binder to the activities, as the system does on a device.
 */
public final class AppTestSupport {
    private static ServiceController<AppService> running;

    private AppTestSupport() {
    }

    /** The app's one AppService: the previous test's is stopped first. */
    public static void bindAppService() {
        if (running != null) {
            try {
                running.destroy();
            } catch (RuntimeException gone) {
                // its application is gone already
            }
        }
        running = Robolectric.buildService(AppService.class).create();
        AppService service = running.get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AppService.class),
                service.onBind(new Intent()));
    }
}
