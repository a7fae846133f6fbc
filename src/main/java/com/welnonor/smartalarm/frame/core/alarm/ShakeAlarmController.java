/*
 * Turns a shake of the phone into a one-key alarm, as a single process-wide listener on the
 * accelerometer. `start` and `stop` register and unregister it, and `started` records whether
 * registration succeeded. `onSensorChanged` fires when the acceleration magnitude passes 2.5 g,
 * and fires again only once 5 seconds have passed. `sendAlarm` requests the public profile,
 * shortens its foreign key to the last four characters, and pushes an `AlarmReport` whose location
 * fields are empty.
 */
package com.welnonor.smartalarm.frame.core.alarm;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.drasatia.utils.CWUtils;
import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.AlarmReport;
import com.welnonor.smartalarm.entity.AlarmThings;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;

/**
 * The "shake alarm" of the Personal tab: while started, shaking the phone sends the one-key alarm
 * (the same report as Home's alarm tile, without a location).
 */
public class ShakeAlarmController implements SensorEventListener {
    /** Acceleration (m/s², gravity included) counted as a shake. */
    private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;
    /** At most one alarm in this time. */
    private static final long QUIET_MS = 5000;

    /**
     * Created lazily by the synchronized `getInstance`, so concurrent first calls share one
     * object.
     */
    private static ShakeAlarmController instance;
    /**
     * Set only from `registerListener`'s return value, so repeated `start` calls register once and
     * `stop` unregisters only a registered listener.
     */
    private boolean started;
    /**
     * `SystemClock.elapsedRealtime` of the last alarm; 0 means none sent yet. This clock is not
     * moved by changes to the wall clock.
     */
    private long lastAlarm;

    public static synchronized ShakeAlarmController getInstance() {
        if (instance == null) {
            instance = new ShakeAlarmController();
        }
        return instance;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        SensorManager manager = sensorManager();
        if (started || manager == null) {
            return;
        }
        Sensor sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // On a phone without an accelerometer `started` stays false.
            started = manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        SensorManager manager = sensorManager();
        if (started && manager != null) {
            manager.unregisterListener(this);
        }
        started = false;
    }

    private SensorManager sensorManager() {
        Context context = App.getContext();
        return context == null ? null : (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // The magnitude includes gravity, so a phone at rest reads about 9.8 against a threshold
        // near 24.5: (15, 15, 12) gives about 24.4 and is ignored, while (20, 15, 5) gives about
        // 25.5 and fires.
        double acceleration = Math.sqrt(x * x + y * y + z * z);
        long now = SystemClock.elapsedRealtime();
        // `lastAlarm` is stamped before the request, so the quiet window holds even if sending
        // fails; after an alarm at 10000 ms, 15001 ms may fire but 15000 ms may not.
        if (acceleration > SHAKE_THRESHOLD && (lastAlarm == 0 || now - lastAlarm > QUIET_MS)) {
            lastAlarm = now;
            sendAlarm();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Fetches the foreign key, then pushes the alarm report on channel "e".
     */
    void sendAlarm() {
        final String token = ThingsManager.getInstance().getSession().getToken();
        // Without a login token the shake is silently ignored.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        new ApiRequest<AlarmThings>("/sys/get-profile?type=pub") {
            @Override
            protected void onSuccess(AlarmThings result) {
                String key = result == null || result.getResult() == null ? null
                        : result.getResult().getForeignkey();
                Context context = App.getContext();
                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(context, R.string.home_can_not_find_foreign_key, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (key.length() > 4) {
                    // For example "ABCDEF12" becomes "EF12"; keys of four characters or fewer are
                    // used whole.
                    key = key.substring(key.length() - 4);
                }
                AlarmReport report = new AlarmReport();
                AlarmReport.Geo geo = report.new Geo(null, null, null);
                report.setMsg(report.new Msg("text", context.getString(R.string.home_police_submit_data), geo));
                report.setUsr(report.new Usr(key + "18112901001", CWUtils.eidConstructor(token)));
                ThingsSDK.pushMessage(report.getRequestBody(), "e");
                // The success toast shows as soon as `pushMessage` returns.
                Toast.makeText(context, R.string.home_police_succeed_tip, Toast.LENGTH_LONG).show();
            }
        }.execute();
    }
}
