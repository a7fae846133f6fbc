/*
 * Lists the recording files for one device from its storage directory and plays the selected file
 * in an embedded stream player, with play/pause, sound, seek and full-screen controls. Fragment
 * callbacks run in order: onCreate reads the arguments, onActivityCreated builds the views,
 * onStart creates a fresh player, and onResume starts a background load. The load thread and the
 * PlayerListener callbacks never touch views themselves; they post messages to one Handler, which
 * updates the list, seek bar, time labels and the started/playing/prepared flags. Tapping a row
 * stops playback and posts a prepare message that starts play() 1.5 s later.
 */
package com.welnonor.smartalarm.detector;

import lib.media.core.player.PlayerListener;
import lib.media.core.player.StreamPlayer;
import lib.media.core.player.StreamPlayerFactory;
import lib.media.core.storage.StorageUtils;
import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.TimeUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LocalRecordFragment extends BaseFragment implements PlayerListener, SeekBar.OnSeekBarChangeListener {
    private BaseListAdapter<File> fileAdapter;
    private StreamPlayer player;
    /**
     * Set by progress and started messages and cleared by complete and error messages.
     */
    private boolean started;
    /**
     * Set only when the player reports onPrepared, and cleared on onStop and on each new row tap;
     * it gates resume and seeking.
     */
    private boolean prepared;
    private boolean playing;
    /**
     * Starts false and is changed only by the voice button.
     */
    private boolean voiceOpen;
    private String targetId;
    private String deviceName;
    /**
     * Shared by the play button (800 ms window) and the seek bar (2000 ms window), so a tap on one
     * can make the other reject its next action.
     */
    private long lastClickTime;
    private boolean fullScreen = false;

    @BindView(R.id.tb_local_record_list)
    BaseToolBar mToolbar;

    @BindView(R.id.lv_local_record_list)
    ListView mListView;

    @BindView(R.id.view_local_record_empty)
    View mEmptyView;

    @BindView(R.id.rl_local_record)
    RelativeLayout mRelativeLayout;

    @BindView(R.id.fl_local_record)
    FrameLayout mFrameLayout;

    @BindView(R.id.sb_local_record_progress)
    SeekBar mSeekBar;

    @BindView(R.id.tv_local_record_start)
    TextView mStartTV;

    @BindView(R.id.tv_local_record_end)
    TextView mEndTV;

    @BindView(R.id.iv_local_record_play)
    ImageView mPlayIV;

    @BindView(R.id.iv_local_record_voice)
    ImageView mVoiceIV;

    @BindView(R.id.iv_local_record_full)
    ImageView mFullIV;

    @OnClick({R.id.iv_local_record_play, R.id.iv_local_record_voice, R.id.iv_local_record_full})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_local_record_play:
                // A rejected tap still resets lastClickTime, so rapid tapping keeps being refused:
                // taps at 0, 500 and 1200 ms give accepted, rejected, rejected (1200 - 500 = 700 <
                // 800).
                if ((System.currentTimeMillis() - lastClickTime) < 800) {
                    showToast(getString(R.string.operating_frequency_tip));
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                if (playing) {
                    playing = false;
                    player.pause();
                    mPlayIV.setImageResource(R.drawable.ic_play_play_light);
                } else {
                    // Before onPrepared has arrived, a tap does nothing except update the click
                    // time.
                    if (prepared) {
                        playing = true;
                        player.resume();
                        mPlayIV.setImageResource(R.drawable.ic_play_pause_light);
                    }
                }
                break;
            case R.id.iv_local_record_voice:
                // Needs a live player, which exists only between onStart and onDestroyView.
                if (voiceOpen) {
                    voiceOpen = false;
                    player.closeVoice();
                    mVoiceIV.setImageResource(R.drawable.ic_play_voice_close);
                } else {
                    voiceOpen = true;
                    player.openVoice();
                    mVoiceIV.setImageResource(R.drawable.ic_play_voice_open);
                }
                break;
            case R.id.iv_local_record_full:
                switchScreen();
                break;
            default:
                break;
        }
    }

    @OnTouch({R.id.iv_local_record_play, R.id.iv_local_record_voice, R.id.iv_local_record_full})
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A short press feedback that shrinks the view to 94% and back over 100 ms.
                ObjectAnimator.ofPropertyValuesHolder(v,
                        PropertyValuesHolder.ofFloat("scaleX", 1f, 0.94f, 1f),
                        PropertyValuesHolder.ofFloat("scaleY", 1f, 0.94f, 1f))
                        .setDuration(100).start();
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }

    /**
     * Picks the largest unit whose integer quotient is at least 1; for example, 1572864 bytes
     * gives 1572864 / 1048576 = 1, so the result is "1.50 MB", and 500 gives "500 B".
     */
    private String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size / (1024 * 1024 * 1024) >= 1) {
            return df.format((float) size / (1024 * 1024 * 1024)) + " GB";
        } else if (size / (1024 * 1024) >= 1) {
            return df.format((float) size / (1024 * 1024)) + " MB";
        } else if (size / 1024 >= 1) {
            return df.format((float) size / 1024) + " KB";
        } else {
            return size + " B";
        }
    }

    /**
     * Treats the value as seconds and gives zero-padded mm:ss with minutes uncapped, so 125 gives
     * "02:05" and 3700 gives "61:40".
     */
    private String formatDuration(int duration) {
        int min = duration / 60;
        int sec = duration - min * 60;
        String minS = min < 10 ? ("0" + min) : ("" + min);
        String secS = sec < 10 ? ("0" + sec) : ("" + sec);
        return minS + ":" + secS;
    }

    private void switchScreen() {
        // Leaving full screen restores a 16:9 height from the shorter screen side, since the
        // orientation may not have switched back yet; with 1080, the integer division gives 1080 /
        // 16 = 67 and 67 * 9 = 603.
        if (fullScreen) {
            WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mToolbar.setVisibility(View.VISIBLE);
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16 * 9));
            fullScreen = false;
        } else {
            // Entering full screen sets the container width to the screen height and its height to
            // the screen width, which swaps the two measured sides for landscape.
            WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mToolbar.setVisibility(View.GONE);
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenHeight(),
                    ScreenUtils.getScreenWidth()));
            fullScreen = true;
        }
    }

    private void setupViews() {
        // The first layout is portrait, so the height comes from the width; 1080 gives 603 after
        // the integer division.
        mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.getScreenWidth() / 16 * 9));
        mSeekBar.setOnSeekBarChangeListener(this);
        setupFileList();
    }

    private void initPlayer() {
        // Attaches the player to mFrameLayout and registers this fragment for its callbacks.
        player = StreamPlayerFactory.create();
        player.attachTo(mFrameLayout);
        player.setPlayerListener(this);
    }

    /**
     * Runs on the loading thread and only posts messages. A missing directory or a listFiles
     * failure (null) sends no list.
     */
    private void loadRecordFiles() {
        // The directory is chosen by targetId, so each device has its own folder.
        String dirPath = StorageUtils.getRecordDir(getContext(), targetId);
        File dir = new File(dirPath);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                Message msg = handler.obtainMessage();
                msg.obj = files;
                msg.what = MSG_LOADED_FILE_LIST;
                handler.sendMessage(msg);
            }
        }
        // Sent every time, so the indicator started in startLoading is hidden even when no list
        // message was sent.
        handler.sendEmptyMessage(MSG_LOADED_COMPLETED);
    }

    /**
     * The "tid" and "name" keys must match the ones onCreate reads.
     */
    public static LocalRecordFragment newInstance(String targetId, String deviceName) {
        LocalRecordFragment fragment = new LocalRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tid", targetId);
        bundle.putString("name", deviceName);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void startLoading() {
        showLoading();
        // A new thread is started on each resume, so the list is reloaded every time the fragment
        // comes back.
        Thread loadingThread = new Thread(() -> loadRecordFiles());
        loadingThread.start();
    }

    private void setupFileList() {
        fileAdapter = new BaseListAdapter<File>(getHostActivity(), new ArrayList<>(),
                R.layout.item_local_record_list) {
            @Override
            protected void convert(ViewHolder2 holder, File item, int position) {
                String fileName = fileAdapter.getItem(position).getName();
                // The file name is a timestamp followed by a four-character extension
                String dateStr = fileName.substring(0, fileName.length() - 4);
                // A name whose part before the last four characters is not digits makes parseLong
                // throw while the row is bound.
                long date = Long.parseLong(dateStr);
                holder.setText(R.id.tv_local_record_list_name, TimeUtils.formatTime(date));
                holder.setText(R.id.tv_local_record_list_size, formatFileSize(item.length()));
            }
        };
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(fileAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops the current file and clears prepared first, so resume and seek are refused
                // until the new file reports onPrepared.
                String filePath = fileAdapter.getItem(position).getAbsolutePath();
                player.stop();
                prepared = false;
                showLoading();
                Message msg = handler.obtainMessage();
                msg.what = MSG_PLAYER_PREPOOL_PREPARE;
                msg.obj = filePath;
                // The delay is removed in onDestroyView so play() cannot run on a released player.
                handler.sendMessageDelayed(msg, 1500L);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // While in full screen, Back only leaves full screen and consumes the event.
        if (fullScreen) {
            switchScreen();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onBuffering(int position) {
    }

    @Override
    public void onProgress(int position) {
        // Player callbacks are passed to the Handler so that view updates run on that Handler's
        // thread.
        Message msg = handler.obtainMessage();
        msg.what = MSG_PLAYER_STATUS_PROGRESS;
        msg.arg1 = position;
        handler.sendMessage(msg);
    }

    @Override
    public void onVoiceChanged(boolean open) {
    }

    @Override
    public void onPrepared() {
        handler.sendEmptyMessage(MSG_PLAYER_STATUS_PREPARED);
    }

    @Override
    public void onStarted(boolean fluency, int duration, long moreDuration) {
        // Only the duration is forwarded; fluency and moreDuration are ignored.
        Message msg = handler.obtainMessage();
        msg.what = MSG_PLAYER_STATUS_STARTED;
        msg.arg1 = duration;
        handler.sendMessage(msg);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A tighter 2000 ms window on the shared click time, which also resets on rejection.
        if ((System.currentTimeMillis() - lastClickTime) < 2000) {
            showToast(getString(R.string.detector_alarm_log_operating_frequency));
            lastClickTime = System.currentTimeMillis();
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (prepared) {
            // The progress uses the same units as the max set from the start duration, so it goes
            // straight to seekTo; the next progress message hides the loading indicator.
            int pos = seekBar.getProgress();
            logger.debug("seekTo progress:" + pos);
            player.seekTo(pos);
            showLoading();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to a generic title when no device name was passed.
        if (TextUtils.isEmpty(deviceName)) {
            setToolbarTitle(getString(R.string.device_item_menu_local_record));
        } else {
            setToolbarTitle(deviceName);
        }
        setupViews();
        EventTracker.getInstance().track(212);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            targetId = getArguments().getString("tid");
            deviceName = getArguments().getString("name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_record, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeMessages(MSG_PLAYER_PREPOOL_PREPARE);
        // The player is nulled here, and onStart makes a new one before any further use.
        player.release();
        player = null;
    }

    @Override
    public void onError(int what) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_PLAYER_STATUS_ERROR;
        msg.arg1 = what;
        handler.sendMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the directory on every resume so new recordings appear.
        startLoading();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any earlier player is released before a new one is attached, so there is never more than
        // one player in mFrameLayout.
        if (player != null) {
            player.release();
        }
        initPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        // prepared is cleared because the stopped file must be prepared again before resume or
        // seek.
        player.stop();
        prepared = false;
    }

    @Override
    public void onComplete() {
        handler.sendEmptyMessage(MSG_PLAYER_STATUS_COMPLETE);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * The what codes only need to be distinct; their meaning is fixed by the switch in handler.
     */
    private static final int MSG_PLAYER_STATUS_STARTED = 20;

    private static final int MSG_PLAYER_PREPOOL_PREPARE = 9;

    private static final int MSG_LOADED_COMPLETED = 11;

    private static final int MSG_LOADED_FILE_LIST = 10;

    private static final int MSG_PLAYER_STATUS_PROGRESS = 22;

    private static final int MSG_PLAYER_STATUS_COMPLETE = 23;

    private static final int MSG_PLAYER_STATUS_PREPARED = 24;

    private static final int MSG_PLAYER_STATUS_ERROR = 25;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PLAYER_PREPOOL_PREPARE:
                    hideLoading();
                    String filePath = (String) msg.obj;
                    // Without the storage permission nothing plays, and the loading indicator has
                    // already been hidden.
                    if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        player.play(filePath);
                    }
                    break;
                case MSG_LOADED_COMPLETED:
                    hideLoading();
                    break;
                case MSG_LOADED_FILE_LIST:
                    File[] files = (File[]) msg.obj;
                    // Arrays.asList is backed by the array, so the reverse reorders it in place;
                    // listFiles promises no order, so this gives the reverse of the listing order
                    // and does not sort.
                    List<File> list = Arrays.asList(files);
                    Collections.reverse(list);
                    // Clearing first makes each load replace the list instead of adding to it.
                    fileAdapter.clear();
                    fileAdapter.addAll(list);
                    break;
                case MSG_PLAYER_STATUS_PROGRESS:
                    started = true;
                    hideLoading();
                    int progress = msg.arg1;
                    // Clamps reports that run past the duration; with max 60 and progress 62, the
                    // bar shows 60 and the label "01:00".
                    if (progress > mSeekBar.getMax()) progress = mSeekBar.getMax();
                    mSeekBar.setProgress(progress);
                    String progressString = formatDuration(progress);
                    mStartTV.setText(progressString);
                    break;
                case MSG_PLAYER_STATUS_STARTED:
                    started = true;
                    playing = true;
                    hideLoading();
                    mPlayIV.setImageResource(R.drawable.ic_play_pause_light);
                    int total = msg.arg1;
                    mSeekBar.setMax(total);
                    // The secondary bar is filled to the end because the whole local file is
                    // already available.
                    mSeekBar.setSecondaryProgress(total);
                    String durationString = formatDuration(total);
                    mEndTV.setText(" / " + durationString);
                    break;
                case MSG_PLAYER_STATUS_COMPLETE:
                    started = false;
                    playing = false;
                    mPlayIV.setImageResource(R.drawable.ic_play_play_light);
                    break;
                case MSG_PLAYER_STATUS_PREPARED:
                    prepared = true;
                    break;
                case MSG_PLAYER_STATUS_ERROR:
                    started = false;
                    playing = false;
                    mPlayIV.setImageResource(R.drawable.ic_play_play_light);
                    int what = msg.arg1;
                    showToast("error " + what);
                    break;
                default:
                    break;
            }
        }
    };
}
