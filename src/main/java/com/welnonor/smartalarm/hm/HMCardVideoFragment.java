/*
 * Plays back a recording from a camera's storage card through App.getHMApi() and draws it into a
 * GLSurfaceView. onResume submits a start task to an executor, and the task posts 100 (started) or
 * 98 (failed) to a main-thread handler. On 100 the handler starts a once-per-second timer that
 * fills the mm:ss labels and the progress bar. onStop stops the timer and clears the executor
 * field under the fragment's lock, then ends the session and shuts the pool down on a short-lived
 * thread. The executor object doubles as a token: a start task that finds the field no longer
 * equal to its own executor ends its session itself. The fragment also switches between an inline
 * 16:9 view and landscape full screen.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.hm.HMCloudRecordInfo;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.util.ProgressTimer;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.TimeUtils;
import com.syrovan.api.HMCallback;
import com.syrovan.api.HMDefines;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 华迈IPC卡录像回放
 */
public class HMCardVideoFragment extends BaseFragment {

    @BindView(R.id.rl_hm_cloud_video)
    RelativeLayout mRelativeLayout;
    @BindView(R.id.fv_hm_video)
    GLSurfaceView mGLSurfaceView;
    @BindView(R.id.pb_more_hm_cloud_video)
    ProgressBar mProgressBar;
    @BindView(R.id.ll_hm_cloud_video_menu)
    LinearLayout mLinearLayout;
    @BindView(R.id.tv_hm_cloud_video_start_time)
    TextView mStartTimeTV;
    @BindView(R.id.pb_hm_cloud_video_progress)
    ProgressBar mTimeProgress;
    @BindView(R.id.tv_hm_cloud_video_end_time)
    TextView mEndTimeTV;
    @BindView(R.id.iv_hm_cloud_video_full_screen)
    ImageView mFullscreenIV;


    /**
     * Read from the "param" argument in onCreate; startPlayback reads its file name, channel,
     * times and user id.
     */
    private HMCloudRecordInfo recordInfo;// 录像回放信息
    /**
     * Filled by startRemotePlayback; its a field is the duration in seconds, used as the progress
     * maximum and the end label.
     */
    private HMDefines.RemotePlaybackRes playbackRes;
    /**
     * Guarded by the fragment's lock together with executor and isPlaying; stopPlayback reads it
     * only when isPlaying was true.
     */
    private int playbackHandle;
    /**
     * Set to null by stopPlayback. startPlayback and initLayout create a new one when it is null.
     */
    private ExecutorService executor;
    /**
     * Toggled only by switchScreen; onBackPressed reads it to leave full screen before leaving the
     * fragment.
     */
    private boolean isFullscreen;
    /**
     * Written on the executor thread and the main thread, read on the main thread.
     */
    private volatile boolean isPlaying;

    /**
     * The record is stored under "param", the same key onCreate reads back.
     */
    public static HMCardVideoFragment newInstance(HMCloudRecordInfo recordInfo) {
        HMCardVideoFragment fragment = new HMCardVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("param", recordInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            recordInfo = (HMCloudRecordInfo) getArguments().getSerializable("param");
            logger.debug(recordInfo.toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hm_card_video, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLayout uses the bound view fields, so it runs after the view has been created.
        initLayout();
    }

    @Override
    public boolean onBackPressed() {
        // In full screen, back returns to the inline portrait view, and returning true keeps the
        // press from going further.
        if (isFullscreen) {
            switchScreen();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGLSurfaceView != null) {
            mGLSurfaceView.destroyDrawingCache();
            mGLSurfaceView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The surface is hidden and the GL thread paused; onResume undoes both and then starts
        // playback.
        mGLSurfaceView.setVisibility(View.GONE);
        mGLSurfaceView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mGLSurfaceView.setVisibility(View.VISIBLE);
        mGLSurfaceView.onResume();
        // Each resume submits a new start task; the matching stop is in onStop.
        startPlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayback();
    }

    @OnClick({R.id.rl_hm_cloud_video, R.id.iv_hm_cloud_video_full_screen})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_hm_cloud_video:
                showControlLayout();
                break;
            case R.id.iv_hm_cloud_video_full_screen:
                switchScreen();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: // 回放开启成功
                    // A stop may clear isPlaying after the task posted 100, so the message is
                    // dropped and the timer does not start after onStop.
                    if (!isPlaying) {
                        break;
                    }
                    logger.info(getString(R.string.hm_play_play_length) + playbackRes.a);
                    controlProgressTimer(true);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    break;
                case 98: // 回放开启失败
                    // 98 is posted when startRemotePlayback returns -1. isAdded guards the toast,
                    // which needs an attached context.
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (isAdded()) {
                        showToast(getString(R.string.hm_play_play_failed));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initLayout() {
        // 初始化控件
        initGLSurfaceView();

        // Also created in startPlayback, because stopPlayback clears it before shutdown.
        if (null == executor) {
            executor = Executors.newCachedThreadPool();
        }

        // The height is screen width / 16 * 9 in integer steps, e.g. 1080 / 16 = 67, then 67 * 9 =
        // 603 rather than 607.
        mRelativeLayout.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() / 16 * 9));
    }

    private void initGLSurfaceView() {
        boolean setupRenderer = true;
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses.
            Field mGLThread = mGLSurfaceView.getClass().getDeclaredField("mGLThread");
            Object object = mGLThread.get(mGLSurfaceView);
            if (object == null) {
                setupRenderer = false;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // 反射失败或GL线程存在时设置渲染器
        if (setupRenderer) {
            // The EGL client version has to be set before setRenderer for a GLES 2 context.
            mGLSurfaceView.setEGLContextClientVersion(2);
            mGLSurfaceView.setRenderer(new GLRenderer());
        }

        // In RENDERMODE_WHEN_DIRTY a frame is drawn only when a render is requested, not in a
        // loop.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLSurfaceView.getHolder().addCallback(
                new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder holder) {
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder holder) {
                        // This pairs with gLInit in GLRenderer.onSurfaceCreated, so the HM GL
                        // state is released each time the surface goes away and set up again when
                        // it returns.
                        App.getHMApi().gLUninit();
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    }

                });
        // The HM API is given the render callback built by HMPlayFragment for this surface view.
        initRenderCallback();
    }

    /**
     * Runs on the GL thread and forwards surface creation, resizing and drawing to the HM API's GL
     * calls.
     */
    private class GLRenderer implements GLSurfaceView.Renderer {
        /**
         * Set once per renderer instance, so only the very first draw call is skipped, not the
         * first one after the surface is recreated.
         */
        private boolean skipFirstFrame = true;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            App.getHMApi().gLInit();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            App.getHMApi().gLResize(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if (skipFirstFrame) {
                skipFirstFrame = false;
                return;
            }
            App.getHMApi().gLRender();
        }
    }

    private void startPlayback() {
        if (null == executor) {
            executor = Executors.newCachedThreadPool();
        }
        // Captures the executor this task runs on. Comparing it with the field under the lock
        // later tells whether stopPlayback ran in between.
        final ExecutorService owner = executor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Cleared first so a 100 message from an earlier start is ignored while this start
                // is in progress.
                isPlaying = false;

                // 播放参数
                HMDefines.RemotePlaybackParm playbackParm = new HMDefines.RemotePlaybackParm();
                playbackParm.a = recordInfo.getFileName();
                playbackParm.b = "";
                playbackParm.c = recordInfo.getChannelIndex();// 通道
                playbackParm.d = 1;
                playbackParm.f = TimeUtils.parseTime(recordInfo.getStartTime());// 开始时间戳
                playbackParm.g = TimeUtils.parseTime(recordInfo.getStopTime());   // 结束时间戳
                playbackParm.e = 0;

                playbackRes = new HMDefines.RemotePlaybackRes();
                // Blocking call, which is why it runs on the executor and not the main thread.
                int handle = App.getHMApi().startRemotePlayback(recordInfo.getUserId(), playbackParm, playbackRes);

                // On failure isPlaying stays false and no handle is stored, so stopPlayback has
                // nothing to stop.
                if (-1 == handle) {
                    sendHandlerMessage(98);
                    return;
                }

                // 未返回时长时按起止时间计算（秒）
                if (playbackRes.a == 0) {
                    // The parsed times are in milliseconds; e.g. a start of 10:00:00 and a stop of
                    // 10:05:30 differ by 330000 ms, giving 330 seconds.
                    playbackRes.a = (int) (playbackParm.g - playbackParm.f) / 1000;
                }

                boolean accepted;
                // This is the same monitor as synchronized (this) in stopPlayback, so storing the
                // handle and clearing the field cannot interleave.
                synchronized (HMCardVideoFragment.this) {
                    // This is false once stopPlayback has cleared the field or a new executor has
                    // replaced it.
                    accepted = executor == owner;
                    if (accepted) {
                        playbackHandle = handle;
                        isPlaying = true;
                    }
                }
                if (!accepted) {
                    // Stopped while starting: end the session that was just opened.
                    App.getHMApi().stopRemotePlayback(handle);
                    return;
                }
                // isPlaying is set before the handler is told.
                sendHandlerMessage(100);
            }
        });
    }

    /**
     * The lock swaps out all shared state at once. A racing start task either stored its handle
     * before this, and is stopped here, or sees the changed field afterwards and stops its own
     * session.
     */
    private void stopPlayback() {
        // 停止进度定时器
        controlProgressTimer(false);
        final ExecutorService oldExecutor;
        final boolean wasPlaying;
        final int handle;
        synchronized (this) {
            oldExecutor = executor;
            executor = null;
            wasPlaying = isPlaying;
            handle = playbackHandle;
            isPlaying = false;
        }
        // The HM stop call and the pool shutdown run off the main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (wasPlaying) {
                    // Uses the handle captured under the lock, so a later start cannot change
                    // which session this stops.
                    App.getHMApi().stopRemotePlayback(handle);
                }
                // 释放线程池
                if (oldExecutor != null) {
                    // shutdownNow interrupts a start task that is still running. The field was
                    // already cleared, so the next start creates a new executor.
                    oldExecutor.shutdownNow();
                }
            }
        }).start();
    }

    /**
     * Can be called from any thread; the message is handled on the handler's main thread.
     */
    private void sendHandlerMessage(int msg) {
        handler.sendEmptyMessage(msg);
    }

    /**
     * 初始化渲染回调
     */
    private void initRenderCallback() {
        App.getHMApi().setRenderCallback(HMPlayFragment.renderCallbackFor(mGLSurfaceView));
    }

    /**
     * 刷新视频结束时间
     */
    private void updateEndTimeView() {
        // Seconds become mm:ss without wrapping into hours, e.g. 330 gives 05:30 and 3725 gives
        // 62:05.
        int duration = playbackRes.a;
        // 计算分和秒
        int min = duration / 60;
        int sec = duration % 60;
        String strMin = "" + min;
        String strSec = "" + sec;
        if (min < 10) {
            strMin = "0" + min;
        }
        if (sec < 10) {
            strSec = "0" + sec;
        }
        // Setting the max to the duration in seconds lets each tick value be used directly as the
        // progress.
        mTimeProgress.setMax(playbackRes.a);
        mEndTimeTV.setText(strMin + ":" + strSec);
    }

    /**
     * 刷新视频进度
     */
    private void updateStartTimeView(long duration) {
        // 计算分和秒
        int min = (int) (duration / 60);
        int sec = (int) (duration % 60);
        String strMin = "" + min;
        String strSec = "" + sec;
        if (min < 10) {
            strMin = "0" + min;
        }
        if (sec < 10) {
            strSec = "0" + sec;
        }
        mStartTimeTV.setText(strMin + ":" + strSec);
        mTimeProgress.setProgress((int) duration);
    }

    /**
     * 控制定时器
     */
    private void controlProgressTimer(boolean isStart) {
        if (isStart) {
            // playbackRes is null until a start task has run, and then the timer is not started.
            if (null == playbackRes) {
                return;
            }
            updateEndTimeView();
            // 每隔1s执行一次任务
            ProgressTimer.start(1L, new ProgressTimer.TimerListener() {
                @Override
                public void onTick(long duration) {
                    // The timer stops one tick after the end, e.g. with a = 330 tick 330 still
                    // shows 05:30 and tick 331 cancels.
                    if (duration > playbackRes.a) {
                        controlProgressTimer(false);
                    } else {
                        updateStartTimeView(duration);
                    }
                }
            });
        } else {
            ProgressTimer.cancel();
        }
    }

    private void showControlLayout() {
        // INVISIBLE keeps the menu's space in the layout, so the video does not move when it
        // toggles.
        if (mLinearLayout.getVisibility() == View.VISIBLE) {
            mLinearLayout.setVisibility(View.INVISIBLE);
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void switchScreen() {
        if (isFullscreen) {
            // 关闭全屏
            final WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            // Clearing only FLAG_FULLSCREEN keeps any other window flags as they were.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // min takes the short side whichever orientation the screen reports, e.g. 2340x1080
            // gives 1080 / 16 * 9 = 603.
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16 * 9));
            isFullscreen = false;
            mFullscreenIV.setImageResource(R.mipmap.icon_lc_fullscreen);
        } else {
            // 开启全屏
            final WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // Width and height are swapped because landscape was just requested; if the screen
            // still reports portrait 1080x2340, the container becomes 2340 wide and 1080 tall.
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth()));
            isFullscreen = true;
            mFullscreenIV.setImageResource(R.mipmap.icon_lc_smallscreen);
        }
    }
}
