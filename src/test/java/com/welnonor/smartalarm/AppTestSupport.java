package com.welnonor.smartalarm;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What Robolectric needs before the app's activities start: bindService hands the in-process
 * AppService's binder to the activities, as the system does on a device.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static void bindAppService() {
        AppService service = Robolectric.setupService(AppService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AppService.class),
                service.onBind(new Intent()));
    }
}
