/*
 * Lists a device's recorded video files for today, for yesterday or for a picked range, and opens
 * playback when an entry is tapped. onResume sets the range to today and calls startConnect.
 * startConnect either reuses an existing login or, on a new thread, logs in directly or first sets
 * up a P2P port mapping and logs in through its local end. queryRecordFiles runs the record search
 * and posts the result array to the main-thread handler, which builds Record items with hour
 * markers for the list adapter. The login handle, P2P client and running flag are shared across
 * these threads, and onStop resets them.
 */
package com.welnonor.smartalarm.device;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.company.NetSDK.NET_PARAM;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.Record;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.ui.DateTimePickerDialog;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.util.IpUtils;
import com.mm.android.dhproxy.client.DHProxyClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 设备回放列表
 */
public class VideoFragment extends BaseFragment {

    /**
     * Codes the worker threads post to handler: one for a finished record search and one for a
     * failed login or port setup.
     */
    private static final int MSG_RECORD_LIST = 100;
    private static final int MSG_LOGIN_ERROR = 104;
    @BindView(R.id.tb_video)
    BaseToolBar mToolbar;

    private RadioGroup radioGroup;
    private RadioButton leftRadio;
    private RadioButton centerRadio;
    private RadioButton rightRadio;
    private ListView recordListView;
    private LinearLayout bottomLayout;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView searchView;
    private View rootView;
    /**
     * Wraps the records list, so the handler refills that same list object and then notifies the
     * adapter.
     */
    private BaseListAdapter<Record> adapter;
    private List<Record> records = new ArrayList<>();
    /**
     * Stays unset unless P2P is enabled in loadAccessParams. When it is empty, startConnect logs
     * in directly.
     */
    private String p2pServer;
    private String taskId;
    private String channel;
    private String type;
    private String deviceIp;
    private String userName;
    private String password;
    /**
     * Taken from the upnp-port or port variable. After a P2P setup it holds the local mapped port,
     * which onStop passes to delPortMapping.
     */
    private int devicePort;
    /**
     * Read from settings in onResume. With 0, P2P is used when a server is set; 1 always logs in
     * directly; any other value starts nothing.
     */
    private int connectType;
    private NET_TIME startTime;
    private NET_TIME endTime;
    /**
     * Parsed from channel in onCreate. The record query passes channelNumber - 1.
     */
    private int channelNumber;
    /**
     * 0 means not logged in. Any other value makes startConnect skip login and search again right
     * away.
     */
    private long loginHandle;
    private DHProxyClient p2pClient;
    /**
     * Set only on the P2P path, so that a second startConnect returns while port setup is still
     * running.
     */
    private boolean connecting;
    /**
     * Volatile because onStop writes it on the main thread while the polling loops in openP2pPort
     * read it on a worker thread.
     */
    private volatile boolean running=true;

    /**
     * Runs on a worker thread, including when startConnect finds an existing login. The SDK fills
     * a caller-allocated array, so at most 300 records come
     * back, and the search waits up to 30000 ms.
     */
    private void queryRecordFiles() {
        Integer cnt = new Integer(0);
        int maxNum = 300;
        NET_RECORDFILE_INFO[] record_list = new NET_RECORDFILE_INFO[maxNum];
        for (int i = 0; i < maxNum; i++) {
            record_list[i] = new NET_RECORDFILE_INFO();
        }
        INetSDK.QueryRecordFile(loginHandle, channelNumber - 1, 0, startTime, endTime, "", record_list, cnt, 30000, false);
        // An Integer can't carry the count back: the filled entries are those with a start time.
        int found = 0;
        // Counts up to the first entry whose year is still 0. For example, 12 filled entries
        // followed by empty ones give 12.
        while (found < maxNum && record_list[found].starttime.dwYear != 0) {
            found++;
        }
        cnt = found;
        // The handler reads only the first arg1 entries of the array carried in obj.
        Message msg = handler.obtainMessage();
        msg.what = MSG_RECORD_LIST;
        msg.obj = record_list;
        msg.arg1 = cnt;
        handler.sendMessage(msg);
    }

    private void setupAdapter() {
        adapter = new BaseListAdapter<Record>(getHostActivity(), records, R.layout.item_video_record) {
            @Override
            protected void convert(ViewHolder2 viewHolder2, Record item, int position) {
                // Shows the size divided by 1024 with two decimals. For example, a size of 3584
                // shows as 3.50MB.
                String content = String.format("%s\n%sMB", item.getTime(), String.format("%.02f", item.getSize() / 1024.0));
                viewHolder2.setText(R.id.tv_item_video_list_content, content);

                TextView textView = (TextView) viewHolder2.getView(R.id.tv_item_video_list_time);
                // The hour label appears only on entries the handler marked as the first of a new
                // hour. INVISIBLE keeps the row layout the same either way.
                if (item.isShowImage()) {
                    textView.setText(item.getInfo().starttime.dwHour + ":00");
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.INVISIBLE);
                }
            }
        };
        recordListView.setAdapter(adapter);
    }

    private void bindListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_video_left:
                        bottomLayout.setVisibility(View.GONE);
                        // Today from 00:00:01 to the current time. Time.month is zero-based, hence
                        // the + 1.
                        Time t = new Time();
                        t.setToNow();
                        startTime.dwYear = t.year;
                        startTime.dwMonth = t.month + 1;
                        startTime.dwDay = t.monthDay;
                        startTime.dwHour = 0;
                        startTime.dwMinute = 0;
                        startTime.dwSecond = 1;
                        endTime.dwYear = t.year;
                        endTime.dwMonth = t.month + 1;
                        endTime.dwDay = t.monthDay;
                        endTime.dwHour = t.hour;
                        endTime.dwMinute = t.minute;
                        endTime.dwSecond = t.second;
                        startConnect();
                        break;
                    case R.id.rb_video_center:
                        bottomLayout.setVisibility(View.GONE);
                        // Yesterday from 00:00:01 to 23:59:59. Date.getYear counts from 1900 and
                        // getMonth is zero-based, hence the offsets.
                        Calendar an = Calendar.getInstance();
                        an.setTime(new Date());
                        an.add(Calendar.DATE, -1);
                        Date date = an.getTime();
                        startTime.dwYear = date.getYear() + 1900;
                        startTime.dwMonth = date.getMonth() + 1;
                        startTime.dwDay = date.getDate();
                        startTime.dwHour = 0;
                        startTime.dwMinute = 0;
                        startTime.dwSecond = 1;
                        endTime.dwYear = date.getYear() + 1900;
                        endTime.dwMonth = date.getMonth() + 1;
                        endTime.dwDay = date.getDate();
                        endTime.dwHour = 23;
                        endTime.dwMinute = 59;
                        endTime.dwSecond = 59;

                        startConnect();
                        break;
                    // Custom range: the list is emptied and the pickers are shown. No search runs
                    // until the search text is tapped.
                    case R.id.rb_video_right:
                        bottomLayout.setVisibility(View.VISIBLE);
                        records.clear();
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Passes the tapped record, taskId, channelNumber and type on to the playback
                // fragment.
                getHostActivity().switchFragment(VideoPlayFragment.newInstance(records.get(position), taskId, channelNumber, type), true);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the fragment, so list
     * updates run there and not on the worker threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RECORD_LIST:
                    // Rebuilt from scratch on every search, so results from an earlier range never
                    // remain.
                    records.clear();

                    NET_RECORDFILE_INFO[] info = (NET_RECORDFILE_INFO[]) msg.obj;
                    for (int i = 0; i < msg.arg1; i++) {
                        Record record = new Record(info[i]);
                        long st = record.getInfo().starttime.dwHour;
                        if (i == 0) {
                            record.setShowImage(true);
                        } else {
                            // An entry gets a marker only when its hour is greater than the
                            // previous entry's. For example, hours 9, 9, 10 mark the first and
                            // third entries. An hour lower than the previous one gets no marker.
                            long preTime = info[i - 1].starttime.dwHour;
                            if (st > preTime) {
                                record.setShowImage(true);
                            } else {
                                record.setShowImage(false);
                            }
                        }
                        records.add(record);
                    }
                    hideLoading();
                    adapter.notifyDataSetChanged();
                    break;
                // A failed login or port setup only ends the loading state and leaves the list as
                // it was.
                case MSG_LOGIN_ERROR:
                    hideLoading();
                    break;
            }
        }
    };

    /**
     * Runs on a worker thread started by startConnect. It initialises the SDK and logs in with the
     * stored address, port and credentials.
     */
    private void login() {
        INetSDK.Init(null);
        INetSDK.SetConnectTime(3000, 3);
        NET_PARAM netParam = new NET_PARAM();
        netParam.nWaittime = 6000;
        netParam.nSearchRecordTime = 20000;
        INetSDK.SetNetworkParam(netParam);
        NET_DEVICEINFO deviceInfo = new NET_DEVICEINFO();

        Integer error = new Integer(0);
        loginHandle = INetSDK.LoginEx(deviceIp, devicePort, userName, password, 20, null, deviceInfo, error);
        logger.debug("LoginEx LoginHandle: " + loginHandle);
        // A handle of 0 is a failed login. Otherwise the search continues on this same thread.
        if (loginHandle == 0) {
            handler.sendEmptyMessage(MSG_LOGIN_ERROR);
        } else {
            queryRecordFiles();
        }
    }

    /**
     * Maps the device port to a local port through the P2P proxy.
     * Returns the local port, or 0 / a negative value on failure.
     */
    private int openP2pPort() {
        // With no server there is nothing to map; connectViaP2p treats the 0 as a failure.
        if (TextUtils.isEmpty(p2pServer)) {
            hideLoading();
            return 0;
        } else {
            String key = "";
            // The service key passed to init depends on which server name is configured.
            if (p2pServer.equals("p2p.example")) {
                key = "<P2P_SERVICE_KEY>";
            } else {
                key = "<P2P_TEST_SERVICE_KEY>";
            }
            if (!p2pClient.init(p2pServer, 8800, key)) {
                logger.debug("P2pClient init failed");
                return 0;
            }
        }
        // First phase: polls getStatus every 100 ms until it returns 3, for at most 29 waits
        // (about 3 s), and then gives up with 0. A cleared running flag or a null client ends the
        // loop early and falls through to the next phase.
        int nLoopCount = 30;
        while (true) {
            if (!running || p2pClient == null) {
                break;
            }
            if (3 != p2pClient.getStatus()) {
                if (0 == --nLoopCount) {
                    logger.debug("nLoopCount == 0");
                    return 0;
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                logger.debug("3 == mP2pClient.status()");
                break;
            }
        }

        // Second phase: polls query(taskId) every 100 ms until it returns 1, and returns -3 after
        // 50 tries (about 5 s).
        nLoopCount = 50;
        while (true) {
            if (!running) {
                break;
            }
            if (p2pClient != null) {
                if (1 != p2pClient.query(taskId)) {
                    if (0 == --nLoopCount) {
                        logger.debug("while nLoopCount == 0");
                        return -3;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    logger.debug("1 == mP2pClient.query(mTid)");
                    break;
                }
            } else {
                break;
            }
        }

        // Third phase: requests a port mapping, then polls its status, retrying the whole request
        // up to 300 times 100 ms apart before returning -5.
        boolean bAddPortSuccess = false;
        nLoopCount = 300;

        int nLocalP2pPort = 0;

        while (!bAddPortSuccess) {
            if (!running) {
                break;
            }
            if (p2pClient == null) {
                break;
            }
            // The previous result is passed back as the requested local port, so a retry asks for
            // the port handed out before, or for 0 at first.
            nLocalP2pPort = p2pClient.addPortMapping(taskId, devicePort, nLocalP2pPort);
            if (nLocalP2pPort > 0) {
                int nLoopCount2 = 100;
                while (true) {
                    if (!running) {
                        break;
                    }
                    if (p2pClient == null) {
                        break;
                    }
                    // Status 1 ends both loops with success. Status 2 leaves the inner loop so the
                    // mapping is requested again. Any other status is polled every 300 ms, and
                    // after 100 polls (about 30 s) -4 is returned.
                    int nStatus = p2pClient.getPortStatus(nLocalP2pPort);
                    if (1 == nStatus) {
                        logger.info("1 == nStatus nLocalP2pPort:"+nLocalP2pPort);
                        bAddPortSuccess = true;
                        break;
                    } else if (2 == nStatus) {
                        logger.info("2 == nStatus");
                        break;
                    }
                    if (0 == --nLoopCount2) {
                        logger.debug("while while nLoopCount == 0");
                        return -4;
                    }
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                logger.warn("nLocalP2pPort <= 0");
            }
            if (!bAddPortSuccess) {
                if (0 == --nLoopCount) {
                    logger.warn("-5 if (--nLoopCount == 0)");
                    return -5;
                }
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                logger.warn("if (bAddPortSuccess)  nLocalP2pPort:" + nLocalP2pPort);
                break;
            }
        }
        // Reached on success, or when running is cleared or the client is gone. In the last two
        // cases the returned port may still be positive, which is why connectViaP2p checks running
        // again.
        logger.debug("connectByP2P end");
        return nLocalP2pPort;
    }

    private void findViews() {
        radioGroup = (RadioGroup) rootView.findViewById(R.id.rg_video);
        leftRadio = (RadioButton) rootView.findViewById(R.id.rb_video_left);
        centerRadio = (RadioButton) rootView.findViewById(R.id.rb_video_center);
        rightRadio = (RadioButton) rootView.findViewById(R.id.rb_video_right);
        recordListView = (ListView) rootView.findViewById(R.id.lv_video);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_video_bottom);
        startTimeView = (TextView) rootView.findViewById(R.id.tv_video_time_start);
        endTimeView = (TextView) rootView.findViewById(R.id.tv_video_time_end);
        searchView = (TextView) rootView.findViewById(R.id.tv_video_search);
    }

    /**
     * Views must be found before listeners and the adapter are attached. loadAccessParams fills
     * the connection fields that startConnect, called later from onResume, relies on.
     */
    private void initViews() {
        findViews();
        bindListeners();
        setupAdapter();
        loadAccessParams();
    }

    /**
     * Reads the device's access settings from ThingsSDK sync variables keyed by taskId.
     */
    private void loadAccessParams() {
        long[][] arrayIp = new long[3][2];
        arrayIp[0][0] = IpUtils.ipToLong("10.0.0.0");
        arrayIp[0][1] = IpUtils.ipToLong("10.255.255.255");
        arrayIp[1][0] = IpUtils.ipToLong("172.16.0.0");
        arrayIp[1][1] = IpUtils.ipToLong("172.31.255.255");
        arrayIp[2][0] = IpUtils.ipToLong("192.168.0.0");
        arrayIp[2][1] = IpUtils.ipToLong("192.168.255.255");
        String raddr = ThingsSDK.getSyncVar(taskId, "sessions.1.raddr");
        String devIp = ThingsSDK.getSyncVar(taskId, "sessions.1.runtime.devs.videos.default.access.ip");
        // A private remote address means the device is reached through its own configured ip
        if (raddr.length() > 0 && !raddr.equals("localhost")
                && !((IpUtils.ipToLong(raddr) > arrayIp[0][0] && IpUtils.ipToLong(raddr) < arrayIp[0][1])
                || (IpUtils.ipToLong(raddr) > arrayIp[1][0] && IpUtils.ipToLong(raddr) < arrayIp[1][1])
                || (IpUtils.ipToLong(raddr) > arrayIp[2][0] && IpUtils.ipToLong(raddr) < arrayIp[2][1]))) {
            deviceIp = raddr;
        } else {
            deviceIp = devIp;
        }

        // A numeric, non-zero upnp port wins. Otherwise the plain port is used when numeric. If
        // neither is numeric, devicePort keeps its previous value, 0 at first.
        String upnpPort = ThingsSDK.getSyncVar(taskId, "sessions.1.runtime.devs.videos.default.access.upnp-port");
        if (upnpPort.length() > 0 && upnpPort.matches("[\\d]+") && !upnpPort.equals("0")) {
            devicePort = Integer.parseInt(upnpPort);
        } else {
            String port = ThingsSDK.getSyncVar(taskId, "sessions.1.runtime.devs.videos.default.access.port");
            if (port.length() > 0 && port.matches("[\\d]+")) {
                devicePort = Integer.parseInt(port);
            }
        }

        userName = ThingsSDK.getSyncVar(taskId, "sessions.1.runtime.devs.videos.default.access.user");
        password = ThingsSDK.getSyncVar(taskId, "sessions.1.runtime.devs.videos.default.access.pass");

        boolean bUseP2p = Boolean.parseBoolean(ThingsSDK.getSyncVar(taskId, "sessions.1.runtime.devs.videos.default.access.p2p.enabled"));
        // With P2P disabled, p2pServer stays unset, and startConnect logs in directly.
        if (bUseP2p) {
            p2pServer = ThingsSDK.getSyncVar(taskId, "sessions.1.runtime.devs.videos.default.access.p2p.server");
        }

    }

    /**
     * An existing login skips both the loading indicator and login and only searches again on a
     * new thread.
     */
    private void startConnect() {
        if (loginHandle != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    queryRecordFiles();
                }
            }).start();
            return;
        } else if(connecting) {
            return;
        }

        showLoading(getString(R.string.device_video_list_searching));
        switch (connectType) {
            case 0:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(p2pServer)) {
                            login();
                        } else {
                            connectViaP2p();
                        }
                    }
                }).start();
                break;

            case 1:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        login();
                    }
                }).start();
                break;
        }
    }

    /**
     * Runs on the worker thread started by startConnect. It sets running back to true, since an
     * earlier onStop may have cleared it.
     */
    private void connectViaP2p() {
        if (p2pClient == null) {
            p2pClient = new DHProxyClient();
        }
        connecting = true;
        running = true;

        int nLocalP2pPort = openP2pPort();
        // 0 and negative values are failures. On success the device is reached through the local
        // end of the mapping.
        if (nLocalP2pPort <= 0) {
            connecting = false;
            handler.sendEmptyMessage(MSG_LOGIN_ERROR);
            return;
        } else {
            deviceIp = "127.0.0.1";
            devicePort = nLocalP2pPort;
        }

        // onStop may have cleared running during port setup. In that case no login is attempted.
        if (!running) {
            connecting = false;
            return;
        }

        // Same SDK setup as login, but the device is reached through the mapped local port.
        INetSDK.Init(null);
        INetSDK.SetConnectTime(3000, 3);
        NET_PARAM netParam = new NET_PARAM();
        netParam.nWaittime = 6000;
        netParam.nSearchRecordTime = 20000;
        INetSDK.SetNetworkParam(netParam);
        NET_DEVICEINFO deviceInfo = new NET_DEVICEINFO();
        Integer error = new Integer(0);
        logger.debug("LoginEx p2p     mDeviceIp: " + deviceIp + "  mPort:" + devicePort + "   mUserName:" + userName);
        loginHandle = INetSDK.LoginEx(deviceIp, devicePort, userName, password, 19, null, deviceInfo, error);
        // Cleared before the result is checked, so a failed login can be retried by the next
        // startConnect.
        connecting = false;
        logger.debug("LoginEx p2p LoginHandle: " + loginHandle);
        if (loginHandle == 0) {
            handler.sendEmptyMessage(MSG_LOGIN_ERROR);
        } else {
            queryRecordFiles();
        }
    }

    /**
     * Arguments are read back in onCreate under the same keys.
     */
    public static VideoFragment newInstance(String taskId, String channel, String type) {
        VideoFragment fragment = new VideoFragment();
        Bundle extra = new Bundle();
        extra.putString("tid", taskId);
        extra.putString("channel", channel);
        extra.putString("type", type);
        fragment.setArguments(extra);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.device_video_list_title));
        initViews();
        EventTracker.getInstance().track(209);
    }

    @OnClick({R.id.tv_video_search, R.id.tv_video_time_start, R.id.tv_video_time_end})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_video_search:
                // The picked texts are read by fixed character positions: year 0-4, month 5-7, day
                // 8-10, hour 11-13 and minute 14-16. Seconds are set to 0.
                String setStart = startTimeView.getText().toString();
                String setEnd = endTimeView.getText().toString();
                if (TextUtils.isEmpty(setStart) || TextUtils.isEmpty(setEnd)) {
                    showToast(getString(R.string.device_video_list_set_start_time));
                    return;
                }
                // The query range is built field by field from the picked texts.
                startTime = new NET_TIME();
                endTime = new NET_TIME();

                startTime.dwYear = Integer.parseInt(setStart.substring(0, 4));
                startTime.dwMonth = Integer.parseInt(setStart.substring(5, 7));
                startTime.dwDay = Integer.parseInt(setStart.substring(8, 10));
                startTime.dwHour = Integer.parseInt(setStart.substring(11, 13));
                startTime.dwMinute = Integer.parseInt(setStart.substring(14, 16));
                startTime.dwSecond = 0;
                endTime.dwYear = Integer.parseInt(setEnd.substring(0, 4));
                endTime.dwMonth = Integer.parseInt(setEnd.substring(5, 7));
                endTime.dwDay = Integer.parseInt(setEnd.substring(8, 10));
                endTime.dwHour = Integer.parseInt(setEnd.substring(11, 13));
                endTime.dwMinute = Integer.parseInt(setEnd.substring(14, 16));
                endTime.dwSecond = 0;
                // Uses the existing login when there is one, so a new range needs no new
                // connection.
                startConnect();
                break;
            case R.id.tv_video_time_start:
                // The picker writes the chosen date and time into the given text view, which the
                // search then parses.
                new DateTimePickerDialog(getHostActivity(), "").show(startTimeView);
                break;
            case R.id.tv_video_time_end:
                new DateTimePickerDialog(getHostActivity(), "").show(endTimeView);
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            taskId = getArguments().getString("tid");
            channel = getArguments().getString("channel");
            type = getArguments().getString("type");

            // Takes everything after the first four characters as the number. For example, a
            // six-character value ending in 12 gives 12.
            channelNumber = Integer.parseInt(channel.substring(4, channel.length()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read on every resume, so a changed setting applies the next time the fragment is shown.
        connectType = SettingsStore.getInt("video_connect_type_dh", 0);
        // Fresh time objects, set to today from 00:00:00 to now, before the automatic search.
        startTime = new NET_TIME();
        endTime = new NET_TIME();

        Time t = new Time();
        t.setToNow();
        startTime.dwYear = t.year;
        startTime.dwMonth = t.month + 1;
        startTime.dwDay = t.monthDay;
        startTime.dwHour = 0;
        startTime.dwMinute = 0;
        startTime.dwSecond = 0;
        endTime.dwYear = t.year;
        endTime.dwMonth = t.month + 1;
        endTime.dwDay = t.monthDay;
        endTime.dwHour = t.hour;
        endTime.dwMinute = t.minute;
        endTime.dwSecond = t.second;

        startConnect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any P2P polling loop still running on a worker thread.
        running = false;

        // Resetting the handle to 0 makes the next startConnect log in again instead of reusing a
        // closed session.
        if (loginHandle != 0) {
            INetSDK.Logout(loginHandle);
            loginHandle = 0;
        }
        INetSDK.Cleanup();

        if(p2pClient != null) {
            // After a P2P connection, devicePort holds the local mapped port, so that mapping is
            // the one removed.
            p2pClient.delPortMapping(devicePort);
            p2pClient.shutdown();
            p2pClient = null;
        }
    }

    /**
     * Plays a short shrink-and-return animation on touch down. Returning false leaves the touch
     * unconsumed, so the click still reaches onClick.
     */
    @OnTouch({R.id.tv_video_search, R.id.tv_video_time_start, R.id.tv_video_time_end})
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f, 1f);
            PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f, 1f);
            ObjectAnimator.ofPropertyValuesHolder(view, p1, p2).setDuration(200).start();
        }
        return false;
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }
}
