/*
 * Shows one work-order task and moves it through accept, arrive, transfer and finish against the
 * server. Each resume runs refreshAll, which fires four requests; the task-detail answer is merged
 * into police, its check items and pass result are parsed, and message 88 then makes updateView
 * choose sections and buttons from status, flowType and taskType. Location fixes fill
 * currentLat/currentLng, which drive route drawing, nearby-user markers and the arrival distance
 * check. Finishing is a strict chain (multipart upload, /task/finish, status change, /task/note,
 * /acm/finish), each step started by the previous one's success. Progress and failures reach the
 * UI through uiHandler.
 */
package com.welnonor.smartalarm.inspect;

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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.amap.api.maps2d.UiSettings;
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
import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.contact.ChatFragment;
import com.welnonor.smartalarm.detector.PlayStreamFragment;
import com.welnonor.smartalarm.device.PlayFragment;
import com.welnonor.smartalarm.entity.inspect.AcmBody;
import com.welnonor.smartalarm.entity.inspect.InspectPicture;
import com.welnonor.smartalarm.entity.inspect.PictureBody;
import com.welnonor.smartalarm.entity.inspect.InspectProcess;
import com.welnonor.smartalarm.entity.inspect.InspectRequest;
import com.welnonor.smartalarm.entity.inspect.InspectState;
import com.welnonor.smartalarm.entity.inspect.UpPSId;
import com.welnonor.smartalarm.entity.inspect.UpResult;
import com.welnonor.smartalarm.entity.inspect.UpResultData;
import com.welnonor.smartalarm.entity.inspect.UploadImage;
import com.welnonor.smartalarm.entity.police.Police;
import com.welnonor.smartalarm.entity.police.PoliceCheck;
import com.welnonor.smartalarm.entity.police.PoliceDetail2;
import com.welnonor.smartalarm.entity.police.PoliceNearClient;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.view.ThingsSelectDialog;
import com.welnonor.smartalarm.frame.widget.MapConstraintLayout;
import com.welnonor.smartalarm.frame.widget.SignatureDialog;
import com.welnonor.smartalarm.image.ImageSelectorFragment;
import com.welnonor.smartalarm.query.QueryDetailFragment;
import com.welnonor.smartalarm.util.CoordConverter;
import com.welnonor.smartalarm.util.ImageLoader;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.util.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.drasatia.frame.adapter.recycler.CommonAdapter;
import com.drasatia.frame.adapter.recycler.MultiAdapter;
import com.drasatia.frame.adapter.recycler.ViewHolder;
import com.drasatia.frame.widget.TabIndicatorView;
import com.drasatia.frame.widget.picture.PictureDialog;
import com.drasatia.frame.widget.scroll.ScrollGridView;
import com.drasatia.frame.widget.scroll.ScrollListView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;
import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;
import lib.common.core.thread.BackgroundTaskRunner;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectDetailFragment extends BaseFragment
        implements LocationSource, AMapLocationListener {
    @BindView(R.id.tb_inspect_detail)
    BaseToolBar mToolbar;

    @BindView(R.id.sl_inspect_detail)
    ScrollView mScrollView;

    @BindView(R.id.tv_inspect_detail_id)
    TextView mTaskIdTV;
    @BindView(R.id.tv_inspect_detail_status)
    TextView mStatusTV;
    @BindView(R.id.tv_inspect_detail_progress)
    TextView mProgressTV;

    @BindView(R.id.cl_inspect_detail_request)
    ConstraintLayout mRequestCL;
    @BindView(R.id.tv_inspect_detail_request_title)
    TextView mRequestTitleTV;
    @BindView(R.id.tv_inspect_detail_request_content)
    TextView mRequestContentTV;
    @BindView(R.id.tv_inspect_detail_request_user_info)
    TextView mRequestUserInfoTV;

    @BindView(R.id.cl_inspect_detail_process)
    ConstraintLayout mProcessCL;
    @BindView(R.id.lv_inspect_detail_process)
    ScrollListView mProcessListView;

    @BindView(R.id.tv_inspect_detail_content)
    TextView mContentTV;
    @BindView(R.id.cl_inspect_detail_check)
    ConstraintLayout mCheckLayout;
    @BindView(R.id.tbv_inspect_detail_check)
    TabIndicatorView<PoliceCheck> mTabIndicatorView;
    @BindView(R.id.lv_inspect_detail_check)
    ScrollListView mCheckListView;
    @BindView(R.id.cl_inspect_detail_image)
    ConstraintLayout mImageLayout;
    @BindView(R.id.gv_inspect_detail_image)
    ScrollGridView mGridView;
    @BindView(R.id.iv_inspect_detail_preview)
    ImageView mPreviewIV;

    @BindView(R.id.rv_inspect_detail_picture)
    RecyclerView mPictureRecyclerView;

    @BindView(R.id.lv_inspect_detail_video)
    ScrollListView mListView;

    @BindView(R.id.cl_inspect_detail_map)
    MapConstraintLayout mMapLayout;
    @BindView(R.id.mv_inspect_detail_map)
    MapView mMapView;

    @BindView(R.id.iv_inspect_detail_navigate)
    ImageView mNavigateIV;

    @BindView(R.id.cl_inspect_detail_signature)
    ConstraintLayout mSignatureCL;
    @BindView(R.id.iv_inspect_detail_signature)
    ImageView mSignatureIV;

    @BindView(R.id.tv_inspect_detail_result_survey)
    TextView mPassResultTV;
    @BindView(R.id.sc_inspect_detail_result_survey)
    SwitchCompat mPassSC;

    @BindView(R.id.cl_inspect_detail_result)
    ConstraintLayout mResultCL;
    @BindView(R.id.et_inspect_detail_result)
    EditText mResultET;
    @BindView(R.id.sc_inspect_detail_compress)
    SwitchCompat mSwitchCompat;

    @BindView(R.id.tv_inspect_detail_accept)
    TextView mAcceptTV;
    @BindView(R.id.tv_inspect_detail_arrive)
    TextView mArriveTV;
    @BindView(R.id.tv_inspect_detail_transfer)
    TextView mTransferTV;
    @BindView(R.id.tv_inspect_detail_finish)
    TextView mFinishTV;
    @BindView(R.id.tv_inspect_detail_evaluate)
    TextView mEvaluateTV;

    @BindView(R.id.cl_evaluate)
    ConstraintLayout mEvaluateLayout;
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

    /**
     * Task model taken from the arguments. It is replaced by Police.combine on each detail load,
     * and its check list receives the user's edits, which buildCheckTaskJson later serialises.
     */
    private Police police;
    /**
     * Task type string. Most checks compare it case-insensitively, but the switch in
     * updateProcessName matches it exactly.
     */
    private String taskType;
    /**
     * Request details from /acm/req-list-detail, and null until that answer arrives.
     * updateRequestView hides its section while null; openQueryDetail and reportClientData read
     * its client id.
     */
    private InspectRequest request;
    private PoliceDetail2 policeDetail;
    /**
     * Flow type from the arguments. It is sent as ftype or type in several queries, drives the
     * per-flow overrides in updateView, and decides whether arrival also reports client data
     * (values 2 and 5).
     */
    private int flowType;
    /**
     * Process name from the arguments. It is URL-encoded into the request-info and picture queries
     * and is the default for businessName.
     */
    private String processName;

    private boolean compressImage;
    private int imageQuality = 100; // the JPEG quality compressImageFile found for the size limit
    /**
     * Survey verdict. It starts true in initAdapters, can be reset by parseEvaluateResult from the
     * server note, and is read from mPassSC in submitFinish. sendFinishTask and uploadAcmFinish
     * read it to choose the pass or reject literal.
     */
    private boolean passed;
    /**
     * Result text captured once in submitFinish and read later by uploadTaskNote and
     * uploadAcmFinish. Typing after the finish button is pressed does not change what is sent.
     */
    private String resultText;
    /**
     * Set true by updateView only for an accepted task that already has an arrive time. Status
     * cells in the check list toggle only while it is true.
     */
    private boolean canEditCheck;
    private boolean finishRequested;
    /**
     * Set at the start of loadNearbyClients, so only the first good location fix queries nearby
     * users.
     */
    private boolean nearbyLoaded;
    /**
     * Set before the asynchronous route search starts, so later fixes and re-renders do not query
     * again.
     */
    private boolean routePlanned;
    /**
     * Raised by startArriveCheck and consumed by the next successful fix in onLocationChanged,
     * which then runs checkArriveDistance once.
     */
    private boolean pendingArriveCheck;
    private ThingsSelectDialog thingsSelectDialog;
    private PermissionHelper permissionHelper;

    /**
     * File entries parsed from the upload response. sendFinishTask and uploadAcmFinish turn every
     * entry's fid into the picture id list.
     */
    private List<UploadImage> uploadImages;
    /**
     * Fid of the uploaded part named SignatureImageName. When it is not empty, uploadAcmFinish
     * adds it as the sign parameter.
     */
    private String signatureFid;

    private OkHttpClient httpClient;
    /**
     * Label used as the prefix of status, process and note texts. updateProcessName derives it
     * from processName and taskType.
     */
    private String businessName;
    /**
     * Raw signature from SignatureDialog. The time watermark is added only at upload time, and
     * onDestroy recycles this bitmap.
     */
    private Bitmap signatureBitmap;

    private BaseListAdapter<Things> videoAdapter;
    private BaseListAdapter<String> imageAdapter;
    private BaseListAdapter<PoliceCheck> checkAdapter;
    private BaseListAdapter<InspectProcess> processAdapter;

    /**
     * One watcher is shared by all editable number cells. It is attached only to the focused cell,
     * and checkIndex says which row it writes to.
     */
    private CheckNumberWatcher numberWatcher;
    /**
     * Index of the selected check tab. CheckNumberWatcher writes into this tab's item list.
     */
    private int checkTabIndex;

    private CommonAdapter<String> pictureAdapter;
    /**
     * Backing list of pictureAdapter. It is changed in place and followed by notifyDataSetChanged,
     * so it must never be reassigned.
     */
    private List<String> pictureUrls;

    private AMap aMap;
    /**
     * Last fix from the location client. Zero means no fix yet, which drawRoute and
     * checkArriveDistance both test for.
     */
    private double currentLat;
    private double currentLng;
    /**
     * Callback the map handed to activate. Passing it each fix draws the my-location dot.
     */
    private LocationSource.OnLocationChangedListener locationListener;
    private AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption = null;

    /**
     * @param police      任务
     * @param type        任务类型
     * @param flowType    流程类型
     * @param processName 流程名称
     * @return A new instance of fragment InspectDetailFragment.
     */
    public static InspectDetailFragment newInstance(Police police, String type, int flowType,
                                                    String processName) {
        // The argument keys must match the ones onCreate reads: police, type, fType and
        // processName.
        InspectDetailFragment fragment = new InspectDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("police", police);
        args.putString("type", type);
        args.putInt("fType", flowType);
        args.putString("processName", processName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inspect_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // MapView needs its own lifecycle calls. This onCreate must precede getMap, and onResume,
        // onPause, onSaveInstanceState and onDestroy are forwarded in the matching fragment
        // callbacks.
        mMapView.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.task_detail_title));
        // Runs before the map setup. It sets businessName and creates every adapter that
        // onResume's refresh responses later fill.
        initAdapters();

        aMap = mMapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        // The map's location features are switched on only after the location permission result
        // arrives, in the callback registered there.
        initPermissions();

        // The right toolbar button opens the task's group chat. updateView shows its icon only
        // when the accept flag survives the status and flow rules.
        setToolbarRightClickListener(view -> openChat(view));

        // Each of six task types sends its own tracking code once per view creation. Any other
        // type sends nothing.
        if (taskType.equalsIgnoreCase("inspect")) {
            EventTracker.getInstance().track(1101);
        }else if (taskType.equalsIgnoreCase("trouble")) {
            EventTracker.getInstance().track(1201);
        }else if (taskType.equalsIgnoreCase("install")) {
            EventTracker.getInstance().track(1301);
        }else if (taskType.equalsIgnoreCase("shifting")) {
            EventTracker.getInstance().track(1401);
        }else if (taskType.equalsIgnoreCase("stop")) {
            EventTracker.getInstance().track(1501);
        }else if (taskType.equalsIgnoreCase("run")) {
            EventTracker.getInstance().track(1601);
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 88) {
                hideLoading();
                updateView();
            } else if (what == 99) {
                if (isAdded()) {
                    refreshAll();
                }
            } else if (what == 77) {
                hideLoading();
                showToast(R.string.task_detail_upload_image_failed);
            } else if (what == 78) {
                int percent = msg.arg1;
                showLoading(App.getContext().getString(R.string.police_detail_finish_task_tip) + percent + "%");
            }
        }
    };

    @OnTouch({R.id.tv_inspect_detail_request_user_info,
            R.id.iv_inspect_detail_navigate,
            R.id.tv_inspect_detail_accept,
            R.id.tv_inspect_detail_arrive,
            R.id.tv_inspect_detail_transfer,
            R.id.tv_inspect_detail_finish})
    public boolean onTouch(View view, MotionEvent event) {
        // On press, the touched button scales down to 90% and back over 200 ms.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ObjectAnimator animator =
                    ObjectAnimator.ofPropertyValuesHolder(view,
                            PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f, 1f),
                            PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f, 1f));
            animator.setDuration(200).start();
        }
        // Returning false leaves the event unconsumed, so the @OnClick handler still receives the
        // click.
        return false;
    }

    @OnClick({R.id.tv_inspect_detail_request_user_info,
            R.id.iv_inspect_detail_preview,
            R.id.iv_inspect_detail_signature,
            R.id.iv_inspect_detail_navigate,
            R.id.tv_inspect_detail_evaluate,
            R.id.tv_inspect_detail_accept,
            R.id.tv_inspect_detail_arrive,
            R.id.tv_inspect_detail_finish,
            R.id.tv_inspect_detail_transfer})
    public void onClick(View view) {
        // Accept, arrive and finish each go through a confirmation dialog before any request.
        // Transfer first opens a user picker.
        switch (view.getId()) {
            case R.id.tv_inspect_detail_accept:
                showAcceptDialog();
                break;
            case R.id.tv_inspect_detail_arrive:
                showArriveDialog();
                break;
            case R.id.tv_inspect_detail_transfer:
                showTransferDialog();
                break;
            case R.id.tv_inspect_detail_finish:
                showFinishDialog();
                break;
            case R.id.iv_inspect_detail_signature:
                signature();
                break;
            case R.id.tv_inspect_detail_request_user_info:
                openQueryDetail();
                break;
            case R.id.tv_inspect_detail_evaluate:
                showEvaluateDialog();
                break;
            case R.id.iv_inspect_detail_preview:
                // Tapping the full-size preview overlay hides it again.
                mPreviewIV.setVisibility(View.GONE);
                break;
            case R.id.iv_inspect_detail_navigate:
                navigateToCase();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments these fields stay null. The rest of the class expects them set,
        // taskType in particular, because it is dereferenced in many places.
        if (getArguments() != null) {
            police = (Police) getArguments().getSerializable("police");
            taskType = getArguments().getString("type");
            flowType = getArguments().getInt("fType");
            processName = getArguments().getString("processName");
        }
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finishRequested = true;
        mMapView.onDestroy();

        // The client is still null if activate never ran, for example when the location permission
        // was not granted.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }

        // The signature bitmap may be null when nothing was signed. Recycling it frees its pixel
        // memory once the fragment is gone.
        if (null != signatureBitmap && !signatureBitmap.isRecycled()) {
            signatureBitmap.recycle();
            signatureBitmap = null;
        }
    }

    @Override public void onResume() {
        super.onResume();
        mMapView.onResume();
        // Refreshes on every resume. Returning from the image selector, chat, query or play
        // screens reloads the task.
        refreshAll();
    }

    @Override public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // 66 is both the request code the grid click passes to ImageSelectorFragment and the
            // extras key that holds the chosen paths.
            if (66 == requestCode) {
                ArrayList<String> paths =
                        data.getExtras().getStringArrayList(
                                String.valueOf(66));
                // The trailing empty "add" slot is removed first, so new paths follow the existing
                // photos and the slot can be appended last again. Example: three photos plus the
                // slot, then three more chosen, gives six photos and no slot.
                if (TextUtils.isEmpty(imageAdapter.getItem(imageAdapter.getCount() - 1))) {
                    imageAdapter.remove(imageAdapter.getItem(imageAdapter.getCount() - 1));
                }
                imageAdapter.addAll(paths);
                // At most six photos. A new add slot appears only while fewer than six items
                // remain.
                if (imageAdapter.getCount() < 6) {
                    addEmptyImageItem();
                }
            }
        }
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        locationListener = onLocationChangedListener;
        // The client is built only once. Until then locationClient stays null, and
        // startArriveCheck treats that as no location available.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getHostActivity());
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(
                    AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置超时时间
            locationOption.setHttpTimeOut(8000);
            // 设置定位间隔，单位毫秒
            locationOption.setInterval(5000);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // Uses high-accuracy mode with an 8 s HTTP timeout and repeats every 5 s. Each result
            // arrives in onLocationChanged.
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {

    }

    private void initPermissions() {
        // The location callback, on grant, installs the camera listener and the location style.
        // The style in turn makes the map call activate. The storage callback does nothing with
        // its result.
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setCallback(new PermissionCallback() {
            @Override
            public String getPermission() {
                return Manifest.permission.ACCESS_FINE_LOCATION;
            }

            @Override public void onResult(boolean pass) {
                if (pass) {
                    setCameraListener();
                    initLocationStyle();
                }
            }
        });
        permissionHelper.setCallback(new PermissionCallback() {
            @Override
            public String getPermission() {
                return Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }

            @Override
            public void onResult(boolean pass) {
            }
        });
        permissionHelper.request(getHostActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Forwards the result so the helper can run the registered callbacks.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // An error code of 0 means a valid fix. Failed fixes are only logged, and the client
            // keeps trying every 5 s.
            if (aMapLocation.getErrorCode() == 0) {
                if (locationListener != null) {
                    locationListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                }

                int locationType = aMapLocation.getLocationType();
                currentLat = aMapLocation.getLatitude();
                currentLng = aMapLocation.getLongitude();
                logger.debug("获取当前定位 "
                        + "mLatitude: " + currentLat
                        + " mLongitude: " + currentLng);
                float accuracy = aMapLocation.getAccuracy();
                // Route and nearby users are set up from the first good fix. Both flags flip on
                // that first run, so later fixes skip them.
                if (!routePlanned) {
                    drawRoute();
                }
                if (!nearbyLoaded) {
                    loadNearbyClients();
                }
                // The flag is cleared before the check, so one arrive confirmation leads to
                // exactly one distance check.
                if (pendingArriveCheck) {
                    pendingArriveCheck = false;
                    checkArriveDistance();
                }
            } else {
                logger.error("location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }


    private void initAdapters() {
        // passed defaults to true until the server note or the switch says otherwise.
        // updateProcessName runs here because businessName feeds later requests.
        passed = true;
        updateProcessName();

        processAdapter =
                new BaseListAdapter<InspectProcess>(getHostActivity(), new ArrayList<>(),
                        R.layout.item_inspect_detail_process) {
                    @Override
                    protected void convert(ViewHolder2 holder, InspectProcess data, int pos) {
                        // Each log row shows its time and "[operator]name".
                        holder.setText(R.id.tv_item_inspect_detail_process_time, data.getTime());
                        holder.setText(R.id.tv_item_inspect_detail_process_content,
                                "[" + data.getOperator() + "]" + data.getName());
                    }
                };
        mProcessListView.setAdapter(processAdapter);

        mTabIndicatorView.setOnItemClickListener(
                new TabIndicatorView.OnTabSelectListener<PoliceCheck>() {
                    @Override
                    public String getTabTitle(PoliceCheck model) {
                        return model.getHeadTitle();
                    }

                    @Override
                    public void onTabClick(int index, PoliceCheck model) {
                        // The tab index is stored for CheckNumberWatcher, and the list is replaced
                        // with that tab's items.
                        checkTabIndex = index;
                        PoliceCheck policeCheck = police.getCheckList().get(index);
                        if (policeCheck != null && policeCheck.getList() != null) {
                            checkAdapter.clear();
                            checkAdapter.addAll(policeCheck.getList());
                        }
                    }
                });

        numberWatcher = new CheckNumberWatcher();
        checkAdapter =
                new BaseListAdapter<PoliceCheck>(getHostActivity(), new ArrayList<>(),
                        R.layout.item_police_detail_check) {
                    @Override
                    protected void convert(ViewHolder2 holder, PoliceCheck data, int pos) {
                        TextView titleTV = (TextView) holder.getView(R.id.tv_item_police_detail_title);
                        TextView statusTV = (TextView) holder.getView(R.id.tv_item_police_detail_status);
                        EditText numberET = (EditText) holder.getView(R.id.et_item_police_detail_number);
                        // Rows are reused, so the title is cleared first. It shows only on the
                        // first row of each group. Example: head titles A, A, B give "A" on row 0,
                        // nothing on row 1 and "B" on row 2.
                        titleTV.setText("");
                        if (pos == 0) {
                            titleTV.setText(data.getHeadTitle());
                        } else {
                            PoliceCheck last = checkAdapter.getItem(pos - 1);
                            if (!data.getHeadTitle().equals(last.getHeadTitle())) {
                                titleTV.setText(data.getHeadTitle());
                            }
                        }
                        holder.setText(R.id.tv_item_police_detail_subtitle, data.getTitle());
                        numberET.setText("" + data.getNumber());
                        if (data.isNormal()) {
                            statusTV.setTextColor(getResources().getColor(R.color.theme_color));
                            statusTV.setText(getString(R.string.police_detail_check_normal));
                        } else {
                            statusTV.setTextColor(getResources().getColor(R.color.sample_red));
                            statusTV.setText(getString(R.string.police_detail_check_abnormal));
                        }

                        // By default both the number field and the status text are hidden and
                        // disabled. Inspect shows only the status. The test types show a read-only
                        // number and show the status only when the number is above 0. Every other
                        // type gets an editable number and a hidden status.
                        numberET.setVisibility(View.INVISIBLE);
                        numberET.setEnabled(false);
                        statusTV.setVisibility(View.INVISIBLE);
                        if (taskType.equalsIgnoreCase("inspect")) {
                            statusTV.setVisibility(View.VISIBLE);
                        } else if (!taskType.equalsIgnoreCase("test-ld")
                                && !taskType.equalsIgnoreCase("test-rm")
                                && !taskType.equalsIgnoreCase("test-rn")) {
                            numberET.setVisibility(View.VISIBLE);
                            numberET.setEnabled(true);
                            // The watcher is attached only while this cell has focus, and
                            // checkIndex is set to this row. Typing then updates this row's item
                            // and no other.
                            numberET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    if (hasFocus) {
                                        numberWatcher.checkIndex = pos;
                                        numberET.addTextChangedListener(numberWatcher);
                                    } else {
                                        numberET.removeTextChangedListener(numberWatcher);
                                    }
                                }
                            });
                        } else {
                            numberET.setVisibility(View.VISIBLE);
                            numberET.setEnabled(false);
                            if (data.getNumber() > 0) {
                                statusTV.setVisibility(View.VISIBLE);
                            } else {
                                statusTV.setVisibility(View.INVISIBLE);
                            }
                        }
                        // A finished task's numbers are read-only whatever the type.
                        if (police.getStatus().equalsIgnoreCase("finished")) {
                            numberET.setEnabled(false);
                        }
                        statusTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggling flips the model item's normal flag and redraws.
                                // buildCheckTaskJson later serialises that flag.
                                if (canEditCheck) {
                                    PoliceCheck subInspectCheck = checkAdapter.getItem(pos);
                                    subInspectCheck.setNormal(!subInspectCheck.isNormal());
                                    checkAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                };
        mCheckListView.setAdapter(checkAdapter);

        imageAdapter =
                new BaseListAdapter<String>(getHostActivity(), new ArrayList<>(),
                        R.layout.item_police_detail_image) {
                    @Override
                    protected void convert(ViewHolder2 holder, String path, int pos) {
                        ImageView imageIV = (ImageView) holder.getView(R.id.iv_police_detail_item_image);
                        ImageView deleteIV = (ImageView) holder.getView(R.id.iv_police_detail_item_delete);
                        logger.info(path);

                        // An empty path is the add-photo slot. The "ADD" tag tells the async
                        // thumbnail callback not to draw into it.
                        if (TextUtils.isEmpty(path)) {
                            deleteIV.setVisibility(View.INVISIBLE);
                            imageIV.setTag("ADD");
                            imageIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageIV.setImageDrawable(null);
                            imageIV.setImageDrawable(
                                    getResources().getDrawable(R.mipmap.ic_add_photo_default));
                        } else {
                            deleteIV.setVisibility(View.VISIBLE);
                            // The path is kept as a tag so a decode that finishes after the row
                            // was reused for another photo is dropped.
                            imageIV.setTag(path);
                            imageIV.setImageBitmap(null);

                            // Decodes off the main thread and delivers on it. inSampleSize 4
                            // divides both sides by four, and RGB_565 uses 2 bytes per pixel. A
                            // 4000x3000 photo becomes 1000x750, about 1.5 MB.
                            Observable.create(new ObservableOnSubscribe<Bitmap>() {
                                @Override
                                public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                                    try {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                                        options.inPurgeable = true;
                                        options.inSampleSize = 4;
                                        options.inInputShareable = true;
                                        options.outWidth = 80;
                                        options.outHeight = 80;

                                        InputStream in = new FileInputStream(path);
                                        e.onNext(BitmapFactory.decodeStream(in, null, options));
                                        in.close();
                                        e.onComplete();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<Bitmap>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(Bitmap value) {
                                            if (!imageIV.getTag().toString().equals("ADD")
                                                    && imageIV.getTag().toString().equals(path)) {
                                                imageIV.setImageBitmap(value);
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                        }

                        deleteIV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deleting from six photos with no slot leaves five, so a slot is
                                // appended. When a slot is already last, none is added.
                                imageAdapter.remove(path);
                                if (imageAdapter.getCount() < 6
                                        && !TextUtils.isEmpty(
                                        imageAdapter.getItem(imageAdapter.getCount() - 1))) {
                                    addEmptyImageItem();
                                }
                            }
                        });
                    }
                };
        mGridView.setAdapter(imageAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the add slot opens the selector only with storage permission. Any other
                // cell opens a full-size preview.
                if (TextUtils.isEmpty(imageAdapter.getItem(position))) {
                    if (PermissionHelper.hasPermission(getHostActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        int count = imageAdapter.getCount();
                        // The trailing slot is not counted as a photo. Example: two photos plus
                        // the slot gives count 3, so selected is 2 and the selector may return up
                        // to 4 more.
                        int selectedCount = TextUtils.isEmpty(
                                imageAdapter.getItem(imageAdapter.getCount() - 1)) ? count - 1 : count;
                        getHostActivity().switchFragment(
                                ImageSelectorFragment.newInstance(66, 6 - selectedCount), true);
                    } else {
                        showToast(getString(R.string.image_select_no_permission));
                    }
                } else {
                    final String path = imageAdapter.getItem(position);
                    // Decodes the whole file at full size (inSampleSize 1) for the overlay, again
                    // off the main thread.
                    Observable.create(new ObservableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                options.inPurgeable = true;
                                options.inSampleSize = 1;
                                options.inInputShareable = true;

                                InputStream in = new FileInputStream(path);
                                e.onNext(BitmapFactory.decodeStream(in, null, options));
                                in.close();
                                e.onComplete();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Bitmap>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bitmap value) {
                                    mPreviewIV.setVisibility(View.VISIBLE);
                                    mPreviewIV.setImageBitmap(value);
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
        });

        pictureUrls = new ArrayList<>();
        pictureAdapter = new CommonAdapter<String>(getHostActivity(), pictureUrls,
                R.layout.item_inspect_detail_picture) {
            @Override
            protected void convert(ViewHolder holder, String url, int pos) {
                SimpleDraweeView imageSV =
                        (SimpleDraweeView) holder.getView(R.id.sv_item_inspect_detail_picture);
                // Each server picture is loaded as a square one third of the screen width.
                int imageSize = ScreenUtils.getScreenWidth() / 3;
                ImageLoader.load(getHostActivity(), imageSV, url, imageSize, imageSize);
            }
        };
        mPictureRecyclerView.setAdapter(pictureAdapter);
        mPictureRecyclerView.addItemDecoration(new SpaceItemDecoration(4));
        mPictureRecyclerView.setLayoutManager(
                new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        mPictureRecyclerView.setItemAnimator(new DefaultItemAnimator());
        pictureAdapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(ViewHolder holder, String url, int position) {
                // Opens a viewer over all picture URLs at the tapped position. Tapping a picture
                // in the viewer downloads that URL through SaveImageTask.
                new PictureDialog<String>(getHostActivity(), R.style.PictureDialog,
                        new PictureDialog.PictureClickListener() {
                            @Override
                            public void onPositionClick(int index) {
                                new SaveImageTask().execute(pictureUrls.get(index));
                            }
                        })
                        .setSource(pictureUrls, PictureDialog.defaultSourceType)
                        .setCurrentPosition(position)
                        .show();
            }
        });

        mPassSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the label follows the switch here. passed is read from the switch in
                // submitFinish.
                if (isChecked) {
                    mPassResultTV.setText(getString(R.string.task_detail_survey_pass));
                } else {
                    mPassResultTV.setText(getString(R.string.task_detail_survey_reject));
                }
            }
        });

        videoAdapter = new BaseListAdapter<Things>(getHostActivity(), new ArrayList<>(),
                R.layout.item_police_detail_video) {
            @Override
            protected void convert(ViewHolder2 holder, Things data, int pos) {
                TextView videoTV = (TextView) holder.getView(R.id.tv_item_police_detail_video_name);
                videoTV.setText(DeviceManager.getInstance().getDisplayName(data));
                // Online devices are drawn in the title color and offline ones in the light text
                // color.
                if (data.isOnline()) {
                    videoTV.setTextColor(
                            getResources().getColor(R.color.text_title));
                } else {
                    videoTV.setTextColor(
                            getResources().getColor(R.color.text_light));
                }
            }
        };
        mListView.setAdapter(videoAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Things things = videoAdapter.getItem(position);
                if (things != null) {
                    // Stream devices open in PlayStreamFragment as a one-element list starting at
                    // index 0. Others open in PlayFragment by tid.
                    if (DeviceManager.getInstance().isStreamDevice(things.getTid())) {
                        ArrayList<Things> thingsList = new ArrayList<>();
                        thingsList.add(things);
                        getHostActivity().switchFragment(PlayStreamFragment.newInstanceOfChannel(thingsList, 0), true);
                    } else {
                        getHostActivity().switchFragment(
                                PlayFragment.newInstance(things.getTid(), 0),
                                true
                        );
                    }
                }
            }
        });
    }

    private void initLocationStyle() {
        // Sets the my-location dot's icon, stroke and fill, and registers this fragment as the
        // location source. Enabling my-location makes the map call activate, which starts the
        // location client. The camera starts at zoom level 17.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(
                BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_blue_dot));
        myLocationStyle.strokeColor(getResources().getColor(R.color.map_blue_dot_stroke_color));
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.map_blue_dot_fill_color));
        myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.setMyLocationEnabled(true);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
    }

    private void setCameraListener() {
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {

            }
        });
    }

    /**
     * 判断是否安装了指定包名的应用
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        // Linear scan over all installed packages, comparing package names exactly.
        List<PackageInfo> pinfo =
                context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equals(packagename)) {
                return true;
            }
        }
        return false;
    }

    private void openQueryDetail() {
        // Needs the query permission flag, and reads the client id from the loaded request.
        if (getAppConfig().getPermission().queryEnabled) {
            getHostActivity().switchFragment(QueryDetailFragment.newInstance(request.getClientId()), true);
        } else {
            showToast(getString(R.string.permission_not_query_tip));
        }
    }

    /**
     * 打开聊天界面
     *
     * @param view 视图
     */
    private void openChat(View view) {
        getHostActivity().switchFragment(ChatFragment.newInstance(police.getGroup_tid()), true);
    }

    /**
     * 按采样率读取图片并添加时间水印
     *
     * @return 添加水印后的图片，读取失败时为null
     */
    private Bitmap compressImageFile(String picturePath) {
        // Produces the watermarked bitmap for upload, and as a side effect stores in imageQuality
        // the JPEG quality the caller should encode it at.
        String path = picturePath;

        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // A quarter of each side, as in the thumbnail decode, so 4000x3000 becomes 1000x750. A
            // missing or undecodable file leaves bitmap null.
            options.inSampleSize = 4;

            InputStream in = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Bitmap compressBitmap = null;
        if (bitmap != null) {
            ByteArrayOutputStream outputStream = null;
            try {
                outputStream = new ByteArrayOutputStream();
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                int threshold = 90;
                // The size limit is 90 KB (92160 bytes), or 50 KB (51200 bytes) when the
                // compression switch is on.
                if (compressImage) {
                    threshold = 50;
                }
                // Quality drops by 5 per pass until the encoding fits. After encoding at quality 5
                // the loop stops anyway. Example: 200 KB at 100 and 85 KB at 70 means re-encodes
                // at 95 through 70, and imageQuality becomes 70.
                while (outputStream.toByteArray().length > threshold * 1024) {
                    outputStream.reset();
                    quality -= 5;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                    if (quality < 10) {
                        break;
                    }
                }
                // The measured bytes are thrown away. Only the quality is kept, and
                // uploadImagesThenFinish re-encodes the watermarked copy at it.
                imageQuality = quality;
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            compressBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(compressBitmap);
            Paint paint = new Paint();
            // Text size is 3% of the diagonal. Example: 1000x750 has a diagonal of 1250, so 37.5,
            // truncated to 37.
            int textSize =
                    (int) (Math.sqrt(width * width + height * height) * 30.0 / 1000.0);
            paint.setTextSize(textSize);
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            // Line one is the file's last-modified time; line two is the current time. Both start
            // at width/12, at heights height/9 and 2·height/9. For 1000x750 that is x≈83 at y≈83
            // and y≈167.
            long lastModified = new File(path).lastModified();
            String content1 =
                    App.getContext().getString(R.string.police_detail_image_create_time)
                            + TimeUtils.formatTime(lastModified);
            paint.setColor(Color.parseColor("#3875f6"));
            canvas.drawText(content1, width / 12.0f, height / 9.0f,
                    paint);

            String content2 = App.getContext().getString(R.string.police_detail_image_submit_time)
                    + TimeUtils.getCurrentTime();
            paint.setColor(Color.parseColor("#ff5555"));
            canvas.drawText(content2, width / 12.0f, height * 2 / 9.0f,
                    paint);

            canvas.save();
            canvas.restore();
        }
        // Null when decoding failed. The caller then gets null bytes and fails the upload.
        return compressBitmap;
    }

    private Bitmap createQrCode(String content) {
        try {
            // content 为二维码内容
            BitMatrix bitMatrix;
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>(); //设置二维码的格式参数
            // UTF-8 character set, error correction level H, and a 2-module quiet margin.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.ERROR_CORRECTION, "H");
            //设置二维码的纠错级别为高H
            hst.put(EncodeHintType.MARGIN, "2");
            bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 500,
                    500, hst);
            //QR_CODE 为二维码的格式,500为二维码宽和高均是500个像素，hst为设置的参数。

            int width = 500;
            int height = 500;
            // Row-major pixel array: a set module at (x, y) becomes opaque black at index y·500+x,
            // and the rest opaque white.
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
        } catch (WriterException e) {
            // Null on an encoding failure. The dialog then shows an empty image view.
            return null;
        }
    }

    private void showEvaluateDialog() {
        // task_id is tried before taskId here, the reverse of loadTaskDetail. The QR text is
        // "evaluate,<type>,<taskId>,<caseId>", for example "evaluate,inspect,T1,C9".
        String taskId = police.getTask_id();
        if (TextUtils.isEmpty(taskId)) {
            taskId = police.getTaskId();
        }
        String content = "evaluate," + police.getType() + "," + taskId + "," + police.getCase_id();
        ImageView imageView = new ImageView(getHostActivity());
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
        imageView.setLayoutParams(params);
        imageView.setImageBitmap(createQrCode(content));
        new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.police_detail_evaluate_dialog_title))
                .setMessage(getString(R.string.police_detail_evaluate_dialog_message))
                .setView(imageView)
                .setPositiveButton(
                        getString(R.string.police_detail_evaluate_dialog_confirm),
                        (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void showFinishDialog() {
        // Only the confirm button starts the finish chain. Cancel just closes the dialog.
        new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.police_detail_finish_dialog_title))
                .setMessage(getString(R.string.police_detail_finish_dialog_message))
                .setNegativeButton(getString(R.string.police_detail_finish_dialog_cancel), null)
                .setPositiveButton(getString(R.string.police_detail_finish_dialog_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                submitFinish();
                            }
                        }).create().show();
    }

    /**
     * 导航到指定位置
     *
     * @param lat 纬度
     * @param lng 经度
     */
    private void navigateToLocation(double lat, double lng) {
        String pkg = "com.autonavi.minimap";
        // The URI carries the POI name from a string resource, the latitude and longitude passed
        // in, and dev=0. It is parsed with URI_INTENT_SCHEME into an intent for the installed
        // navigation app.
        if (isAppInstalled(getHostActivity(), pkg)) {
            Intent intent;
            try {
                intent = Intent.parseUri("androidamap://" +
                        "navi" +
                        "?sourceApplication=" +
                        "&poiname=" +
                        getString(R.string.police_detail_map_alarm_title) +
                        "&lat=" + lat +
                        "&lon=" + lng +
                        "&dev=" +
                        0, Intent.URI_INTENT_SCHEME);
                startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(R.string.police_detail_map_install_tip));
        }
    }

    /**
     * 提交任务完成
     */
    private void submitFinish() {
        // Switch and text state are copied into fields on the UI thread. The background upload and
        // every later step read those fields.
        compressImage = mSwitchCompat.isChecked();
        finishRequested = true;
        resultText = mResultET.getText().toString();
        passed = mPassSC.isChecked();
        String message = getString(R.string.police_detail_finish_task_tip) + 0 + "%";
        showLoading(message);
        // Compression, watermarking and the upload start on a background runner. Progress returns
        // through uiHandler messages.
        BackgroundTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadImagesThenFinish();
            }
        });
    }

    /**
     * 选择转单对象
     */
    private void showTransferDialog() {
        // The dialog and its list are built only once. Users added to the cache later appear only
        // after the fragment is recreated.
        if (thingsSelectDialog == null) {
            thingsSelectDialog = new ThingsSelectDialog(getHostActivity());
            thingsSelectDialog.setOnThingsSelectedListener(new ThingsSelectDialog.OnThingsSelectedListener() {
                @Override public void onThingsSelected(ThingsSelectDialog dialog, Things model) {
                    // The picker is hidden before the transfer request. transferTask receives the
                    // user's tid and display name.
                    dialog.hide();
                    transferTask(model.getTid(), DeviceManager.getInstance().getDisplayName(model));
                }
            });
            List<Things> userList =
                    ThingsManager.getInstance().getThingsCache().getAll();
            List<Things> thingsList = new ArrayList<>();
            // Only cache entries of type "user" are offered. Null entries and entries without a
            // type are skipped.
            for (Things things : userList) {
                if (things == null) {
                    continue;
                }
                if (things.getType() == null) {
                    continue;
                }
                if (!things.getType().equals("user")) {
                    continue;
                }
                thingsList.add(things);
            }
            thingsSelectDialog.setData(thingsList);
        }
        thingsSelectDialog.show();
    }

    /**
     * 打开导航界面
     */
    private void navigateToCase() {
        // A longitude of 0 means the case has no location. Otherwise the coordinates are converted
        // with CoordConverter before navigation, as everywhere the case point meets the map.
        if (police.getLocation_lon() == 0) {
            showToast(getString(R.string.police_detail_map_navigate));
        } else {
            double[] res =
                    CoordConverter.convert(police.getLocation_lat(),
                            police.getLocation_lon());
            navigateToLocation(res[0], res[1]);
        }
    }

    /**
     * 更新案件信息UI
     */
    private void updateRequestView() {
        if (request != null) {
            mRequestCL.setVisibility(View.VISIBLE);
            mRequestTitleTV.setText(request.getTitle());
            // A null note becomes "" so the text does not read "null".
            if (request.getReqNote() == null) {
                request.setReqNote("");
            }
            String content = getString(R.string.task_detail_request_id) + "："
                    + police.getReqId() + "\n"
                    + getString(R.string.task_detail_request_time) + "："
                    + request.getReqTime() + "\n"
                    + getString(R.string.task_detail_request_user_id) + "："
                    + request.getClientId() + "\n"
                    + getString(R.string.task_detail_request_name) + "："
                    + request.getName() + "\n"
                    + getString(R.string.task_detail_request_address) + "："
                    + request.getAddress() + "\n"
                    + getString(R.string.task_detail_request_contact) + "："
                    + request.getOnDuty() + "\n"
                    + getString(R.string.task_detail_request_contact_phone) + "："
                    + request.getOnDutyTel() + "\n"
                    + getString(R.string.task_detail_request_note) + "："
                    + request.getReqNote() + "\n";
            // One "label：value" line per field. trim drops the final newline.
            mRequestContentTV.setText(content.trim());
        } else {
            mRequestCL.setVisibility(View.GONE);
        }
        mScrollView.scrollTo(0, 0);
    }

    /**
     * 刷新所有接口
     */
    private void refreshAll() {
        // One loading indicator covers four requests that run in parallel. It is hidden only when
        // the task-detail answer posts message 88.
        showLoading();
        loadRequestInfo();
        loadProcessLogs();
        loadPictures();
        loadTaskDetail();
    }

    /**
     * 请求任务详情接口
     */
    private void loadTaskDetail() {
        // taskId is tried before task_id here.
        String taskId = police.getTaskId();
        if (TextUtils.isEmpty(taskId)) {
            taskId = police.getTask_id();
        }
        String cmd = "/task/get" + "?key=" + taskId;
        logger.info("loadInspectDetail cmd: " + cmd);
        new ApiRequest<PoliceDetail2>(cmd) {
            @Override
            public void onSuccess(PoliceDetail2 data) {
                if (null != data) {
                    policeDetail = data;
                    if (policeDetail.getBasic() != null) {
                        // Basic data from the server is merged into police, and the check list is
                        // parsed from the merged object.
                        police = Police.combine(policeDetail.getBasic(), police);
                    }
                    parseEvaluateResult();
                    try {
                        // Malformed check JSON is caught, so message 88 still re-renders the rest
                        // of the page.
                        parseCheckList();
                    } catch (JsonSyntaxException exception) {
                        exception.printStackTrace();
                    }
                    // The re-render is posted with a 500 ms delay and, through message 88, also
                    // hides the loading indicator. No message is posted when data is null.
                    uiHandler.sendEmptyMessageDelayed(88, 500);
                }
            }
        }.execute();
    }

    /**
     * 查询上传图片列表
     */
    private void loadPictures() {
        String anBusiness = "";
        String anProcess = "";
        try {
            String business = businessName;
            // The business label follows the same type rules as updateProcessName. A fixed suffix
            // is appended before encoding.
            if (taskType.equalsIgnoreCase("surs-ld")
                    || taskType.equalsIgnoreCase("surs-rm")) {
                business = "勘查现场";
            } else if (taskType.equalsIgnoreCase("test-ld")
                    || taskType.equalsIgnoreCase("test-rm")
                    || taskType.equalsIgnoreCase("test-rn")) {
                business = "测试";
            }
            anBusiness = URLEncoder.encode(business + "流程", "UTF-8");
            anProcess = URLEncoder.encode(processName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The encoded business label goes out as processName, and the encoded processName as
        // businessName.
        String cmd = "/acm/image-query"
                + "?loadId=" + police
                .getReqId()
                + "&processName=" + anBusiness
                + "&businessName=" + anProcess;
        logger.info("loadInspectProcess cmd: " + cmd);
        new ApiRequest<PictureBody>(cmd) {
            @Override
            public void onSuccess(PictureBody data) {
                super.onSuccess(data);
                if (null != data) {
                    // The images field is itself a JSON string and needs a second Gson parse into
                    // InspectPicture entries.
                    String picData = data.getImages();
                    if (!TextUtils.isEmpty(picData)) {
                        Type type = new TypeToken<List<InspectPicture>>() {
                        }
                                .getType();
                        List<InspectPicture> pictures =
                                new Gson().fromJson(picData, type);
                        if (null != pictures && pictures.size() > 0) {
                            // The stream host is used when the stream_protocol setting is on,
                            // otherwise the server host, as in every file URL here.
                            String ip = getAppConfig().getStreamHost();
                            int port = getAppConfig().getStreamPort();
                            if (!SettingsStore.getBoolean("stream_protocol")) {
                                ip = getAppConfig().getServerHost();
                                port = getAppConfig().getServerPort();
                            }
                            StringBuilder baseUrl = new StringBuilder()
                                    .append("http://")
                                    .append(ip)
                                    .append(":")
                                    .append(port)
                                    .append("/file/");
                            pictureUrls.clear();
                            for (InspectPicture picture : pictures
                            ) {
                                pictureUrls.add(baseUrl + picture.getPSId());
                            }
                            mPictureRecyclerView.setVisibility(View.VISIBLE);
                            pictureAdapter.notifyDataSetChanged();
                        } else {
                            // An empty parsed list hides the strip. An empty images string leaves
                            // it as it was.
                            mPictureRecyclerView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * 加载巡检流程
     */
    private void loadProcessLogs() {
        String cmd = "/acm/log-query"
                + "?loadId=" + police
                .getReqId()
                + "&type=" + (flowType);
        logger.info("loadInspectProcess cmd: " + cmd);
        new ApiRequest<List<InspectProcess>>(cmd) {
            @Override
            public void onSuccess(List<InspectProcess> data) {
                super.onSuccess(data);
                // An empty or missing log list hides the process section.
                if (null != data && data.size() > 0) {
                    mProcessCL.setVisibility(View.VISIBLE);
                    processAdapter.clear();
                    processAdapter.addAll(data);
                } else {
                    mProcessCL.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * 获取请求信息
     */
    private void loadRequestInfo() {
        String anBusiness = "";
        try {
            anBusiness = URLEncoder.encode(processName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String cmd = "/acm/req-list-detail"
                + "?loadId=" + police
                .getReqId()
                + "&type=" + anBusiness;
        logger.info("loadInspectRequest cmd: " + cmd);
        new ApiRequest<InspectRequest>(cmd) {
            @Override
            public void onSuccess(InspectRequest data) {
                super.onSuccess(data);
                // Stored even when null, so updateRequestView hides the section.
                request = data;
                updateRequestView();
            }
        }.execute();
    }

    /**
     * 签名
     */
    private void signature() {
        new SignatureDialog(getHostActivity())
                .setOnSignatureListener(new SignatureDialog.OnSignatureListener() {
                    @Override
                    public void onSignature(SignatureDialog dialog, Bitmap bitmap) {
                        dialog.dismiss();
                        // Kept without a watermark. drawSignatureWatermark adds one when
                        // uploading.
                        signatureBitmap = bitmap;
                        mSignatureIV.setImageBitmap(signatureBitmap);
                    }
                })
                .show();
    }

    /**
     * 给签名图片添加时间水印文字
     *
     * @param srcBitmap 原图
     * @return 添加水印后的图片
     */
    private Bitmap drawSignatureWatermark(Bitmap srcBitmap) {
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Bitmap compressBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(compressBitmap);
        Paint paint = new Paint();
        // Text size is 4% of the diagonal. Example: 600x400 has a diagonal of about 721, giving
        // 28.
        int textSize = (int) (Math.sqrt(width * width + height * height)
                * 40
                / 1000.0);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);
        String content = TimeUtils.getCurrentTime();
        paint.setColor(
                Color.parseColor("#FFE0E0E0"));
        // The canvas is rotated −45° so the time runs diagonally. Eight copies are drawn, stepping
        // width/8 along x and height·5/12 along y. For 600x400 the start is (−200, 66) and the
        // step is (75, 166); the int divisions truncate.
        canvas.rotate(-45);
        float startX = -height / 2;
        float startY = height / 3 / 2;
        for (int i = 0; i < 8; i++) {
            canvas.drawText(content, startX, startY, paint);
            startX += width / 8;
            startY += height * 5 / 12;
        }
        // Rotating back leaves the canvas unrotated before it is released.
        canvas.rotate(45);
        canvas.save();
        canvas.restore();
        // Called from the upload background thread, so the preview update is posted to the main
        // thread.
        uiHandler.post(() -> mSignatureIV.setImageBitmap(compressBitmap));
        return compressBitmap;
    }

    /**
     * 解析巡检项目数据
     */
    private void parseCheckList() {
        // Expects JSON of the form head → title → subTitle → value. Each head becomes a
        // PoliceCheck whose list holds one item per subTitle, with the title as the item's head
        // title. A plain string value means normal.
        if (police == null) {
            return;
        }
        String taskStr = police.getTask();
        if (TextUtils.isEmpty(taskStr)) {
            return;
        }
        Type type =
                new TypeToken<Map<String, Map<String, Map<String, Object>>>>() {
                }
                        .getType();
        Map<String, Map<String, Map<String, Object>>> task = new Gson().fromJson(taskStr,
                type);
        if (null == task || task.size() <= 0) {
            return;
        }
        List<PoliceCheck> inspectChecks =
                new ArrayList<>();
        for (String headTitle : task.keySet()) {
            PoliceCheck head = new PoliceCheck(headTitle);
            List<PoliceCheck> checkList = new ArrayList<>();
            Map<String, Map<String, Object>> taskHead =
                    task.get(headTitle);
            for (String title : taskHead.keySet()) {
                Map<String, Object> taskTitle = taskHead.get(title);
                for (String subTitle : taskTitle.keySet()) {
                    PoliceCheck check =
                            new PoliceCheck(title);
                    check.setTitle(subTitle);
                    Object content = taskTitle.get(subTitle);
                    if (content instanceof String) {
                        check.setNormal(true);
                    } else {
                        Map<String, Object> object =
                                (Map<String, Object>) content;
                        if (null != object) {
                            String status = (String) object.get("status");
                            // A status containing the abnormal marker literal marks the item
                            // abnormal. A missing or other status counts as normal.
                            if (!TextUtils.isEmpty(status) && status.contains("不正常")) {
                                check.setNormal(false);
                            } else {
                                check.setNormal(true);
                            }
                            Object number = object.get("number");
                            if (null != number) {
                                try {
                                    // Gson maps untyped JSON numbers to Double, so 3 arrives as
                                    // 3.0 and becomes 3. A numeric string is parsed. An
                                    // unparseable string leaves the number unchanged.
                                    if (number instanceof String) {
                                        check.setNumber(Integer.parseInt((String) number));
                                    } else if (number instanceof Double) {
                                        check.setNumber(((Double) number).intValue());
                                    } else if (number instanceof Integer) {
                                        check.setNumber((Integer) number);
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    checkList.add(check);
                }
            }
            head.setList(checkList);
            inspectChecks.add(head);
        }
        // Replaces the list whenever the task string is non-empty, so unsent edits are lost on the
        // next detail load.
        police.setCheckList(inspectChecks);
    }

    /**
     * 解析勘查结果
     */
    private void parseEvaluateResult() {
        if (police == null) {
            return;
        }
        // The note is expected to be JSON of the form {"resultdata":{"result":…}}. The pass
        // literal sets passed; any other non-empty result clears it.
        String result = police.getNote();
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("resultdata")) {
                JSONObject object = jsonObject.getJSONObject("resultdata");
                if (object.has("result")) {
                    Object value = object.get("result");
                    if (!TextUtils.isEmpty((String) value)) {
                        String string = (String) value;
                        if (string.equalsIgnoreCase("通过")) {
                            passed = true;
                        } else {
                            passed = false;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A note that is not JSON is ignored, and passed keeps its previous value.
            e.printStackTrace();
        }
    }

    /**
     * 上报任务状态变化接口
     *
     * @param state     状态
     */
    private void reportStatusChange(String state) {
        String anUser = "";
        String anCmd = "";
        String userAlias = getAppConfig().getUserName();
        try {
            anUser = URLEncoder.encode(userAlias, "UTF-8");
            // The status text is businessName plus a suffix for accept, arrive or finish. Every
            // other state, transfer included, gets the fourth suffix.
            if (state.equalsIgnoreCase("accept")) {
                anCmd = URLEncoder.encode(businessName + "接收", "UTF-8");
            } else if (state.equalsIgnoreCase("arrive")) {
                anCmd = URLEncoder.encode(businessName + "到达", "UTF-8");
            } else if (state.equalsIgnoreCase("finish")) {
                anCmd = URLEncoder.encode(businessName + "完成", "UTF-8");
            } else {
                anCmd = URLEncoder.encode(businessName + "派单", "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String cmd = "/acm/status-change"
                + "?key=" + police
                .getReqId() + "&type="
                + police.getType() + "&state=" + state
                + "&taskid=" + police
                .getTask_id() + "&user=" + anUser
                + "&status=" + anCmd;
        logger.info("上报更新状态 cmd: " + cmd);
        new ApiRequest<Object>(cmd) {
            @Override
            public void onResponse(int code, String data, String msg) {
                super.onResponse(code, data, msg);
                // What follows a 200 depends on the state. Accept and arrive refresh after 200 ms,
                // and arrive first reports client data for flow types 2 and 5. Finish shows 97%
                // and continues with uploadTaskNote. Transfer shows a toast and leaves the screen.
                if (code == 200) {
                    if (state.equalsIgnoreCase("accept")) {
                        uiHandler.sendEmptyMessageDelayed(99, 200);
                    } else if (state.equalsIgnoreCase("arrive")) {
                        if (flowType == 2 || flowType == 5) {
                            reportClientData("arrive");
                            uiHandler.sendEmptyMessageDelayed(99, 200);
                        } else {
                            uiHandler.sendEmptyMessageDelayed(99, 200);
                        }
                    } else if (state.equalsIgnoreCase("finish")) {
                        String message =
                                App.getContext().getString(R.string.police_detail_finish_task_tip)
                                + "97%";
                        showLoading(message);
                        uploadTaskNote();
                    } else if (state.equalsIgnoreCase("transfer")) {
                        hideLoading();
                        showToast(R.string.task_detail_transfer_succeed_tip);
                        goBack();
                    }
                } else {
                    // Any non-200 answer ends the loading with the accept-failed toast, whatever
                    // the state.
                    hideLoading();
                    showToast(R.string.task_detail_accept_failed);
                }
            }
        }.execute();
    }

    /**
     * 接单
     */
    private void acceptTask() {
        showLoading();
        String anUser = "";
        String anFtype = "";
        String anPlaneId = "";
        String anNote = "";
        String userAlias = getAppConfig().getUserName();
        try {
            anUser = URLEncoder.encode(userAlias, "UTF-8");
            anFtype = URLEncoder.encode(businessName + "流程", "UTF-8");
            anNote = URLEncoder.encode(
                    userAlias + "接收" + businessName + "任务", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The isopeversion6 flag is copied from the app config into the query, as in arrive,
        // transfer and finish.
        boolean useNewApi = getAppConfig().isOpeVersion6();
        if (useNewApi) {
            anPlaneId = "&isopeversion6=true";
        } else {
            anPlaneId = "&isopeversion6=false";
        }
        // key is the task id, fkey the request id, and ftype the flow type.
        String cmd = "/task/accept"
                + "?key=" + police
                .getTask_id() + "&type=" + police.getType()
                + "&fkey=" + police.getReqId()
                + "&operator=" + anUser
                + "&ftype=" + flowType
                + "&processname=" + anFtype
                + "&note=" + anNote
                + anPlaneId;
        logger.info("接受任务cmd: " + cmd);
        new ApiRequest<Object>(cmd) {
            @Override
            public void onResponse(int code, String data, String msg) {
                super.onResponse(code, data, msg);
                if (code == 200) {
                    // Accept counts as done only after the status-change report. That report
                    // triggers the refresh.
                    reportStatusChange("accept");
                } else {
                    hideLoading();
                    showToast(getString(R.string.task_detail_accept_failed));
                }
            }
        }.execute();
    }

    /**
     * 校验是否在到达地点指定范围内
     */
    private void checkArriveDistance() {
        // Ends the loading that startArriveCheck showed, whatever the outcome.
        hideLoading();
        // A zero coordinate means the case location or the current fix is missing, and a toast
        // reports which one.
        if (police.getLocation_lat() == 0 || police.getLocation_lon() == 0) {
            showToast(R.string.police_detail_arrive_desc_location_empty);
            return;
        }
        if (currentLat == 0 || currentLng == 0) {
            showToast(R.string.police_detail_arrive_current_location_empty);
            return;
        }
        double[] res = CoordConverter.convert(police.getLocation_lat(),
                police.getLocation_lon());
        LatLng desc =
                new LatLng(res[0], res[1]);
        LatLng current = new LatLng(currentLat, currentLng);
        // Straight-line distance in metres between the converted case point and the current fix,
        // compared directly with police.getDistance(). Example: limit 500, distance 620 gives the
        // far toast; 320 goes on to arriveTask.
        float distance = AMapUtils.calculateLineDistance(desc, current);
        if (distance > police.getDistance()) {
            showToast(R.string.police_detail_arrive_far_location);
        } else {
            arriveTask();
        }
    }

    /**
     * 开始到达校验任务
     */
    private void startArriveCheck() {
        // A limit of 0 skips the location check entirely.
        if (police.getDistance() == 0) {
            arriveTask();
        } else if (locationClient == null) {
            showToast(R.string.police_detail_arrive_current_location_empty);
        } else {
            // The check waits for the next good fix. startLocation is called again so that fix
            // comes sooner.
            pendingArriveCheck = true;
            showLoading();
            locationClient.startLocation();
        }
    }

    /**
     * 到达任务
     */
    private void arriveTask() {
        showLoading();
        String anUser = "";
        String anFtype = "";
        String anPlaneId = "";
        String anNote = "";
        String userAlias = getAppConfig().getUserName();
        try {
            anUser = URLEncoder.encode(userAlias, "UTF-8");
            anFtype = URLEncoder.encode(businessName + "流程", "UTF-8");
            anNote = URLEncoder.encode(businessName + "流程任务到达", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean useNewApi = getAppConfig().isOpeVersion6();
        if (useNewApi) {
            anPlaneId = "&isopeversion6=true";
        } else {
            anPlaneId = "&isopeversion6=false";
        }
        String cmd = "/task/arrive"
                + "?key=" + police
                .getTask_id() + "&type=" + police.getType()
                + "&fkey=" + police.getReqId()
                + "&operator=" + anUser
                + "&ftype=" + flowType
                + "&processname=" + anFtype
                + "&note=" + anNote
                + anPlaneId;
        logger.info("到达任务cmd: " + cmd);
        new ApiRequest<Object>(cmd) {
            @Override
            public void onResponse(int code, String data, String msg) {
                super.onResponse(code, data, msg);
                if (code == 200) {
                    // As with accept, the status-change report performs the refresh.
                    reportStatusChange("arrive");
                } else {
                    hideLoading();
                    showToast(getString(R.string.task_detail_arrive_failed));
                }
            }
        }.execute();
    }

    /**
     * 转单
     *
     * @param toUser 接收人ID
     * @param toName 接收人名称
     */
    private void transferTask(String toUser, String toName) {
        showLoading();
        String anUser = "";
        String anFtype = "";
        String anPlaneId = "";
        String anNote = "";
        String userAlias = getAppConfig().getUserName();
        try {
            anUser = URLEncoder.encode(userAlias, "UTF-8");
            anFtype = URLEncoder.encode(businessName + "流程", "UTF-8");
            // The note names both the current user and the target user, and is URL-encoded like
            // the other parameters.
            anNote = URLEncoder
                    .encode("[" + userAlias + "]" + "的" + businessName + "任务转给["
                            + toName + "]", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean useNewApi = getAppConfig().isOpeVersion6();
        if (useNewApi) {
            anPlaneId = "&isopeversion6=true";
        } else {
            anPlaneId = "&isopeversion6=false";
        }
        String cmd = "/task/transfer"
                + "?key=" + police
                .getTask_id() + "&to=" + toUser + "&type=" + police.getType()
                + "&fkey=" + police.getReqId()
                + "&operator=" + anUser
                + "&ftype=" + flowType
                + "&processname=" + anFtype
                + "&note=" + anNote
                + anPlaneId;
        logger.info("转单cmd:" + cmd);
        new ApiRequest<Object>(cmd) {
            @Override
            public void onResponse(int code, String data, String msg) {
                super.onResponse(code, data, msg);
                if (code == 200) {
                    // Success goes through the transfer status change, which toasts and leaves the
                    // screen.
                    reportStatusChange("transfer");
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                super.onFailure(errorCode, error);
                // Only a transport failure shows the transfer-failed toast here.
                hideLoading();
                showToast(getString(R.string.task_detail_transfer_failed));
            }
        }.execute();
    }

    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public SpaceItemDecoration(int space) {
            // Converted from dp to pixels once, when the decoration is created.
            this.spacing = ScreenUtils.dp2px(space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {

            int itemCount = pictureAdapter.getItemCount();
            int itemPosition = parent.getChildAdapterPosition(view);
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing;
            // Every item has spacing on the left, top and bottom; all but the last also get it on
            // the right. With three items, items 0 and 1 get right spacing and item 2 none.
            if (itemPosition == itemCount - 1) {
                outRect.right = 0;
            } else {
                outRect.right = spacing;
            }
        }
    }

    /**
     * 展示评价签名图片
     *
     * @param signature 签名图片
     */
    private void showEvaluateImage(Bitmap signature) {
        mEvaluateIV.setImageBitmap(signature);
    }

    /**
     * 通过GET方式获取上传的签名图片文件
     *
     * @param fid 图片ID
     */
    private void loadSignatureImage(String fid) {
        // Runs on the worker thread from loadSignatureAsync, because the URL read blocks. The
        // decoded bitmap is handed to the UI thread.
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
            StringBuilder baseUrl = new StringBuilder()
                    .append("http://")
                    .append(ip)
                    .append(":")
                    .append(port)
                    .append("/file/");
            URL uri = new URL(baseUrl.toString() + fid);
            // Builds the file URL from the same host choice and /file/ base as the pictures, then
            // appends the fid.
            InputStream in = uri.openStream();
            Bitmap signature = BitmapFactory.decodeStream(in);
            in.close();
            getHostActivity().runOnUiThread(() -> showEvaluateImage(signature));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询签名图片
     *
     * @param fid 图片ID
     */
    private void loadSignatureAsync(String fid) {
        // A null fid means there is no signature, so no thread is started.
        if (null == fid) {
            return;
        }
        new Thread(() -> loadSignatureImage(fid)).start();
    }

    /**
     * 更新流程名称
     */
    private void updateProcessName() {
        // Survey and test types get fixed labels. Every other type keeps processName as the label.
        businessName = processName;
        switch (taskType) {
            case "surs-ld":
            case "surs-rm":
                businessName = "勘查现场";

                break;
            case "test-ld":
            case "test-rm":
            case "test-rn":
                businessName = "测试";

                break;
            default:
                break;
        }
    }

    /**
     * Copies typed numbers into the model item in the selected tab at checkIndex, so
     * buildCheckTaskJson sends them.
     */
    private class CheckNumberWatcher implements TextWatcher {
        private int checkIndex;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int length) {
            // Empty text is ignored, so clearing a cell keeps the old number. Non-numeric text is
            // caught, and an index past the list end is skipped.
            String content = s.toString().trim();
            if (!TextUtils.isEmpty(content)) {
                PoliceCheck policeCheck =
                        police.getCheckList().get(checkTabIndex);
                if (policeCheck == null || policeCheck.getList() == null) {
                    return;
                }
                if (policeCheck.getList().size() > checkIndex) {
                    try {
                        policeCheck.getList().get(checkIndex)
                                .setNumber(Integer.parseInt(content));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Downloads a viewer picture and saves it as a JPEG in external storage, then registers it
     * with the gallery.
     */
    private class SaveImageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                // 10 s connect timeout. Anything other than 200 skips the save and returns null.
                conn.setConnectTimeout(10000);// 设置超时
                conn.setRequestMethod("GET");
                if (conn.getResponseCode() == 200) {
                    inputStream = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    // Saved to <external storage>/<package name>/download/<current millis>.jpg.
                    // The folder is created when missing.
                    String localPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/" + getHostActivity().getPackageName() + "/download/";
                    File dirs = new File(localPath);
                    if (!dirs.exists()) {
                        dirs.mkdirs();
                    }
                    String imgPath = localPath + System.currentTimeMillis() + ".jpg";
                    File f = new File(imgPath);
                    // An existing file with the same name is deleted and recreated before writing.
                    if (!f.exists()) {
                        f.createNewFile();
                    } else {
                        f.delete();
                        f.createNewFile();
                    }
                    FileOutputStream outputStream = new FileOutputStream(f);
                    bufferedOutputStream =
                            new BufferedOutputStream(outputStream);
                    // The download is re-encoded as JPEG at quality 100. An undecodable download
                    // gives a null bitmap, whose exception the catch turns into a null result.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    inputStream.close();
                    conn.disconnect();
                    return imgPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(bufferedOutputStream);
                closeQuietly(inputStream);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        private void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(String imgPath) {
            super.onPostExecute(imgPath);
            // A null or empty path means any failure above and gives the failure toast.
            if (TextUtils.isEmpty(imgPath)) {
                showToast(getString(R.string.ez_play_image_save_failed));
            } else {
                // 在相册显示
                showToast(getString(R.string.hm_play_image_save));
                try {
                    // Also inserts the saved file into the media store so it shows in the gallery,
                    // titled with the current millis.
                    MediaStore.Images.Media.insertImage(getHostActivity().getContentResolver(
                    ), imgPath,
                            String
                                    .valueOf(
                                            System.currentTimeMillis()),
                            "description");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示受理确认对话框
     */
    private void showAcceptDialog() {
        new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.police_detail_accept_dialog_title))
                .setMessage(getString(R.string.police_detail_accept_dialog_message))
                .setNegativeButton(getString(R.string.police_detail_accept_dialog_cancel)
                        , null)
                .setPositiveButton(getString(R.string.police_detail_accept_dialog_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only the confirm button sends the accept request.
                                acceptTask();
                            }
                        }).create().show();
    }

    /**
     * 查询附近人员并添加到地图
     */
    private void loadNearbyClients() {
        // Marked as loaded before the request, so a failed query is not retried.
        nearbyLoaded = true;
        // "alarm" asks for guards, "trouble" and "run" ask for workers, and every other type asks
        // for both roles.
        String role = police.getType().equals("alarm") ? "guard"
                : !police.getType().equals("trouble") && !police.getType().equals("run")
                ? "guard,worker" : "worker";
        // Queries around the current fix with offline=true, and the distance and limit values
        // passed as they stand.
        String cmd = "/user/list-nearby"
                + "?lat=" + currentLat
                + "&lon=" + currentLng
                + "&role=" + role
                + "&offline=true&distance=50000000&limit=100";
        new ApiRequest<List<PoliceNearClient>>(cmd) {
            @Override
            public void onSuccess(List<PoliceNearClient> data) {
                if (data != null && data.size() > 0) {
                    addNearbyMarkers(data);
                }
            }
        }.execute();
    }

    /**
     * 添加地图上的坐标点
     *
     * @param personList 坐标点位置
     */
    private void addNearbyMarkers(List<PoliceNearClient> personList) {
        for (PoliceNearClient person : personList) {
            // The coordinate strings are parsed and converted before being placed on the map, like
            // the case point.
            double[] res = CoordConverter.convert(
                    Double.parseDouble(person.getLat()),
                    Double.parseDouble(person.getLon()));
            addPoliceMarker(person.getName(), person.isOnline(), res[0], res[1]);
        }
    }

    /**
     * 添加地图上的坐标点Marker
     *
     * @param name       用户名
     * @param online     是否在线
     * @param descLatLng 目标位置
     */
    private void addPoliceMarker(String name, boolean online, double... descLatLng) {
        // Offline users get a separate avatar icon. Only the first two varargs, latitude and
        // longitude, are read.
        int res;
        if (!online) {
            res = R.mipmap.ic_police_avatar_offline;
        } else {
            res = R.mipmap.ic_police_avatar;
        }
        aMap.addMarker(new MarkerOptions().position(new LatLng(descLatLng[0],
                descLatLng[1])).title(name).icon(BitmapDescriptorFactory.fromResource(res)));
    }

    /**
     * 展示到达询问弹窗
     */
    private void showArriveDialog() {
        new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.police_detail_arrive_dialog_title))
                .setMessage(getString(R.string.police_detail_arrive_dialog_message))
                .setNegativeButton(getString(R.string.police_detail_arrive_dialog_cancel)
                        , null)
                .setPositiveButton(getString(R.string.police_detail_arrive_dialog_confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Confirming starts the distance check, not the arrive request
                                // directly.
                                startArriveCheck();
                            }
                        }).create().show();
    }

    /**
     * 上报客户状态数据
     */
    private void reportClientData(String state) {
        // Builds {"Req":{…},"client":{…}} by string concatenation. ReqNo is the request id and
        // ReqFrom is APP. Inspect gets the inspect business name and description literals; every
        // other type gets the repair ones.
        StringBuilder event = new StringBuilder()
                .append("{")
                .append("\"ReqNo\":\"").append(police.getReqId()).append("\",")
                .append("\"ReqFrom\":\"APP\",");
        if (police.getType().equals("inspect")) {
            event.append("\"BusinessName\":\"巡检\",");
            event.append("\"ReqDesc\":\"巡检更新\",");
        } else {
            event.append("\"BusinessName\":\"维修\",");
            event.append("\"ReqDesc\":\"维修更新\",");
        }
        event.append("\"ReqType\":\"更新\"")
                .append("}");

        StringBuilder status = new StringBuilder();
        status.append("{");
        if (police.getType().equals("inspect")) {
            // On arrive the status key holds a plain value. Any other state sends
            // {"del":"true","v":…}, so finishing reports the same value with the del flag.
            if (state.equals("arrive")) {
                status.append("\"" + "状态\":\"" + "巡检\"");
            } else {
                status.append("\"" + "状态\":{\"del\":\"true\",\"v\":\"" + "巡检\"}");
            }
        } else {
            if (state.equals("arrive")) {
                status.append("\"" + "状态\":\"" + "故障\"");
            } else {
                status.append("\"" + "状态\":{\"del\":\"true\",\"v\":\"" + "故障\"}");
            }
        }
        status.append("}");

        StringBuilder builder = new StringBuilder()
                .append("{")
                .append("\"Req\":").append(event)
                .append(",\"client\":").append(status)
                .append("}");

        try {
            // The id is the client id of the loaded request, or empty if no request has arrived.
            // The whole JSON is URL-encoded into the data parameter.
            String cmd = "/acw/report" + "?type=clientdata" + "&id=" + (request != null ?
                    request.getClientId() : "") +
                    "&data=" + URLEncoder.encode(builder.toString(), "UTF-8");
            logger.info(cmd);
            new ApiRequest<Object>(cmd) {
                @Override
                public void onFinish() {
                    super.onFinish();
                }
            }.execute();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新UI
     */
    private void updateView() {
        if (police != null) {
            // taskId is tried before task_id, as in loadTaskDetail.
            String task_id = police.getTaskId();
            if (TextUtils.isEmpty(task_id)) {
                task_id = police.getTask_id();
            }
            mTaskIdTV.setText(task_id);
            // Only non-empty times are listed, one per line. trim removes the trailing newline
            // when the close time is absent.
            StringBuilder progress = new StringBuilder();
            String chargeName = police.getAccept_name();
            if (!TextUtils.isEmpty(chargeName)) {
                progress.append(getString(R.string.police_detail_charge_name))
                        .append(chargeName).append("\n");
            }
            String assignTime = police.getAssign_time();
            if (!TextUtils.isEmpty(assignTime)) {
                progress.append(getString(R.string.police_detail_assign_time))
                        .append(assignTime).append("\n");
            }
            String acceptTime = police.getAccept_time();
            if (!TextUtils.isEmpty(acceptTime)) {
                progress.append(getString(R.string.police_detail_accept_time))
                        .append(acceptTime).append("\n");
            }
            String arriveTime = police.getArrive_time();
            if (!TextUtils.isEmpty(arriveTime)) {
                progress.append(getString(R.string.police_detail_arrive_time))
                        .append(arriveTime).append("\n");
            }
            String closeTime = police.getClose_time();
            if (!TextUtils.isEmpty(closeTime)) {
                progress.append(getString(R.string.police_detail_close_time))
                        .append(closeTime);
            }
            mProgressTV.setText(progress.toString().trim());

            String content = police.getContent();
            if (!TextUtils.isEmpty(content)) {
                // CRLF becomes LF, and both ASCII and full-width semicolons are removed before
                // display.
                content = content.replaceAll("\\r\\n", "\n");
                content = content.replaceAll(";", "");
                content = content.replaceAll("；", "");
                mContentTV.setText(content);
            }
        }
        // Every section starts hidden. The status branch switches sections on, and the flowType
        // switch below can switch them off again.
        boolean accept = false;
        boolean check = false;
        boolean image = false;
        boolean result = false;
        boolean video = false;
        boolean map = false;
        boolean evaluate = false;
        // All action buttons are reset first, so a status change since the last render leaves no
        // stale buttons.
        canEditCheck = false;
        mEvaluateTV.setVisibility(View.GONE);
        mEvaluateLayout.setVisibility(View.GONE);
        mAcceptTV.setVisibility(View.GONE);
        mArriveTV.setVisibility(View.GONE);
        mTransferTV.setVisibility(View.GONE);
        mFinishTV.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(police.getStatus())) {
            // Assigned shows only the accept button, plus the video list and the map.
            if (police.getStatus().equalsIgnoreCase("assigned")) {
                mStatusTV.setText(getString(R.string.police_tab_assigned));
                mStatusTV.setBackground(
                        getResources().getDrawable(R.drawable.bg_police_status_assigned));
                mTaskIdTV.setTextColor(getResources().getColor(R.color.police_wait));
                mAcceptTV.setVisibility(View.VISIBLE);
                accept = true;
                video = true;
                map = true;
            } else if (police.getStatus().equalsIgnoreCase("accepted")) {
                // 执行中状态
                mStatusTV.setText(getString(R.string.police_tab_accepted));
                mStatusTV.setBackground(
                        getResources().getDrawable(R.drawable.bg_police_status_accepted));
                mTaskIdTV.setTextColor(getResources().getColor(R.color.police_progress));
                // Accepted without an arrive time shows arrive and transfer. Once arrived, finish
                // replaces them and the check, photo and result sections become editable.
                if (TextUtils.isEmpty(police.getArrive_time())) {
                    mArriveTV.setVisibility(View.VISIBLE);
                    mTransferTV.setVisibility(View.VISIBLE);
                } else {
                    mFinishTV.setVisibility(View.VISIBLE);
                    canEditCheck = true;

                    check = true;
                    image = true;
                    result = true;
                }
                accept = true;
                video = true;
                map = true;
            } else if (police.getStatus().equalsIgnoreCase("finished")) {
                mStatusTV.setText(getString(R.string.police_tab_finish));
                mStatusTV.setBackground(
                        getResources().getDrawable(R.drawable.bg_police_status_finish));
                mTaskIdTV.setTextColor(getResources().getColor(R.color.police_finish));
                // Finished shows checks and the result read-only. The evaluation area is offered
                // for the six tracked task types.
                check = true;
                result = true;
                mResultET.setEnabled(false);
                if (taskType.equalsIgnoreCase("inspect")
                        || taskType.equalsIgnoreCase("trouble")
                        || taskType.equalsIgnoreCase("install")
                        || taskType.equalsIgnoreCase("shifting")
                        || taskType.equalsIgnoreCase("stop")
                        || taskType.equalsIgnoreCase("run")) {
                    evaluate = true;
                }

                // An empty stored result shows a placeholder string instead.
                if (TextUtils.isEmpty(police.getResult())) {
                    mResultET.setText(getString(R.string.police_detail_result_empty));
                } else {
                    mResultET.setText(police.getResult());
                }
            }
        }

        mRequestUserInfoTV.setVisibility(View.VISIBLE);
        // Flow 0 hides the client info, chat and map. Flow 1 hides chat, map and video only for
        // surs-rm. Flow 3 hides the info, chat, map and video. Flow 4 hides only the info.
        switch (flowType) {
            case 0:
                mRequestUserInfoTV.setVisibility(View.INVISIBLE);
                accept = false;
                map = false;
                break;
            case 1:
                if (taskType.equalsIgnoreCase("surs-rm")) {
                    accept = false;
                    map = false;
                    video = false;
                }
                break;
            case 3:
                mRequestUserInfoTV.setVisibility(View.INVISIBLE);
                accept = false;
                map = false;
                video = false;
                break;
            case 4:
                mRequestUserInfoTV.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        if (accept) {
            setToolbarRightIcon(R.drawable.ic_toolbar_group);
        } else {
            setToolbarRightIcon(null);
        }

        // The check section needs both the flag and at least one parsed head. The first tab's
        // items are loaded by default.
        if (check && police.getCheckList() != null && police.getCheckList().size() > 0) {
            mCheckLayout.setVisibility(View.VISIBLE);
            mTabIndicatorView.setTabs(police.getCheckList());
            PoliceCheck checkFirst = police.getCheckList().get(0);
            if (checkFirst != null && checkFirst.getList() != null) {
                checkAdapter.clear();
                checkAdapter.addAll(checkFirst.getList());
            }
        } else {
            mCheckLayout.setVisibility(View.GONE);
        }

        mImageLayout.setVisibility(image ? View.VISIBLE : View.GONE);
        // The first render seeds the add-photo slot into an empty grid.
        if (imageAdapter != null && imageAdapter.getCount() == 0) {
            addEmptyImageItem();
        }

        // The signature area follows the photo section's visibility.
        mSignatureCL.setVisibility(image ? View.VISIBLE : View.GONE);

        if (result) {
            mResultCL.setVisibility(View.VISIBLE);
            if (passed) {
                mPassResultTV.setText(getString(R.string.task_detail_survey_pass));
            } else {
                mPassResultTV.setText(getString(R.string.task_detail_survey_reject));
            }
            // The pass switch is offered only for survey types, and it is hidden once the task is
            // finished even though the label stays.
            if (taskType.equalsIgnoreCase("surs-ld")
                    || taskType.equalsIgnoreCase("surs-rm")) {
                mPassResultTV.setVisibility(View.VISIBLE);
                mPassSC.setVisibility(View.VISIBLE);
            } else {
                mPassResultTV.setVisibility(View.INVISIBLE);
                mPassSC.setVisibility(View.INVISIBLE);
            }
            if (police.getStatus().equalsIgnoreCase("finished")) {
                mPassSC.setVisibility(View.INVISIBLE);
            }
        } else {
            mResultCL.setVisibility(View.GONE);
        }

        // Also needs the video permission. The list keeps group members of type "device" whose
        // part id equals the fixed literal.
        if (video && getAppConfig().getPermission().videoEnabled) {
            mListView.setVisibility(View.VISIBLE);
            Things group = ThingsManager.getInstance().getThingsCache().get(police.getGroup_tid());
            if (null != group && DeviceManager.getInstance().getDetail(group) != null
                    && DeviceManager.getInstance().getDetail(group).getRuntime() != null) {
                Map<String, ?> things =
                        DeviceManager.getInstance().getDetail(group).getRuntime().getMembers();
                List<Things> list = new ArrayList<>();
                for (String deviceTid : things.keySet()) {
                    Things device = ThingsManager.getInstance().getThingsCache().get(deviceTid);
                    if (device != null && (device.getType() != null
                            && device.getType().equals("device")) &&
                            (device.getPartId() != null && device.getPartId().equals("2000"))) {
                        list.add(device);
                    }
                }
                // Refilled only when the group detail and its runtime are available. Otherwise the
                // previous rows stay.
                videoAdapter.clear();
                videoAdapter.addAll(list);
            }
        } else {
            mListView.setVisibility(View.GONE);
        }

        if (map) {
            mMapLayout.setVisibility(View.VISIBLE);
            // The route is drawn here once both positions are known, since the fix may arrive
            // before the task detail.
            addCaseMarker();
            if (!routePlanned) {
                drawRoute();
            }
        } else {
            mMapLayout.setVisibility(View.GONE);
        }

        if (evaluate) {
            // Without an evaluation id the QR button is offered. Otherwise the stored scores are
            // shown divided by 10 (45 becomes 4.5 stars), and the signature is fetched.
            if (TextUtils.isEmpty(police.getEvaluate_tid())) {
                mEvaluateTV.setVisibility(View.VISIBLE);
            } else {
                mEvaluateLayout.setVisibility(View.VISIBLE);
                mQualityRbr.setRating(police.getEvaluateQuality() / 10.0f);
                mAttitudeRbr.setRating(police.getEvaluateAttitude() / 10.0f);
                mSpeedRbr.setRating(police.getEvaluateSpeed() / 10.0f);
                mEvaluateEt.setText(police.getEvaluateNote());
                loadSignatureAsync(police.getEvaluateSignatureFid());
            }
        }
        mScrollView.scrollTo(0, 0);
    }

    /**
     * 添加案件坐标点
     */
    private void addCaseMarker() {
        // A longitude of 0 means no case location, and no marker is added.
        if (police.getLocation_lon() != 0) {
            double[] res = CoordConverter.convert(police.getLocation_lat(),
                    police.getLocation_lon());
            aMap.addMarker(new MarkerOptions().position(new LatLng(res[0], res[1]))
                    .title(getString(R.string.police_detail_map_alarm_title))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_police_detail_map_case
                    )));
        }
    }

    /**
     * 绘制路线规划
     */
    private void drawRoute() {
        // Requires the case latitude and the current latitude to be non-zero. The flag is set
        // before the asynchronous search, so concurrent callers do not start a second one.
        if (0 != police.getLocation_lat() && 0 != currentLat) {
            routePlanned = true;
            logger.info("路线规划 " + "案件经纬度：[" + police.getLocation_lat() +
                    "," + police.getLocation_lon() + "]");
            logger.info("路线规划 " + "当前经纬度：[" + currentLat +
                    "," + currentLng + "]");
            RouteSearch routeSearch = new RouteSearch(getHostActivity());
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult result, int errorCode) {

                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
                    // An empty result leaves the map unchanged.
                    if (result == null || result.getPaths() == null || result.getPaths().isEmpty()) {
                        return;
                    }
                    // Only the first driving path is drawn, with intermediate node markers hidden.
                    // The camera zooms to fit the route.
                    DrivePath drivePath = result.getPaths().get(0);
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                            getHostActivity(),
                            aMap,
                            drivePath,
                            result.getStartPos(),
                            result.getTargetPos(),
                            null
                    );
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                }

                @Override
                public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

                }

                @Override
                public void onRideRouteSearched(RideRouteResult result, int errorCode) {

                }
            });

            double[] res = CoordConverter.convert(police.getLocation_lat(),
                    police.getLocation_lon());
            // Starts at the raw current fix and ends at the converted case point.
            LatLonPoint startPoint = new LatLonPoint(currentLat, currentLng);
            LatLonPoint endPoint =
                    new LatLonPoint(res[0], res[1]);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            // Driving query in mode 0, with no pass-by points, avoid areas or avoid road.
            RouteSearch.DriveRouteQuery routeQuery = new RouteSearch.DriveRouteQuery(
                    fromAndTo, 0, null, null, "");
            routeSearch.calculateDriveRouteAsyn(routeQuery);
        }
    }

    /**
     * 为图片添加水印并上传
     */
    private void uploadImagesThenFinish() {
        String ip;
        int port;
        if (SettingsStore.getBoolean("stream_protocol")) {
            ip = getAppConfig().getStreamHost();
            port = getAppConfig().getStreamPort();
        } else {
            ip = getAppConfig().getServerHost();
            port = getAppConfig().getServerPort();
        }
        String uploadUrl = new StringBuilder()
                .append("http://")
                .append(ip)
                .append(":")
                .append(port)
                .append("/file/upload")
                .toString();
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        boolean hasImages = false;
        // Each real path is compressed and then encoded. The order matters because
        // compressImageFile sets the imageQuality that bitmapToJpegBytes uses for that same photo.
        for (int i = 0; i < imageAdapter.getCount(); i++) {
            if (!TextUtils.isEmpty(imageAdapter.getItem(i))) {
                Bitmap bitmap = compressImageFile(imageAdapter.getItem(i));
                byte[] data = bitmapToJpegBytes(bitmap, imageQuality);
                // A photo that is gone or cannot be decoded fails the upload.
                if (data == null) {
                    uiHandler.sendEmptyMessage(77);
                    return;
                }
                // Every photo is a form part named "image" with the file name image_<millis>.
                builder.addFormDataPart("image",
                        "image_" + System.currentTimeMillis(),
                        RequestBody.create(MediaType.parse("image/jpg"), data));
                hasImages = true;
            }
        }
        if (signatureBitmap != null) {
            Bitmap watermark = drawSignatureWatermark(signatureBitmap);
            byte[] data = bitmapToJpegBytes(watermark, 100);
            // The signature part gets a fixed file name so its fid can be found in the response.
            builder.addFormDataPart("image",
                    "SignatureImageName",
                    RequestBody.create(MediaType.parse("image/jpg"), data));
            hasImages = true;
        }
        if (hasImages) {
            MultipartBody requestBody = builder.build();
            Request httpRequest = new Request.Builder()
                    .url(uploadUrl)
                    .post(requestBody)
                    .build();
            // Created lazily and reused for later finish attempts.
            if (httpClient == null) {
                httpClient = new OkHttpClient();
            }
            // Asynchronous upload. Callbacks run off the main thread, so UI effects go through
            // uiHandler messages and the loading methods.
            httpClient.newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    uiHandler.sendEmptyMessage(77);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (null != response) {
                        // The body is read before the status check so failed answers are logged
                        // too.
                        String dataStr = response.body().string();
                        logger.info("uploadImageToStreamServer onResponse: " + dataStr);
                        if (!response.isSuccessful()) {
                            uiHandler.sendEmptyMessage(77);
                            return;
                        }
                        try {
                            uploadImages = new Gson().fromJson(
                                    dataStr,
                                    new TypeToken<List<UploadImage>>() {
                                    }.getType()
                            );
                        } catch (JsonSyntaxException e) {
                            uiHandler.sendEmptyMessage(77);
                            return;
                        }
                        // The signature's fid is picked out by matching the part name
                        // case-insensitively.
                        if (uploadImages != null && uploadImages.size() > 0) {
                            for (UploadImage image : uploadImages) {
                                if (!TextUtils.isEmpty(image.getName())
                                        && image.getName().equalsIgnoreCase(
                                        "SignatureImageName")) {
                                    signatureFid = image.getFid();
                                }
                            }
                        }
                        // Continues the chain from the upload callback thread.
                        sendFinishTask();
                    }
                }
            });
        } else {
            // With no photos and no signature the upload is skipped and the finish request goes
            // out directly.
            sendFinishTask();
        }
    }

    /**
     * 上传完成任务指令
     */
    private void sendFinishTask() {
        // Progress is posted as message 78 with arg1 95, because this can run on a background
        // thread.
        Message message = uiHandler.obtainMessage();
        message.what = 78;
        message.arg1 = 95;
        uiHandler.sendMessage(message);

        UpResult result = new UpResult();
        if (taskType.equalsIgnoreCase("surs-ld")
                || taskType.equalsIgnoreCase("surs-rm")) {
            // Only survey types carry the pass or reject literal in the result.
            result.setResult(passed ? "通过" : "驳回");
        }
        // Lists every fid from the upload response, the signature's included.
        if (null != uploadImages && uploadImages.size() > 0) {
            List<UpPSId> psIdsDTOList
                    = new ArrayList<>();
            for (UploadImage image : uploadImages
            ) {
                UpPSId psIdsDTO = new UpPSId(image.getFid());
                psIdsDTOList.add(psIdsDTO);
            }
            result.setPSIDData(psIdsDTOList);
        }
        UpResultData resultData = new UpResultData();
        resultData.setResultdata(result);
        // Serialised inside an UpResultData wrapper and sent URL-encoded as the result parameter.
        String resultJson = new Gson().toJson(resultData);
        logger.info(resultJson);

        String anResult = "";
        String anOperator = "";
        String anProcessName = "";
        String anNote = "";
        String anPlaneId = "";
        String userAlias = getAppConfig().getUserName();
        try {
            anResult = URLEncoder.encode(resultJson, "UTF-8");
            anOperator = URLEncoder.encode(userAlias, "UTF-8");
            anProcessName = URLEncoder.encode(businessName + "流程", "UTF-8");
            anNote = URLEncoder.encode(businessName + "流程任务完成", "UTF-8");
            if (taskType.equalsIgnoreCase("surs-ld")
                    || taskType.equalsIgnoreCase("surs-rm")) {
                // The pass or reject literal is appended after encoding, so it enters the URL
                // unencoded.
                anNote = anNote.concat(passed ? "[通过]" : "[驳回]");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        boolean useNewApi = getAppConfig().isOpeVersion6();
        if (useNewApi) {
            anPlaneId = "&isopeversion6=true";
        } else {
            anPlaneId = "&isopeversion6=false";
        }
        String cmd = "/task/finish"
                + "?key=" + police
                .getTask_id() + "&type=" + police.getType()
                + "&fkey=" + police.getReqId()
                + "&operator=" + anOperator
                + "&ftype=" + flowType
                + "&processname=" + anProcessName
                + "&note=" + anNote
                + "&result=" + anResult
                + anPlaneId;
        logger.info("sendFinishCmd cmd: " + cmd);
        new ApiRequest<Object>(cmd) {
            @Override
            public void onResponse(int code, String data, String msg) {
                super.onResponse(code, data, msg);
                logger.info("sendFinishCmd data: " + data);
                // Shows 96%, and the finish status change then continues the chain.
                if (code == 200) {
                    String message =
                            App.getContext().getString(R.string.police_detail_finish_task_tip)
                            + "96%";
                    showLoading(message);
                    reportStatusChange("finish");
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                super.onFailure(errorCode, error);
                // Any transport failure stops the chain and shows the task-failed toast.
                hideLoading();
                showToast(R.string.task_detail_upload_task_failed);
            }
        }.execute();
    }

    /**
     * 生成巡检项目提交数据
     *
     * @return 巡检项目JSON，没有巡检项目时为null
     */
    private String buildCheckTaskJson() {
        // Rebuilds the parsed JSON shape head → group → title → state. Inspect sends only the
        // status. Survey types send only the number. Other types send the number, plus the status
        // when the number is above 0.
        if (police != null) {
            List<PoliceCheck> checkList = police.getCheckList();
            if (checkList != null && checkList.size() > 0) {
                Map<String, Object> task = new HashMap<>();
                for (PoliceCheck head : checkList) {
                    Map<String, Object> groups = new HashMap<>();
                    List<PoliceCheck> items = head.getList();
                    if (items != null && items.size() > 0) {
                        Map<String, InspectState> states = new HashMap<>();
                        String groupTitle = null;
                        for (int i = 0; i < items.size(); i++) {
                            PoliceCheck item = items.get(i);
                            // The first item opens the first group.
                            if (groupTitle == null) {
                                groupTitle = item.getHeadTitle();
                            }
                            // parseCheckList puts each group's items next to each other, so a
                            // change of head title closes one group. Example: items A/x, A/y, B/z
                            // give {A:{x,y}, B:{z}}.
                            if (!item.getHeadTitle().equals(groupTitle)) {
                                // 进入新的分组
                                groups.put(groupTitle, states);
                                groupTitle = item.getHeadTitle();
                                states = new HashMap<>();
                            }
                            InspectState state = new InspectState();
                            if (taskType.equalsIgnoreCase("inspect")) {
                                state.setStatus(item.isNormal()
                                        ? App.getContext().getString(R.string.police_detail_check_normal)
                                        : App.getContext().getString(R.string.police_detail_check_unusual));
                            } else if (!taskType.equalsIgnoreCase("surs-ld")
                                    && !taskType.equalsIgnoreCase("surs-rm")) {
                                state.setNumber("" + item.getNumber());
                                if (item.getNumber() > 0) {
                                    state.setStatus(item.isNormal()
                                            ? App.getContext().getString(R.string.police_detail_check_normal)
                                            : App.getContext().getString(R.string.police_detail_check_unusual));
                                }
                            } else {
                                state.setNumber("" + item.getNumber());
                            }
                            states.put(item.getTitle(), state);
                            // The last item closes whatever group is open.
                            if (i == items.size() - 1) {
                                groups.put(groupTitle, states);
                            }
                        }
                    }
                    // A head with no items is still sent, as an empty map.
                    task.put(head.getHeadTitle(), groups);
                }
                return new Gson().toJson(task);
            }
        }
        // Null when there are no checks. uploadTaskNote then sends an empty task parameter.
        return null;
    }

    /**
     * 上传处理结果和巡检项目
     */
    private void uploadTaskNote() {
        String anTask = "";
        String anNote = "";
        try {
            // Uses the result text captured by submitFinish.
            anNote = URLEncoder.encode(resultText, "UTF-8");
            String taskJson = buildCheckTaskJson();
            logger.info("提交巡检项目 task:" + taskJson);
            if (taskJson != null) {
                anTask = URLEncoder.encode(taskJson, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String cmd = "/task/note"
                + "?key=" + police.getTask_id()
                + "&note=" + anNote
                + "&type=" + police.getType()
                + "&task=" + anTask;
        logger.info("sendFinishCmd cmd: " + cmd);
        new ApiRequest<Object>(cmd) {
            @Override
            public void onResponse(int code, String data, String msg) {
                super.onResponse(code, data, msg);
                logger.info("sendFinishCmd data: " + data);
                // Shows 98%, then sends the final /acm/finish step.
                if (code == 200) {
                    String message =
                            App.getContext().getString(R.string.police_detail_finish_task_tip)
                            + "98%";
                    showLoading(message);
                    uploadAcmFinish();
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                super.onFailure(errorCode, error);
                hideLoading();
                showToast(R.string.task_detail_upload_result_failed);
            }
        }.execute();
    }

    /**
     * 上传案件结果到ACM接口
     */
    private void uploadAcmFinish() {
        String anResult = "";
        try {
            anResult = URLEncoder.encode(resultText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AcmBody body = new AcmBody();
        // Survey types send the verdict, the fixed type value and the note. Inspect sends only the
        // note. Other types send an empty body. The note is URL-encoded before going into the
        // JSON, and the whole JSON is encoded again.
        if (taskType.equalsIgnoreCase("surs-ld")
                || taskType.equalsIgnoreCase("surs-rm")) {
            if (passed) {
                body.setResult("通过");
            } else {
                body.setResult("驳回");
            }
            body.setType("survery");
            body.setNote(anResult);
        } else if (taskType.equalsIgnoreCase("inspect")) {
            body.setNote(anResult);
        }

        String resultJson = new Gson().toJson(body);
        String anResultJson = "";
        try {
            anResultJson = URLEncoder.encode(resultJson, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String anPics = "";
        // The picture list uses the same fids as the finish request, as a JSON array.
        if (null != uploadImages && uploadImages.size() > 0) {
            List<UpPSId> psIdsDTOList =
                    new ArrayList<>();
            for (UploadImage image : uploadImages
            ) {
                UpPSId psIdsDTO = new UpPSId(image.getFid());
                psIdsDTOList.add(psIdsDTO);
            }
            String psId = new Gson().toJson(psIdsDTOList);
            try {
                anPics = URLEncoder.encode(psId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String cmd = "/acm/finish"
                + "?key=" + police
                .getReqId() + "&type="
                + police.getType() + "&result=" + anResultJson +
                "&image=" + anPics;
        // The sign parameter is added only when a signature fid came back from the upload.
        if (!TextUtils.isEmpty(signatureFid)) {
            cmd = cmd + "&sign=" + signatureFid;
        }
        logger.info("uploadAcmFinish cmd: " + cmd);
        new ApiRequest<Object>(cmd) {
            @Override
            public void onResponse(int code, String data, String msg) {
                super.onResponse(code, data, msg);
                logger.info("sendFinishCmd data: " + data);
                if (code == 200) {
                    String message =
                            App.getContext().getString(R.string.police_detail_finish_task_tip)
                            + "99%";
                    showLoading(message);

                    // Client data is reported only for inspect and trouble. Its request is not
                    // awaited.
                    if(taskType.equalsIgnoreCase("inspect") ||
                            taskType.equalsIgnoreCase("trouble")) {
                        reportClientData("finish");
                    }
                    message =
                            App.getContext().getString(R.string.police_detail_finish_task_tip)
                            + "100%";
                    showLoading(message);
                    // Message 99 reloads the task. The loading indicator stays until that reload's
                    // detail answer posts message 88.
                    uiHandler.sendEmptyMessage(99);
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                super.onFailure(errorCode, error);
                hideLoading();
                showToast(R.string.task_detail_upload_acm_failed);
            }
        }.execute();
    }

    /**
     * 添加空白的添加图片项
     */
    private void addEmptyImageItem() {
        // The empty string is the sentinel that the grid adapter draws as the add-photo cell.
        imageAdapter.add("");
    }

    /**
     * Bitmap转换成JPEG格式的二进制
     *
     * @param bitmap 需要转换的图片
     * @return 二进制图片数据
     */
    private byte[] bitmapToJpegBytes(Bitmap bitmap, int quality) {
        // Returns null for a null bitmap or an encoding error, and JPEG bytes of the given quality
        // otherwise. toByteArray() still works after close(), because closing a
        // ByteArrayOutputStream has no effect.
        byte[] result = null;
        ByteArrayOutputStream outputStream = null;
        if (bitmap != null) {
            try {
                outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                outputStream.close();
                result = outputStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
