/*
 * Plays live video from one channel of a cached device. Selecting a channel, or the fragment
 * resuming or becoming visible, calls startPlay. startPlay stops the old stream and, on a pooled
 * worker thread, logs in either directly or through a P2P port mapping, then feeds real-time data
 * into a play port drawn on the SurfaceView. Worker threads report progress through
 * sendStateMessage to a Handler, which updates the UI and retries once after the first login
 * failure. Talk, listen, snapshots, PTZ and stream-quality actions all work on currentChannel.
 * onPause and onInvisible shut the executor down and release the streams; onResume and onVisible
 * create a new executor and replay channelPosition.
 */
package com.welnonor.smartalarm.device;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;
import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.company.NetSDK.CB_fDisConnect;
import com.company.NetSDK.CB_fHaveReConnect;
import com.company.NetSDK.CB_fRealDataCallBackEx;
import com.company.NetSDK.CB_pfAudioDataCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO;
import com.company.NetSDK.NET_PARAM;
import com.company.NetSDK.NET_SPEAK_PARAM;
import com.company.NetSDK.NET_TALK_TRANSFER_PARAM;
import com.company.NetSDK.SDKDEV_TALKDECODE_INFO;
import com.company.PlaySDK.IPlaySDK;
import com.company.PlaySDK.IPlaySDKCallBack;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.Channel;
import com.welnonor.smartalarm.entity.Direction;
import com.welnonor.smartalarm.entity.PlayMenu;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.drasatia.frame.adapter.recycler.ViewHolder;
import com.welnonor.smartalarm.frame.recycler.XAdapter;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.ui.DirectionView;
import com.welnonor.smartalarm.frame.ui.ZoomView;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.ChannelNameUtil;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.util.PathUtils;
import com.google.android.material.snackbar.Snackbar;
import com.mm.android.dhproxy.client.DHProxyClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Built through newInstance so that onCreate can read the device id and the starting channel
 * position from its arguments.
 */
public class PlayFragment extends BaseFragment {

    @BindView(R.id.tb_play)
    BaseToolBar mToolbar;
    // 监控视窗
    @BindView(R.id.sv_play)
    SurfaceView mSurfaceView;
    // 回放视窗
    @BindView(R.id.rl_player)
    RelativeLayout mRelativeLayout;
    //进度条
    @BindView(R.id.pb_play_bar)
    ProgressBar mProgressBar;
    // 码流切换
    @BindView(R.id.iv_play_mode)
    ImageView mModeIV;
    // 云台切换
    @BindView(R.id.iv_play_cloud)
    ImageView mCloudIV;
    // 全屏
    @BindView(R.id.iv_play_full)
    ImageView mFullScreenIV;
    // 云台布局
    @BindView(R.id.ll_play_cloud)
    LinearLayout mCloudLayout;
    // 工具控件布局
    @BindView(R.id.ll_play_control_layout)
    LinearLayout mLinearLayout;
    // 方向
    @BindView(R.id.dv_play)
    DirectionView mDirectionView;
    // 变焦焦距
    @BindView(R.id.zv_play)
    ZoomView mZoomView;
    // 显示频道号
    @BindView(R.id.tv_play_channel)
    TextView mChannelTV;
    // 显示频道列表
    @BindView(R.id.rv_play_channel)
    RecyclerView mRecyclerView;
    /**
     * Menu grid whose items run the snapshot, talk, listen or video actions chosen by PlayMenu id.
     * The titles of the items at positions 1 and 2 are rewritten to show talk and listen state.
     */
    @BindView(R.id.gv_play_menu)
    GridView mGridView;
    /**
     * Changed only by switchScreen; while it is true, onBackPressed uses the back press to leave
     * full screen.
     */
    private boolean fullScreen = false;

    private XAdapter<Channel> channelAdapter;
    private BaseListAdapter<PlayMenu> menuAdapter;
    /**
     * Channel number of the last channel passed to startPlay. It is used for the channel label on
     * resume and for the "*.ch" argument given to VideoFragment.
     */
    private int channelIndex;
    /**
     * Cached pool that onResume and onVisible create and that onPause and onInvisible shut down
     * with shutdownNow and set to null. While it is null, startPlay and runTalk schedule no work.
     */
    private ExecutorService executor;
    //边缘设备
    private Things things;
    /**
     * Read from the "tid" argument. It is the key for the things cache, the P2P device query and
     * the stored thumbnail key deviceId + "thumbnail".
     */
    private String deviceId;

    /**
     * Set on the worker thread only after login and real play succeed. stopPlay does not clear it,
     * so it keeps pointing at the old channel until a new login succeeds.
     */
    private Channel currentChannel;
    /**
     * Reset to 20 before each login and changed to 19 when the login goes through a local P2P
     * mapping.
     */
    private int loginType = 20;

    /**
     * Passed to RealPlayEx. switchStreamMode flips it between 2 and 3 and replays.
     */
    private int streamType = 3;

    /**
     * toggleTalk refuses while listening is on and toggleListen refuses while talking is on, so at
     * most one of the two is on; startPlay clears both.
     */
    private boolean talking = false;
    private boolean listening = false;
    /**
     * Set by StartTalkEx. The audio callback drops data from any other handle, and the handle
     * returns to 0 once StopTalkEx succeeds.
     */
    private long talkHandle;
    /**
     * Cleared after the first successful automatic capture and never set back here, so each
     * fragment instance stores one automatic thumbnail.
     */
    private boolean snapshotEnabled = true;
    /**
     * Created on the first talk with 8000 Hz, encodeType 2 and 16 bits, then reused. encodeType
     * picks the talk play port and frame length.
     */
    private SDKDEV_TALKDECODE_INFO talkInfo;
    /**
     * -1 means the volume has not been read yet. The first listen reads the port volume into this
     * field, and later listens apply the saved value.
     */
    private int volume = -1;
    /**
     * While true, taps on channels are refused with a toast. It is cleared only by the CONNECTED
     * and CONNECT_FAIL messages.
     */
    private boolean connecting;
    /**
     * Adapter position replayed by onResume, onVisible and the failure retry. It starts from the
     * "index" argument.
     */
    private int channelPosition;
    private String channelPrefix;
    /**
     * Created by the first connectP2p call and reused by every later P2P attempt.
     */
    private DHProxyClient proxyClient;
    /**
     * Never reset, so a fragment instance retries automatically once after a failed login, however
     * many later attempts fail.
     */
    private boolean retried;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Messages
     * sent by worker threads are therefore handled there in order, which is where the views are
     * changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message hides the loading view first. CONNECTING shows it again, and
            // TALK_CLOSE only hides it through this call.
            hideLoading();
            switch (msg.what) {
                case CONNECT_FAIL:
                    hideLoading();
                    connecting = false;
                    mProgressBar.setVisibility(View.GONE);
                    mCloudIV.setVisibility(View.VISIBLE);
                    if (isAdded()) showToast(getString(R.string.device_play_login_failed));
                    // On the first failure the stored "video_connect_type_dh" flips between 0 and
                    // 1 before the replay. For example, 0 becomes 1, so the retry skips the P2P
                    // path and logs in straight to the channel's own ip and port.
                    if (!retried) {
                        retried = true;
                        if (SettingsStore.getInt("video_connect_type_dh", 0) == 0) {
                            SettingsStore.putInt("video_connect_type_dh", 1);
                        } else {
                            SettingsStore.putInt("video_connect_type_dh", 0);
                        }
                        // The retry runs startPlay on the handler's thread and replays
                        // channelPosition, which a channel tap sets before its own startPlay.
                        startPlay(channelAdapter.getItem(channelPosition));
                    }
                    break;
                case CONNECTING:
                    if (isAdded()) showLoading(getString(R.string.device_play_waiting));
                    break;
                case CONNECTED:
                    hideLoading();
                    connecting = false;
                    mProgressBar.setVisibility(View.GONE);
                    mCloudIV.setVisibility(View.VISIBLE);
                    break;
                case TALK_REJECT:
                    if (isAdded()) showToast(getString(R.string.device_play_talk_open_failed));
                    talking = false;
                    break;
                case TALK_NETWORK_FAILED:
                    if (isAdded())
                        showToast(getString(R.string.device_play_talk_open_failed_back));
                    talking = false;
                    break;
                // The worker sends this only after StartTalkEx and startTalkStreams both succeed.
                // It replaces the talk item's title, which toggleTalk had reset.
                case TALK_OPEN:
                    if (getHostActivity() != null) {
                        menuAdapter.getItem(1).setTitle(getHostActivity().getString(R.string.device_play_talking));
                        menuAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    // 断线重连回调
    private class ReconnectCallback implements CB_fHaveReConnect {
        @Override
        public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
            logger.debug("DeviceReConnect重连接");
            Intent intent = new Intent();
            intent.setAction("autoconnected_callback");
            getHostActivity().sendBroadcast(intent);
        }
    }

    /**
     * Registered through INetSDK.Init. On a disconnect it broadcasts "disconnected_callback"
     * through the host activity.
     */
    private class DisconnectCallback implements CB_fDisConnect {
        @Override
        public void invoke(long lLoginID, String pchDVRIP, int nDVRPort) {
            logger.debug("DeviceDisConnect");
            Intent intent = new Intent();
            intent.setAction("disconnected_callback");
            getHostActivity().sendBroadcast(intent);
        }
    }

    /**
     * Keeps the play port picked at login, so every data chunk goes to the stream opened for that
     * login, even if currentChannel changes later.
     */
    private class RealDataCallback implements CB_fRealDataCallBackEx {
        private int freePort;

        RealDataCallback(int freePort) {
            this.freePort = freePort;
        }

        @Override
        public void invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize, int param) {
            // Each chunk first tries the automatic snapshot and then passes the whole buffer to
            // the play port.
            autoSnapshot();
            IPlaySDK.PLAYInputData(this.freePort, pBuffer, pBuffer.length);
        }
    }

    /**
     * Runs on the SDK data thread for each chunk until one capture succeeds. The file is the app
     * path plus the current milliseconds plus ".jpeg". A nonzero PLAYCatchPicEx result counts as
     * success, and only then is the path stored as the device thumbnail.
     */
    private void autoSnapshot() {
        if (currentChannel != null && snapshotEnabled &&
                PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            String path = PathUtils.getAppPath(getHostActivity().getPackageName()) + System.currentTimeMillis() + ".jpeg";
            if (0 != IPlaySDK.PLAYCatchPicEx(currentChannel.getFreePort(), path, 1)) {
                snapshotEnabled = false;
                SettingsStore.putString(deviceId + "thumbnail", path);
            }
        }
    }

    /**
     * Names the file with PathUtils.getTimeString instead of milliseconds. A capture is tried only
     * when a current channel exists, and the toast shows the saved path.
     */
    private void takeSnapshot() {
        if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (currentChannel != null) {
                String path = PathUtils.getAppPath(getHostActivity().getPackageName()) + PathUtils.getTimeString() + ".jpeg";
                if (0 != IPlaySDK.PLAYCatchPicEx(currentChannel.getFreePort(), path, 1)) {
                    // Manual snapshots replace the automatic one as the device's thumbnail.
                    SettingsStore.putString(deviceId + "thumbnail", path);
                    showToast(getString(R.string.device_play_save_image) + path);
                }
            }
        } else {
            // Without the storage permission, a snackbar is shown whose action has an empty
            // listener, and no capture is tried.
            Snackbar.make(getView(), getString(R.string.device_play_no_permissions_save_image), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.device_play_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    private PermissionHelper permissionHelper;

    /**
     * Chains one callback for storage and one for recording audio. A denial only shows a toast;
     * each feature checks its permission again when used. onStart calls this every time, so a new
     * helper replaces the old one.
     */
    private void requestPermissions() {
        permissionHelper = new PermissionHelper(PlayFragment.this);
        permissionHelper.setCallback(new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (!granted) {
                    showToast(getString(R.string.device_play_no_permissions_save_image));
                }
            }

            @Override
            public String getPermission() {
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            }
        }).setCallback(new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (!granted) {
                    showToast(getString(R.string.device_play_no_permissions_talk));
                }
            }

            @Override
            public String getPermission() {
                return Manifest.permission.RECORD_AUDIO;
            }
        }).request(getContext());
    }

    /**
     * Shows or hides the PTZ panel; any state other than GONE counts as shown.
     */
    private void toggleCloudPanel() {
        if (mCloudLayout.getVisibility() == View.GONE) {
            mCloudLayout.setVisibility(View.VISIBLE);
        } else {
            mCloudLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on taps on the video surface; any state other than VISIBLE counts as hidden.
     */
    private void toggleControlPanel() {
        if (mLinearLayout.getVisibility() == View.VISIBLE) {
            mLinearLayout.setVisibility(View.GONE);
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the device through the P2P proxy and returns a local port. It returns 0 when the
     * channel has no P2P server or d() returns false, -5 when the mapping loop runs out of tries
     * or time or the worker is interrupted, and otherwise the mapped port, which is always above 0.
     */
    private int connectP2p(Channel channel) {
        // The key name passed to init is the default one unless the channel's P2P server equals
        // the one host checked below.
        String serverKey = "P2P_SERVER_KEY_DEFAULT";
        if (channel != null && channel.getP2pServer() != null && channel.getP2pServer().equals("p2p.vendor.example")) {
            serverKey = "P2P_SERVER_KEY_VENDOR";
        }

        int proxyPort = 0;
        if (proxyClient == null) proxyClient = new DHProxyClient();

        // A return of 0 tells startPlay to log in directly with the channel's own address.
        if (TextUtils.isEmpty(channel.getP2pServer())) {
            return 0;
        }

        if (!proxyClient.init(channel.getP2pServer(), 8800, serverKey)) {
            return 0;
        }

        // 等待代理服务就绪
        int timeout = 30;
        // Polls up to 30 times at 100 ms, about 3 s, for status 3. If that status never comes, the
        // loop just ends and the steps below decide the outcome.
        while (timeout > 0 && proxyClient.getStatus() != 3) {
            timeout--;
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return -5;
            }
        }


        // 等待设备在线
        timeout = 50;
        // Polls the device up to 50 times at 100 ms, about 5 s, for a result of 1, and goes on
        // either way.
        while (timeout > 0 && proxyClient.query(deviceId) != 1) {
            timeout--;
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return -5;
            }
        }

        // 建立端口映射，直到映射可用
        boolean connected = false;
        // The outer loop allows up to 300 mapping attempts, but no more than 30 s in all. Each
        // mapped port is polled up to 100 times at 300 ms; a status of 2 ends that attempt early.
        long deadline = System.currentTimeMillis() + 30 * 1000;
        timeout = 300;
        do {
            // Each retry passes back the port returned last time; the first call passes 0.
            proxyPort = proxyClient.addPortMapping(deviceId, channel.getPort(), proxyPort);
            if (proxyPort > 0) {
                int portTimeOut = 100;
                // A port whose status stays other than 1 or 2 is polled 100 × 300 ms = 30 s, as
                // long as the whole budget, so one slow mapping can use up the full deadline.
                while (portTimeOut > 0 && System.currentTimeMillis() < deadline) {
                    int status = proxyClient.getPortStatus(proxyPort);
                    if (1 == status) {
                        connected = true;
                        break;
                    } else if (2 == status) {
                        break;
                    }
                    portTimeOut--;
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        return -5;
                    }
                }
            }

            if (connected) {
                break;
            }

            // When mapping returns 0 or less, each try costs about 100 ms, so 300 failed tries
            // take about 30 s, the same as the deadline.
            timeout--;
            if (timeout == 0 || System.currentTimeMillis() >= deadline) {
                return -5;
            }
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                ex.printStackTrace();
                Thread.currentThread().interrupt();
                return -5;
            }
        } while (!connected);

        // Reached only after status 1, when proxyPort is above 0.
        return proxyPort;
    }

    /**
     * 根据UID加载设备
     */
    private void loadDevice() {
        // If the device is not in the cache, listeners and adapters are never set up.
        // channelAdapter then stays null and onResume and onVisible play nothing.
        things = ThingsManager.getInstance().getThingsCache().get(deviceId);
        if (things != null) {
            if (!TextUtils.isEmpty(DeviceManager.getInstance().getDisplayName(things))) {
                setToolbarTitle(DeviceManager.getInstance().getDisplayName(things));
            } else {
                setToolbarTitle(deviceId);
            }
            initListeners();
            initAdapters();
            menuAdapter.addAll(PlayMenu.getDHPlayMenuList());
            // Without the playVideo permission the channel list stays empty, so nothing is played
            // and the channel bar is empty.
            if (getAppConfig().getPermission().playVideo) {
                channelAdapter.setData(DeviceManager.getInstance().getChannels(things));
            }
        }
    }

    /**
     * Called on every onStart. It registers the disconnect and reconnect callbacks and sets 10 s
     * login and 30 s record-query timeouts.
     */
    private void initNetSdk() {
        // 初始化 SDK库
        INetSDK.Init(new DisconnectCallback());
        INetSDK.SetConnectTime(10 * 1000, 6);

        // 设置自动重连
        INetSDK.SetAutoReconnect(new ReconnectCallback());

        NET_PARAM netParam = new NET_PARAM();
        netParam.nWaittime = 10 * 1000; // 登陆请求响应超时时间
        netParam.nSearchRecordTime = 30 * 1000; // 查询录像响应超时时间
        INetSDK.SetNetworkParam(netParam);
    }


    /**
     * Stores the device id under "tid" and the starting channel position under "index", which
     * onCreate reads back.
     */
    public static PlayFragment newInstance(String deviceId, int index) {
        PlayFragment fragment = new PlayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tid", deviceId);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * @param direction 方向, 检测云台方向参数码
     * @param stop      停止 or Move
     */
    private void controlPtz(int direction, boolean stop) {
        // The SDK channel is the displayed channel index minus 1. The listeners send codes 0–3 for
        // up, down, left and right and 4–5 for the zoom buttons. A press sends stop=false and a
        // release sends the same code with stop=true.
        if (currentChannel != null) {
            INetSDK.PTZControl(currentChannel.getLoginID(), currentChannel.getChannelIndex() - 1,
                    direction, 5, stop);
        }
    }

    /**
     * State codes sent from worker threads to the handler. TALK_CLOSE has no case of its own and
     * only hides the loading view.
     */
    private static final int CONNECTING = 401;
    private static final int CONNECTED = 0;
    private static final int CONNECT_FAIL = 100;
    private static final int TALK_OPEN = 101;
    private static final int TALK_REJECT = 404;
    private static final int TALK_NETWORK_FAILED = 408;
    private static final int TALK_CLOSE = 409;

    /**
     * Worker threads call this. The message runs later on the handler's looper, not on the calling
     * thread.
     */
    private void sendStateMessage(int msgID) {
        if (handler != null) {
            handler.sendEmptyMessage(msgID);
        }
    }

    private void initAdapters() {
        // Each cell shows the channel prefix joined with the channel index, passed through
        // ChannelNameUtil.
        channelAdapter = new XAdapter<Channel>(getHostActivity(), new ArrayList(), R.layout.item_hm_play_channel) {
                    @Override
                    public void convert(ViewHolder holder, Channel data) {
                        TextView textView = holder.getView(R.id.tv_item_hm_play_channel_name);

                        textView.setText(ChannelNameUtil.getChannelName(getHostActivity(), channelPrefix + data.getChannelIndex()));
                    }
                };

        //层叠管理器
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                1, RecyclerView.HORIZONTAL);
        // One horizontal row of channel cells with 1 dp spacing.
        mRecyclerView.setAdapter(channelAdapter);
        mRecyclerView.addItemDecoration(new SpacingDecoration(1));
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        channelAdapter.setOnItemSelectListener(new XAdapter.ItemSelectListener<Channel>() {
            @Override
            public void onItemLongClick(ViewHolder holder, Channel data, int position) {
            }

            @Override
            public void onItemClick(ViewHolder holder, Channel data, int position) {
                if (connecting) {
                    showToast(getString(R.string.play_request_playing));
                    return;
                }
                // The position is saved before startPlay, so a failed login's retry replays the
                // tapped channel.
                channelPosition = position;
                startPlay(channelAdapter.getItem(position));
                mChannelTV.setText(channelPrefix + data.getChannelIndex());
            }
        });
        menuAdapter = new BaseListAdapter<PlayMenu>(getHostActivity(),
                new ArrayList(), R.layout.item_play_menu) {
            @Override
            protected void convert(ViewHolder2 holder, PlayMenu item, int position) {
                holder.setImageResource(R.id.iv_item_play_menu, item.getIcon());
                holder.setText(R.id.tv_item_play_menu, item.getTitle());
            }
        };
        mGridView.setAdapter(menuAdapter);
    }

    /**
     * Listening turns on shared sound for the current play port. The first time, it reads the port
     * volume; later times, it applies the saved value. Turning listening off stops the shared
     * sound.
     */
    private void updateAudio() {
        if (currentChannel != null) {
            if (listening) {
                IPlaySDK.PLAYPlaySoundShare(currentChannel.getFreePort());
                if (-1 == volume) {
                    volume = IPlaySDK.PLAYGetVolume(currentChannel.getFreePort());
                } else {
                    IPlaySDK.PLAYSetVolume(currentChannel.getFreePort(), volume);
                }
            } else {
                IPlaySDK.PLAYStopSoundShare(currentChannel.getFreePort());
            }
        }
    }

    private void initListeners() {
        // The player is 16:9 with integer division first: a 1080 px wide screen gives 1080 / 16 =
        // 67, and 67 × 9 = 603 px high.
        mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtils.getScreenWidth() / 16 * 9));
        // When the surface is created or resized, the current play port is bound to it again. A
        // destroyed surface is not handled.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (currentChannel != null)
                    IPlaySDK.InitSurface(currentChannel.getFreePort(), mSurfaceView);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (currentChannel != null)
                    IPlaySDK.InitSurface(currentChannel.getFreePort(), mSurfaceView);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Menu ids 1, 2, 3 and 5 map to snapshot, talk, listen and VideoFragment; any
                // other id does nothing.
                switch (menuAdapter.getItem(position).getId()) {
                    case 1:
                        takeSnapshot();
                        break;
                    case 2:
                        toggleTalk();
                        break;
                    case 3:
                        toggleListen();
                        break;
                    case 5:
                        // For example, channelIndex 2 gives the argument "*.ch2". The switch adds
                        // to the back stack because of the true flag.
                        getHostActivity().switchFragment(VideoFragment.newInstance(deviceId,
                                "*.ch" + channelIndex, ""), true);
                        break;
                }
            }
        });
        mDirectionView.setOnDirectionListener(new DirectionView.DirectionListener() {
            @Override
            public void onDirectionPressed(Direction direction) {
                switch (direction) {
                    case up:
                        controlPtz(0, false);
                        break;
                    case down:
                        controlPtz(1, false);
                        break;
                    case left:
                        controlPtz(2, false);
                        break;
                    case rigth:
                        controlPtz(3, false);
                        break;
                }
            }

            @Override
            public void onDirectionReleased(Direction direction) {
                switch (direction) {
                    case up:
                        controlPtz(0, true);
                        break;
                    case down:
                        controlPtz(1, true);
                        break;
                    case left:
                        controlPtz(2, true);
                        break;
                    case rigth:
                        controlPtz(3, true);
                        break;
                }
            }
        });
        mZoomView.setClickListener(new ZoomView.ZoomButtonListener() {
            @Override
            public void onButtonPressed(int button) {
                // Button 0 sends zoom code 4 and any other button sends code 5.
                if (button == 0) {
                    controlPtz(4, false);
                } else {
                    controlPtz(5, false);
                }
            }

            @Override
            public void onButtonReleased(int button) {
                if (button == 0) {
                    controlPtz(4, true);
                } else {
                    controlPtz(5, true);
                }
            }
        });
    }

    /**
     * toggleTalk flips talking before calling this, so the worker opens talk when talking is true
     * and closes it otherwise. CONNECTING is sent first, so the loading view shows in both cases.
     */
    private void runTalk() {
        sendStateMessage(CONNECTING);
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (currentChannel != null) {
                        if (talking) {
                            if (talkInfo == null) {
                                talkInfo = new SDKDEV_TALKDECODE_INFO();
                                talkInfo.dwSampleRate = 8000;
                                talkInfo.encodeType = 2;
                                talkInfo.nAudioBit = 16;
                            }

                            // The four SetDeviceMode calls run in this order with the codes as
                            // written. The first one that fails ends the attempt with TALK_REJECT.
                            if (!INetSDK.SetDeviceMode(currentChannel.getLoginID(), 2, talkInfo)) {
                                sendStateMessage(TALK_REJECT);
                                return;
                            }

                            if (!INetSDK.SetDeviceMode(currentChannel.getLoginID(), 1, null)) {
                                sendStateMessage(TALK_REJECT);
                                return;
                            }

                            if (!INetSDK.SetDeviceMode(currentChannel.getLoginID(), 11, new NET_TALK_TRANSFER_PARAM())) {
                                sendStateMessage(TALK_REJECT);
                                return;
                            }

                            if (!INetSDK.SetDeviceMode(currentChannel.getLoginID(), 7, new NET_SPEAK_PARAM())) {
                                sendStateMessage(TALK_REJECT);
                                return;
                            }

                            talkHandle = INetSDK.StartTalkEx(currentChannel.getLoginID(), new CB_pfAudioDataCallBack() {
                                @Override
                                public void invoke(long lTalkHandle, byte[] pDataBuf, byte byAudioFlag) {
                                    // Only frames from the current talk handle with flag 1 are
                                    // played. encodeType 0 goes to port 100 after 128 is added to
                                    // each byte, which wraps (0 becomes -128 and -128 becomes 0).
                                    // All other types go to port 99 unchanged; the default
                                    // talkInfo uses port 99.
                                    if (lTalkHandle == talkHandle && 1 == byAudioFlag) {
                                        int codec = 99;
                                        if (talkInfo.encodeType == 0) {
                                            codec = 100;
                                            for (int i = 0; i < pDataBuf.length; i++) {
                                                pDataBuf[i] += 128;
                                            }
                                        }
                                        IPlaySDK.PLAYInputData(codec, pDataBuf, pDataBuf.length);
                                    }
                                }
                            });
                            // If opening the stream fails, startTalkStreams has already sent
                            // TALK_NETWORK_FAILED, and TALK_REJECT follows it here.
                            if (0 != talkHandle) {
                                if (startTalkStreams()) {
                                    sendStateMessage(TALK_OPEN);
                                } else {
                                    INetSDK.StopTalkEx(talkHandle);
                                    sendStateMessage(TALK_REJECT);
                                }
                            } else {
                                sendStateMessage(TALK_REJECT);
                            }
                        } else {
                            sendStateMessage(TALK_CLOSE);
                            // 关闭对讲音频
                            boolean bAudioRecordClose = (0 != IPlaySDK.PLAYCloseAudioRecord());
                            // The fixed talk ports 99 and 100 are torn down only when closing the
                            // audio record reports success.
                            if (bAudioRecordClose) {
                                IPlaySDK.PLAYStop(100);
                                IPlaySDK.PLAYStop(99);
                                IPlaySDK.PLAYStopSoundShare(100);
                                IPlaySDK.PLAYStopSoundShare(99);
                                IPlaySDK.PLAYCloseStream(100);
                                IPlaySDK.PLAYCloseStream(99);
                            }
                            // The handle returns to 0 only if StopTalkEx succeeds; otherwise the
                            // old value stays.
                            if (0 != talkHandle && INetSDK.StopTalkEx(talkHandle)) {
                                talkHandle = 0;
                            }
                        }
                    }
                }
            });
        }
    }


    private void toggleListen() {
        // Listening is refused while talking is on. The item at position 2 shows the listening
        // state before updateAudio applies it.
        if (!talking) {
            listening = !listening;
            if (listening) {
                menuAdapter.getItem(2).setTitle(getHostActivity().getString(R.string.device_play_listening));
            } else {
                menuAdapter.getItem(2).setTitle(getHostActivity().getString(R.string.device_play_listener));
            }
            menuAdapter.notifyDataSetChanged();
            updateAudio();
        } else {
            showToast(getString(R.string.device_play_close_talk_tip));
        }
    }

    private boolean startTalkStreams() {
        // 按编码类型选择播放端口和音频帧长
        int codec = 99;
        int frame = 1024;
        if (talkInfo.encodeType == 0) {
            codec = 100;
            frame = 1024;
        } else if (talkInfo.encodeType == 1) {
            frame = 1024;
        } else if (talkInfo.encodeType == 2) {
            frame = 1280;
        } else if (talkInfo.encodeType == 3 || talkInfo.encodeType == 4 || talkInfo.encodeType == 5) {
            frame = 320;
        }

        // A 48000 Hz rate sets the frame to 3840, whatever the encode type.
        if ((48000 == talkInfo.dwSampleRate)) {
            frame = 3840;
        }

        // 打开播放流
        boolean bOpenStream = (0 != IPlaySDK.PLAYOpenStream(codec, null, 0, (1024 * 1024)));
        if (!bOpenStream) {
            sendStateMessage(TALK_NETWORK_FAILED);
            return false;
        } else {
            //播放流
            int bPlay = IPlaySDK.PLAYPlay(codec, mSurfaceView);
            if (0 != bPlay) {
                // 并声播放
                IPlaySDK.PLAYPlaySoundShare(codec);
            } else {
                IPlaySDK.PLAYCloseStream(codec);
                return false;
            }
        }

        // 开启对讲，采集麦克风数据，获取音频采集数据
        boolean bAudioRecordOpen = (0 != IPlaySDK.PLAYOpenAudioRecord(new IPlaySDKCallBack.pCallFunction() {
            @Override
            public void invoke(byte[] pAudioData, int length, long dwUser) {
            }
        }, talkInfo.nAudioBit, talkInfo.dwSampleRate, frame, 0));
        if (!bAudioRecordOpen) {
            // 失败关闭已经打开的流
            IPlaySDK.PLAYStopSoundShare(codec);
            IPlaySDK.PLAYStop(codec);
            IPlaySDK.PLAYCloseStream(codec);
            return false;
        }
        return true;
    }

    @OnClick({R.id.iv_play_full, R.id.iv_play_cloud, R.id.sv_play, R.id.iv_play_mode})
    public void onClick(View view) {
        // Taps on the surface toggle the control bar; the other three ids map to the PTZ panel,
        // full screen and stream quality.
        switch (view.getId()) {
            case R.id.iv_play_cloud:
                toggleCloudPanel();
                break;
            case R.id.sv_play:
                toggleControlPanel();
                break;
            case R.id.iv_play_full:
                switchScreen();
                break;
            case R.id.iv_play_mode:
                switchStreamMode();
                break;
        }
    }

    /**
     * Resets talk and listen state and their menu titles before switching. It stops the current
     * stream, then logs in and plays on the executor. `connecting` stays true until CONNECTED or
     * CONNECT_FAIL arrives.
     */
    private void startPlay(final Channel channel) {
        mProgressBar.setVisibility(View.VISIBLE);
        connecting = true;
        // An open talk session is torn down on the calling thread with the same steps as runTalk's
        // close branch.
        if (talking) {
            if (0 != IPlaySDK.PLAYCloseAudioRecord()) {
                IPlaySDK.PLAYStop(100);
                IPlaySDK.PLAYStop(99);
                IPlaySDK.PLAYStopSoundShare(100);
                IPlaySDK.PLAYStopSoundShare(99);
                IPlaySDK.PLAYCloseStream(100);
                IPlaySDK.PLAYCloseStream(99);
            }
            if (0 != talkHandle && INetSDK.StopTalkEx(talkHandle)) {
                talkHandle = 0;
            }
        }
        talking = false;
        listening = false;
        if (getHostActivity() != null) {
            menuAdapter.getItem(1).setTitle(getHostActivity().getString(R.string.device_play_talk));
            menuAdapter.getItem(2).setTitle(getHostActivity().getString(R.string.device_play_listener));
            menuAdapter.notifyDataSetChanged();
        }

        // channelIndex is set before stopPlay. stopPlay still releases the old currentChannel,
        // whose port and handles have not changed yet.
        channelIndex = channel.getChannelIndex();
        stopPlay();
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String loginIp = channel.getIp();
                    int loginPort = channel.getPort();
                    loginType = 20;
                    if (SettingsStore.getInt("video_connect_type_dh", 0) == 0) {
                        int port = channel.getPort();
                        if (port == 0 || port == 37777) {
                            port = connectP2p(channel);
                        }
                        if (port < 0) {
                            // If shutdownNow interrupted the worker, connectP2p sets the interrupt
                            // flag again, and the attempt ends with no failure message and no
                            // retry.
                            if (!Thread.currentThread().isInterrupted()) {
                                sendStateMessage(CONNECT_FAIL);
                            }
                            return;
                        }
                        // Only a 0 result keeps the channel's own ip and port. A mapped port logs
                        // in through the local end of the mapping with type 19; the channel itself
                        // is left unchanged.
                        if (port != 0) {
                            logger.debug("P2P连接模式");
                            loginIp = "127.0.0.1";
                            loginPort = port;
                            loginType = 19;
                        }
                    }

                    Integer error = new Integer(0);
                    long loginID = INetSDK.LoginEx(loginIp, loginPort, channel.getUser(),
                            channel.getPassword(), loginType, null, new NET_DEVICEINFO(), error);
                    channel.setLoginID(loginID);
                    logger.debug("loginID -- " + loginID);
                    // Login id 0 means the login failed. CONNECT_FAIL then drives the single retry
                    // in the handler.
                    if (0 == loginID) {
                        sendStateMessage(CONNECT_FAIL);
                    } else {
                        //  PLAYSDK
                        channel.setFreePort(IPlaySDK.PLAYGetFreePort());
                        IPlaySDK.InitSurface(channel.getFreePort(), mSurfaceView);
                        // 监控镜头ID = videoChannel - 1
                        long realHandle = INetSDK.RealPlayEx(channel.getLoginID(),
                                channel.getChannelIndex() - 1, streamType);
                        channel.setRealHandle(realHandle);
                        // If the executor was shut down during login, real play is stopped and the
                        // session logged out. currentChannel is not changed and no state message
                        // is sent.
                        if (Thread.currentThread().isInterrupted()) {
                            INetSDK.StopRealPlayEx(realHandle);
                            INetSDK.Logout(loginID);
                            return;
                        }
                        currentChannel = channel;
                        logger.debug("handle -- " + realHandle);

                        // Play starts on a 2 MB stream only if opening it returns nonzero. The
                        // data callback is registered either way, and CONNECTED is sent.
                        int openStream = IPlaySDK.PLAYOpenStream(channel.getFreePort(), null, 0, 2 * 1024 * 1024);
                        logger.debug("openStream -- " + (0 != openStream));

                        if (0 != openStream) {
                            IPlaySDK.PLAYPlay(channel.getFreePort(), mSurfaceView);
                        }
                        INetSDK.SetRealDataCallBackEx(channel.getRealHandle(), new RealDataCallback(channel.getFreePort()), 1);
                        sendStateMessage(CONNECTED);
                    }
                }
            });
        }
    }


    /**
     * Releases the play port first and then the network session, using the port and handles stored
     * on currentChannel. Any exception is printed and ignored.
     */
    private void stopPlay() {
        if (currentChannel != null) {
            try {
                IPlaySDK.PLAYStop(currentChannel.getFreePort());
                IPlaySDK.PLAYStopSoundShare(currentChannel.getFreePort());
                IPlaySDK.PLAYCloseStream(currentChannel.getFreePort());
                INetSDK.StopRealPlayEx(currentChannel.getRealHandle());
                INetSDK.Logout(currentChannel.getLoginID());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void switchStreamMode() {
        if (currentChannel == null) {
            showToast(getString(R.string.device_play_device_off_link));
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        // Moves from 2 to 3 (fluent icon) or from any other value to 2 (HD icon). Starting from 3,
        // the first press gives 2.
        if (streamType == 2) {
            streamType = 3;
            mModeIV.setImageResource(R.mipmap.icon_lc_fluent);
        } else {
            streamType = 2;
            mModeIV.setImageResource(R.mipmap.icon_lc_hd);
        }
        menuAdapter.notifyDataSetChanged();
        startPlay(currentChannel);
    }

    private void switchScreen() {
        if (fullScreen) {
            // Leaving full screen clears the fullscreen flag, asks for portrait and shows the
            // toolbar again.
            WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mToolbar.setVisibility(View.VISIBLE);
            // Going back to portrait restores the 16:9 size from the shorter screen side.
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()),
                    Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16 * 9));
            fullScreen = false;
        } else {
            // Entering full screen uses the screen height as the player's width and the screen
            // width as its height, matching the landscape orientation requested. For example, 1080
            // × 2340 becomes 2340 wide and 1080 high.
            WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attrs);
            mToolbar.setVisibility(View.GONE);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ScreenUtils.getScreenHeight(),
                    ScreenUtils.getScreenWidth()));
            fullScreen = true;
        }

    }

    private void toggleTalk() {
        // Talk is refused while listening is on. The title goes back to the plain talk label until
        // the worker sends TALK_OPEN.
        if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.RECORD_AUDIO)) {
            if (listening) {
                showToast(getString(R.string.device_play_close_listener_tip));
            } else {
                talking = !talking;
                menuAdapter.getItem(1).setTitle(getHostActivity().getString(R.string.device_play_talk));
                menuAdapter.notifyDataSetChanged();
                runTalk();
            }
        } else {
            Snackbar.make(getView(), getString(R.string.device_play_no_talk_permissions), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.device_play_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }


    @Override
    public boolean onBackPressed() {
        // In full screen, back returns to portrait and is used up; otherwise it goes to the base
        // class.
        if (fullScreen) {
            switchScreen();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Does the same as onResume: shows the surface, makes sure an executor exists and replays
     * channelPosition when channels are loaded.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(View.VISIBLE);
        }
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        if (channelAdapter != null && channelAdapter.getItemCount() > 0) {
            startPlay(channelAdapter.getItem(channelPosition));
            mChannelTV.setText(channelPrefix + channelIndex);
        }
    }


    @Override
    public void onInvisible() {
        // shutdownNow interrupts login or talk work still running, and the field is set to null so
        // onVisible creates a new pool.
        super.onInvisible();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        mSurfaceView.setVisibility(View.INVISIBLE);
        stopPlay();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views are bound, so the adapters and listeners that loadDevice sets up
        // can use them. Event 207 is then tracked.
        loadDevice();
        EventTracker.getInstance().track(207);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads the device id and starting position. When the "channel_type" setting is true,
        // labels use "ch" followed by the index, such as "ch3"; otherwise they use the localized
        // channel string.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getString("tid");
            channelPosition = getArguments().getInt("index");
        }
        //显示通道前缀
        if (!SettingsStore.getBoolean("channel_type")) {
            channelPrefix = getString(R.string.device_play_channel);
        } else {
            channelPrefix = "ch";
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Sets up the SDK and asks for permissions on every start, before onResume starts playing.
        initNetSdk();
        requestPermissions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Creates a new pool when onPause has cleared the old one. Playback starts only after
        // loadDevice has built the adapter and loaded at least one channel.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        if (channelAdapter != null && channelAdapter.getItemCount() > 0) {
            startPlay(channelAdapter.getItem(channelPosition));
            mChannelTV.setText(channelPrefix + channelIndex);
        }
    }

    /**
     * shutdownNow() interrupts tasks still running, and the field is nulled so onResume creates
     * a new pool. The fixed talk ports 99 and 100 are torn down only if closing the audio record
     * succeeds.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
            executor = null;
        }
        boolean bAudioRecordClose = (0 != IPlaySDK.PLAYCloseAudioRecord());
        if (bAudioRecordClose) {
            IPlaySDK.PLAYStop(100);
            IPlaySDK.PLAYStop(99);
            IPlaySDK.PLAYStopSoundShare(100);
            IPlaySDK.PLAYStopSoundShare(99);
            IPlaySDK.PLAYCloseStream(100);
            IPlaySDK.PLAYCloseStream(99);
        }

        // After stopPlay, the talk handle and any record, playback or saving sessions are stopped
        // on the current login id, with exceptions printed and ignored.
        stopPlay();
        try {
            if (currentChannel != null) {
                IPlaySDK.PLAYCloseAudioRecord();
                INetSDK.RecordStop();
                INetSDK.StopTalkEx(talkHandle);
                INetSDK.StopRealPlay(currentChannel.getLoginID());
                INetSDK.StopPlayBack(currentChannel.getLoginID());
                INetSDK.StopSaveRealData(currentChannel.getLoginID());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the helper created in requestPermissions; onStart creates a new one.
        if (permissionHelper != null) {
            permissionHelper = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the results to the helper so that the chained storage and audio callbacks run.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnTouch({2131297880, R.id.iv_play_mode, R.id.iv_play_cloud, R.id.iv_play_full})
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.9f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.9f, 1.0f)
            ).setDuration(200).start();
        }
        return false;
    }

    // 自定义 ItemDecoration
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = ScreenUtils.dp2px(spacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int total = channelAdapter.getItemCount();
            int position = parent.getChildAdapterPosition(view);
            outRect.left = this.spacing;
            outRect.top = this.spacing;
            outRect.bottom = this.spacing;
            // For 3 channels, positions 0 and 1 get right spacing and position 2 gets none.
            if (position != total - 1) {
                outRect.right = this.spacing;
            } else {
                outRect.right = 0;
            }

        }
    }

    @Override
    public BaseToolBar getToolBar() {
        return this.mToolbar;
    }
}
