/*
 * Lets the user pick a place by dragging a map. The address shown is the reverse-geocoded centre
 * of the camera, and the right-hand toolbar action returns that address and its coordinates to the
 * caller. Startup runs onActivityCreated, then initMap, then a fine-location permission request;
 * only when it is granted are the camera listener and the my-location layer installed. Enabling
 * the layer makes the map call activate, which starts one location client whose fixes flow through
 * onLocationChanged back to the map. Each time the camera stops, the fragment stores the
 * coordinates and asks LocationHelper for an address, which is written into mAddressTV.
 */
package com.welnonor.smartalarm.home;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.LocationHelper;
import com.google.android.material.snackbar.Snackbar;

/**
 * Serves as the map's LocationSource, so the my-location dot is fed through activate, and as the
 * AMapLocationListener that receives the location client's fixes.
 */
public class MapFragment extends BaseFragment implements LocationSource, AMapLocationListener {

    @BindView(R.id.tb_map)
    BaseToolBar mToolbar;
    @BindView(R.id.mv_map)
    MapView mMapView;
    @BindView(R.id.tv_map_address)
    TextView mAddressTV;
    @BindView(R.id.iv_map_marker)
    ImageView mMarkerIV;

    /**
     * Created anew on each requestLocationPermission call.
     */
    private PermissionHelper permissionHelper;

    private AMap map;
    /**
     * Read from the "request_code" argument in onCreate and passed back through deliverResult, so
     * the caller can match the result to its request; it stays 0 when no arguments are given.
     */
    private int requestCode;
    /**
     * Centre of the camera after the last completed move, set in onCameraChangeFinish. Both fields
     * stay 0.0 until the first move finishes. They change before the matching address arrives, so
     * for a short time they can be newer than the text in mAddressTV.
     */
    private double latitude;
    private double longitude;

    //声明定位回调监听器
    private OnLocationChangedListener locationChangedListener;
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption locationOption = null;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    /**
     * Builds the map before forwarding onCreate to the MapView, then wires up the toolbar. The
     * done handler reads the visible address text rather than any stored string, so it returns
     * whatever the last reverse geocode wrote.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initMap();

        mMapView.onCreate(savedInstanceState);

        setToolbarTitle("选择地址");
        setToolbarRightText("完成");

        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only text counts as empty, so the action is refused until a geocode
                // has produced some address.
                if (TextUtils.isEmpty(mAddressTV.getText().toString().trim())) {
                    Snackbar.make(getView(), "当前无可用地址", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("address", mAddressTV.getText().toString().trim());
                bundle.putDouble("latitude", latitude);
                bundle.putDouble("longitude", longitude);
                intent.putExtras(bundle);
                // Result extras are "address", "latitude" and "longitude", delivered with
                // RESULT_OK under the request code taken from the arguments; the fragment is
                // popped right after.
                deliverResult(requestCode, Activity.RESULT_OK, intent);

                getHostActivity().popFragment();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * The MapView is destroyed first. The location client is stopped and released only if activate
     * ever created it, which never happens when permission was refused.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if(locationClient != null){
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            requestCode = getArguments().getInt("request_code");
        }

    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * Asks for ACCESS_FINE_LOCATION through PermissionHelper. When it is granted, the camera
     * listener is installed first and then the location layer. When it is refused, a long Snackbar
     * offers an action that pops this fragment, and the map then gets no location or address
     * updates.
     */
    private void requestLocationPermission() {
        permissionHelper = new PermissionHelper(this);
        permissionHelper
                .setCallback(new PermissionCallback() {
                    @Override
                    public String getPermission() {
                        return Manifest.permission.ACCESS_FINE_LOCATION;
                    }

                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            registerCameraListener();
                            enableLocationLayer();
                        } else {
                            Snackbar.make(getView(), "没有定位权限，无法定位！", Snackbar.LENGTH_LONG)
                                    .setAction("退出地图", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getHostActivity().popFragment();
                                        }
                                    }).show();
                        }
                    }
                })
                .request(getHostActivity());
    }

    /**
     * Caches the AMap that every later map call uses and turns on the scale bar before any
     * permission result can arrive.
     */
    private void initMap() {
        map = mMapView.getMap();
        map.getUiSettings().setScaleControlsEnabled(true);
        requestLocationPermission();
    }

    // 启用定位图层
    private void enableLocationLayer() {
        // Styles the my-location marker with a custom icon and a 1 px stroke around the accuracy
        // circle, taking both colours from resources.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_blue_dot));

        myLocationStyle.strokeColor(getResources().getColor(R.color.map_blue_dot_stroke_color));
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.map_blue_dot_fill_color));
        myLocationStyle.strokeWidth(1.0f);
        map.setMyLocationStyle(myLocationStyle);

        // This fragment is set as the location source before setMyLocationEnabled(true), so
        // enabling the layer reaches activate here.
        map.setLocationSource(this);

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);

        map.setMyLocationEnabled(true);

        // Zoom level 17 is applied once, without animation, when the layer is enabled.
        map.moveCamera(CameraUpdateFactory.zoomTo(17));
    }

    private void registerCameraListener() {
        map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            // Runs only after a drag or zoom settles; nothing happens while the camera is still
            // moving.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                showLoading();

                latitude = cameraPosition.target.latitude;
                longitude = cameraPosition.target.longitude;

                // Each stop sets a new callback on the shared LocationHelper instance and starts a
                // reverse geocode of the camera target. The loading indicator shown above is
                // hidden in onRegeocodeSearched, while the address text is written only through
                // onAddressResolved.
                LocationHelper.getInstance(getHostActivity()).setCallback(new LocationHelper.GeocodeCallback() {
                    @Override
                    public void onAddressResolved(String address) {
                        mAddressTV.setText(address);
                    }

                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                        hideLoading();
                    }
                }).regeocode(cameraPosition.target.latitude, cameraPosition.target.longitude);
            }
        });
    }

    /**
     * Called by the map once the location layer is enabled. The listener is replaced on every
     * call, but the location client is built and started only on the first call.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationChangedListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getHostActivity());
            //初始化定位参数
            locationOption = new AMapLocationClientOption();
            //设置定位回调监听
            locationClient.setLocationListener(this);
            //设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            locationOption.setHttpTimeOut(8000);
            // Uses high-accuracy mode with an 8000 ms network timeout and requests a fix every
            // 5000 ms.
            locationOption.setInterval(5000);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {

    }

    /**
     * Forwards a fix to the map only when both the listener and the fix exist and the error code
     * is 0; failed fixes are dropped without notice.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (locationChangedListener != null && aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                locationChangedListener.onLocationChanged(aMapLocation);
            }
        }
    }

}
