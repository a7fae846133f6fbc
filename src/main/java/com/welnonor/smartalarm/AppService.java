/*
 * EventBus delivers each Message to onMessage on the main thread between onCreate and onDestroy,
 * which register and unregister both the bus and the click receiver. A message is dropped while
 * App counts a started activity. Otherwise it posts a notification tagged with message.getTo()
 * under the shared id, so a later message to the same thing replaces the earlier one, and it plays
 * the configured ring. The receiver cancels by the tag carried in the broadcast's NotificationTid
 * extra.
 */
package com.welnonor.smartalarm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.frame.service.entity.Message;
import com.welnonor.smartalarm.util.RingPlayer;
import com.welnonor.smartalarm.util.SettingsStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

/**
 * In-process background service. Activities bind to it and register themselves through the
 * LocalBinder, so it knows the activity in front. A message that arrives while the app is in the
 * background becomes a notification (one per "to" thing, tagged with its tid) that opens
 * MainActivity with the message, sounding the chosen ring; "ActionNotificationOnClickReceiver"
 * (MainActivity, on a tap) clears that thing's notification.
 */
public class AppService extends Service {
    private static final String CHANNEL = "messages";
    private static final int NOTIFICATION_ID = 1;
    private final LocalBinder binder = new LocalBinder();
    /**
     * Held weakly so a registered activity can be collected once destroyed.
     */
    private WeakReference<BaseActivity> activityRef;
    /**
     * Incremented per notification: PendingIntents whose intents differ only in extras count as
     * the same, so without distinct codes FLAG_UPDATE_CURRENT would make earlier notifications
     * open the latest message.
     */
    private int requestCode;

    private final BroadcastReceiver notificationClicked = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifications().cancel(intent.getStringExtra("NotificationTid"), NOTIFICATION_ID);
        }
    };

    public class LocalBinder extends Binder {
        public void setActivity(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        registerReceiver(notificationClicked, new IntentFilter("ActionNotificationOnClickReceiver"));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(notificationClicked);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it kills the process.
        return START_STICKY;
    }

    private NotificationManager notifications() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(Message message) {
        if (App.isForeground()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel again leaves its sound and importance as first set, so
            // only the first call configures it.
            NotificationChannel channel = new NotificationChannel(CHANNEL, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            // the ring the user chose sounds instead
            channel.setSound(null, null);
            notifications().createNotificationChannel(channel);
        }
        Intent open = new Intent(this, MainActivity.class).putExtra("SerializableMessage", message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifications().notify(message.getTo(), NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(TextUtils.isEmpty(message.getFromName()) ? getString(R.string.app_name) : message.getFromName())
                .setContentText(message.getContent())
                .setContentIntent(PendingIntent.getActivity(this, requestCode++, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build());
        // The setting defaults to 1, and one less is passed: the default gives 0, and a stored 3
        // gives 2.
        RingPlayer.getInstance().play(SettingsStore.getInt("default_ring"), this,
                SettingsStore.getInt("notify_voice_count", 1) - 1);
    }
}
