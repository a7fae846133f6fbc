/*
 * Plays one recorded file from a LAN server inside a fragment, with pause and resume, seeking,
 * speed change, audio toggle, local recording, fullscreen, and a download of the same file. Player
 * and downloader callbacks only post integer message codes to mHandler, which makes every view
 * change; those codes are the contract between the callbacks and the UI. The lifecycle sets the
 * call order: onCreate reads the arguments, onActivityCreated sizes the views, onStart builds a
 * fresh player, onResume starts playRecord, onPause stops it, and onDestroyView releases the
 * player and downloader and drops pending messages. The flags mPlaying, mRecording, mVoiceOn and
 * mCanSeek mirror player state and are changed by both click handlers and handler messages.
 */
package com.welnonor.smartalarm.lan;

import lib.media.core.download.DownloadCallback;
import lib.media.core.download.RecordDownloader;
import lib.media.core.model.AlarmLogItem;
import lib.media.core.player.PlayerEventListener;
import lib.media.core.player.PlayerListener;
import lib.media.core.player.StreamPlayer;
import lib.media.core.player.StreamPlayerFactory;
import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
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
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.ui.ZoomFrameLayout;
import com.welnonor.smartalarm.frame.ui.DownloadProgressDialog;
import com.welnonor.smartalarm.frame.view.AlarmSeekBar;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.SpeedPopupMenu;
import com.welnonor.smartalarm.util.ScreenUtils;

import java.util.List;

/**
 * Implements the seek bar listener and both player listener interfaces, so the player's progress,
 * status and error callbacks arrive directly on this fragment.
 */
public class LANRecordFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, PlayerListener, PlayerEventListener {

    @BindView(R.id.tb_lan_record)
    BaseToolBar mToolBar;
    @BindView(R.id.rl_lan_record_play)
    RelativeLayout mRelativeLayout;
    @BindView(R.id.fl_lan_record_play)
    FrameLayout mFrameLayout;
    @BindView(R.id.zl_lan_record)
    ZoomFrameLayout mZoomFrameLayout;
    @BindView(R.id.sb_lan_record_play)
    AlarmSeekBar mSeekBar;
    @BindView(R.id.lv_lan_record_play)
    ListView mListView;
    @BindView(R.id.ll_lan_record_play_seek)
    LinearLayout mSeekLinearLayout;
    @BindView(R.id.tv_lan_record_play_start)
    TextView mStartTimeTV;
    @BindView(R.id.tv_lan_record_play_end)
    TextView mEndTimeTV;
    @BindView(R.id.tv_lan_record_play_tip)
    TextView mTipTV;
    @BindView(R.id.iv_lan_record_play_play)
    ImageView mPlayIV;
    @BindView(R.id.tv_lan_record_play_record)
    TextView mRecordTV;
    @BindView(R.id.tv_lan_record_play_speech)
    TextView mSpeechTV;
    @BindView(R.id.iv_lan_record_play_full)
    ImageView mFullIV;
    @BindView(R.id.iv_lan_record_play_voice)
    ImageView mVoiceIV;

    private String mServer;
    private int mChannel;
    private String mFile;
    /**
     * Passed to setRecordTid before each startRecord call.
     */
    private String mTid;
    /**
     * Recreated on every onStart by startPlayer and set to null by releasePlayer.
     */
    private StreamPlayer mPlayer;
    private boolean mFullScreen = false;

    /**
     * Starts false and is set true only in onIndexLoaded; until then, a seek shows a tip instead
     * of calling seekTo.
     */
    private boolean mCanSeek;
    /**
     * Set true by handler codes 20 and 22. Set false by the pause click, by confirmDownload, and
     * by codes 23 and 25.
     */
    private boolean mPlaying;
    private boolean mRecording;
    private boolean mVoiceOn;
    /**
     * Time of the last seek attempt in milliseconds, used for the 3-second seek throttle.
     */
    private long mLastSeekTime;
    /**
     * Loaded lazily on first use and reused for every later show or hide.
     */
    private Animation mShowAnimation;
    private Animation mHideAnimation;
    /**
     * Created only when requestDownloadPermission finds the write permission missing;
     * onRequestPermissionsResult forwards results to it.
     */
    private PermissionHelper mPermissionRequester;


    /**
     * At most one downloader is kept; startDownload cancels and releases any previous one before
     * it creates a new one.
     */
    private RecordDownloader mDownloader;
    private DownloadProgressDialog mDownloadDialog;

    //处理消息
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes without a case here are ignored.
            switch (msg.what) {
                case 10: //刷新文本
                    mTipTV.setText(null);
                    break;
                case 20: //连接成功
                    hideLoading();
                    mPlaying = true;
                    mPlayIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_pause_light));
                    // The seek bar max is the duration, so positions from code 22 and from seeks
                    // use the same scale; a 125-second file shows "02:05" as the end time.
                    mSeekBar.setMax(msg.arg1);
                    mEndTimeTV.setText(formatTime(msg.arg1));
                    break;
                case 22: //正在播放
                    mPlaying = true;
                    hideLoading();
                    mSeekBar.setProgress(msg.arg1);
                    mStartTimeTV.setText(formatTime(msg.arg1));
                    break;
                case 25: //播放失败
                    hideLoading();
                    mPlaying = false;
                    mPlayIV.setImageDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_play_play_light));
                    // The raw player error number is shown as is; it does not go through
                    // getErrorText, which serves download errors.
                    int error = msg.arg1;
                    showToast("error " + error);
                    break;
                case 23: //播放结束
                    mPlaying = false;
                    // Completion can arrive after the fragment has been detached, and getResources
                    // throws when the fragment is not attached.
                    if (isAdded()) {
                        mPlayIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_play_light));
                    }
                    break;
                case 24: //刷新报警标签
                    // Code 24 is posted from onIndexLoaded, so the markers are read only once the
                    // index exists.
                    if (mPlayer != null) {
                        List<AlarmLogItem> list = mPlayer.getAlarmMarkers();
                        mSeekBar.setMarkers(list);
                    }
                    break;
                case 27: //恢复播放
                    // Code 27 is posted one second after setPlaySpeed pauses, to resume at the new
                    // speed.
                    if (mPlayer != null) {
                        mPlayer.resume();
                    }
                    break;
                case 40: //准备下载
                    // Posted from the downloader's onStart, so the dialog opens at 0% before any
                    // progress arrives.
                    showDownloadDialog(getString(R.string.record_play_downloading) + " 0%");
                    break;
                case 41: //下载进度
                    int progress = msg.arg1;
                    updateDownloadProgress(getString(R.string.record_play_downloading) + " " + progress + "%");
                    break;
                case 42: //下载完成
                    dismissDownloadDialog();
                    showToast(getString(R.string.record_play_download_complete));
                    break;
                case 43: //下载错误
                    dismissDownloadDialog();
                    int errorCode = msg.arg1;
                    showToast(getString(R.string.record_play_download_failed) + getErrorText(errorCode));
                    // A failed download is also cancelled, so the downloader stops working on this
                    // attempt.
                    if (mDownloader != null) { //下载失败的时候，停止本次操作
                        mDownloader.cancel();
                    }
                    break;
            }
        }
    };

    //传递参数
    public static LANRecordFragment newInstance(String server, int channel, String file, String tid) {
        // These argument keys must match the ones onCreate reads.
        LANRecordFragment recordFragment = new LANRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("server", server);
        bundle.putInt("channel", channel);
        bundle.putString("file", file);
        bundle.putString("tid", tid);
        recordFragment.setArguments(bundle);
        return recordFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mServer = getArguments().getString("server");
            mChannel = getArguments().getInt("channel");
            mFile = getArguments().getString("file");
            mTid = getArguments().getString("tid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lan_record, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.lan_record_title));
        setToolbarSubtitle(getString(R.string.record_play_subtitle));
        // Tapping the toolbar subtitle starts the download flow: permission check, confirm dialog,
        // then startDownload.
        setSubtitleClickListener(view -> onNavClick(view));
        initViews();
    }


    private void initViews() {
        // Seeding with the current time means a seek within 3 seconds of view setup is also
        // rejected by onStopTrackingTouch.
        mLastSeekTime = System.currentTimeMillis();
        // Gives the player area a 16:9 height from the screen width. With integer division, a
        // width of 1080 gives 1080 / 16 = 67, then 67 * 9 = 603.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() / 16 * 9);
        mRelativeLayout.setLayoutParams(lp);
        mSeekBar.setOnSeekBarChangeListener(this);
        mZoomFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger release toggles the controls, so one tap toggles once and not on
                // down and up.
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                   toggleControls();
                }
                // Returning false leaves the event unconsumed, so the zoom layout's own touch
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player must exist before onResume, because checkStoragePermissionAndPlay calls
        // playRecord on it.
        startPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkStoragePermissionAndPlay();
    }

    //启动播放器
    private void startPlayer() {
        // The old player is released first, so returning to onStart after a stop never leaves two
        // players bound to the same view.
        releasePlayer();
        mPlayer = StreamPlayerFactory.create();
        mPlayer.setPlayView(mFrameLayout);
        mPlayer.setPlayerListener(this);
        mPlayer.setEventListener(this);
        String url = "http://" + mServer + ":7000";
        mPlayer.setServer(url);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pausePlayback stops the player and ends any recording; the next onStart builds a new
        // player.
        pausePlayback();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing here, then clearing queued messages, keeps delayed codes such as 10 and 27
        // from touching views after they are gone.
        releasePlayer();
        if (mDownloader != null) {
            mDownloader.cancel();
            mDownloader.release();
            mDownloader = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        dismissDownloadDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission results to the helper created in requestDownloadPermission, which
        // then calls onResult.
        mPermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Every attempt inside the window is rejected and also restarts the window, so repeated
        // tries extend the lockout. For example, a seek at 0 ms is accepted; one at 2000 ms is
        // rejected and restarts the window; one at 4000 ms is rejected, since only 2000 ms has
        // passed; one at 5500 ms is accepted.
        if (System.currentTimeMillis() - mLastSeekTime < 3000) { //3秒内只能跳转一次
            showToast(getString(R.string.operating_frequency_tip));
            mLastSeekTime = System.currentTimeMillis(); //更新本次跳转时间
            return;
        }
        mLastSeekTime = System.currentTimeMillis(); //更新本次跳转时间
        // Seeking needs the index reported by onIndexLoaded.
        if (!mCanSeek) {
            showToast(getString(R.string.detector_record_play_seek_tip));
            return;
        }
        // The loading indicator stays up until the next progress message, code 22, hides it.
        showLoading(getString(R.string.detector_record_play_seek));
        int progress = seekBar.getProgress();
        // The progress value is in the same units as the max set from the duration.
        mPlayer.seekTo(progress);
    }

    @OnClick({R.id.iv_lan_record_play_full, R.id.iv_lan_record_play_play, R.id.iv_lan_record_play_voice,
            R.id.tv_lan_record_play_speech, R.id.tv_lan_record_play_record})
    public void onClick(View view) {
        if (view.getId() == R.id.iv_lan_record_play_full) {
            switchScreen();
        } else if (view.getId() == R.id.iv_lan_record_play_play) {
            // Pausing sets mPlaying false at once. Resuming does not set it true; that waits for
            // the next progress message, code 22.
            if (mPlaying) {
                mPlaying = false;
                mPlayer.pause();
                mPlayIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_play_light));
            } else {
                mPlayer.resume();
                mPlayIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_pause_light));
            }
        } else if (view.getId() == R.id.iv_lan_record_play_voice) {
            if (mVoiceOn) { //如果有声音
                mVoiceOn = false;
                mPlayer.closeAudio();
                mVoiceIV.setImageResource(R.drawable.ic_play_voice_close);
            } else {
                mVoiceOn = true;
                mPlayer.openAudio();
                mVoiceIV.setImageResource(R.drawable.ic_play_voice_open);
                mTipTV.setText(getString(R.string.detector_record_play_tip_audio_buffering)); //缓冲几秒声音
                // Code 10 clears the audio buffering tip three seconds after audio is turned on.
                mHandler.sendEmptyMessageDelayed(10, 3000L);
            }
        } else if (view.getId() == R.id.tv_lan_record_play_speech) {
            showSpeedMenu(view);
        } else if (view.getId() == R.id.tv_lan_record_play_record) {
            record();
        }
    }

    //点击录像按钮
    private void record() {
        // Recording is allowed only while playback is running and the storage read permission is
        // granted.
        if (!mPlaying) {
            showToast(getString(R.string.detector_no_play_tip));
            return;
        }
        if (!PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showToast(getString(R.string.lc_video_no_permissions_to_record));
            return;
        }
        // The button toggles recording: a second tap stops it and shows the save path message.
        if (mRecording) { //正在录像
            mRecording = false;
            mPlayer.stopRecord();
            showToast(getString(R.string.lc_video_record_save_path));
            mRecordTV.setText(getString(R.string.hm_play_record));
        } else {
            mRecording = true;
            mRecordTV.setText(getString(R.string.hm_play_recording));
            mPlayer.setRecordTid(mTid);
            mPlayer.startRecord();
        }
    }

    //显示速度菜单
    private void showSpeedMenu(View view) {
        SpeedPopupMenu popupMenu = new SpeedPopupMenu(getHostActivity());
        // The menu only reports the chosen speed; setPlaySpeed applies it.
        popupMenu.setOnSpeedSelectListener(speed -> setPlaySpeed(speed));
        popupMenu.show(view, view.getWidth(), view.getHeight());
    }

    //设置播放速度
    private void setPlaySpeed(float speed) {
        // The player is paused, given the new speed, then resumed one second later through code
        // 27. The label uses the float's string form, so 2.0f shows as "2.0x".
        mPlayer.pause();
        mPlayer.setSpeed(speed);
        mSpeechTV.setText(String.format("%sx", speed));
        mHandler.sendEmptyMessageDelayed(27, 1000);
    }

    //切换全屏
    private void switchScreen() {
        // Leaving fullscreen clears the fullscreen flag, returns to portrait and shows the
        // toolbar. The smaller screen dimension is used as the portrait width for the 16:9 height.
        if (mFullScreen) { //如果当前为全屏
            WindowManager.LayoutParams lp = getHostActivity().getWindow().getAttributes();
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHostActivity().getWindow().setAttributes(lp);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mToolBar.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16 * 9);
            mRelativeLayout.setLayoutParams(videoParams);
            mFullScreen = false;
        } else { //切换全屏
            WindowManager.LayoutParams lp = getHostActivity().getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(lp);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mToolBar.setVisibility(View.GONE);
            // Entering fullscreen passes the screen height as the width and the screen width as
            // the height, matching the landscape orientation requested just above.
            LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth());
            mRelativeLayout.setLayoutParams(videoParams);
            mFullScreen = true;
        }
    }

    //切换播放控制
    private void toggleControls() {
        // Visibility is set before the animation runs, so the view ends in the new state when the
        // fade finishes.
        if (mSeekLinearLayout.getVisibility() == View.VISIBLE) {
            mSeekLinearLayout.setVisibility(View.INVISIBLE);
            hideView(mSeekLinearLayout);
        } else {
            mSeekLinearLayout.setVisibility(View.VISIBLE);
            showView(mSeekLinearLayout);
        }
    }

    //显示视图
    private void showView(View view) {
        if (mShowAnimation == null) {
            mShowAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.anim_show_view_alpha);
        }
        view.startAnimation(mShowAnimation);
    }

    //隐藏视图
    private void hideView(View view) {
        if (mHideAnimation == null) {
            mHideAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.anim_hide_view_alpha);
        }
        view.startAnimation(mHideAnimation);
    }


    @Override
    public boolean onBackPressed() {
        // In fullscreen, Back only leaves fullscreen and is consumed; otherwise the base class
        // handles it.
        if (mFullScreen) { //全屏退出
            switchScreen();
            return true;
        } else {
            return super.onBackPressed();
        }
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
    public BaseToolBar getToolBar() {
        return mToolBar;
    }

    @Override
    public void onPlayProgress(int status) { //播放进度
        // The reported value becomes the seek bar position and start time through code 22, which
        // also hides the loading indicator.
        Message msg = mHandler.obtainMessage();
        msg.what = 22;
        msg.arg1 = status;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onIndexLoaded() { //可以跳转
        // The flag is set on the callback's own thread; only the marker refresh goes through the
        // handler.
        mCanSeek = true;
        mHandler.sendEmptyMessage(24);
    }

    @Override
    public void onPlayerStatus(int msgid) {
        // Posts the status id as both arg1 and arg2 under code 26.
        mHandler.sendMessage(mHandler.obtainMessage(26, msgid, msgid));
    }

    @Override
    public void onPrepared(boolean ok, int duration, long size) {
        // Only the duration is forwarded; the ok flag and the size are not used.
        Message msg = mHandler.obtainMessage();
        msg.what = 20;
        msg.arg1 = duration;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onPlayerInfo(int key) {

    }

    @Override
    public void onComplete() { //播放结束
        mHandler.sendEmptyMessage(23);
    }

    @Override
    public void onError(int err) { //出现错误
        Message msg = mHandler.obtainMessage();
        msg.what = 25;
        msg.arg1 = err;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onAudioStateChanged(boolean open) {

    }

    //释放资源
    private void releasePlayer() {
        // Nulling the field lets startPlayer and onDestroyView call this again without a second
        // release.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    //显示下载对话框
    private void showDownloadDialog(String message) {
        // Showing a dialog on a finishing or destroyed activity fails, so this returns without
        // showing anything in those cases.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (getActivity().isDestroyed()) {
            return;
        }
        // Hides the loading indicator so it does not stay up under the download dialog.
        hideLoading();
        mDownloadDialog = new DownloadProgressDialog(getActivity(), message);
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.setOnCancelAction(this::cancelDownload);
        // The key listener consumes every key, Back included, so the dialog closes only through
        // its cancel action or when the download completes or fails.
        mDownloadDialog.setOnKeyListener((DialogInterface.OnKeyListener) (dialog, keyCode, event) -> true);
        mDownloadDialog.show();
        mDownloadDialog.start();
    }

    //更新下载进度
    private void updateDownloadProgress(String text) {
        if (mDownloadDialog != null) {
            mDownloadDialog.setMessage(text);
        }
    }

    //关闭下载进度
    public void dismissDownloadDialog() {
        // Nulling the field stops later progress updates from reaching a closed dialog.
        if (mDownloadDialog != null) {
            mDownloadDialog.dismiss();
            mDownloadDialog = null;
        }
    }

    //点击下载
    private void onNavClick(View view) {
        requestDownloadPermission();
    }

    //获取下载权限
    private void requestDownloadPermission() {
        // If the write permission is already granted, the confirm dialog opens at once. Otherwise
        // a helper requests it, and a denial does nothing.
        if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            confirmDownload();
        } else {
            mPermissionRequester = new PermissionHelper(this);
            mPermissionRequester.setCallback(new PermissionCallback() {

                @Override
                public void onResult(boolean allow) {
                    if (allow) {
                        confirmDownload();
                    }
                }

                @Override
                public String getPermission() {
                    return Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }

            }).request(getHostActivity());
        }
    }

    //检查存储权限
    private void checkStoragePermissionAndPlay() { //检查读写权限
        showLoading(); //显示正在连接
        // playRecord is called here only when the write permission is already granted.
        if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mPlayer.playRecord(mFile, mChannel);
        }
    }

    //确认下载对话框
    private void confirmDownload() {
        //暂停
        if (mPlaying) {
            // Playback is paused before the confirm dialog opens, whichever button is pressed.
            mPlaying = false;
            mPlayer.pause();
            mPlayIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_play_light));
        }
        new AlertDialog.Builder(getHostActivity()).setTitle(getString(R.string.record_play_download_title))
                .setMessage(getString(R.string.record_play_download_message))
                .setPositiveButton(getString(R.string.record_play_download_confirm), (dialog, which) -> {
                    onDownloadConfirmed(dialog, which);
                }).setNegativeButton(getString(R.string.record_play_download_cancel), (dialog, which) -> {
            dialog.dismiss();
        }).show();
    }

    /**
     * Used as the dialog's cancel action; it closes the dialog, then stops the transfer.
     */
    private void cancelDownload() {
        dismissDownloadDialog();
        mDownloader.cancel();
    }

    private void onDownloadConfirmed(DialogInterface dialog, int which) {
        startDownload();
    }

    private void startDownload() {
        // Any earlier download is stopped and freed before it is replaced.
        if (mDownloader != null) { //停止下载
            mDownloader.cancel();
            mDownloader.release();
        }
        // The application context is used, so the downloader does not hold a reference to the host
        // activity.
        mDownloader = new RecordDownloader(App.getContext());
        // Uses the same server URL as the player and the same file and channel.
        mDownloader.start("http://" + mServer + ":7000", mFile, mChannel, new DownloadCallback() {

            @Override
            public void onProgress(int progress) { //下载进度
                // Each callback only posts a code, so the dialog is updated by the handler: 40
                // opens it, 41 updates it, and 42 or 43 closes it.
                mHandler.sendMessage(mHandler.obtainMessage(41, progress, progress));
            }

            @Override
            public void onComplete() {
                mHandler.sendEmptyMessage(42);
            }

            @Override
            public void onError(int err) {
                mHandler.sendMessage(mHandler.obtainMessage(43, err, err));
            }

            @Override
            public void onStart() {
                mHandler.sendEmptyMessage(40);
            }
        });
    }

    //停止播放
    private void pausePlayback() {
        // Ends an active recording and resets its label, so mRecording is false when onStart
        // builds the next player.
        if (mRecording) {
            mRecording = false;
            mPlayer.stopRecord();
            mRecordTV.setText(getString(R.string.hm_play_record));
        }
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    //获取错误信息
    private String getErrorText(int err) {
        // Codes not listed below keep the default text, which is "error " followed by the number.
        String text = "error " + err;
        switch (err) {
            case 10901:
                text = getString(R.string.cw_error_not_support_direct_mode);
                break;
            case 10902:
                text = getString(R.string.cw_error_not_support_p2p_mode);
                break;
            case 10903:
                text = getString(R.string.cw_error_not_support_transfer_mode);
                break;
            case 10910:
                text = getString(R.string.cw_error_play_window_is_null);
                break;
            case 10911:
                text = getString(R.string.cw_error_server_is_null);
                break;
            case 10912:
                text = getString(R.string.cw_error_stream_is_null);
                break;
            case 10913:
                text = getString(R.string.cw_error_token_is_null);
                break;
            case 10914:
                text = getString(R.string.cw_error_tid_is_null);
                break;
            case 10915:
                text = getString(R.string.cw_error_p2p_device_id_is_null);
                break;
            case 10930:
                text = getString(R.string.cw_error_connect_failed);
                break;
            case 10931:
                text = getString(R.string.cw_error_read_stream_error);
                break;
            case 10932:
                text = getString(R.string.cw_error_connect_timeout);
                break;
            case 10933:
                text = getString(R.string.cw_error_base_time_line_error);
                break;
            case 10934:
                text = getString(R.string.cw_error_p2p_request_real_failed);
                break;
            case 10935:
                text = getString(R.string.cw_error_p2p_request_talk_failed);
                break;
            case 10936:
                text = getString(R.string.cw_error_read_stream_protocol_error);
                break;
            case 10940:
                text = getString(R.string.cw_error_talk_audio_record_is_null);
                break;
            case 10941:
                text = getString(R.string.cw_error_talk_connect_error);
                break;
            case 10942:
                text = getString(R.string.cw_error_not_support_large_record_index);
                break;
            case 10943:
                text = getString(R.string.cw_error_capture_init_failed);
                break;
            case 10944:
                text = getString(R.string.cw_error_capture_decode_failed);
                break;
            case 10945:
                text = getString(R.string.cw_error_capture_compress_failed);
                break;
            case 10946:
                text = getString(R.string.cw_error_capture_enable);
                break;
            case 10921:
                text = getString(R.string.cw_error_parser_boundary_not_found);
                break;
            case 10920:
                text = getString(R.string.cw_error_parser_buffer_over_flow);
                break;
            case 10950:
                text = getString(R.string.cw_error_mixer_not_support);
                break;
            case 10951:
                text = getString(R.string.cw_error_mixer_write_failed);
                break;
        }
        return text;
    }

    private String formatTime(long second) {
        // Splits seconds into minutes and seconds, with each part padded to two digits: 125 gives
        // "02:05". Minutes are not wrapped into hours, so 3725 gives "62:05".
        int fen = (int) (second / 60);
        int miao = (int) (second - fen * 60);
        String strFen;
        if (fen < 10) {
            strFen = "0" + fen;
        } else {
            strFen = "" + fen;
        }
        String strMiao;
        if (miao < 10) {
            strMiao = "0" + miao;
        } else {
            strMiao = "" + miao;
        }
        return strFen + ":" + strMiao;
    }
}
