/*
 * Plays a recorded video clip from a device session on a SurfaceView, with a seek bar and back,
 * play/pause and stop buttons. On each resume, initPlayer builds a new PlayerController and
 * SurfaceRenderer, reads connection settings for the session through ThingsSDK, and registers a
 * surface callback. When the surface is created, startPlayback logs in, direct or p2p, if no login
 * exists yet, and then plays the record. Player callbacks report their results and progress by
 * sending messages to the handler, which updates the loading state, toasts, play icon and seek
 * bar, and schedules a retry after a failed connection. onPause stops playback and onDestroy
 * releases the player and renderer.
 */
package com.welnonor.smartalarm.device;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.Record;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.IpUtils;
import com.welnonor.smartalarm.util.PlayerController;
import com.welnonor.smartalarm.util.ProgressTimer;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.util.SurfaceRenderer;

/**
 * Create it with newInstance so that onCreate finds the record and session id; the record is
 * dereferenced on every play attempt.
 */
public class VideoPlayFragment extends BaseFragment {

    @BindView(R.id.tb_video_play)
    BaseToolBar mToolbar;
    @BindView(R.id.sv_video_play)
    SurfaceView mSurfaceView;

    @BindView(R.id.sb_video_play)
    SeekBar mSeekBar;

    @BindView(R.id.iv_video_play_back)
    ImageView mBackIV;
    @BindView(R.id.iv_video_play_play)
    ImageView mPlayIV;
    @BindView(R.id.iv_video_play_stop)
    ImageView mStopIV;
    @BindView(R.id.iv_video_play_fast)
    ImageView mFastIV;

    /**
     * Clip to play; its getInfo() value is what player.play receives on every attempt.
     */
    private Record record;
    /**
     * Read from the "tid" argument; it is the key for every ThingsSDK.getSyncVar lookup and is
     * also passed to loginP2p.
     */
    private String sessionId;
    private int channel;
    private String type;

    /**
     * Read from SettingsStore on each initPlayer, with 0 as the default.
     */
    private int connectType;

    /**
     * ip, port, user and password are filled by loadSessionConfig and can be replaced by a message
     * of type 6 before the next login.
     */
    private String ip;
    private int port;
    private String user;
    private String password;


    // p2p 服务器
    private String p2pServer;

    /**
     * Replaced on every initPlayer; startPlayback logs in only while its loginHandle is 0.
     */
    private PlayerController player;
    private SurfaceRenderer renderer;
    /**
     * Kept so the next initPlayer can remove it from the holder before adding a new one; otherwise
     * each resume would add another callback, and a single surfaceCreated would start playback
     * more than once.
     */
    private SurfaceHolder.Callback surfaceCallback;

    /**
     * 1 after player.play succeeds; 0 before that, after a failed play and after stopPlayback. The
     * play button, the stop button and the seek bar all branch on it.
     */
    private int playState;
    private int maxProgress;

    /**
     * Decides whether the next play-button tap pauses or resumes; it starts true, and
     * msgPlayStarted sets it true again.
     */
    private boolean playing = true;

    /**
     * Message codes sent by the login, play and progress callbacks in this class.
     */
    private final int msgConnectFailed = 10,
            msgPlayFailed = 11,
            msgPlayStarted = 12,
            msgProgress = 13;

    /**
     * Player callbacks hand their results to this handler, which runs them on the looper of the
     * thread that constructed the fragment.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Same handling as msgPlayFailed: the toast appears only when arg1 is zero or
                // negative, with arg2 appended.
                case 4: {
                    hideLoading();
                    if (msg.arg1 <= 0) {
                        showToast(getString(R.string.device_video_play_failed) + msg.arg2);
                    }
                    break;
                }
                // Bundle.getInt returns 0 when "port" is absent. These values stay in effect until
                // loadSessionConfig runs again on the next initPlayer.
                case 6: {
                    // 更新连接参数
                    Bundle data = msg.getData();

                    String ip = data.getString("ip");
                    String user = data.getString("user");
                    String pwd = data.getString("pwd");
                    int port = data.getInt("port");
                    VideoPlayFragment.this.ip = ip;
                    VideoPlayFragment.this.port = port;
                    VideoPlayFragment.this.user = user;
                    VideoPlayFragment.this.password = pwd;
                    break;
                }
                // Hides the loading indicator, shows the connect-failed toast and schedules a
                // retry, as msgConnectFailed does.
                case 7: {
                    hideLoading();
                    showToast(getString(R.string.device_video_connect_failed));
                    retryConnect();
                    break;
                }
                // getString needs an attached fragment, hence the isAdded() check; retryConnect
                // still runs in either case.
                case msgConnectFailed: {
                    hideLoading();
                    if (isAdded()) {
                        showToast(getString(R.string.device_video_connect_failed));
                    }
                    retryConnect();
                    break;
                }
                // Sets the pause icon to match playing = true, so the next tap pauses.
                case msgPlayStarted: {
                    hideLoading();
                    playing = true;
                    mPlayIV.setImageResource(R.mipmap.icon_video_play_pause);
                    break;
                }
                case msgPlayFailed: {
                    hideLoading();
                    if (msg.arg1 <= 0) {
                        showToast(getString(R.string.device_video_play_failed) + msg.arg2);
                    }
                    break;
                }
                // arg1 is the progress sent by ProgressListener; -1 stops playback and resets the
                // bar, and any other negative value is ignored.
                case msgProgress: {
                    int progress = msg.arg1;
                    if (progress >= 0) {
                        mSeekBar.setProgress(progress);
                    } else {
                        if (progress == -1) {
                            stopPlayback();
                        }
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Called once from onActivityCreated, after the views are bound.
     */
    private void setupControls() {
        setSeekListener();
    }


    private void loadSessionConfig() {
        long[][] privateAddressRanges = new long[3][2];
        privateAddressRanges[0][0] = IpUtils.ipToLong("10.0.0.0");
        privateAddressRanges[0][1] = IpUtils.ipToLong("10.255.255.255");
        privateAddressRanges[1][0] = IpUtils.ipToLong("172.16.0.0");
        privateAddressRanges[1][1] = IpUtils.ipToLong("172.31.255.255");
        privateAddressRanges[2][0] = IpUtils.ipToLong("192.168.0.0");
        privateAddressRanges[2][1] = IpUtils.ipToLong("192.168.255.255");

        String directIp = ThingsSDK.getSyncVar(sessionId, "sessions.1.raddr");
        String relayIp = ThingsSDK.getSyncVar(sessionId,
                "sessions.1.runtime.devs.videos.default.access.ip");

        if (directIp.length() > 0 && !directIp.equals("localhost")) {
            if ((IpUtils.ipToLong(directIp) > privateAddressRanges[0][0] && IpUtils
                    .ipToLong(directIp) < privateAddressRanges[0][1])
                    || (IpUtils.ipToLong(directIp) > privateAddressRanges[1][0] && IpUtils
                    .ipToLong(directIp) < privateAddressRanges[1][1])
                    || (IpUtils.ipToLong(directIp) > privateAddressRanges[2][0] && IpUtils
                    .ipToLong(directIp) < privateAddressRanges[2][1])) {
                ip = relayIp;
            } else {
                ip = directIp;
            }
        } else {
            ip = relayIp;
        }


        // A UPnP port that is set and not "0" takes precedence; otherwise the relay port is used,
        // and if that is empty too, port keeps its earlier value. Integer.parseInt throws
        // NumberFormatException on non-numeric text.
        String directPort = ThingsSDK.getSyncVar(sessionId,
                "sessions.1.runtime.devs.videos.default.access.upnp-port");
        if (directPort.length() > 0 && !directPort.equals("0")) {
            port = Integer.parseInt(directPort);
        } else {
            String relayPort = ThingsSDK.getSyncVar(sessionId,
                    "sessions.1.runtime.devs.videos.default.access.port"); // 中继端口
            if (relayPort.length() > 0) {
                port = Integer.parseInt(relayPort);
            }
        }

        user = ThingsSDK.getSyncVar(sessionId, "sessions.1.runtime.devs.videos.default.access.user");
        password = ThingsSDK.getSyncVar(sessionId, "sessions.1.runtime.devs.videos.default.access.pass");


        // Boolean.parseBoolean gives true only for "true" in any letter case. When p2p is off,
        // p2pServer keeps its earlier value (null until first set), and a null p2pServer makes
        // connectType 0 use direct login.
        boolean p2po = Boolean.parseBoolean(ThingsSDK.getSyncVar(sessionId,
                "sessions.1.runtime.devs.videos.default.access.p2p.enabled"));
        if (p2po) {
            p2pServer = ThingsSDK.getSyncVar(sessionId,
                    "sessions.1.runtime.devs.videos.default.access.p2p.server");
        }
    }

    /**
     * Runs on every onResume: builds a fresh controller and renderer and re-reads settings.
     * Setting 0 selects p2p login (direct login when the session gives no p2p server) and 1
     * direct login; other values start no login.
     */
    private void initPlayer() {
        // Releases the previous controller and renderer before replacing them; on the first resume
        // both are still null.
        if (player != null) {
            player.release();
            renderer.stop();
            renderer.release();
        }
        player = new PlayerController();
        renderer = new SurfaceRenderer();

        connectType = SettingsStore.getInt("video_connect_type_dh", 0);
        // Loaded before the callback is registered, so the values are in place when surfaceCreated
        // starts playback.
        loadSessionConfig();


        if (surfaceCallback != null) {
            mSurfaceView.getHolder().removeCallback(surfaceCallback);
        }
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                logger.debug("surfaceCreated()");
                // The renderer is set up on the new surface before startPlayback begins feeding it
                // through DataListener.
                renderer.setup(false, mSurfaceView);
                renderer.setSurface(mSurfaceView);
                startPlayback();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        };
        mSurfaceView.getHolder().addCallback(surfaceCallback);
    }

    public VideoPlayFragment() {
        // Required empty public constructor
    }

    /**
     * The session id is stored under the key "tid", which onCreate reads back; the keys in both
     * places must match.
     */
    public static VideoPlayFragment newInstance(Record record,
                                                String sessionId,
                                                int channel,
                                                String type) {
        VideoPlayFragment fragment = new VideoPlayFragment();
        Bundle args = new Bundle();
        args.putSerializable("record", record);
        args.putString("tid", sessionId);
        args.putInt("channel", channel);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Shows the loading indicator and calls ProgressTimer.cancel() first, including on attempts
     * started by the retry timer. Each path then reports its outcome as a handler message, which
     * hides the loading again. No message is sent only when there is no login and connectType is
     * neither 0 nor 1.
     */
    private boolean startPlayback() {
        showLoading();
        ProgressTimer.cancel();

        // 可能已经连接上了
        if (player.loginHandle == 0) {
            // Direct login treats any nonzero result as success, while the p2p branch below needs
            // a positive result.
            if (connectType == 1 || (connectType == 0 && p2pServer == null)) {
                player.login(ip, port, user, password, new PlayerController.ConnectCallback() {
                    @Override
                    public void onResult(long lResult) {
                        logger.debug("lResult = " + lResult);
                        Message msg = handler.obtainMessage();

                        if (lResult != 0) {
                            // Plays right after login, inside the login callback; playState is set
                            // here, before the message reaches the handler.
                            boolean pok = player.play(record.getInfo(), new ProgressListener(), new DataListener());
                            if (pok) {
                                playState = 1;
                                msg.what = msgPlayStarted;
                            } else {
                                playState = 0;
                                msg.what = msgPlayFailed;
                            }
                        } else {
                            msg.what = msgConnectFailed;
                        }
                        handler.sendMessage(msg);
                    }
                });
            } else {
                if (connectType == 0) {
                    // Connects through p2pServer with the session id, using the same port, user
                    // and password as direct login.
                    player.loginP2p(p2pServer, 8800, sessionId, port, user, password, new PlayerController.ConnectCallback() {
                        @Override
                        public void onResult(long lResult) {
                            Message msg = handler.obtainMessage();
                            if (lResult > 0) {
                                boolean pok = player.play(record.getInfo(), new ProgressListener(), new DataListener());
                                if (pok) {
                                    playState = 1;
                                    msg.what = msgPlayStarted;
                                } else {
                                    playState = 0;
                                    msg.what = msgPlayFailed;
                                }
                            } else {
                                msg.what = msgConnectFailed;
                            }
                            handler.sendMessage(msg);
                        }
                    });
                }
            }

        } else {
            // Already logged in, so play runs right here, but the result still goes through the
            // handler so all UI updates happen in one place.
            boolean playOk = player.play(record.getInfo(),
                    new ProgressListener(), new DataListener());
            playState = playOk ? 1 : 0;

            Message msg = handler.obtainMessage();
            if (playOk) {
                msg.what = msgPlayStarted;
            } else {
                msg.what = msgPlayFailed;
            }
            handler.sendMessage(msg);
        }

        return false;
    }


    /**
     * Seeks only when the user releases the thumb and only while playState is 1, so dragging while
     * stopped does nothing; the player's seek and the renderer's onSeek run together.
     */
    private void setSeekListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();

                if (playState == 1) {
                    player.seek(-1, progress);
                    renderer.onSeek();
                }
            }
        });
    }

    /**
     * Resets the state and UI, then stops the player; called from the stop button, onPause,
     * onDestroy, and when progress reports -1.
     */
    private void stopPlayback() {
        playState = 0;
        maxProgress = 0;
        mSeekBar.setProgress(0);
        mPlayIV.setImageResource(R.mipmap.icon_play_control_play);
        player.stop();
    }

    /**
     * Each timer tick whose seconds value is above 2 calls startPlayback; if that attempt's
     * connection fails, the handler comes back here and starts a new timer.
     */
    private void retryConnect() {
        if (isAdded()) {
            showToast(getString(R.string.device_video_connect_retry));
        }
        ProgressTimer.start(1L, new ProgressTimer.TimerListener() {
            @Override
            public void onTick(long seconds) {
                if (seconds > 2) {
                    startPlayback();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupControls();
        setToolbarTitle(getString(R.string.device_video_title));

        EventTracker.getInstance().track(211);
    }

    @OnClick({R.id.iv_video_play_back, R.id.iv_video_play_play,
            R.id.iv_video_play_stop, R.id.iv_video_play_fast})
    public void onClick(View view) {
        switch (view.getId()) {
            // Rewind goes to the renderer first, then to the player.
            case R.id.iv_video_play_back: {
                renderer.onRewind();
                player.rewind();
                break;
            }
            case R.id.iv_video_play_play: {
                // With nothing playing, a tap starts playback instead of toggling pause.
                if (playState == 0) {
                    startPlayback();
                } else {
                    // The renderer, `playing` and the icon change only when the player accepts
                    // the pause, so they stay in step with it.
                    boolean ok = player.setPause(playing);

                    // Example: with playing true, a tap calls setPause(true); if that succeeds,
                    // the play icon appears and playing becomes false. The next tap calls
                    // setPause(false) and brings back the pause icon.
                    if (ok) {
                        renderer.setPaused(playing);
                        if (playing) {
                            mPlayIV.setImageResource(R.mipmap.icon_play_control_play);
                        } else {
                            mPlayIV.setImageResource(R.mipmap.icon_video_play_pause);
                        }
                        playing = !playing;
                    }
                }
                break;
            }
            case R.id.iv_video_play_stop: {
                // A tap on stop does nothing when playState is already 0.
                if (playState != 0) {
                    stopPlayback();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads what newInstance stored; without arguments these fields stay null or 0.
        if (getArguments() != null) {
            record = (Record) getArguments().getSerializable("record");
            sessionId = getArguments().getString("tid");
            channel = getArguments().getInt("channel");
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_play, container, false);
    }

    /**
     * Relies on onResume having run at least once, since player and renderer are created only in
     * initPlayer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
        player.release();
        renderer.stop();
        renderer.release();

        hideLoading();
    }

    /**
     * Stops playback and any pending retry timer so that no attempt starts while paused; onResume
     * then rebuilds everything.
     */
    @Override
    public void onPause() {
        super.onPause();

        stopPlayback();
        ProgressTimer.cancel();
    }

    /**
     * Every resume rebuilds the player, the renderer and the connection settings through
     * initPlayer.
     */
    @Override
    public void onResume() {
        super.onResume();
        initPlayer();
    }

    /**
     * On press, plays a 200 ms scale-down-and-back animation; returning false leaves the event for
     * normal click handling.
     */
    @OnTouch({R.id.iv_video_play_back, R.id.iv_video_play_play,
            R.id.iv_video_play_stop, R.id.iv_video_play_fast})
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.9f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.9f, 1.0f));
            objectAnimator.setDuration(200);
            objectAnimator.start();
        }
        return false;
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * Passes only data of type 0 to the renderer, with data.length as the length, and returns the
     * renderer's result; other types are dropped and return 0.
     */
    private class DataListener implements PlayerController.DataCallback {
        @Override
        public int invoke(long dataHandler, int type, byte[] data, int size) {
            if (type == 0) {
                return renderer.inputData(data, data.length);
            }
            return 0;
        }
    }

    /**
     * Sets the seek bar's maximum directly, but sends the progress value through the handler as
     * msgProgress.
     */
    private class ProgressListener implements PlayerController.ProgressCallback {
        @Override
        public void invoke(long playHandler, int max, int progress) {
            maxProgress = max;
            mSeekBar.setMax(max);

            Message msg = Message.obtain();
            msg.what = msgProgress;
            msg.arg1 = progress;
            handler.sendMessage(msg);
        }
    }
}
