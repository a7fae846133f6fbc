/*
 * Plays one local video file with MediaPlayer onto a SurfaceView, with a seek bar, elapsed and
 * total time labels, and a full-screen toggle. onCreate reads the path. onActivityCreated sizes
 * the video area to 16:9, creates the player with this fragment as every listener, and starts
 * asynchronous preparation. onPrepared starts playback and sets the seek bar maximum and end time
 * in whole seconds. While playing, a java.util.Timer ticks every 10 ms on its own thread: it
 * copies the position to the seek bar and posts a message so the handler updates the elapsed label
 * on the main thread. onPause and onResume pause and resume playback, and onDestroyView releases
 * the player.
 */
package com.welnonor.smartalarm.lc;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.welnonor.smartalarm.util.ScreenUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * description：乐橙播放本地录像
 */
public class LCVideoFragment extends BaseFragment implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener, SeekBar.OnSeekBarChangeListener {

  @BindView(R.id.rl_lc_video)
  RelativeLayout mRelativeLayout;
  @BindView(R.id.sv_more_lc_video)
  SurfaceView mSurfaceView;
  @BindView(R.id.pb_more_lc_video)
  ProgressBar mProgressBar;
  @BindView(R.id.ll_lc_video_menu)
  LinearLayout mLinearLayout;
  @BindView(R.id.tv_lc_video_start_time)
  TextView mStartTimeTV;
  @BindView(R.id.sb_more_lc_video)
  SeekBar mTimeProgress;
  @BindView(R.id.tv_lc_video_end_time)
  TextView mEndTimeTV;
  @BindView(R.id.iv_lc_video_full_screen)
  ImageView mFullscreenIV;

  /**
   * Created in setupPlayer, and released and set to null in onDestroyView.
   */
  private MediaPlayer mediaPlayer;
  private String filePath;
  /**
   * Set in onPrepared and reset in onDestroyView. It gates seeking in onStopTrackingTouch, since
   * MediaPlayer rejects seekTo before preparation.
   */
  private boolean prepared = false;
  /**
   * Position in milliseconds, written by the timer thread in updateProgress and read by the
   * handler.
   */
  private int playPosition;
  /**
   * The no-argument Handler uses the looper of the thread that builds the fragment, so
   * handleMessage runs there, the main thread, where TextViews may be changed.
   */
  @SuppressLint("HandlerLeak") private Handler messageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 1) { //handler传来的进度消息
        // The position is converted from milliseconds to seconds, so 75000 ms shows as "01:15".
        mStartTimeTV.setText("" + formatTime(playPosition / 1000));
      }
      super.handleMessage(msg);
    }
  };
  /**
   * A java.util.Timer cannot be reused after cancel, and a TimerTask can be scheduled only once.
   * For that reason stopTimer discards both, and initTimer builds new ones.
   */
  private Timer timer;
  private TimerTask timerTask;
  /**
   * True while timerTask is scheduled. It stops startTimer from scheduling the same task twice,
   * which Timer would reject with an exception.
   */
  private boolean timerStarted = false;
  /**
   * Toggled by switchScreen and read by onBackPressed, so Back first leaves full screen.
   */
  private boolean fullScreen = false;
  /**
   * Set only when onPause paused a running video, so onResume restarts playback the user had not
   * paused.
   */
  private boolean resumePlayback = false;

  private void initView() {
    // The height is computed as width / 16 * 9 with integer division first, so a width of 1080
    // gives 67 * 9 = 603.
    mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() / 16 * 9));
    setupPlayer();
    // setupPlayer must run first, so the player exists and onPrepared is registered before
    // prepareAsync can finish.
    preparePlayer();
  }

  @OnClick({R.id.rl_lc_video})
  void showControlLayout() {
    // Toggles between VISIBLE and INVISIBLE. INVISIBLE keeps the menu's space in the layout, so
    // the video area does not shift.
    if (mLinearLayout.getVisibility() == View.VISIBLE) {
      mLinearLayout.setVisibility(View.INVISIBLE);
    } else {
      mLinearLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 准备播放器
   */
  private void preparePlayer() {
    try {
      mediaPlayer.setDataSource(filePath);
      // Preparation finishes in onPrepared. If setDataSource throws, onPrepared never fires, so
      // the progress bar is hidden and an error message is shown.
      mediaPlayer.prepareAsync();
    } catch (IOException e) {
      e.printStackTrace();
      mProgressBar.setVisibility(View.GONE);
      showToast(getString(R.string.lc_video_play_error));
    }
  }

  /**
   * Builds a new timer and task but does not schedule them. The task runs updateProgress on the
   * timer's background thread.
   */
  private void initTimer() {
    timer = new Timer();
    timerTask = new TimerTask() {
      @Override
      public void run() {
        updateProgress();
      }
    };
  }

  /**
   * 创建一个新的包含文件路径的LCVideoFragment对象
   *
   * @param path 文件路径
   * @return A new instance of fragment LCVideoFragment.
   */
  public static LCVideoFragment newInstance(String path) {
    LCVideoFragment fragment = new LCVideoFragment();
    Bundle args = new Bundle();
    args.putString("path", path);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The display is attached before start so frames render into the surface. After start, the timer
   * is scheduled unless timerStarted shows it already runs.
   */
  private void startPlayback() {
    mediaPlayer.setDisplay(mSurfaceView.getHolder());
    mediaPlayer.start();

    if (!timerStarted) {
      if (timer == null || timerTask == null) {
        initTimer();
      }
      // Starts with no delay and repeats every 10 ms.
      timer.schedule(timerTask, 0, 10);
      timerStarted = true;
    }
    startTimer();
  }

  /**
   * 设置播放器
   */
  private void setupPlayer() {
    // The seek bar listener is set here, so drag handling exists only after initView.
    mTimeProgress.setOnSeekBarChangeListener(this);
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnBufferingUpdateListener(this);
    mediaPlayer.setOnPreparedListener(this);
    mediaPlayer.setOnCompletionListener(this);
    mediaPlayer.setOnErrorListener(this);
    mediaPlayer.setOnSeekCompleteListener(this);
    mediaPlayer.setOnInfoListener(this);
    mediaPlayer.setOnVideoSizeChangedListener(this);
  }

  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent) {

  }

  @Override
  public boolean onInfo(MediaPlayer mp, int what, int extra) {
    // Returning false reports every info event as not handled.
    return false;
  }

  @Override
  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

  }

  /**
   * Does nothing while the timer runs. After stopTimer has nulled the timer and task, it rebuilds
   * them before scheduling.
   */
  private void startTimer() {
    if (!timerStarted) {
      if (timer == null || timerTask == null) {
        initTimer();
      }
      timer.schedule(timerTask, 0, 10);
      timerStarted = true;
    }
  }

  private void stopTimer() {
    if (timer != null) {
      // Cancelling the Timer ends its thread. Setting both fields to null makes the next start
      // build new ones.
      timer.cancel();
      timer = null;
    }
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
    timerStarted = false;
  }

  /**
   * 更新播放长度
   */
  private void updateProgress() {
    // The seek bar works in whole seconds to match the maximum set in onPrepared, so 75400 ms
    // becomes 75.
    mTimeProgress.setProgress(mediaPlayer.getCurrentPosition() / 1000);
    playPosition = mediaPlayer.getCurrentPosition();

    // The label is updated through the handler, because this method runs on the timer thread.
    Message message = new Message();
    message.what = 1; //消息 更新播放时间进度
    messageHandler.sendMessage(message);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // The timer is stopped while the user drags, so ticks do not move the thumb away from the
    // finger.
    stopTimer();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (prepared) {
      // Progress is in seconds, so 75 becomes 75000 ms. start also resumes playback if it was
      // paused. If the player is not prepared, the drag is ignored and the timer stays stopped.
      mediaPlayer.seekTo(seekBar.getProgress() * 1000);
      mediaPlayer.start();
      startTimer();
    }
  }

  @OnClick({R.id.iv_lc_video_full_screen})
  void switchScreen() {
    // Leaving full screen clears the window's full-screen flag, asks for portrait, and sizes the
    // area to the shorter screen side at 16:9.
    if (fullScreen) {
      WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
      attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
      getHostActivity().getWindow().setAttributes(attrs);
      getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      // Using min picks the shorter side whichever orientation the reported sizes reflect, so
      // 1080x1920 gives 1080 wide and 603 high.
      mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()), Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16 * 9));
      fullScreen = false;
    } else {
      WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
      // Entering full screen sets the full-screen flag and asks for landscape. Width and height
      // are swapped for the rotated screen, so 1080x1920 gives 1920x1080.
      attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
      getHostActivity().getWindow().setAttributes(attrs);
      getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth()));
      fullScreen = true;
    }
  }

  @Override
  public boolean onBackPressed() {
    // In full screen, Back leaves full screen and returns true to consume the event. Otherwise the
    // base class decides.
    if (fullScreen) {
      switchScreen();
      return true;
    } else {
      return super.onBackPressed();
    }

  }

  /**
   * 把秒转换成"分:秒"的格式
   *
   * @param seconds 秒
   * @return 分:秒
   */
  public String formatTime(int seconds) {
    String time;
    int min = seconds / 60;
    int s = seconds % 60;
    if (min < 10) {
      time = min + "";
      if (s < 10)
        time = "0" + min + ":0" + s;
      else
        time = "0" + min + ":" + s;
    } else {
      time = min + "";
      if (s < 10)
        time = min + ":0" + s;
      else
        time = min + ":" + s;
    }
    return time;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // 初始化布局
    initView();
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are null only when the fragment is not built through newInstance; filePath then
    // stays null and setDataSource fails.
    if (getArguments() != null) {
      filePath = getArguments().getString("path");
      logger.debug("mFilePath = " + filePath);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_lc_video, container, false);
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
  }

  @Override
  public void onSeekComplete(MediaPlayer mp) {
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    // Returning false lets MediaPlayer also call onCompletion, which does nothing here.
    mProgressBar.setVisibility(View.GONE);
    showToast(getString(R.string.lc_video_play_error));
    return false;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Playback is remembered only if it was running, so a video the user paused stays paused on
    // resume.
    if (mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      resumePlayback = true;
    }
    stopTimer();
  }

  @Override
  public void onDestroyView() {
    // The timer is stopped before release, so progress ticks stop calling into the player before
    // it is freed.
    stopTimer();
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    // Reset so that no seek is attempted against a new or missing player.
    prepared = false;
    super.onDestroyView();
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    // Set before startPlayback, so a seek bar release from here on may seek.
    prepared = true;
    startPlayback();

    // Duration is converted from milliseconds to seconds, so 125000 ms shows "02:05" and sets the
    // seek bar maximum to 125.
    mEndTimeTV.setText(formatTime(mp.getDuration() / 1000));
    mTimeProgress.setMax(mp.getDuration() / 1000);
    if (mProgressBar.getVisibility() == View.VISIBLE) {
      mProgressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // A fresh timer and task are built on each start. They only run once startTimer or
    // startPlayback schedules them.
    initTimer();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The flag is cleared before restarting, so a later resume does not start playback again
    // unless onPause sets it.
    if (resumePlayback) {
      resumePlayback = false;
      mediaPlayer.start();
      startTimer();
    }
  }
}
