package com.welnonor.smartalarm;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welnonor.smartalarm.frame.base.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * In-process background service. Activities bind to it and register themselves through the
 * LocalBinder, so it knows the activity in front.
 */
public class AppService extends Service {
    private final LocalBinder binder = new LocalBinder();
    private WeakReference<BaseActivity> activityRef;

    public class LocalBinder extends Binder {
        public void setActivity(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
