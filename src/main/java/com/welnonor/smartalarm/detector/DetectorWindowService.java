/*
 * Keeps a floating detector window in step with messages from the default EventBus. Each message
 * that has a linkage is delivered on the main thread; it updates the window if the window is
 * already showing and otherwise shows it with the application context. Registration is checked in
 * both onCreate and onStartCommand because EventBus throws when one subscriber registers twice.
 * The service unregisters in onDestroy and cannot be bound.
 */
package com.welnonor.smartalarm.detector;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.welnonor.smartalarm.frame.service.entity.Message;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetectorWindowService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(Message message) {
        if (message != null && message.getLinkage() != null) {
            if (DetectorFloatWindow.getInstance().isShowing()) {
                DetectorFloatWindow.getInstance().updateMessage(message);
            } else {
                DetectorFloatWindow.getInstance().show(getApplicationContext(), message);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
