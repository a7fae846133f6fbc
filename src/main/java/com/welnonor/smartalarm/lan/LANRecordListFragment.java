/*
 * Lists the recordings a LAN device holds for one video channel and time range, and opens a
 * playback fragment for the record the user taps. The arguments carry the device host, the channel
 * list and a task id; onCreate keeps only the non-audio channels, which become the tabs. Each
 * query builds an HTTP GET from server, channelNo, startTime and endTime and runs it on a shared
 * OkHttpClient. It passes the outcome to handler, which parses the body on the handler's thread
 * and fills the adapter. Queries run on resume, on tab selection and after a date range is picked,
 * and onPause cancels calls that are still running.
 */
package com.welnonor.smartalarm.lan;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.detector.DetRecord;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.DateRangeDialog;
import com.welnonor.smartalarm.lan.entity.LANChannel;
import com.welnonor.smartalarm.lan.entity.LANResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.drasatia.frame.widget.TabIndicatorView;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *检测器录像列表
 */
public class LANRecordListFragment extends BaseFragment {

    @BindView(R.id.tb_lan_record_list)
    BaseToolBar mToolbar;
    @BindView(R.id.tv_lan_record_channel)
    TabIndicatorView<LANChannel> mTabIndicatorView;
    @BindView(R.id.lv_lan_record_list)
    ListView mListView;

    /**
     * Rows for the current channel and range. Each query and each tab change clears it first; only
     * the handler adds rows.
     */
    private BaseListAdapter<DetRecord> adapter;

    /**
     * Range bounds sent as the from and to parameters. Both hold the same yyyyMMdd day by default,
     * and yyyyMMddHHmmss values after a range is picked in the dialog.
     */
    private String startTime, endTime;
    /**
     * Created on the first query and kept after that, so onPause can find the running calls
     * through its dispatcher and cancel them.
     */
    private OkHttpClient httpClient;
    private String server;
    private ArrayList<LANChannel> channels = new ArrayList<>();
    /**
     * Channel key sent as ch. It stays 1 until a tab is selected, whatever keys the channel list
     * holds.
     */
    private int channelNo = 1;

    /**
     * Time of the last accepted list tap in milliseconds. Its start value is 0, so the first tap
     * always passes the 5000 ms check.
     */
    private long lastClickTime;
    /**
     * Handed unchanged to the playback fragment.
     */
    private String taskId;

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * These argument keys must match the ones onCreate reads. The channel list is stored as a
     * Serializable ArrayList.
     */
    public static LANRecordListFragment newInstance(String mServer, ArrayList<LANChannel> mChannels, String tId) {
        LANRecordListFragment fragment = new LANRecordListFragment();
        Bundle args = new Bundle();
        args.putString("mServer", mServer);
        args.putSerializable("LANChannel", mChannels);
        args.putString("tid", tId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, server and taskId stay null and channels stays empty, so the tab
        // strip gets no tabs.
        if (getArguments() != null) {
            server = getArguments().getString("mServer");
            List<LANChannel> mChannels = (ArrayList<LANChannel>) getArguments().getSerializable("LANChannel");
            taskId = getArguments().getString("tid");
            if (mChannels != null && mChannels.size() > 0) {
                for (LANChannel channel : mChannels) {
                    // Audio channels are dropped, so the tabs, and channelNo through them, refer
                    // only to the other channels.
                    if (!channel.isAudio()) {
                        channels.add(channel);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lan_record_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.detector_record_list_title));
        setToolbarRightIcon(getResources().getDrawable(R.drawable.ic_toolbar_calendar));
        setToolbarRightClickListener(v -> onCalendarClick(v));
        // This has to happen before onResume calls queryRecords, which uses the adapter and the
        // start and end times set up here.
        initListAndDate();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The tabs are reset from the filtered channel list every time the fragment starts.
        mTabIndicatorView.setTabs(channels);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh query runs on every resume with the current channel and range, so coming back
        // from playback reloads the list.
        queryRecords();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != httpClient) {
            // A cancelled call makes onFailure return without posting, so a failure toast does not
            // follow the pause. The next onResume queries again.
            for (Call call : httpClient.dispatcher().runningCalls()) {
                call.cancel();
            }
        }
    }

    /**
     * switching channel and displaying the corresponding list of records
     */
    private void initListAndDate() {
        //switch operation of channels
        initListView();
        //default  time
        startTime = endTime = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }

    /**
     * init list
     */
    private void initListView() {
        // A tab's title is the channel label string followed by the channel key.
        mTabIndicatorView.setOnItemClickListener(new TabIndicatorView.OnTabSelectListener<LANChannel>() {
            @Override
            public String getTabTitle(LANChannel camera) {
                return getString(R.string.device_play_channel) + camera.getKey();
            }

            @Override
            public void onTabSelected(int i, LANChannel camera) {
                // The list is cleared before the new query starts, so rows from the previous
                // channel do not stay under the new tab.
                adapter.clear();
                channelNo = camera.getKey();
                queryRecords();
            }
        });
        // Each row shows the file name reformatted as a time range and the size scaled to B, KB,
        // MB or GB.
        adapter = new BaseListAdapter<DetRecord>(getHostActivity(), new ArrayList<>(), R.layout.item_detector_record_list) {
            @Override
            public void convert(ViewHolder2 holder, DetRecord item, int position) {
                TextView mIndexTV = (TextView) holder.getView(R.id.tv_item_detector_view_list_title);
                TextView mDateTV = (TextView) holder.getView(R.id.tv_item_detector_view_list_size);
                mIndexTV.setText(formatRecordTitle(item.getFile()));
                mDateTV.setText(formatSize(item.getSize()));
            }
        };
        mListView.setAdapter(adapter);
        //list item click event, playback panel
        mListView.setOnItemClickListener((parent, view, position, id) -> onRecordItemClick(parent, view, position, id));
    }

    /**
     * handle the list item click event of the detector video unit
     */
    private void onRecordItemClick(AdapterView parent, View view, int position, long id) {
        // Taps that come within 5000 ms of the last accepted one only show a toast. For example,
        // after an accepted tap at t, a tap at t+3000 is refused and one at t+6000 opens playback.
        // lastClickTime is updated even when no record is found at the position.
        if (System.currentTimeMillis() - lastClickTime > 5000) {
            DetRecord record = adapter.getItem(position);
            if (null != record) {
                // Playback receives the host, the channel selected at the time of the tap, the
                // record's file name and the task id.
                getHostActivity().switchFragment(LANRecordFragment.newInstance(server, channelNo, record.getFile(), taskId), true);
            }
            lastClickTime = System.currentTimeMillis();
        } else {
            showToast(getString(R.string.operating_frequency_tip));
        }
    }

    /**
     * handling calendar click events, pop-up date selection box
     */
    private void onCalendarClick(View view) {
        // hour and minute selection frame
        showTimeRangeDialog();
    }

    /**
     * convert a record file name such as ch0-20210413091345-20210413091355.cms or ch0-20210413091345.cms
     * into a readable time range
     *
     * @param string record file name
     * @return result format
     */
    private String formatRecordTitle(String string) {
        String resultStr = "";
        if (TextUtils.isEmpty(string)) {
            return resultStr;
        }
        // find is used instead of matches, so the two-timestamp form is recognised even with other
        // text around it in the name.
        Pattern pattern = Pattern.compile("ch[\\d]+-[0-9]{14}-[0-9]{14}.cms");
        Matcher matcher = pattern.matcher(string);
        if (matcher.find()) {
            // The offsets are counted from the first "-" after "chN", so the channel number may
            // have any length. Example:
            // ch0-20210413091345-20210413091355.cms gives "2021-04-13 09:13:45 - 2021-04-13
            // 09:13:55".
            int b = string.indexOf('-', matcher.start()) + 1;
            resultStr = string.substring(b, b + 4) + "-" + string.substring(b + 4, b + 6) + "-" + string.substring(b + 6, b + 8)
                    + " " + string.substring(b + 8, b + 10) + ":" + string.substring(b + 10, b + 12) + ":" + string.substring(b + 12, b + 14) + " - "
                    + string.substring(b + 15, b + 19) + "-" + string.substring(b + 19, b + 21) + "-" + string.substring(b + 21, b + 23)
                    + " " + string.substring(b + 23, b + 25) + ":" + string.substring(b + 25, b + 27) + ":" + string.substring(b + 27, b + 29);
        } else {
            // Names without an end stamp use fixed offsets that assume a four-character prefix
            // such as ch0-. For example, ch0-20210413091345.cms gives 2021-04-13 09:13:45 - with
            // the end left blank. The name needs at least 18 characters.
            resultStr = string.substring(4, 8) + "-" + string.substring(8, 10) + "-" + string.substring(10, 12) + " "
                    + string.substring(12, 14) + ":" + string.substring(14, 16) + ":" + string.substring(16, 18) + " - ";
        }
        return resultStr;
    }

    /**
     * Picks the largest power-of-1024 unit whose integer quotient is at least 1, then prints two
     * decimals through a float. For example, 1536 gives 1.50 KB, 5242880 gives 5.00 MB, and 512
     * stays 512 B.
     */
    private String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        String resultSize = "";
        if (size / (1024 * 1024 * 1024) >= 1) {
            resultSize = df.format((float) size / (1024 * 1024 * 1024)) + " GB";
        } else if (size / (1024 * 1024) >= 1) {
            resultSize = df.format((float) size / (1024 * 1024)) + " MB";
        } else if (size / 1024 >= 1) {
            resultSize = df.format((float) size / (1024)) + " KB";
        } else {
            resultSize = size + " B";
        }
        return resultSize;
    }

    private void showTimeRangeDialog() {
        new DateRangeDialog(getHostActivity()).setCallback(new DateRangeDialog.DateRangeCallback() {
            @Override
            public void onDateRangeSelected(DateRangeDialog dialog, String startDate, String endDate) {
                dialog.dismiss();
                // Each date is expected as year-month-day, a space, then hour:minute, with
                // single-digit parts allowed; any other shape makes the split indexing fail.
                String[] start = startDate.split(" ");
                String[] end = endDate.split(" ");

                String[] startYMD = start[0].split("-");
                String[] startHMS = start[1].split(":");
                String[] endYMD = end[0].split("-");
                String[] endHMS = end[1].split(":");

                // Single-digit parts get a leading zero, so the result is always a 14-digit
                // yyyyMMddHHmmss value.
                String startMonth = startYMD[1].length() == 1 ? "0" + startYMD[1] : startYMD[1];
                String endMonth = endYMD[1].length() == 1 ? "0" + endYMD[1] : endYMD[1];
                String startDay = startYMD[2].length() == 1 ? "0" + startYMD[2] : startYMD[2];
                String endDay = endYMD[2].length() == 1 ? "0" + endYMD[2] : endYMD[2];
                String startHour = startHMS[0].length() == 1 ? "0" + startHMS[0] : startHMS[0];
                String endHour = endHMS[0].length() == 1 ? "0" + endHMS[0] : endHMS[0];
                String startMinute = startHMS[1].length() == 1 ? "0" + startHMS[1] : startHMS[1];
                String endMinute = endHMS[1].length() == 1 ? "0" + endHMS[1] : endHMS[1];
                // Seconds are fixed at 00 for the start and 59 for the end, so the whole end
                // minute is included. For example, 2021-4-3 9:5 to 2021-4-3 10:30 becomes
                // 20210403090500 and 20210403103059.
                startTime = startYMD[0] + startMonth + startDay + startHour + startMinute + "00";
                endTime = endYMD[0] + endMonth + endDay + endHour + endMinute + "59";
                logger.info("查询时间：" + startTime + " - " + endTime);
                queryRecords();
            }
        }).show();
    }

    private void queryRecords() {
        showLoading(getString(R.string.detector_record_list_search_tip));
        // Because the list is cleared before the request, a failed or empty query leaves it empty
        // instead of showing the previous rows.
        adapter.clear();
        try {
            startTime = URLEncoder.encode(startTime, "UTF-8");
            endTime = URLEncoder.encode(endTime, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example, channel 2 on the default day sends ch=2 with from and to both set to that
        // yyyyMMdd date.
        String url = "http://" + server + ":7000/record/query-by-time-range?ch=" + channelNo + "&from=" + startTime + "&to=" + endTime;
        logger.debug(url);
        Request request = new Request.Builder().url(url)
                .get()
                .build();
        // Built only once; later queries reuse it with its 8 second connect and read timeouts.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .build();
        }
        showLoading();
        // Results are not applied in the callback. They are posted to handler as 600 with the
        // body, or as 601 on failure or a status other than 200. A cancelled call posts nothing.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                handler.sendEmptyMessage(601);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any status other than 200 counts as a failure. That branch closes the body,
                // since it is never read.
                if (response.code() == 200) {  //success
                    try {
                        // The body is read here on OkHttp's thread, and string() closes it, so the
                        // handler only ever receives a finished String.
                        String result = response.body().string();
                        Message msg = handler.obtainMessage();
                        msg.what = 600;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (!call.isCanceled()) {
                            handler.sendEmptyMessage(601);
                        }
                    }
                } else {
                    response.close();
                    handler.sendEmptyMessage(601);
                }
            }
        });
    }

    /**
     * The Handler binds to the looper of the thread that constructs the fragment, so adapter
     * updates and toasts run on that thread.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 601:
                    hideLoading();
                    showToast(getString(R.string.lan_record_search_failed));
                    break;
                case 600:
                    hideLoading();
                    String data = (String) msg.obj;
                    logger.debug(data);
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            // The body is trimmed before parsing. Invalid JSON is only printed,
                            // which leaves the list empty because queryRecords already cleared it,
                            // and a null result list adds nothing.
                            LANResult result = new Gson().fromJson(data.trim(), LANResult.class);
                            if (null != result) {
                                List<DetRecord> mDetRecords = result.getResult();
                                if (null != mDetRecords) {
                                    adapter.addAll(mDetRecords);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            // Returning false passes the message on to the Handler's own handleMessage, which this
            // Handler does not override.
            return false;
        }
    });
}
