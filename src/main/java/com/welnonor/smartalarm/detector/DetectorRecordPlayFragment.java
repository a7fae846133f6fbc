/*
 * Plays back one recorded video file from a detector device, lets the user jump to the alarm
 * events inside it, and downloads the file to local storage. The lifecycle drives the player in a
 * fixed order: onCreate reads the tid and file arguments, onStart builds a fresh StreamPlayer,
 * onResume asks it to play, onPause stops it, and onDestroyView releases it. Player and downloader
 * callbacks may arrive off the UI thread, so each one only posts a Message to the shared handler,
 * which updates the seek bar, the time labels, the alarm list and the progress dialog. The user
 * can seek by dragging the bar or by tapping an alarm row. Both paths share lastOperateTime, which
 * enforces a three-second gap between seeks. Downloading runs from the toolbar subtitle through a
 * storage permission check, a confirm dialog and a RecordDownloader whose progress appears in a
 * modal dialog.
 */
package com.welnonor.smartalarm.detector;

import lib.media.core.download.DownloadCallback;
import lib.media.core.download.RecordDownloader;
import lib.media.core.model.AlarmLogItem;
import lib.media.core.player.PlayerListener;
import lib.media.core.player.PlaybackHost;
import lib.media.core.player.StreamPlayer;
import lib.media.core.player.StreamPlayerFactory;
import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;
import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.ui.DownloadProgressDialog;
import com.welnonor.smartalarm.frame.ui.ZoomFrameLayout;
import com.welnonor.smartalarm.frame.view.AlarmSeekBar;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.SpeedPopupMenu;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.util.TimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备录像播放页面
 */
public class DetectorRecordPlayFragment extends BaseFragment implements PlayerListener, SeekBar.OnSeekBarChangeListener, PlaybackHost{

    /**
     * Hidden while in full screen and shown again on return to portrait; also handed to the base
     * class through getToolBar.
     */
    @BindView(R.id.tb_detector_record_play)
    BaseToolBar mToolbar;

    /**
     * Video area whose height switchScreen swaps between a 16:9 band in portrait and the whole
     * screen in full screen.
     */
    @BindView(R.id.rl_detector_record_play)
    RelativeLayout mRelativeLayout;

    /**
     * Passed to the player as the view container the video is drawn into.
     */
    @BindView(R.id.fl_detector_record_play)
    FrameLayout mFrameLayout;

    /**
     * Its max is set to the file duration reported by onFileInfo, so progress uses the same units
     * that player.seek receives; alarm markers are drawn on it.
     */
    @BindView(R.id.sb_detector_record_play)
    AlarmSeekBar mSeekBar;

    @BindView(R.id.tv_detector_record_play_start)
    TextView mStartTimeTV;

    @BindView(R.id.tv_detector_record_play_end)
    TextView mEndTimeTV;

    @BindView(R.id.ll_detector_record_play_seek)
    LinearLayout mSeekLinearLayout;

    /**
     * A tap-up anywhere on this zoom layer shows or hides the seek controls through
     * toggleControls.
     */
    @BindView(R.id.zl_detector_record)
    ZoomFrameLayout mZoomFrameLayout;

    /**
     * Shared tip line: shows the current network speed and a short audio-buffering notice that
     * MSG_HIDE_TIP_TYPE clears.
     */
    @BindView(R.id.tv_detector_record_play_tip)
    TextView mTipTV;

    @BindView(R.id.lv_detector_record_play)
    ListView mListView;

    @BindView(R.id.iv_detector_record_play_voice)
    ImageView mVoiceIV;

    @BindView(R.id.tv_detector_record_play_record)
    TextView mRecordTV;

    @BindView(R.id.tv_detector_record_play_speech)
    TextView mSpeechTV;

    @BindView(R.id.iv_detector_record_play_play)
    ImageView mPlayIV;

    @BindView(R.id.iv_detector_record_play_full)
    ImageView mFullIV;

    /**
     * Message codes for the handler: the 10–27 group carries player events and UI timers, and the
     * 40–43 group carries download events; only arg1 is read from any of them.
     */
    private static final int MSG_HIDE_TIP_TYPE = 10;
    private static final int MSG_PREPARED_TYPE = 20;
    private static final int MSG_POSITION_TYPE = 22;
    private static final int MSG_COMPLETE_TYPE = 23;
    private static final int MSG_PREPARED_ALARMS_TYPE = 24;
    private static final int MSG_ERROR_TYPE = 25;
    private static final int MSG_SPEED_TYPE = 26;
    private static final int MSG_RESUME_TYPE = 27;
    private static final int MSG_DOWNLOAD_START = 40;
    private static final int MSG_DOWNLOAD_PROGRESS = 41;
    private static final int MSG_DOWNLOAD_COMPLETE = 42;
    private static final int MSG_DOWNLOAD_ERROR = 43;

    /**
     * Both values come from the fragment arguments in onCreate; the tid goes to the player and
     * downloader, and the file name selects what to play and download.
     */
    private String recordTid;//视频TID

    private String recordFile;//视频文件名
    /**
     * UI-level play state: set true by file-info and position messages, set false by pause,
     * completion, error or opening the download dialog; it gates recording and the play/pause
     * toggle.
     */
    private boolean playing;//正在播放
    private StreamPlayer player;//播放器

    /**
     * Becomes true only in onPrepared and is reset in stopPlayback, so seek requests are refused
     * until the player reports it is ready again.
     */
    private boolean prepared;//播放准备
    /**
     * Starts false, so the first tap on the voice button calls unmute.
     */
    private boolean voiceOn;//声音开关

    private BaseListAdapter<AlarmLogItem> alarmAdapter;
    /**
     * Time of the last accepted or rejected seek attempt; both the seek-bar release and the
     * alarm-row jump compare against it to enforce a 3000 ms gap.
     */
    private long lastOperateTime;

    /**
     * Loaded lazily on first use and then reused for every fade-in and fade-out of the controls.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * True between startRecord and stopRecord; stopPlayback also ends a recording in progress so a
     * pause never leaves it running.
     */
    private boolean recording;
    private boolean fullScreen = false;
    private DownloadProgressDialog progressDialog;
    private PermissionHelper permissionHelper;
    private RecordDownloader downloader;

    /**
     * 带参数的实例化
     **/
    public static DetectorRecordPlayFragment newInstance(String tid, String file) {
        // The tid and file travel in the arguments Bundle under the keys "tid" and "file", which
        // onCreate reads back.
        DetectorRecordPlayFragment fragment = new DetectorRecordPlayFragment();
        Bundle args = new Bundle();
        args.putString("tid", tid);
        args.putString("file", file);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 在主线程处理播放器和下载回调发送过来的消息
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_TIP_TYPE: {
                    mTipTV.setText(null);
                    break;
                }
                // Sent by onFileInfo, not onPrepared: arg1 is the duration, which becomes the
                // seek-bar max and the end-time label.
                case MSG_PREPARED_TYPE: {
                    hideLoading();
                    playing = true;
                    //视频文件信息
                    mPlayIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_pause_light));
                    int duration = msg.arg1;
                    mSeekBar.setMax(duration);
                    mEndTimeTV.setText(formatTime(duration));
                    break;
                }
                // Each position update also clears the loading overlay left by a seek and sets
                // playing back to true after a resume.
                case MSG_POSITION_TYPE: {
                    playing = true;
                    hideLoading();
                    mSeekBar.setProgress(msg.arg1);
                    mStartTimeTV.setText(formatTime(msg.arg1));
                    break;
                }
                // The isAdded guard keeps getResources from running after the fragment has left
                // its activity, since completion can be posted late.
                case MSG_COMPLETE_TYPE: {
                    playing = false;
                    //播放完成
                    if (isAdded()) {
                        mPlayIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_play_light));
                    }
                    break;
                }
                // Sent by onPrepared: the alarm list from the player is drawn as seek-bar markers,
                // and its alarm-flagged entries fill the list view.
                case MSG_PREPARED_ALARMS_TYPE: {
                    if (player != null) {
                        final List<AlarmLogItem> alarms = player.getAlarmList();
                        mSeekBar.setMarkers(alarms);
                    }
                    updateAlarmList();
                    break;
                }
                // Player errors show only the raw numeric code; the code-to-text mapping in
                // getErrorMessage is used for download errors.
                case MSG_ERROR_TYPE: {
                    hideLoading();
                    playing = false;
                    mPlayIV.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_play_play_light));
                    int error = msg.arg1;
                    showToast("error " + error);
                    break;
                }
                case MSG_SPEED_TYPE: {
                    mTipTV.setText(formatSpeed(msg.arg1));
                    break;
                }
                // Posted one second after a speed change so the player resumes after setSpeed has
                // been applied.
                case MSG_RESUME_TYPE: {
                    if (player != null) {
                        player.resume();
                    }
                    break;
                }
                case MSG_DOWNLOAD_START: {
                    showProgressDialog(getString(R.string.record_play_downloading) + " 0%");
                    break;
                }
                case MSG_DOWNLOAD_PROGRESS: {
                    int progress = msg.arg1;
                    updateProgressDialog(getString(R.string.record_play_downloading) + " " + progress + "%");
                    break;
                }
                case MSG_DOWNLOAD_COMPLETE: {
                    dismissProgressDialog();
                    showToast(getString(R.string.record_play_download_complete));
                    break;
                }
                // The downloader is cancelled after an error so it stops before the next
                // startDownload releases and replaces it.
                case MSG_DOWNLOAD_ERROR: {
                    dismissProgressDialog();
                    int error = msg.arg1;
                    showToast(getString(R.string.record_play_download_failed) + getErrorMessage(error));
                    if (downloader != null) {
                        downloader.cancel();
                    }
                    break;
                }
            }
        }
    };

    /**
     * 视频播放错误码
     *
     * @param error 错误码
     * @return 错误信息
     */
    private String getErrorMessage(int error) {
        // Unknown codes fall through the switch and keep the default "error <code>" text; known
        // codes are replaced by their localized resource string.
        String errorMessage = "error " + error;
        switch (error) {
            case 10901: {
                errorMessage = getString(R.string.cw_error_not_support_direct_mode);
                break;
            }
            case 10902: {
                errorMessage = getString(R.string.cw_error_not_support_p2p_mode);
                break;
            }
            case 10903: {
                errorMessage = getString(R.string.cw_error_not_support_transfer_mode);
                break;
            }
            case 10910: {
                errorMessage = getString(R.string.cw_error_play_window_is_null);
                break;
            }
            case 10911: {
                errorMessage = getString(R.string.cw_error_server_is_null);
                break;
            }
            case 10912: {
                errorMessage = getString(R.string.cw_error_stream_is_null);
                break;
            }
            case 10913: {
                errorMessage = getString(R.string.cw_error_token_is_null);
                break;
            }
            case 10914: {
                errorMessage = getString(R.string.cw_error_tid_is_null);
                break;
            }
            case 10915: {
                errorMessage = getString(R.string.cw_error_p2p_device_id_is_null);
                break;
            }
            case 10930: {
                errorMessage = getString(R.string.cw_error_connect_failed);
                break;
            }
            case 10931: {
                errorMessage = getString(R.string.cw_error_read_stream_error);
                break;
            }
            case 10932: {
                errorMessage = getString(R.string.cw_error_connect_timeout);
                break;
            }
            case 10933: {
                errorMessage = getString(R.string.cw_error_base_time_line_error);
                break;
            }
            case 10934: {
                errorMessage = getString(R.string.cw_error_p2p_request_real_failed);
                break;
            }
            case 10935: {
                errorMessage = getString(R.string.cw_error_p2p_request_talk_failed);
                break;
            }
            case 10936: {
                errorMessage = getString(R.string.cw_error_read_stream_protocol_error);
                break;
            }
            case 10920: {
                errorMessage = getString(R.string.cw_error_parser_buffer_over_flow);
                break;
            }
            case 10921: {
                errorMessage = getString(R.string.cw_error_parser_boundary_not_found);
                break;
            }
            case 10950: {
                errorMessage = getString(R.string.cw_error_mixer_not_support);
                break;
            }
            case 10951: {
                errorMessage = getString(R.string.cw_error_mixer_write_failed);
                break;
            }
            case 10940: {
                errorMessage = getString(R.string.cw_error_talk_audio_record_is_null);
                break;
            }
            case 10941: {
                errorMessage = getString(R.string.cw_error_talk_connect_error);
                break;
            }
            case 10942: {
                errorMessage = getString(R.string.cw_error_not_support_large_record_index);
                break;
            }
            case 10943: {
                errorMessage = getString(R.string.cw_error_capture_init_failed);
                break;
            }
            case 10944: {
                errorMessage = getString(R.string.cw_error_capture_decode_failed);
                break;
            }
            case 10945: {
                errorMessage = getString(R.string.cw_error_capture_compress_failed);
                break;
            }
            case 10946: {
                errorMessage = getString(R.string.cw_error_capture_enable);
                break;
            }
        }
        return errorMessage;
    }

    /**
     * 格式化秒到时间
     *
     * @param time 秒数
     * @return 格式化时间如00:00
     */
    private String formatTime(long time) {
        // Splits whole seconds into minutes and seconds, padding each to two digits: 125 gives
        // minute 2 and second 5, so "02:05"; 6000 gives "100:00", since minutes are never wrapped
        // into hours.
        int minute = (int) (time / 60);
        int second = (int) (time - minute * 60);
        String minuteStr = minute < 10 ? "0" + minute : minute + "";
        String secondStr = second < 10 ? "0" + second : second + "";

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(minuteStr).append(":").append(secondStr);

        return stringBuilder.toString();
    }

    /**
     * 淡出视图动画
     *
     * @param view 要淡出的视图
     */
    private void fadeOutView(View view) {
        // The animation is loaded once and reused, so repeated fades do not reload the resource.
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.anim_hide_view_alpha);
        }
        view.startAnimation(hideAnimation);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Seeding the throttle clock here means a seek attempted within three seconds of the
        // screen opening is rejected.
        lastOperateTime = System.currentTimeMillis();

        // -1 is MATCH_PARENT for the width; the height is screen height divided by 16 and then
        // multiplied by 9 in integer arithmetic, so a height of 1920 gives 120 × 9 = 1080.
        mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, ScreenUtils.getScreenHeight() / 16 * 9));

        mSeekBar.setOnSeekBarChangeListener(this);

        initAlarmList();
    }

    private void startPlayer() {
        // Any earlier player is released first, so returning to onStart never leaves two players
        // bound to the same container.
        releasePlayer();
        player = StreamPlayerFactory.create();
        player.setDevice(getAppConfig().getDevice());
        player.setContainer(mFrameLayout);
        player.setTid(recordTid);
        player.setPlayerListener(this);
        player.setHostListener(this);
        String host;
        int port;
        if (SettingsStore.getBoolean("stream_protocol")) {
            host = getAppConfig().getStreamHost();
            port = getAppConfig().getStreamPort();
        } else {
            host = getAppConfig().getServerHost();
            port = getAppConfig().getServerPort();
        }
        String serverUrl = "http://" + host + ":" + port;
        player.setServerUrl(serverUrl);
    }

    private void seekToAlarm(int position) {
        // Unlike the seek-bar path, the prepared check runs before the throttle here, so taps made
        // before the player is ready do not update lastOperateTime.
        if (!prepared) {
            showToast(getString(R.string.detector_record_play_seek_tip));
            return;
        }
        // A rejected tap also refreshes the timestamp, so tapping repeatedly keeps being refused
        // until three quiet seconds pass.
        if (System.currentTimeMillis() - lastOperateTime < 3000) {
            showToast(getString(R.string.operating_frequency_tip));
            lastOperateTime = System.currentTimeMillis();
            return;
        }
        lastOperateTime = System.currentTimeMillis();

        AlarmLogItem item = alarmAdapter.getItem(position);
        if (item == null)
            return;

        // Items without an offset are ignored without feedback; a non-numeric offset is caught
        // after the loading overlay has already been shown.
        if (item.offset != null) {
            showLoading(getString(R.string.detector_record_play_seek));
            try {
                // The offset is in milliseconds and is cut to whole seconds, then moved back five
                // seconds so playback starts just before the alarm: "12000" gives 12, which
                // becomes 7, while "5000" stays at 5.
                int seek = Integer.parseInt(item.offset) / 1000;
                if (seek > 5) {
                    seek -= 5;
                }
                player.seek(seek);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void onDownloadClick(View view) {
        ensureStoragePermission();
    }

    /**
     * Triggered by the progress dialog's cancel action, which is the only way out of that dialog
     * because it consumes all key events.
     */
    private void cancelDownload() {
        dismissProgressDialog();
        downloader.cancel();
    }

    private void confirmDownload(DialogInterface dialogInterface, int i) {
        startDownload();
    }

    /**
     * Each unit is tested with integer division, from the largest down, and the first one reaching
     * 1 is used with two decimals: 1536 gives 1536 / 1024 = 1, so "1.50 KB/s"; 500 gives "500
     * B/s". GB, at 1073741824, still fits in an int.
     */
    private String formatSpeed(int speed) {
        int MB = 1048576;
        int KB = 1024;
        int GB = 1024 * 1024 * 1024;
        DecimalFormat df = new DecimalFormat("0.00");
        String speedStr = "";
        if (speed / GB >= 1) {
            speedStr = df.format((float) speed / GB) + " " + "GB";
        } else if (speed / MB >= 1) {
            speedStr = df.format((float) speed / MB) + " " + "MB";
        } else if (speed / KB >= 1) {
            speedStr = df.format((float) speed / KB) + " " + "KB";
        } else {
            speedStr = speed + " " + "B";
        }
        return speedStr + "/s";
    }

    private void startDownload() {
        // A previous downloader is cancelled and released before a new one is created, so at most
        // one download runs at a time.
        if (downloader != null) {
            downloader.cancel();
            downloader.release();
        }
        String host;
        int port;
        if (SettingsStore.getBoolean("stream_protocol")) {
            host = getAppConfig().getStreamHost();
            port = getAppConfig().getStreamPort();
        } else {
            host = getAppConfig().getServerHost();
            port = getAppConfig().getServerPort();
        }
        String serverUrl = "http://" + host + ":" + port;
        downloader = new RecordDownloader(App.getInstance());
        // The callbacks only forward to the handler; progress and error codes travel in arg1,
        // which the handler turns into dialog text.
        downloader.download(serverUrl, recordTid, recordFile, new DownloadCallback() {

            @Override
            public void onProgress(int progress) {
                handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_PROGRESS, progress, progress));
            }

            @Override
            public void onComplete() {
                handler.sendEmptyMessage(MSG_DOWNLOAD_COMPLETE);
            }

            @Override
            public void onError(int error) {
                handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_ERROR, error, error));
            }

            @Override
            public void onStart() {
                handler.sendEmptyMessage(MSG_DOWNLOAD_START);
            }
        });
    }

    /**
     * 初始化fragment视图 则必须返回一个有效的View
     * @return 视图
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detector_record_play, container, false);
    }

    /**
     * 处理整个fragment生命周期中剩余的初始化工作
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The subtitle acts as the download button; tapping it starts the permission check that
        // leads to the confirm dialog.
        setToolbarTitle(getString(R.string.detector_record_play_title));
        setToolbarSubtitle(getString(R.string.record_play_subtitle));
        setSubtitleClickListener(view -> onDownloadClick(view));
        initViews();
        // The event id is passed as a fixed number to the tracker.
        EventTracker.getInstance().track(210);
    }

    /**
     * 读取传入的参数
     * @param savedInstanceState 保留在实例中的任何状态
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, recordTid and recordFile stay null and are passed to the player and
        // downloader as they are.
        if (getArguments() != null) {
            recordTid = getArguments().getString("tid");
            recordFile = getArguments().getString("file");
        }
    }

    /**
     * 创建并配置播放器
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runs before onResume, so checkPermissionAndPlay always finds the player built here.
        startPlayer();
    }

    /**
     * 取消正在进行的下载
     */
    @Override
    public void onStop() {
        super.onStop();
        // Only cancels the download; the downloader object is kept until onDestroy releases it.
        if (downloader != null) {
            downloader.cancel();
        }
    }

    /**
     * 检查权限并开始播放
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground requests playback of the file again on the player that
        // onStart rebuilt.
        checkPermissionAndPlay();
    }

    /**
     * 视图销毁时释放播放器
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is bound to mFrameLayout, so it is released together with the view hierarchy.
        releasePlayer();
    }

    /**
     * Fragment被销毁时释放下载器
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
    }

    /**
     * 暂停时停止录制和播放
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stopping also clears prepared, so seeks are refused until the player reports ready again
        // after onResume.
        stopPlayback();
    }

    /**
     * 用于处理权限申请的返回结果回调
     * @param requestCode 请求码
     * @param permissions 表示请求授予的权限的字符串数组
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the helper created in ensureStoragePermission, whose callback
        // then opens the download confirm dialog when the permission is granted.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 播放进度回调
     * @param event 当前播放位置
     */
    @Override
    public void onPosition(int event) {
        // The position is forwarded in arg1; the handler moves the seek bar and the start-time
        // label with it.
        Message msg = handler.obtainMessage();
        msg.what = MSG_POSITION_TYPE;
        msg.arg1 = event;
        handler.sendMessage(msg);
    }

    /**
     * 准备播放
     */
    @Override
    public void onPrepared() {
        // prepared is set on the callback thread right away so seeks are allowed at once; the
        // alarm markers and list are filled later on the handler.
        prepared = true;
        handler.sendEmptyMessage(MSG_PREPARED_ALARMS_TYPE);
    }

    @Override
    public void onBufferProgress(int bufferProgress) {}

    @Override
    public void onError(int errorCode) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_ERROR_TYPE;
        msg.arg1 = errorCode;
        handler.sendMessage(msg);
    }

    @Override
    public void onSpeedChanged(int speed) {
        handler.sendMessage(handler.obtainMessage(MSG_SPEED_TYPE, speed, speed));
    }

    @Override
    public void onComplete() {
        handler.sendEmptyMessage(MSG_COMPLETE_TYPE);
    }

    @Override
    public void onFileInfo(boolean isLarge, int duration, long size) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_PREPARED_TYPE;
        msg.arg1 = duration;
        handler.sendMessage(msg);
    }

    @Override
    public void onLoading(boolean loading) {}

    /**
     * 手指在播放进度上滑动
     * @param seekBar 播放滑动条
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // do nothing
    }

    /**
     * 在拖拽的位置松开时 判断操作频率和播放视频是否连接成功 成功则跳转到该位置
     * @param seekBar 手指抬起拖拽位置 获取播放条
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Here the throttle runs before the prepared check, so any release, even while unprepared,
        // restarts the three-second window.
        if (System.currentTimeMillis() - lastOperateTime < 3000) {
            showToast(getString(R.string.operating_frequency_tip));
            lastOperateTime = System.currentTimeMillis();
            return;
        }
        lastOperateTime = System.currentTimeMillis();
        if (!prepared) {
            showToast(getString(R.string.detector_record_play_seek_tip));
            return;
        }
        // The loading overlay stays up until the next position, file-info or error message hides
        // it.
        showLoading(getString(R.string.detector_record_play_seek));
        int seek = seekBar.getProgress();
        player.seek(seek);
    }

    /**
     * 处理视频一系列按钮操作
     * @param v 被点击的视图
     */
    @OnClick({R.id.tv_detector_record_play_record, R.id.iv_detector_record_play_full, R.id.iv_detector_record_play_play, R.id.iv_detector_record_play_voice, R.id.tv_detector_record_play_speech})
    public void onClick(View v) {
        // Every branch except full screen uses player directly, so these buttons rely on the
        // player built in onStart.
        if (v.getId() == R.id.iv_detector_record_play_full) switchScreen();
        else if (v.getId() == R.id.iv_detector_record_play_play) {
            // Pausing clears playing at once, while resuming leaves it false until the player's
            // next position message sets it true.
            if (playing) {
                playing = false;
                player.pause();
                mPlayIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_play_light));
            } else {
                player.resume();
                mPlayIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_pause_light));
            }
        } else if (v.getId() == R.id.iv_detector_record_play_voice) {
            if (voiceOn) {
                voiceOn = false;
                player.mute();
                mVoiceIV.setImageResource(R.drawable.ic_play_voice_close);
            } else {
                voiceOn = true;
                player.unmute();
                mVoiceIV.setImageResource(R.drawable.ic_play_voice_open);
                mTipTV.setText(getString(R.string.detector_record_play_tip_audio_buffering));
                // The buffering tip is cleared three seconds later by the delayed
                // MSG_HIDE_TIP_TYPE message.
                handler.sendEmptyMessageDelayed(MSG_HIDE_TIP_TYPE, 3000);
            }
        } else if (v.getId() == R.id.tv_detector_record_play_speech) {
            showSpeedPopup(v);
        } else if (v.getId() == R.id.tv_detector_record_play_record) {
            record();
        }
    }

    /**
     * 按钮按下时的缩放动画
     */
    @OnTouch({R.id.iv_detector_record_play_full, R.id.iv_detector_record_play_play, R.id.iv_detector_record_play_voice, R.id.tv_detector_record_play_speech})
    public boolean onTouch(View v, MotionEvent event) {
        // Scales the touched button down to 94% and back over 100 ms; returning false lets the
        // click still reach onClick.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(
                    v, PropertyValuesHolder.ofFloat("scaleX", 1f, 0.94f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 0.94f, 1f));
            anim.setDuration(100);
            anim.start();
        }
        return false;
    }

    private void checkPermissionAndPlay() {
        showLoading();
        // Playback requires the write-storage permission; without it the overlay is hidden and
        // nothing plays, and no permission request is made here.
        if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            player.play(recordFile);
        } else {
            showToast(getString(R.string.permission_no_external_storage));
            hideLoading();
        }
    }

    /**
     * 设置播放速度
     * @param speed 倍速
     */
    private void setPlaybackSpeed(float speed) {
        // The player is paused before the speed changes, and MSG_RESUME_TYPE resumes it one second
        // later; the label shows the float as is, so 1.5 becomes "1.5x".
        player.pause();
        player.setSpeed(speed);
        mSpeechTV.setText(String.format("%sx", speed));
        handler.sendEmptyMessageDelayed(MSG_RESUME_TYPE, 1000);
    }

    /**
     * 释放播放器
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void initAlarmList() {
        // Rows start out empty and are filled by updateAlarmList once the player reports its alarm
        // list.
        alarmAdapter = new BaseListAdapter<AlarmLogItem>(getHostActivity(), new ArrayList<>(), R.layout.item_detector_record_alarm_list) {
            @Override
            protected void convert(ViewHolder2 holder, AlarmLogItem item, int position) {
                // The row label is the zero-based list position, and the same position is used to
                // look the item up again in seekToAlarm.
                holder.setText(R.id.tv_item_detector_record_alarm_list_id, String.valueOf(position));
                // The timestamp string is parsed as a long before formatting, so a non-numeric
                // value throws while the row is being bound.
                holder.setText(R.id.tv_item_detector_record_alarm_list_time, TimeUtils.formatTime(Long.parseLong(item.timestamp)));
                holder.getView(R.id.iv_item_detector_record_alarm_list_jump).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        seekToAlarm(position);
                    }
                });
            }
        };

        mListView.setAdapter(alarmAdapter);

        mZoomFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP toggles the controls; returning false leaves the event to the
                // zoom layout's own handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    toggleControls();
                }
                return false;
            }
        });
    }

    /**
     * 显示视图动画
     * @param view 显示的视图
     */
    private void showView(View view) {
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.anim_show_view_alpha);
        }
        view.startAnimation(showAnimation);
    }

    private void ensureStoragePermission() {
        // With the permission already granted, the confirm dialog opens directly; otherwise a
        // helper is created and kept in permissionHelper so onRequestPermissionsResult can reach
        // it.
        if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showDownloadConfirm();
        } else {
            permissionHelper = new PermissionHelper(this);
            permissionHelper.setCallback(new PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        showDownloadConfirm();
                    }
                }

                @Override
                public String getPermission() {
                    return Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }
            }).request(getHostActivity());
        }
    }

    private void showProgressDialog(String message) {
        // Skips showing the dialog when the host activity is gone or closing, because a download
        // callback can arrive after the user has left.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        hideLoading();
        progressDialog = new DownloadProgressDialog(getActivity(), message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelAction(() -> cancelDownload());
        // Returning true consumes every key, including back, so only the cancel action can close
        // the dialog during a download.
        progressDialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> true);
        progressDialog.show();
        progressDialog.start();
    }

    private void showDownloadConfirm() {
        // Playback is paused before the confirm dialog so it does not run behind it; it is not
        // resumed if the user cancels.
        if (playing) {
            playing = false;
            player.pause();
            mPlayIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_play_light));
        }
        new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.record_play_download_title))
                .setMessage(getString(R.string.record_play_download_message))
                .setPositiveButton(getString(R.string.record_play_download_confirm), (dialog, which) -> confirmDownload(dialog, which))
                .setNegativeButton(getString(R.string.record_play_download_cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        // An active recording is ended and its label reset before the player stops.
        if (recording) {
            recording = false;
            player.stopRecord();
            mRecordTV.setText(getString(R.string.hm_play_record));
        }
        if (player != null) {
            player.stop();
        }
        prepared = false;
    }

    /**
     * 显示倍速选择弹窗
     * @param speechTV 倍速按钮
     */
    private void showSpeedPopup(View speechTV) {
        new SpeedPopupMenu(getHostActivity())
                .setOnSpeedSelectListener(new SpeedPopupMenu.OnSpeedSelectListener() {
                    @Override
                    public void onSpeedSelected(float speed) {
                        setPlaybackSpeed(speed);
                    }
                })
                .show(speechTV, speechTV.getWidth(), speechTV.getHeight());
    }

    /**
     * 更新报警列表
     */
    private void updateAlarmList() {
        if (player != null) {
            final List<AlarmLogItem> items = player.getAlarmList();
            // The list is cleared and rebuilt only when the player returns a non-empty list; only
            // entries whose alarm flag is set are added, and a null or empty result leaves the old
            // rows in place.
            if (items != null && items.size() > 0) {
                alarmAdapter.clear();
                for (AlarmLogItem item : items) {
                    if (item.alarm) {
                        alarmAdapter.add(item);
                    }
                }
            }
        }
    }

    private void updateProgressDialog(String string) {
        if (progressDialog != null) {
            progressDialog.setMessage(string);
        }
    }

    private void record() {
        // Recording is only allowed while playing is true, so it is refused while paused or before
        // the first position update.
        if (!playing) {
            showToast(getString(R.string.detector_no_play_tip));
            return;
        }

        if (!PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showToast(getString(R.string.lc_video_no_permissions_to_record));
            return;
        }

        if (recording) {
            recording = false;
            player.stopRecord();
            showToast(getString(R.string.lc_video_record_save_path));
            mRecordTV.setText(getString(R.string.hm_play_record));
        } else {
            // The tid is set on the player again before each recording starts.
            recording = true;
            mRecordTV.setText(getString(R.string.hm_play_recording));
            player.setTid(recordTid);
            player.startRecord();
        }
    }

    /**
     * 切换Activity屏幕，竖屏和横屏
     */
    private void switchScreen() {
        if (fullScreen) {
            //竖屏状态
            WindowManager.LayoutParams attr = getHostActivity().getWindow().getAttributes();
            // Clearing FLAG_FULLSCREEN and forcing portrait restores the status bar and the
            // toolbar; the video area returns to the 16:9 height that initViews uses.
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHostActivity().getWindow().setAttributes(attr);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            mToolbar.setVisibility(View.VISIBLE);
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, ScreenUtils.getScreenHeight() / 16 * 9));

            fullScreen = false;
        } else {
            //全屏状态
            WindowManager.LayoutParams attr = getHostActivity().getWindow().getAttributes();
            // In full screen the window is forced to landscape and the video area is sized to the
            // screen dimensions that ScreenUtils reports at the time of the call.
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attr);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            mToolbar.setVisibility(View.GONE);
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()));

            fullScreen = true;
        }
    }

    /**
     * 淡入淡出
     * 显示和隐藏播放控件
     */
    private void toggleControls() {
        // Visibility is changed before the animation starts, so the view's final state does not
        // depend on the fade finishing.
        if (mSeekLinearLayout.getVisibility() == View.VISIBLE) {
            mSeekLinearLayout.setVisibility(View.INVISIBLE);
            fadeOutView(mSeekLinearLayout);
        } else {
            mSeekLinearLayout.setVisibility(View.VISIBLE);
            showView(mSeekLinearLayout);
        }
    }

    /**
     * 设置点击返回键时的操作
     */
    @Override
    public boolean onBackPressed() {
        //设备处于全屏状态
        if (fullScreen) {
            // Back first leaves full screen and consumes the event; only in portrait is it passed
            // to the base class.
            switchScreen();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            // Setting the field to null keeps later progress updates from writing into a dismissed
            // dialog.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
