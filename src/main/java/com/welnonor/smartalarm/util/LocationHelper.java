/*
 * Wraps AMap's one-shot location and reverse geocoding behind callback interfaces whose methods
 * default to doing nothing, so callers override only what they need. The callback fields are read
 * when the SDK's asynchronous result arrives, so they must be set by then, normally before start()
 * or regeocode().
 */
package com.welnonor.smartalarm.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * One location fix (requestLocation(...).start()) or one reverse geocoding
 * (setCallback(...).regeocode(lat, lon)) through the AMap SDK.
 */
public class LocationHelper {

    public interface GeocodeCallback {
        default void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        }

        default void onAddressResolved(String address) {
        }
    }

    public interface LocationCallback {
        default void onLocationResult(AMapLocation location, boolean success) {
        }

        default void onDistrictResult(DistrictResult districtResult) {
        }
    }

    private final Context context;
    private GeocodeCallback geocodeCallback;
    private LocationCallback locationCallback;

    private LocationHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns a new helper on every call rather than a shared one, so callbacks set on one helper
     * never reach another.
     */
    public static LocationHelper getInstance(Context context) {
        return new LocationHelper(context);
    }

    public LocationHelper setCallback(GeocodeCallback callback) {
        this.geocodeCallback = callback;
        return this;
    }

    public LocationHelper requestLocation(LocationCallback callback) {
        this.locationCallback = callback;
        return this;
    }

    public void regeocode(double lat, double lon) {
        GeocodeSearch search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                if (geocodeCallback == null) {
                    return;
                }
                geocodeCallback.onRegeocodeSearched(result, rCode);
                // onRegeocodeSearched gets every outcome, failures included; onAddressResolved
                // runs only for AMap's success code 1000 with an address present.
                if (rCode == 1000 && result != null && result.getRegeocodeAddress() != null) {
                    geocodeCallback.onAddressResolved(result.getRegeocodeAddress().getFormatAddress());
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        // Searches within 200 metres of the point in AMap's coordinate system; the answer arrives
        // on the listener above.
        search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(lat, lon), 200, GeocodeSearch.AMAP));
    }

    public void start() {
        final AMapLocationClient client = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Once mode delivers a single fix, after which the listener tears the client down.
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.setLocationListener(location -> {
            // The client is stopped and destroyed before reporting, so each start() yields at most
            // one result and leaves no client running.
            client.stopLocation();
            client.onDestroy();
            if (locationCallback != null) {
                // success is true only for a non-null fix with error code 0; a failed fix is still
                // passed on so the caller can read its error.
                locationCallback.onLocationResult(location, location != null && location.getErrorCode() == 0);
            }
        });
        client.startLocation();
    }
}
