/*
 * Shows one device, chosen by the "Tid" argument, with its status icon, its zone grid and a
 * scrolling message log, and offers actions on it through a popup function menu. initViews reads
 * the device from the things cache and builds the lists, and ThingsChange events reload it later.
 * Messages arrive from a paged HTTP query started in onStart and from live pushes through
 * onMessageReceived. Pushed messages, delayed menu clicks and LAN search results all pass through
 * messageHandler, so list and view updates run on that handler's looper. Menu actions either push
 * password-bearing commands through ThingsSDK or switch the host activity to another fragment, and
 * alarm messages can gain linkage data that opens a playback screen.
 */
package com.welnonor.smartalarm.device;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;
import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.DataAdapter;
import lib.frame.ui.adapter.list.ItemDelegate;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.detector.DetectorPlayBackFragment;
import com.welnonor.smartalarm.detector.DetectorRecordFragment;
import com.welnonor.smartalarm.detector.LocalRecordFragment;
import com.welnonor.smartalarm.detector.PlayStreamFragment;
import com.welnonor.smartalarm.entity.ThingsChange;
import com.welnonor.smartalarm.entity.device.DeviceFunctionMenu;
import com.welnonor.smartalarm.entity.device.MsgResult;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.service.entity.Message;
import com.welnonor.smartalarm.frame.service.entity.linkage.LinkageRule;
import com.welnonor.smartalarm.frame.service.entity.linkage.LinkageRuleResult;
import com.welnonor.smartalarm.frame.service.entity.message.Linkage;
import com.welnonor.smartalarm.frame.service.entity.stream.VideoChannel;
import com.welnonor.smartalarm.frame.service.entity.things.Runtime;
import com.welnonor.smartalarm.frame.service.entity.things.Runtime.Zones;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.service.entity.zone.ZoneState;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.view.PasswordDialog;
import com.welnonor.smartalarm.frame.widget.FunctionMenuDialog;
import com.welnonor.smartalarm.intercom.IntercomFragment;
import com.welnonor.smartalarm.lan.DeviceEventBus;
import com.welnonor.smartalarm.lan.LANInfoFragment;
import com.welnonor.smartalarm.lan.entity.LANDevice;
import com.welnonor.smartalarm.lan.entity.LANInfo;
import com.welnonor.smartalarm.util.IpUtils;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.util.TimeUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.drasatia.frame.widget.picture.PictureDialog;
import com.drasatia.frame.widget.scroll.ScrollGridView;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备详情
 */
public class DeviceDetailFragment extends BaseFragment implements FunctionMenuDialog.MenuListener {

    /**
     * messageHandler "what" code for one pushed Message, carried in msg.obj and posted by
     * onMessageReceived.
     */
    private static final int MESSAGE_NEW = 10;

    /**
     * messageHandler "what" code for a deferred menu selection; the selected action id travels in
     * arg1.
     */
    private static final int MESSAGE_MENU_CLICK = 20;
    // 局域网设备信息
    private static final int WHAT_LANLINK_RESULT = 9000;
    // 局域网搜索结束
    private static final int WHAT_LAN_DISCOVER_END = 9001;
    // 局域网搜索失败
    private static final int WHAT_LAN_DISCOVER_FAILED = 9002;

    /**
     * Action ids from 101 to 108 are dispatched in the MESSAGE_MENU_CLICK branch; this one runs
     * capturePicture, and live play uses ACTION_LIVE_SENSOR.
     */
    private static final int ACTION_LIVE = 101;

    private static final int ACTION_AWAY = 102;

    private static final int ACTION_OPEN = 103;

    private static final int ACTION_LIVE_SENSOR = 104;

    /**
     * Opens DetectorRecordFragment or VideoFragment through openRecordOrPlayback, depending on
     * whether the device is a stream device.
     */
    private static final int ACTION_RECORD_OR_PLAYBACK = 105;

    /**
     * Opens LocalRecordFragment through openLocalRecord.
     */
    private static final int ACTION_RECORD = 106;

    private static final int ACTION_INTERCOM = 107;

    private static final int ACTION_LAN = 108;

    /**
     * The ids from 201 to 203 are main-menu entries that showMenu adds only for an online device.
     */
    private static final int ACTION_MENU_ZONE = 201;

    private static final int ACTION_MENU_AREA = 202;

    private static final int ACTION_MENU_OUTPUT = 203;

    @BindView(R.id.tb_device_detail)
    BaseToolBar mToolbar;

    @BindView(R.id.tv_device_detail_status)
    TextView mDeviceStatusTV;

    @BindView(R.id.tv_device_smoke_detail_signal)
    TextView mSmokeSignalTV;

    @BindView(R.id.tv_device_smoke_detail_voltage)
    TextView mSmokeVoltageTV;

    @BindView(R.id.iv_device_detail_type)
    ImageView mDeviceTypeTV;

    @BindView(R.id.iv_device_detail_status)
    ImageView mDeviceStatusIV;

    @BindView(R.id.tv_device_detail_time)
    TextView mDeviceTimeTV;

    @BindView(R.id.gv_device_detail_zone)
    ScrollGridView mZoneGridView;
    // 消息列表
    @BindView(R.id.lv_device_detail_content)
    ListView mListView;
    // 下拉刷新
    @BindView(R.id.sv_device_detail_content)
    SwipeRefreshLayout mSwipeRefreshLayout;
    // 最新消息数
    @BindView(R.id.tv_device_detail_message_count)
    TextView mMessageCountTV;

    /**
     * Device id read from the "Tid" argument. It is used to look up the cache, to filter pushed
     * messages and as the prefix of every command string; onEventMain and onMessageReceived call
     * equals on it, so it must be non-null.
     */
    private String tid;

    /**
     * Cached Things for tid, loaded in initViews and replaced in onEventMain. sendCommand,
     * appendMessages, updateSmokeInfo and the server row renderer call methods on it without a
     * null check, so they need the cache to hold tid.
     */
    private Things device;

    /**
     * The same list instance backs messageAdapter. Pushed messages are appended at the end,
     * fetched pages are inserted at index 0 one by one, and onStart clears it before each reload.
     */
    private List<Message> messages;

    /**
     * Filled by hasVideoChannels on its first call with video permission, and never reset in this
     * class afterwards.
     */
    private List<VideoChannel> channels;

    /**
     * Built once by showMenu from the can* flags of that moment; onStop dismisses it and sets it
     * to null, so the next showMenu rebuilds it with fresh flags.
     */
    private FunctionMenuDialog menuDialog;

    // 允许看直播
    private boolean canLive;
    // 允许撤防
    private boolean canAway;
    // 允许布防
    private boolean canOpen;
    // 允许抓拍
    private boolean canCapture;
    // 允许回看
    private boolean canRecord;
    // 允许本地录像
    private boolean canLocalRecord;
    // 允许查询局域网信息
    private boolean canLan;
    /**
     * True between onInvisible and onVisible; onMessageReceived returns its negation for messages
     * addressed to this device.
     */
    private boolean paused;
    // 页面是否处于自动滚动状态
    private boolean autoScroll = true;
    // 是否使用了旧消息接口
    private boolean useLegacyMsgApi;
    // 新消息数
    private int newMessageCount;
    // 防区显示适配器
    private BaseListAdapter<Zones> zoneAdapter;
    // 消息显示适配器
    private DataAdapter<Message> messageAdapter;
    // 权限帮助
    private PermissionHelper permissionHelper;

    /**
     * Every UI change caused by pushes, menu clicks and LAN search callbacks is serialized through
     * this handler, which uses the looper of the thread that constructed the fragment.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull android.os.Message msg) {
            super.handleMessage(msg);
            final int what = msg.what;
            // 收到新消息
            if (what == MESSAGE_NEW) {
                // Posted by onMessageReceived for messages whose recipient equals tid.
                Message message = (Message) msg.obj;
                // Newest pushed messages go to the bottom of the list, while history pages are
                // prepended in appendMessages.
                messages.add(message);
                // autoScroll is true only while the onScroll listener sees the last row, so the
                // list follows new messages only when the user is already at the bottom; otherwise
                // the badge counts them, for example 3 unseen messages give "3" followed by the
                // suffix string.
                if (autoScroll) {
                    mListView.setSelection(messages.size());
                } else {
                    newMessageCount++;
                    mMessageCountTV.setVisibility(View.VISIBLE);
                    mMessageCountTV.setText(newMessageCount + getString(R.string.base_layout_message_new));
                }
                // 若消息数量不超过10条，则滚动到最底部
                if (messageAdapter.getCount() <= 10) {
                    mListView.setSelection(messageAdapter.getCount());
                }
                // The notify call runs after the list has been mutated so that the adapter's count
                // includes the new row.
                messageAdapter.notifyDataSetChanged();
            } else if (what == MESSAGE_MENU_CLICK) {
                // arg1 was set from the menu item id in onMenuItemSelected.
                switch (msg.arg1) {
                    case ACTION_OPEN:
                        // Status 2 is the "open" state in updateStatusView, so the command is
                        // skipped and a toast is shown instead; the tracking call runs only in the
                        // else branch.
                        if (DeviceManager.getInstance().getStatus(device) == 2) {
                            showToast(getString(R.string.device_detail_already_open_tip));
                        } else {
                            if (getAppConfig().getPermission().open) {
                                // sendCommand appends the password to this prefix, so with tid
                                // "A1" and password "1234" the pushed text is "A1,,cmd,open,1234"
                                // on the "im" domain.
                                sendCommand(tid + ",,cmd,open,", "", "im");
                            } else {
                                showToast(getString(R.string.device_detail_no_permissions));
                            }
                            // The tracking call runs whether or not the permission check passed.
                            EventTracker.getInstance().track(205);
                        }
                        break;
                    case ACTION_AWAY:
                        // Status 1 is the "away" state in updateStatusView.
                        if (DeviceManager.getInstance().getStatus(device) == 1) {
                            showToast(getString(R.string.device_detail_already_away_tip));
                        } else {
                            if (getAppConfig().getPermission().away) {
                                // The prefix is built the same way as for open, and the password
                                // comes from sendCommand.
                                sendCommand(tid + ",,cmd,away,", "", "im");
                            } else {
                                showToast(getString(R.string.device_detail_no_permissions));
                            }
                            EventTracker.getInstance().track(204);
                        }
                        break;
                    // 转区布撤防
                    case ACTION_MENU_ZONE:
                        // Each of these screens receives only the device id.
                        getHostActivity().switchFragment(ZoneFragment.newInstance(tid), true);
                        break;
                    // 转分区布撤防
                    case ACTION_MENU_AREA:
                        getHostActivity().switchFragment(AreaFragment.newInstance(tid), true);
                        break;
                    // 进入输出界面
                    case ACTION_MENU_OUTPUT:
                        getHostActivity().switchFragment(OutputFragment.newInstance(tid), true);
                        break;
                    case ACTION_LIVE:
                        // ACTION_LIVE is the capture menu entry, and it sends a capture command
                        // rather than opening a stream.
                        capturePicture();
                        EventTracker.getInstance().track(203);
                        break;
                    case ACTION_RECORD_OR_PLAYBACK:
                        openRecordOrPlayback();
                        break;
                    case ACTION_RECORD:
                        openLocalRecord();
                        break;
                    case ACTION_INTERCOM:
                        openIntercom();
                        break;
                    case ACTION_LAN:
                        discoverLanDevices();
                        break;
                    case ACTION_LIVE_SENSOR:
                        openLivePlay();
                        break;
                    default:
                        break;
                }
            } else if (what == WHAT_LANLINK_RESULT) {
                try {
                    // msg.obj is the raw, non-empty string from DeviceEventBus.onDeviceInfo.
                    String result = (String) msg.obj;
                    Gson gson = new Gson();
                    LANInfo info = gson.fromJson(result, LANInfo.class);
                    // Only replies whose method field equals "DeviceInfo", ignoring case, are
                    // used; any other reply leaves the search running.
                    if (info != null && info.getMethod() != null && info.getMethod().equalsIgnoreCase("DeviceInfo")) {
                        LANDevice lanDevice = new LANDevice(info);
                        // Replies from other LAN devices are ignored, so the loading view stays
                        // until this tid answers or an end or failure message arrives.
                        if (lanDevice.getTid().equals(tid)) {
                            hideLoading();
                            // The search is stopped before navigation so that later callbacks do
                            // not open a second info screen.
                            DeviceEventBus.getInstance().stop();
                            getHostActivity().switchFragment(LANInfoFragment.newInstanceWithHide(lanDevice, true), true);
                        }
                    }
                } catch (JsonSyntaxException e) {
                    // A malformed reply is logged and dropped, and the search keeps running.
                    e.printStackTrace();
                }
            } else if (what == WHAT_LAN_DISCOVER_FAILED) {
                hideLoading();
                // The failure toast is shown only while the page is visible, but the loading view
                // is hidden either way.
                if (isPageVisible()) {
                    showToast(getString(R.string.dialog_device_menu_common_lan_no_support_tip));
                }
            } else if (what == WHAT_LAN_DISCOVER_END) {
                // The search ended without a matching reply, so the loading view is removed with
                // no message.
                hideLoading();
            }
        }
    };

    @OnTouch(R.id.iv_device_detail_menu)
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Scales the icon from 1.0 to 0.9 and back to 1.0 on both axes over 200 ms.
            ObjectAnimator.ofPropertyValuesHolder(v,
                            PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.9f, 1.0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.9f, 1.0f))
                    .setDuration(200).start();
        }
        // Returning false leaves the event unconsumed, so the click handler showMenu still runs.
        return false;
    }

    @OnClick(R.id.iv_device_detail_menu)
    void showMenu() {
        // The dialog is built only when none exists, so flag changes after the first build show up
        // only after onStop clears it.
        if (menuDialog == null) {
            menuDialog = new FunctionMenuDialog(getHostActivity());
            menuDialog.setMenuListener(this);

            boolean canOutput = false;
            // The output entry is offered only for an online device whose part id is one of the
            // three listed.
            if (device != null && device.isOnline()) {
                if (device.getPartId().equals("1002")
                        || (device.getPartId().equals("2000"))
                        || (device.getPartId().equals("1005"))) {
                    canOutput = true;
                }
            }
            // Main menus hold arm, disarm, zone, area and output; extras hold the video, record,
            // intercom and LAN actions.
            List<DeviceFunctionMenu> menus = new ArrayList<>();
            if (canAway)
                menus.add(new DeviceFunctionMenu(ACTION_AWAY, R.string.dialog_device_menu_common_away, R.drawable.ic_device_menu_away));
            if (canOpen)
                menus.add(new DeviceFunctionMenu(ACTION_OPEN, R.string.dialog_device_menu_common_open, R.drawable.ic_device_menu_open));
            if (device != null && device.isOnline()) {
                menus.add(new DeviceFunctionMenu(ACTION_MENU_ZONE, R.string.device_detail_menu_zone, R.drawable.ic_device_menu_zone));
                menus.add(new DeviceFunctionMenu(ACTION_MENU_AREA, R.string.device_detail_menu_area, R.drawable.ic_device_menu_area));
            }
            if (canOutput)
                menus.add(new DeviceFunctionMenu(ACTION_MENU_OUTPUT, R.string.device_detail_menu_output, R.drawable.ic_device_menu_output));
            menuDialog.setMainMenus(menus);
            List<DeviceFunctionMenu> extras = new ArrayList<>();
            if (canCapture)
                extras.add(new DeviceFunctionMenu(ACTION_LIVE, R.string.dialog_device_menu_common_capture, R.drawable.ic_device_menu_capture));
            if (canLive)
                extras.add(new DeviceFunctionMenu(ACTION_LIVE_SENSOR, R.string.dialog_device_menu_common_live, R.drawable.ic_device_menu_live));
            if (canRecord)
                extras.add(new DeviceFunctionMenu(ACTION_RECORD_OR_PLAYBACK, R.string.dialog_device_menu_common_record, R.drawable.ic_device_menu_record));
            if (canLocalRecord)
                extras.add(new DeviceFunctionMenu(ACTION_RECORD, R.string.dialog_device_menu_common_local_record, R.drawable.ic_device_menu_local_record));
            // The intercom entry uses the same canLocalRecord condition as the local record entry.
            if (canLocalRecord)
                extras.add(new DeviceFunctionMenu(ACTION_INTERCOM, R.string.dialog_device_menu_common_intercom, R.drawable.ic_device_menu_intercom));
            if (canLan)
                extras.add(new DeviceFunctionMenu(ACTION_LAN, R.string.dialog_device_menu_common_lan, R.drawable.ic_device_menu_lan));
            menuDialog.setExtraMenus(extras);
        }
        menuDialog.show();
    }

    @Override
    public void onMenuItemSelected(FunctionMenuDialog dialog, int itemId) {
        // The dialog is cancelled first, then the action runs 100 ms later through messageHandler
        // instead of inside the dialog callback.
        dialog.cancel();
        android.os.Message message = messageHandler.obtainMessage();
        message.what = MESSAGE_MENU_CLICK;
        message.arg1 = itemId;
        messageHandler.sendMessageDelayed(message, 100);
    }

    @Override
    public void onMenuExtraSelected(FunctionMenuDialog dialog) {
        // This dialog option offers clearing the saved control password through a snackbar.
        dialog.cancel();
        showClearPasswordTip();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews needs the bound views and the tid read in onCreate, and both exist by this
        // callback.
        initViews();
        // 埋点
        EventTracker.getInstance().track(202);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments tid stays null, and the methods that call tid.equals would then
            // throw.
            tid = getArguments().getString("Tid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_detail, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(ThingsChange change) {
        // Only change type 1 for this device triggers a reload from the cache and a redraw of the
        // status and zones.
        if (change != null && tid.equals(change.getTid()) && change.getType() == 1) {
            device = ThingsManager.getInstance().getThingsCache().get(tid);
            updateStatusView();
            refreshZones();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stops any LAN search started by discoverLanDevices.
        DeviceEventBus.getInstance().stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionHelper is created only in showImageWithPermission, so this forwarding needs
        // that request to have run first.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Resuming visibility redraws from the current device object when one was loaded.
        paused = false;
        if (device != null) {
            updateStatusView();
            refreshZones();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        paused = true;
    }

    @Override
    protected boolean onMessageReceived(Message message) {
        // Only messages whose recipient equals tid are handled here; the rest go to the base
        // class.
        if (tid.equals(message.getTo())) {
            android.os.Message msg = messageHandler.obtainMessage();
            msg.what = MESSAGE_NEW;
            msg.obj = message;
            // The list update is posted to the handler, while linkage processing starts
            // immediately on the calling thread.
            messageHandler.sendMessage(msg);
            // 处理联动相关
            processLinkage(message);
            // Reports true while the page is visible and false while paused.
            return !paused;
        } else {
            return super.onMessageReceived(message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing before the reload keeps a restart from showing the previous page of messages
        // twice.
        if (messages != null) {
            messages.clear();
        }
        // Loads the latest 20 messages, on the new or the legacy endpoint.
        loadMessages();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (menuDialog != null) {
            menuDialog.dismiss();
            menuDialog = null;
        }
    }

    /**
     * 抓拍图片
     */
    private void capturePicture() {
        // hasVideoChannels already shows the toast for missing permission or missing channels.
        if (hasVideoChannels()) {
            if (channels.size() == 1) {
                VideoChannel channel = channels.get(0);
                if (channel != null) {
                    // Capture commands carry no password; for tid "A1" and channel number 2 the
                    // pushed text is "A1,,cmd,capture,0,*.ch2,0,1" on the "im" domain.
                    ThingsSDK.pushMessage(tid + ",,cmd,capture,0,*.ch" + channel.getChannelNumber() + ",0,1", "im");
                }
            } else {
                // titles has the same indexes as channels, so the picker's "which" selects the
                // matching channel; a null channel leaves a null title.
                String[] titles = new String[channels.size()];
                for (int index = 0; index < channels.size(); index++) {
                    VideoChannel channel = channels.get(index);
                    if (channel != null) {
                        String channelName = channel.getName();
                        if (TextUtils.isEmpty(channelName)) {
                            channelName = getString(R.string.device_detail_channel) + channel.getChannelNumber();
                        }
                        titles[index] = channelName;
                    }
                }
                new AlertDialog.Builder(getHostActivity()).setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoChannel channel = channels.get(which);
                        if (channel != null) {
                            ThingsSDK.pushMessage(tid + ",,cmd,capture,0,*.ch" + channel.getChannelNumber() + ",0,1", "im");
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * 处理联动
     *
     * @param message message obj
     */
    private void processLinkage(final Message message) {

        // There are two cases: a code "8" message with linkage only has device fields filled in,
        // and any other message that has a uid and a cid asks the server for linkage rules.
        if (message != null && message.getCode() != null) {
            //1.code为8且已带联动信息，只补全设备信息
            if (message.getCode().equals("8") && message.getLinkage() != null) {
                // The fields are filled only when the device is loaded; otherwise the linkage is
                // left as received.
                if (device != null) {
                    message.getLinkage().setTid(message.getTo());
                    message.getLinkage().setDeviceName(DeviceManager.getInstance().getDisplayName(device));
                    // Extras get the same tid and display name as the main linkage so that each
                    // channel can be played.
                    if (message.getLinkage().getExtras() != null && message.getLinkage().getExtras().size() > 0) {
                        for (Linkage linkage : message.getLinkage().getExtras()) {
                            linkage.setDeviceName(DeviceManager.getInstance().getDisplayName(device));
                            linkage.setTid(message.getTo());
                        }
                    }
                }
                // The return keeps the server query from replacing linkage data that the message
                // already carries.
                return;
            }

            //2.服务器配置
            if (!TextUtils.isEmpty(message.getUid()) && !TextUtils.isEmpty(message.getCid())) {
                // The uid is sent as clientid together with the message cid; the request is
                // asynchronous and its callback mutates the message later.
                new ApiRequest<LinkageRuleResult>("/als/config/query?clientid=" + message.getUid() + "&cid=" + message.getCid()) {

                    @Override
                    public void onSuccess(LinkageRuleResult response) {
                        super.onSuccess(response);
                        // The response may arrive after the fragment has been detached, so nothing
                        // is touched in that case.
                        if (getHostActivity() == null || !DeviceDetailFragment.this.isAdded() || response == null) {
                            return;
                        }

                        if (response.getResult() != null) {
                            Map<String, List<LinkageRule>> result = response.getResult();
                            if (result != null && result.size() > 0) {
                                ArrayList<Linkage> linkages = new ArrayList<>();
                                String eid = message.getEid();
                                // alarmTime stays 0 when the alarm time cannot be parsed, and that
                                // 0 is stored as the alarm time.
                                long alarmTime = 0;
                                try {
                                    alarmTime = TimeUtils.parseTime(message.getAlarmTime());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Rules from every key of the result map are flattened into one
                                // linkage list.
                                for (String key : result.keySet()) {
                                    List<LinkageRule> rules = result.get(key);
                                    if (rules != null && rules.size() > 0) {
                                        for (LinkageRule rule : rules) {
                                            if (rule != null) {
                                                Linkage linkage = new Linkage();
                                                linkage.setTid(rule.getVideotid());
                                                linkage.setChannelName(rule.getChannelname());
                                                linkage.setCh(rule.getChannel());
                                                linkage.setEid(eid);
                                                // The start offset is beforesec minus delay, and the
                                                // duration is beforesec plus aftersec; for example,
                                                // beforesec 10, delay 2 and aftersec 20 give a start
                                                // of 8 and a duration of 30.
                                                linkage.setStart(rule.getBeforesec() - rule.getDelay());
                                                linkage.setDuration(rule.getBeforesec() + rule.getAftersec());
                                                linkage.setT_alarm(String.valueOf(alarmTime));
                                                // The display name comes from the cached entry of
                                                // the video device named by the rule, when the cache
                                                // has it.
                                                Things things = ThingsManager.getInstance().getThingsCache().get(linkage.getTid());
                                                if (things != null) {
                                                    linkage.setDeviceName(DeviceManager.getInstance().getDisplayName(things));
                                                }
                                                linkages.add(linkage);
                                            }
                                        }
                                    }
                                }
                                //根据extras判断显示单通道还是多通道
                                Linkage linkage = new Linkage();
                                // The wrapper linkage holds only extras; the server row shows a
                                // channel count when there is more than one, and playLinkage plays
                                // every extra.
                                linkage.setExtras(linkages);
                                // This replaces any linkage the message already had.
                                message.setLinkage(linkage);
                                // Redrawing lets the linkage label appear on the row that is
                                // already shown.
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Image taps in message rows go through the storage permission check before the large image
     * opens.
     */
    private class ImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showImageWithPermission(v);
        }
    }

    /**
     * Closes the stream if it is non-null and only logs an IOException, so it can sit in finally
     * blocks without masking the first error.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showImageWithPermission(final View v) {
        // A new helper is made for every tap, so onRequestPermissionsResult always forwards to the
        // most recent request.
        permissionHelper = new PermissionHelper(this);
        permissionHelper
                .setCallback(new PermissionCallback() {

                    @Override
                    public String getPermission() {
                        return "android.permission.READ_EXTERNAL_STORAGE";
                    }

                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            showPictureDialog(v);
                        } else {
                            // Duration 0 is Snackbar.LENGTH_LONG; the action has an empty handler,
                            // so tapping it only dismisses the bar.
                            Snackbar.make(getView(), getString(R.string.device_detail_no_read_permissions_see_big_image), 0)
                                    .setAction(getString(R.string.device_detail_no_read_permissions_see_big_image_confirm),
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            })
                                    .show();
                        }
                    }
                })
                .request(getHostActivity());
    }

    /**
     * 发送命令
     */
    private void sendCommand(String command, String extra, String domain) {
        // 初始状态密码为空
        if (TextUtils.isEmpty(device.getCmdPassword())) {
            showPasswordDialog(command, extra, domain);
        } else {
            // The "password_control_save" setting decides whether a stored password may be reused.
            boolean savePassword = SettingsStore.getBoolean("password_control_save");
            // 状态为不保存密码，显示密码框
            if (!savePassword) {
                // The stored password is wiped when saving is off, so the prompt appears every
                // time.
                device.setCmdPassword("");
                showPasswordDialog(command, extra, domain);
            }
            // 状态为保存密码，直接发送命令，密码为保存的密码
            else {
                // The password follows the command prefix, and a non-empty extra adds a comma;
                // "A1,,cmd,away," with password "1234" and extra "x" becomes
                // "A1,,cmd,away,1234,x".
                ThingsSDK.pushMessage(command + device.getCmdPassword() + (TextUtils.isEmpty(extra) ? "" : ("," + extra)), domain);
                // The listener is told about the command only after it has been pushed.
                if (getCommandListener() != null) {
                    getCommandListener().onCommandSent(tid);
                }
            }
        }
    }

    private void showPasswordDialog(final String command, final String extra, final String domain) {
        new PasswordDialog(getHostActivity()).setListener(new PasswordDialog.PasswordDialogListener() {

            @Override
            public void onConfirm(PasswordDialog dialog, String password) {
                // An empty entry keeps the dialog open and shows a hint.
                if (TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.device_detail_input_password_tip));
                } else {
                    dialog.dismiss();
                    dialog.dismiss();
                    // The typed password is kept on the device only when saving is enabled; it is
                    // used for this command either way.
                    if (SettingsStore.getBoolean("password_control_save")) {
                        device.setCmdPassword(password);
                    }
                    // The same format as the saved-password path: prefix, password, then a comma
                    // and the extra when there is one.
                    ThingsSDK.pushMessage(command + password + (TextUtils.isEmpty(extra) ? "" : ("," + extra)), domain);
                    if (getCommandListener() != null) {
                        getCommandListener().onCommandSent(tid);
                    }
                }
            }

            @Override
            public void onCancel(PasswordDialog dialog) {
                dialog.dismiss();
            }

        }).show();
    }

    /**
     * 是否存在视频通道
     */
    private boolean hasVideoChannels() {
        // Without video permission the channel list is never loaded.
        if (getAppConfig().getPermission().video) {
            if (channels == null) {
                channels = DeviceManager.getInstance().getVideoChannels(device);
            }
            // Returns true only when at least one channel exists; both false cases show a toast,
            // so callers show nothing more.
            if (channels.size() > 0) {
                return true;
            } else {
                showToast(getString(R.string.device_detail_no_video_channel));
            }
        } else {
            showToast(getString(R.string.device_detail_no_permissions));
        }
        return false;
    }

    private void initViews() {
        // The device may be null if the cache lacks tid; updateStatusView returns early in that
        // case, but updateSmokeInfo calls a method on it.
        device = ThingsManager.getInstance().getThingsCache().get(tid);
        setToolbarRightIcon(getResources().getDrawable(R.drawable.ic_toolbar_setting));
        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().switchFragment(DeviceSettingFragment.newInstance(tid), true);
            }
        });
        // The lists must be built before refreshZones, which fills zoneAdapter.
        setupLists();
        updateSmokeInfo();
        updateStatusView();
        refreshZones();
        // The flags are computed once here, before any menu is built, because showMenu reads them
        // only on its first build.
        updatePermissions();
    }

    /**
     * 进入对讲界面
     */
    private void openIntercom() {
        getHostActivity().switchFragment(IntercomFragment.newInstance(tid), true);
    }

    private void discoverLanDevices() {
        // Starts a LAN search and sends every callback to messageHandler, which filters replies by
        // tid.
        logger.debug("本地模式的LAN");
        showLoading();
        DeviceEventBus.getInstance().setListener(new DeviceEventBus.DeviceEventListener() {

            @Override
            public void onDeviceInfo(String response) {
                // Empty replies are dropped before they reach the handler.
                if (!TextUtils.isEmpty(response)) {
                    android.os.Message message = messageHandler.obtainMessage();
                    message.what = WHAT_LANLINK_RESULT;
                    message.obj = response;
                    messageHandler.sendMessage(message);
                }
            }

            @Override
            public void onDiscoverFailed() {
                DeviceDetailFragment.this.logger.debug("WHAT_DISCOVER_FAILED");
                // The failure message makes the handler hide the loading view and show the
                // no-support toast.
                messageHandler.sendEmptyMessage(WHAT_LAN_DISCOVER_FAILED);
            }

            @Override
            public void onDiscoverEnd() {
                DeviceDetailFragment.this.logger.debug("WHAT_DISCOVER_END");
                // The end message makes the handler hide the loading view.
                messageHandler.sendEmptyMessage(WHAT_LAN_DISCOVER_END);
            }
        }).startSearch();
    }

    private void updatePermissions() {
        // Flags are only ever set to true here, apart from part id "1000", and an offline device
        // leaves all of them false.
        if (device != null && device.isOnline()) {
            if (getAppConfig().getPermission().away) {
                canAway = true;
            }
            if (getAppConfig().getPermission().open) {
                canOpen = true;
            }

            // Part id "1000" never gets arm or disarm, even when the app permissions allow them.
            if (device.getPartId().equals("1000")) {
                canAway = false;
                canOpen = false;
            } else if (device.getPartId().equals("1001")
                    || device.getPartId().equals("1002")
                    || device.getPartId().equals("1005")) {
                // 这些类型没有视频功能
            } else if (device.getPartId().equals("2000")) {
                // Part id "2000" gets live, capture and record with video permission, and LAN and
                // local record only when it is also a stream device.
                if (getAppConfig().getPermission().video) {
                    canLive = true;
                    canCapture = true;
                    canRecord = true;
                    if (DeviceManager.getInstance().isStreamDevice(device.getTid())) {
                        canLan = true;
                        canLocalRecord = true;
                    }
                }
            }
        }
    }

    /**
     * 首次同步消息
     */
    private void loadMessages() {
        String apiUrl;
        // useLegacyMsgApi becomes true after a 503 from the new endpoint and then stays true for
        // this fragment.
        if (useLegacyMsgApi) {
            apiUrl = "/get_msg_of?tid=" + tid + "&mode=last&cnt=20";
        } else {
            apiUrl = "/message/last?of=" + tid + "&limit=20";
        }
        requestMessages(apiUrl);
    }

    private void requestMessages(String url) {
        // Success and failure are handled here; the logged URL is the only use of the raw
        // response.
        new ApiRequest<MsgResult>(url) {
            @Override
            public void onResponse(int responseCode, String url, String response) {
                DeviceDetailFragment.this.logger.debug(url);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                DeviceDetailFragment.this.logger.error("onFailure: " + statusCode + ":" + msg);
                // A 503 from the new endpoint switches to the legacy one and retries once; a
                // legacy failure does not retry, because the flag is already set.
                if (statusCode == 503 && !useLegacyMsgApi) {
                    useLegacyMsgApi = true;
                    loadMessages();
                }
            }

            @Override
            public void onFinish() {
                // This clears the spinner started in setupLists or by pull-to-refresh.
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(MsgResult response) {
                if (response != null) {
                    // The result list may be null, and appendMessages then returns at once.
                    appendMessages(response.getResult());
                }
            }
        }.execute();
    }

    /**
     * 刷新防区
     */
    private void refreshZones() {
        // Keeps only zones whose state is alarm, bypass, nr or na; zones with a null or other
        // state are left out of the grid.
        List<Zones> zones = DeviceManager.getInstance().getZones(device);
        List<Zones> newZones = new ArrayList<>();
        for (Zones zone : zones) {
            if (zone.getStat() != null) {
                if (zone.getStat().equals("alarm")
                        || zone.getStat().equals("bypass")
                        || zone.getStat().equals("nr")
                        || zone.getStat().equals("na")) {
                    newZones.add(zone);
                }
            }
        }
        // With no such zones, one placeholder zone in state "empty" carries the empty text, and
        // the zone adapter draws it in the light text color.
        if (newZones.size() == 0) {
            Zones z = new Runtime().new Zones();
            z.setId(getString(R.string.device_detail_error_zone_empty));
            z.setStat("empty");
            newZones.add(z);
        }
        // The order comes from the Comparable implementation of Zones.
        Collections.sort(newZones);
        // The adapter's contents are replaced, not merged.
        zoneAdapter.clear();
        zoneAdapter.addAll(newZones);
    }

    /**
     * 进入本地录像界面
     */
    private void openLocalRecord() {
        getHostActivity().switchFragment(LocalRecordFragment.newInstance(tid, DeviceManager.getInstance().getDisplayName(device)), true);
    }

    /**
     * 显示消息图片的大图对话框
     */
    private void showPictureDialog(View v) {
        // Collects the image URL of every message in list order, so the dialog can page through
        // all of them.
        final List<String> imageUrls = new ArrayList<>();
        if (v.getTag() != null) {
            String url = v.getTag().toString();
            // currentPosition counts only messages with images; for messages [text, image a, text,
            // image b], tapping b gives 1.
            int currentPosition = 0;
            int index = 0;
            for (int i = 0; i < messages.size(); i++) {
                Message message = messages.get(i);
                String imageUrl = message.getUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The comparison uses the raw URL, which matches the tag set in the row
                    // renderer.
                    if (url.equals(imageUrl)) {
                        currentPosition = index;
                    }
                    if (imageUrl.indexOf("http://") != 0 && imageUrl.indexOf("https://") != 0) {
                        String host = String.valueOf(getAppConfig().getServerPort());
                        int port = getAppConfig().getCustomHttpPort();
                        if (port != 0) {
                            host = String.valueOf(port);
                        }
                        imageUrl = "http://" + getAppConfig().getServerHost() + ":" + host + "/download/" + imageUrl + "?sid=" + getAppConfig().getSid();
                    }
                    imageUrls.add(imageUrl);
                    index++;
                }
            }
            new PictureDialog<String>(getHostActivity(), R.style.PictureDialog, new PictureDialog.PictureClickListener() {
                @Override
                public void onPositionClick(int position) {
                    // Tapping the shown picture downloads the URL at that position.
                    new ImageDownloadTask().execute(imageUrls.get(position));
                }
            }).setSource(imageUrls,
                    PictureDialog.defaultSourceType)
                    .setCurrentPosition(currentPosition).show();
        }
    }

    /**
     * Downloads an image URL, decodes it, writes it as a JPEG under the external storage directory
     * in a folder named after the package, and returns the file path, or null on any failure.
     */
    protected class ImageDownloadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String saveUrl = null;
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set here.
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("GET");
                int responseCode = connection.getResponseCode();
                // A non-200 response leaves saveUrl null, which onPostExecute reports as a
                // failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    // A body that cannot be decoded gives a null bitmap, so compress throws and
                    // the catch returns null.
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                            + getHostActivity().getPackageName()+"/"+"download/";
                    File path2 = new File(path);
                    if (!path2.exists()) {
                        path2.mkdirs();
                    }
                    // The file name is the current time in milliseconds.
                    saveUrl = path + System.currentTimeMillis() + ".jpg";
                    File saveFile = new File(saveUrl);
                    if (!saveFile.exists()) {
                        saveFile.createNewFile();
                    } else {
                        saveFile.delete();
                        saveFile.createNewFile();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
                    bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    inputStream.close();
                    connection.disconnect();
                }
                return saveUrl;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // Streams and the connection are closed again in finally so that a failure partway
                // still releases them.
                closeQuietly(bufferedOutputStream);
                closeQuietly(inputStream);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String imageUrl) {
            super.onPostExecute(imageUrl);
            // An empty path means the download or save failed.
            if (TextUtils.isEmpty(imageUrl)) {
                showToast(getString(R.string.ez_play_image_save_failed));
            } else {
                showToast(getString(R.string.hm_play_image_save));
                try {
                    // The saved file is also registered in the media store, with the current
                    // milliseconds as its title.
                    MediaStore.Images.Media.insertImage(getHostActivity().getContentResolver(), imageUrl,
                            String.valueOf(System.currentTimeMillis()), "description");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 进入回看界面
     */
    private void openRecordOrPlayback() {
        // Stream devices open DetectorRecordFragment and all other devices open VideoFragment with
        // a "*.ch" channel string and "0".
        if (hasVideoChannels()) {
            if (channels.size() == 1) {
                VideoChannel channel = channels.get(0);
                if (DeviceManager.getInstance().isStreamDevice(device.getTid())) {
                    // The single-channel path removes "ch" from getChannel(), so "ch3" becomes
                    // "3", while the picker path passes getChannelNumber.
                    getHostActivity().switchFragment(DetectorRecordFragment.newInstance(tid,
                            channel.getChannel().replace("ch", "")), true);
                } else {
                    getHostActivity().switchFragment(VideoFragment.newInstance(tid, "*.ch" + channel.getChannelNumber(), "0"), true);
                }
            } else {
                String[] titles = new String[channels.size()];
                for (int index = 0; index < channels.size(); index++) {
                    VideoChannel channel = channels.get(index);
                    if (channel != null) {
                        String channelName = channel.getName();
                        if (TextUtils.isEmpty(channelName)) {
                            channelName = getString(R.string.device_detail_channel) + channel.getChannelNumber();
                        }
                        titles[index] = channelName;
                    }
                }
                // The picker's titles have the same indexes as channels, as in capturePicture.
                new AlertDialog.Builder(getHostActivity()).setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VideoChannel channel = channels.get(which);
                        if (channel != null) {
                            if (DeviceManager.getInstance().isStreamDevice(device.getTid())) {
                                getHostActivity().switchFragment(DetectorRecordFragment.newInstance(tid,
                                        "" + channel.getChannelNumber()), true);
                            } else {
                                getHostActivity().switchFragment(VideoFragment.newInstance(tid, "*.ch" + channel.getChannelNumber(), "0"), true);
                            }
                        }
                    }
                })
                        .show();
            }
        }
    }


    /**
     * 获取消息
     */
    private void appendMessages(List<Message> messages) {
        // A null page is ignored, and the spinner is cleared separately in onFinish.
        if (messages == null) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            // lastMid ends as the mid of the batch's last element, even if that message is later
            // dropped, and pull-to-refresh uses it as the "before" cursor.
            device.setLastMid(message.getMid());
            // Messages for which transform returns false are not listed but still move lastMid and
            // still go through processLinkage below.
            if (message.transform(getHostActivity())) {
                // 插在最前面
                this.messages.add(0, message);
            }
        }
        // With autoScroll on, the list jumps to the bottom after the page is added.
        messageAdapter.notifyDataSetChanged();
        if (autoScroll) {
            mListView.setSelection(messageAdapter.getCount());
        }
        // Linkage lookups run for every fetched message, after the list has been updated.
        for (Message message : messages) {
            processLinkage(message);
        }
    }

    /**
     * 打开直播
     *
     */
    private void openLivePlay() {
        if (hasVideoChannels()) {
            // The play fragments take a list of devices, which here holds only this one.
            final ArrayList<Things> deviceList = new ArrayList<>();
            deviceList.add(device);
            if (channels.size() == 1) {
                if (DeviceManager.getInstance().isStreamDevice(device.getTid())) {
                    getHostActivity().switchFragment(PlayStreamFragment.newInstanceOfChannel(deviceList, 0), true);
                } else {
                    getHostActivity().switchFragment(PlayFragment.newInstance(tid, 0), true);
                }
            } else {
                final int channelCount = channels.size();
                // Stream devices get one extra title after the channels for "play all"; for 3
                // channels that gives 4 titles, and index 3 plays all.
                int count = DeviceManager.getInstance().isStreamDevice(device.getTid()) ? (channelCount + 1) : channelCount;
                String[] titles = new String[count];
                for (int index = 0; index < channels.size(); index++) {
                    VideoChannel channel = channels.get(index);
                    if (channel != null) {
                        String channelName = channel.getName();
                        if (TextUtils.isEmpty(channelName)) {
                            channelName = getString(R.string.device_detail_channel) + channel.getChannelNumber();
                        }
                        titles[index] = channelName;
                    }
                }
                if (DeviceManager.getInstance().isStreamDevice(device.getTid())) {
                    titles[channelCount] = getString(R.string.device_detail_play_all_tip);
                }
                new AlertDialog.Builder(getHostActivity()).setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DeviceManager.getInstance().isStreamDevice(device.getTid())) {
                            // The extra last index opens the all-channel view; any other index
                            // opens that channel.
                            if (which == channelCount) {
                                getHostActivity().switchFragment(PlayStreamFragment.newInstanceOfAll(deviceList, true), true);
                            } else {
                                getHostActivity().switchFragment(PlayStreamFragment.newInstanceOfChannel(deviceList, which), true);
                            }
                        } else {
                            // For other devices the picker index is passed directly as the channel
                            // index.
                            getHostActivity().switchFragment(PlayFragment.newInstance(tid, which), true);
                        }
                    }
                })
                        .show();
            }

        }
    }

    private void showClearPasswordTip() {
        // The snackbar is skipped when there is no view to anchor it.
        if (getView() != null) {
            Snackbar.make(getView(), getString(R.string.device_detail_clear_control_password_tip), 0)
                    .setAction(getString(R.string.device_detail_clear_control_password), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null password makes the next sendCommand show the password dialog.
                            device.setCmdPassword(null);
                        }
                    })
                    .show();
        }
    }

    /**
     * 回放视频，进入视频回看界面
     *
     */
    private void playLinkage(Message message) {
        // Opens playback for a message's linkage, giving each linkage the stream server URL and
        // falling back to the sender as tid.
        logger.debug(message.toString());
        Linkage linkage = message.getLinkage();
        // Code "8" messages and server-rule lookups are the two places in this class that fill in
        // linkage.
        if (linkage == null) {
            hideLoading();
            showToast(getString(R.string.device_detail_not_found_linkage));
            return;
        }

        String host;
        int port;
        if (SettingsStore.getBoolean("stream_protocol")) {
            host = getAppConfig().getStreamHost();
            port = getAppConfig().getStreamPort();
        } else {
            host = getAppConfig().getStreamHost();
            port = getAppConfig().getStreamPort();
        }
        String httpServer = "http" + "://" + host + ":" + port;

        linkage.setServer(httpServer);
        // A linkage without tid uses the message's sender id.
        if (TextUtils.isEmpty(linkage.getTid())) {
            linkage.setTid(message.getFrom());
        }

        ArrayList<Linkage> linkages = new ArrayList<>();
        // A linkage with extras plays each extra channel; otherwise the linkage itself is the only
        // item.
        if (linkage.getExtras() != null && linkage.getExtras().size() > 0) {
            linkages.addAll(linkage.getExtras());
            for (Linkage tempLinkage : linkages) {
                tempLinkage.setServer(httpServer);
                if (TextUtils.isEmpty(tempLinkage.getTid())) {
                    tempLinkage.setTid(message.getFrom());
                }
            }
        } else {
            linkages.add(linkage);
        }
        getHostActivity().switchFragment(DetectorPlayBackFragment.newInstance(linkages), true);
    }

    /**
     * 初始化防区和消息显示
     */
    private void setupLists() {
        // Zone cells show the zone id, colored by state: bypass, not ready (na or nr), alarm, the
        // empty placeholder, and normal for anything else.
        zoneAdapter = new BaseListAdapter<Zones>(getHostActivity(), new ArrayList<Zones>(), R.layout.item_device_detail_zone) {
            @Override
            public void convert(ViewHolder2 holder, Zones zone, int position) {
                TextView tv = (TextView) holder.getView(R.id.tv_device_zone_name);
                tv.setText(zone.getId());
                if (zone.getStat() != null) {
                    String state = zone.getStat();
                    switch (state) {
                        // 状态：旁路
                        case "bypass":
                            tv.setTextColor(getResources().getColor(R.color.device_state_bypass));
                            break;
                        // 状态：未就绪
                        case "na":
                        case "nr":
                            tv.setTextColor(getResources().getColor(R.color.device_state_unready));
                            break;
                        // 状态：报警
                        case "alarm":
                            tv.setTextColor(getResources().getColor(R.color.device_state_alarm));
                            break;
                        case "empty":
                            tv.setTextColor(getResources().getColor(R.color.text_light));
                            break;
                        // 状态：正常
                        default:
                            tv.setTextColor(getResources().getColor(R.color.device_state_normal));
                            break;
                    }
                }
            }
        };
        mZoneGridView.setAdapter(zoneAdapter);
        messages = new ArrayList<>();

        // Both row types read the shared messages list; isLocal on the row's message chooses
        // between the local and server layouts.
        messageAdapter = new DataAdapter<>(getHostActivity(), messages);
        // 本地视图(消息来自app)
        messageAdapter.addItemDelegate(new ItemDelegate<Message>() {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_device_message_local;
            }

            @Override
            public boolean isForViewType(Message data, int position) {
                return messages.get(position).isLocal();
            }

            @Override
            public void convert(ViewHolder2 holder, Message data, int position) {
                if (!TextUtils.isEmpty(data.getTime())) {
                    holder.setText(R.id.tv_item_device_local_time, TimeUtils.formatTime(TimeUtils.parseTime(data.getTime())));
                }
                TextView tv = (TextView) holder.getView(R.id.tv_item_device_local_content);
                if (TextUtils.isEmpty(data.getContent())) {
                    tv.setText(null);
                    tv.setVisibility(View.INVISIBLE);
                } else {
                    tv.setText(data.getContent());
                    tv.setVisibility(View.VISIBLE);
                }
            }
        });
        // 服务器视图(消息来自服务器)
        messageAdapter.addItemDelegate(new ItemDelegate<Message>() {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_device_message_server;
            }

            @Override
            public boolean isForViewType(Message data, int position) {
                return !messages.get(position).isLocal();
            }

            @Override
            public void convert(ViewHolder2 holder, final Message data, int position) {
                ImageView iv = (ImageView) holder.getView(R.id.iv_item_device_server);
                // The row avatar is the video icon for part id "2000" and the alarm icon for any
                // other part id.
                if (device.getPartId().equals("2000")) {
                    iv.setImageDrawable(getResources().getDrawable(R.mipmap.ic_device_avatar_video));
                } else {
                    iv.setImageDrawable(getResources().getDrawable(R.mipmap.ic_device_avatar_alarm));
                }

                if (!TextUtils.isEmpty(data.getTime())) {
                    holder.setText(R.id.tv_item_device_server_time, TimeUtils.formatTime(TimeUtils.parseTime(data.getTime())));
                }

                TextView textView = (TextView) holder.getView(R.id.tv_item_device_server_content);
                // An empty cid gives type 0, which falls to the default background.
                int cid = 0;
                if (!TextUtils.isEmpty(data.getCid())) {
                    cid = IpUtils.getCidType(data.getCid());
                }
                // Types 1, 5, 8 and 9 get the alarm, pass, away and open backgrounds; every other
                // type gets the default.
                switch (cid) {
                    case 1:
                        textView.setBackgroundResource(R.drawable.bg_device_detail_list_alarm);
                        break;
                    case 5:
                        textView.setBackgroundResource(R.drawable.bg_device_detail_list_pass);
                        break;

                    case 8:
                        textView.setBackgroundResource(R.drawable.bg_device_detail_list_away);
                        break;
                    case 9:
                        textView.setBackgroundResource(R.drawable.bg_device_detail_list_open);
                        break;
                    // 其他消息
                    default:
                        textView.setBackgroundResource(R.drawable.bg_device_detail_list_default);
                        break;
                }
                if (!TextUtils.isEmpty(data.getContent())) {
                    textView.setVisibility(View.VISIBLE);
                    // The literal two-character sequences backslash-r and backslash-n in the
                    // content are turned into real newlines before trimming.
                    textView.setText(data.getContent().replace("\\r\\n", "\n").trim());
                } else {
                    textView.setText("");
                    textView.setVisibility(View.INVISIBLE);
                }
                TextView linkage = (TextView) holder.getView(R.id.tv_item_device_server_linkage);
                if (data.getLinkage() != null) {
                    // Rows are reused, so the text is reset before the multi-channel prefix and
                    // the linkage label are appended.
                    linkage.setText(null);
                    // The prefix appears only for more than one extra; 3 extras give prefix, "3",
                    // the multi-channel word and a comma, then the linkage label.
                    if (data.getLinkage().getExtras() != null && data.getLinkage().getExtras().size() > 1) {
                        int count = data.getLinkage().getExtras().size();
                        linkage.setText(getString(R.string.device_detail_multi_channel_tip_prefix) + count +
                                getString(R.string.alarm_log_list_multi_channel) + "，");
                    }
                    linkage.append(getString(R.string.device_detail_linkage));
                    linkage.setVisibility(View.VISIBLE);
                    linkage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playLinkage(data);
                        }
                    });
                } else {
                    linkage.setVisibility(View.GONE);
                    linkage.setOnClickListener(null);
                }
                ImageView pic = (ImageView) holder.getView(R.id.iv_item_device_server_content);
                if (data.getImage() != null) {
                    pic.setVisibility(View.VISIBLE);
                    // The local image file is read only when storage permission is granted;
                    // otherwise a placeholder is shown, and it stays clickable either way.
                    if (PermissionHelper.hasPermission(getHostActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {
                        try {
                            FileInputStream imageStream = new FileInputStream(data.getImage());
                            try {
                                pic.setImageBitmap(BitmapFactory.decodeStream(imageStream));
                            } finally {
                                closeQuietly(imageStream);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        pic.setImageDrawable(getResources().getDrawable(R.mipmap.image_empty_fresco));
                    }
                    // The raw URL tag lets showPictureDialog find the tapped image's position.
                    pic.setTag(data.getUrl());
                    pic.setOnClickListener(new ImageClickListener());
                } else {
                    pic.setImageDrawable(null);
                    pic.setVisibility(View.GONE);
                }
            }
        });
        mListView.setAdapter(messageAdapter);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        // Pull-to-refresh loads 20 messages before lastMid, or the latest 20 when no mid is known
        // yet.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefreshLayout.setRefreshing(true);
                String url;
                if (useLegacyMsgApi) {
                    url = TextUtils.isEmpty(device.getLastMid()) ?
                            "/get_msg_of?tid=" + tid + "&mode=last&cnt=20" :
                            "/get_msg_of?tid=" + tid + "&mode=before&cnt=20&dir=before&mid=" + device.getLastMid();
                } else {
                    url = TextUtils.isEmpty(device.getLastMid()) ?
                            "/message/last?of=" + tid + "&limit=20" :
                            "/message/last?of=" + tid + "&limit=20&dir=before&mid=" + device.getLastMid();
                }
                requestMessages(url);
            }
        });
        // The spinner starts on and is cleared when the first request finishes.
        mSwipeRefreshLayout.setRefreshing(true);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Reaching the last row turns autoScroll back on and clears the unseen badge; for
                // example, first 5, visible 10 and total 15 counts as the bottom.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    autoScroll = true;
                    newMessageCount = 0;
                    mMessageCountTV.setVisibility(View.GONE);
                } else {
                    autoScroll = false;
                }
            }
        });
        mMessageCountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the badge jumps to the end of the list, which makes onScroll clear the
                // badge.
                mListView.setSelection(messages.size());
            }
        });
    }

    /**
     * 更新SmokeInfo
     */
    private void updateSmokeInfo() {
        // Only part id "1000" shows signal and voltage, and only when at least one of them is
        // non-empty; the status views and zone grid are then hidden.
        if (device.getPartId() != null && device.getPartId().equals("1000")) {
            String signal = DeviceManager.getInstance().getSignal(device);
            String voltage = DeviceManager.getInstance().getVoltage(device);
            if (TextUtils.isEmpty(signal) && TextUtils.isEmpty(voltage)) {
                return;
            } else {
                mSmokeSignalTV.setVisibility(View.VISIBLE);
                mSmokeVoltageTV.setVisibility(View.VISIBLE);
                mDeviceStatusIV.setVisibility(View.INVISIBLE);
                mDeviceStatusTV.setVisibility(View.INVISIBLE);
                mZoneGridView.setVisibility(View.INVISIBLE);
                mSmokeSignalTV.setText(getString(R.string.device_detail_smoke_signal) + signal);
                mSmokeVoltageTV.setText(getString(R.string.device_detail_smoke_voltage) + voltage);
            }
        }
    }

    /**
     * 更新状态显示
     */
    private void updateStatusView() {
        if (device == null) {
            return;
        }

        // status picks the state icon, and the zone state adds the alarm variant for away and
        // open; a status other than 1 to 5 leaves the icon unchanged.
        int status = DeviceManager.getInstance().getStatus(device);
        ZoneState state = DeviceManager.getInstance().getZoneState(device);
        switch (status) {
            // 全局状态：away
            case 1:
                if (state.isAlarm()) {
                    mDeviceStatusIV.setImageResource(R.drawable.ic_device_state_away_alarm);
                } else {
                    mDeviceStatusIV.setImageResource(R.drawable.ic_device_state_away);
                }
                break;
            // 全局状态：open
            case 2:
                if (state.isAlarm()) {
                    mDeviceStatusIV.setImageResource(R.drawable.ic_device_state_open_alarm);
                } else {
                    mDeviceStatusIV.setImageResource(R.drawable.ic_device_state_open);
                }
                break;
            // 不就绪
            case 3:
                mDeviceStatusIV.setImageResource(R.drawable.ic_device_state_nr);
                break;
            // 在线
            case 4:
                // The listed part ids use the standard online icon, and any other part id uses the
                // alternate one.
                if (device.getPartId() != null &&
                        (device.getPartId().equalsIgnoreCase("1000")
                                || device.getPartId().equalsIgnoreCase("1001")
                                || device.getPartId().equalsIgnoreCase("1002")
                                || device.getPartId().equalsIgnoreCase("1005")
                                || device.getPartId().equalsIgnoreCase("1100")
                                || device.getPartId().equalsIgnoreCase("2000"))) {
                    mDeviceStatusIV.setImageResource(R.drawable.ic_device_state_online);
                } else {
                    mDeviceStatusIV.setImageResource(R.drawable.ic_device_stute_priv_online);
                }
                break;
            // 离线
            case 5:
                if (device.getPartId() != null &&
                        (device.getPartId().equalsIgnoreCase("1000")
                                || device.getPartId().equalsIgnoreCase("1001")
                                || device.getPartId().equalsIgnoreCase("1002")
                                || device.getPartId().equalsIgnoreCase("1005")
                                || device.getPartId().equalsIgnoreCase("1100")
                                || device.getPartId().equalsIgnoreCase("2000"))) {
                    mDeviceStatusIV.setImageResource(R.drawable.ic_device_state_offline);
                } else {
                    mDeviceStatusIV.setImageResource(R.drawable.ic_device_stute_priv_offline);
                }
                break;
        }
        String deviceName = DeviceManager.getInstance().getDisplayName(device);
        setToolbarTitle(TextUtils.isEmpty(deviceName) ? tid : deviceName);
        // getTime returns a two-element array whose parts are joined with a space; with an empty
        // first part the old text is kept.
        if (!TextUtils.isEmpty(DeviceManager.getInstance().getTime(device)[0])) {
            mDeviceTimeTV.setText(String.format("%s %s", DeviceManager.getInstance().getTime(device)[0], DeviceManager.getInstance().getTime(device)[1]));
        }
        // Part ids "2000" and "100" show the video type icon and online state from isOnline;
        // others read the panel's network flag.
        if (device != null && device.getPartId() != null &&
                (device.getPartId().equals("2000")
                || device.getPartId().equals("100"))) {
            mDeviceTypeTV.setImageDrawable(getResources().getDrawable(R.drawable.ic_device_type_video));
            if (device.isOnline()) {
                mDeviceStatusTV.setTextColor(getResources().getColor(R.color.theme_color));
                mDeviceStatusTV.setText(getString(R.string.device_connected_state_online));
            } else {
                mDeviceStatusTV.setTextColor(getResources().getColor(R.color.text_title));
                mDeviceStatusTV.setText(getString(R.string.device_connected_state_offline));
            }
        } else {
            mDeviceTypeTV.setImageDrawable(getResources().getDrawable(R.drawable.ic_device_type_alarm));
            // "1" shows connected, "-1" unknown and any other value disconnected; an empty value
            // leaves the text unchanged.
            String value = ThingsSDK.getSyncVar(tid, "sessions.1.runtime.pnl.s.net.connected");
            if (!TextUtils.isEmpty(value)) {
                if (value.equals("1")) {
                    mDeviceStatusTV.setTextColor(getResources().getColor(R.color.theme_color));
                    mDeviceStatusTV.setText(getString(R.string.device_connected_state_on));
                } else if (value.equals("-1")) {
                    mDeviceStatusTV.setTextColor(getResources().getColor(R.color.text_light));
                    mDeviceStatusTV.setText(getString(R.string.device_connected_state_unknown));
                } else {
                    mDeviceStatusTV.setTextColor(getResources().getColor(R.color.text_title));
                    mDeviceStatusTV.setText(getString(R.string.device_connected_state_off));
                }
            }
        }
    }

}
