/*
 * Shows usage statistics for a chosen time range. It fires nine HTTP GET requests at once, one per
 * metric and platform, and renders the JSON answers into text views and expandable lists. Each
 * OkHttp callback reads its body off the UI path and posts it to the handler, tagged with a
 * message code and the current request round. handleMessage routes each accepted answer to a
 * parser that updates views on the handler's thread. Paired metrics keep -1 sentinels, so a
 * combined total or percentage appears only once both platform answers are in. Picking a new range
 * resets all state, bumps the round and requests again.
 */
package com.welnonor.smartalarm.statistics;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.statistics.Brand;
import com.welnonor.smartalarm.entity.statistics.Duration;
import com.welnonor.smartalarm.entity.statistics.DurationObj;
import com.welnonor.smartalarm.entity.statistics.Start;
import com.welnonor.smartalarm.entity.statistics.UserTotalCount;
import com.welnonor.smartalarm.entity.statistics.Version;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.DateRangeDialog;
import com.welnonor.smartalarm.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Inherits logger, getHostContext and the setToolbar helpers from BaseFragment and uses them
 * without redefining them.
 */
public class StatisticsAnalysisFragment extends BaseFragment {

    /**
     * Prefix joined to each api path by String.format in requestAllStatistics, with the query
     * string appended after it.
     */
    private static final String COMMON_BASE_URL = "http://203.0.113.2:8100/";

    /**
     * Sent as packageName in the requests whose answers fill the Android side of each pair. The
     * next constant fills the iOS side.
     */
    private static final String PACKAGE_NAME_DOMESTIC = "com.welnonor.smartalarm";
    private static final String PACKAGE_NAME_EMERGLE = "welnonor.cloud.ThingsApp";

    /**
     * The activation query is the only per-platform query sent without type=1.
     */
    private static final String USER_ACTIVATION = "api/stats-active-user";

    /**
     * Paths for the start, brand, duration and system-version queries. Of these, only the brand
     * query omits packageName.
     */
    private static final String USER_START = "api/stats-version";
    private static final String PHONE_BRAND = "api/stats-phone";
    private static final String USER_DURATION = "api/stats-user-duration";
    private static final String USER_VERSION = "api/stats-phone-system";

    /**
     * Message codes carried in Message.what. The tens digit picks the metric and the units digit
     * the platform, 0 for Android and 1 for iOS, and the switch in handleMessage matches each code
     * to one parser.
     */
    private static final int USER_ACTIVATION_ANDROID = 10;
    private static final int USER_ACTIVATION_IOS = 11;

    private static final int USER_START_ANDROID = 20;
    private static final int USER_START_IOS = 21;

    private static final int USER_DURATION_ANDROID = 30;
    private static final int USER_DURATION_IOS = 31;

    private static final int USER_VERSION_ANDROID = 40;
    private static final int USER_VERSION_IOS = 41;

    /**
     * Brands have one code because a single brand request is sent per round.
     */
    private static final int PHONE_BRAND_MSG = 50;


    @BindView(R.id.tb_statistics_analysis)
    BaseToolBar mToolbar;

    @BindView(R.id.tv_statistics_time)
    TextView mTimeTV;

    @BindView(R.id.tv_statistics_user_activation_total)
    TextView mUserActivationTotalTV;

    @BindView(R.id.tv_statistics_user_activation_android)
    TextView mUserActivationAndroidTV;

    @BindView(R.id.tv_statistics_user_activation_android_percent)
    TextView mUserActivationAndroidPercentTV;

    @BindView(R.id.tv_statistics_user_activation_ios)
    TextView mUserActivationIOSTV;

    @BindView(R.id.tv_statistics_user_activation_ios_percent)
    TextView mUserActivationIOSPercentTV;

    @BindView(R.id.tv_statistics_user_start_total)
    TextView mUserStartTotalTV;

    @BindView(R.id.tv_statistics_user_start_android)
    TextView mUserStartAndroidTV;

    @BindView(R.id.iv_statistics_user_start_android_spread)
    ImageView mUserStartAndroidIV;

    @BindView(R.id.tv_statistics_user_start_android_percent)
    TextView mUserStartAndroidPercentTV;

    /**
     * The start lists open and close by visibility, unlike the version and brand lists, which stay
     * visible and change their content instead.
     */
    @BindView(R.id.lv_statistics_user_start_android)
    ListView mUserStartAndroidListView;

    @BindView(R.id.tv_statistics_user_start_ios)
    TextView mUserStartIOSTV;

    @BindView(R.id.iv_statistics_user_start_ios_spread)
    ImageView mUserStartIOSIV;

    @BindView(R.id.tv_statistics_user_start_ios_percent)
    TextView mUserStartIOSPercentTV;

    @BindView(R.id.lv_statistics_user_start_ios)
    ListView mUserStartIOSListView;

    @BindView(R.id.tv_statistics_user_duration_total)
    TextView mUserDurationTV;

    @BindView(R.id.tv_statistics_user_duration_android)
    TextView mUserDurationAndroidTV;
    @BindView(R.id.tv_statistics_user_duration_android_max)
    TextView mUserDurationAndroidMaxTV;
    @BindView(R.id.tv_statistics_user_duration_ios)
    TextView mUserDurationIOSTV;
    @BindView(R.id.tv_statistics_user_duration_ios_max)
    TextView mUserDurationIOSMaxTV;

    @BindView(R.id.tv_statistics_user_version_android)
    TextView mUserVersionAndroidTV;
    @BindView(R.id.lv_statistics_user_version_android)
    ListView mUserVersionAndroidListView;
    @BindView(R.id.tv_statistics_user_version_ios)
    TextView mUserVersionIOSTV;
    @BindView(R.id.lv_statistics_user_version_ios)
    ListView mUserVersionIOSListView;
    @BindView(R.id.iv_statistics_user_phone_brand_spread)
    ImageView mUserPhoneBrandIV;
    @BindView(R.id.lv_statistics_user_phone_brand)
    ListView mUserPhoneBrandListView;

    /**
     * Adapters hold what each list currently draws. For versions and brands this may be only a
     * six-item slice of the full list kept in a separate field.
     */
    private BaseListAdapter<Start> startAndroidAdapter;
    private BaseListAdapter<Start> startIosAdapter;
    private BaseListAdapter<Version> versionAndroidAdapter;
    private BaseListAdapter<Version> versionIosAdapter;
    private BaseListAdapter<Brand> brandAdapter;

    /**
     * True while the matching list shows every entry; a header tap flips it. Each starts false,
     * and resetStatistics leaves these flags untouched.
     */
    private boolean versionAndroidExpanded;
    private boolean versionIosExpanded;
    private boolean brandExpanded;

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * Built once in initData and shared by every request. It is null before that, so
     * enqueueRequest must not run earlier.
     */
    private OkHttpClient httpClient;
    /**
     * Grouping formatter for counts; for example, 1234567 is shown as 1,234,567.
     */
    private DecimalFormat countFormat;

    /**
     * Full brand answer. brandAdapter may hold only its first six entries.
     */
    private List<Brand> brandList = new ArrayList<>();

    /**
     * Range sent as the startTime and endTime query values. initData sets a default start and the
     * current time, and onDateRangeSelected rewrites both as 14-digit strings.
     */
    private String startTime;
    private String endTime;
    // Counts the picked ranges; an answer carries the count of its request, and older ones, or
    // any that land after the page has gone, are dropped
    private int requestRound;

    /**
     * A Handler built with a callback binds to the Looper of the thread creating the fragment, so
     * answers posted from OkHttp threads are parsed and drawn there.
     */
    private final Handler handler = new Handler(this::handleMessage);

    // -1 marks a value that has not been loaded yet
    private long userActivationAndroid = -1;
    private long userActivationIos = -1;
    private long startAndroidCount = -1;
    private long startIosCount = -1;
    /**
     * The average duration is kept as minutes plus seconds. The minutes field is the one whose -1
     * updateDurationTotal checks.
     */
    private int durationAndroidMinutes = -1;
    private int durationAndroidSeconds = -1;
    private int durationIosMinutes = -1;
    private int durationIosSeconds = -1;
    /**
     * Full version answers per platform. Expand taps read these, while the adapters show a slice
     * or all of them.
     */
    private List<Version> versionAndroidList = new ArrayList<>();
    private List<Version> versionIosList = new ArrayList<>();


    /**
     * Puts every metric back to its not-loaded state before a new range is requested, so totals
     * wait for both new answers instead of mixing in an old one. Views show zero and lists empty
     * until answers arrive. This needs the adapters from setupAdapters, because clear() is called
     * on each.
     */
    private void resetStatistics() {
        userActivationAndroid = -1;
        userActivationIos = -1;
        startAndroidCount = -1;
        startIosCount = -1;
        durationAndroidMinutes = -1;
        durationAndroidSeconds = -1;
        durationIosMinutes = -1;
        durationIosSeconds = -1;

        mUserActivationTotalTV.setText("0");
        mUserActivationAndroidTV.setText("0");
        // Percent texts are blanked rather than zeroed, since no share exists until both counts
        // are known.
        mUserActivationAndroidPercentTV.setText(null);
        mUserActivationIOSTV.setText("0");
        mUserActivationIOSPercentTV.setText(null);

        mUserStartTotalTV.setText("0");
        mUserStartAndroidTV.setText("0");
        mUserStartAndroidPercentTV.setText(null);
        startAndroidAdapter.clear();

        mUserStartIOSTV.setText("0");
        mUserStartIOSPercentTV.setText(null);
        startIosAdapter.clear();

        mUserDurationTV.setText("0");
        // Duration texts are reset to zero minutes and zero seconds using the localized unit
        // strings, in the same shape the parsers write.
        mUserDurationAndroidTV.setText("0" + getString(R.string.statistics_user_duration_minute)
                + "0" + getString(R.string.statistics_user_duration_second));
        mUserDurationAndroidMaxTV.setText(getString(R.string.statistics_user_duration_max) + "  0" + getString(R.string.statistics_user_duration_minute)
                + "0" + getString(R.string.statistics_user_duration_second));
        mUserDurationIOSTV.setText("0" + getString(R.string.statistics_user_duration_minute)
                + "0" + getString(R.string.statistics_user_duration_second));
        mUserDurationIOSMaxTV.setText(getString(R.string.statistics_user_duration_max) + "  0" + getString(R.string.statistics_user_duration_minute)
                + "0" + getString(R.string.statistics_user_duration_second));

        // Both the backing lists and the adapters are cleared. Clearing only the adapter would let
        // a later expand tap bring back the old range's entries.
        versionAndroidList.clear();
        versionAndroidAdapter.clear();
        versionIosList.clear();
        versionIosAdapter.clear();

        brandList.clear();
        brandAdapter.clear();
    }

    /**
     * Prepares the state that every request and reset depends on. It is called from
     * onActivityCreated, which the fragment lifecycle runs before onResume fires the first
     * requests.
     */
    private void initData() {

        // Connect and read timeouts are both 120 seconds, so a slow statistics query may wait that
        // long before its call fails.
        httpClient = new OkHttpClient.Builder().connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();

        // Default range used by the first onResume request, before the user has picked one.
        startTime = "2020-11-01 00:00:00";
        endTime = com.welnonor.smartalarm.util.TimeUtils.getCurrentTime();

        // getInstance is declared to return NumberFormat, and the cast to DecimalFormat is what
        // makes applyPattern available. The pattern adds thousands grouping and no decimal digits.
        countFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.CHINA);
        countFormat.applyPattern("#,###,###");

        setupAdapters();
    }

    private void setupAdapters() {
        // Each adapter starts with an empty list and is attached at once. Parsers and expand taps
        // later only clear it and add items.
        startAndroidAdapter = new BaseListAdapter<Start>(getHostContext(), new ArrayList<>(), R.layout.item_statistics_start) {
            @Override
            protected void convert(ViewHolder2 holder, Start model, int position) {
                holder.setText(R.id.tv_item_statistics_start_version, "v" + model.getVerName());
                // The count is shown as the raw string from the JSON, not run through countFormat.
                holder.setText(R.id.tv_item_statistics_start_count, model.getCount());
            }
        };
        mUserStartAndroidListView.setAdapter(startAndroidAdapter);

        startIosAdapter = new BaseListAdapter<Start>(getHostContext(), new ArrayList<>(), R.layout.item_statistics_start) {
            @Override
            protected void convert(ViewHolder2 holder, Start model, int position) {
                holder.setText(R.id.tv_item_statistics_start_version, "v" + model.getVerName());
                holder.setText(R.id.tv_item_statistics_start_count, model.getCount());
            }
        };
        mUserStartIOSListView.setAdapter(startIosAdapter);

        versionAndroidAdapter = new BaseListAdapter<Version>(getHostContext(), new ArrayList<>(), R.layout.item_statistics_version) {
            @Override
            protected void convert(ViewHolder2 holder, Version model, int position) {
                // setCompoundDrawables draws a drawable within its existing bounds, so setBounds
                // to the minimum size is needed for the icon to take up any space.
                Drawable android = getResources().getDrawable(R.drawable.ic_statistics_android);
                android.setBounds(0, 0, android.getMinimumWidth(), android.getMinimumHeight());
                TextView version = (TextView) holder.getView(R.id.tv_item_statistics_version_version);
                version.setCompoundDrawables(android, null, null, null);
                version.setText("Android " + model.getSystem());
                holder.setText(R.id.tv_item_statistics_version_count, model.getCount());
            }
        };
        mUserVersionAndroidListView.setAdapter(versionAndroidAdapter);

        versionIosAdapter = new BaseListAdapter<Version>(getHostContext(), new ArrayList<>(), R.layout.item_statistics_version) {
            @Override
            protected void convert(ViewHolder2 holder, Version model, int position) {
                Drawable ios = getResources().getDrawable(R.drawable.ic_statistics_ios);
                ios.setBounds(0, 0, ios.getMinimumWidth(), ios.getMinimumHeight());
                TextView version = (TextView) holder.getView(R.id.tv_item_statistics_version_version);
                version.setCompoundDrawables(ios, null, null, null);
                version.setText("IOS " + model.getSystem());
                holder.setText(R.id.tv_item_statistics_version_count, model.getCount());
            }
        };
        mUserVersionIOSListView.setAdapter(versionIosAdapter);

        // Brands reuse the version row layout but set no icon, so each row shows only the brand
        // name and count.
        brandAdapter = new BaseListAdapter<Brand>(getHostContext(), new ArrayList<>(), R.layout.item_statistics_version) {
            @Override
            protected void convert(ViewHolder2 holder, Brand model, int position) {
                holder.setText(R.id.tv_item_statistics_version_version, model.getBrand());
                holder.setText(R.id.tv_item_statistics_version_count, model.getCount());
            }
        };
        mUserPhoneBrandListView.setAdapter(brandAdapter);
    }

    /**
     * Runs on the handler's thread for each posted answer. arg1 holds the round captured when the
     * call was queued. isAdded guards against writing to views of a detached fragment. Returning
     * false lets Handler go on to its own handleMessage, which is not overridden here.
     */
    private boolean handleMessage(Message msg) {
        if (msg.arg1 != requestRound || !isAdded()) {
            return false;
        }
        // Every message in this class is posted by enqueueRequest, so msg.obj is the String body
        // for each code listed.
        switch (msg.what) {
            case USER_ACTIVATION_ANDROID:
                parseUserActivationAndroid((String) msg.obj);
                break;

            case USER_ACTIVATION_IOS:
                parseUserActivationIos((String) msg.obj);
                break;

            case USER_START_ANDROID:
                parseUserStartAndroid((String) msg.obj);
                break;

            case USER_START_IOS:
                parseUserStartIos((String) msg.obj);
                break;

            case USER_DURATION_ANDROID:
                parseUserDurationAndroid((String) msg.obj);
                break;

            case USER_DURATION_IOS:
                parseUserDurationIos((String) msg.obj);
                break;

            case USER_VERSION_ANDROID:
                parseUserVersionAndroid((String) msg.obj);
                break;

            case USER_VERSION_IOS:
                parseUserVersionIos((String) msg.obj);
                break;

            case PHONE_BRAND_MSG:
                parsePhoneBrand((String) msg.obj);
                break;

            default:
                break;

        }
        return false;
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
    public void onStart() {
        super.onStart();


    }

    /**
     * Requests go out on every resume with the current range and round, so returning to the screen
     * refreshes the figures. The new answers pass the round check and overwrite what is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestAllStatistics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statistics_analysis, container, false);
    }

    /**
     * The toolbar is set up and initData runs here, after the view exists, because setupAdapters
     * attaches adapters to the bound list views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.statistics_analysis_title));
        setToolbarRightIcon(getResources().getDrawable(R.drawable.ic_toolbar_calendar, null));
        setToolbarRightClickListener(this::onCalendarClick);

        initData();
    }

    /**
     * Toggles the start list between GONE and VISIBLE; any other visibility, such as INVISIBLE, is
     * left unchanged. The arrow points down while the list is open and right while it is closed.
     */
    @OnClick(R.id.iv_statistics_user_start_android_spread)
    void spreadStartAndroid() {
        logger.info("spreadStartAndroid");
        if (mUserStartAndroidListView.getVisibility() == View.GONE) {
            mUserStartAndroidListView.setVisibility(View.VISIBLE);
            mUserStartAndroidIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_toolbar_down_light));
        } else if (mUserStartAndroidListView.getVisibility() == View.VISIBLE) {
            mUserStartAndroidListView.setVisibility(View.GONE);
            mUserStartAndroidIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_toolbar_right_light));
        }
    }

    @OnClick(R.id.iv_statistics_user_start_ios_spread)
    void spreadStartIOS() {
        logger.info("spreadStartIOS");
        if (mUserStartIOSListView.getVisibility() == View.GONE) {
            mUserStartIOSListView.setVisibility(View.VISIBLE);
            mUserStartIOSIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_toolbar_down_light));
        } else if (mUserStartIOSListView.getVisibility() == View.VISIBLE) {
            mUserStartIOSListView.setVisibility(View.GONE);
            mUserStartIOSIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_toolbar_right_light));
        }
    }

    /**
     * The list stays visible and its content changes instead. Collapsing refills the adapter with
     * the first six entries, and expanding puts all of versionAndroidList back. The arrow sits to
     * the right of the header text, so it also needs explicit bounds.
     */
    @OnClick(R.id.tv_statistics_user_version_android)
    void spreadVersionAndroid () {
        logger.info("spreadVersionAndroid");
        if (versionAndroidExpanded) {
            Drawable right = getResources().getDrawable(R.drawable.ic_toolbar_right_light);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            mUserVersionAndroidTV.setCompoundDrawables(null,
                    null, right, null);
            versionAndroidExpanded = false;
            versionAndroidAdapter.clear();
            // Trace of the cap: n is checked after each add, so items 0 to 5 go in and the loop
            // breaks when n is 5. A list of three entries adds all three.
            int n = 0;
            for (int i = 0; i < versionAndroidList.size(); i ++) {
                versionAndroidAdapter.add(versionAndroidList.get(i));
                if (n > 4) {
                    break;
                }
                n = n + 1;
            }
        } else {
            Drawable down = getResources().getDrawable(R.drawable.ic_toolbar_down_light);
            down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
            mUserVersionAndroidTV.setCompoundDrawables(null,
                    null, down, null);
            versionAndroidExpanded = true;
            versionAndroidAdapter.clear();
            versionAndroidAdapter.addAll(versionAndroidList);
        }
    }

    /**
     * Same toggle as the Android version header, applied to versionIosList and versionIosAdapter.
     */
    @OnClick(R.id.tv_statistics_user_version_ios)
    void spreadVersionIos () {
        logger.info("spreadVersionIos");
        if (versionIosExpanded) {
            Drawable right = getResources().getDrawable(R.drawable.ic_toolbar_right_light);
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
            mUserVersionIOSTV.setCompoundDrawables(null,
                    null, right, null);
            versionIosExpanded = false;
            versionIosAdapter.clear();
            int n = 0;
            for (int i = 0; i < versionIosList.size(); i ++) {
                versionIosAdapter.add(versionIosList.get(i));
                if (n > 4) {
                    break;
                }
                n = n + 1;
            }
        } else {
            Drawable down = getResources().getDrawable(R.drawable.ic_toolbar_down_light);
            down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
            mUserVersionIOSTV.setCompoundDrawables(null,
                    null, down, null);
            versionIosExpanded = true;
            versionIosAdapter.clear();
            versionIosAdapter.addAll(versionIosList);
        }
    }

    /**
     * Same collapse-to-six and expand-to-all toggle for brands, with the arrow on a separate image
     * view rather than the header text.
     */
    @OnClick(R.id.iv_statistics_user_phone_brand_spread)
    void spreadPhoneBrand () {
        logger.info("spreadPhoneBrand");
        if (brandExpanded) {
            mUserPhoneBrandIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_toolbar_right_light));
            brandExpanded = false;
            brandAdapter.clear();
            int n = 0;
            for (int i = 0; i < brandList.size(); i++) {
                brandAdapter.add(brandList.get(i));
                if (n > 4) {
                    break;
                }
                n = n + 1;
            }
        } else {
            mUserPhoneBrandIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_toolbar_down_light));
            brandExpanded = true;
            brandAdapter.clear();
            brandAdapter.addAll(brandList);
        }
    }

    private void onCalendarClick(View v) {
        showDatePicker();
    }

    /**
     * The dialog reports its range through the listener. Dismissing the dialog and all parsing
     * happen in onDateRangeSelected.
     */
    private void showDatePicker() {
        DateRangeDialog dialog = new DateRangeDialog(getHostContext());
        dialog.setOnDateSelectedListener((dialog1, startDate, endDate) -> {
            onDateRangeSelected(dialog1, startDate, endDate);
        }).show();
    }

    /**
     * Turns the dialog's two date-time strings into the compact form sent to the server. Each
     * string must be a date and a time separated by a space, with dash-separated year, month and
     * day and colon-separated hour and minute. Any other shape throws
     * ArrayIndexOutOfBoundsException here. Month, day, hour and minute are padded; the year is
     * kept as given.
     */
    private void onDateRangeSelected(DateRangeDialog dialog, String startDate, String endDate) {
        dialog.dismiss();
        String[] start = startDate.split(" ");
        String[] end = endDate.split(" ");
        String[] startDateArray = start[0].split("-");
        String[] startTimeArray = start[1].split(":");
        String[] endDateArray = end[0].split("-");
        String[] endTimeArray = end[1].split(":");
        String startMonth = startDateArray[1];
        // A single digit gets a leading zero so each field has a fixed width; for example, month 3
        // becomes 03.
        if (startMonth.length() == 1) {
            startMonth = '0' + startDateArray[1];
        }
        String endMonth = endDateArray[1];
        if (endMonth.length() == 1) {
            endMonth = '0' + endDateArray[1];
        }
        String startDay = startDateArray[2];
        if(startDay.length() == 1) {
            startDay = '0' + startDateArray[2];
        }
        String endDay = endDateArray[2];
        if(endDay.length() == 1) {
            endDay = '0' + endDateArray[2];
        }
        String sHour = startTimeArray[0];
        if(sHour.length() == 1) {
            sHour = '0' + startTimeArray[0];
        }
        String eHour = endTimeArray[0];
        if(eHour.length() == 1) {
            eHour = '0' + endTimeArray[0];
        }
        String sMinute = startTimeArray[1];
        if (sMinute.length() == 1) {
            sMinute = '0' + startTimeArray[1];
        }
        String eMinute = endTimeArray[1];
        if(eMinute.length() == 1) {
            eMinute = '0' + endTimeArray[1];
        }

        // The fields are concatenated without separators. After the year, month 3, day 5, hour 9
        // and minute 7 give 03050907, then 00 for seconds. The end time gets 59 seconds, so its
        // last minute is covered in full.
        startTime = startDateArray[0] + startMonth + startDay + sHour + sMinute + "00";
        endTime = endDateArray[0] + endMonth + endDay + eHour + eMinute + "59";
        // The label shows the strings as the dialog gave them, not the padded form.
        mTimeTV.setText(String.format("%s - %s", startDate, endDate));

        // Order matters here. Reset first so the sentinels are -1 for the new round, then
        // increment the round so enqueueRequest captures the new value, then send the requests.
        resetStatistics();
        requestRound++;
        requestAllStatistics();
    }

    /**
     * Queues nine independent calls, whose answers may arrive in any order. Each parser handles
     * its own piece, and the update helpers wait for the paired answer through the -1 sentinels.
     * The eight platform calls differ only in path and packageName.
     */
    private void requestAllStatistics() {
        String userActivationAndroidUrl = String.format("%s%s?startTime=%s&endTime=%s&packageName=%s", COMMON_BASE_URL, USER_ACTIVATION,
                startTime, endTime, PACKAGE_NAME_DOMESTIC);
        enqueueRequest(userActivationAndroidUrl, USER_ACTIVATION_ANDROID);

        String userActivationIosUrl = String.format("%s%s?startTime=%s&endTime=%s&packageName=%s", COMMON_BASE_URL, USER_ACTIVATION,
                startTime, endTime, PACKAGE_NAME_EMERGLE);
        enqueueRequest(userActivationIosUrl, USER_ACTIVATION_IOS);

        String userStartAndroidUrl = String.format("%s%s?startTime=%s&endTime=%s&packageName=%s&type=1", COMMON_BASE_URL, USER_START,
                startTime, endTime, PACKAGE_NAME_DOMESTIC);
        enqueueRequest(userStartAndroidUrl, USER_START_ANDROID);

        String userStartIosUrl = String.format("%s%s?startTime=%s&endTime=%s&packageName=%s&type=1", COMMON_BASE_URL, USER_START,
                startTime, endTime, PACKAGE_NAME_EMERGLE);
        enqueueRequest(userStartIosUrl, USER_START_IOS);

        String userDurationAndroidUrl = String.format("%s%s?startTime=%s&endTime=%s&packageName=%s&type=1", COMMON_BASE_URL, USER_DURATION,
                startTime, endTime, PACKAGE_NAME_DOMESTIC);
        enqueueRequest(userDurationAndroidUrl, USER_DURATION_ANDROID);

        String userDurationIosUrl = String.format("%s%s?startTime=%s&endTime=%s&packageName=%s&type=1", COMMON_BASE_URL, USER_DURATION,
                startTime, endTime, PACKAGE_NAME_EMERGLE);
        enqueueRequest(userDurationIosUrl, USER_DURATION_IOS);

        String userVersionAndroidUrl = String.format("%s%s?startTime=%s&endTime=%s&packageName=%s&type=1", COMMON_BASE_URL, USER_VERSION,
                startTime, endTime, PACKAGE_NAME_DOMESTIC);
        enqueueRequest(userVersionAndroidUrl, USER_VERSION_ANDROID);

        String userVersionIosUrl = String.format("%s%s?startTime=%s&endTime=%s&packageName=%s&type=1", COMMON_BASE_URL, USER_VERSION,
                startTime, endTime, PACKAGE_NAME_EMERGLE);
        enqueueRequest(userVersionIosUrl, USER_VERSION_IOS);

        // The brand query carries no packageName, so a single answer fills the one brand list.
        String phoneBrandUrl = String.format("%s%s?startTime=%s&endTime=%s", COMMON_BASE_URL, PHONE_BRAND,
                startTime, endTime);
        enqueueRequest(phoneBrandUrl, PHONE_BRAND_MSG);


    }

    /**
     * Captures requestRound now, on the calling thread, so each answer is tagged with the round it
     * was asked for even if the range changes before it returns.
     */
    private void enqueueRequest(String url, final int what) {
        logger.debug("newCall: " + url);
        final int round = requestRound;
        Request request = new Request.Builder()
                .url(ApiRequest.resolve(url))
                .build();

        // OkHttp runs this callback on its own worker threads, so the body is only read here and
        // handed to the handler rather than used to touch views. A failed call posts nothing, and
        // its figure keeps what it showed before.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    // string() reads the whole body into memory. The body can be read only once,
                    // so res is the only copy passed on.
                    String res = response.body().string();
                    // The raw body travels as msg.obj, and the code passed in tells handleMessage
                    // which parser to call. An error answer is dropped like a failed call.
                    if (response.isSuccessful()) {
                        handler.sendMessage(handler.obtainMessage(what, round, 0, res));
                    }
                }
            }
        });
    }

    /**
     * Shows the activation total and split only when both platforms have answered and the sum is
     * nonzero. Shares use integer division and iOS gets the remainder, so the two always add to
     * 100: counts of 1 and 2 give a total of 3, 33% and 67%.
     */
    private void updateActivationPercent() {
        if (userActivationAndroid != -1 && userActivationIos != -1) {
            long total = userActivationAndroid + userActivationIos;
            if (total != 0) {
                mUserActivationTotalTV.setText(countFormat.format(total));

                long percent = userActivationAndroid * 100 / total;
                mUserActivationAndroidPercentTV.setText(percent + "%");
                mUserActivationIOSPercentTV.setText((100 - percent) + "%");
            }
        }
    }

    /**
     * Reads the count of the first element as a long. A null or empty list leaves the field and
     * its text as they were. A count that fails to parse also leaves the field unchanged, and that
     * value is then written to the view. updateActivationPercent is tried in every case.
     */
    private void parseUserActivationAndroid(String result) {
        logger.info("userActivationAndroid:  " + result);
        List<UserTotalCount> list = new Gson().fromJson(result, new TypeToken<List<UserTotalCount>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            UserTotalCount userTotalCount = list.get(0);
            try{
                userActivationAndroid = Long.parseLong(userTotalCount.getCount());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            mUserActivationAndroidTV.setText(countFormat.format(userActivationAndroid));
        }
        updateActivationPercent();
    }

    /**
     * Mirror of the Android parser for the iOS count, so the pair update succeeds on whichever
     * answer lands second.
     */
    private void parseUserActivationIos(String result) {
        logger.info("userActivationIos:  " + result);
        List<UserTotalCount> list = new Gson().fromJson(result, new TypeToken<List<UserTotalCount>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            UserTotalCount userTotalCount = list.get(0);
            try{
                userActivationIos = Long.parseLong(userTotalCount.getCount());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            mUserActivationIOSTV.setText(countFormat.format(userActivationIos));
        }
        updateActivationPercent();
    }

    /**
     * Same rule as updateActivationPercent, applied to launch counts: both sums known, a nonzero
     * total, and the iOS share taken as 100 minus the truncated Android share.
     */
    private void updateStartPercent() {
        if (startAndroidCount != -1 && startIosCount != -1) {
            long total = startAndroidCount + startIosCount;
            if (total != 0) {
                mUserStartTotalTV.setText(countFormat.format(total));
                long percent = startAndroidCount * 100 / total;
                mUserStartAndroidPercentTV.setText(percent + "%");
                mUserStartIOSPercentTV.setText((100 - percent) + "%");
            }
        }
    }

    /**
     * Replaces the list with every returned version row and sums their counts. Setting the sum to
     * 0 here replaces the -1 sentinel, so a non-empty answer counts as loaded even if no count
     * parses. Unparseable counts add nothing: counts of 10, x and 5 give 15.
     */
    private void parseUserStartAndroid(String result) {
        logger.info("userStartAndroid:  " + result);
        List<Start> list = new Gson().fromJson(result, new TypeToken<List<Start>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            startAndroidAdapter.clear();
            startAndroidAdapter.addAll(list);
            startAndroidCount = 0;
            for (int i = 0; i < list.size(); i++) {
                Start start = list.get(i);
                try {
                    startAndroidCount = startAndroidCount + Long.parseLong(start.getCount());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            mUserStartAndroidTV.setText(countFormat.format(startAndroidCount));
        }
        updateStartPercent();
    }

    /**
     * Same replace-and-sum step for the iOS launch list, which feeds startIosCount into
     * updateStartPercent.
     */
    private void parseUserStartIos(String result) {
        logger.info("userStartIOS: " + result);
        List<Start> list = new Gson().fromJson(result, new TypeToken<List<Start>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            startIosAdapter.clear();
            startIosAdapter.addAll(list);
            startIosCount = 0;
            for (int i = 0; i < list.size(); i++) {
                Start start = list.get(i);
                try {
                    startIosCount = startIosCount + Long.parseLong(start.getCount());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            mUserStartIOSTV.setText(countFormat.format(startIosCount));
        }
        updateStartPercent();
    }

    /**
     * Averages the two platform averages with equal weight, working in seconds: the variable
     * minutes holds seconds here. Android at 3 min 20 s and iOS at 4 min 50 s give 7*60+70 = 490,
     * halved to 245, shown as 4 minutes 5 seconds. Integer halving drops any half second. Seconds
     * are set together with minutes, so checking minutes is enough.
     */
    private void updateDurationTotal() {
        if (durationAndroidMinutes != -1 && durationIosMinutes != -1) {
            int minutes = (durationAndroidMinutes + durationIosMinutes) * 60
                    + durationAndroidSeconds + durationIosSeconds;
            minutes = minutes / 2;
            int avgMinutes = minutes / 60;
            int avgSeconds = minutes - avgMinutes * 60;
            mUserDurationTV.setText(avgMinutes + getString(R.string.statistics_user_duration_minute)
                    + avgSeconds + getString(R.string.statistics_user_duration_second));
        }
    }

    /**
     * Takes avg and max from the first element. Only avg feeds the combined total; max is shown on
     * its own line.
     */
    private void parseUserDurationAndroid(String result) {
        logger.info("userDurationAndroid: " + result);
        List<DurationObj> list = new Gson().fromJson(result, new TypeToken<List<DurationObj>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            DurationObj durationObj = list.get(0);
            if (durationObj != null) {
                Duration avg = durationObj.getAvg();
                Duration max = durationObj.getMax();

                durationAndroidMinutes = avg.getMinutes();
                durationAndroidSeconds = avg.getSeconds();

                mUserDurationAndroidTV.setText(avg.getMinutes() + getString(R.string.statistics_user_duration_minute)
                        + avg.getSeconds() + getString(R.string.statistics_user_duration_second));
                mUserDurationAndroidMaxTV.setText(getString(R.string.statistics_user_duration_max) + "  " + max.getMinutes()
                        + getString(R.string.statistics_user_duration_minute) + max.getSeconds()
                        + getString(R.string.statistics_user_duration_second));
            }
        }
        updateDurationTotal();
    }

    /**
     * iOS counterpart, filling the iOS duration fields that updateDurationTotal reads.
     */
    private void parseUserDurationIos(String result) {
        logger.info("userDurationIOS: " + result);
        List<DurationObj> list = new Gson().fromJson(result, new TypeToken<List<DurationObj>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            DurationObj durationObj = list.get(0);
            if (durationObj != null) {
                Duration avg = durationObj.getAvg();
                Duration max = durationObj.getMax();

                durationIosMinutes = avg.getMinutes();
                durationIosSeconds = avg.getSeconds();

                mUserDurationIOSTV.setText(avg.getMinutes() + getString(R.string.statistics_user_duration_minute)
                        + avg.getSeconds() + getString(R.string.statistics_user_duration_second));
                mUserDurationIOSMaxTV.setText(getString(R.string.statistics_user_duration_max) + "  " + max.getMinutes()
                        + getString(R.string.statistics_user_duration_minute) + max.getSeconds()
                        + getString(R.string.statistics_user_duration_second));
            }
        }
        updateDurationTotal();
    }

    /**
     * Keeps the full answer for later expand taps and shows a six-item slice through the same
     * capped loop as the collapse tap. A null or empty answer leaves the previous list in place.
     * No total depends on versions, so no update helper is called.
     */
    private void parseUserVersionAndroid(String result) {
        logger.info("userVersionAndroid: " + result);
        List<Version> list = new Gson().fromJson(result, new TypeToken<List<Version>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            // Cleared before addAll, so a repeat answer after a resume replaces the entries
            // instead of appending to them.
            versionAndroidList.clear();
            versionAndroidList.addAll(list);

            // collapsed view shows only the first entries
            versionAndroidAdapter.clear();
            int n = 0;
            for (int i = 0; i < versionAndroidList.size(); i ++) {
                versionAndroidAdapter.add(versionAndroidList.get(i));
                if (n > 4) {
                    break;
                }
                n = n + 1;
            }
        }
    }

    /**
     * Same for iOS versions: the full list is kept, and up to six entries are shown.
     */
    private void parseUserVersionIos(String result) {
        logger.info("userVersionIOS: " + result);
        List<Version> list = new Gson().fromJson(result, new TypeToken<List<Version>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            versionIosList.clear();
            versionIosList.addAll(list);

            versionIosAdapter.clear();
            int n = 0;
            for (int i = 0; i < versionIosList.size(); i ++) {
                versionIosAdapter.add(versionIosList.get(i));
                if (n > 4) {
                    break;
                }
                n = n + 1;
            }
        }
    }

    /**
     * Brands follow the same pattern: brandList keeps every entry for the expand tap, and
     * brandAdapter shows up to six.
     */
    private void parsePhoneBrand(String result) {
        logger.info("phoneBrand: " + result);
        List<Brand> list = new Gson().fromJson(result, new TypeToken<List<Brand>>() {
        }.getType());
        if (list != null && list.size() > 0) {
            brandList.clear();
            brandList.addAll(list);

            brandAdapter.clear();
            int n = 0;
            for (int i = 0; i < brandList.size(); i++) {
                brandAdapter.add(brandList.get(i));
                if (n > 4) {
                    break;
                }
                n = n + 1;
            }
        }
    }

}
