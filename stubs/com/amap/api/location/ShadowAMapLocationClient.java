// Stand-in for the device's location service behind AMapLocationClient (the SDK locates through
// the phone's satellites, cells and Wi-Fi, none of which a Robolectric run has): a Robolectric
// shadow, registered in robolectric.properties. A test puts the device somewhere with
// setPosition; each startLocation then answers the listener once on the main thread, as the SDK
// does: a fix there (map coordinates, GCJ-02, as the SDK reports them), or, with no position, the
// SDK's own answer for a device without cells or Wi-Fi (error 13), which is what the real client
// gives here.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AMapLocationClient.class, isInAndroidSdk = false)
public class ShadowAMapLocationClient {
    private static volatile double[] position;

    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    /** Puts the device at the position (map coordinates); later fixes report it. */
    public static void setPosition(double latitude, double longitude) {
        position = new double[]{latitude, longitude};
    }

    /** The device has no fix any more (the shadow's statics outlive a test: call it after one). */
    public static void clearPosition() {
        position = null;
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        started = true;
        main.post(this::locate);
    }

    @Implementation
    protected void stopLocation() {
        started = false;
    }

    @Implementation
    protected void onDestroy() {
        started = false;
        listener = null;
    }

    private void locate() {
        if (!started || listener == null) {
            return;
        }
        double[] at = position;
        AMapLocation fix = new AMapLocation("lbs");
        if (at == null) {
            fix.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP);
            fix.setErrorInfo("no cell or Wi-Fi information");
        } else {
            fix.setLatitude(at[0]);
            fix.setLongitude(at[1]);
            fix.setAccuracy(10f);
            fix.setTime(System.currentTimeMillis());
            fix.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        }
        listener.onLocationChanged(fix);
    }
}
