/*
 * Shows a live camera stream in a GLSurfaceView, using the SDK returned by App.getHMApi(), and on
 * top of it handles channel choice, direction and zoom commands, talk, listen, local recording,
 * snapshots and stream-mode switching. onResume calls loadDevice. If things already holds a cached
 * tree id, loadDevice goes straight to resolveDeviceId; otherwise it first logs in to the server
 * through an RxJava chain on the io scheduler. resolveDeviceId then calls startPlayback, which
 * logs in to the device and opens the video on the executor. Worker tasks report back by posting
 * integer codes through postCode to MessageHandler, whose dispatchMessage updates views and sets
 * the talking, listening and recording flags on the main thread. The SDK handles and these flags
 * are shared between workers and lifecycle callbacks, and initViews (from onActivityCreated) must
 * build channelAdapter and the handler before onResume runs loadDevice.
 */
package com.welnonor.smartalarm.hm;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.Direction;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.drasatia.frame.adapter.recycler.ViewHolder;
import com.welnonor.smartalarm.frame.recycler.XAdapter;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.ui.DirectionView;
import com.welnonor.smartalarm.frame.ui.ZoomView;
import com.welnonor.smartalarm.frame.view.TouchTextView;
import com.welnonor.smartalarm.util.ChannelNameUtil;
import com.welnonor.smartalarm.util.Logger;
import com.welnonor.smartalarm.util.PathUtils;
import com.welnonor.smartalarm.util.ProgressTimer;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.SettingsStore;
import com.syrovan.api.HMCallback;
import com.syrovan.api.HMDefines;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 华迈播放界面
 */
public class HMPlayFragment extends BaseFragment {
    @BindView(R.id.rl_hm_play)
    RelativeLayout mRelativeLayout;
    @BindView(R.id.fv_hm_play)
    GLSurfaceView mGLSurfaceView;
    @BindView(R.id.dv_more_hm)
    DirectionView mDirectionView;
    @BindView(R.id.zv_more_hm)
    ZoomView mZoomView;
    @BindView(R.id.rv_more_hm_channel)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_more_hm_menu)
    LinearLayout mLinearLayout;
    @BindView(R.id.tv_more_hm_mode)
    TextView mModeTV;
    @BindView(R.id.ll_more_hm_cloud)
    LinearLayout mCloudLayout;
    @BindView(R.id.iv_more_hm_cloud)
    ImageView mCloudIV;
    @BindView(R.id.tv_more_hm_capture)
    TextView mCaptureTV;
    @BindView(R.id.tv_more_hm_talk)
    TouchTextView mTalkTV;
    @BindView(R.id.tv_more_hm_listener)
    TextView mListenerTV;
    @BindView(R.id.tv_more_hm_record)
    TextView mRecordTV;
    @BindView(R.id.tv_more_hm_recording_time)
    TextView mRecordingTimeTV;
    @BindView(R.id.tv_more_hm_card)
    TextView mCardTV;
    @BindView(R.id.tv_more_hm_local)
    TextView mLocalTV;
    @BindView(R.id.pb_more_hm_play)
    ProgressBar mProgressBar;
    @BindView(R.id.iv_more_hm_full_screen)
    ImageView mFullscreenIV;
    @BindView(R.id.iv_more_hm_recording)
    ImageView mRecordingIV;

    /**
     * Server session from connectServer in loginServer; -1 means the login failed, and it is
     * disconnected on any error in that chain.
     */
    private int connectHandle;
    /**
     * Device node found by serial in the cached tree; -1 means not found, and startPlayback does
     * nothing while it is still 0.
     */
    private int deviceId;
    /**
     * Zero-based channel id taken from the adapter items; it is shown to the user as id + 1 and
     * sent as-is to video, audio, talk and direction calls.
     */
    private int channelId;
    /**
     * Holds the channel ids from DeviceManager, refilled on every loadDevice;
     * SpacingItemDecoration also reads its count.
     */
    private XAdapter<Integer> channelAdapter;
    /**
     * True while landscape full screen is shown; onBackPressed and switchScreen flip it, and
     * onResume resets it to false.
     */
    private boolean fullScreen;
    private String deviceSn;
    /**
     * Text put before each one-based channel number in the list, e.g. "ch" + (0 + 1) gives "ch1".
     */
    private String channelPrefix;
    /**
     * Filled by startPlayback after device login; startTalking uses only entry 0.
     */
    private HMDefines.ChannelCapacity[] channelCapacities;
    /**
     * Device session from loginEx; 0 means no session. startPlayback logs the old one out before
     * making a new one, and releaseResources logs it out on destroy.
     */
    private int playHandle;
    private int videoHandle;
    private int audioHandle;
    private int recordHandle;
    private int talkHandle;
    /**
     * Written by worker tasks as well as the main thread; most user actions are refused with a
     * toast while playing is false.
     */
    private boolean playing;
    private boolean talking;
    private boolean listening;
    private boolean recording;
    /**
     * Root folder for recordings; toggleLocalRecord fills in a default under external storage the
     * first time it is still null.
     */
    public String recordDir;
    private Things things;
    /**
     * Replaced on each record tap so that onRequestPermissionsResult forwards the result to the
     * newest request.
     */
    private PermissionHelper permissionHelper;
    /**
     * Cached thread pool created lazily by loadDevice or startPlayback and shut down in onDestroy;
     * the SDK calls behind user actions run on it.
     */
    private ExecutorService executor;
    /**
     * Built on the first mode tap and reused afterwards, so its listener is attached only once.
     */
    private ChannelModeMenu modeMenu;
    /**
     * Delivers posted codes to dispatchMessage; set to null in onDestroy, which makes postCode
     * drop late results.
     */
    private Handler messageHandler;

    @Override
    public boolean onBackPressed() {
        // In full screen, Back only returns to portrait and consumes the event; otherwise the base
        // class decides.
        if (fullScreen) {
            switchScreen();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Only a return from another page (shown after hidden) restarts; onResume plays itself.
        if (!switchedAway) return;
        switchedAway = false;
        logger.info("onRestart()");
        mGLSurfaceView.setVisibility(View.VISIBLE);
        // Only requested frames are drawn; the render callback registered next asks for each one.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        registerRenderCallback();
        // 刷新播放状态
        playing = talking = recording = listening = false;
        // Flags are cleared because onInvisible stopped every stream on its own thread; the
        // handler is rebuilt in case it was cleared.
        if(messageHandler == null){
            messageHandler = new MessageHandler(this);
        }
        // Reopens video on the existing playHandle and channelId instead of logging in again as
        // loadDevice would.
        restartPreview();
    }

    /**
     * Set by onInvisible when the fragment is hidden for another page, and cleared by the next
     * onVisible, so one restart follows each switch.
     */
    private boolean switchedAway;

    @Override
    public void onInvisible() {
        super.onInvisible();
        // Only hiding for another page switches away; onPause stops playback itself.
        if (!isHidden()) return;
        // The UI is reset here on the main thread before the SDK calls run on a separate thread.
        switchedAway = true;
        logger.info("onSwitch()");

        mListenerTV.setText(getString(R.string.hm_play_listen));
        mRecordTV.setText(getString(R.string.hm_play_record));
        // Snapshot taken before recording is cleared, because stopAllStreams checks the flag and
        // would otherwise skip stopping the recording.
        final boolean wasRecording = recording;
        recording = false;
        setRecordingIndicator(false);
        toggleRecordingTimer(false);
        // Hidden rather than paused, so the GL surface stays alive for onVisible to show again.
        mGLSurfaceView.setVisibility(View.INVISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (wasRecording) {
                    App.getHMApi().stopLocalRecord(recordHandle);
                }
                stopAllStreams();
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Butter Knife routes every listed view here; each id leads to one action.
     */
    @OnClick({R.id.rl_hm_play, R.id.tv_more_hm_mode, R.id.iv_more_hm_cloud, R.id.iv_more_hm_full_screen,
            R.id.tv_more_hm_record, R.id.tv_more_hm_capture, R.id.tv_more_hm_listener,
            R.id.tv_more_hm_card, R.id.tv_more_hm_local})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_hm_play:
                showControlLayout();
                break;
            case R.id.tv_more_hm_mode:
                // The mode menu opens only while video is playing.
                if (!playing) {
                    return;
                }
                if (modeMenu == null) {
                    modeMenu = new ChannelModeMenu(getHostActivity());
                    modeMenu.setListener(new ChannelModeMenu.StreamModeListener() {
                        @Override
                        public void onSelected(int mode) {
                            switchStreamMode(mode);
                        }
                    });
                }
                //需要传入locationX,locationY
                int[] location = new int[2];
                // The menu is placed using the button's position on screen together with its size.
                view.getLocationOnScreen(location);
                modeMenu.show(view, location[0], location[1], view.getWidth(), view.getHeight());
                break;
            case R.id.iv_more_hm_cloud:
                toggleCloudPanel();
                break;
            case R.id.tv_more_hm_capture:
                captureWithFeedback();
                break;
            case R.id.tv_more_hm_listener:
                toggleListen();
                break;
            case R.id.tv_more_hm_record:
                startRecordWithPermission();
                break;
            case R.id.iv_more_hm_full_screen:
                switchScreen();
                break;
            case R.id.tv_more_hm_card:
                openCardVideos();
                break;
            case R.id.tv_more_hm_local:
                openLocalVideos();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "tid" argument selects the device from the ThingsManager cache; with no
            // arguments things stays null and loadDevice skips the device setup.
            String tid = (String) getArguments().getSerializable("tid");
            things = ThingsManager.getInstance().getThingsCache().get(tid);
        }

        // The localized prefix is used unless the "channel_type" setting exists, in which case the
        // fixed "ch" is used.
        if (!SettingsStore.contains("channel_type")) {
            channelPrefix = getString(R.string.hm_play_channel);
        } else {
            channelPrefix = "ch";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hm_play, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on its own thread and still reads the handles and flags, so the views and handler
        // are cleared while it may be working.
        releaseResources();

        if (mRelativeLayout != null) {
            mRelativeLayout.setOnClickListener(null);
        }

        if (mModeTV != null) {
            mModeTV.setOnClickListener(null);
            mModeTV.setOnTouchListener(null);
        }

        if (mCloudIV != null) {
            mCloudIV.setOnClickListener(null);
            mCloudIV.setOnTouchListener(null);
        }

        if (mRecordTV != null) {
            mRecordTV.setOnClickListener(null);
            mRecordTV.setOnTouchListener(null);
        }

        if (mFullscreenIV != null) {
            mFullscreenIV.setOnClickListener(null);
            mFullscreenIV.setOnTouchListener(null);
        }

        if (mCaptureTV != null) {
            mCaptureTV.setOnClickListener(null);
            mCaptureTV.setOnTouchListener(null);
        }

        if (mTalkTV != null) {
            mTalkTV.setTouchListener(null);
            mTalkTV.setOnTouchListener(null);
        }

        if (mListenerTV != null) {
            mListenerTV.setOnClickListener(null);
            mListenerTV.setOnTouchListener(null);
        }

        if (mCardTV != null) {
            mCardTV.setOnClickListener(null);
            mCardTV.setOnTouchListener(null);
        }

        if (mLocalTV != null) {
            mLocalTV.setOnClickListener(null);
            mLocalTV.setOnTouchListener(null);
        }

        // The GL view reference is dropped after its drawing cache is released.
        if (mGLSurfaceView != null) {
            mGLSurfaceView.destroyDrawingCache();
            mGLSurfaceView = null;
        }
        // Pending codes are removed and the field is nulled, so postCode from a still-running
        // worker returns without doing anything.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }

        // Interrupts running tasks and refuses new ones; loadDevice or startPlayback would create
        // a new pool if called again.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 重置录制状态
        mRecordTV.setText(getString(R.string.hm_play_record));
        // Same teardown as onInvisible, but the GL view is paused instead of hidden; the listen
        // label is reset later in onResume.
        final boolean wasRecording = recording;
        recording = false;
        setRecordingIndicator(false);
        toggleRecordingTimer(false);

        mGLSurfaceView.onPause();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (wasRecording) {
                    App.getHMApi().stopLocalRecord(recordHandle);
                }
                stopAllStreams();
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the helper created by the latest startRecordWithPermission, which
        // then calls its callback.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 重置播放状态
        playing = talking = listening = fullScreen = recording = false;
        mListenerTV.setText(getString(R.string.hm_play_listen));
        // The GL thread is resumed before playback starts, so frames can render once video
        // arrives.
        mGLSurfaceView.onResume();
        loadDevice();
    }

    @OnTouch({R.id.tv_more_hm_mode, R.id.iv_more_hm_cloud, R.id.iv_more_hm_full_screen,
            R.id.tv_more_hm_talk, R.id.tv_more_hm_local, R.id.tv_more_hm_record,
            R.id.tv_more_hm_capture, R.id.tv_more_hm_listener, R.id.tv_more_hm_card})
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Press feedback: the view scales from 1 down to 0.94 and back over 100 ms.
                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1, 0.94f, 1);
                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1, 0.94f, 1);
                ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY).setDuration(100).start();
                // Returns false so the touch is not consumed and the Butter Knife click still
                // fires.
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            default:
                return false;
        }
    }

    // -----------------配置数据操作------------------------

    private void loadDevice() {
        // The loading dialog stays up until a posted code reaches dispatchMessage, or until
        // loginServer hides it on failure.
        showLoading(getString(R.string.hm_play_loading));
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        if (things != null) {
            // The channel list is rebuilt from things on every resume, so no channels carry over
            // from an earlier load.
            channelAdapter.clearData();
            channelAdapter.addData(DeviceManager.getInstance().getChannelList(things));
            deviceSn = DeviceManager.getInstance().getSerial(things);
            logger.debug("设备序列号 mDeviceSn = " + deviceSn);
            if (!TextUtils.isEmpty(deviceSn)) {
                // A tree id of 0 means none is cached yet, so the server login has to fetch it
                // first.
                if (things.getHuaMaiTreeID() != 0) {
                    // 如果Things已经缓存了TreeID，直接解析设备编号
                    logger.debug(" Things 已经缓存了TreeID，直接加载设备信息");
                    resolveDeviceId();
                } else {
                    // 如果没有被缓存，登录华迈服务端，获取treeID
                    if (DeviceManager.getInstance().getLoginInfo(things) != null) {
                        // The port is narrowed to short, so values above 32767 wrap around, e.g.
                        // 40000 becomes -25536.
                        loginServer(DeviceManager.getInstance().getLoginInfo(things).getUser(), DeviceManager.getInstance().getLoginInfo(things).getPass(), DeviceManager.getInstance().getLoginInfo(things).getIp(), (short) DeviceManager.getInstance().getLoginInfo(things).getPort());
                    }
                }
            } else {
                postCode(MSG_HIDE_PROGRESS);
                showToast(getString(R.string.hm_play_load_failed));
            }
        }
    }

    private void loginServer(final String username, final String password, final String ip, final short port) {
        logger.debug(" username = " + username + " ip = " + ip + "  port = " + port);
        // With an empty username or password no login is tried; the dialog is hidden and a toast
        // is shown.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // connectServer, getDeviceList, getUserInfo and getTransferInfo run in sequence on the
            // io scheduler, and the result is observed on the main thread.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {

                    HMDefines.LoginServerInfo loginserverinfo = new HMDefines.LoginServerInfo();
                    loginserverinfo.a = ip;
                    loginserverinfo.b = port;
                    loginserverinfo.c = username;
                    loginserverinfo.d = password;
                    loginserverinfo.e = Build.MODEL;
                    loginserverinfo.f = Build.VERSION.RELEASE;

                    StringBuilder strError = new StringBuilder();
                    // strError is passed to the SDK but never read afterwards; only the -1 handle
                    // is checked.
                    connectHandle = App.getHMApi().connectServer(loginserverinfo, strError);
                    if (connectHandle == -1) {
                        e.onError(new Throwable(getString(R.string.hm_play_login_info_error)));
                        return;
                    }

                    // A non-zero result counts as failure and ends the chain with an error.
                    int result = App.getHMApi().getDeviceList(connectHandle);
                    if (result != 0) {
                        e.onError(new Throwable(getString(R.string.hm_play_list_null)));
                        return;
                    }

                    HMDefines.UserInfo userInfo = App.getHMApi().getUserInfo(connectHandle);
                    if (userInfo == null) {
                        e.onError(new Throwable("userInfo is null"));
                    } else {
                        // getTransferInfo is called only when userInfo.a is non-zero.
                        if (userInfo.a != 0) {
                            result = App.getHMApi().getTransferInfo(connectHandle);
                            if (result != 0) {
                                e.onError(new Throwable("TransferInfo is not ok"));
                            }
                        }
                    }
                    // After an onError the RxJava create emitter ignores further onNext and
                    // onComplete, so only a fully successful chain reaches onNext.
                    e.onNext("");
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String value) {
                    // The tree id is cached on things, so the next loadDevice skips the server
                    // login and resolves the device directly.
                    things.setHuaMaiTreeID(App.getHMApi().getTree(connectHandle));
                    resolveDeviceId();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    hideLoading();
                    showToast(e.getMessage());
                    // Any step that failed after connectServer leaves a session open, which is
                    // closed here.
                    App.getHMApi().disconnectServer(connectHandle);
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            hideLoading();
            showToast(getString(R.string.hm_play_get_failed));
        }
    }

    // -----------------界面控制行为------------------------

    private void initViews() {
        // The surface, adapter and handler are all built here, before onResume needs them.
        initSurface();
        initChannelList();
        messageHandler = new MessageHandler(this);
        // setRecordingIndicator casts this background to AnimationDrawable, so the drawable set
        // here must be an animation.
        mRecordingIV.setBackgroundResource(R.drawable.anim_hm_record);
        mRecordingIV.setImageDrawable(null);
        // The height is integer 16:9 of the screen width: width 1080 gives 1080 / 16 = 67, times 9
        // = 603 pixels.
        mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() / 16 * 9));
        initTouchListeners();
    }

    private void initTouchListeners() {
        mTalkTV.setTouchListener(new TouchTextView.TouchListener() {
            @Override
            public void onPressChanged(boolean released) {
                // Pressing or releasing the talk button while video is not playing only shows a
                // toast.
                if (!playing) {
                    showToast(getString(R.string.hm_play_no_play_operation_failed));
                    return;
                }
                // Release stops talking and, because resume is true, listening starts again one
                // second later; pressing starts talking.
                if (released) {
                    stopTalking(true);
                } else {
                    startTalking();
                }
            }
        });
        mDirectionView.setOnDirectionListener(new DirectionView.DirectionListener() {
            @Override
            public void onDirectionPressed(Direction direction) {
                // Each direction sends its own command code when pressed; releasing sends nothing.
                switch (direction) {
                    case left:
                        sendPtzCommand(2);
                        break;
                    case up:
                        sendPtzCommand(1);
                        break;
                    case down:
                        sendPtzCommand(3);
                        break;
                    case rigth:
                        sendPtzCommand(4);
                        break;
                }
            }

            @Override
            public void onDirectionReleased(Direction direction) {
            }
        });
        mZoomView.setClickListener(new ZoomView.ZoomButtonListener() {
            @Override
            public void onButtonReleased(int index) {
                // Zoom commands go out on release: index 0 sends 9 and any other index sends 10.
                if (index == 0) {
                    sendPtzCommand(9);
                } else {
                    sendPtzCommand(10);
                }
            }

            @Override
            public void onButtonPressed(int index) {
            }
        });
    }

    private void initChannelList() {
        // Items are zero-based channel ids, and each is shown as channelPrefix followed by id + 1.
        channelAdapter = new XAdapter<Integer>(getHostActivity(), new ArrayList<>(), R.layout.item_hm_play_channel) {
            @Override
            public void convert(ViewHolder holder, Integer channelId) {
                ((TextView) holder.getView(R.id.tv_item_hm_play_channel_name)).setText(ChannelNameUtil.getChannelName(getHostActivity(), channelPrefix + (channelId + 1)));
            }
        };
        mRecyclerView.setAdapter(channelAdapter);
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(1));
        // A single horizontal row of channel tabs.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        channelAdapter.setOnItemSelectListener(new XAdapter.ItemSelectListener<Integer>() {
            @Override
            public void onItemClick(ViewHolder holder, Integer item, int position) {
                // Tapping the channel already shown does nothing; another channel shows the
                // progress bar and restarts playback.
                if (channelId != item) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    channelId = item;
                    startPlayback();
                }
            }

            @Override
            public void onItemLongClick(ViewHolder holder, Integer item, int position) {
            }
        });
    }

    private void initSurface() {
        // An OpenGL ES 2 context is requested for the SDK's GL rendering.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(new GlRenderer());
        // Frames are drawn only when requestRender is called, which the render callback does for
        // each SDK frame.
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
                // GL state is released when the surface goes away; GlRenderer.onSurfaceCreated
                // initializes it again.
                App.getHMApi().gLUninit();
            }
        });
        registerRenderCallback();
    }

    private void registerRenderCallback() {
        // Sets the SDK-wide callback for this view; onVisible calls it again after a page switch.
        App.getHMApi().setRenderCallback(renderCallbackFor(mGLSurfaceView));
    }

    /** Holds the view weakly: the app-wide SDK keeps the callback after the screen is gone. */
    static HMCallback.RenderCallback renderCallbackFor(GLSurfaceView view) {
        final WeakReference<GLSurfaceView> viewRef = new WeakReference<>(view);
        return new HMCallback.RenderCallback() {
            @Override
            public void onFrameReady() {
                GLSurfaceView target = viewRef.get();
                // Once the view has been collected, frames are ignored.
                if (target != null) {
                    target.requestRender();
                }
            }
        };
    }

    private void showControlLayout() {
        // INVISIBLE keeps the menu's space in the layout while it is hidden.
        if (mLinearLayout.getVisibility() == View.VISIBLE)
            mLinearLayout.setVisibility(View.INVISIBLE);
        else
            mLinearLayout.setVisibility(View.VISIBLE);
    }

    private void resolveDeviceId() {
        // The device is looked up by serial inside the cached tree; -1 ends here with only a log
        // line.
        deviceId = App.getHMApi().findDeviceBySn(things.getHuaMaiTreeID(), deviceSn);
        if(-1 == deviceId){
            logger.info("获取设备结点失败！");
            return;
        }
        logger.debug("获取 mDeviceId = " + deviceId);

        // With no channels nothing plays; otherwise the first channel is chosen.
        if (channelAdapter.getItemCount() > 0) {
            channelId = channelAdapter.getItem(0);
            startPlayback();
        }
    }

    private void switchScreen() {
        // Leaving full screen clears the fullscreen window flag and forces portrait; entering sets
        // it and forces landscape.
        if (fullScreen) {
            WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The same 16:9 height as in initViews, with the width set explicitly to the shorter
            // screen side.
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()), Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16 * 9));
            fullScreen = false;
            mFullscreenIV.setImageResource(R.mipmap.icon_lc_fullscreen);
        } else {
            WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Screen height is passed as width and screen width as height, so portrait metrics of
            // 1080 by 1920 give a 1920 by 1080 box.
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth()));
            fullScreen = true;
            mFullscreenIV.setImageResource(R.mipmap.icon_lc_smallscreen);
        }
    }

    private void captureWithFeedback() {
        // The capture shows a loading dialog and a result toast, unlike the silent one done after
        // playback starts.
        capturePicture(true);
    }

    private void toggleCloudPanel() {
        // The panel is toggled between GONE and VISIBLE only while playing; otherwise a toast is
        // shown.
        if (playing) {
            if (View.GONE == mCloudLayout.getVisibility()) {
                mCloudLayout.setVisibility(View.VISIBLE);
            } else {
                mCloudLayout.setVisibility(View.GONE);
            }
        } else {
            showToast(getString(R.string.hm_play_no_play_cloud_failed));
        }
    }

    private void setRecordingIndicator(boolean haveAnim) {
        // The animation runs only while the indicator is visible, and hiding it also stops the
        // animation.
        AnimationDrawable recordAnim = (AnimationDrawable) mRecordingIV.getBackground();
        if (haveAnim) {
            mRecordingIV.setVisibility(View.VISIBLE);
            recordAnim.start();
        } else {
            mRecordingIV.setVisibility(View.GONE);
            recordAnim.stop();
        }
    }

    private void toggleRecordingTimer(boolean haveTimer) {
        if (haveTimer) {
            // The time text is cleared so nothing shows until the first tick arrives.
            mRecordingTimeTV.setText(null);
            mRecordingTimeTV.setVisibility(View.VISIBLE);
            // ProgressTimer is used through static calls, so one timer is shared. cancel() ends
            // whichever one is running.
            ProgressTimer.start(1L, new ProgressTimer.TimerListener() {
                @Override
                public void onTick(long progress) {
                    updateRecordingTime(progress);
                }
            });
        } else {
            mRecordingTimeTV.setVisibility(View.GONE);
            ProgressTimer.cancel();
        }
    }

    private void updateRecordingTime(Long progress) {
        // Seconds are split into h, m and s, e.g. 3725 gives hour 1, min 2, sec 5, shown as
        // "01：02：05".
        int min = (int) (progress / 60 % 60);
        int sec = (int) (progress % 60);
        int hour = (int) (progress / 3600);

        String minStr = min + "";
        String secStr = sec + "";
        String hourStr = hour + "";

        // Each part below 10 gets a leading zero; 100 hours or more shows three digits.
        if (min < 10) {
            minStr = "0" + min;
        }
        if (sec < 10) {
            secStr = "0" + sec;
        }
        if (hour < 10) {
            hourStr = "0" + hour;
        }
        // Full-width colons separate the parts.
        mRecordingTimeTV.setText(hourStr + "：" + minStr + "：" + secStr);
    }

    private void toggleListen() {
        // The dialog is closed at once when not playing; otherwise the result code from the worker
        // closes it.
        showLoading();
        if (!playing) {
            hideLoading();
            showToast(getString(R.string.hm_play_no_play_listen_failed));
            return;
        }
        // Each tap flips listening according to the listening flag, which only dispatchMessage
        // changes.
        if (listening) {
            stopListening();
        } else {
            startListening();
        }
    }

    private void stopListening() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A return of 0 counts as success, and listening is then cleared on the main
                // thread.
                if (0 == App.getHMApi().stopAudio(audioHandle)) {
                    postCode(MSG_AUDIO_STOP);
                } else {
                    postCode(MSG_OP_FAILED);
                }
            }
        });
    }

    private void stopTalking(boolean resume) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // On failure nothing is posted, and talking stays true.
                if (0 == App.getHMApi().stopTalk(talkHandle)) {
                    postCode(MSG_TALK_STOP);
                    // The field is read once into a local because onDestroy may set it to null on
                    // another thread.
                    Handler handler = messageHandler;
                    if (resume && handler != null) {// 延迟一秒切换到监听功能
                        // After the one-second delay, MSG_AUDIO_RESUME makes dispatchMessage call
                        // startListening, whether or not listening was on before talking.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                postCode(MSG_AUDIO_RESUME);
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    private void startTalking() {
        showLoading();
        // Listening is stopped before talking starts, and both requests are queued on the
        // executor.
        if (listening) {
            stopListening();
        }
        // Talk parameters come from the first channel capacity and the current channelId; a -1
        // handle posts nothing.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // With no capacities reported by startPlayback, the talk is refused with a failure
                // toast.
                if (channelCapacities.length > 0) {
                    HMDefines.OpenTalkParam openTalkParam = new HMDefines.OpenTalkParam();
                    openTalkParam.a = channelId;
                    openTalkParam.b = channelCapacities[0].a;
                    openTalkParam.c = channelCapacities[0].b;
                    openTalkParam.d = channelCapacities[0].c;
                    talkHandle = App.getHMApi().startTalk(playHandle, openTalkParam);
                    if (-1 != talkHandle) {
                        postCode(MSG_TALK_START);
                    }
                } else {
                    postCode(MSG_OP_FAILED);
                }
            }
        });
    }

    private void startRecordWithPermission() {
        // A new helper is made for every record tap and stored so the permission result can be
        // forwarded to it.
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setCallback(new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    // Only a granted write permission leads to starting or stopping a recording.
                    toggleLocalRecord();
                } else {
                    showToast(getString(R.string.hm_play_no_save_permission_to_record));
                }
            }

            @Override
            public String getPermission() {
                return android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }
        }).request(getHostActivity());
    }

    private void toggleLocalRecord() {
        if (!playing) {
            showToast(getString(R.string.hm_play_no_play_record_failed));
            return;
        }
        // The permission is checked again here before any worker task is queued.
        boolean canWrite = PermissionHelper.hasPermission(getHostActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (canWrite) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The recording flag is read on the worker; only MSG_REC_START sets it to
                    // true, on the main thread.
                    if (recording) {
                        App.getHMApi().stopLocalRecord(recordHandle);
                        postCode(MSG_REC_STOP);
                    } else {
                        try {
                            // The default folder is <external storage>/<package name>/hm/record,
                            // used only while recordDir is null.
                            if (recordDir == null) {
                                recordDir = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                        "/" + getHostActivity().getPackageName() + "/hm/record";
                            }
                            // Each device records into its own folder named by its serial; any
                            // failure to create it is only logged.
                            File dirFile = new File(recordDir + "/" + deviceSn);
                            if (!dirFile.exists()) {
                                dirFile.mkdirs();
                                logger.info("文件夹创建成功1？  " + dirFile.exists());
                            }
                            logger.info("文件夹创建成功2？  " + dirFile.exists());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Files are named by the current time in milliseconds, e.g.
                        // <recordDir>/<serial>/1700000000000.hmv.
                        String path = recordDir + "/" + deviceSn + "/" + System.currentTimeMillis() + ".hmv";
                        recordHandle = App.getHMApi().startLocalRecord(playHandle, path);
                        logger.info("path = " + path);
                        logger.info("mRecordHandle = " + recordHandle);
                        // A -1 handle means the recording did not start.
                        if (-1 == recordHandle) {
                            postCode(MSG_REC_FAIL);
                        } else {
                            postCode(MSG_REC_START);
                        }
                    }
                }
            });
        } else {
            showToast(getString(R.string.hm_play_no_save_permission_to_record));
        }
    }

    private void capturePicture(final boolean isTip) {
        // When isTip is false, no toast or loading dialog is shown for any outcome.
        if (!playing) {
            if (isTip) {
                showToast(getString(R.string.hm_play_no_play_capture_failed));
            }
            return;
        }
        // The read permission is what gets checked here, and the file write below depends on it.
        boolean canWrite = PermissionHelper.hasPermission(getHostActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (canWrite) {
            if (isTip)
                showLoading(getString(R.string.hm_play_capturing));
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The JPEG is named by the current time in milliseconds under the app path
                    // from PathUtils.
                    String path = PathUtils.getAppPath(getHostActivity().getPackageName()) + System.currentTimeMillis() + ".jpeg";
                    byte[] data = App.getHMApi().localCapture(playHandle);
                    if (data != null) {
                        // If the SDK bytes cannot be decoded into a bitmap, nothing is written.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap == null) {
                            if (isTip)
                                postCode(MSG_OP_FAILED);
                            return;
                        }
                        FileOutputStream os;
                        try {
                            os = new FileOutputStream(path);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            if (isTip)
                                postCode(MSG_OP_FAILED);
                            return;
                        }
                        // The JPEG is written at quality 80.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                        try {
                            os.flush();
                            os.close();
                            // The bitmap is recycled only if flush and close succeed.
                            bitmap.recycle();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (isTip)
                            postCode(MSG_CAPTURE_SUCCESS);
                        // The latest capture's path is stored under the key tid + "thumbnail",
                        // including the silent capture made after playback starts.
                        SettingsStore.putString(things.getTid() + "thumbnail", path);
                    } else if (isTip) {
                        postCode(MSG_OP_FAILED);
                    }
                }
            });
        } else {
            showToast(getString(R.string.hm_play_no_save_permission_to_capture));
        }
    }

    private void openCardVideos() {
        // Passes the current device, channel and serial; the page switch hides this fragment,
        // which runs onInvisible.
        getHostActivity().switchFragment(HMCardVideoListFragment.newInstance(deviceId, channelId, deviceSn), true);
    }

    private void openLocalVideos() {
        // Only the serial is passed, matching the per-serial folder that recordings are written
        // to.
        getHostActivity().switchFragment(HMLocalVideoListFragment.newInstance(deviceSn), true);
    }

    private void switchStreamMode(final int mode) {
        if (!playing) {
            showToast(getString(R.string.hm_play_no_play_switch_failed));
            return;
        }
        // The dialog is closed by whichever code the worker posts.
        showLoading(getString(R.string.hm_play_switching));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The current video is stopped first, then reopened on the same session with the
                // chosen mode.
                App.getHMApi().stopVideo(videoHandle);
                HMDefines.OpenVideoParam videoParam = new HMDefines.OpenVideoParam();
                videoParam.a = channelId;
                videoParam.b = mode;
                videoParam.c = 1;
                HMDefines.OpenVideoRes openVideoRes = new HMDefines.OpenVideoRes();
                videoHandle = App.getHMApi().startVideo(playHandle, videoParam, openVideoRes);
                // Both 0 and -1 count as failure here, while startPlayback treats only -1 as
                // failure.
                if (0 == videoHandle || -1 == videoHandle) {
                    postCode(MSG_STOP_ERROR);
                } else {
                    // Mode 0 shows the SSD label, 1 shows HD and 2 shows SD; startPlayback opens
                    // with 2, which matches the SD label.
                    switch (mode) {
                        case 0:
                            postCode(MSG_STOP_SSD);
                            break;
                        case 1:
                            postCode(MSG_STOP_HD);
                            break;
                        case 2:
                            postCode(MSG_STOP_SD);
                            break;
                    }
                }
            }
        });
    }

    private void startPlayback() {
        // Created here too, in case this runs before loadDevice has made the pool.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so user actions are refused while the device is being
                // reconnected.
                playing = false;
                if (videoHandle != 0)
                    App.getHMApi().stopVideo(videoHandle);

                // Without a resolved device nothing else happens and no code is posted.
                if (deviceId == 0) {
                    return;
                }
                // Any earlier device session is logged out before a new one is made, so only one
                // stays open.
                if (playHandle != 0) {
                    App.getHMApi().logout(playHandle);
                }
                playHandle = App.getHMApi().loginEx(deviceId, 7);
                if (playHandle == 0) {
                    postCode(MSG_LOGIN_FAILED);
                    return;
                }

                // The capacities are kept for startTalking, and the device info call's result is
                // not used.
                channelCapacities = App.getHMApi().getChannelCapacity(playHandle);
                App.getHMApi().getDeviceInfo(playHandle);

                HMDefines.OpenVideoParam openvideopara = new HMDefines.OpenVideoParam();
                openvideopara.a = channelId;
                // The same parameters as restartPreview, including stream mode 2.
                openvideopara.b = 2;
                openvideopara.c = 1;
                HMDefines.OpenVideoRes openVideoRes = new HMDefines.OpenVideoRes();
                videoHandle = App.getHMApi().startVideo(playHandle, openvideopara, openVideoRes);
                // On success the progress bar is hidden, playing is set, and a silent capture
                // refreshes the thumbnail.
                if (-1 == videoHandle) {
                    postCode(MSG_PLAY_FAILED);
                    return;
                }
                // 启动成功，重置为播放状态
                postCode(MSG_HIDE_PROGRESS);
                playing = true;
                // Runs as a separate executor task with isTip false, so a failed capture stays
                // silent.
                capturePicture(false);
            }
        });
    }

    private void sendPtzCommand(final int command) {
        // Called on the main thread from the direction and zoom listeners; any non-zero return
        // shows a toast.
        if (0 != App.getHMApi().ptzControl(playHandle, channelId, command, 8)) {
            showToast(getString(R.string.hm_play_operation_failed));
        }
    }

    private void restartPreview() {
        // Both the progress bar and the dialog are closed by the posted code.
        mProgressBar.setVisibility(View.VISIBLE);
        showLoading(getString(R.string.hm_play_loading));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Video is reopened on the existing playHandle, with no device login, capacity
                // refresh or thumbnail capture.
                HMDefines.OpenVideoParam openvideopara = new HMDefines.OpenVideoParam();
                openvideopara.a = channelId;
                openvideopara.b = 2;
                openvideopara.c = 1;
                HMDefines.OpenVideoRes openVideoRes = new HMDefines.OpenVideoRes();
                videoHandle = App.getHMApi().startVideo(playHandle, openvideopara, openVideoRes);
                if (-1 == videoHandle) {
                    postCode(MSG_PLAY_FAILED);
                    return;
                }
                postCode(MSG_HIDE_PROGRESS);
                playing = true;
            }
        });
    }

    private void releaseResources() {
        // Runs on its own thread so that onDestroy does not wait for the SDK calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopAllStreams();
                // The session is logged out after its streams are stopped.
                if (playHandle != 0) {
                    App.getHMApi().logout(playHandle);
                }
                Logger.info("HMPlayFragment", "The resource of hm is release completion");
            }
        }).start();
    }

    private void stopAllStreams() {
        // Each stream is stopped only when its flag is set; the flags are not reset here, so
        // callers reset them.
        if (talking) {
            App.getHMApi().stopTalk(talkHandle);
        }
        if (recording) {
            App.getHMApi().stopLocalRecord(recordHandle);
        }
        if (listening) {
            App.getHMApi().stopAudio(audioHandle);
        }
        // Video is stopped last, after talk, recording and audio.
        if (playing) {
            App.getHMApi().stopVideo(videoHandle);
        }
    }

    private void startListening() {
        // Called from toggleListen and, after a talk ends, through MSG_AUDIO_RESUME.
        showLoading();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HMDefines.OpenAudioParam openaudiopara = new HMDefines.OpenAudioParam();
                openaudiopara.a = channelId;
                audioHandle = App.getHMApi().startAudio(playHandle, openaudiopara, new HMDefines.OpenAudioRes());
                // -1 means the audio did not open; on success listening is set by MSG_AUDIO_START.
                if (-1 != audioHandle) {
                    postCode(MSG_AUDIO_START);
                } else {
                    postCode(MSG_OP_FAILED);
                }
            }
        });
    }

    // -----------------消息处理------------------------

    private void postCode(int messageCode) {
        // onDestroy clears the handler: a code posted after that has no screen to update.
        Handler handler = messageHandler;
        if (handler == null) {
            return;
        }
        // The code is delivered later on the main looper, in the order it was posted.
        handler.sendEmptyMessage(messageCode);
    }

    private void dispatchMessage(Message msg) {
        // Runs on the main thread for every posted code, so view updates and flag changes here
        // need no locking.
        switch (msg.what) {
            case MSG_LOGIN_FAILED:

                mProgressBar.setVisibility(View.INVISIBLE);
                showToast(getString(R.string.hm_play_login_failed));
                break;
            case MSG_PLAY_FAILED:

                mProgressBar.setVisibility(View.INVISIBLE);
                showToast(getString(R.string.hm_play_play_failed));
                break;
            case MSG_TALK_START:

                mTalkTV.setText(getString(R.string.hm_play_talking));
                showToast(getString(R.string.hm_play_talking));
                // talking becomes true only after the SDK has returned a valid talk handle.
                talking = true;
                break;
            case MSG_TALK_STOP:

                mTalkTV.setText(getString(R.string.hm_play_talk_press));
                talking = false;
                break;
            case MSG_AUDIO_START:

                mListenerTV.setText(getString(R.string.hm_play_listening));
                showToast(getString(R.string.hm_play_listen_open));
                listening = true;
                break;
            case MSG_AUDIO_RESUME:

                // startListening shows the loading dialog again, and its own result code closes
                // it.
                startListening();
                break;
            case MSG_AUDIO_STOP:

                mListenerTV.setText(getString(R.string.hm_play_listen));
                showToast(getString(R.string.hm_play_listen_close));
                listening = false;
                break;
            case MSG_OP_FAILED:

                showToast(getString(R.string.hm_play_operation_failed));
                break;
            case MSG_STOP_HD:

                mModeTV.setText(getString(R.string.hm_play_hd));
                break;
            case MSG_STOP_SD:

                mModeTV.setText(getString(R.string.hm_play_sd));
                break;
            case MSG_STOP_SSD:

                mModeTV.setText(getString(R.string.hm_play_ssd));
                break;
            case MSG_STOP_ERROR:

                showToast(getString(R.string.hm_play_not_support_type));
                break;
            case MSG_REC_START:

                mRecordTV.setText(getString(R.string.hm_play_recording));
                setRecordingIndicator(true);
                toggleRecordingTimer(true);
                recording = true;
                showToast(getString(R.string.hm_play_record_start));
                break;
            case MSG_REC_STOP:

                recording = false;
                setRecordingIndicator(false);
                toggleRecordingTimer(false);
                mRecordTV.setText(getString(R.string.hm_play_record));
                showToast(getString(R.string.hm_play_image_save_path) + recordDir + "/" + deviceSn);
                break;
            case MSG_REC_FAIL:

                recording = false;
                setRecordingIndicator(false);
                toggleRecordingTimer(false);
                mRecordTV.setText(getString(R.string.hm_play_record));
                showToast(getString(R.string.hm_play_operation_failed));
                break;
            case MSG_CAPTURE_SUCCESS:

                showToast(getString(R.string.hm_play_image_save));
                break;
            case MSG_HIDE_PROGRESS:
                mProgressBar.setVisibility(View.INVISIBLE);
                break;
        }
        // Every code closes the loading dialog, so each worker path that shows one must post some
        // code to end it.
        hideLoading();
    }

    /**
     * Only uniqueness matters: each value is compared in dispatchMessage, and the hex groups keep
     * related codes together.
     */
    private final int MSG_HIDE_PROGRESS = 0x8003;
    private final int MSG_OP_FAILED = 0x8002;
    private final int MSG_AUDIO_STOP = 0x8020;//停止语音
    private final int MSG_AUDIO_START = 0x8021;
    private final int MSG_AUDIO_RESUME = 0x8022;
    private final int MSG_TALK_STOP = 0x8040;
    private final int MSG_TALK_START = 0x8041;
    private final int MSG_CAPTURE_SUCCESS = 0x8030;
    private final int MSG_REC_STOP = 0x8050;
    private final int MSG_REC_START = 0x8052;
    private final int MSG_REC_FAIL = 0x8051;
    private final int MSG_STOP_HD = 0x8012;
    private final int MSG_STOP_SD = 0x8011;
    private final int MSG_STOP_SSD = 0x8013;
    private final int MSG_STOP_ERROR = 0x8010;
    private final int MSG_PLAY_FAILED = 0x8004;//播放失败
    private final int MSG_LOGIN_FAILED = 0x8001;

    /**
     * Handles every posted code on the main looper. Workers call postCode instead
     * of touching views, and the status flags are set here.
     */
    private class MessageHandler extends Handler {
        private WeakReference<HMPlayFragment> ownerRef;

        private MessageHandler(HMPlayFragment fragment) {
            // Tied to the main looper, so delivery happens on the UI thread whichever thread
            // posts.
            super(Looper.getMainLooper());
            // The fragment is held weakly so queued messages do not keep it alive.
            ownerRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (ownerRef.get() != null) {
                ownerRef.get().dispatchMessage(msg);
            }
        }
    }

    // -----------------视频显示绘制------------------------

    private class GlRenderer implements GLSurfaceView.Renderer {
        /**
         * Draws the SDK's frames into the GLSurfaceView through its GL calls; the first
         * onDrawFrame call is skipped without rendering.
         */
        private boolean first = true;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs each time a GL surface is created, matching the gLUninit called in
            // surfaceDestroyed.
            App.getHMApi().gLInit();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            App.getHMApi().gLResize(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Only the first draw call returns without rendering; all later ones render.
            if (first) {
                first = false;
                return;
            }
            App.getHMApi().gLRender();
        }
    }

    // -----------------通道列表设置------------------------

    private class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        int space;

        public SpacingItemDecoration(int spaceDp) {
            // The spacing is given in dp and converted to pixels once.
            space = ScreenUtils.dp2px(spaceDp);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int count = channelAdapter.getItemCount();
            int pos = parent.getChildAdapterPosition(view);
            outRect.left = space;
            outRect.top = space;
            outRect.bottom = space;

            // Every item gets left, top and bottom spacing, and all but the last also get right
            // spacing; with 3 channels, positions 0 and 1 get it and position 2 gets 0.
            if (pos != count - 1) {
                outRect.right = space;
            } else {
                outRect.right = 0;
            }
        }
    }
}
