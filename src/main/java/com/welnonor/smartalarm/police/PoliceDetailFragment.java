/*
 * Shows one case or inspection task in detail and moves it through its stages: accept, arrive,
 * transfer, and finish with photos, checklist and a result note. Data flows from loadPoliceDetail,
 * which fetches the item, merges it into mPolice and parses its checklist JSON, to refreshView,
 * which runs through handler message 88 and picks the visible sections and action buttons from the
 * status. Accept, arrive, transfer and finish each send a request and reload the detail on
 * success. Finishing is a chain: uploadImages sends photos one at a time on a background thread,
 * message 9999 then runs submitNote, and its success posts 100 to run finishTask. An AMap view,
 * fed by this fragment as its location source, shows the case, nearby users and a driving route,
 * and its position feeds the arrival distance check.
 */
package com.welnonor.smartalarm.police;

import lib.common.core.thread.BackgroundTaskRunner;
import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;
import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.contact.ChatFragment;
import com.welnonor.smartalarm.detector.PlayStreamFragment;
import com.welnonor.smartalarm.device.PlayFragment;
import com.welnonor.smartalarm.entity.police.Police;
import com.welnonor.smartalarm.entity.police.PoliceCheck;
import com.welnonor.smartalarm.entity.police.PoliceData;
import com.welnonor.smartalarm.entity.police.PoliceDetail;
import com.welnonor.smartalarm.entity.police.PoliceNearClient;
import com.welnonor.smartalarm.entity.police.PoliceRoot;
import com.welnonor.smartalarm.entity.inspect.InspectState;
import com.welnonor.smartalarm.entity.police.PoliceUser;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.view.ThingsSelectDialog;
import com.welnonor.smartalarm.frame.widget.MapConstraintLayout;
import com.welnonor.smartalarm.image.ImageSelectorFragment;
import com.welnonor.smartalarm.util.CoordConverter;
import com.welnonor.smartalarm.util.PathUtils;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.drasatia.frame.widget.TabIndicatorView;
import com.drasatia.frame.widget.scroll.ScrollGridView;
import com.drasatia.frame.widget.scroll.ScrollListView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment built through newInstance with a serialized Police. It implements AMapLocationListener
 * to receive fixes from its own AMapLocationClient, and LocationSource so the map's my-location
 * layer draws those fixes.
 */
@SuppressLint("NonConstantResourceId")
public class PoliceDetailFragment extends BaseFragment implements AMapLocationListener, LocationSource {

    @BindView(R.id.tb_police_detail)
    BaseToolBar mToolBar;

    @BindView(R.id.sl_police_detail)
    ScrollView mScrollView;

    @BindView(R.id.tv_police_detail_id)
    TextView mCaseIdTV;

    @BindView(R.id.tv_police_detail_status)
    TextView mStatusTV;

    @BindView(R.id.tv_police_detail_title)
    TextView mTitleTV;

    @BindView(R.id.tv_police_detail_time)
    TextView mTimeTV;

    @BindView(R.id.tv_police_detail_charge_name)
    TextView mChargeNameTV;

    @BindView(R.id.tv_police_detail_assign_time)
    TextView mAssignTimeTV;

    @BindView(R.id.tv_police_detail_accept_time)
    TextView mAcceptTimeTV;

    @BindView(R.id.tv_police_detail_arrive_time)
    TextView mArriveTimeTV;

    @BindView(R.id.tv_police_detail_close_time)
    TextView mCloseTimeTV;

    @BindView(R.id.tv_police_detail_content)
    TextView mContentTV;

    @BindView(R.id.rb_evaluate_quality)
    RatingBar mQualityRbr;

    @BindView(R.id.rb_evaluate_attitude)
    RatingBar mAttitudeRbr;

    @BindView(R.id.rb_evaluate_speed)
    RatingBar mSpeedRbr;

    @BindView(R.id.et_evaluate_content)
    EditText mEvaluateEt;

    @BindView(R.id.iv_evaluate_signature)
    ImageView mEvaluateIV;

    @BindView(R.id.tv_police_detail_evaluate)
    TextView mEvaluateTV;

    @BindView(R.id.cl_police_detail_check)
    ConstraintLayout mCheckLayout;

    @BindView(R.id.lv_police_detail_check)
    ScrollListView mCheckListView;

    @BindView(R.id.tbv_police_detail_check)
    TabIndicatorView<PoliceCheck> mTabIndicatorView;

    @BindView(R.id.cl_police_detail_map)
    MapConstraintLayout mMapLayout;

    @BindView(R.id.cl_evaluate)
    ConstraintLayout mEvaluateLayout;

    @BindView(R.id.cl_police_detail_result)
    ConstraintLayout mResultLayout;

    @BindView(R.id.cl_police_detail_image)
    ConstraintLayout mImageLayout;

    @BindView(R.id.lv_police_detail_video)
    ScrollListView mListView;

    @BindView(R.id.gv_police_detail_image)
    ScrollGridView mGridView;

    @BindView(R.id.et_police_detail_result)
    EditText mResultET;

    @BindView(R.id.sc_police_detail_compress)
    SwitchCompat mSwitchCompat;

    @BindView(R.id.mv_police_detail_map)
    MapView mMapView;

    @BindView(R.id.iv_police_detail_preview)
    ImageView mPreviewIV;

    @BindView(R.id.tv_police_detail_accept)
    TextView mAcceptTV; //接警

    @BindView(R.id.tv_police_detail_arrive)
    TextView mArriveTV; //出警

    @BindView(R.id.tv_police_detail_transfer)
    TextView mTransferTV;

    @BindView(R.id.tv_police_detail_finish)
    TextView mFinishTV; //结项

    /**
     * Map controller taken from mMapView in initMap; every marker, route overlay and camera call
     * goes through it.
     */
    private AMap aMap;
    /**
     * The case or task on screen. onCreate reads it from the arguments, and each successful load
     * replaces it with a merged copy. Its type (inspect, alarm, trouble or run) selects endpoints
     * and roles throughout.
     */
    private Police mPolice;
    private BaseListAdapter<PoliceCheck> mCheckAdapter;
    private BaseListAdapter<Things> mVideoAdapter;
    private BaseListAdapter<String> mImageAdapter;
    private PermissionHelper mPermissionHelper;
    /**
     * Set once planRoute starts a search, so each instance plans at most one route. It stays false
     * while either coordinate is still missing, which leaves later callers free to try again.
     */
    private boolean mRouteSearched;
    /**
     * Current position, written both by each location fix and by each finished camera move. Zero
     * means no position yet, and planRoute and checkArriveDistance treat it as absent.
     */
    private double mLatitude;
    private double mLongitude;
    private ThingsSelectDialog mTransferDialog;
    /**
     * Set before the nearby-user request goes out, so that query runs once per instance even when
     * it fails.
     */
    private boolean mNearSearched;
    /**
     * True only in the accepted or processing state after arrival. While true, a tap on a
     * checklist row flips that row's normal flag.
     */
    private boolean mCanFinish;
    /**
     * Last successful load result. refreshView reads its task list and needs it non-null; this
     * holds because refreshView runs only from message 88, which is posted after a load has set
     * it.
     */
    private PoliceDetail mPoliceDetail;
    /**
     * Upload state shared between the main thread and the background loop in uploadImages.
     * mUploading is true while one image's request is in flight, mUploadIndex counts the images
     * confirmed sent, and mImageCount is the total to send.
     */
    private boolean mUploading = false;
    private int mImageCount;
    private int mUploadIndex = 0;
    /**
     * Result text captured from mResultET when the upload starts, so submitNote sends what was
     * typed at the moment finish was confirmed.
     */
    private String mNote;
    /**
     * Stops the upload loop. A failed send sets it, and so does onDestroy.
     */
    private boolean mCancelUpload;
    /**
     * Snapshot of the compress switch taken at upload start. It selects JPEG quality 30 instead of
     * 100.
     */
    private boolean mCompress;

    /**
     * Location options built in activate: high accuracy mode, an 8 second HTTP timeout and a fix
     * every 5 seconds.
     */
    public AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mLocationClient;
    /**
     * Callback the map hands over in activate; passing a fix to it moves the blue dot.
     */
    private OnLocationChangedListener mLocationListener;
    /**
     * Pending-arrival flag set by startArriveCheck. Whichever comes first, the next fix or the
     * next finished camera move, clears it and runs checkArriveDistance.
     */
    private boolean mLocating;

    /**
     * Main-thread handler that sequences work coming from request callbacks and from the upload
     * thread. Message 88 shows the loaded detail, 100 runs finishTask and 9999 runs submitNote.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 88) {
                hideLoading();
                // The message arrives 500 ms after the load, so the fragment may already be
                // detached; refreshView needs resources and views, so it only runs while the
                // fragment is added.
                if (isAdded()) {
                    refreshView();
                }
            } else if (msg.what == 100) {
                finishTask();
            } else if (msg.what == 9999) {
                submitNote();
            }
        }
    };

    /**
     * Scans every installed package for an exact name match, stopping at the first one, and
     * returns false when nothing matches.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;

        List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            if (packageInfoList.get(i).packageName.equals(uri)) {
                installed = true;
                break;
            }
        }
        return installed;
    }

    /**
     * initLists runs first so the adapters exist before refreshView fills them. Location setup
     * waits for the permission result that initPermissions requests.
     */
    private void initMap() {
        initLists();

        aMap = mMapView.getMap();
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        initPermissions();
    }

    /**
     * Runs only after the fine location permission is granted. Making this fragment the location
     * source and enabling the layer leads the map to call activate, which starts the location
     * client. The camera starts at zoom level 17.
     */
    private void setupMyLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();

        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_blue_dot));

        myLocationStyle.strokeColor(getResources().getColor(R.color.map_blue_dot_stroke_color));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.map_blue_dot_fill_color));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细

        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);

        aMap.moveCamera(CameraUpdateFactory.zoomTo(17f));
    }

    /**
     * Treats the camera target after each finished move as the current position. Only the finish
     * event is handled; moves still in progress are ignored.
     */
    private void setCameraListener() {
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // This overwrites the position taken from the last fix, so panning the map by hand
                // also changes where nearby users are searched and where an arrival check measures
                // from.
                mLatitude = cameraPosition.target.latitude;
                mLongitude = cameraPosition.target.longitude;
                logger.info("定位回调位置： latitude:" + mLatitude + " longitude:" + mLongitude);

                if (!mNearSearched) {
                    queryNearbyClients();
                }

                if (mLocating) {
                    mLocating = false;
                    checkArriveDistance();
                }
            }
        });
    }

    /**
     * Inspect items are fetched from the task endpoint by task id, and every other type from the
     * case endpoint by case id. On success the basic record is merged into mPolice, the checklist
     * JSON is parsed, and message 88 is posted 500 ms later to refresh the views. A failure or a
     * null body only hides the loader. Called on resume, on becoming visible and after each
     * successful action.
     */
    private void loadPoliceDetail() {
        String url = "/case/get?key=" + mPolice.getCase_id();
        if (mPolice.getType().equals("inspect")) {
            url = "/task/get?key=" + mPolice.getTask_id();
        }
        new ApiRequest<PoliceDetail>(url) {

            @Override
            public void onFailure(int code, String msg, String data) {
                super.onFailure(code, msg, data);
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();

                showLoading();
            }

            @Override
            public void onSuccess(PoliceDetail policeDetail) {
                if (policeDetail != null) {
                    mPoliceDetail = policeDetail;
                    if (mPoliceDetail.getBasic() != null) {
                        // The merge only happens when the response carries a basic record;
                        // otherwise mPolice keeps the fields it had.
                        mPolice = Police.combine(mPoliceDetail.getBasic(), mPolice);
                    }

                    // The checklist is parsed before the refresh is posted, so the tabs that
                    // refreshView sets up see the new list.
                    parseCheckList();
                    mHandler.sendEmptyMessageDelayed(88, 500);
                } else {
                    hideLoading();
                }
            }
        }.execute();
    }

    /**
     * A zero longitude means the case has no location, so only a toast is shown. Otherwise the
     * coordinates, after CoordConverter, go to the external navigation app.
     */
    private void navigateToCase() {
        if (mPolice.getLocation_lon() == 0) {
            showToast(getString(R.string.police_detail_map_navigate));
        } else {
            double[] bd09 = CoordConverter.convert(mPolice.getLocation_lat(), mPolice.getLocation_lon());
            openNavigationApp(bd09[0], bd09[1]);
        }
    }

    /**
     * Stores the Police under the key "Police", which onCreate reads back.
     */
    public static PoliceDetailFragment newInstance(Police police) {
        PoliceDetailFragment policeDetailFragment = new PoliceDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("Police", police);
        policeDetailFragment.setArguments(args);

        return policeDetailFragment;
    }

    /**
     * Turns the task JSON, shaped group → head → title → value, into one PoliceCheck per group.
     * Each group's list holds one row per title, tagged with its head. A String value always
     * counts as normal. Any other value, such as a nested object, counts as normal unless its text
     * contains the abnormal marker. Example: {"G":{"H":{"T":{"s":"不正常"}}}} gives group G with one
     * abnormal row H/T. The list is left untouched when the task text is empty or parses to
     * nothing.
     */
    private void parseCheckList() {
        if (mPolice == null) {
            return;
        }
        String taskInfo = mPolice.getTask();
        if (TextUtils.isEmpty(taskInfo)) {
            return;
        }

        // Values are typed as Object, so Gson yields a String for JSON strings and a map for
        // nested objects; the map's toString is what the marker test scans.
        Type type = new TypeToken<Map<String, Map<String, Map<String, Object>>>>() {
        }.getType();
        Map<String, Map<String, Map<String, Object>>> map = new Gson().fromJson(taskInfo, type);
        if (map != null && map.size() > 0) {
            List<PoliceCheck> list = new ArrayList<>();
            for (String key : map.keySet()) {
                PoliceCheck policeCheck = new PoliceCheck(key);
                List<PoliceCheck> checkList = new ArrayList<>();

                Map<String, Map<String, Object>> checkMap = map.get(key);
                // All rows for one head are added together, so the flat list keeps rows of the
                // same head next to each other. Both the adapter's section headers and
                // buildCheckStatusJson rely on that order.
                for (String head : checkMap.keySet()) {
                    Map<String, Object> policeMap = checkMap.get(head);
                    for (String title : policeMap.keySet()) {
                        PoliceCheck check = new PoliceCheck(head);
                        check.setTitle(title);
                        Object obj = policeMap.get(title);
                        if (obj instanceof String) {
                            check.setNormal(true);
                        } else {
                            String status = obj.toString();
                            if (TextUtils.isEmpty(status) || (!status.contains("不正常"))) {
                                check.setNormal(true);
                            } else {
                                check.setNormal(false);
                            }
                        }
                        checkList.add(check);
                    }
                }
                policeCheck.setList(checkList);
                list.add(policeCheck);
            }
            mPolice.setCheckList(list);
        }
    }

    /**
     * Always calls the task accept endpoint with the task id. A type parameter is added only for
     * alarm, trouble and inspect; other types send none. On success an alarm also notifies its
     * reporter, and then the detail reloads to show the new state.
     */
    private void acceptTask() {
        String url = "/task/accept?key=" + mPolice.getTask_id();
        if (mPolice.getType().equals("alarm")) {
            url += "&type=alarm";
        } else if (mPolice.getType().equals("trouble")) {
            url += "&type=trouble";
        } else if (mPolice.getType().equals("inspect")) {
            url += "&type=inspect";
        }
        new ApiRequest<Object>(url) {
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
            public void onSuccess(Object result) {
                if (mPolice.getType().equals("alarm")) {
                    sendCaseChangeMessage();
                }
                loadPoliceDetail();
            }
        }.execute();
    }

    /**
     * Builds the list views: checklist tabs and rows, the photo grid with its add placeholder, and
     * the camera list.
     */
    private void initLists() {
        mTabIndicatorView.setOnItemClickListener(new TabIndicatorView.OnTabSelectListener<PoliceCheck>() {

            @Override
            public String getTabTitle(PoliceCheck policeCheck) {
                return policeCheck.getHeadTitle();
            }

            @Override
            public void onTabSelected(int index, PoliceCheck item) {
                // Indexes into mPolice's checklist, which is the same list refreshView passed to
                // setTabs, so a tab index maps to its group.
                PoliceCheck policeCheck = mPolice.getCheckList().get(index);
                if (policeCheck == null) {
                    return;
                }
                if (policeCheck.getList() != null) {
                    mCheckAdapter.clear();
                    mCheckAdapter.addAll(policeCheck.getList());
                }
            }
        });

        mCheckAdapter = new BaseListAdapter<PoliceCheck>(getHostActivity(), new ArrayList<PoliceCheck>(), R.layout.item_police_detail_check) {
            @Override
            protected void convert(ViewHolder2 holder, PoliceCheck checkItem, int position) {
                TextView headTitleTV = (TextView) holder.getView(R.id.tv_item_police_detail_title);
                TextView statusTV = (TextView) holder.getView(R.id.tv_item_police_detail_status);
                // Cleared first because rows are recycled. The head title shows only on the first
                // row and wherever it differs from the row above, which turns the flat list into
                // sections. Example: heads A, A, B show A on row 0 and B on row 2 only.
                headTitleTV.setText("");

                if (position != 0) {
                    PoliceCheck policeCheck = mCheckAdapter.getItem(position - 1);
                    if (!checkItem.getHeadTitle().equals(policeCheck.getHeadTitle())) {
                        headTitleTV.setText(checkItem.getHeadTitle());
                    }
                } else {
                    headTitleTV.setText(checkItem.getHeadTitle());
                }

                holder.setText(R.id.tv_item_police_detail_subtitle, checkItem.getTitle());

                if (checkItem.isNormal()) {
                    statusTV.setTextColor(getResources().getColor(R.color.theme_color));
                    statusTV.setText(getString(R.string.police_detail_check_normal));
                } else {
                    statusTV.setTextColor(getResources().getColor(R.color.sample_red));
                    statusTV.setText(getString(R.string.police_detail_check_abnormal));
                }
            }
        };
        mCheckListView.setAdapter(mCheckAdapter);
        // Toggling only works while the task can be finished. The changed flag lives in the
        // PoliceCheck objects inside mPolice, so buildCheckStatusJson later sends it.
        mCheckListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCanFinish) {
                    PoliceCheck item = mCheckAdapter.getItem(position);
                    item.setNormal(!item.isNormal());
                    mCheckAdapter.notifyDataSetChanged();
                }
            }
        });

        // Photo grid backed by file paths. An empty string is the add-photo placeholder, kept as
        // the last item, and the grid holds at most six entries.
        mImageAdapter = new BaseListAdapter<String>(getHostActivity(), new ArrayList<>(), R.layout.item_police_detail_image) {

            @Override
            protected void convert(ViewHolder2 holder, String data, int position) {
                ImageView imageIV = (ImageView) holder.getView(R.id.iv_police_detail_item_image);
                ImageView deleteIV = (ImageView) holder.getView(R.id.iv_police_detail_item_delete);
                logger.info(data);
                if (TextUtils.isEmpty(data)) {
                    deleteIV.setVisibility(View.INVISIBLE);
                    // The tag records which path the cell shows right now. The async decode
                    // applies its bitmap only if the tag still matches, so a recycled cell never
                    // receives another item's thumbnail.
                    imageIV.setTag("ADD");
                    imageIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageIV.setImageDrawable(null);
                    imageIV.setImageDrawable(getResources().getDrawable(R.mipmap.ic_add_photo_default));
                } else {
                    deleteIV.setVisibility(View.VISIBLE);
                    imageIV.setTag(data);
                    imageIV.setImageBitmap(null);
                    Observable
                            .create(new ObservableOnSubscribe<Bitmap>() {
                                @Override
                                public void subscribe(@NonNull ObservableEmitter<Bitmap> emitter) throws Exception {
                                    try {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                                        options.inPurgeable = true;
                                        // Thumbnails decode at a quarter of each dimension in
                                        // RGB_565 to save memory. The work runs on the IO
                                        // scheduler and its result is delivered on the main
                                        // thread.
                                        options.inSampleSize = 4;
                                        options.inInputShareable = true;
                                        options.outWidth = 80;
                                        options.outHeight = 80;
                                        InputStream is = new FileInputStream(data);
                                        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                                        emitter.onNext(bitmap);
                                        is.close();
                                        emitter.onComplete();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).subscribeOn(Schedulers.io())//在IO线程进行转换
                            .observeOn(AndroidSchedulers.mainThread())//回调到主线程去更新UI
                            .subscribe(new Observer<Bitmap>() {

                                @Override
                                public void onSubscribe(@NonNull Disposable d) {

                                }

                                @Override
                                public void onNext(@NonNull Bitmap bitmap) {
                                    if (!imageIV.getTag().toString().equals("ADD") && imageIV.getTag().toString().equals(data)) {
                                        imageIV.setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }

                deleteIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After a removal, a placeholder is appended when the grid has fewer than
                        // six items and its last item is a real photo. Example: six photos and no
                        // placeholder; deleting one leaves five, so the add cell comes back.
                        mImageAdapter.remove(data);
                        if (mImageAdapter.getCount() < 6) {
                            if (!TextUtils.isEmpty(mImageAdapter.getItem(mImageAdapter.getCount() - 1))) {
                                addEmptyImageItem();
                            }
                        }
                    }
                });
            }
        };
        mGridView.setAdapter(mImageAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the placeholder opens the image selector with request code 66 for the
                // slots that remain. Tapping a photo decodes it at full size into the preview
                // overlay.
                if (TextUtils.isEmpty(mImageAdapter.getItem(position))) {
                    if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // The count leaves out a trailing placeholder. Example: two photos plus
                        // the placeholder give a count of 3, reduced to 2, so up to 4 more can be
                        // picked.
                        int count = mImageAdapter.getCount();
                        if (TextUtils.isEmpty(mImageAdapter.getItem(mImageAdapter.getCount() - 1))) {
                            count--;
                        }
                        getHostActivity().switchFragment(ImageSelectorFragment.newInstance(66, 6 - count), true);
                    } else {
                        showToast(getString(R.string.image_select_no_permission));
                    }
                } else {
                    String path = mImageAdapter.getItem(position);
                    Observable
                            .create(new ObservableOnSubscribe<Bitmap>() {
                                @Override
                                public void subscribe(@NonNull ObservableEmitter<Bitmap> emitter) throws Exception {
                                    try {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                                        options.inPurgeable = true;
                                        options.inSampleSize = 1;
                                        options.inInputShareable = true;
                                        InputStream is = new FileInputStream(path);
                                        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                                        emitter.onNext(bitmap);
                                        is.close();
                                        emitter.onComplete();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).subscribeOn(Schedulers.io())//在IO线程进行转换
                            .observeOn(AndroidSchedulers.mainThread())//回调到主线程去更新UI
                            .subscribe(new Observer<Bitmap>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                }

                                @Override
                                public void onNext(@NonNull Bitmap bitmap) {
                                    mPreviewIV.setVisibility(View.VISIBLE);
                                    mPreviewIV.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }
            }
        });

        // Camera rows use the title colour for online devices and the light colour for offline
        // ones.
        mVideoAdapter = new BaseListAdapter<Things>(getHostActivity(), new ArrayList<>(), R.layout.item_police_detail_video) {
            @Override
            protected void convert(ViewHolder2 holder, Things item, int position) {
                TextView nameTV = (TextView) holder.getView(R.id.tv_item_police_detail_video_name);
                nameTV.setText(DeviceManager.getInstance().getDisplayName(item));
                if (item.isOnline()) {
                    nameTV.setTextColor(getResources().getColor(R.color.text_title));
                } else {
                    nameTV.setTextColor(getResources().getColor(R.color.text_light));
                }
            }
        };
        mListView.setAdapter(mVideoAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Things thing = mVideoAdapter.getItem(position);
                if (thing == null) {
                    return;
                }
                // Stream devices open the channel player with a one-item list; all other devices
                // open the device player by tid.
                if (DeviceManager.getInstance().isStreamDevice(thing.getTid())) {
                    ArrayList<Things> list = new ArrayList<>();
                    list.add(thing);
                    getHostActivity().switchFragment(PlayStreamFragment.newInstanceOfChannel(list, 0), true);
                } else {
                    getHostActivity().switchFragment(PlayFragment.newInstance(thing.getTid(), 0), true);
                }
            }
        });
    }

    /**
     * Skipped when the longitude is zero, the same no-location test that navigateToCase uses.
     */
    private void addCaseMarker() {
        if (mPolice.getLocation_lon() != 0) {
            double[] bd09 = CoordConverter.convert(mPolice.getLocation_lat(), mPolice.getLocation_lon());
            LatLng caseLocation = new LatLng(bd09[0], bd09[1]);
            aMap.addMarker(
                    new MarkerOptions()
                            .position(caseLocation)
                            .title(getString(R.string.police_detail_map_alarm_title))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_police_detail_map_case))
            );
        }
    }

    /**
     * The role filter follows the item type: alarm searches guards, trouble and run search
     * workers, and any other type searches both. Offline users are included, up to 100 of them,
     * around the current position. A failure is only logged.
     */
    private void queryNearbyClients() {
        mNearSearched = true;
        String role = "guard,worker";
        if (mPolice.getType().equals("alarm")) {
            role = "guard";
        } else if (mPolice.getType().equals("trouble") || mPolice.getType().equals("run")) {
            role = "worker";
        }

        String url = "/user/list-nearby?lat=" + mLatitude + "&lon=" + mLongitude + "&role=" + role + "&offline=true" + "&distance=50000000&limit=100";
        new ApiRequest<List<PoliceNearClient>>(url) {
            @Override
            public void onFailure(int code, String msg, String data) {
                super.onFailure(code, msg, data);
                logger.info("showNearClient " + msg);
            }

            @Override
            public void onSuccess(List<PoliceNearClient> result) {
                if (result != null && result.size() > 0) {
                    addNearbyClients(result);
                }
            }
        }.execute();
    }

    /**
     * The download runs on a plain thread because it opens a network stream. A null file id means
     * there is no signature to show.
     */
    private void loadSignature(final String fid) {
        if (fid == null) {
            return;
        }
        new Thread(() -> loadSignatureImage(fid)).start();
    }

    /**
     * Uses the stream host and port when the stream_protocol setting is on, and the server's
     * otherwise, then fetches /file/<fid> over HTTP. The decoded bitmap is posted to the UI
     * thread. An IO error leaves the signature view as it was.
     */
    private void loadSignatureImage(final String fid) {
        try {
            String ip;
            int port;
            if (SettingsStore.getBoolean("stream_protocol")) {
                ip = getAppConfig().getStreamHost();
                port = getAppConfig().getStreamPort();
            } else {
                ip = getAppConfig().getServerHost();
                port = getAppConfig().getServerPort();
            }
            String serverAddr = "http://" + ip + ":" + port + "/file/";
            URL url = new URL(serverAddr + fid);
            InputStream bis = url.openStream();
            Bitmap bm = BitmapFactory.decodeStream(bis);
            getHostActivity().runOnUiThread(() -> showSignature(bm));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showSignature(Bitmap bitmap) {
        mEvaluateIV.setImageBitmap(bitmap);
    }

    /**
     * Reverses parseCheckList: it rebuilds group → head → title → state from the current rows, and
     * each state holds the localized normal or unusual label. Rows are grouped into runs of the
     * same head, and a run closes when the head changes or the list ends. Example: rows A/x, A/y,
     * B/z give {A:{x,y}, B:{z}}. A head that reappears after another head starts a fresh map,
     * which replaces the earlier one. Returns null when there is no Police or no checklist.
     */
    private String buildCheckStatusJson() {
        if (mPolice != null) {
            List<PoliceCheck> list = mPolice.getCheckList();
            if (list != null && list.size() > 0) {
                Map<String, Map<String, Map<String, InspectState>>> checkMap = new HashMap<>();
                for (PoliceCheck policeCheck : list) {
                    Map<String, Map<String, InspectState>> policeCheckMap = new HashMap<>();
                    List<PoliceCheck> checkChildren = policeCheck.getList();
                    // A group with no rows still appears in the output, mapped to an empty object.
                    if (checkChildren != null && checkChildren.size() > 0) {
                        Map<String, InspectState> stateMap = new HashMap<>();
                        String headerKey = null;
                        for (int index = 0; index < checkChildren.size(); index++) {
                            PoliceCheck check = checkChildren.get(index);
                            if (headerKey == null) {
                                headerKey = check.getHeadTitle();
                            }
                            if (check.getHeadTitle().equals(headerKey)) {
                                InspectState state = new InspectState();
                                state.setStatus(check.isNormal() ? getString(R.string.police_detail_check_normal) : getString(R.string.police_detail_check_unusual));
                                stateMap.put(check.getTitle(), state);
                                // A single-row group closes here on its first and last index, so
                                // its only head is still written.
                                if (index == checkChildren.size() - 1) {
                                    policeCheckMap.put(headerKey, stateMap);
                                }
                            } else {
                                policeCheckMap.put(headerKey, stateMap);

                                headerKey = check.getHeadTitle();
                                stateMap = new HashMap<>();

                                InspectState state = new InspectState();
                                state.setStatus(check.isNormal() ? getString(R.string.police_detail_check_normal) : getString(R.string.police_detail_check_unusual));
                                stateMap.put(check.getTitle(), state);

                                if (index == checkChildren.size() - 1) {
                                    policeCheckMap.put(headerKey, stateMap);
                                }
                            }
                        }
                    }

                    checkMap.put(policeCheck.getHeadTitle(), policeCheckMap);
                }
                return new Gson().toJson(checkMap);
            }
        }
        return null;
    }

    /**
     * Inspect items transfer through the task endpoint keyed by task id, and other types through
     * the case endpoint keyed by case id. The target tid comes from the picker. Success shows a
     * toast and reloads the detail.
     */
    private void transferTask(String tid) {
        String caseId = mPolice.getCase_id();
        String url = "/case/transfer";
        if (mPolice.getType().equals("inspect")) {
            caseId = mPolice.getTask_id();
            url = "/task/transfer";
        }
        url += "?key=" + caseId + "&to=" + tid;
        new ApiRequest<PoliceDetail>(url) {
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
            public void onSuccess(PoliceDetail result) {
                showToast(getString(R.string.police_detail_transfer_succeed));
                loadPoliceDetail();
            }
        }.execute();
    }

    /**
     * The dialog and its list are built on first use only, from cached things whose type is user;
     * later opens reuse that snapshot. Picking an entry hides the dialog and starts the transfer.
     */
    private void showTransferDialog() {
        if (mTransferDialog == null) {
            mTransferDialog = new ThingsSelectDialog(getHostActivity());
            mTransferDialog.setOnThingsSelectedListener(new ThingsSelectDialog.OnThingsSelectedListener() {
                @Override
                public void onThingsSelected(ThingsSelectDialog dlg, Things things) {
                    dlg.hide();
                    transferTask(things.getTid());
                }
            });
            List<Things> all = ThingsManager.getInstance().getThingsCache().getAll();
            List<Things> targetList = new ArrayList<>();
            for (Things things : all) {
                if (things != null) {
                    if (things.getType() != null && things.getType().equals("user")) {
                        targetList.add(things);
                    }
                }
            }
            mTransferDialog.setData(targetList);
        }
        mTransferDialog.show();
    }

    /**
     * Tells the reporter that the case changed by sending a small caseChange JSON to report_tid.
     * Skipped when there is no reporter. The body is URI-encoded, and the response is not handled.
     */
    private void sendCaseChangeMessage() {
        if (mPolice.getReport_tid() != null) {
            String content = "{\"case_id\":\"" + mPolice.getCase_id()
                    + "\",\"type\":\"caseChange\"" + "}";
            String url = "/message/send?to=" + mPolice.getReport_tid() + "&body=" + android.net.Uri.encode(content);
            new ApiRequest<Object>(url) {

            }.execute();
        }
    }

    /**
     * Builds a JSON envelope {Req: header, client: body} by hand and sends it URL-encoded to
     * /acw/report. The header's business name and description come from the item type. On arrival
     * the body's status key holds the type label as a plain value; for any other state, such as
     * finish, it holds an object with del set to true and that label as v. An encoding failure
     * only prints the trace.
     */
    private void reportDataToAcw(String taskId, String caseState) {
        String url;
        StringBuilder header = new StringBuilder();
        header.append("{");
        header.append("\"ReqNo\":\"");
        header.append(mPolice.getTask_id());
        header.append("\",");
        header.append("\"ReqFrom\":\"APP\",");
        if (mPolice.getType().equals("inspect")) {
            header.append("\"BusinessName\":\"巡检\",");
            header.append("\"ReqDesc\":\"巡检更新\",");
        } else {
            header.append("\"BusinessName\":\"维修\",");
            header.append("\"ReqDesc\":\"维修更新\",");
        }
        header.append("\"ReqType\":\"更新\"").append("}");
        StringBuilder body = new StringBuilder();
        body.append("{");
        if (mPolice.getType().equals("inspect")) {
            if (caseState.equals("arrive")) {
                body.append("\"状态\":\"巡检\"");
            } else {
                body.append("\"状态\":{\"del\":\"true\", \"v\":\"巡检\"}");
            }
        } else {
            if (caseState.equals("arrive")) {
                body.append("\"状态\":\"故障\"");
            } else {
                body.append("\"状态\":{\"del\":\"true\", \"v\":\"故障\"}");
            }
        }
        body.append("}");

        StringBuilder param = new StringBuilder();
        param.append("{");
        param.append("\"Req\":").append(header).append(",");
        param.append("\"client\":").append(body);
        param.append("}");

        try {
            logger.debug("encodeJson: " + param);
            String encodeUrl = URLEncoder.encode(param.toString(), "UTF-8");
            logger.info("encodeJson:  " + encodeUrl);
            // The id parameter is the user number matched from the content, while ReqNo in the
            // header carries the task id.
            url = "/acw/report?type=clientdata&id=" + taskId + "&data=" + encodeUrl;

            new ApiRequest<Object>(url) {
                @Override
                public void onSuccess(Object result) {
                    logger.info("巡检和维修需要提交此数据");
                }
            }.execute();

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the texts, works out the status, then decides which sections and buttons show. Every
     * toggle is reset first, so a status with no branch, or no status at all, leaves every action
     * hidden.
     */
    private void refreshView() {
        if (mPolice == null) {
            return;
        }

        // Inspect items show the task id and a fixed title; other types show the case id and case
        // title.
        if (mPolice.getType().equals("inspect")) {
            mCaseIdTV.setText(mPolice.getTask_id());
            mTitleTV.setText(getString(R.string.police_list_task_title));
            mTimeTV.setText(String.format("%s%s", getString(R.string.police_detail_create_time), mPolice.getTime()));
        } else {
            mCaseIdTV.setText(mPolice.getCase_id());
            mTitleTV.setText(mPolice.getCase_title());
            mTimeTV.setText(String.format("%s%s", getString(R.string.police_detail_create_time), mPolice.getTime()));
        }

        // Seeds the placeholder once, so an empty grid still offers the add cell.
        if (mImageAdapter != null) {
            if (mImageAdapter.getCount() == 0) {
                addEmptyImageItem();
            }
        }

        // Inspect items take the person and time from the accept fields, and other types from the
        // incharge fields. Each line is hidden when its value is empty.
        String inchargeName = mPolice.getIncharge_name();
        if (mPolice.getType().equals("inspect")) {
            inchargeName = mPolice.getAcceptName();
        }
        if (TextUtils.isEmpty(inchargeName)) {
            mChargeNameTV.setVisibility(View.GONE);
        } else {
            mChargeNameTV.setVisibility(View.VISIBLE);
            mChargeNameTV.setText(String.format("%s%s", getString(R.string.police_detail_charge_name), inchargeName));
        }
        if (TextUtils.isEmpty(mPolice.getAssign_time())) {
            mAssignTimeTV.setVisibility(View.GONE);
        } else {
            mAssignTimeTV.setVisibility(View.VISIBLE);
            mAssignTimeTV.setText(String.format("%s%s", getString(R.string.police_detail_assign_time), mPolice.getAssign_time()));
        }
        String inchargeTime = mPolice.getIncharge_time();
        if (mPolice.getType().equals("inspect")) {
            inchargeTime = mPolice.getAcceptTime();
        }
        if (TextUtils.isEmpty(inchargeTime)) {
            mAcceptTimeTV.setVisibility(View.GONE);
        } else {
            mAcceptTimeTV.setVisibility(View.VISIBLE);
            mAcceptTimeTV.setText(String.format("%s%s", getString(R.string.police_detail_accept_time), inchargeTime));
        }
        if (TextUtils.isEmpty(mPolice.getArrive_time())) {
            mArriveTimeTV.setVisibility(View.GONE);
        } else {
            mArriveTimeTV.setVisibility(View.VISIBLE);
            mArriveTimeTV.setText(String.format("%s%s", getString(R.string.police_detail_arrive_time), mPolice.getArrive_time()));
        }
        if (TextUtils.isEmpty(mPolice.getClose_time())) {
            mCloseTimeTV.setVisibility(View.GONE);
        } else {
            mCloseTimeTV.setVisibility(View.VISIBLE);
            mCloseTimeTV.setText(String.format("%s%s", getString(R.string.police_detail_close_time), mPolice.getClose_time()));
        }
        if (TextUtils.isEmpty(mPolice.getContent())) {
            mContentTV.setVisibility(View.GONE);
        } else {
            mContentTV.setVisibility(View.VISIBLE);
            mContentTV.setText(mPolice.getContent());
        }

        boolean inspectHandover = false;
        String status = null;
        String userTid = getAppConfig().getUserTid();
        // Finds this task in the detail's task list. It counts as handed over when it is not the
        // last entry, or when an inspect item's note carries the transfer marker and names a tid
        // other than the current user. Otherwise its status replaces mPolice's. Example: tasks
        // [T1, T2] with this task being T1 count as a handover, because T2 follows.
        if (mPoliceDetail.getTasks() != null && mPoliceDetail.getTasks().size() > 0) {
            List<Police> policeList = mPoliceDetail.getTasks();
            for (int i = 0; i < policeList.size(); i++) {
                Police police = policeList.get(i);
                if (police.getTask_id().equals(mPolice.getTask_id())) {
                    if (i < policeList.size() - 1
                            || (mPolice.getType() != null && mPolice.getType().equals("inspect") && police.getNote() != null && police.getNote().contains("任务转移至") && police.getTid() != null && !police.getTid().equals(userTid))) {
                        inspectHandover = true;
                    } else {
                        status = police.getStatus();
                    }
                }
            }
        }
        if (status != null) {
            mPolice.setStatus(status);
        }
        // A close tid marks the item finished, whatever the task list said.
        if (!TextUtils.isEmpty(mPolice.getClose_tid())) {
            mPolice.setStatus("finished");
        }

        boolean showEvaluate = false;
        boolean showResult = false;
        boolean showImages = false;
        boolean showVideos = false;
        boolean showTab = false;
        boolean showMap = false;
        boolean showGroupToolBar = false;

        // Reset on every refresh so checklist rows lock again once the state moves on.
        mCanFinish = false;

        mEvaluateTV.setVisibility(View.GONE);
        mEvaluateLayout.setVisibility(View.GONE);
        mAcceptTV.setVisibility(View.GONE);
        mArriveTV.setVisibility(View.GONE);
        mTransferTV.setVisibility(View.GONE);
        mFinishTV.setVisibility(View.GONE);

        // Mapping from status to UI. Assigned or waiting shows Accept. Accepted or processing
        // shows the transfer label when handed over; otherwise it shows Finish with the checklist,
        // photos and result once arrived, or Arrive and Transfer before that. Finished or closed
        // shows the read-only result, the checklist and the evaluation.
        if (!TextUtils.isEmpty(mPolice.getStatus())) {
            if (mPolice.getStatus().equals("assigned") || mPolice.getStatus().equals("waiting")) {
                mStatusTV.setText(getString(R.string.police_tab_assigned));
                mStatusTV.setBackground(getResources().getDrawable(R.drawable.bg_police_status_assigned));
                mCaseIdTV.setTextColor(getResources().getColor(R.color.police_wait));
                showMap = true;
                showVideos = true;
                showGroupToolBar = true;

                mAcceptTV.setVisibility(View.VISIBLE);
            } else if (mPolice.getStatus().equals("accepted") || mPolice.getStatus().equals("processing")) {
                if (inspectHandover) {
                    mStatusTV.setText(getString(R.string.police_tab_transfer));
                    mStatusTV.setBackground(getResources().getDrawable(R.drawable.bg_police_status_transfer));
                    mCaseIdTV.setTextColor(getResources().getColor(R.color.police_transfer));
                } else {
                    mStatusTV.setText(getString(R.string.police_tab_accepted));
                    mStatusTV.setBackground(getResources().getDrawable(R.drawable.bg_police_status_accepted));
                    mCaseIdTV.setTextColor(getResources().getColor(R.color.police_progress));

                    if (!TextUtils.isEmpty(mPolice.getArrive_time())) {
                        mFinishTV.setVisibility(View.VISIBLE);

                        showTab = true;
                        showImages = true;
                        showResult = true;
                        mCanFinish = true;
                    } else {
                        mArriveTV.setVisibility(View.VISIBLE);
                        mTransferTV.setVisibility(View.VISIBLE);
                    }
                }
                showMap = true;
                showVideos = true;
                showGroupToolBar = true;
            } else if (mPolice.getStatus().equals("finished") || mPolice.getStatus().equals("closed")) {
                mStatusTV.setText(getString(R.string.police_tab_finish));
                mStatusTV.setBackground(getResources().getDrawable(R.drawable.bg_police_status_finish));
                mCaseIdTV.setTextColor(getResources().getColor(R.color.police_finish));
                showEvaluate = true;
                showResult = true;
                showTab = true;
                // The result becomes read-only once finished, with placeholder text when it is
                // empty.
                mResultET.setEnabled(false);
                if (TextUtils.isEmpty(mPolice.getResult())) {
                    mResultET.setText(getString(R.string.police_detail_result_empty));
                } else {
                    mResultET.setText(mPolice.getResult());
                }
            }
        }

        // The group icon's click handler, set in onActivityCreated, opens the group chat.
        if (showGroupToolBar) {
            setToolbarRightIcon(R.drawable.ic_toolbar_group);
        } else {
            setToolbarRightIcon(null);
        }

        // The checklist needs both the state flag and a non-empty list. The first tab's rows load
        // by default.
        if (showTab && mPolice.getCheckList() != null && mPolice.getCheckList().size() > 0) {
            mCheckLayout.setVisibility(View.VISIBLE);

            mTabIndicatorView.setTabs(mPolice.getCheckList());

            PoliceCheck policeCheck = mPolice.getCheckList().get(0);
            if (policeCheck != null && policeCheck.getList() != null) {
                mCheckAdapter.clear();
                mCheckAdapter.addAll(policeCheck.getList());
            }
        } else {
            mCheckLayout.setVisibility(View.GONE);
        }
        mImageLayout.setVisibility(showImages ? View.VISIBLE : View.GONE);
        mResultLayout.setVisibility(showResult ? View.VISIBLE : View.GONE);
        // The camera list also needs the list permission. Cameras are the members of the item's
        // group whose cached entry has type device and partId "2000". Without a group detail, the
        // list keeps its previous rows.
        if (showVideos && getAppConfig().getPermission().listEnabled) {
            mListView.setVisibility(View.VISIBLE);

            Things thing = ThingsManager.getInstance().getThingsCache().get(mPolice.getGroup_tid());
            if (thing != null && DeviceManager.getInstance().getDetail(thing) != null && DeviceManager.getInstance().getDetail(thing).getRuntime() != null) {
                Map<String, ?> members = DeviceManager.getInstance().getDetail(thing).getRuntime().getMembers();
                List<Things> streamList = new ArrayList<>();
                for (String key : members.keySet()) {
                    Things things = ThingsManager.getInstance().getThingsCache().get(key);
                    if (things != null) {
                        if (things.getType() != null && things.getType().equals("device")) {
                            if (things.getPartId() != null && things.getPartId().equals("2000")) {
                                streamList.add(things);
                            }
                        }
                    }
                }
                mVideoAdapter.clear();
                mVideoAdapter.addAll(streamList);
            }
        } else {
            mListView.setVisibility(View.GONE);
        }
        if (showMap) {
            mMapLayout.setVisibility(View.VISIBLE);
            addCaseMarker();
            // planRoute also runs from location fixes; whichever call first has both positions
            // performs the single search.
            if (!mRouteSearched) {
                planRoute();
            }
        } else {
            mMapLayout.setVisibility(View.GONE);
        }
        if (showEvaluate) {
            if (TextUtils.isEmpty(mPolice.getEvaluate_tid())) {
                //显示评价按钮
                mEvaluateTV.setVisibility(View.VISIBLE);
            } else {
                //显示评价内容
                mEvaluateLayout.setVisibility(View.VISIBLE);
                // Stored scores are divided by ten for the bars, so a stored 45 shows as 4.5.
                mQualityRbr.setRating(mPolice.getEvaluateQuality() / 10f);
                mAttitudeRbr.setRating(mPolice.getEvaluateAttitude() / 10f);
                mSpeedRbr.setRating(mPolice.getEvaluateSpeed() / 10f);
                mEvaluateEt.setText(mPolice.getEvaluateNote());
                loadSignature(mPolice.getEvaluateSignatureFid());
            }
        }
        mScrollView.scrollTo(0, 0);
    }

    /**
     * A zero allowed distance skips the location check and reports arrival at once.
     */
    private void startArriveCheck() {
        if (mPolice.getDistance() == 0) {
            arriveTask();
        } else if (mLocationClient == null) {
            // Without the location permission activate() never made the client.
            showToast(R.string.police_detail_arrive_current_location_empty);
        } else {
            // mLocating makes the next fix (or finished camera move) run checkArriveDistance. The
            // loading indicator stays up until that check runs.
            mLocating = true;
            showLoading();
            mLocationClient.startLocation();
        }
    }

    /**
     * Needs both the case position and a current position, each non-zero. It then compares the
     * straight-line distance in metres with the allowed distance. Example: allowed 200, measured
     * 350 gives the too-far toast and no request; measured 150 reports arrival. It hides the
     * loader first, since startArriveCheck left it showing.
     */
    private void checkArriveDistance() {
        hideLoading();
        if (mPolice.getLocation_lat() == 0 || mPolice.getLocation_lon() == 0) {
            showToast(R.string.police_detail_arrive_desc_location_empty);
            return;
        } else {
            if (mLatitude == 0 || mLongitude == 0) {
                showToast(R.string.police_detail_arrive_current_location_empty);
                return;
            }
            // Only the case position goes through CoordConverter; the current position is used as
            // the map reported it.
            double[] site = CoordConverter.convert(mPolice.getLocation_lat(), mPolice.getLocation_lon());
            LatLng latLng1 = new LatLng(site[0], site[1]);
            LatLng latLng2 = new LatLng(mLatitude, mLongitude);

            float distance = AMapUtils.calculateLineDistance(latLng1, latLng2);
            if (distance > mPolice.getDistance()) {
                showToast(R.string.police_detail_arrive_far_location);
                return;
            }
            arriveTask();
        }
    }

    /**
     * Inspect items use the task endpoint keyed by task id, and other types the case endpoint
     * keyed by case id; both send type=alarm.
     */
    private void arriveTask() {
        String caseId = mPolice.getCase_id();
        String url = "/case/arrive";
        if (mPolice.getType().equals("inspect")) {
            caseId = mPolice.getTask_id();
            url = "/task/arrive";
        }
        String type = "alarm";
        url += "?key=" + caseId + "&type=" + type;
        new ApiRequest<Object>(url) {
            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading(getString(R.string.police_detail_arrive_upload_tip));
            }

            @Override
            public void onSuccess(Object result) {
                // For inspect and trouble items whose content holds a user number, that number is
                // reported as arrived. The pattern takes the 4-character label, one separator (an
                // ASCII colon, a full-width colon or a bar) and 8 hex digits. substring(5) drops
                // the label and separator, so "用户编号:1A2B3C4D" yields 1A2B3C4D.
                if ((mPolice.getType().equals("inspect") || mPolice.getType().equals("trouble")) && mPolice.getContent() != null && mPolice.getContent().contains("用户编号")) {
                    Pattern pattern = Pattern.compile("用户编号[:|：][0-9A-Fa-f]{8}");
                    Matcher matcher = pattern.matcher(mPolice.getContent());
                    if (matcher.find()) {
                        String id = matcher.group().substring(5);
                        reportDataToAcw(id, "arrive");
                    }
                }
                showToast(getString(R.string.police_detail_arrive_upload_succeed));
                // After that the reporter is notified and the detail reloads, for every type.
                sendCaseChangeMessage();
                loadPoliceDetail();
            }
        }.execute();
    }

    /**
     * Second step of finishing, run from message 9999. Sends the URL-encoded result note; inspect
     * items also send the checklist JSON, with CR and LF removed, as the task parameter. Success
     * posts 100 to run finishTask, while failure only hides the loader and ends the chain. Skipped
     * when the fragment is detached, which also stops the chain.
     */
    private void submitNote() {
        if (!isAdded()) {
            return;
        }
        String note = "";
        if (!TextUtils.isEmpty(mNote)) {
            try {
                note = URLEncoder.encode(mNote, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String url;
        if (mPolice.getType().equals("inspect")) {
            url = "/task/note?key=" + mPolice.getTask_id() + "&note=" + note + "&type=" + mPolice.getType();
            String job = buildCheckStatusJson();
            if (!TextUtils.isEmpty(job)) {
                try {
                    job = job.replaceAll("\r", "");
                    job = job.replaceAll("\n", "");
                    url += "&task=" + URLEncoder.encode(job, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            url = "/case/note?key=" + mPolice.getCase_id() + "&note=" + note + "&type=" + mPolice.getType();
        }

        new ApiRequest<Object>(url) {
            @Override
            public void onSuccess(Object result) {
                mHandler.sendEmptyMessage(100);
            }

            @Override
            public void onFailure(int code, String message) {
                hideLoading();
            }
        }.execute();
    }

    /**
     * Last step of finishing. It shows 99% and calls the task finish endpoint with the task id for
     * every type. On success, alarms notify the reporter and other types report the user number as
     * finished; then the detail reloads. Failure only hides the loader.
     */
    private void finishTask() {
        if (isAdded()) {
            showLoading(getString(R.string.police_detail_finish_task_tip) + "99%");
        }
        String url = "/task/finish?key=" + mPolice.getTask_id() + "&type=" + mPolice.getType();
        new ApiRequest<Object>(url) {
            @Override
            public void onSuccess(Object result) {
                if (mPolice.getType().equals("alarm")) {
                    sendCaseChangeMessage();
                } else {
                    if (mPolice.getContent() != null && mPolice.getContent().contains("用户编号")) {
                        Pattern pattern = Pattern.compile("用户编号[:|：][0-9A-Fa-f]{8}");
                        Matcher matcher = pattern.matcher(mPolice.getContent());
                        if (matcher.find()) {
                            String id = matcher.group().substring(5);
                            reportDataToAcw(id, "finish");
                        }
                    }
                }
                hideLoading();
                if (isAdded()) {
                    showToast(getString(R.string.police_detail_finish_succeed));
                }
                loadPoliceDetail();
            }

            @Override
            public void onFailure(int code, String message) {
                hideLoading();
            }
        }.execute();
    }

    /**
     * Wraps one Base64 JPEG in a PoliceRoot. Its content holds a single data entry; its user part
     * holds the image order, the total count, the current time and the cmd mode; and the task id
     * is attached. Example: the second of three images gives order "1" and img_cnt "3".
     */
    private String buildPoliceJson(String imageStr, int uploadIndex, int total) {
        PoliceData data = new PoliceData();
        data.setFormat("jpg");
        data.setData(imageStr);

        PoliceUser user = new PoliceUser();
        if (mPolice.getType().equals("inspect")) {
            user.setTaskImageIndex("alarm");
        } else {
            user.setCaseImageIndex("inspect");
        }
        user.setPic_time(TimeUtils.getCurrentTime());
        user.setOrder(uploadIndex + "");
        user.setCmd("");
        user.setMode("cmd");
        user.setImg_cnt(total + "");


        List<PoliceData> dataList = new ArrayList<>();
        dataList.add(data);
        PoliceRoot root = new PoliceRoot();
        root.setContent(dataList);
        root.setUser(user);
        root.setTaskId(mPolice.getTask_id());

        return new Gson().toJson(root);
    }

    /**
     * The parameters shadow the position fields: the case coordinates arrive here, not the current
     * position. The navigation URI is opened only when the AMap app's package is installed, with
     * the case title as the POI name; otherwise a toast explains. A malformed URI only prints the
     * trace.
     */
    private void openNavigationApp(double mLatitude, double mLongitude) {
        if (isAppInstalled(getHostActivity(), "com.autonavi.minimap")) {
            try {
                Intent intent = Intent.parseUri("androidamap://navi?sourceApplication=&poiname=" + getString(R.string.police_detail_map_alarm_title) + "&lat=" + mLatitude + "&lon=" + mLongitude + "&dev=0", Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.police_detail_map_install_tip));
        }
    }

    /**
     * First step of finishing. Captures the switch and the note on the main thread, shows 0%, and
     * runs the send loop on BackgroundTaskRunner. The loop collects the non-empty paths, then
     * compresses each image with the two time labels, Base64-encodes it and sends it to the group.
     */
    private void uploadImages() {
        mCompress = mSwitchCompat.isChecked();
        mCancelUpload = true;
        mNote = mResultET.getText().toString();

        showLoading(getString(R.string.police_detail_finish_task_tip) + "0%");
        BackgroundTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                mCancelUpload = false;
                List<String> imagePaths = new ArrayList<>();
                for (int i = 0; i < mImageAdapter.getCount(); i++) {
                    if (!TextUtils.isEmpty(mImageAdapter.getItem(i))) {
                        imagePaths.add(mImageAdapter.getItem(i));
                    }
                }
                // Counters restart on every run, so a second finish attempt starts again from the
                // first image.
                mImageCount = imagePaths.size();
                mUploading = false;
                mUploadIndex = 0;

                if (mImageCount > 0) {
                    // Sends one image at a time. mUploading blocks the next send until the request
                    // for the current index succeeds, and the loop checks again every second. It
                    // ends once every index is sent, or when mCancelUpload is set (by a failed
                    // send or by onDestroy).
                    do {
                        if (mUploadIndex >= mImageCount) {
                            break;
                        }
                        if (!mUploading) {
                            mUploading = true;
                            int quality = 100;
                            if (mCompress) {
                                quality = 30;
                            }
                            byte[] bytes = PathUtils.compressImage(imagePaths.get(mUploadIndex), quality, getString(R.string.police_detail_image_create_time), getString(R.string.police_detail_image_submit_time));
                            String imageStr = "";
                            // A failed compression still sends the image entry, with an empty data
                            // string.
                            if (bytes != null) {
                                imageStr = Base64.encodeToString(bytes, Base64.DEFAULT);
                            }
                            String data = buildPoliceJson(imageStr, mUploadIndex, mImageCount);
                            logger.info("正在发送第" + (mUploadIndex + 1) + "张图片长度");

                            // Each image is pushed through ThingsSDK on the im channel as
                            // group,,cim,payload and is also sent by the HTTP request below.
                            ThingsSDK.pushMessage(mPolice.getGroup_tid() + ",,cim," + data, "im");
                            String url = "/message/send?to=" + mPolice.getGroup_tid() + "&format=jpg&body=" + android.net.Uri.encode(data) + "&type=" + mPolice.getType();
                            new ApiRequest<Object>(url) {
                                @Override
                                public void onSuccess(Object result) {
                                    // Progress rises to 98 so finishTask can show 99. With three
                                    // images, integer division gives 32, 65 and 98 percent.
                                    int progress = 98 * (mUploadIndex + 1) / mImageCount;
                                    logger.info("上传完第" + (mUploadIndex + 1) + "张图片 长度：" + data.length() + "   进度：" + progress + "%");
                                    if (isAdded()) {
                                        showLoading(getString(R.string.police_detail_finish_task_tip) + progress + "%");
                                    }
                                    // The index advances before mUploading clears, so the loop's
                                    // next one-second check sends the following image.
                                    mUploadIndex++;
                                    mUploading = false;
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                    // A failed send ends the upload; no note or finish follows.
                                    mCancelUpload = true;
                                    if (isAdded()) {
                                        hideLoading();
                                        showToast(getString(R.string.inspect_edit_upload_picture_failed));
                                    }
                                }
                            }.execute();
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (!mCancelUpload);
                }
                // Starts the finishing chain on the main thread: 9999 runs submitNote, whose
                // success posts 100 to run finishTask. It is posted when every image was sent,
                // also when there are none.
                if (mUploadIndex >= mImageCount) {
                    mHandler.sendEmptyMessage(9999);
                }
            }
        });
    }


    /**
     * Coordinates arrive as strings and go through CoordConverter, like the case position, before
     * each marker is placed.
     */
    private void addNearbyClients(List<PoliceNearClient> result) {
        for (PoliceNearClient nearClient : result) {
            double lat = Double.parseDouble(nearClient.getLat());
            double lon = Double.parseDouble(nearClient.getLon());
            double[] bd09 = CoordConverter.convert(lat, lon);
            addClientMarker(nearClient.getName(), nearClient.isOnline(), bd09[0], bd09[1]);
        }
    }

    /**
     * Online users get the normal avatar and offline users the offline avatar; each marker is
     * titled with the user's name.
     */
    private void addClientMarker(String name, boolean isOnline, double latitude, double longitude) {
        int res = R.mipmap.ic_police_avatar;
        if (!isOnline) {
            res = R.mipmap.ic_police_avatar_offline;
        }
        LatLng pos = new LatLng(latitude, longitude);
        aMap.addMarker(
                new MarkerOptions()
                        .position(pos)
                        .title(name)
                        .icon(BitmapDescriptorFactory.fromResource(res))
        );
    }

    /**
     * Needs a non-zero case latitude and a non-zero current latitude. Otherwise it returns without
     * setting mRouteSearched, so a later fix or refresh can try again. It requests a driving route
     * from the current position to the converted case position, with mode 0 and no waypoints or
     * avoid areas.
     */
    private void planRoute() {
        if (0f == mPolice.getLocation_lat() || 0 == mLatitude) {
            return;
        }
        mRouteSearched = true;
        logger.info("路线规划 案件经纬度：[" + mPolice.getLocation_lat() + "," + mPolice.getLocation_lon() + "]");
        logger.info("路线规划 当前经纬度：[" + mLatitude + "," + mLongitude + "]");
        RouteSearch routeSearch = new RouteSearch(getHostActivity());
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
                // a failed search may deliver no result or no paths
                if (driveRouteResult == null || driveRouteResult.getPaths() == null || driveRouteResult.getPaths().isEmpty()) {
                    return;
                }
                // Draws only the first path, without node icons, and zooms the camera to fit it.
                DrivePath drivePath = driveRouteResult.getPaths().get(0);
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(getHostActivity(), aMap, drivePath, driveRouteResult.getStartPos(), driveRouteResult.getTargetPos(), null);
                drivingRouteOverlay.setNodeIconVisibility(false);
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
            }

            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
            }

            @Override
            public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
            }
        });

        double[] bd09 = CoordConverter.convert(mPolice.getLocation_lat(), mPolice.getLocation_lon());
        LatLonPoint currentPoint = new LatLonPoint(mLatitude, mLongitude);
        LatLonPoint alarmPoint = new LatLonPoint(bd09[0], bd09[1]);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(currentPoint, alarmPoint);
        RouteSearch.DriveRouteQuery driveRouteQuery = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
        routeSearch.calculateDriveRouteAsyn(driveRouteQuery);
    }

    /**
     * Confirming runs startArriveCheck; cancelling does nothing.
     */
    private void showArriveDialog() {
        new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.police_detail_arrive_dialog_title))
                .setMessage(getString(R.string.police_detail_arrive_dialog_message))
                .setNegativeButton(getString(R.string.police_detail_arrive_dialog_cancel), null)
                .setPositiveButton(getString(R.string.police_detail_arrive_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startArriveCheck();
                    }
                })
                .create().show();
    }

    /**
     * Confirming runs acceptTask; cancelling does nothing.
     */
    private void showAcceptDialog() {
        new android.app.AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.police_detail_accept_dialog_title))
                .setMessage(getString(R.string.police_detail_accept_dialog_message))
                .setNegativeButton(getString(R.string.police_detail_accept_dialog_cancel), null)
                .setPositiveButton(getString(R.string.police_detail_accept_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        acceptTask();
                    }
                })
                .create().show();
    }

    /**
     * Confirming starts the finish chain through uploadImages; cancelling does nothing.
     */
    private void showFinishDialog() {
        new android.app.AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.police_detail_finish_dialog_title))
                .setMessage(getString(R.string.police_detail_finish_dialog_message))
                .setNegativeButton(getString(R.string.police_detail_finish_dialog_cancel), null)
                .setPositiveButton(getString(R.string.police_detail_finish_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadImages();
                    }
                })
                .create().show();
    }

    /**
     * Encodes text as a 500×500 QR code with UTF-8, error correction level H and margin 2. It
     * fills an ARGB pixel array row by row: black where the matrix bit is set, white elsewhere.
     * Index y*width+x places (x=3, y=2) at 1003. Returns null when encoding fails.
     */
    private Bitmap createQrCode(String data) {
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // 内容所使用字符集编码
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, "H");
            hints.put(EncodeHintType.MARGIN, "2");
            // 生成二维码矩阵信息
            int width = 500;
            int height = 500;
            BitMatrix bitMatrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, width, height, hints);
            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException ignore) {
        }
        return null;
    }

    /**
     * Shows a QR code holding "evaluate,<type>,<id>,<case_id>" for scanning. The id is task_id, or
     * getTaskId when task_id is empty.
     */
    private void showEvaluateDialog() {
        String id = mPolice.getTask_id();
        if (TextUtils.isEmpty(id)) {
            id = mPolice.getTaskId();
        }
        String evaluateId = "evaluate," + mPolice.getType() + "," + id + "," + mPolice.getCase_id();
        ImageView iv = new ImageView(getHostActivity());
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setImageBitmap(createQrCode(evaluateId));
        new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.police_detail_evaluate_dialog_title))
                .setMessage(getString(R.string.police_detail_evaluate_dialog_message))
                .setView(iv)
                .setPositiveButton(getString(R.string.police_detail_evaluate_dialog_confirm), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * 初始化权限列表<br>
     */
    private void initPermissions() {
        // Registers callbacks for fine location and external storage, then requests them. Only a
        // granted location permission starts the camera listener and the my-location layer;
        // storage is checked again when photos are picked.
        mPermissionHelper = new PermissionHelper(this);
        mPermissionHelper.setCallback(new PermissionCallback() {

            @Override
            public void onResult(boolean success) {
                if (success) {
                    setCameraListener();
                    setupMyLocation();
                }
            }

            @Override
            public String getPermission() {
                return Manifest.permission.ACCESS_FINE_LOCATION;
            }
        });
        mPermissionHelper.setCallback(new PermissionCallback() {

            @Override
            public void onResult(boolean success) {

            }

            @Override
            public String getPermission() {
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
        });
        mPermissionHelper.request(getHostActivity());
    }

    /**
     * The empty string is the placeholder that the grid draws as the add cell.
     */
    private void addEmptyImageItem() {
        mImageAdapter.add("");
    }

    /**
     * Handles photos picked under request 66, whose list is stored under the key "66". The
     * trailing placeholder is removed, the photos are appended, and the placeholder returns while
     * there are fewer than six entries. Example: one photo plus placeholder, then three picks,
     * gives four photos plus the placeholder, five entries in all.
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 66) {
                Bundle bundle = data.getExtras();
                ArrayList<String> images = bundle.getStringArrayList(String.valueOf(66));
                if (TextUtils.isEmpty(mImageAdapter.getItem(mImageAdapter.getCount() - 1))) {
                    mImageAdapter.remove(mImageAdapter.getItem(mImageAdapter.getCount() - 1));
                }
                mImageAdapter.addAll(images);
                if (mImageAdapter.getCount() < 6) {
                    addEmptyImageItem();
                }
            }
        }
    }

    /**
     * Reloads each time the fragment becomes visible.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        loadPoliceDetail();
    }

    /**
     * Press feedback: the view scales to 94% and back over 100 ms on touch down. Returning false
     * lets the click handler still fire.
     */
    @OnTouch({R.id.tv_police_detail_accept, R.id.tv_police_detail_arrive, R.id.tv_police_detail_transfer,
            R.id.tv_police_detail_finish, R.id.iv_police_detail_navigate})
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ObjectAnimator
                        .ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("scaleX", 1f, 0.94f, 1f),
                                PropertyValuesHolder.ofFloat("scaleY", 1f, 0.94f, 1f))
                        .setDuration(100)
                        .start();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return false;
    }

    /**
     * Sends each button to its dialog or action; tapping the preview closes it.
     */
    @OnClick({R.id.tv_police_detail_evaluate, R.id.tv_police_detail_accept, R.id.tv_police_detail_arrive, R.id.tv_police_detail_transfer, R.id.tv_police_detail_finish,
            R.id.iv_police_detail_navigate, R.id.iv_police_detail_preview})
    public void onClick(View view) {
        if (view.getId() == R.id.tv_police_detail_evaluate) {
            showEvaluateDialog();
        } else if (view.getId() == R.id.tv_police_detail_accept) {
            showAcceptDialog();
        } else if (view.getId() == R.id.tv_police_detail_arrive) {
            showArriveDialog();
        } else if (view.getId() == R.id.tv_police_detail_transfer) {
            showTransferDialog();
        } else if (view.getId() == R.id.tv_police_detail_finish) {
            showFinishDialog();
        } else if (view.getId() == R.id.iv_police_detail_navigate) {
            navigateToCase();
        } else if (view.getId() == R.id.iv_police_detail_preview) {
            mPreviewIV.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolBar;
    }

    /**
     * Reads the Police stored by newInstance; without arguments mPolice stays null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPolice = (Police) getArguments().getSerializable("Police");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_police_detail, container, false);
    }

    /**
     * mMapView.onCreate must run before initMap calls getMap. The toolbar's right button opens the
     * chat for the item's group.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setToolbarTitle(getString(R.string.task_detail_title));
        mMapView.onCreate(savedInstanceState);
        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().switchFragment(ChatFragment.newInstance(mPolice.getGroup_tid()), true);
            }
        });
        initMap();
    }

    /**
     * Forwards resume to the map view, which needs lifecycle calls passed on, and reloads the
     * detail.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        loadPoliceDetail();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Pause and state saving are passed on to the map view for the same reason.
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Setting mCancelUpload lets the upload loop exit after at most one more second of sleep. The
     * location client is stopped and released if activate created one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCancelUpload = true;
        mMapView.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }

    /**
     * Forwards the result to the helper so its callbacks see the outcome.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Called by the map once the my-location layer is enabled. It keeps the listener, and creates
     * and starts the location client only on the first call, so later activations reuse it.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mLocationListener = onLocationChangedListener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getHostActivity());
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationOption.setHttpTimeOut(8 * 1000);
            mLocationOption.setInterval(5 * 1000);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();//启动定位
        }
    }

    @Override
    public void deactivate() {
    }

    /**
     * Only an error-free fix moves the blue dot, but the coordinates are stored from every fix. A
     * fix then triggers the one-time route and nearby searches if they are still pending.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mLocationListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                mLocationListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            }
            int type = aMapLocation.getLocationType();//获取当前定位结果来源
            mLatitude = aMapLocation.getLatitude();
            mLongitude = aMapLocation.getLongitude();
            logger.debug("获取当前定位 mLatitude: " + mLatitude + " mLongitude: " + mLongitude);
            double accuracy = aMapLocation.getAccuracy();//获取精度信息

            if (!mRouteSearched) {
                planRoute();
            }

            if (!mNearSearched) {
                queryNearbyClients();
            }

            // The fix startArriveCheck asked for runs the distance check: the location layer
            // moves the camera for its first fix only, so no camera move would follow.
            if (mLocating) {
                mLocating = false;
                checkArriveDistance();
            }
        }
    }
}
