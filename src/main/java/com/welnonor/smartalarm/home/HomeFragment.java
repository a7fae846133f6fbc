/*
 * Runs the home screen, which has a slideshow, a grid of feature tiles with count badges, and a
 * news list. It also starts the scan, customer-lookup and alarm-submit flows. Each feature screen
 * opens inside a host BaseActivity, which gets the fragment class through the "fragment_name"
 * extra. onActivityCreated builds the listeners and adapters, so they exist before onStart fills
 * the tiles from ProjectFactory and reloads the slideshow and news. refreshFunctionBadges runs on
 * each resume and on each received message. It rebuilds the tile list with counts from the server
 * and local unread counters, then replaces the grid's contents. The host activity is cast to
 * MainActivity in two places, so this fragment only works inside that activity.
 */
package com.welnonor.smartalarm.home;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.DataAdapter;
import lib.frame.ui.adapter.list.ItemDelegate;
import lib.frame.ui.adapter.list.ViewHolder2;
import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.district.DistrictResult;
import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.contact.ContactFragment;
import com.welnonor.smartalarm.detector.AlarmLogFragment;
import com.welnonor.smartalarm.entity.AlarmReport;
import com.welnonor.smartalarm.entity.AlarmThings;
import com.welnonor.smartalarm.entity.News;
import com.welnonor.smartalarm.entity.NewsInfo;
import com.welnonor.smartalarm.entity.Project;
import com.welnonor.smartalarm.entity.ProjectFactory;
import com.welnonor.smartalarm.entity.SlideImage;
import com.welnonor.smartalarm.entity.SlideInfo;
import com.welnonor.smartalarm.entity.TaskUnreadyNumber;
import com.welnonor.smartalarm.entity.TaskUnreadyNumberPack;
import com.welnonor.smartalarm.entity.iot.NBConfig;
import com.welnonor.smartalarm.evaluate.EvaluateFragment;
import com.welnonor.smartalarm.evaluate.ReportFragment;
import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.util.MessageCountUtils;
import com.welnonor.smartalarm.frame.service.entity.Message;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.inspect.InspectFragment;
import com.welnonor.smartalarm.js.IoTWebFragment;
import com.welnonor.smartalarm.police.PoliceFragment;
import com.welnonor.smartalarm.police.PoliceRecordFragment;
import com.welnonor.smartalarm.query.QueryCustomDetailFragment;
import com.welnonor.smartalarm.query.QueryDetailFragment;
import com.welnonor.smartalarm.query.QueryFragment;
import com.welnonor.smartalarm.repair.RepairFragment;
import com.welnonor.smartalarm.scan.ScanBitmapFragment;
import com.welnonor.smartalarm.util.CoordConverter;
import com.welnonor.smartalarm.util.ImageLoader;
import com.welnonor.smartalarm.util.LocationHelper;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.drasatia.frame.slide.SlideView;
import com.drasatia.frame.widget.scroll.ScrollGridView;
import com.drasatia.frame.widget.scroll.ScrollListView;
import com.drasatia.utils.CWUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Badge refreshes are driven by messages reaching onMessageReceived, with useEventBus returning
 * true, and by onResume.
 */
public class HomeFragment extends BaseFragment {
    @BindView(R.id.sv_home)
    SlideView<SlideImage> mSlideView;

    @BindView(R.id.et_home_search)
    EditText mSearchET;

    @BindView(R.id.iv_home_scan)
    ImageView mScanIV;

    @BindView(R.id.iv_home_search)
    ImageView mSearchIV;

    @BindView(R.id.gv_home_function)
    ScrollGridView mFunctionGV;

    @BindView(R.id.lv_home_hot)
    ScrollListView mListView;

    /**
     * Backs the function grid. The click listener switches on each Project id, and convert draws
     * getCount() as a badge. It is created in initAdapters, so it is null until onActivityCreated
     * has run.
     */
    private BaseListAdapter<Project> mProjectAdapter;
    /**
     * Backs the news list. Each row's layout comes from whichever item delegate matches
     * News.getItemType().
     */
    private DataAdapter<News> mNewsAdapter;

    /**
     * Assigned a new helper on every camera request. onRequestPermissionsResult forwards results
     * to it.
     */
    private PermissionHelper mPermissionHelper;

    /**
     * If camera permission is already held, the scanner starts at once. Otherwise permission is
     * requested, and the scan starts only if the grant succeeds. A denial does nothing.
     */
    @OnClick(R.id.iv_home_scan)
    void scan() {
        if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.CAMERA)) {
            startScan();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * The trimmed search text is used as the customer id. An empty or whitespace-only entry sends
     * no request.
     */
    @OnClick(R.id.iv_home_search)
    void searchUserInfo() {
        String key = mSearchET.getText().toString().trim();
        if (!TextUtils.isEmpty(key)) {
            queryCustomInfo(key);
        }
    }

    @OnTouch({R.id.iv_home_scan, R.id.iv_home_search})
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.94f, 1f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.94f, 1f);
            ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY).setDuration(100).start();
        }
        return false;
    }

    /**
     * Each call replaces any earlier helper, so only the newest callback receives the grant
     * result.
     */
    private void requestCameraPermission() {
        mPermissionHelper = new PermissionHelper(this);
        mPermissionHelper.setCallback(new PermissionCallback() {
            @Override
            public String getPermission() {
                return Manifest.permission.CAMERA;
            }

            @Override
            public void onResult(boolean success) {
                if (success) {
                    startScan();
                }
            }
        }).request(getHostActivity());
    }

    /**
     * The request code 69 is sent both as the "RequestCode" extra and to the host activity's
     * startActivityForResult. onFragmentResult checks for the same 69, so all three uses must
     * change together.
     */
    private void startScan() {
        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
        intent.putExtra("RequestCode", 69);
        intent.putExtra("fragment_name", ScanBitmapFragment.class.getName());
        getHostActivity().startActivityForResult(intent, 69);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapters have to exist before onStart, which calls mProjectAdapter.clear() with no
        // null check.
        initViews();
    }

    /**
     * The scanned text is split on commas. "evaluate,T,42,7" opens EvaluateFragment with type "T",
     * taskId "42" and caseId "7". "x,1234" looks up customer "1234". A single token such as "1234"
     * is ignored. "evaluate,a,b" has only three parts, so it falls through to the lookup and
     * queries "a".
     */
    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 69) {
                // data is read without a null check, so this path assumes the scan screen always
                // returns an intent with RESULT_OK.
                final String result = data.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    final String[] subs = result.split(",");
                    if (subs.length > 1) {
                        if (subs[0].equalsIgnoreCase("evaluate") && subs.length > 3) {
                            final String type = subs[1];
                            final String taskId = subs[2];
                            final String caseId = subs[3];

                            final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                            intent.putExtra("fragment_name", EvaluateFragment.class.getName());
                            intent.putExtra("type", type);
                            intent.putExtra("taskId", taskId);
                            intent.putExtra("caseId", caseId);
                            startActivity(intent);
                        } else {
                            final String customId = subs[1];
                            queryCustomInfo(customId);
                        }
                    }
                }
            }
        }
    }

    /**
     * The message goes to MainActivity first, and then the badges are fetched again, since a new
     * message can change the task and unread counts.
     */
    @Override
    protected boolean onMessageReceived(Message message) {
        ((MainActivity) getHostActivity()).onMessageReceived(message);
        refreshFunctionBadges();
        return false;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * The tiles are rebuilt from the home config on every start, which drops any badge counts
     * until the refresh in onResume finishes. The getContext() guard skips the rebuild only when
     * the fragment is detached. The slideshow and news are reloaded whether or not it is attached.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getContext() != null) {
            mProjectAdapter.clear();
            mProjectAdapter.addAll(ProjectFactory.getFunctionList(getAppConfig().getHomeConfig(), getContext()));
        }

        loadSlideshow();
        loadNews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onStart has reset the tiles, so each return to the screen fetches fresh
        // counts.
        refreshFunctionBadges();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // mPermissionHelper is only assigned in requestCameraPermission; a recreated screen has
        // none until the next camera request.
        if (mPermissionHelper != null) {
            mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The listeners only touch the adapters inside callbacks, so they can be attached before
     * initAdapters creates the adapters.
     */
    private void initViews() {
        initClickListeners();
        initAdapters();
    }

    private void initClickListeners() {
        // The slideshow height is half the screen width. A 1080 px wide screen gives 540 px, a 2:1
        // banner. The LinearLayout.LayoutParams type assumes the slideshow's parent is a
        // LinearLayout.
        final int height = ScreenUtils.getScreenWidth() / 2;
        final ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mSlideView.setLayoutParams(lp);
        // A slide with an empty url opens nothing. Otherwise its url is shown in WebFragment.
        mSlideView.setOnItemClickListener(new SlideView.OnItemClickListener<SlideImage>() {
            @Override
            public void onItemClick(SlideImage obj, int position) {
                if (!TextUtils.isEmpty(obj.getUrl())) {
                    Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                    intent.putExtra("url", obj.getUrl());
                    intent.putExtra("fragment_name", WebFragment.class.getName());
                    startActivity(intent);
                }
            }
        });

        // Each tile id maps to one screen or action. Ids with no case here do nothing when tapped.
        mFunctionGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes into the adapter's current list, which
                // refreshFunctionBadges replaces wholesale.
                final Project project = mProjectAdapter.getItem(position);
                switch (project.getId()) {
                    case 101:
                        // Tile 101 opens a confirmation dialog instead of a screen. The alarm is
                        // sent only after the user confirms.
                        showAlarmDialog();
                        break;

                    case 102: {
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", AlarmLogFragment.class.getName());
                        startActivity(intent);
                        break;
                    }

                    case 103: {
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", QueryFragment.class.getName());
                        startActivity(intent);
                        break;
                    }

                    case 104: {
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", RepairFragment.class.getName());
                        startActivity(intent);
                        break;
                    }

                    case 105: {
                        // Tile 105 always opens PoliceFragment with type 0. Tiles 106 and 107 open
                        // it with type 2 or 1 only for police accounts.
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", PoliceFragment.class.getName());
                        intent.putExtra("type", 0);
                        startActivity(intent);
                        break;
                    }

                    case 106: {
                        // The break inside the if leaves the whole switch, so a police account
                        // never builds the inspect intent below.
                        if (getAppConfig().isPoliceAccount()) {
                            final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                            intent.putExtra("fragment_name", PoliceFragment.class.getName());
                            intent.putExtra("type", 2);
                            startActivity(intent);
                            break;
                        }
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", InspectFragment.class.getName());
                        // Several "type" strings here are the same task types counted in
                        // refreshFunctionBadges: "inspect" for 106, "trouble" for 107, "surs-ld"
                        // for 109, "stop" for 110, "surs-rm" for 111 and "run" for 112. Keep the
                        // two places in step.
                        intent.putExtra("type", "inspect");
                        intent.putExtra("fType", 2);
                        intent.putExtra("processName", "\u5de1\u68c0");
                        startActivity(intent);
                        break;
                    }

                    case 107: {
                        if (getAppConfig().isPoliceAccount()) {
                            final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                            intent.putExtra("fragment_name", PoliceFragment.class.getName());
                            intent.putExtra("type", 1);
                            startActivity(intent);
                            break;
                        }
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", InspectFragment.class.getName());
                        intent.putExtra("type", "trouble");
                        intent.putExtra("fType", 5);
                        intent.putExtra("processName", "\u62a5\u4fee");
                        startActivity(intent);
                        break;
                    }

                    case 108: {
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", PoliceRecordFragment.class.getName());
                        startActivity(intent);
                        break;
                    }

                    case 109: {
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", InspectFragment.class.getName());
                        intent.putExtra("type", "surs-ld");
                        intent.putExtra("fType", 0);
                        intent.putExtra("processName", "\u88c5\u673a");
                        startActivity(intent);
                        break;
                    }

                    case 110: {
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", InspectFragment.class.getName());
                        intent.putExtra("type", "stop");
                        intent.putExtra("fType", 3);
                        intent.putExtra("processName", "\u505c\u673a");
                        startActivity(intent);
                        break;
                    }

                    case 111: {
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", InspectFragment.class.getName());
                        intent.putExtra("type", "surs-rm");
                        intent.putExtra("fType", 1);
                        intent.putExtra("processName", "\u79fb\u673a");
                        startActivity(intent);
                        break;
                    }

                    case 112: {
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", InspectFragment.class.getName());
                        intent.putExtra("type", "run");
                        intent.putExtra("fType", 4);
                        intent.putExtra("processName", "\u590d\u673a");
                        startActivity(intent);
                        break;
                    }

                    case 113: {
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", ContactFragment.class.getName());
                        startActivity(intent);
                        break;
                    }

                    case 114: {
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", IoTWebFragment.class.getName());
                        NBConfig nbConfig = ThingsManager.getInstance().getUserProfile().getNBConfig();
                        if (nbConfig != null) {
                            final String iotUrl = "http://" + nbConfig.getIp() + ":" + nbConfig.getPort() + "/app-login.html";
                            intent.putExtra("url", iotUrl);
                        }
                        startActivity(intent);
                        break;
                    }

                    case 115: {
                        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                        intent.putExtra("fragment_name", ReportFragment.class.getName());
                        startActivity(intent);
                        break;
                    }

                }
            }
        });

        // A null news item or one with an empty url is ignored. Otherwise the url opens in
        // WebFragment.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final News news = mNewsAdapter.getItem(position);
                if (news != null && !TextUtils.isEmpty(news.getUrl())) {
                    final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
                    intent.putExtra("url", news.getUrl());
                    intent.putExtra("fragment_name", WebFragment.class.getName());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Created on the first tap of tile 101 and reused after that, so the confirm listener is
     * attached only once.
     */
    private AlarmDialog mAlarmDialog;

    private void showAlarmDialog() {
        if (mAlarmDialog == null) {
            mAlarmDialog = new AlarmDialog(getHostActivity());
            mAlarmDialog.setConfirmListener(new AlarmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    // The key request is started here and runs asynchronously, so the tracking
                    // call below fires whether or not the fetch later succeeds.
                    fetchForeignKey();

                    EventTracker.getInstance().track(100);
                }
            });
        }
        mAlarmDialog.show();
    }

    /**
     * Reads the foreign key from the public profile. A null response or a null result stops the
     * flow without any message, and no loading indicator has been shown yet at that point.
     */
    private void fetchForeignKey() {
        new ApiRequest<AlarmThings>("/sys/get-profile?type=pub") {
            @Override
            public void onSuccess(AlarmThings responseBean) {
                if (responseBean != null && responseBean.getResult() != null) {
                    logger.info("ForeignKey -- " + responseBean.getResult().getForeignkey());
                    locateAndSubmit(responseBean.getResult().getForeignkey());
                }
            }
        }.execute();
    }

    /**
     * An empty key shows a toast and stops. After that, the loading indicator stays up until
     * submitAlarmReport hides it on either of its branches.
     */
    private void locateAndSubmit(final String key) {
        if (TextUtils.isEmpty(key)) {
            showToast(getString(R.string.home_can_not_find_foreign_key));
            return;
        }

        showLoading();
        // Location is used only if permission is already held; this path never asks for it.
        // Without permission, or when the location fix fails, the report is still sent, with null
        // latitude, longitude and precision.
        if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            LocationHelper.getInstance(getHostActivity()).requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onLocationResult(AMapLocation location, boolean success) {
                    if (success) {
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();

                        float accuracy = location.getAccuracy();

                        // The converted pair is read as result[0] for latitude and result[1] for
                        // longitude, and passed on in that order.
                        double[] result = CoordConverter.convert(latitude, longitude);

                        // String concatenation turns each number into its decimal text, so a
                        // latitude of 31.2 becomes "31.2".
                        submitAlarmReport(key, "" + result[0], "" + result[1], "" + accuracy);
                    } else {
                        submitAlarmReport(key, null, null, null);
                    }
                }

                @Override
                public void onDistrictResult(DistrictResult districtResult) {

                }
            }).start();
        } else {
            submitAlarmReport(key, null, null, null);
        }
    }

    private void submitAlarmReport(String key, String latitude, String longitude, String precision) {
        // Only the last four characters of the key are kept. "ABCDEF12" becomes "EF12", and keys
        // of four or fewer characters stay whole. The fixed digit string is then appended to form
        // the user id.
        if (key.length() > 4) {
            key = key.substring(key.length() - 4, key.length());
        }

        AlarmReport params = new AlarmReport();
        // Geo, Msg and Usr are inner classes, so each needs an enclosing AlarmReport instance. The
        // code creates a separate throwaway AlarmReport to build each one, and attaches only two
        // of them to params.
        AlarmReport.Geo geo = new AlarmReport().new Geo(latitude, longitude, precision);
        AlarmReport.Msg msg = new AlarmReport().new Msg("text", getString(R.string.home_police_submit_data), geo);
        final String token = getAppConfig().getToken();
        // Without a login token, no message is pushed, and the user gets the failure toast.
        if (!TextUtils.isEmpty(token)) {
            AlarmReport.Usr usr = new AlarmReport().new Usr(key + "18112901001", CWUtils.eidConstructor(token));
            params.setUsr(usr);
            params.setMsg(msg);
            // The success snackbar is shown as soon as pushMessage returns; the code does not wait
            // for any reply. The snackbar is skipped if the fragment's view is already gone.
            ThingsSDK.pushMessage(params.getRequestBody(), "e");
            hideLoading();

            if (getView() != null) {
                Snackbar.make(getView(), getString(R.string.home_police_succeed_tip), Snackbar.LENGTH_LONG).show();
            }
        } else {
            hideLoading();
            showToast(getString(R.string.home_police_failed_tip));
        }
    }

    /**
     * A 404 failure opens QueryDetailFragment with the raw id. Any other answer opens the custom
     * detail page. No answer at all opens nothing.
     */
    private void queryCustomInfo(final String customId) {
        // customId comes either from the search box or from the second field of a scan result.
        new ApiRequest<Object>("/acw/query2-custom?customId=" + customId) {
            @Override
            public void onFailure(int responseCode, String errorMessage) {
                super.onFailure(responseCode, errorMessage);
                if (responseCode == 404) {
                    openQueryDetail(customId, false);
                }
            }

            @Override
            public void onResponse(int responseCode, String responseMessage, String errorMessage) {
                super.onResponse(responseCode, responseMessage, errorMessage);
                if (responseCode != 404) {
                    openQueryDetail(customId, true);
                }
            }
        }.execute();
    }

    /**
     * On success the id is padded with leading zeros to eight characters, so "1234" becomes
     * "00001234" and ids of eight or more characters stay as they are. On failure the raw id is
     * passed under the "userId" key instead.
     */
    private void openQueryDetail(String customId, boolean success) {
        final Intent intent = new Intent(getHostActivity(), BaseActivity.class);
        if (success) {
            final StringBuilder sb = new StringBuilder(customId);
            while (sb.length() < 8) {
                sb.insert(0, "0");
            }
            intent.putExtra("customId", sb.toString());
            intent.putExtra("fragment_name", QueryCustomDetailFragment.class.getName());
        } else {
            intent.putExtra("userId", customId);
            intent.putExtra("fragment_name", QueryDetailFragment.class.getName());
        }
        startActivity(intent);
    }

    private void initAdapters() {
        mProjectAdapter = new BaseListAdapter<Project>(getHostActivity(), new ArrayList<Project>(), R.layout.item_home_function) {
            @Override
            protected void convert(ViewHolder2 holder, Project project, int position) {
                // The badge always shows getCount(), but only a count above zero makes it visible.
                // INVISIBLE rather than GONE keeps the badge's space, so tiles keep the same
                // layout either way.
                holder.setImageResource(R.id.iv_item_home_function, project.getImage());
                holder.setText(R.id.tv_item_home_function, project.getTitle());

                final TextView message = (TextView) holder.getView(R.id.tv_item_home_function_message);
                message.setText(String.valueOf(project.getCount()));
                if (project.getCount() > 0) {
                    message.setVisibility(View.VISIBLE);
                } else {
                    message.setVisibility(View.INVISIBLE);
                }
            }
        };
        mFunctionGV.setAdapter(mProjectAdapter);

        // Delegates are chosen by News.getItemType(). 1 is a big image, 2 an image on the left, 3
        // an image on the right, 4 three images, 5 text only, 6 video, 7 voice, and 0 an empty
        // default row.
        mNewsAdapter = new DataAdapter<>(getHostActivity(), new ArrayList<News>());
        mNewsAdapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News item, int position) {
                return 1 == item.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_image_big;
            }

            @Override
            public void convert(ViewHolder2 holder, News item, int position) {
                holder.setText(R.id.tv_item_home_image_big_title, item.getTitle());
                holder.setText(R.id.tv_item_home_image_big_source, item.getSource());
                holder.setText(R.id.tv_item_home_image_big_time, TimeUtils.formatTime(item.getTime()));
                if (item.isAd()) {
                    holder.getView(R.id.tv_item_home_image_big_ad).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_item_home_image_big_ad).setVisibility(View.GONE);
                }
                final SimpleDraweeView view = (SimpleDraweeView) holder.getView(R.id.sv_item_home_image_big_img);
                final int width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(16.0F);
                // Integer division runs before the multiplication. A 1032 px width gives 1032 / 7
                // = 147, times 3 = 441 px tall.
                final int height = width / 7 * 3;
                ImageLoader.load(getHostActivity(), view, item.getImage1(), width, height);
            }
        });

        mNewsAdapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News item, int position) {
                return 2 == item.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_image_left;
            }

            @Override
            public void convert(ViewHolder2 holder, News item, int position) {
                holder.setText(R.id.tv_item_home_image_left_title, item.getTitle());
                holder.setText(R.id.tv_item_home_image_left_source, item.getSource());
                holder.setText(R.id.tv_item_home_image_left_time, TimeUtils.formatTime(item.getTime()));
                if (item.isAd()) {
                    holder.getView(R.id.tv_item_home_image_left_ad).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_item_home_image_left_ad).setVisibility(View.GONE);
                }
                final SimpleDraweeView view = (SimpleDraweeView) holder.getView(R.id.sv_item_home_image_left_img);
                // The thumbnail is a third of the width after the 16 dp margin, with a 4:3 ratio.
                // If dp2px(16) is 48 on a 1080 px screen, the width is 344 and the height is 344 /
                // 4 * 3 = 258.
                final int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(16.0F)) / 3;
                final int height = width / 4 * 3;
                ImageLoader.load(getHostActivity(), view, item.getImage1(), width, height);
            }
        });

        mNewsAdapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News item, int position) {
                return 3 == item.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_image_right;
            }

            @Override
            public void convert(ViewHolder2 holder, News item, int position) {
                holder.setText(R.id.tv_item_home_image_right_title, item.getTitle());
                holder.setText(R.id.tv_item_home_image_right_source, item.getSource());
                holder.setText(R.id.tv_item_home_image_right_time, TimeUtils.formatTime(item.getTime()));
                if (item.isAd()) {
                    holder.getView(R.id.tv_item_home_image_right_ad).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_item_home_image_right_ad).setVisibility(View.GONE);
                }
                final SimpleDraweeView view = (SimpleDraweeView) holder.getView(R.id.sv_item_home_image_right_img);
                // Same sizing as the left-image row, so both thumbnail layouts load images at
                // identical dimensions.
                final int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(16.0F)) / 3;
                final int height = width / 4 * 3;
                ImageLoader.load(getHostActivity(), view, item.getImage1(), width, height);
            }
        });

        mNewsAdapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News item, int position) {
                return 4 == item.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_image_multi;
            }

            @Override
            public void convert(ViewHolder2 holder, News item, int position) {
                holder.setText(R.id.tv_item_home_image_multi_title, item.getTitle());
                holder.setText(R.id.tv_item_home_image_multi_source, item.getSource());
                holder.setText(R.id.tv_item_home_image_multi_time, TimeUtils.formatTime(item.getTime()));
                if (item.isAd()) {
                    holder.getView(R.id.tv_item_home_image_multi_ad).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_item_home_image_multi_ad).setVisibility(View.GONE);
                }
                // The margin is 20 dp here instead of 16. If dp2px(20) is 60 on a 1080 px screen,
                // each of the three images is 340 wide and 255 tall.
                final int width = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(20.0F)) / 3;
                final int height = width / 4 * 3;
                // view is reused for each slot. Clearing an empty slot keeps a reused row from
                // showing a picture left over from an earlier item.
                SimpleDraweeView view;
                // Each of the three slots only loads when its image field is non-empty; an empty
                // one is cleared.
                if (!TextUtils.isEmpty(item.getImage1())) {
                    view = (SimpleDraweeView) holder.getView(R.id.sv_item_home_image_multi_img_one);
                    ImageLoader.load(getHostActivity(), view, item.getImage1(), width, height);
                } else {
                    ((SimpleDraweeView) holder.getView(R.id.sv_item_home_image_multi_img_one)).setImageURI((Uri) null);
                }
                if (!TextUtils.isEmpty(item.getImage2())) {
                    view = (SimpleDraweeView) holder.getView(R.id.sv_item_home_image_multi_img_two);
                    ImageLoader.load(getHostActivity(), view, item.getImage2(), width, height);
                } else {
                    ((SimpleDraweeView) holder.getView(R.id.sv_item_home_image_multi_img_two)).setImageURI((Uri) null);
                }
                if (!TextUtils.isEmpty(item.getImage3())) {
                    view = (SimpleDraweeView) holder.getView(R.id.sv_item_home_image_multi_img_three);
                    ImageLoader.load(getHostActivity(), view, item.getImage3(), width, height);
                } else {
                    ((SimpleDraweeView) holder.getView(R.id.sv_item_home_image_multi_img_three)).setImageURI((Uri) null);
                }
            }
        });

        mNewsAdapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News item, int position) {
                return 5 == item.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_text;
            }

            @Override
            public void convert(ViewHolder2 holder, News item, int position) {
                holder.setText(R.id.tv_item_home_text_title, item.getTitle());
                holder.setText(R.id.tv_item_home_text_content, item.getContent());
                holder.setText(R.id.tv_item_home_text_source, item.getSource());
                holder.setText(R.id.tv_item_home_text_time, TimeUtils.formatTime(item.getTime()));
                if (item.isAd()) {
                    holder.getView(R.id.tv_item_home_image_text_ad).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_item_home_image_text_ad).setVisibility(View.GONE);
                }
            }
        });

        mNewsAdapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News item, int position) {
                return 6 == item.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_video;
            }

            @Override
            public void convert(ViewHolder2 holder, News item, int position) {
                holder.setText(R.id.tv_item_home_video_title, item.getTitle());
                holder.setText(R.id.tv_item_home_video_source, item.getSource());
                holder.setText(R.id.tv_item_home_video_time, TimeUtils.formatTime(item.getTime()));
                if (item.isAd()) {
                    holder.getView(R.id.tv_item_home_video_ad).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_item_home_video_ad).setVisibility(View.GONE);
                }
                final SimpleDraweeView view = (SimpleDraweeView) holder.getView(R.id.sv_item_home_video_img);
                final int width = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(16.0F);
                // The video cover is half as tall as it is wide, so 1032 px wide gives 516 px
                // tall.
                final int height = width / 2;
                ImageLoader.load(getHostActivity(), view, item.getImage1(), width, height);
            }
        });

        mNewsAdapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News item, int position) {
                return 7 == item.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_voice;
            }

            @Override
            public void convert(ViewHolder2 holder, News item, int position) {
                holder.setText(R.id.tv_item_home_voice_title, item.getTitle());
                holder.setText(R.id.tv_item_home_voice_source, item.getSource());
                holder.setText(R.id.tv_item_home_voice_time, TimeUtils.formatTime(item.getTime()));
                if (item.isAd()) {
                    holder.getView(R.id.tv_item_home_voice_ad).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_item_home_voice_ad).setVisibility(View.GONE);
                }
                final SimpleDraweeView view = (SimpleDraweeView) holder.getView(R.id.sv_item_home_voice_img);
                // Unlike the other rows, the voice image is set straight from its URI with no
                // target size. An empty url clears it by passing null.
                view.setImageURI(TextUtils.isEmpty(item.getImage1()) ? null : Uri.parse(item.getImage1()));
            }
        });

        mNewsAdapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News item, int position) {
                // Type 0 rows use the default layout, and convert binds nothing, so the layout
                // shows only its static content.
                return 0 == item.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_default;
            }

            @Override
            public void convert(ViewHolder2 holder, News item, int position) {
            }
        });

        mListView.setAdapter(mNewsAdapter);
    }

    /**
     * Successful data replaces the whole list, while a null list keeps the old items. On failure,
     * the error body is still parsed as NewsInfo JSON, and its newsList is used if present. A
     * parse exception is printed and leaves the list as it was.
     */
    private void loadNews() {
        new ApiRequest<List<News>>("/get_news_info") {

            @Override
            public void onFailure(int responseCode, String errorMessage) {
                super.onFailure(responseCode, errorMessage);
                try {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        final Gson gson = new Gson();
                        final NewsInfo newsInfo = gson.fromJson(errorMessage, NewsInfo.class);
                        if (newsInfo != null && newsInfo.getNewsList() != null) {
                            mNewsAdapter.clear();
                            mNewsAdapter.addAll(newsInfo.getNewsList());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(List<News> newsList) {
                if (newsList != null) {
                    mNewsAdapter.clear();
                    mNewsAdapter.addAll(newsList);
                }
            }
        }.execute();
    }

    /**
     * Follows the same pattern as loadNews, except that a null or empty list falls back to
     * SlideImage.getDefaultSlideList(). If the failure carries an empty error body, the slideshow
     * is not touched at all.
     */
    private void loadSlideshow() {
        new ApiRequest<List<SlideImage>>("/get_slideshow_info") {

            @Override
            public void onFailure(int responseCode, String errorMessage) {
                super.onFailure(responseCode, errorMessage);
                try {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        final Gson gson = new Gson();
                        final SlideInfo slideInfo = gson.fromJson(errorMessage, SlideInfo.class);
                        if (slideInfo != null && slideInfo.getSlideImageList() != null && slideInfo.getSlideImageList().size() != 0) {
                            mSlideView.setData(slideInfo.getSlideImageList());
                        } else {
                            mSlideView.setData(SlideImage.getDefaultSlideList());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(List<SlideImage> slideImageList) {
                if (slideImageList != null && slideImageList.size() != 0) {
                    mSlideView.setData(slideImageList);
                } else {
                    mSlideView.setData(SlideImage.getDefaultSlideList());
                }
            }
        }.execute();
    }

    /**
     * Fetches counts per task type and writes them onto a newly built tile list. It adds local
     * chat unread counts, swaps the list into the grid, and stores the grand total for
     * MainActivity. Nothing changes if the request does not succeed.
     */
    private void refreshFunctionBadges() {
        new ApiRequest<TaskUnreadyNumberPack>("/task/newlist") {
            @Override
            public void onSuccess(TaskUnreadyNumberPack responseBean) {
                super.onSuccess(responseBean);

                // A fresh list from ProjectFactory is used, not the adapter's items, so counts
                // from an earlier refresh do not carry over.
                List<Project> projectList = ProjectFactory.getFunctionList(getAppConfig().getHomeConfig(), getHostActivity());
                int count = 0;
                if (responseBean != null) {
                    final List<TaskUnreadyNumber> list = responseBean.getResult();
                    if (list != null && list.size() > 0) {
                        for (TaskUnreadyNumber number : list) {
                            final String type = number.getType();
                            final int num = number.getCount();
                            // Every entry adds to the total before the tile search, so a type with
                            // no matching tile in this config still counts toward the total.
                            count += num;
                            // break search ends the tile scan at the first match and moves on to
                            // the next entry. Tiles 109, 111 and 112 add to their existing count,
                            // so "install" 2 plus "surs-ld" 3 shows 5 on tile 109. The other tiles
                            // take the last matching value.
                            search:
                            {
                                for (Project project : projectList) {
                                    if (project.getId() == 105) {
                                        if (type.equalsIgnoreCase("alarm")) {
                                            project.setCount(num);
                                            break search;
                                        }
                                    } else if (project.getId() == 106) {
                                        if (type.equalsIgnoreCase("inspect")) {
                                            project.setCount(num);
                                            break search;
                                        }
                                    } else if (project.getId() == 107) {
                                        if (type.equalsIgnoreCase("trouble")) {
                                            project.setCount(num);
                                            break search;
                                        }
                                    } else if (project.getId() == 109) {
                                        if (type.equalsIgnoreCase("install") ||
                                                type.equalsIgnoreCase("surs-ld") ||
                                                type.equalsIgnoreCase("test-ld")) {
                                            project.setCount(project.getCount() + num);
                                            break search;
                                        }
                                    } else if (project.getId() == 111) {
                                        if (type.equalsIgnoreCase("shifting") ||
                                                type.equalsIgnoreCase("surs-rm") ||
                                                type.equalsIgnoreCase("test-rm")) {
                                            project.setCount(project.getCount() + num);
                                            break search;
                                        }
                                    } else if (project.getId() == 110) {
                                        if (type.equalsIgnoreCase("stop")) {
                                            project.setCount(num);
                                            break search;
                                        }
                                    } else if (project.getId() == 112) {
                                        if (type.equalsIgnoreCase("run") ||
                                                type.equalsIgnoreCase("test-rn")) {
                                            project.setCount(project.getCount() + num);
                                            break search;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Tile 113 gets the sum of the stored unread counters for every cached "user" and
                // "group" thing. A thing whose tid is "u1" is read from key
                // "u1unreadMessageCount". The break stops after the first 113 tile.
                for (Project project : projectList) {
                    if (project.getId() == 113) {
                        int unread = 0;

                        final List<Things> thingsList = new ArrayList<>();
                        thingsList.addAll(ThingsManager.getInstance().getThingsCache().getThingsByType("user"));
                        thingsList.addAll(ThingsManager.getInstance().getThingsCache().getThingsByType("group"));
                        for (Things things : thingsList) {
                            unread += MessageCountUtils.getCount(getHostActivity(), things.getTid() + "unreadMessageCount");
                        }
                        project.setCount(unread);
                        count += unread;

                        break;
                    }
                }

                // The grid's contents are replaced with the counted list, and the adapter redraws
                // the badges.
                mProjectAdapter.clear();
                mProjectAdapter.addAll(projectList);

                // The stored total covers both task counts and chat unread counts. MainActivity is
                // cast and notified next, so the host must be a MainActivity.
                MessageCountUtils.setCount(getHostActivity(), "unreadMessageCountWithHome", count);
                //更新 首页红点
                ((MainActivity) getHostActivity()).updateHomeUnread();
            }
        }.execute();

    }

}
