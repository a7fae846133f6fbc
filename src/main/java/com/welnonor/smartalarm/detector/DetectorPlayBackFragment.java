/*
 * Plays back the recorded video for a list of alarm linkages, one channel at a time, with a
 * channel list, play and pause, sound, loop and full-screen controls. The host passes the linkages
 * as arguments; onStart builds a fresh player and marks the online channels, and onResume starts
 * updateChannelInfo, which asks the linkage's server for the clip holding the alarm and hands its
 * fid to the player. Player callbacks only post numbered messages to the handler, and all flag and
 * UI changes driven by playback happen there. Button clicks read and write the same flags, and
 * they do nothing until the handler has set isReady. Choosing another channel stops the player,
 * clears these flags and runs the clip query again for that channel.
 */
package com.welnonor.smartalarm.detector;

import lib.media.core.player.PlayerListener;
import lib.media.core.player.StreamPlayer;
import lib.media.core.player.StreamPlayerFactory;
import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.Stream;
import com.welnonor.smartalarm.entity.tag.Clip;
import com.welnonor.smartalarm.entity.tag.ClipResult;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.JsonRequestTask;
import com.welnonor.smartalarm.frame.service.entity.message.Linkage;
import com.welnonor.smartalarm.frame.view.AlarmSeekBar;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.ChannelPicker;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 回放控制界面
 */

public class DetectorPlayBackFragment extends BaseFragment implements PlayerListener, SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.tb_alarm_log)
    BaseToolBar mToolbar;

    @BindView(R.id.tv_alarm_log_start)
    TextView mStartTV;//开始时间
    @BindView(R.id.tv_alarm_log_end)
    TextView mEndTV;//结束时间
    @BindView(R.id.tv_alarm_log_tip)
    TextView mTipTV;//提示
    @BindView(R.id.iv_alarm_log_cycle)
    ImageView mCycleFIV;//循环播放
    @BindView(R.id.iv_alarm_log_play)
    ImageView mPlayFIV;//播放/暂停
    @BindView(R.id.iv_alarm_log_voice)
    ImageView mVoiceIV;//开启/关闭声音
    @BindView(R.id.iv_alarm_log_full)
    ImageView mFullIV;//切换屏幕方向
    @BindView(R.id.iv_alarm_log_window)
    ImageView mAlarmWindowIV;//报警窗口

    @BindView(R.id.tv_alarm_log_control_channel_name)
    TextView mTopNameTV;//顶部栏通道名
    @BindView(R.id.tv_alarm_log_control_multi_channel)
    TextView mMultiChannelTV;//多通道
    @BindView(R.id.ll_alarm_log_control_top)
    LinearLayout mTopLinearLayout;//顶部布局
    @BindView(R.id.ll_alarm_log_control)
    LinearLayout mLinearLayout;//控制布局
    @BindView(R.id.fl_alarm_log)
    FrameLayout mFrameLayout;//视频窗口
    @BindView(R.id.rl_alarm_log)
    RelativeLayout mRelativeLayout;//顶层容器
    @BindView(R.id.sb_alarm_log_progress)
    AlarmSeekBar mSeekBar;//进度条

    @BindView(R.id.iv_detector_play_play_bg)
    ImageView mPlayIV;//播放按钮
    @BindView(R.id.iv_detector_play_image_bg)
    ImageView mImageIV;//回显图片
    @BindView(R.id.tv_detector_play_play)
    TextView mPlayTV;//播放/暂停
    @BindView(R.id.tv_detector_play_image)
    TextView mImageTV;//抓拍图片

    @BindView(R.id.lv_detector_play_channel)
    ListView mListView;//多通道列表


    /**
     * Created in onStart and set back to null by releasePlayer, so every use outside the
     * start/stop cycle checks it for null first.
     */
    private StreamPlayer player;//播放器
    private BaseListAdapter<Linkage> adapter;
    private ArrayList<Linkage> linkageList;//相关联的异常
    private Linkage currentLinkage;//当前异常
    private boolean isFullScreen = false;//是否是全屏
    private boolean isSeekable;//云录像可回放
    private boolean isPlaying;//正在播放
    private boolean isVoiceOn;//是否开启声音
    private boolean isCached;//视频已缓存
    /**
     * Gates every click in onClick. Echo mode sets it on message 20; cloud mode sets it only on
     * message 24, once the video is cached.
     */
    private boolean isReady;//播放准备就绪
    private boolean isCycling;//循环播放
    /**
     * Whole seconds from the clip start to the alarm, set in onReady. Zero means no alarm moment
     * is known, and the loop and alarm-window logic then stays off.
     */
    private int alarmOffset;//报警时刻在录像中的秒数
    private Animation showAnimation;//显示动画
    private Animation hideAnimation;//隐藏动画
    /**
     * Kept across onStop/onStart, so the same channel is shown again after the fragment restarts.
     */
    private int selectedIndex;//当前通道列表索引
    /**
     * Filled from the player the first time the snapshot page is opened, and cleared by
     * resetPlayState when the channel changes.
     */
    private ArrayList<String> cachedList;//离线回显图片列表

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // In echo mode playback is usable as soon as this arrives, so the buttons are
                // enabled and the snapshot button is shown. Cloud mode only shows the sound button
                // here and waits for message 24.
                case 20://缓存就绪\云录像连接成功
                    hideLoading();
                    mTipTV.setText(getString(R.string.alarm_log_tip_caching));
                    isPlaying = true;//开始播放
                    if (!isSeekable) {//回显模式
                        isReady = true;
                        mPlayFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_pause_light));
                        setPlayIcon(R.drawable.ic_play_pause);
                        mPlayTV.setText(getString(R.string.detector_play_pause));
                        mImageIV.setVisibility(View.VISIBLE);
                        mImageTV.setVisibility(View.VISIBLE);
                    } else {//云录像
                        mVoiceIV.setVisibility(View.VISIBLE);//显示声音按钮
                    }
                    break;
                // arg1 becomes both the bar maximum and the secondary progress, so progress from
                // message 22 must use the same unit, which formatTime treats as seconds.
                case 21://视频时长就绪
                    int duration = msg.arg1;
                    mSeekBar.setMax(duration);
                    mSeekBar.setSecondaryProgress(duration);
                    if (alarmOffset != 0 && alarmOffset + 2 <= duration) {//前后各2秒
                        // The range is in percent of the duration, using integer division. With
                        // alarmOffset 30 and duration 60 it is 28*100/60 = 46 to 32*100/60 = 53.
                        // An alarm within 2 seconds of the end leaves the range unset.
                        mSeekBar.setRange((alarmOffset - 2) * 100 / duration, (alarmOffset + 2) * 100 / duration);
                    }
                    mEndTV.setText(String.format("/%s", formatTime(duration)));//设置最大时长
                    break;
                case 22://视频播放时长
                    // The alarm-window marker shows for offsets from alarmOffset-2 to
                    // alarmOffset+2. With alarmOffset 30 it shows for offsets 28 to 32.
                    int offset = msg.arg1;
                    mSeekBar.setProgress(offset);
                    //处于报警时刻前后2秒内
                    if (alarmOffset != 0 && (alarmOffset - 2) <= offset && offset <= (alarmOffset + 2)) {
                        mAlarmWindowIV.setVisibility(View.VISIBLE);
                    } else {
                        mAlarmWindowIV.setVisibility(View.GONE);
                    }
                    mStartTV.setText(formatTime(offset));
                    // This is what keeps the loop going: with alarmOffset 30, reaching 32 pauses
                    // the player and seeks back to 28. The loop ends when a play click or a
                    // seek-bar drag clears isCycling.
                    if (isCycling && offset >= alarmOffset + 2) {
                        player.pause();//循环播放
                        player.seekTo(alarmOffset-2);
                    }
                    break;
                // Only the icons and isPlaying change here. The bar keeps its last progress, so a
                // later play click sees progress == max and restarts from 0.
                case 23://播放完成
                    mPlayFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_play_light));
                    setPlayIcon(R.drawable.ic_play_play);
                    mPlayTV.setText(getString(R.string.detector_play_play));
                    if (isSeekable) {//只有云存储视频播放完毕
                        isPlaying = false;
                        isVoiceOn = false;//关闭声音
                        if (player != null) {
                            player.closeVoice();
                        }
                        mVoiceIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_voice_close));
                    } else {//回显模式
                        isPlaying = false;
                    }
                    break;
                // Marks the cloud video as fully cached. This turns on dragging and looping in
                // cloud mode and enables the buttons through isReady.
                case 24://视频已缓存
                    isCached = true;
                    isReady = true;
                    mTipTV.setText(getString(R.string.alarm_log_tip_cached));
                    mPlayFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_pause_light));
                    setPlayIcon(R.drawable.ic_play_pause);
                    mPlayTV.setText(getString(R.string.detector_play_pause));
                    break;
                // All three flags are cleared, so the buttons stay inert until a new message 20 or
                // 24 arrives, for example after choosing a channel again.
                case 25://播放出错
                    isCached = false;
                    isPlaying = false;
                    isReady = false;
                    hideLoading();
                    int errorCode = msg.arg1;
                    showToast("error " + errorCode);
                    break;
            }
        }
    };

    /**
     * The list travels as a Serializable under the key "list", which onCreate reads back.
     */
    public static DetectorPlayBackFragment newInstance(ArrayList<Linkage> list) {
        DetectorPlayBackFragment fragment = new DetectorPlayBackFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", list);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments linkageList stays null, and onStart then returns right after building
        // the player.
        if (getArguments() != null) {
            //列表
            linkageList = (ArrayList<Linkage>) getArguments().getSerializable("list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detector_play_back, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.detector_play_back_title));
        initListView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new player is created on every start, and the previous one is released first.
        releasePlayer();
        initPlayer();//初始化播放器
        // With an empty list no channel is chosen, currentLinkage stays null and onResume does
        // nothing.
        if (linkageList == null || linkageList.size() <= 0) return;
        // A channel is marked online only when the device's sync variable for its channel reads
        // "true", in any case. Missing or other values leave the flag as it is, so an earlier true
        // is never cleared here.
        for (Linkage item : linkageList) {
            String tid = item.getTid();
            if (TextUtils.isEmpty(tid)) continue;
            String online = ThingsSDK.getSyncVar(tid, "sessions.1.runtime.devs.videos.ch" + item.getCh() + ".online");
            if (TextUtils.isEmpty(online)) continue;
            if (online.equalsIgnoreCase("true")) {
                item.setOnline(true);
            }
        }
        //显示当前选中的通道
        currentLinkage = linkageList.get(selectedIndex);
        // The adapter gets the list again on every start, so rows show the online flags that were
        // just refreshed.
        adapter.clear();
        adapter.addAll(linkageList);
    }

    private void initListView() {
        // The video area is sized 16:9 from the screen width. For a width of 1080 that is 1080/16
        // = 67, times 9 = 603 pixels.
        mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() / 16 * 9));
        mSeekBar.setOnSeekBarChangeListener(this);
        //摄像机列表
        adapter = new BaseListAdapter<Linkage>(getHostActivity(), new ArrayList<Linkage>(), R.layout.item_play_stream_channel) {
            // A row label is the device name, or the tid if the name is empty, followed by three
            // spaces and the channel name, or the channel prefix and the number if that name is
            // empty.
            @Override
            protected void convert(ViewHolder2 holder, Linkage item, final int position) {
                TextView channelNameTV = (TextView) holder.getView(R.id.tv_item_play_stream_channel_name);
                ImageView checkIV = (ImageView) holder.getView(R.id.iv_item_play_stream_channel);
                StringBuilder builder = new StringBuilder();
                if (TextUtils.isEmpty(item.getDeviceName())) {
                    builder.append(item.getTid());
                } else {
                    builder.append(item.getDeviceName());
                }
                if (TextUtils.isEmpty(item.getChannelName())) {
                    builder.append("   ").append(getString(R.string.device_play_channel)).append(item.getCh());
                } else {
                    builder.append("   ").append(item.getChannelName());
                }
                channelNameTV.setText(builder.toString());
                // Only the row at selectedIndex shows the check mark, so selectChannel must call
                // notifyDataSetChanged after changing the index.
                if (selectedIndex == position) {
                    checkIV.setVisibility(View.VISIBLE);
                    channelNameTV.setTextColor(getResources().getColor(R.color.text_title));
                } else {
                    checkIV.setVisibility(View.INVISIBLE);
                    channelNameTV.setTextColor(getResources().getColor(R.color.text_light));
                }
            }
        };
        mListView.setAdapter(adapter);
        // A row tap goes through selectChannel, the same path as the channel picker.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Linkage linkage = adapter.getItem(position);
                selectChannel(linkage, position);
            }
        });
    }

    private void initPlayer() {
        // Each new player gets the video container, the current app token and this fragment as its
        // listener. Later callbacks arrive through the PlayerListener methods below.
        player = StreamPlayerFactory.newPlayer();//播放器
        player.setContainer(mFrameLayout);
        player.setToken(getAppConfig().getToken());
        player.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart has just created the player, so it is not null here. The clip query is not run
        // at once but posted to the video frame with a 400 ms delay.
        if (currentLinkage != null) {
            player.addCacheServer(currentLinkage.getServer());
            mFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateChannelInfo();
                }
            }, 400);
        }
    }

    /**
     * 更新顶栏通道信息
     */
    private void updateChannelInfo() {
        // An offline channel only shows a toast. No clip query is made, so the player is not
        // started and the buttons stay inert.
        if (currentLinkage == null) return;
        if (!currentLinkage.isOnline()) {
            showToast(getString(R.string.alarm_play_back_channel_offline));
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(currentLinkage.getDeviceName())) {
            builder.append(currentLinkage.getDeviceName());
        } else {
            builder.append(currentLinkage.getTid());
        }
        // The top bar shows only the device part of the name. The toolbar title and the
        // multi-channel label get the channel part as well.
        mTopNameTV.setText(builder.toString());
        if (!TextUtils.isEmpty(currentLinkage.getChannelName())) {
            builder.append("   ").append(currentLinkage.getChannelName());
            mMultiChannelTV.setText(currentLinkage.getChannelName());
        } else {
            builder.append("   ").append(getString(R.string.device_play_channel)).append(currentLinkage.getCh());
            mMultiChannelTV.setText(getString(R.string.device_play_channel) + currentLinkage.getCh());
        }
        setToolbarTitle(builder.toString());
        // Every path that shows a channel ends here, so each resume or channel switch sends a new
        // clip request.
        queryClip();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only stops playback; the player itself is kept until onDestroyView or the next onStart.
        stopPlayer();//暂停播放
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePlayer();//释放播放器
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * 处理返回操作
     *
     * @return true表示已处理
     */
    @Override
    public boolean onBackPressed() {
        // In full screen, back first returns to the portrait layout and the fragment stays open; a
        // second back is passed on to the base class.
        if (isFullScreen) {//全屏时退回到半屏
            switchScreen();
            return true;
        } else {//非全屏正常退出
            return super.onBackPressed();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @OnClick({R.id.iv_alarm_log_full, R.id.tv_alarm_log_control_multi_channel,
            R.id.rl_alarm_log, R.id.iv_alarm_log_play, R.id.iv_alarm_log_voice,
            R.id.iv_alarm_log_cycle, R.id.iv_detector_play_play_bg, R.id.iv_detector_play_cycle_bg,
            R.id.iv_detector_play_image_bg})
    public void onClick(View view) {
        // Every button, even full screen and the channel picker, is ignored until playback is
        // ready and a player exists.
        if (!isReady) return;
        if (player == null) return;
        switch (view.getId()) {
            case R.id.iv_alarm_log_full://切换屏幕方向
                switchScreen();
                break;
            case R.id.iv_alarm_log_cycle://循环播放
            case R.id.iv_detector_play_cycle_bg:
                // Looping needs random seeks: in cloud mode the video must be cached, and in echo
                // mode an alarm moment must be known.
                if ((isSeekable && !isCached) || (!isSeekable && alarmOffset == 0)) {
                    showToast(getString(R.string.detector_alarm_log_cycle_play_tip));
                    return;
                }
                isPlaying = true;
                mPlayFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_pause_light));
                setPlayIcon(R.drawable.ic_play_pause);
                mPlayTV.setText(getString(R.string.detector_play_pause));
                startCycle();
                break;
            case R.id.tv_alarm_log_control_multi_channel://多通道
                showChannelPicker(view);
                break;
            case R.id.rl_alarm_log://显示/隐藏控制栏
                toggleControls();
                break;
            case R.id.iv_alarm_log_play://播放/暂停
            case R.id.iv_detector_play_play_bg:
                isCycling = false;//关闭循环播放
                // Cloud mode resumes by seeking to the bar position, not by calling resume. At the
                // end of the video, when progress equals max, it seeks to 0 to start over.
                if (isSeekable) {//云录像
                    if (isPlaying) {//暂停
                        isPlaying = false;
                        mPlayFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_play_light));
                        setPlayIcon(R.drawable.ic_play_play);
                        mPlayTV.setText(getString(R.string.detector_play_play));
                        player.pause();
                    } else {//播放
                        isPlaying = true;
                        mPlayFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_pause_light));
                        setPlayIcon(R.drawable.ic_play_pause);
                        mPlayTV.setText(getString(R.string.detector_play_pause));
                        if (mSeekBar.getProgress() == mSeekBar.getMax()) {//结束时从头开始播放
                            player.seekTo(0);
                        } else {
                            player.seekTo(mSeekBar.getProgress());
                        }
                    }
                } else {//本地缓存
                    // Echo mode continues with resume and seeks to 0 only when the bar stands at
                    // the end.
                    if (isPlaying) {//暂停
                        isPlaying = false;
                        mPlayFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_play_light));
                        setPlayIcon(R.drawable.ic_play_play);
                        mPlayTV.setText(getString(R.string.detector_play_play));
                        player.pause();
                    } else {//播放
                        isPlaying = true;
                        mPlayFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_pause_light));
                        setPlayIcon(R.drawable.ic_play_pause);
                        mPlayTV.setText(getString(R.string.detector_play_pause));
                        if (mSeekBar.getProgress() == mSeekBar.getMax()) {//结束时从头开始播放
                            player.seekTo(0);
                        }else{
                            player.resume();
                        }
                    }
                }
                break;
            case R.id.iv_alarm_log_voice://声音开关
                // Sound can be toggled only while playing. Message 23 switches it off again when a
                // cloud video ends.
                if (isPlaying) {
                    if (isVoiceOn) {//关闭
                        isVoiceOn = false;
                        player.closeVoice();
                        mVoiceIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_voice_close));
                    } else {//打开
                        isVoiceOn = true;
                        player.openVoice();
                        mVoiceIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_voice_open));
                    }
                }
                break;
            // Stops the player and opens the snapshot page. The play icons are reset first, so
            // they show the stopped state when the user comes back.
            case R.id.iv_detector_play_image_bg:
                isPlaying = false;
                player.stop();
                mPlayFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_play_light));
                setPlayIcon(R.drawable.ic_play_play);
                mPlayTV.setText(getString(R.string.detector_play_play));
                showImage();
                break;
        }
    }

    @OnTouch({R.id.tv_alarm_log_control_multi_channel, R.id.iv_alarm_log_play, R.id.iv_detector_play_play_bg,
            R.id.iv_alarm_log_voice, R.id.iv_alarm_log_full, R.id.iv_alarm_log_cycle,
            R.id.iv_detector_play_image_bg, R.id.iv_detector_play_cycle_bg})
    public boolean onTouch(View view, MotionEvent event) {
        // On a press, the view scales to 94% and back over 100 ms.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int duration = 100;
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.94f, 1.0f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.94f, 1.0f);
            ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY).setDuration(duration).start();
        }
        // Returning false leaves the touch unconsumed, so the OnClick handler still runs.
        return false;
    }

    /**
     * 进度显示
     */
    @Override
    public void onProgress(int progress) {
        // Runs on the player's callback thread; the offset goes through arg1 to case 22 of the
        // handler.
        Message msg = handler.obtainMessage();
        msg.what = 22;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    @Override
    public void onFullDisplay(boolean isFullDisplay) {

    }

    @Override
    public void onCached() {
        // Posts message 24, so caching is marked and the buttons are enabled on the handler's
        // thread.
        handler.sendEmptyMessage(24);
    }

    /**
     * 数据就绪状态
     */
    @Override
    public void onReady(boolean seekable, int width, long startTime) {
        // isSeekable is set right here in the callback, before message 20 reaches the handler, so
        // the handler reads the mode the player reported.
        isSeekable = seekable;
        // The cast binds before the division, so the millisecond gap between the alarm time and
        // the clip start is narrowed to int and then cut to whole seconds. For example, 1000030500
        // − 1000000000 = 30500 ms gives 30. An alarm time that does not parse leaves the offset
        // 0, which the handler treats as no known alarm moment.
        try {
            alarmOffset = (int) (Long.parseLong(currentLinkage.getTimeAlarm()) - startTime) / 1000;//异常时刻
        } catch (NumberFormatException e) {
            alarmOffset = 0;
        }
        Message msg = handler.obtainMessage();
        msg.what = 20;
        handler.sendMessage(msg);
    }

    /**
     * 视频时长
     */
    @Override
    public void onDuration(int duration) {
        // The duration travels through arg1 to case 21, where it sets the bar maximum and the end
        // label.
        Message msg = handler.obtainMessage();
        msg.what = 21;
        msg.arg1 = duration;
        handler.sendMessage(msg);
    }

    @Override
    public void onComplete() {
        handler.sendEmptyMessage(23);//播放结束
    }

    @Override
    public void onError(int errCode) {
        Message msg = handler.obtainMessage();
        msg.what = 25;
        msg.arg1 = errCode;
        handler.sendMessage(msg);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //回显模式或云录像已缓存时可使用拖动功能
        if (isSeekable && !isCached) return;
        int progress = seekBar.getProgress();
        // A finished drag counts as playing and ends any loop, so the icons switch to the pause
        // state even when playback was paused before.
        player.seekTo(progress);
        isPlaying = true;
        isCycling = false;
        mPlayFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_pause_light));
        setPlayIcon(R.drawable.ic_play_pause);
        mPlayTV.setText(getString(R.string.detector_play_pause));
    }

    /**
     * 切换屏幕状态
     */
    private void switchScreen() {
        // Toggles FLAG_FULLSCREEN together with the requested orientation. The toolbar is shown
        // only in portrait; the loop button, play button and top bar are shown only in landscape.
        final WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
        if (isFullScreen) {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mToolbar.setVisibility(View.VISIBLE);
            mCycleFIV.setVisibility(View.GONE);
            mPlayFIV.setVisibility(View.GONE);
            mTopLinearLayout.setVisibility(View.GONE);
            // The smaller screen side is used, since the screen may still report landscape sizes
            // when this runs. For 1080 by 1920 the height is 1080/16*9 = 603.
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16 * 9));
            isFullScreen = false;
        } else {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mToolbar.setVisibility(View.GONE);
            mCycleFIV.setVisibility(View.VISIBLE);
            mPlayFIV.setVisibility(View.VISIBLE);
            mTopLinearLayout.setVisibility(View.VISIBLE);
            // Height is passed as the width and width as the height, so the container fills the
            // screen after it turns to landscape.
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth()));
            isFullScreen = true;
        }
    }

    /**
     * Show/hide the media controls.
     */
    private void toggleControls() {
        // The top bar is toggled only in full screen, because in portrait switchScreen keeps it
        // hidden.
        if (mLinearLayout.getVisibility() == View.VISIBLE) {
            mLinearLayout.setVisibility(View.GONE);
            hideView(mLinearLayout);
            if (isFullScreen) {
                mTopLinearLayout.setVisibility(View.GONE);
                hideView(mTopLinearLayout);
            }
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
            showView(mLinearLayout);
            if (isFullScreen) {
                mTopLinearLayout.setVisibility(View.VISIBLE);
                showView(mTopLinearLayout);
            }
        }
    }

    /**
     * 将时间格式化为分钟:秒
     */
    private String formatTime(int time) {
        String str;
        // Whole seconds become zero-padded minutes and seconds: 125 gives "02:05". Minutes are not
        // capped, so 6000 gives "100:00".
        int minute = time / 60;
        int second = time - minute * 60;
        str = (minute < 10 ? "0" + minute : "" + minute) + ":" + (second < 10 ? "0" + second : "" + second);
        return str;
    }

    /**
     * 显示View
     */
    private void showView(View view) {
        // Loaded on first use and then shared by every view shown or hidden.
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.anim_show_view_alpha);
        }
        view.startAnimation(showAnimation);
    }

    /**
     * 隐藏View
     */
    private void hideView(View view) {
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.anim_hide_view_alpha);
        }
        view.startAnimation(hideAnimation);
    }

    /**
     * 选择通道
     */
    private void selectChannel(Linkage linkage, int position) {
        // Picking the channel that is already shown does nothing; the check is by reference, not
        // by value.
        if (linkage == currentLinkage) return;
        selectedIndex = position;//更新索引
        currentLinkage = linkage;//选定新选项
        adapter.notifyDataSetChanged();
        //重置
        resetPlayState();
    }

    /**
     * 重置播放状态
     */
    private void resetPlayState() {
        // Stops the old stream before the flags are cleared, so no state from the previous channel
        // carries over into the new one.
        stopPlayer();
        isSeekable = false;
        isPlaying = false;
        isVoiceOn = false;
        isCached = false;
        isReady = false;
        // Forces showImage to read a new image list from the player for the newly chosen channel.
        cachedList = null;
        mPlayFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_pause_light));
        setPlayIcon(R.drawable.ic_play_pause);
        mPlayTV.setText(getString(R.string.detector_play_pause));
        mVoiceIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_voice_close));
        mVoiceIV.setVisibility(View.GONE);
        mImageIV.setVisibility(View.INVISIBLE);
        mImageTV.setVisibility(View.INVISIBLE);
        // Starts the clip query for the new currentLinkage, which plays it if a clip is found.
        updateChannelInfo();
    }

    /**
     * 停止播放
     */
    private void stopPlayer() {
        // Clearing isCycling here stops case 22 of the handler from seeking back after the stop.
        // Sound is closed before stopping.
        isPlaying = false;
        isCycling = false;
        if (player != null) {
            player.closeVoice();
            player.stop();
        }
    }

    /**
     * 释放播放器
     */
    private void releasePlayer() {
        if (player != null) {
            // Nulls the field so that onStart creates a new player and the null checks elsewhere
            // skip calls on it.
            player.release();
            player = null;
        }
    }

    /**
     * 有存储权限时开始播放
     */
    private void startPlaybackIfPermitted() {
        if (player == null) return;
        // Without write storage permission the player is not started at all. No callback arrives,
        // so isReady stays false and the buttons stay inert.
        if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {//有权限
            player.play(currentLinkage.getFid(), currentLinkage.getStart(), currentLinkage.getDuration());
        }
    }

    /**
     * 查询录像
     */
    private void queryClip() {
        // A linkage without an eid cannot be looked up. It gets a toast, and no loading indicator
        // is shown.
        String eid = currentLinkage.getEid();
        if (TextUtils.isEmpty(eid)) {
            showToast(getString(R.string.alarm_eid_empty));
            return;
        }
        //数据请求中
        showLoading(getString(R.string.detector_alarm_log_loading));
        // The request goes to the linkage's own server and selects clips by the tag pair
        // eid=<eid>, with the app token as a query parameter.
        String url = currentLinkage.getServer() + "/cms/query-clip-by-tag";
        String token = getAppConfig().getToken();
        try {
            // If the encoding fails, the raw eid is used in the query as it is.
            eid = URLEncoder.encode(eid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The anonymous task shows loading on start and hides it on finish, so the indicator is
        // cleared on both success and failure.
        new JsonRequestTask<ClipResult>(url + "?tag-name=eid&tag-value=" + eid + "&token=" + token) {

            @Override
            protected void onFinish(int requestNo) {
                super.onFinish(requestNo);
                hideLoading();
            }

            @Override
            protected void onStart(int requestNo) {
                super.onStart(requestNo);
                showLoading();
            }

            @Override
            protected void onFailure(int resultCode) {
                super.onFailure(resultCode);
                showToast(getString(R.string.alarm_search_failed) + " " + resultCode);
            }

            @Override
            protected void onFailure(int requestNo, String url, Object requestData, Exception e, int timeoutMax, long timeout) {
                super.onFailure(requestNo, url, requestData, e, timeoutMax, timeout);
                showToast(e.getMessage());
            }

            @Override
            protected void onSuccess(ClipResult result) {
                super.onSuccess(result);
                // First finds the stream key for this device and channel, then the clip on that
                // stream that holds the alarm moment, and falls back to the first clip in the
                // list.
                Clip item = null;
                if (result != null) {
                    Map<String, Stream> streams = result.getStreams();
                    String streamKey = null;
                    if (streams != null) {
                        //查找与当前选择的设备一致的stream
                        for (String key : streams.keySet()) {
                            Stream stream = streams.get(key);
                            // A stream matches when its timeline equals the tid and its device
                            // video name, with "ch" removed, equals the channel number.
                            if (stream != null && stream.getTimeline() != null
                                    && stream.getTimeline().equals(currentLinkage.getTid())) {
                                if (stream.getMeta() != null && stream.getMeta().getDev() != null) {
                                    String videoChannel = stream.getMeta().getDev().getVideos();
                                    if (videoChannel == null) continue;
                                    // For example "ch2" becomes "2", which matches a linkage whose
                                    // getCh() is 2.
                                    videoChannel = videoChannel.replace("ch", "");
                                    if (videoChannel.equals(String.valueOf(currentLinkage.getCh()))) {
                                        streamKey = key;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // If no stream matched, streamKey stays null and every clip with a stream is
                    // skipped, so only the fallback to the first clip remains.
                    List<Clip> clips = result.getClips();
                    if (clips != null) {
                        // An alarm time that does not parse stays 0, so in practice only the
                        // first-clip fallback can pick a clip.
                        long alarmTime = 0;
                        try {
                            alarmTime = Long.parseLong(currentLinkage.getTimeAlarm());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        long timeLength = 0;
                        // Clips must match the tid as track and the stream key found above, and
                        // have both a start and an end time.
                        for (Clip clip : clips) {//查找与通道匹配并且异常事件发生前最后一条记录
                            if (clip == null) continue;
                            if (clip.getTrack() == null || !clip.getTrack().equals(currentLinkage.getTid())) {//与设备匹配
                                continue;
                            }
                            if (clip.getStream() == null || !clip.getStream().equals(streamKey)) {//与通道匹配
                                continue;
                            }
                            String clipStart = clip.getTs_from();
                            String clipEnd = clip.getTs_to();
                            if (TextUtils.isEmpty(clipStart) || TextUtils.isEmpty(clipEnd)) continue;
                            long tsFrom = TimeUtils.parseTime(clipStart);
                            long tsTo = TimeUtils.parseTime(clipEnd);
                            // Of the clips that contain the alarm, the one starting closest before
                            // it wins. With clips 900–1100 and 950–1200 and an alarm at 1000, the
                            // gaps are 100 and 50, so the second clip is chosen.
                            if (tsFrom <= alarmTime && alarmTime <= tsTo) {//报警时刻在区间内
                                long timeToAlarm = alarmTime - tsFrom;
                                // The strict comparison keeps the earlier clip in the list when
                                // two gaps are equal.
                                if (item == null || timeToAlarm < timeLength) {
                                    item = clip;
                                    timeLength = timeToAlarm;
                                }
                            }
                        }
                        // When no clip contains the alarm, the first returned clip is played
                        // anyway.
                        if (item == null && clips.size() > 0) {
                            item = clips.get(0);
                        }
                    }
                }
                // The chosen fid is stored on the linkage, and startPlaybackIfPermitted passes it
                // to the player with the linkage's start and duration.
                if (item != null) {
                    currentLinkage.setFid(item.getFid());
                    startPlaybackIfPermitted();//开始播放
                } else {
                    showToast(getString(R.string.device_detail_not_found_linkage));
                }
            }

        }.execute();
    }


    /**
     * 显示抓拍图片
     */
    private void showImage() {
        // The image list is read only while a player exists; without one, a null list is passed
        // on.
        if (cachedList == null) {//缓存回显列表
            if (player != null) {
                // The image list is taken from the player once and reused on later visits to the
                // same channel.
                cachedList = player.getImageList();
            }
        }
        stopPlayer();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tid", currentLinkage.getTid());
        // The alarm offset in seconds is sent under the key "timestamp", and the images under
        // "list".
        bundle.putInt("timestamp", alarmOffset);
        bundle.putSerializable("list", cachedList);
        getHostActivity().switchFragment(DetectorImageFragment.newInstance(bundle), true);
    }

    /**
     * 开始循环播放
     */
    private void startCycle() {
        // Repeated loop clicks do nothing while a loop is running. Pausing and seeking to
        // alarmOffset-2 starts the window that case 22 of the handler keeps repeating; with
        // alarmOffset 30 that seek goes to 28.
        if (isCycling) return;
        player.pause();
        isCycling = true;
        player.seekTo(alarmOffset-2);
    }

    /**
     * 设置播放按钮图标
     */
    private void setPlayIcon(@DrawableRes int resId) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the icon would not show.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mPlayTV.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 显示通道选择器
     */
    private void showChannelPicker(View anchor) {
        // The picker uses the same label format as the list rows and opens at the anchor with the
        // anchor's own width and height.
        int selected = selectedIndex;
        final ChannelPicker<Linkage> picker = new ChannelPicker<>(getHostActivity());
        picker.setData(linkageList, selected)
                .setCallback(new ChannelPicker.ItemCallback<Linkage>() {
                    @Override
                    public String getLabel(Linkage item) {
                        StringBuilder builder = new StringBuilder();
                        if (TextUtils.isEmpty(item.getDeviceName())) {
                            builder.append(item.getTid());
                        } else {
                            builder.append(item.getDeviceName());
                        }
                        if (TextUtils.isEmpty(item.getChannelName())) {
                            builder.append("   ").append(getString(R.string.device_play_channel)).append(item.getCh());
                        } else {
                            builder.append("   ").append(item.getChannelName());
                        }
                        return builder.toString();
                    }

                    @Override
                    public void onSelected(Linkage item, int position) {
                        // A pick goes through selectChannel, so choosing the current channel does
                        // nothing here either.
                        selectChannel(item, position);
                    }
                })
                .show(anchor, anchor.getWidth(), anchor.getHeight());
    }

}
