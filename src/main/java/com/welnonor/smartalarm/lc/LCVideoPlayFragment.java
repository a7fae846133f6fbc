/*
 * Plays one recorded video from cloud or card storage in a 16:9 box, with a play/pause button, a
 * seek bar, elapsed and total time labels and a full-screen toggle. The record and ids come from
 * the arguments bundle, and initPlayer creates the player in onActivityCreated, before onResume
 * starts playback. Player callbacks only post messages 100, 101 and 200 to progressHandler, which
 * updates flags and views on its looper's thread. The fields playing, seeking and currentPosition
 * together decide what a play click and a seek bar drag do. onPause stops playback and resets
 * them, and onResume calls startPlayback again.
 */
package com.welnonor.smartalarm.lc;

import lib.media.player.listener.SDKPlayerStatusListener;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.lc.model.VideoRecord;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.lechange.opensdk.media.m;

/**
 * Depiction ：播放视频 <Br/>
 */
public class LCVideoPlayFragment extends BaseFragment {

    @BindView(R.id.tb_lc_video)
    BaseToolBar mToolbar;
    @BindView(R.id.rl_lc_video)
    RelativeLayout mRelativeLayout;
    @BindView(R.id.fl_lc_video)
    FrameLayout mFrameLayout;
    @BindView(R.id.ll_lc_video_menu)
    LinearLayout mLinearLayout;
    @BindView(R.id.tv_lc_video_start_time)
    TextView mStartTimeTV;
    @BindView(R.id.sb_lc_video_progress)
    SeekBar mTimeSeekBar;
    @BindView(R.id.tv_lc_video_end_time)
    TextView mEndTimeTV;
    @BindView(R.id.pb_more_lc_video)
    ProgressBar mProgressBar;
    @BindView(R.id.iv_lc_video_play)
    ImageView mPlayIV;                          // 播放/暂停键
    @BindView(R.id.iv_lc_video_full_screen)
    ImageView mFullscreenIV;                    // 全屏键

    private View rootView;
    private VideoRecord videoRecord;
    /**
     * Subtracted from each progress timestamp in updateProgress to get the elapsed seconds.
     */
    private long timeOffset;
    private long duration;                      // 录像总时长，单位：毫秒
    /**
     * A non-zero value also marks a paused video with a resume point: onClick then uses
     * continuePlay instead of startPlayback, so a pause at exactly 0 seconds restarts.
     */
    private long currentPosition;               // 当前播放位置，单位：秒
    private boolean playing;                    // 是否正在播放
    /**
     * While true, progress messages (200) leave the thumb alone so playback does not move it under
     * the user's finger.
     */
    private boolean seeking;                    // 正在拖动 seekbar
    private boolean fullScreen;                 // 是否在全屏状态
    protected m player;
    private String deviceId;
    private String deviceSerial;

    /**
     * The second and third parameters go to keys param1 and param2, which onCreate reads into
     * deviceSerial and deviceId in that order.
     */
    public static LCVideoPlayFragment newInstance(VideoRecord videoRecord, String deviceSerial, String deviceId) {
        LCVideoPlayFragment fragment = new LCVideoPlayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("param", videoRecord);
        bundle.putString("param1", deviceSerial);
        bundle.putString("param2", deviceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments videoRecord stays null; initPlayer tolerates that, but
            // resetPlayback and startPlayback dereference it.
            videoRecord = (VideoRecord) getArguments().getSerializable("param");
            deviceSerial = getArguments().getString("param1");
            deviceId = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 每次都重新创建
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_lc_video_play, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onResume follows this in the lifecycle and relies on player having been created here.
        initPlayer();
    }

    private void initPlayer() {
        // Without a record duration stays 0, so updateEndTime shows 00:00 and sets the seek bar
        // maximum to 0.
        if (videoRecord != null)
            duration = videoRecord.getEndTime() - videoRecord.getBeginTime();
        // The height divides before multiplying: a 1080-pixel width gives 1080/16 = 67, times 9 =
        // 603 pixels, not 607.5.
        mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (ScreenUtils.getScreenWidth() / 16) * 9)
        );

        player = new m();

        player.d(getHostActivity(), mFrameLayout, 0);
        setupPlayerListeners();
    }

    private void setupPlayerListeners() {
        // Each callback only logs or posts a message; the view work happens in progressHandler, so
        // views are touched on the handler's looper thread whatever thread the callback runs on.
        player.n(new SDKPlayerStatusListener() {
            @Override
            public void playerSuccess() {
                logger.debug("playerSuccess() ");
                progressHandler.sendEmptyMessage(101);
            }

            @Override
            public void playerFailed(int i) {
                logger.error("playerFailed() code == " + (90 == i ? "no more stream." : ("no such current device. :" + i)));
                progressHandler.sendEmptyMessage(100);
            }

            @Override
            public void playerStartBuffering() {
                logger.debug("playerStartBuffering()");
            }

            @Override
            public void playerStopBuffering() {
                logger.debug("playerStopBuffering()");
            }

            @Override
            public void playerProgress(int process, long timestamp, String datetime) {
                // The timestamp is autoboxed into a Long as msg.obj, and case 200 unboxes it with
                // a cast.
                progressHandler.sendMessage(progressHandler.obtainMessage(200, timestamp));
            }

            @Override
            public void playerMute(boolean b) {
                logger.debug("playerMute(value=" + b + ")");
            }
        });

        mTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                logger.error("Changed " + i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Set when the drag starts so case 200 stops moving the thumb while the finger is
                // down.
                seeking = true;
                logger.debug("StartTouch " + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When paused, the dragged value becomes the position that the next play resumes
                // from.
                if (playing) {
                    // While playing, the dragged value in seconds goes to player.l, the call
                    // continuePlay makes with the saved position, and the loading indicator stays
                    // until a later 101 or 100 message.
                    showLoading();
                    seeking = false;
                    logger.debug("StopTouch " + seekBar.getProgress());
                    player.l(seekBar.getProgress());
                } else {
                    seeking = false;
                    // An existing resume point is overwritten, but when currentPosition is 0 the
                    // drag is dropped and the next play click goes through startPlayback.
                    if (0 != currentPosition) {
                        currentPosition = seekBar.getProgress();
                    }
                }
            }
        });
    }

    /**
     * 设置总时长 & 进度条最大值
     */
    private void updateEndTime() {
        // Duration is in milliseconds, the seek bar in seconds: 125000 ms gives a maximum of 125,
        // minutes 2, seconds 5 and the label 02:05; minutes are not capped, so 6000000 ms shows
        // 100:00.
        int totalSeconds = (int) (duration / 1000);
        int minutes = (int) (duration / 1000 / 60);
        int seconds = (int) (duration / 1000 % 60);
        String m = minutes < 10 ? "0" + minutes : "" + minutes;
        String s = seconds < 10 ? "0" + seconds : "" + seconds;
        mTimeSeekBar.setMax(totalSeconds);
        mEndTimeTV.setText(m + ":" + s);
    }

    /**
     * 更新当前播放时间 & 进度条位置
     *
     * @param timestamp 播放位置
     */
    private void updateProgress(long timestamp) {
        // Timestamps are seconds like the seek bar: with timeOffset 0 and a duration of 125000 ms,
        // timestamp 65 shows 01:05 at progress 65, while 130 exceeds 125 and leaves both views
        // unchanged.
        long elapsed = timestamp - timeOffset;
        if (elapsed <= (duration / 1000)) {
            int minutes = (int) (elapsed / 60);
            int seconds = (int) (elapsed % 60);
            String m = minutes < 10 ? "0" + minutes : "" + minutes;
            String s = seconds < 10 ? "0" + seconds : "" + seconds;
            mStartTimeTV.setText(m + ":" + s);
            mTimeSeekBar.setProgress((int) elapsed);
        }
    }

    /**
     * 重置播放时间、播放状态等
     */
    private void resetPlayback() {
        // Used both before a start and after a failure: zeroing the position, flags, label and
        // thumb sends the next play click down the startPlayback path.
        hideLoading();
        isStopped();
        currentPosition = 0;
        mTimeSeekBar.setProgress(0);
        mStartTimeTV.setText("00:00");
        mPlayIV.setImageResource(R.drawable.ic_play_video_play);
        playing = false;
        seeking = false;

        if (videoRecord.getStorageType() == VideoRecord.StorageType.PublicCloud) {
            player.r();
        } else {
            player.t();
        }
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        player.e();
        // removeCallbacksAndMessages(null) drops every queued 100, 101 and 200 message, so a
        // callback posted before the stop cannot set playing or move the thumb afterwards.
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        resetPlayback();
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        player.e();
        mPlayIV.setImageResource(R.drawable.ic_play_video_play);
        // The thumb value in seconds becomes the resume point for the next play click; if the
        // thumb is at 0, the next click restarts instead.
        playing = false;
        // 记录当前播放位置
        currentPosition = mTimeSeekBar.getProgress();
        logger.debug("pause() CurrentTime -- " + currentPosition);
    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // Resetting first clears any saved position and flags, so every start begins from the same
        // state; the loading indicator shown next is hidden by message 101, or by resetPlayback on
        // 100.
        resetPlayback();
        showLoading();
        player.m(1);
        // The record's own storage type picks between its cloud record id and its device record
        // id, independent of the list fragment's storage type.
        if (videoRecord.getStorageType() == VideoRecord.StorageType.PublicCloud) {
            player.g(deviceSerial, deviceId, deviceId, videoRecord.getCloudRecordId(), 0, 86400);
        } else {
            player.h(deviceSerial, deviceId, deviceId, videoRecord.getDeviceRecordId());
        }
    }

    /**
     * 继续播放
     */
    private void continuePlay() {
        // Reached only when a resume point was saved by pausePlayback or by a drag while paused;
        // that value in seconds goes to player.l after player.k.
        logger.debug("continuePlay() CurrentTime -- " + currentPosition);
        showLoading();
        player.k();
        player.l(currentPosition);
    }

    /**
     * 控制播放栏的显示/隐藏
     */
    private void showControlLayout() {
        // Toggles between VISIBLE and INVISIBLE, so the menu keeps its space in the layout; any
        // other state, GONE included, becomes VISIBLE.
        mLinearLayout.setVisibility(mLinearLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 切换全屏/竖屏
     */
    private void switchScreen() {
        // Leaving full screen sizes the box from the smaller screen side, so it is right whichever
        // orientation the reported size still reflects: on 1080 by 1920 the box is 1080 by 603.
        if (fullScreen) {
            WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);             // 恢复为竖屏
            mRelativeLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()), (Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16) * 9)
            );
            fullScreen = false;
        } else {
            // Entering full screen gives the box the reported height as width and the width as
            // height: on 1080 by 1920 it becomes 1920 wide and 1080 high for the landscape screen.
            WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);            // 设置为横屏
            mRelativeLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())
            );
            fullScreen = true;
        }
    }

    @OnClick({R.id.rl_lc_video, R.id.iv_lc_video_play, R.id.iv_lc_video_full_screen})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_lc_video:
                // 显示/隐藏播放菜单
                showControlLayout();
                break;
            // The play button has three states: while playing it pauses, with a saved resume point
            // it continues, and otherwise it starts from scratch.
            case R.id.iv_lc_video_play:
                // 播放/暂停键
                if (playing) {
                    pausePlayback();
                } else if (0 != currentPosition) {
                    continuePlay();
                } else {
                    startPlayback();
                }
                break;
            case R.id.iv_lc_video_full_screen:
                // 全屏键
                switchScreen();
                break;
            default:
                break;
        }
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * 处理物理按键，全屏 -> 竖屏
     *
     * @return 是否处理了点击事件
     */
    @Override
    public boolean onBackPressed() {
        // In full screen the back key only leaves full screen and consumes the event; the next
        // press reaches the base class.
        if (fullScreen) {
            switchScreen();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // The player field keeps its object after player.v; initPlayer assigns a new one when a
        // new view is set up.
        super.onDestroyView();

        // 释放 player
        player.v();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here clears queued messages and the resume point, so onResume begins with a
        // fresh startPlayback instead of continuing.
        stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Playback starts each time the fragment resumes, including the first time after
        // onActivityCreated created the player.
        player.k();
        startPlayback();

    }

    @SuppressLint("HandlerLeak")
    protected Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Failure (100): the flag and icon are reset, and resetPlayback also hides the
                    // loading indicator.
                    playing = false;
                    mPlayIV.setImageResource(R.drawable.ic_play_video_play);
                    resetPlayback();
                    break;
                case 101:
                    // Success (101): the pause icon shows, both loading views are hidden and
                    // updateEndTime sets the seek bar maximum and total label from duration.
                    playing = true;
                    mPlayIV.setImageResource(R.drawable.ic_play_video_pause);
                    isPlaying();
                    hideLoading();
                    mProgressBar.setVisibility(View.INVISIBLE);
                    updateEndTime();
                    break;
                case 200:
                    // time is in seconds, not milliseconds
                    if (!seeking) {
                        updateProgress((long) msg.obj);
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private boolean isPlaying() {
        return player.f() == 1;
    }

    private boolean isStopped() {
        return player.q() == 1;
    }
}
