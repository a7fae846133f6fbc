/*
 * Shows a map with the queried user's stored position as a red marker and the device's own
 * position as a blue dot. From there the user can submit the map center as the user's new
 * location, or start navigation to the stored position. Arguments from newInstance supply the user
 * id, a custom flag and the stored coordinates, where zero means none. onStart adds the marker and
 * asks for fine location permission; on grant, the camera listener and location layer are enabled,
 * and each camera stop records the center and shows its reverse-geocoded address. Submitting goes
 * through a confirmation dialog to one of two endpoints chosen by the custom flag, while the map
 * view and location client follow the fragment's lifecycle callbacks.
 */
package com.welnonor.smartalarm.query;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.CoordConverter;
import com.welnonor.smartalarm.util.LocationHelper;
import com.welnonor.smartalarm.query.entity.MapResult;

import java.net.URISyntaxException;
import java.util.List;

/**
 * 查询地图界面
 */

public class QueryMapFragment extends BaseFragment implements LocationSource, AMapLocationListener {

    @BindView(R.id.tb_query_map)
    BaseToolBar mToolbar;
    @BindView(R.id.mv_query_map)
    MapView mMapView;
    @BindView(R.id.tv_query_map_address)
    TextView mAddressTV;
    @BindView(R.id.iv_query_map_center)
    ImageView mCenterIV;
    @BindView(R.id.iv_query_map_current)
    ImageView mCurrentIV;
    @BindView(R.id.iv_query_map_navigate)
    ImageView mNavigateIV;
    private double userLatitude;
    private double userLongitude;
    /**
     * Map center after the last camera stop, in map coordinates. Both stay zero until the first
     * stop, and zero blocks submission.
     */
    private double selectedLatitude;
    private double selectedLongitude;
    private String userId;
    /**
     * Chooses the submit endpoint. True sends to update-custom with userId as customId; false
     * reports a client location.
     */
    private boolean custom;
    private PermissionHelper mHelper;
    private AMap map;
    /**
     * The map sets this in activate. Location fixes are pushed to it to draw the blue dot.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    /**
     * Reset in onActivityCreated with each new map, so onStart adds the marker once per map rather
     * than on every start.
     */
    private boolean userMarkerAdded;
    public AMapLocationClientOption mLocationOption = null;

    @OnClick({R.id.iv_query_map_current, R.id.iv_query_map_navigate})
    public void onClick(View view) {
        if (view.getId() == R.id.iv_query_map_current) {
            moveToMyLocation();
        } else if (view.getId() == R.id.iv_query_map_navigate) {
            navigateToUser();
        }
    }

    @OnTouch({R.id.iv_query_map_current, R.id.iv_query_map_navigate})
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A press plays a 100 ms shrink to 94% and back. Returning false leaves the event
        // unhandled, so the click listener still fires.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("scaleX", 1, 0.94f, 1);
            PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("scaleY", 1, 0.94f, 1);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, holderX, holderY);
            animator.setDuration(100);
            animator.start();
        }
        return false;
    }

    private void navigateToUser() {
        // Both coordinates must be nonzero here, while the marker in onStart needs only one.
        if (userLongitude != 0 && userLatitude != 0) {
            // The converted pair is read as index 0 latitude and index 1 longitude.
            double[] doubles = CoordConverter.convert(userLatitude, userLongitude);
            startNavigation(doubles[0], doubles[1]);
        } else {
            showToast(getString(R.string.police_detail_map_navigate));
        }
    }

    public static QueryMapFragment newInstance(String userId, boolean custom, double latitude, double longitude) {
        QueryMapFragment fragment = new QueryMapFragment();
        Bundle args = new Bundle();
        args.putString("UserId", userId);
        args.putBoolean("Custom", custom);
        args.putDouble("UserLatitude", latitude);
        args.putDouble("UserLongitude", longitude);
        fragment.setArguments(args);
        return fragment;
    }

    private void addCameraListener() {
        map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(final CameraPosition cameraPosition) {
                selectedLatitude = cameraPosition.target.latitude;
                selectedLongitude = cameraPosition.target.longitude;
                // The helper comes from getInstance and holds one callback. Each camera stop
                // therefore replaces the previous callback before geocoding the new center.
                LocationHelper.getInstance(getHostActivity()).setCallback(new LocationHelper.GeocodeCallback() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    }

                    @Override
                    public void onAddressResolved(String address) {
                        // Builds the address line followed by longitude and latitude. The
                        // coordinates are read from the fields when the address arrives, not
                        // captured at the camera stop.
                        String addressStr = address + "\n"
                                + getString(R.string.query_map_longitude) + selectedLongitude + "  "
                                + getString(R.string.query_map_latitude) + selectedLatitude;
                        mAddressTV.setText(addressStr);
                    }
                }).regeocode(cameraPosition.target.latitude, cameraPosition.target.longitude);
            }
        });
    }

    private void moveToMyLocation() {
        // Uses the last fix the location layer has reported. Before the first fix, only a toast is
        // shown.
        if (map != null && map.getMyLocation() != null) {
            // Zoom 17 matches the level set in enableMyLocation.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()), 17);
            map.moveCamera(cameraUpdate);
        } else {
            showToast(getString(R.string.query_map_gps_error));
        }
    }

    private void showSubmitDialog() {
        // The dialog shows the address text currently on screen, which is empty before the first
        // geocode. Only the confirm button goes on to submit.
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.query_map_submit_dialog_title))
                .setMessage(mAddressTV.getText().toString())
                .setNegativeButton(getString(R.string.query_map_submit_dialog_cancel), null)
                .setPositiveButton(getString(R.string.query_map_submit_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitCurrentLocation();
                    }
                });
        builder.create().show();
    }

    /**
     * 提交当前位置
     */
    private void submitCurrentLocation() {
        // The checks run in order: app permission first, then a selected point, before any
        // conversion or request.
        if (!getAppConfig().getPermission().canSubmitLocation) {
            showToast(getString(R.string.query_map_no_permission_submit_tip));
            return;
        }
        if (selectedLatitude == 0 || selectedLongitude == 0) {
            showToast(getString(R.string.query_map_submit_points_empty));
            return;
        }
        // Converts from map coordinates to the pair sent to the server. Index 0 is latitude and
        // index 1 is longitude, as passed below.
        double[] points = CoordConverter.fromMapCoords(selectedLatitude, selectedLongitude);
        if (custom) {
            submitCustomLocation(points[0], points[1]);
        } else {
            // On this path, a reply reaching onSuccess shows success without inspecting its
            // content. submitCustomLocation, by contrast, requires code 200.
            new ApiRequest<Object>("/acw/report" + "?type=clientlocation&id=" + userId + "&lat=" + points[0] + "&lon=" + points[1]) {
                @Override
                public void onFailure(int errCode, String errMessage) {
                    super.onFailure(errCode, errMessage);
                    showToast(getString(R.string.query_map_submit_failed));
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoading();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showLoading();
                }

                @Override
                public void onSuccess(Object o) {
                    super.onSuccess(o);
                    showToast(getString(R.string.query_map_submit_succeed));
                }
            }.execute();
        }
    }

    /**
     * 提交自定义位置
     */
    private void submitCustomLocation(double latitude, double longitude) {
        new ApiRequest<MapResult>("/acw/update-custom" + "?customId=" + userId + "&lat=" + latitude + "&lon=" + longitude) {
            @Override
            public void onFailure(int errCode, String errMessage) {
                super.onFailure(errCode, errMessage);
                showToast(getString(R.string.query_map_submit_failed));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(MapResult mapResult) {
                super.onSuccess(mapResult);
                // Success needs a non-null result with code 200. Any other reply shows the failure
                // toast.
                if (mapResult != null && mapResult.getCode() == 200) {
                    showToast(getString(R.string.query_map_submit_succeed));
                } else {
                    showToast(getString(R.string.query_map_submit_failed));
                }
            }
        }.execute();
    }

    /**
     * 请求地图相关权限
     */
    private void requestLocationPermission() {
        // Creates a new helper on each call. onRequestPermissionsResult forwards to whichever
        // helper was created last, so this must run before that callback arrives.
        mHelper = new PermissionHelper(this);
        mHelper.setCallback(new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    // The camera listener and location layer are set up only after a grant;
                    // without one, the address line and blue dot stay empty. A later onStart that
                    // is granted again replaces the camera listener rather than adding a second
                    // one.
                    addCameraListener();
                    enableMyLocation();
                } else {
                    showToast(getString(R.string.query_map_no_permission));
                }
            }

            @Override
            public String getPermission() {
                return Manifest.permission.ACCESS_FINE_LOCATION;
            }
        }).request(getHostActivity());
    }

    private void startNavigation(double latitude, double longitude) {
        // Navigation needs the map app with this package name. Otherwise a toast asks the user to
        // install it.
        if (isPackageInstalled(getHostActivity(), "com.autonavi.minimap")) {
            try {
                // The URI carries the alarm title as the destination name plus the converted
                // coordinates. A malformed URI is only logged.
                Intent intent = Intent.parseUri("androidamap://navi?sourceApplication="
                        + "&poiname=" + getString(R.string.police_detail_map_alarm_title)
                        + "&lat=" + latitude + "&lon=" + longitude + "&dev=0", Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.police_detail_map_install_tip));
        }
    }

    /**
     * 开启蓝点
     */
    private void enableMyLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_blue_dot));
        myLocationStyle.strokeColor(this.getResources().getColor(R.color.map_blue_dot_stroke_color));
        myLocationStyle.radiusFillColor(this.getResources().getColor(R.color.map_blue_dot_fill_color));
        myLocationStyle.strokeWidth(1.0f);
        // Applies the custom icon, stroke and fill colors to the location dot.
        map.setMyLocationStyle(myLocationStyle);
        // Registering this fragment as the location source means the map calls activate once the
        // location layer is enabled a few lines below.
        map.setLocationSource(this);
        UiSettings settings = map.getUiSettings();
        // The built-in button is hidden because iv_query_map_current fills that role through
        // moveToMyLocation.
        settings.setMyLocationButtonEnabled(false);
        map.setMyLocationEnabled(true);
        map.moveCamera(CameraUpdateFactory.zoomTo(17));
    }

    /**
     * 根据包名判断软件是否安装
     */
    public static boolean isPackageInstalled(Context ctx, String pckName) {
        // Scans every installed package for an exact name match. Flag 0 requests no extra package
        // details.
        PackageManager pckManager = ctx.getPackageManager();
        List<PackageInfo> packageInfo = pckManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfo.size(); i++) {
            if (packageInfo.get(i).packageName.equals(pckName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map view has to receive onCreate before getMap is used below.
        mMapView.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.query_map_title));
        setToolbarRightText(getString(R.string.query_map_submit_location));
        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubmitDialog();
            }
        });
        // A fresh map has no marker yet, so the flag is reset to let onStart add one.
        map = mMapView.getMap();
        userMarkerAdded = false;
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomPosition(1);
        EventTracker.getInstance().track(704);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the id stays null, custom stays false and both coordinates stay zero,
        // which disables the marker and navigation.
        if (getArguments() != null) {
            userId = getArguments().getString("UserId");
            custom = getArguments().getBoolean("Custom");
            userLatitude = getArguments().getDouble("UserLatitude");
            userLongitude = getArguments().getDouble("UserLongitude");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_query_map, container, false);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getHostActivity());
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位请求超时时间
            mLocationOption.setHttpTimeOut(8 * 1000);
            //设置定位间隔
            mLocationOption.setInterval(5 * 1000);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    /**
     * Left empty. Location updates pause in onPause, resume in onResume, and end when onDestroy
     * stops the client.
     */
    @Override
    public void deactivate() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the client, then nulls it so onPause and onResume skip it afterwards.
        mMapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes with a nonzero error code are dropped, leaving the dot at its last position.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //显示系统小蓝点
                mListener.onLocationChanged(aMapLocation);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // Updates stop while paused and restart in onResume. Before activate, the client is null
        // and both lifecycle methods skip it.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the helper created by requestLocationPermission, which then calls
        // onResult.
        mHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        if (mLocationClient != null) {
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view stores its own state in the bundle, paired with
        // mMapView.onCreate(savedInstanceState).
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The marker needs only one nonzero coordinate. It is added once per map.
        if (!userMarkerAdded && (userLatitude != 0 || userLongitude != 0)) {
            // Uses the same conversion as navigateToUser before placing the marker.
            double[] doubles = CoordConverter.convert(userLatitude, userLongitude);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(doubles[0], doubles[1]));
            markerOptions.title(getString(R.string.query_map_user_address));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_map_marker_red)));
            map.addMarker(markerOptions);
            userMarkerAdded = true;
        }
        // Called on every start, so the permission flow runs again each time the fragment becomes
        // visible.
        requestLocationPermission();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }
}
