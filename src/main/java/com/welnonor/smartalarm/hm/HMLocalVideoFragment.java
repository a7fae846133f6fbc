/*
 * Plays one local recording through the App's HM API into a GLSurfaceView, with elapsed and total
 * time labels, a progress bar and a fullscreen toggle. onResume starts playback on a pooled worker
 * thread, and onStop calls stopPlayback. The worker reports to a main-thread handler: message 98
 * reports a failed start, and message 100 starts the per-tick progress timer. The executor field
 * is shared under the fragment's lock and also marks the current start. stopPlayback clears it, so
 * a start still in flight sees the change and stops its own playback. GLRenderer and the surface
 * callback pass GL init, resize, draw and uninit to the same API.
 */
package com.welnonor.smartalarm.hm;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.util.ProgressTimer;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.syrovan.api.HMCallback;
import com.syrovan.api.HMDefines;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class HMLocalVideoFragment extends BaseFragment {
  @BindView(R.id.rl_hm_video) RelativeLayout mRelativeLayout;
  @BindView(R.id.fv_hm_local_video) GLSurfaceView mGLSurfaceView;
  @BindView(R.id.pb_more_hm_video) ProgressBar mProgressBar;
  @BindView(R.id.ll_hm_video_menu) LinearLayout mLinearLayout;
  @BindView(R.id.tv_hm_video_start_time) TextView mStartTimeTV;
  @BindView(R.id.pb_hm_video_progress) ProgressBar mTimeProgress;
  @BindView(R.id.tv_hm_video_end_time) TextView mEndTimeTV;
  @BindView(R.id.iv_hm_video_full_screen) ImageView mFullscreenIV;

  /**
   * Replaced by each start on the worker thread and read on the main thread by the timer code; it
   * is null until the first start runs.
   */
  private HMDefines.LocalPlaybackRes playbackInfo;
  /**
   * Written only together with isPlaying = true under the fragment lock, so stopPlayback's locked
   * snapshot sees a matching id and flag.
   */
  private int playbackId;
  private String localFilePath;
  private boolean isFullscreen;
  /**
   * Volatile because the worker writes it and the main-thread handler reads it in case 100.
   */
  private volatile boolean isPlaying;
  /**
   * Besides running starts, this reference is compared in the worker: a start counts only if the
   * field still holds the pool it was submitted to.
   */
  private ExecutorService executor;

  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 98:
          mProgressBar.setVisibility(View.INVISIBLE);
          // getString needs an attached fragment; a failure arriving after detach only hides the
          // spinner.
          if (isAdded()) {
            showToast(getString(R.string.hm_play_local_play_failed));
          }
          break;

        case 100:
          // A start that ended after a stop starts no timer.
          if (!isPlaying) {
            break;
          }
          // This does nothing if playbackInfo is still null.
          setProgressTimer(true);
          mProgressBar.setVisibility(View.INVISIBLE);
          break;
      }
    }
  };

  public static HMLocalVideoFragment newInstance(String filePath) {
    HMLocalVideoFragment fragment = new HMLocalVideoFragment();
    Bundle args = new Bundle();
    // The "path" key must match the one read back in onCreate.
    args.putString("path", filePath);
    fragment.setArguments(args);

    return fragment;
  }

  @OnClick({
           R.id.rl_hm_video, R.id.iv_hm_video_full_screen
   })
  public void onClick(View view) {
    // Both views route here through the binding's listeners; the view id selects the action.
    switch (view.getId()) {
      case R.id.iv_hm_video_full_screen:
        switchScreen();
        break;

      case R.id.rl_hm_video:
        showControlLayout();
        break;
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments localFilePath stays null and is passed unchanged to startLocalPlayback.
    if (getArguments() != null) {
      localFilePath = getArguments().getString("path");
      logger.info(localFilePath);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_hm_local_video, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setupVideoLayout();
  }


  private void startPlayback() {
    // Created lazily because stopPlayback clears it and shuts the pool down, so each onResume
    // after onStop gets a fresh pool.
    if (executor == null) {
      executor = Executors.newCachedThreadPool();
    }
    // Captured before submitting so the task can later tell whether this pool is still current.
    final ExecutorService owner = executor;
    executor.execute(new Runnable() {
      @Override
      public void run() {
        // Cleared before opening, so the handler ignores a late message 100 from an earlier run
        // until this start is accepted.
        isPlaying = false;
        playbackInfo = new HMDefines.LocalPlaybackRes();
        // 获取播放资源ID
        int id = App.getHMApi().startLocalPlayback(localFilePath, playbackInfo);
        // An id of -1 from the API is treated as failure; no id is kept and no stop call is
        // needed.
        if (-1 == id) {
          sendHandlerMessage(98);
          return;
        }
        boolean accepted;
        // This uses the same lock as stopPlayback, so the start and the stop cannot both miss each
        // other. For example, if onStop runs while the API call is in progress, executor is null
        // here and does not match owner. The new id is then stopped locally. A newer pool created
        // by a later onResume also does not match owner.
        synchronized (HMLocalVideoFragment.this) {
          accepted = executor == owner;
          if (accepted) {
            playbackId = id;
            isPlaying = true;
          }
        }
        if (!accepted) {
          // Stopped while starting: end the playback that was just opened.
          App.getHMApi().stopLocalPlayback(id);
          return;
        }
        // isPlaying is set before the handler is told.
        sendHandlerMessage(100);
      }
    });
  }

  private void stopPlayback() {
    // The timer is cancelled on the calling thread before anything else, so no more ticks update
    // the labels.
    setProgressTimer(false);
    final ExecutorService oldExecutor;
    final boolean wasPlaying;
    final int id;
    // Snapshot and reset in one locked step; a start that finishes afterwards finds executor null
    // and cleans up itself.
    synchronized (this) {
      oldExecutor = executor;
      executor = null;
      wasPlaying = isPlaying;
      id = playbackId;
      isPlaying = false;
    }

    // Runs on its own thread; a start still in progress sees the cleared pool and ends its own
    // playback.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // The API stop call runs 20 ms after onStop on this background thread, so it never
          // blocks the caller.
          Thread.sleep(20);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // Only an accepted start set wasPlaying, so a failed or still-pending start never leads to
        // a stop with a stale id.
        if (wasPlaying) {
          App.getHMApi().stopLocalPlayback(id);
        }
        if (oldExecutor != null) {
          // The field was already cleared; the next startPlayback builds a new pool.
          oldExecutor.shutdownNow();
        }
      }
    }).start();
  }


  @Override
  public void onResume() {
    super.onResume();
    // GLSurfaceView requires its own onResume and onPause to follow the host's so its render
    // thread pauses and resumes.
    mGLSurfaceView.onResume();
    startPlayback();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Playback keeps running while paused; only onStop ends it.
    mGLSurfaceView.onPause();
  }

  @Override
  public void onStop() {
    super.onStop();
    stopPlayback();
  }

  @Override
  public boolean onBackPressed() {
    // While fullscreen, back first returns to portrait and consumes the event.
    if (isFullscreen) {
      switchScreen();
      return true;
    } else {
      return super.onBackPressed();
    }
  }

  /**
   * 发送handler消息
   *
   * @param messageId 消息ID
   */
  private void sendHandlerMessage(int messageId) {
    handler.sendEmptyMessage(messageId);
  }

  private class GLRenderer implements GLSurfaceView.Renderer {
    /**
     * The first onDrawFrame call returns without rendering; every later call renders through the
     * API.
     */
    private boolean firstFrame = true;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
      // This pairs with gLUninit in the surface holder's surfaceDestroyed.
      App.getHMApi().gLInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
      App.getHMApi().gLResize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
      if (firstFrame) {
        firstFrame = false;
        return;
      }
      App.getHMApi().gLRender();
    }
  }

  /**
   * 注册渲染回调接口
   */
  private void registerRenderCallback() {
    App.getHMApi().setRenderCallback(HMPlayFragment.renderCallbackFor(mGLSurfaceView));
  }

  /**
   * 更新视频总长度
   */
  private void updateEndTime() {
    // The value is split by integer division. For example, 125000 gives m = 2 and s = 5, shown as
    // "02:05", with a progress maximum of 125.
    int time = playbackInfo.a;
    int m = time / 1000 / 60;
    int s = time / 1000 % 60;

    String minute = "" + m;
    String second = "" + s;
    if (m < 10) {
      minute = "0" + m;
    }
    if (s < 10) {
      second = "0" + s;
    }

    // The maximum is in the same whole units as the ticks passed to updateStartTime, so progress
    // and maximum line up.
    mTimeProgress.setMax(playbackInfo.a / 1000);
    mEndTimeTV.setText(minute + ":" + second);
  }

  /**
   * 更新进度条
   */
  private void updateStartTime(long time) {
    // Seconds are split into zero-padded minutes and seconds. For example, 75 shows "01:15".
    // Minutes are not capped at 60, so 3700 shows "61:40".
    int m = (int) (time / 60);
    int s = (int) (time % 60);

    String minute = "" + m;
    String second = "" + s;
    if (m < 10) {
      minute = "0" + m;
    }
    if (s < 10) {
      second = "0" + s;
    }

    mStartTimeTV.setText(minute + ":" + second);
    mTimeProgress.setProgress((int) time);
  }

  private void setProgressTimer(boolean isStart) {
    if (isStart) {
      // If no start has filled playbackInfo, there is nothing to size the bar with, so the timer
      // is not started.
      if (playbackInfo == null) return;
      updateEndTime();
      ProgressTimer.start(1, new ProgressTimer.TimerListener() {
        @Override
        public void onTick(long l) {
          logger.debug("onNext " + l);
          // With a = 125000, ticks 0 to 125 update the labels, and the first tick above 125
          // cancels the timer.
          if (l > playbackInfo.a / 1000) {
            setProgressTimer(false);
          } else {
            updateStartTime(l);
          }
        }
      });
    } else {
      ProgressTimer.cancel();
    }
  }

  private void showControlLayout() {
    if (mLinearLayout.getVisibility() == View.VISIBLE) {
      // INVISIBLE keeps the menu's layout space, so toggling does not shift the video.
      mLinearLayout.setVisibility(View.INVISIBLE);
    } else {
      mLinearLayout.setVisibility(View.VISIBLE);
    }
  }

  private void switchScreen() {
    if (isFullscreen) {
      WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
      attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
      getHostActivity().getWindow().setAttributes(attrs);
      getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      // The box is as wide as the shorter screen side and 9/16 of that tall. Dividing first
      // truncates: 1080 gives 1080/16 = 67, times 9 = 603.
      mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()), Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16 * 9));
      isFullscreen = false;
      mFullscreenIV.setImageResource(R.mipmap.icon_lc_fullscreen);
    } else {
      WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
      attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
      getHostActivity().getWindow().setAttributes(attrs);
      getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      // Width is taken from getScreenHeight and height from getScreenWidth.
      mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth()));
      isFullscreen = true;
      mFullscreenIV.setImageResource(R.mipmap.icon_lc_smallscreen);
    }
  }

  private void setupVideoLayout() {
    setupGLSurface();
    // The initial height uses getScreenWidth rather than the shorter side, with the same
    // divide-then-multiply rounding.
    mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils
            .getScreenWidth() / 16 * 9));
  }

  private void setupGLSurface() {
    // The renderer is installed unless the private mGLThread field reads as null. A failed lookup
    // or read leaves the default true.
    boolean hasGLThread = true;
    try {
      Field field = mGLSurfaceView.getClass().getDeclaredField("mGLThread");
      Object value = field.get(mGLSurfaceView);
      hasGLThread = value != null;
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    if (hasGLThread) {
      mGLSurfaceView.setEGLContextClientVersion(2);
      mGLSurfaceView.setRenderer(new GLRenderer());
    }
    // In this mode frames are drawn only when a render is requested, not continuously.
    mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    mGLSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(SurfaceHolder holder) {
      }

      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
        App.getHMApi().gLUninit();
      }
    });

    // The callback comes from HMPlayFragment.renderCallbackFor for this surface view and is
    // registered on every layout setup.
    registerRenderCallback();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The view reference is dropped so the fragment holds no view after destruction.
    if (mGLSurfaceView != null) {
      mGLSurfaceView.destroyDrawingCache();
      mGLSurfaceView = null;
    }
  }
}
