/*
 * Plays back one recorded clip from a camera through the EZOpenSDK player, with a seek bar,
 * elapsed and total time labels, play/pause and full-screen toggling. A factory method packs the
 * token, device serial, channel, encryption flag and either a cloud or a device record file into
 * arguments that onCreate unpacks. initialize then derives the clip length, onResume opens the
 * player on a worker thread, and onPause tears it down. Player events reach handleMsg through a
 * handler, which switches the playing state and starts or stops a timer that moves the seek bar
 * from the player's OSD time. Every branch tests the cloud record file first and otherwise uses
 * the device one.
 */
package com.welnonor.smartalarm.ez;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.util.ProgressTimer;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.bean.EZCloudRecordFile;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * EZ云-视频Fragment。
 */
public class EZVideoFragment extends BaseFragment {
    @BindView(R.id.rl_ez_video)
    RelativeLayout mRelativeLayout;
    @BindView(R.id.pb_more_ez_video)
    ProgressBar mProgressBar;
    @BindView(R.id.sv_ez_video)
    SurfaceView mSurfaceView;
    @BindView(R.id.ll_ez_video_menu)
    LinearLayout mLinearLayout;
    @BindView(R.id.tv_ez_video_start_time)
    TextView mStartTimeTV;
    @BindView(R.id.sb_ez_video_progress)
    SeekBar mTimeSeekBar;
    @BindView(R.id.tv_ez_video_end_time)
    TextView mEndTimeTV;
    @BindView(R.id.iv_ez_video_play)
    ImageView mPlayIV;
    @BindView(R.id.iv_ez_video_full_screen)
    ImageView mFullScreenIV;
    // 播放平台对象
    private EZOpenSDK openSdk;
    // 播放器对象
    private EZPlayer player;
    /**
     * Holder of the surface view; it is taken in onViewCreated and handed to the player when the
     * player is created.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Worker pool for player setup and verify-code playback; stopPlayer shuts it down and nulls
     * it, and openPlayer makes a new one on the next resume.
     */
    private ExecutorService executor;
    // 消息句柄
    private Handler handler;
    // 录像时间段
    private long durationMs;
    // 视频时间
    private long lastProgress;
    /**
     * True from a play-success message until a pause, stop or completion; the play button reads it
     * to choose between pause and start or resume, and the seek listener ignores drags while it is
     * false.
     */
    private boolean playing;
    /**
     * Set while the user drags the seek bar so the timer does not move the thumb under the finger.
     */
    private boolean seekBarTracking;
    /**
     * Records which layout switchScreen applied last; the back key uses it to leave full screen
     * before leaving the fragment.
     */
    private boolean fullScreen;
    /**
     * 根据拖动的进度改变时间
     */
    private SeekBar.OnSeekBarChangeListener seekBarChange = new SeekBar.OnSeekBarChangeListener() {
        // Progress changes during a drag are not acted on; the seek happens once, when the drag
        // ends.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekBarTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A drag that ends while not playing issues no seek.
            seekBarTracking = false;
            if (!playing) return;
            // The seek bar counts seconds from the clip start, so the target time is the clip
            // start plus progress times 1000 ms; for example, a clip starting at 10:00:00 dragged
            // to progress 90 seeks to 10:01:30.
            long startTime = cloudRecordFile != null ?
                    cloudRecordFile.getStartTime().getTimeInMillis() :
                    deviceRecordFile.getStartTime().getTimeInMillis();
            long targetTime = startTime + (seekBar.getProgress() * 1000);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(targetTime));
            player.seekPlayback(calendar);
        }
    };
    // 令牌
    private String accessToken;
    // 设备序列号
    private String deviceSerial;
    // 设备通道号
    private int channel;
    // 是否加密
    private boolean encrypted;
    /**
     * Which of these two is set depends on which factory created the fragment; the other stays
     * null.
     */
    private EZCloudRecordFile cloudRecordFile;
    private EZDeviceRecordFile deviceRecordFile;

    /**
     * Holds the fragment through a weak reference so that queued player messages do not keep the
     * fragment reachable; messages arriving after it has been collected are dropped.
     */
    private static class FragmentHandler extends Handler {
        private WeakReference<EZVideoFragment> fragmentRef;

        private FragmentHandler(EZVideoFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null)
                fragmentRef.get().handleMsg(msg);
        }
    }

    private void initialize() {
        // The handler is created here, before onResume opens the player, because the player is
        // given this handler when it is created.
        handler = new FragmentHandler(this);
        // A pool may already exist; otherwise one is created here, and openPlayer creates another
        // after a pause has shut this one down.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        // 云录像文件始末时间
        if (cloudRecordFile != null) {
            // Clip length in milliseconds, from the record's stop and start times; updateDuration
            // and updateProgress convert it to seconds for the seek bar.
            durationMs = cloudRecordFile.getStopTime().getTimeInMillis() - cloudRecordFile.getStartTime().getTimeInMillis();
        } else {
            // 本地录像文件始末时间
            durationMs = deviceRecordFile.getStopTime().getTimeInMillis() - deviceRecordFile.getStartTime().getTimeInMillis();
        }
        // 时间进度拖动监听
        mTimeSeekBar.setOnSeekBarChangeListener(seekBarChange);
    }

    /**
     * 消息处理。
     */
    private void handleMsg(Message msg) {
        // Every player message ends the loading state, and any text carried in obj is shown as a
        // toast, except when what is 134.
        hideLoading();
        logger.debug("msg ---  what: " + msg.what + " obj: " + msg.obj);
        String msgObj = msg.obj == null ? null : msg.obj.toString();
        if (msgObj != null && 134 != msg.what)
            showToast(msgObj);
        switch (msg.what) {
            // Completion and stop both reset the bar, labels and button and stop the player;
            // lastProgress returns to 0, so the next play tap starts from the beginning.
            case 201: // 播放完成
                logger.debug(getString(R.string.ez_play_completion));
                resetPlayback();
                break;
            // Playback has started: the timer begins pushing progress into the UI, and the button
            // switches to the pause icon.
            case 205: // 播放成功
                logger.debug("play success");
                playing = true;
                mProgressBar.setVisibility(View.GONE);
                // 设置进度条的定时任务
                scheduleProgressTimer(true);
                mPlayIV.setImageResource(R.drawable.ic_play_video_pause);
                // 打开声音
                if (player != null) player.openSound();
                break;
            case 206: // 播放停止
                playing = false;
                mProgressBar.setVisibility(View.GONE);
                resetPlayback();
                break;
            // openPlayer also sends 401 itself when the fragment was created with encrypted set,
            // so the code is asked for before any playback starts.
            case 401: // 需要输入验证码
                showPasswordDialog();
                break;
            // openPlayer sends this when no access token was supplied.
            case 32773: // 获取信息失败
                showToast(getString(R.string.ez_play_load_info_failed));
                break;
        }
    }

    /**
     * 显示密码输入框。
     */
    private void showPasswordDialog() {
        final EditText passwordInput = new EditText(getHostActivity());
        passwordInput.setHint(getString(R.string.ez_play_input_password));
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setHintTextColor(getResources().getColor(R.color.gray_72));

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.ez_play_input_title));
        builder.setView(passwordInput);
        builder.setPositiveButton(getString(R.string.ez_play_input_confirm), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                final String password = passwordInput.getText().toString().trim();

                // An empty entry only shows the hint again as a toast and starts nothing.
                if (TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.ez_play_input_password));
                    return;
                }
                dialog.dismiss();
                // The verify code is set and playback is started on the worker pool, not the UI
                // thread; the result of playback comes back later as a handler message.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 片段播放时验证码
                        player.setPlayVerifyCode(password);
                        startPlayback();
                    }
                });
            }
        });

        builder.setNegativeButton(getString(R.string.ez_play_input_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * 定时任务，定时更新当前播放的时间
     */
    private void scheduleProgressTimer(boolean schedule) {
        if (schedule) {
            // Without a player there is no time to read, so the timer is not started.
            if (player == null) return;
            // The total is refreshed each time the timer starts, which also sets the seek bar
            // maximum.
            updateDuration();
            // Each tick calls updateProgress. start and cancel are static calls on ProgressTimer,
            // and no timer handle is kept here.
            ProgressTimer.start(1, new ProgressTimer.TimerListener() {
                @Override
                public void onTick(long times) {
                    updateProgress();
                }
            });
        } else {
            ProgressTimer.cancel();
        }
    }

    /**
     * 更新播放所需要的时间
     */
    private void updateDuration() {
        // For example, a durationMs of 125000 gives minute 2 and second 5, shown as 02:05, and a
        // seek bar maximum of 125, so one step is one second. Only values under 10 are padded, so
        // clips of 100 minutes or more show three minute digits.
        long duration = durationMs;
        int minute = (int) (duration / 1000 / 60);
        int second = (int) ((duration / 1000) % 60);
        String msStr = minute + "";
        String ssStr = second + "";
        if (minute < 10) msStr = "0" + minute;
        if (second < 10) ssStr = "0" + second;
        mTimeSeekBar.setMax((int) (durationMs / 1000));
        mEndTimeTV.setText(msStr + ":" + ssStr);
    }

    /**
     * 更新播放的进度。
     */
    private void updateProgress() {
        // Progress comes from the player's OSD time rather than from a counter kept here, so it
        // follows seeks and pauses; until an OSD time exists, a tick does nothing.
        if (player == null) return;
        Calendar calendar = player.getOSDTime();
        if (calendar == null) return;
        long currentProgress;
        if (cloudRecordFile != null) {
            currentProgress = (player.getOSDTime().getTimeInMillis() - cloudRecordFile.getStartTime().getTimeInMillis()) / 1000;
        } else {
            currentProgress = (player.getOSDTime().getTimeInMillis() - deviceRecordFile.getStartTime().getTimeInMillis()) / 1000;
        }

        // Positions past the clip length are ignored. For example, an OSD time 90500 ms after the
        // clip start gives 90 seconds, shown as 01:30 and set as progress 90.
        if (currentProgress <= (durationMs / 1000)) {
            int minute = (int) (currentProgress / 60);
            int second = (int) (currentProgress % 60);
            String msStr = minute + "";
            String ssStr = second + "";
            if (minute < 10) msStr = "0" + minute;
            if (second < 10) ssStr = "0" + second;
            mStartTimeTV.setText(msStr + ":" + ssStr);
            // While a drag is in progress only the label moves, and the thumb is left to the user.
            if (!seekBarTracking) mTimeSeekBar.setProgress((int) currentProgress);
        }
    }

    /**
     * 重置播放数据
     */
    private void resetPlayback() {
        // Returning lastProgress to 0 makes the next play tap call startPlayback instead of
        // resumePlay.
        lastProgress = 0;
        mTimeSeekBar.setProgress(0);
        mStartTimeTV.setText("00:00");
        mPlayIV.setImageResource(R.drawable.ic_play_video_play);
        playing = false;
        seekBarTracking = false;
        player.stopPlayback();
    }

    /**
     * 暂停播放。
     */
    private void pausePlay() {
        // The saved seek position decides what the next play tap does: non-zero resumes, zero
        // starts over. The timer is stopped only if the player reports that the pause succeeded.
        mPlayIV.setImageResource(R.drawable.ic_play_video_play);
        playing = false;
        lastProgress = mTimeSeekBar.getProgress();
        if (player.pausePlayback()) {
            // 停止更新进度
            scheduleProgressTimer(false);
        }
    }

    /**
     * 切换全屏。
     */
    private void switchScreen() {
        // Leaving full screen clears the window's fullscreen flag, locks portrait, and sizes the
        // root to a 16:9 box whose width is the shorter screen side; for example, a 1080 by 1920
        // screen gives 1080 by 603, because 1080 / 16 is 67 in integer math.
        if (fullScreen) {
            WindowManager.LayoutParams localLayoutParams = getHostActivity().getWindow().getAttributes();
            localLayoutParams.flags &= (~ WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHostActivity().getWindow().setAttributes(localLayoutParams);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 设置根布局的参数
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()),
                    Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16 * 9));
            // 退出全屏
            fullScreen = false;
            mFullScreenIV.setImageResource(R.mipmap.icon_lc_fullscreen);
        } else {
            WindowManager.LayoutParams localLayoutParams = getHostActivity().getWindow().getAttributes();
            // Entering full screen sets this bit in the window flags, locks landscape, and sizes
            // the root with the screen height as its width and the screen width as its height.
            localLayoutParams.flags |= 1024;
            getHostActivity().getWindow().setAttributes(localLayoutParams);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // 设置根布局的参数
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ScreenUtils.getScreenHeight(),
                    ScreenUtils.getScreenWidth()));
            // 全屏
            fullScreen = true;
            mFullScreenIV.setImageResource(R.mipmap.icon_lc_smallscreen);
        }
    }

    /**
     * 打开播放器。
     */
    private void openPlayer() {
        // The loading indicator stays up until the first handler message hides it.
        showLoading();
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        // The pool is captured locally because stopPlayer nulls the field; the task checks the
        // shutdown state of this captured pool.
        final ExecutorService pool = executor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Without a token the task reports 32773 and creates no player.
                if (TextUtils.isEmpty(accessToken)) {
                    sendMessage(32773);
                    return;
                }
                openSdk = EZOpenSDK.getInstance();
                openSdk.setAccessToken(accessToken);
                try {
                    // A failure to set the video level is only printed, and player creation still
                    // goes ahead.
                    openSdk.setVideoLevel(deviceSerial, channel, 2);
                } catch (BaseException e) {
                    e.printStackTrace();
                }
                // This block takes the same lock as the synchronized stopPlayer. A pause either
                // finishes first, so that the block sees the pool shut down and creates no player,
                // or waits until the player, handler and surface are set, so that it can release
                // that player.
                synchronized (EZVideoFragment.this) {
                    if (pool.isShutdown()) return;
                    player = openSdk.createPlayer(deviceSerial, channel);
                    // 设置播放回调
                    player.setHandler(handler);
                    player.setSurfaceHold(surfaceHolder);
                }
                // An encrypted device asks for the verify code first through message 401, and the
                // dialog starts playback after setting the code.
                if (encrypted) {
                    sendMessage(401);
                } else {
                    startPlayback();
                }
            }
        });
    }

    /**
     * 根据不同的云录像文件格式开启回放
     */
    private void startPlayback() {
        // This is called both from the UI thread in onClick and from worker threads; the outcome
        // arrives later through the handler set on the player.
        if (cloudRecordFile != null) {
            player.startPlayback(cloudRecordFile);
        } else {
            player.startPlayback(deviceRecordFile);
        }
    }

    /**
     * 停止播放。
     */
    private synchronized void stopPlayer() {
        // Pending player messages are dropped first so that none reaches handleMsg after the
        // pause.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        // 停止更新进度
        scheduleProgressTimer(false);
        // 释放播放与监控的资源
        if (player != null) {
            player.stopPlayback();
            player.release();
        }
        // 销毁界面
        if (mSurfaceView != null) mSurfaceView = null;
        // Shutting the pool down interrupts running setup tasks and makes openPlayer's check skip
        // player creation; nulling it lets the next openPlayer build a new pool.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Posts only a what code with a null obj, so handleMsg shows no toast of message text for it.
     */
    private void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * 实例化拥有设备信息的播放对象。
     *
     * @param accessToken      令牌。
     * @param deviceSerial     设备号。
     * @param cameraNo         通道号。
     * @param encrypted        是否加密。
     * @param cloudRecordFile1 云录像文件。
     * @return 播放对象。
     */
    public static EZVideoFragment newCloudInstance(String accessToken,
                                                   String deviceSerial,
                                                   int cameraNo,
                                                   boolean encrypted,
                                                   EZCloudRecordFile cloudRecordFile1) {
        // The cloud file goes under FILE1. onCreate reads both FILE1 and FILE2, so FILE2 stays
        // null and every branch takes the cloud path.
        EZVideoFragment fragment = new EZVideoFragment();
        Bundle args = new Bundle();
        args.putString("TOKEN", accessToken);
        args.putString("SERIAL", deviceSerial);
        args.putInt("CHANNEL", cameraNo);
        args.putBoolean("ENCRYPT", encrypted);
        args.putParcelable("FILE1", cloudRecordFile1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 实例化拥有设备信息的播放对象。
     *
     * @param accessToken       令牌。
     * @param deviceSerial      设备号。
     * @param cameraNo          通道号。
     * @param encrypted         是否加密。
     * @param deviceRecordFile1 本地录像文件。
     * @return 播放对象。
     */
    public static EZVideoFragment newDeviceInstance(String accessToken,
                                                    String deviceSerial,
                                                    int cameraNo,
                                                    boolean encrypted,
                                                    EZDeviceRecordFile deviceRecordFile1) {
        // Uses the same keys as the cloud factory but puts the device file under FILE2; FILE1 is
        // absent, which steers every branch to the device file.
        EZVideoFragment fragment = new EZVideoFragment();
        Bundle args = new Bundle();
        args.putString("TOKEN", accessToken);
        args.putString("SERIAL", deviceSerial);
        args.putInt("CHANNEL", cameraNo);
        args.putBoolean("ENCRYPT", encrypted);
        args.putParcelable("FILE2", deviceRecordFile1);
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick({R.id.rl_ez_video, R.id.iv_ez_video_play, R.id.iv_ez_video_full_screen})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_ez_video:
                showControlLayout();
                break;
            case R.id.iv_ez_video_play:
                // The play button toggles: while playing it pauses. Otherwise a saved non-zero
                // position resumes, and zero, whether fresh or after a reset, starts playback from
                // the clip start with the loading indicator shown.
                if (playing) {
                    pausePlay();
                } else {
                    if (0 != lastProgress) {
                        resumePlay();
                    } else {
                        showLoading();
                        startPlayback();
                    }
                }
                break;
            case R.id.iv_ez_video_full_screen:
                switchScreen();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves full screen and consumes the key; only in the normal layout does it
        // fall through to the base handling.
        if (fullScreen) {
            switchScreen();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views exist, because initialize sets the seek bar listener and reads the
        // record file unpacked in onCreate.
        initialize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, and both record files stay null.
        if (null != getArguments()) {
            accessToken = getArguments().getString("TOKEN");
            deviceSerial = getArguments().getString("SERIAL");
            channel = getArguments().getInt("CHANNEL");
            encrypted = getArguments().getBoolean("ENCRYPT");
            cloudRecordFile = getArguments().getParcelable("FILE1");
            deviceRecordFile = getArguments().getParcelable("FILE2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ez_video, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause releases the player and the pool, and the matching onResume builds them
        // again, so playback starts over after the user returns.
        stopPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        openPlayer();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading indicator stays visible until the first player message hides it.
        mProgressBar.setVisibility(View.VISIBLE);
        // 设置播放窗口16:9的比例
        mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.getScreenWidth() / 16 * 9));
        // The holder is stored now because openPlayer later attaches it to the player on a worker
        // thread.
        surfaceHolder = mSurfaceView.getHolder();
    }

    /**
     * 控制显示/隐藏控制栏。
     */
    private void showControlLayout() {
        // Toggles between visible and invisible, so the control bar keeps its space in the layout.
        if (mLinearLayout.getVisibility() == View.VISIBLE) {
            mLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 恢复播放。
     */
    private void resumePlay() {
        // Resumes the player's paused session, and the timer is restarted so the position keeps
        // moving.
        player.resumePlayback();
        // 立即更新界面
        playing = true;
        mPlayIV.setImageResource(R.drawable.ic_play_video_pause);
        // 继续走时钟
        scheduleProgressTimer(true);
    }
}
