/*
 * Shows live camera video for the devices passed in through the fragment arguments, either in one
 * large view or in four panes, with shared controls for talk, listen, record, capture, stream
 * quality, channel choice, PTZ and full screen. Each pane 0–3 has its own set of fields (channel,
 * stream, player and playing/talking/listening/recording flags), and screenIndex picks which set
 * the shared controls act on. Player callbacks are turned into numbered messages for the handler,
 * which updates the views and can call playRealStream or startScreenPlay again. onActivityCreated
 * runs initUi, which builds channelAdapter and baseUrl; onResume then runs refreshChannels, which
 * fills the adapter and may start playback. onPause stops every player and clears the pane state,
 * and onDestroy releases the players.
 */
package com.welnonor.smartalarm.detector;

import lib.media.core.player.PlayerListener;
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
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.detector.PlayStreamResult;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.service.entity.stream.Stream;
import com.welnonor.smartalarm.frame.service.entity.stream.VideoChannel;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.ui.ZoomFrameLayout;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.ChannelPicker;
import com.welnonor.smartalarm.frame.widget.StreamPickerPopup;
import com.welnonor.smartalarm.util.PathUtils;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.util.TimeUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers such as showToast, showLoading, hideLoading, logger, getAppConfig, getHostActivity and
 * setToolbarTitle are not declared in this class; they are reached through BaseFragment.
 */
public class PlayStreamFragment extends BaseFragment {
    @BindView(R.id.tb_play_stream)
    BaseToolBar mToolBar;
    /**
     * The four mMultiScreenView overlays mark the selected pane: code that changes screenIndex
     * makes only the matching overlay VISIBLE.
     */
    @BindView(R.id.v_play_multi_screen_0)
    View mMultiScreenView0;
    @BindView(R.id.v_play_multi_screen_1)
    View mMultiScreenView1;
    @BindView(R.id.v_play_multi_screen_2)
    View mMultiScreenView2;
    @BindView(R.id.v_play_multi_screen_3)
    View mMultiScreenView3;
    /**
     * Surfaces that the players for panes 0–3 draw into in multi-screen mode. Panes 1–3 bind to
     * their surface once, when the player is created; pane 0 binds again on every playRealStream
     * call.
     */
    @BindView(R.id.fl_play_multi_screen_0)
    FrameLayout mMultiScreenLayout0;
    @BindView(R.id.fl_play_multi_screen_1)
    FrameLayout mMultiScreenLayout1;
    @BindView(R.id.fl_play_multi_screen_2)
    FrameLayout mMultiScreenLayout2;
    @BindView(R.id.fl_play_multi_screen_3)
    FrameLayout mMultiScreenLayout3;
    /**
     * Per-pane audio icons, shown only while that pane's stream has mode 4 (labelled as talk by
     * updateModeText) and hidden when the pane is closed or paused.
     */
    @BindView(R.id.siv_play_multi_screen_0)
    ImageView mAudioIV0;
    @BindView(R.id.siv_play_multi_screen_1)
    ImageView mAudioIV1;
    @BindView(R.id.siv_play_multi_screen_2)
    ImageView mAudioIV2;
    @BindView(R.id.siv_play_multi_screen_3)
    ImageView mAudioIV3;
    /**
     * Fields with an F or Full suffix are the copies of a control on the full-screen bar. The
     * update* methods always set the normal and full-screen copies together so the two bars stay
     * in step.
     */
    @BindView(R.id.tv_play_stream_mode)
    TextView mModeTV;
    @BindView(R.id.tv_play_stream_record)
    TextView mRecordTV;
    @BindView(R.id.tv_play_stream_talk)
    TextView mTalkTV;
    @BindView(R.id.tv_play_stream_listen)
    TextView mListenTV;
    @BindView(R.id.tv_play_stream_record_full)
    TextView mRecordFTV;
    @BindView(R.id.tv_play_stream_capture)
    TextView mCaptureTV;
    @BindView(R.id.iv_play_stream_talk_bg)
    ImageView mTalkIV;
    @BindView(R.id.iv_play_stream_listen_bg)
    ImageView mListenIV;
    @BindView(R.id.iv_play_stream_full)
    ImageView mFullScreenIV;
    @BindView(R.id.iv_play_stream_full_full)
    ImageView mFullScreenFIV;
    @BindView(R.id.iv_play_stream_multi)
    ImageView mMultiIV;
    @BindView(R.id.iv_play_stream_multi_full)
    ImageView mMultiFIV;
    @BindView(R.id.iv_play_stream_talk_full)
    ImageView mTalkFIV;
    @BindView(R.id.tv_play_stream_mode_full)
    TextView mModeFTV;
    @BindView(R.id.iv_play_stream_listen_full)
    ImageView mListenFIV;
    @BindView(R.id.iv_play_stream_capture_bg)
    ImageView mCaptureIV;
    @BindView(R.id.iv_play_stream_capture_full)
    ImageView mCaptureFIV;
    /**
     * Normal-screen control bar. Only its full-screen sibling mLinearLayoutF is shown and hidden
     * by toggleControls and switchScreen.
     */
    @BindView(R.id.ll_play_stream_control_layout)
    LinearLayout mLinearLayout;
    @BindView(R.id.ll_play_stream_control_layout_full)
    LinearLayout mLinearLayoutF;
    /**
     * Top bar that switchScreen shows in full screen and toggleControls fades together with
     * mLinearLayoutF.
     */
    @BindView(R.id.ll_play_stream_control_layout_top)
    LinearLayout mTopLinearLayout;
    @BindView(R.id.tv_play_stream_name)
    TextView mNameTV;
    @BindView(R.id.tv_play_stream_channel)
    TextView mChannelTV;
    /**
     * The channel list and mPTZLayout share one slot: togglePtz and pane taps show one and make
     * the other INVISIBLE.
     */
    @BindView(R.id.lv_play_stream_channel) ListView mListView;
    /**
     * Surface for pane 0 while singleScreenMode is true.
     */
    @BindView(R.id.fl_play_stream)
    FrameLayout mFrameLayout;
    /**
     * Container of the single-screen video. A tap on it toggles the full-screen controls through
     * onZoomTouch.
     */
    @BindView(R.id.zl_play_stream)
    ZoomFrameLayout mZoomFrameLayout;
    /**
     * The video area. Its height is set to 9/16 of the width in initUi and in switchScreen.
     */
    @BindView(R.id.rl_play_stream)
    RelativeLayout mRelativeLayout;
    /**
     * Fresco view that plays the talk animation over the single-screen video when pane 0's stream
     * is in mode 4.
     */
    @BindView(R.id.iv_play_stream_audio)
    SimpleDraweeView mAudioIV;
    /**
     * Loading spinner for single-screen playback. It is shown when pane 0 starts and hidden by
     * message 1020, on error, or on a mode switch.
     */
    @BindView(R.id.pb_play_stream_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.iv_play_stream_ptz)
    ImageView mPtzIV;
    /**
     * Holds the four pane surfaces. It is visible only when singleScreenMode is false;
     * mZoomFrameLayout is visible otherwise.
     */
    @BindView(R.id.cl_play_multi_screen)
    ConstraintLayout mMultiScreenLayout;
    @BindView(R.id.cl_play_stream_ptz) ConstraintLayout mPTZLayout;
    /**
     * Play button shown when the device is not on broadband, so that playback over a cellular link
     * starts only after the user taps it.
     */
    @BindView(R.id.tv_window_detector_play)
    TextView mPlayTV;
    /**
     * Shows the link type: cellular with its signal value in refreshChannels, or the P2P label
     * when pane 0 starts over P2P.
     */
    @BindView(R.id.tv_play_stream_network)
    TextView mNetworkTV;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment. Player
     * callbacks and request callbacks post here so that view changes run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message codes: 101 silent capture, 105 capture result, 301 PTZ stop, 1020 first
            // frame on pane 0, 1030–1033 talk state of panes 0–3, 1040–1043 player error of panes
            // 0–3, 2000–2003 replay a pane's channel, and 2010–2013 start P2P on a pane.
            switch (msg.what) {
                // Posted by scheduleStatusCheck 2 s after pane 0 starts in single-screen mode.
                // capture(true) shows no loading and no toasts, and onCaptureDone stores the image
                // path as the device thumbnail.
                case 101:
                    capture(true);
                    break;
                // arg1 is 1 only for a capture the user asked for, arg2 is 1 on success, and obj
                // holds the saved path. A scheduled capture leaves arg1 at 0, so its result only
                // hides a loading indicator it never showed.
                case 105:
                    hideLoading();
                    if(msg.arg1 == 1) {
                        if (msg.arg2 == 1) {
                            // The action listener is empty. Snackbar dismisses itself when its
                            // action is clicked, so the button acts only as a close button.
                            Snackbar.make(getView(), getString(R.string.device_play_save_image) + msg.obj, Snackbar.LENGTH_LONG).setAction(getString(R.string.device_play_confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            }).show();
                        } else {
                            showToast(getString(R.string.detector_play_capture_failed));
                        }
                    }
                    break;
                // Sent 200 ms after each move or zoom request finishes, so one press of a PTZ
                // arrow gives a short move followed by a stop command.
                case 301:
                    stopPtz();
                    break;
                // Pane 0 produced its first frame. The spinner belongs to the single-screen view
                // only, so it is hidden only in that mode.
                case 1020:
                    if (singleScreenMode)
                        mProgressBar.setVisibility(View.GONE);
                    break;
                // The talk and listen buttons are shared, so a pane's talk state is drawn only
                // while that pane is selected. Other panes are redrawn from their flags when the
                // user taps them.
                case 1030:
                    if (screenIndex == 0)
                        updateTalkButton(talking0);
                    break;
                case 1031:
                    if (screenIndex == 1)
                        updateTalkButton(talking1);
                    break;
                case 1032:
                    if (screenIndex == 2)
                        updateTalkButton(talking2);
                    break;
                case 1033:
                    if (screenIndex == 3)
                        updateTalkButton(talking3);
                    break;
                // Pane 0 failed. Unlike 1041–1043, screenChannel0 is kept here, so the retry below
                // and later replays can use the same channel.
                case 1040:
                    if (player0 != null)
                        player0.stop();
                    playing0 = false;
                    talking0 = false;
                    listening0 = false;
                    if (screenIndex == 0) {
                        if (singleScreenMode) {
                            hideLoading();
                            mProgressBar.setVisibility(View.GONE);
                            // The handler can run after the fragment is detached. The button
                            // updates call getString, so they are skipped when there is no
                            // Context.
                            if (getContext() != null) {
                                updateListenButton(false);
                                updateTalkButton(false);
                            }
                            int errorCode = msg.arg1;
                            // getErrorMessage maps 10932 to the connect-timeout text. Only this
                            // code starts the one-time switch of transport: connectType swaps 2↔0
                            // and pane 0 plays again. Example: connectType 2 times out, becomes 0,
                            // and playRealStream then tries P2P if p2pEnabled; otherwise retried
                            // is already true, so it stops and shows the play-failed toast.
                            if ((errorCode == 10932)) {
                                if (!retried) {
                                    retried = true;
                                    // Values other than 0 and 2 are left unchanged, so for them
                                    // the retry replays with the same transport.
                                    if (connectType == 2)
                                        connectType = 0;
                                    else if (connectType == 0)
                                        connectType = 2;
                                    playRealStream(screenChannel0);
                                } else {
                                    showToast(getErrorMessage(errorCode));
                                }
                            } else {
                                showToast(getErrorMessage(errorCode));
                            }
                        }
                    }
                    break;
                // Clearing screenChannel1 frees the pane: switchChannel no longer treats that
                // channel as already playing, and PTZ, talk and record find no channel for it.
                case 1041:
                    if (player1 != null)
                        player1.stop();
                    playing1 = false;
                    talking1 = false;
                    listening1 = false;
                    screenChannel1 = null;
                    if (screenIndex == 1) {
                        if (getContext() != null) {
                            updateListenButton(false);
                            updateTalkButton(false);
                        }
                    }
                    break;
                case 1042:
                    if (player2 != null)
                        player2.stop();
                    playing2 = false;
                    talking2 = false;
                    listening2 = false;
                    screenChannel2 = null;
                    if (screenIndex == 2) {
                        if (getContext() != null) {
                            updateListenButton(false);
                            updateTalkButton(false);
                        }
                    }
                    break;
                case 1043:
                    if (player3 != null)
                        player3.stop();
                    playing3 = false;
                    talking3 = false;
                    listening3 = false;
                    screenChannel3 = null;
                    if (screenIndex == 3) {
                        if (getContext() != null) {
                            updateListenButton(false);
                            updateTalkButton(false);
                        }
                    }
                    break;
                // These replay messages pass the pane's channel, but playRealStream picks the
                // player from the current screenIndex field, not from the message code.
                case 2000:
                    playRealStream(screenChannel0);
                    break;
                case 2001:
                    playRealStream(screenChannel1);
                    break;
                case 2002:
                    playRealStream(screenChannel2);
                    break;
                case 2003:
                    playRealStream(screenChannel3);
                    break;
                // Unlike the 200x codes, startScreenPlay receives the pane number as an argument,
                // so the P2P start goes to the pane that posted it even if the selection changed
                // during the 1 s delay.
                case 2010:
                    startScreenPlay(screenChannel0,0);
                    break;
                case 2011:
                    startScreenPlay(screenChannel1,1);
                    break;
                case 2012:
                    startScreenPlay(screenChannel2,2);
                    break;
                case 2013:
                    startScreenPlay(screenChannel3,3);
                    break;
            }
        }
    };
    /**
     * Channel shown in each pane, or null when the pane is empty. These fields are compared by
     * reference with adapter and channelList items to find positions and to reject duplicates.
     */
    private VideoChannel screenChannel0;
    private VideoChannel screenChannel1;
    private VideoChannel screenChannel2;
    private VideoChannel screenChannel3;
    /**
     * Stream (quality) picked for each pane. Null means playRealStream falls back to the first
     * entry of the channel's stream list.
     */
    private Stream screenStream0;
    private Stream screenStream1;
    private Stream screenStream2;
    private Stream screenStream3;
    /**
     * Set true only by the player's onPlayStart callback. capture, togglePtz, toggleTalk,
     * toggleListen and record refuse to act on a pane whose flag is false.
     */
    private boolean playing0;
    private boolean playing1;
    private boolean playing2;
    private boolean playing3;
    /**
     * Updated by onTalkChanged from the player. toggleTalk uses the other panes' flags so that
     * only one pane can start talking at a time.
     */
    private boolean talking0;
    private boolean talking1;
    private boolean talking2;
    private boolean talking3;
    /**
     * Kept by toggleListen itself, since the player reports no listen callback. At most one pane
     * can start listening at a time.
     */
    private boolean listening0;
    private boolean listening1;
    private boolean listening2;
    private boolean listening3;
    /**
     * Set and cleared by record. playRealStream, showStreamPicker and onPause stop the recording
     * on the player before it restarts or stops.
     */
    private boolean recording0;
    private boolean recording1;
    private boolean recording2;
    private boolean recording3;
    /**
     * True shows pane 0 alone in mFrameLayout inside mZoomFrameLayout. False shows the four-pane
     * layout. Only toggleMultiScreen flips it.
     */
    private boolean singleScreenMode = true;
    /**
     * Selected pane, 0–3. It picks which player, channel and flags every shared control acts on,
     * and playRealStream reads it to choose the player.
     */
    private int screenIndex;
    /**
     * Created lazily by playRealStream on first use of the pane, stopped in onPause, and released
     * and set to null in onDestroy.
     */
    private StreamPlayer player0;
    private StreamPlayer player1;
    private StreamPlayer player2;
    private StreamPlayer player3;
    private boolean fullScreen = false;
    /**
     * Null until Fresco reports the final image for the talk animation, so every start and stop
     * call on it is guarded.
     */
    private Animatable talkAnimatable;
    /**
     * True when pane 0's current stream has mode 4. It is reset on every pane 0 replay, and it
     * lets talk and listen drive the single-screen animation.
     */
    private boolean talkMode;
    /**
     * HTTP root (host and port) handed to every player by setServerUrl. It is built in initUi from
     * one of two host settings.
     */
    private String baseUrl;
    /**
     * Id sent with the stop event. It is regenerated on each onResume, so each visible period
     * reports a fresh id.
     */
    private String deviceId;
    private PermissionHelper permissionHelper;
    private BaseListAdapter<VideoChannel> channelAdapter;
    /**
     * Devices from the arguments. VideoChannel.getThingsIndex is a position in this list.
     */
    private ArrayList<Things> thingsList;
    /**
     * All channels of all devices, built once on the first refreshChannels and reused on later
     * resumes.
     */
    private List<VideoChannel> channelList;
    /**
     * Highlighted adapter row, or -1 when the selected pane's channel is not in the list. In the
     * non-playAll path it also picks the channel that pane 0 plays.
     */
    private int channelIndex;
    /**
     * When true, refreshChannels opens multi-screen mode and fills panes 0–3 with the first four
     * channels.
     */
    private boolean playAll;
    private Animation loadingAnimation;
    private Animation hideAnimation;
    private Animation showAnimation;
    /**
     * Only ever set to true in this private field, so the fallback to the other transport happens
     * at most once per fragment instance.
     */
    private boolean retried;
    /**
     * 2 plays through the stream server at baseUrl; 0 uses P2P when the device allows it. Read
     * from settings in onCreate with default 2.
     */
    private int connectType;
    /**
     * Replaces the "ch" prefix in channel names for display. Example: with the localized label,
     * "ch2" shows as that label followed by 2. With the channel_type setting on, "ch" is kept.
     */
    private String channelLabel;
    /**
     * Set in initUi only when there is exactly one device and its p2p enabled sync variable is
     * "true" (case ignored). It stays false for several devices.
     */
    private boolean p2pEnabled;

    /**
     * No playAll key is stored, so onCreate reads false and pane 0 plays the channel at
     * channelIndex.
     */
    public static PlayStreamFragment newInstanceOfChannel(ArrayList<Things> things, int channelIndex) {
        PlayStreamFragment fragment = new PlayStreamFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", things);
        args.putInt("channel", channelIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No channel key is stored, so onCreate reads 0. That only matters when playAll is false.
     */
    public static PlayStreamFragment newInstanceOfAll(ArrayList<Things> things, boolean playAll) {
        PlayStreamFragment fragment = new PlayStreamFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", things);
        args.putBoolean("playAll", playAll);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments thingsList stays null, and refreshChannels then returns without
        // loading channels.
        if (getArguments() != null) {
            thingsList = (ArrayList<Things>) getArguments().getSerializable("list");
            if(thingsList == null)
                thingsList = new ArrayList<>();
            channelIndex = getArguments().getInt("channel");
            playAll = getArguments().getBoolean("playAll");
        }
        // A missing or false channel_type setting selects the localized channel label.
        if (!SettingsStore.getBoolean("channel_type")) {
            channelLabel = getString(R.string.device_play_channel);
        } else {
            channelLabel = "ch";
        }
        connectType = SettingsStore.getInt("video_connect_type_cw", 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_stream, container, false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    /**
     * initUi must run here, before onResume, because refreshChannels uses the adapter and baseUrl
     * it creates.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUi();
        EventTracker.getInstance().track(206);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolBar;
    }

    /**
     * In full screen, Back only returns to portrait and keeps the fragment open.
     */
    @Override
    public boolean onBackPressed() {
        if (fullScreen) {
            switchScreen();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Gives press feedback: on ACTION_DOWN the view scales 1.0 → 0.94 → 1.0 over 200 ms. Returning
     * false leaves the event unconsumed, so the matching OnClick still fires.
     */
    @OnTouch({R.id.tv_play_stream_channel, R.id.iv_play_stream_full,
            R.id.iv_play_stream_ptz, R.id.tv_play_stream_mode,
            R.id.tv_play_stream_record, R.id.iv_play_stream_capture_bg,
            R.id.iv_play_stream_talk_bg, R.id.iv_play_stream_listen_bg,
            R.id.iv_play_stream_capture_full, R.id.iv_play_stream_talk_full,
            R.id.iv_play_stream_listen_full, R.id.tv_play_stream_record_full,
            R.id.tv_play_stream_mode_full})
    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.94f, 1.0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.94f, 1.0f));
            anim.setDuration(200);
            anim.start();
        }
        return false;
    }

    @OnClick({R.id.tv_play_stream_channel, R.id.tv_window_detector_play, R.id.iv_play_stream_full,
            R.id.iv_play_stream_ptz, R.id.iv_play_stream_multi, R.id.tv_play_stream_mode,
            R.id.tv_play_stream_record, R.id.iv_play_stream_capture_bg, R.id.iv_play_stream_talk_bg,
            R.id.iv_play_stream_listen_bg, R.id.iv_play_stream_listen_full, R.id.iv_play_stream_talk_full,
            R.id.iv_play_stream_capture_full, R.id.iv_play_stream_full_full, R.id.tv_play_stream_mode_full,
            R.id.tv_play_stream_record_full, R.id.iv_play_stream_multi_full, R.id.iv_ptz_left_up,
            R.id.iv_ptz_up, R.id.iv_ptz_right_up, R.id.iv_ptz_left,
            R.id.iv_ptz_right, R.id.iv_ptz_left_down, R.id.iv_ptz_down,
            R.id.iv_ptz_right_down, R.id.iv_ptz_zoom_add, R.id.iv_ptz_zoom_minus,
            R.id.iv_play_multi_screen_0, R.id.iv_play_multi_screen_1, R.id.iv_play_multi_screen_2,
            R.id.iv_play_multi_screen_3, R.id.fl_play_multi_screen_0, R.id.fl_play_multi_screen_1,
            R.id.fl_play_multi_screen_2, R.id.fl_play_multi_screen_3})
    public void onClick(View view) {
        // The cases are grouped by control. Normal and full-screen copies of a control share one
        // case, and the PTZ arrows become (x, y) steps, where x is -1 for left and 1 for right,
        // and y is 1 for up and -1 for down.
        switch (view.getId()) {
            // Reached from the play button shown for cellular devices. It puts the highlighted
            // channel into pane 0 with a fresh stream choice and starts it.
            case R.id.tv_window_detector_play:
                mPlayTV.setVisibility(View.GONE);
                screenChannel0 = channelAdapter.getItem(channelIndex);
                screenStream0 = null;
                channelAdapter.notifyDataSetChanged();
                screenIndex = 0;
                mMultiScreenView0.setVisibility(View.GONE);
                mMultiScreenView1.setVisibility(View.GONE);
                mMultiScreenView2.setVisibility(View.GONE);
                mMultiScreenView3.setVisibility(View.GONE);
                playRealStream(screenChannel0);
                break;
            case R.id.iv_ptz_down:
                ptzMove(0, -1);
                break;
            case R.id.iv_ptz_left:
                ptzMove(-1, 0);
                break;
            case R.id.iv_ptz_left_down:
                ptzMove(-1, -1);
                break;
            case R.id.iv_ptz_left_up:
                ptzMove(-1, 1);
                break;
            case R.id.iv_ptz_right:
                ptzMove(1, 0);
                break;
            case R.id.iv_ptz_right_down:
                ptzMove(1, -1);
                break;
            case R.id.iv_ptz_right_up:
                ptzMove(1, 1);
                break;
            case R.id.iv_ptz_up:
                ptzMove(0, 1);
                break;
            // Zoom sends 1 for in and -1 for out.
            case R.id.iv_ptz_zoom_add:
                ptzZoom(1);
                break;
            case R.id.iv_ptz_zoom_minus:
                ptzZoom(-1);
                break;
            case R.id.iv_play_stream_full:
            case R.id.iv_play_stream_full_full:
                switchScreen();
                break;
            case R.id.iv_play_stream_multi:
            case R.id.iv_play_stream_multi_full:
                toggleMultiScreen();
                break;
            // The first tap on a pane selects it and redraws the shared buttons from that pane's
            // flags. A tap on the pane that is already selected only toggles the full-screen
            // controls.
            case R.id.fl_play_multi_screen_0:
                if (screenIndex != 0) {
                    updateTalkButton(talking0);
                    updateListenButton(listening0);
                    updateRecordButton(recording0);
                    if (screenStream0 != null) {
                        updateModeText(screenStream0.getMode());
                    }
                    mListView.setVisibility(View.VISIBLE);
                    mPTZLayout.setVisibility(View.INVISIBLE);
                } else {
                    toggleControls();
                }
                screenIndex = 0;
                mMultiScreenView0.setVisibility(View.VISIBLE);
                mMultiScreenView1.setVisibility(View.GONE);
                mMultiScreenView2.setVisibility(View.GONE);
                mMultiScreenView3.setVisibility(View.GONE);
                // Finds the pane's channel in the adapter by reference. Each miss sets -1 and a
                // hit stops the loop, so the result is the position or -1. Example: the channel at
                // position 2 gives -1, -1, then 2. An empty adapter runs no pass and leaves
                // channelIndex as it was.
                for (int i = 0; i < channelAdapter.getCount(); i++) {
                    if (screenChannel0 == channelAdapter.getItem(i)) {
                        channelIndex = i;
                        break;
                    } else {
                        channelIndex = -1;
                    }
                }
                channelAdapter.notifyDataSetChanged();
                // A null channel leaves the channel label showing the text from the last update.
                if (screenChannel0 != null)
                    mChannelTV.setText(screenChannel0.getName().replace("ch", channelLabel));
                break;
            case R.id.fl_play_multi_screen_1:
                if (screenIndex != 1) {
                    updateTalkButton(talking1);
                    updateListenButton(listening1);
                    updateRecordButton(recording1);
                    if (screenStream1 != null) {
                        updateModeText(screenStream1.getMode());
                    }
                    mListView.setVisibility(View.VISIBLE);
                    mPTZLayout.setVisibility(View.INVISIBLE);
                } else {
                    toggleControls();
                }
                screenIndex = 1;
                mMultiScreenView0.setVisibility(View.GONE);
                mMultiScreenView1.setVisibility(View.VISIBLE);
                mMultiScreenView2.setVisibility(View.GONE);
                mMultiScreenView3.setVisibility(View.GONE);
                for (int i = 0; i < channelAdapter.getCount(); i++) {
                    if (screenChannel1 == channelAdapter.getItem(i)) {
                        channelIndex = i;
                        break;
                    } else {
                        channelIndex = -1;
                    }
                }
                channelAdapter.notifyDataSetChanged();
                if (screenChannel1 != null)
                    mChannelTV.setText(screenChannel1.getName().replace("ch", channelLabel));
                break;
            case R.id.fl_play_multi_screen_2:
                if (screenIndex != 2) {
                    updateTalkButton(talking2);
                    updateListenButton(listening2);
                    updateRecordButton(recording2);
                    if (screenStream2 != null) {
                        updateModeText(screenStream2.getMode());
                    }
                    mListView.setVisibility(View.VISIBLE);
                    mPTZLayout.setVisibility(View.INVISIBLE);
                } else {
                    toggleControls();
                }
                screenIndex = 2;
                mMultiScreenView0.setVisibility(View.GONE);
                mMultiScreenView1.setVisibility(View.GONE);
                mMultiScreenView2.setVisibility(View.VISIBLE);
                mMultiScreenView3.setVisibility(View.GONE);
                for (int i = 0; i < channelAdapter.getCount(); i++) {
                    if (screenChannel2 == channelAdapter.getItem(i)) {
                        channelIndex = i;
                        break;
                    } else {
                        channelIndex = -1;
                    }
                }
                channelAdapter.notifyDataSetChanged();
                if (screenChannel2 != null)
                    mChannelTV.setText(screenChannel2.getName().replace("ch", channelLabel));
                break;
            case R.id.fl_play_multi_screen_3:
                if (screenIndex != 3) {
                    updateTalkButton(talking3);
                    updateListenButton(listening3);
                    updateRecordButton(recording3);
                    if (screenStream3 != null) {
                        updateModeText(screenStream3.getMode());
                    }
                    mListView.setVisibility(View.VISIBLE);
                    mPTZLayout.setVisibility(View.INVISIBLE);
                } else {
                    toggleControls();
                }
                screenIndex = 3;
                mMultiScreenView0.setVisibility(View.GONE);
                mMultiScreenView1.setVisibility(View.GONE);
                mMultiScreenView2.setVisibility(View.GONE);
                mMultiScreenView3.setVisibility(View.VISIBLE);
                for (int i = 0; i < channelAdapter.getCount(); i++) {
                    if (screenChannel3 == channelAdapter.getItem(i)) {
                        channelIndex = i;
                        break;
                    } else {
                        channelIndex = -1;
                    }
                }
                channelAdapter.notifyDataSetChanged();
                if (screenChannel3 != null)
                    mChannelTV.setText(screenChannel3.getName().replace("ch", channelLabel));
                break;
            // Close icon of pane 0: resets the shared buttons only if this pane is selected and
            // active, then stops and resets the player and frees the pane.
            case R.id.iv_play_multi_screen_0:
                if (screenIndex == 0 && talking0)
                    updateTalkButton(false);
                if (screenIndex == 0 && listening0)
                    updateListenButton(false);
                mAudioIV0.setVisibility(View.GONE);
                playing0 = false;
                talking0 = false;
                listening0 = false;
                screenChannel0 = null;
                if (player0 != null) {
                    player0.stop();
                    player0.reset();
                }
                break;
            case R.id.iv_play_multi_screen_1:
                if (screenIndex == 1 && talking1)
                    updateTalkButton(false);
                if (screenIndex == 1 && listening1)
                    updateListenButton(false);
                mAudioIV1.setVisibility(View.GONE);
                playing1 = false;
                talking1 = false;
                listening1 = false;
                screenChannel1 = null;
                if (player1 != null) {
                    player1.stop();
                    player1.reset();
                }
                break;
            case R.id.iv_play_multi_screen_2:
                if (screenIndex == 2 && talking2)
                    updateTalkButton(false);
                if (screenIndex == 2 && listening2)
                    updateListenButton(false);
                mAudioIV2.setVisibility(View.GONE);
                playing2 = false;
                talking2 = false;
                listening2 = false;
                screenChannel2 = null;
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                }
                break;
            case R.id.iv_play_multi_screen_3:
                if (screenIndex == 3 && talking3)
                    updateTalkButton(false);
                if (screenIndex == 3 && listening3)
                    updateListenButton(false);
                mAudioIV3.setVisibility(View.GONE);
                playing3 = false;
                talking3 = false;
                listening3 = false;
                screenChannel3 = null;
                if (player3 != null) {
                    player3.stop();
                    player3.reset();
                }
                break;
            // Talk, record, listen, capture and stream controls act on the selected pane; see the
            // called methods for their checks.
            case R.id.iv_play_stream_talk_full:
            case R.id.iv_play_stream_talk_bg:
                toggleTalk();
                break;
            case R.id.tv_play_stream_record:
            case R.id.tv_play_stream_record_full:
                record();
                break;
            case R.id.iv_play_stream_listen_full:
            case R.id.iv_play_stream_listen_bg:
                toggleListen();
                break;
            case R.id.iv_play_stream_capture_bg:
            case R.id.iv_play_stream_capture_full:
                capture(false);
                break;
            case R.id.iv_play_stream_ptz:
                togglePtz();
                break;
            case R.id.tv_play_stream_channel:
                showChannelPicker(view);
                break;
            case R.id.tv_play_stream_mode:
            case R.id.tv_play_stream_mode_full:
                showStreamPicker(view);
                break;
        }
    }

    /**
     * Rebuilds the adapter and restarts playback on every resume, because onPause stops all panes
     * and clears their channels.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshChannels();
        loadDeviceId();
    }

    /**
     * The helper may have been dropped in onDestroyView, so a new one is created to receive the
     * result.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionHelper == null)
            permissionHelper = new PermissionHelper(this);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Asks for the storage and microphone permissions each time the fragment starts. Denials only
     * show a toast.
     */
    @Override
    public void onStart() {
        super.onStart();
        checkPermissions();
    }

    /**
     * Stops the recording on each player before stopping the player, then clears all pane state so
     * that onResume starts from a clean state.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player0 != null) {
            if (recording0)
                player0.stopRecord();
            player0.stop();
        }
        if (player1 != null) {
            if (recording1)
                player1.stopRecord();
            player1.stop();
        }
        if (player2 != null) {
            if (recording2)
                player2.stopRecord();
            player2.stop();
        }
        if (player3 != null) {
            if (recording3)
                player3.stopRecord();
            player3.stop();
        }
        // Clearing the flags directly is needed because stop() here does not go through onError or
        // any handler message that would reset them.
        playing0 = false;
        playing1 = false;
        playing2 = false;
        playing3 = false;
        talking0 = false;
        talking1 = false;
        talking2 = false;
        talking3 = false;
        listening0 = false;
        listening1 = false;
        listening2 = false;
        listening3 = false;
        recording0 = false;
        recording1 = false;
        recording2 = false;
        recording3 = false;
        // With the channels cleared, switchChannel no longer blocks any channel after resume.
        screenChannel0 = null;
        screenChannel1 = null;
        screenChannel2 = null;
        screenChannel3 = null;
        updateTalkButton(false);
        updateListenButton(false);
        updateRecordButton(false);
        mAudioIV0.setVisibility(View.GONE);
        mAudioIV1.setVisibility(View.GONE);
        mAudioIV2.setVisibility(View.GONE);
        mAudioIV3.setVisibility(View.GONE);
        // Reports the end of playback with the id made in the last onResume.
        reportPlayStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (permissionHelper != null) {
            permissionHelper = null;
        }
    }

    /**
     * release() is the final call on each player. Setting the field to null makes any later
     * playRealStream create a new player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player0 != null) {
            player0.release();
            player0 = null;
        }
        if (player1 != null) {
            player1.release();
            player1 = null;
        }
        if (player2 != null) {
            player2.release();
            player2 = null;
        }
        if (player3 != null) {
            player3.release();
            player3 = null;
        }
    }

    private void onChannelItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoChannel channel = channelAdapter.getItem(position);
        switchChannel(channel, position);
    }

    /**
     * The video area height is screen width / 16 * 9 in integer steps. Example: 1080 / 16 = 67
     * (truncated), times 9 gives 603.
     */
    private void initUi() {
        mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ScreenUtils.getScreenWidth() / 16 * 9));
        if (thingsList != null) {
            // With exactly one device the title is that device's name and P2P may be enabled. With
            // several devices a generic video title is used and p2pEnabled stays false.
            if (thingsList.size() == 1) {
                Things things = thingsList.get(0);
                String p2pId = ThingsSDK.getSyncVar(things.getTid(), "sessions.1.runtime.devs.videos.default.access.p2p.enabled");
                if (!TextUtils.isEmpty(p2pId) && p2pId.equalsIgnoreCase("true"))
                    p2pEnabled = true;
                setToolbarTitle(DeviceManager.getInstance().getDisplayName(things));
                mNameTV.setText(DeviceManager.getInstance().getDisplayName(things));
            } else {
                setToolbarTitle(getString(R.string.device_item_menu_video));
                mNameTV.setText(R.string.device_item_menu_video);
            }
        }
        initChannelList();
        bindChannelListClick();
        mZoomFrameLayout.setOnTouchListener((view, event) -> onZoomTouch(view, event));
        // The stream_protocol setting picks the stream host and port; otherwise the app server
        // host and port are used. Both give an http root URL.
        if (SettingsStore.getBoolean("stream_protocol")) {
            baseUrl = "http://" + getAppConfig().getStreamHost() + ":" + getAppConfig().getStreamPort();
        } else {
            baseUrl = "http://" + getAppConfig().getServerHost() + ":" + getAppConfig().getServerPort();
        }
    }

    /**
     * Toggles the full-screen controls on ACTION_UP only, so a drag does not toggle twice.
     * Returning false leaves the event to the zoom layout's own handling.
     */
    private boolean onZoomTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            toggleControls();
        }
        return false;
    }

    /**
     * The adapter starts empty and is filled by refreshChannels. count is read once, when the
     * adapter is built, and decides whether the device name is added to each row.
     */
    private void initChannelList() {
        int count = thingsList.size();
        channelAdapter = new BaseListAdapter<VideoChannel>(getHostActivity(), new ArrayList<>(), R.layout.item_play_stream_channel) {
            @Override
            protected void convert(ViewHolder2 holder, VideoChannel channel, int position) {
                TextView nameTV = (TextView) holder.getView(R.id.tv_item_play_stream_channel_name);
                ImageView imageView = (ImageView) holder.getView(R.id.iv_item_play_stream_channel);
                String name = channel.getName();
                // Channels without a name show their channel id with "ch" replaced by
                // channelLabel.
                if (TextUtils.isEmpty(name)) {
                    name = channel.getChannel().replace("ch", channelLabel);
                }
                // With several devices, each row gets " - " and the device name so that equal
                // channel names can be told apart.
                if (count > 1) {
                    Things things = thingsList.get(channel.getThingsIndex());
                    if (things != null)
                        name += " - " + DeviceManager.getInstance().getDisplayName(things);
                }
                nameTV.setText(name);
                // The row at channelIndex gets the check icon and title colour. The others keep
                // their space with INVISIBLE, so the text does not shift.
                if (channelIndex == position) {
                    imageView.setVisibility(View.VISIBLE);
                    nameTV.setTextColor(getResources().getColor(R.color.text_title));
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    nameTV.setTextColor(getResources().getColor(R.color.text_light));
                }
            }
        };
        mListView.setAdapter(channelAdapter);
    }

    private void bindChannelListClick() {
        mListView.setOnItemClickListener((parent, view, position, id) -> onChannelItemClick(parent, view, position, id));
    }

    /**
     * Gathers the channels, refills the adapter and starts playback according to playAll. It runs
     * on every resume, but the device query runs only once, while channelList is still null.
     */
    private void refreshChannels() {
        if(thingsList == null) {
            return;
        }
        if(channelList == null) {
            channelList = new ArrayList<>();
            for(int i = 0; i < thingsList.size(); i++) {
                Things things = thingsList.get(i);
                if(things != null) {
                    List<VideoChannel> channels = DeviceManager.getInstance().getVideoChannels(things);
                    if(channels != null && channels.size() > 0) {
                        for(VideoChannel c : channels) {
                            // Tags each channel with its device position. Later code uses this to
                            // find the tid for PTZ, talk, capture and record.
                            c.setThingsIndex(i);
                        }
                        channelList.addAll(channels);
                    }
                }
            }
        }
        channelAdapter.clear();
        channelAdapter.addAll(channelList);
        if (channelAdapter.getCount() > 0) {
            // With one channel, toggleMultiScreen refuses and leaves singleScreenMode true, so
            // pane 0 plays in the single view. On a later resume multi mode is already on, so no
            // toggle happens.
            if(playAll) {
                if (singleScreenMode)
                    toggleMultiScreen();
                // screenIndex is set before each playRealStream because that method picks the
                // player from it. After the chain the last started pane is selected; for example,
                // with 3 channels, pane 2 and row 2 are highlighted.
                if(channelAdapter.getCount() > 0) {
                    channelIndex = 0;
                    screenChannel0 = channelAdapter.getItem(channelIndex);
                    screenIndex = 0;
                    playRealStream(screenChannel0);
                }
                if(channelAdapter.getCount() > 1) {
                    channelIndex = 1;
                    screenChannel1 = channelAdapter.getItem(channelIndex);
                    screenIndex = 1;
                    playRealStream(screenChannel1);
                }
                if(channelAdapter.getCount() > 2) {
                    channelIndex = 2;
                    screenChannel2 = channelAdapter.getItem(channelIndex);
                    screenIndex = 2;
                    playRealStream(screenChannel2);
                }
                if(channelAdapter.getCount() > 3) {
                    channelIndex = 3;
                    screenChannel3 = channelAdapter.getItem(channelIndex);
                    screenIndex = 3;
                    playRealStream(screenChannel3);
                }

                mMultiScreenView0.setVisibility(screenIndex == 0 ? View.VISIBLE : View.GONE);
                mMultiScreenView1.setVisibility(screenIndex == 1 ? View.VISIBLE : View.GONE);
                mMultiScreenView2.setVisibility(screenIndex == 2 ? View.VISIBLE : View.GONE);
                mMultiScreenView3.setVisibility(screenIndex == 3 ? View.VISIBLE : View.GONE);
                channelAdapter.notifyDataSetChanged();
            } else {
                // channelIndex can be -1 after a pane tap that found no match, so it is clamped to
                // the first row.
                if (channelIndex < 0)
                    channelIndex = 0;
                screenChannel0 = channelAdapter.getItem(channelIndex);
                screenStream0 = null;
                channelAdapter.notifyDataSetChanged();
                Things things = thingsList.get(screenChannel0.getThingsIndex());
                // Broadband devices start at once. Others show the cellular signal value and the
                // play button and wait for the user.
                if(DeviceManager.getInstance().isBroadbandConnected(things.getTid())) {
                    screenIndex = 0;
                    mMultiScreenView0.setVisibility(View.GONE);
                    mMultiScreenView1.setVisibility(View.GONE);
                    mMultiScreenView2.setVisibility(View.GONE);
                    mMultiScreenView3.setVisibility(View.GONE);
                    playRealStream(screenChannel0);
                } else {
                    // cellular connection: show signal strength and wait for the user to start playing
                    String flags = ThingsSDK.getSyncVar(things.getTid(), "sessions.1.runtime.flags.gprs-rssi");
                    mNetworkTV.setText(String.format("%s(%s)", getString(R.string.detector_play_network_4g), flags));
                    mNetworkTV.setTextColor(getResources().getColor(R.color.sample_red));
                    mPlayTV.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * PTZ needs a playing pane whose channel the device reports as PTZ-capable. The button then
     * swaps the channel list and the PTZ panel.
     */
    private void togglePtz() {
        if ((screenIndex == 0 && !playing0) || (screenIndex == 1 && !playing1)
                || (screenIndex == 2 && !playing2) || (screenIndex == 3 && !playing3)) {
            showToast(getString(R.string.detector_no_play_tip));
        } else {
            boolean ptzEnabled = false;
            if (screenIndex == 0 && screenChannel0 != null) {
                Things things = thingsList.get(screenChannel0.getThingsIndex());
                ptzEnabled = DeviceManager.getInstance().isPtzSupported(things, screenChannel0.getName());
            } else if (screenIndex == 1 && screenChannel1 != null) {
                Things things = thingsList.get(screenChannel1.getThingsIndex());
                ptzEnabled = DeviceManager.getInstance().isPtzSupported(things, screenChannel1.getName());
            } else if (screenIndex == 2 && screenChannel2 != null) {
                Things things = thingsList.get(screenChannel2.getThingsIndex());
                ptzEnabled = DeviceManager.getInstance().isPtzSupported(things, screenChannel2.getName());
            } else if (screenIndex == 3 && screenChannel3 != null) {
                Things things = thingsList.get(screenChannel3.getThingsIndex());
                ptzEnabled = DeviceManager.getInstance().isPtzSupported(things, screenChannel3.getName());
            }
            if (!ptzEnabled) {
                showToast(getString(R.string.play_not_support_ptz_tip));
            } else {
                if (mPTZLayout.getVisibility() == View.VISIBLE) {
                    mListView.setVisibility(View.VISIBLE);
                    mPTZLayout.setVisibility(View.INVISIBLE);
                } else {
                    mListView.setVisibility(View.INVISIBLE);
                    mPTZLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Chains two callbacks on one helper and sends a single request. Each callback only shows a
     * toast when its permission is denied.
     */
    private void checkPermissions() {
        if (permissionHelper == null)
            permissionHelper = new PermissionHelper(this);
        permissionHelper.setCallback(new PermissionCallback() {
            @Override
            public String getPermission() {
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            }

            @Override
            public void onResult(boolean pass) {
                if (!pass) {
                    showToast(getString(R.string.device_play_no_permissions_save_image));
                }
            }
        }).setCallback(new PermissionCallback() {
            @Override
            public String getPermission() {
                return Manifest.permission.RECORD_AUDIO;
            }

            @Override
            public void onResult(boolean pass) {
                if (!pass) {
                    showToast(getString(R.string.device_play_no_permissions_talk));
                }
            }
        }).request(getHostActivity());
    }

    /**
     * Works only in full screen. Visibility is changed before the fade runs, so the layout state
     * is correct even if the animation is interrupted.
     */
    private void toggleControls() {
        if (!fullScreen) return;
        if (mLinearLayoutF.getVisibility() == View.VISIBLE) {
            mLinearLayoutF.setVisibility(View.GONE);
            hideViewAnim(mLinearLayoutF);
            if (fullScreen) {
                mTopLinearLayout.setVisibility(View.GONE);
                hideViewAnim(mTopLinearLayout);
            }
        } else {
            mLinearLayoutF.setVisibility(View.VISIBLE);
            showViewAnim(mLinearLayoutF);
            if (fullScreen) {
                mTopLinearLayout.setVisibility(View.VISIBLE);
                showViewAnim(mTopLinearLayout);
            }
        }
    }
    /**
     * Finds the selected pane's channel in channelList (same loop as the pane taps: -1 when
     * missing) so the picker opens with that entry marked.
     */
    private void showChannelPicker(View view) {
        if(channelList == null) {
            return;
        }
        for (int i = 0; i < channelList.size(); i++) {
            if ((screenIndex == 0 && screenChannel0 == channelList.get(i)) || (screenIndex == 1 && screenChannel1 == channelList.get(i))
                    || (screenIndex == 2 && screenChannel2 == channelList.get(i)) || (screenIndex == 3 && screenChannel3 == channelList.get(i))) {
                channelIndex = i;
                break;
            } else {
                channelIndex = -1;
            }
        }
        new ChannelPicker<VideoChannel>(getHostActivity())
                .setData(channelList, channelIndex)
                .setCallback(new ChannelPicker.ItemCallback<VideoChannel>() {
                    @Override
                    public String getLabel(VideoChannel item) {
                        // Labels use the channel name with "ch" replaced. Unlike the list rows,
                        // there is no fallback for an empty name.
                        return item.getName().replace("ch", channelLabel);
                    }

                    @Override
                    public void onSelected(VideoChannel item, int position) {
                        switchChannel(item, position);
                    }
                }).show(view, view.getWidth(), view.getHeight());
    }

    /**
     * A channel already in any pane is refused, so two panes never play the same channel object.
     */
    private void switchChannel(VideoChannel channel, int position) {
        if (screenChannel0 == channel || screenChannel1 == channel
                || screenChannel2 == channel || screenChannel3 == channel) {
            showToast(getString(R.string.play_multi_screen_playing_tip));
        } else {
            channelIndex = position;
            channelAdapter.notifyDataSetChanged();
            // Clearing the selected pane's stream makes playRealStream use the first stream of the
            // new channel rather than one belonging to the old channel.
            if (screenIndex == 0) {
                screenStream0 = null;
            } else if (screenIndex == 1) {
                screenStream1 = null;
            } else if (screenIndex == 2) {
                screenStream2 = null;
            } else if (screenIndex == 3) {
                screenStream3 = null;
            }
            playRealStream(channel);
        }
    }

    /**
     * Offers the streams of the selected pane's channel. Nothing opens if the pane is empty or the
     * channel has no stream list.
     */
    private void showStreamPicker(View view) {
        List<Stream> streamList = null;
        if (screenIndex == 0 && screenChannel0 != null) {
            streamList = screenChannel0.getStreamList();
        } else if (screenIndex == 1 && screenChannel1 != null) {
            streamList = screenChannel1.getStreamList();
        } else if (screenIndex == 2 && screenChannel2 != null) {
            streamList = screenChannel2.getStreamList();
        } else if (screenIndex == 3 && screenChannel3 != null) {
            streamList = screenChannel3.getStreamList();
        }
        if (streamList == null) return;
        new StreamPickerPopup<Stream>(getHostActivity())
                .setData(streamList)
                .setCallback(new StreamPickerPopup.ItemCallback<Stream>() {
                    @Override
                    public String getText(Stream stream) {
                        // Mode 1 is SD, 2 HD, 3 picture, 4 talk; any other mode is labelled SD.
                        switch (stream.getMode()) {
                            case 1:
                                return getString(R.string.video_mode_sd);
                            case 2:
                                return getString(R.string.video_mode_hd);
                            case 3:
                                return getString(R.string.video_mode_picture);
                            case 4:
                                return getString(R.string.play_mode_talk);
                            default:
                                return getString(R.string.video_mode_sd);
                        }
                    }

                    @Override
                    public void onSelected(Stream stream) {
                        updateModeText(stream.getMode());
                        // A new stream restarts playback, so an active recording on that pane is
                        // ended first with the usual saved-path toast.
                        if(screenIndex == 0) {
                            screenStream0 = stream;
                            if (recording0) {
                                recording0 = false;
                                player0.stopRecord();
                                showToast(getString(R.string.lc_video_record_save_path));
                                updateRecordButton(false);
                            }
                            playRealStream(screenChannel0);
                        } else if(screenIndex == 1) {
                            screenStream1 = stream;
                            if (recording1) {
                                recording1 = false;
                                player1.stopRecord();
                                showToast(getString(R.string.lc_video_record_save_path));
                                updateRecordButton(false);
                            }
                            playRealStream(screenChannel1);
                        } else if(screenIndex == 2) {
                            screenStream2 = stream;
                            if (recording2) {
                                recording2 = false;
                                player2.stopRecord();
                                showToast(getString(R.string.lc_video_record_save_path));
                                updateRecordButton(false);
                            }
                            playRealStream(screenChannel2);
                        } else if(screenIndex == 3) {
                            screenStream3 = stream;
                            if (recording3) {
                                recording3 = false;
                                player3.stopRecord();
                                showToast(getString(R.string.lc_video_record_save_path));
                                updateRecordButton(false);
                            }
                            playRealStream(screenChannel3);
                        }
                    }
                }).show(view, view.getWidth(), view.getHeight());
    }

    /**
     * Plays channel on the pane given by screenIndex: creates the player on first use, stops it,
     * resets the pane flags, binds the surface, picks the stream, then starts it through the
     * server (connectType 2) or P2P (connectType 0). A null channel does nothing.
     */
    private void playRealStream(VideoChannel channel) {
        if (channel == null) {
            return;
        }
        logger.info("playReal channelName:" + channel.getName() + " mPlayIndex:" + screenIndex);
        // The channel label is updated even when playback later fails for lack of a stream.
        mChannelTV.setText(channel.getName().replace("ch", channelLabel));

        List<Stream> streamList = channel.getStreamList();
        if (screenIndex == 0) {
            // Player setup (init, token and listener) happens once per pane; later calls reuse the
            // same player.
            if (player0 == null) {
                player0 = StreamPlayerFactory.newPlayer();
                player0.init();
                player0.setToken(getAppConfig().getToken());
                player0.setListener(new PlayerListener() {
                    @Override
                    public void onPlayStart(boolean isPlaying, int protocol, long time) {
                        // onPlayStart writes playing0 directly and posts 1020 for the view work.
                        playing0 = true;
                        handler.sendEmptyMessage(1020);
                        // In single-screen mode, a silent capture 2 s after start saves a
                        // thumbnail for the device.
                        if (singleScreenMode)
                            scheduleStatusCheck();
                    }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void onError(int error) {
                        // The flag is cleared at once; the stop and the UI work happen later in
                        // handler case 1040.
                        playing0 = false;
                        Message message = handler.obtainMessage();
                        message.what = 1040;
                        message.arg1 = error;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResolutionChanged(int resolution) { }

                    @Override
                    public void onTalkChanged(boolean isTalking) {
                        talking0 = isTalking;
                        handler.sendEmptyMessage(1030);
                    }

                    @Override
                    public void onStatusChanged(int type) { }

                    @Override
                    public void onStopped() { }
                });
            }
            // The server URL and the stop come before any reconfiguring, so an older stream on
            // this player ends before the new one is set up.
            player0.setServerUrl(baseUrl);
            player0.stop();
            playing0 = false;
            talking0 = false;
            listening0 = false;
            talkMode = false;
            // A restart would break the current recording, so it is ended on the player and the
            // flag is cleared.
            if (recording0) {
                recording0 = false;
                player0.stopRecord();
            }
            // Pane 0 draws into the large view or into its grid cell depending on the mode, which
            // is why its surface is set on every call.
            if(singleScreenMode) {
                mAudioIV.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                player0.setPlayView(mFrameLayout);
            } else {
                player0.setPlayView(mMultiScreenLayout0);
                mAudioIV0.setVisibility(View.GONE);
            }
            screenChannel0 = channel;
            // Keeps a stream chosen in the picker. Only when none is set is the channel's first
            // stream used.
            if (screenStream0 == null && streamList != null && streamList.size() > 0) {
                screenStream0 = streamList.get(0);
            }
            // With no stream the pane stays stopped and a toast explains that the channel has no
            // modes.
            if (screenStream0 == null) {
                showToast(getString(R.string.detector_channel_mode_empty));
                return;
            }
            updateModeText(screenStream0.getMode());
            // For a talk-mode stream the audio animation is shown. In single-screen mode it is
            // loaded now and started only when talk or listen begins.
            if (screenStream0.getMode() == 4) {
                talkMode = true;
                if(singleScreenMode) {
                    mAudioIV.setVisibility(View.VISIBLE);
                    loadTalkAnimation();
                } else {
                    mAudioIV0.setVisibility(View.VISIBLE);
                }
            }
            // reset() comes right before the new start so the player starts from a clean state
            // after the stop above.
            player0.reset();
            if (2 == connectType) {
                player0.playStream(screenStream0.getStreamId());
            } else if (connectType == 0){
                if(p2pEnabled) {
                    handler.sendEmptyMessageDelayed(2010, 1000);
                    if (singleScreenMode) {
                        mNetworkTV.setTextColor(getResources().getColor(R.color.sample_red, null));
                        mNetworkTV.setText(getString(R.string.detector_play_network_p2p));
                    }
                } else {
                    // P2P is not available, so the first time the transport falls back to 2 and
                    // replays through message 2000. After a fallback has already been used, the
                    // pane is stopped and a play-failed toast is shown.
                    if (!retried) {
                        retried = true;
                        connectType = 2;
                        handler.sendEmptyMessage(2000);
                    } else {
                        if (player0 != null)
                            player0.stop();
                        playing0 = false;
                        talking0 = false;
                        listening0 = false;
                        if (singleScreenMode) {
                            hideLoading();
                            mProgressBar.setVisibility(View.GONE);
                            if (getContext() != null) {
                                updateTalkButton(false);
                                updateListenButton(false);
                            }
                        }
                        showToast(getString(R.string.play_failed_tip));
                    }
                }
            }
        } else if (screenIndex == 1) {
            // Panes 1–3 follow the same steps as pane 0, without the spinner, talkMode or the
            // final failure toast. If a fallback was already used and P2P is not available,
            // nothing plays.
            if (player1 == null) {
                player1 = StreamPlayerFactory.newPlayer();
                player1.setPlayView(mMultiScreenLayout1);
                player1.init();
                player1.setToken(getAppConfig().getToken());
                player1.setListener(new PlayerListener() {
                    @Override
                    public void onPlayStart(boolean isPlaying, int protocol, long time) {
                        playing1 = true;
                        handler.sendEmptyMessage(1021);
                    }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void onError(int error) {
                        playing1 = false;
                        Message message = handler.obtainMessage();
                        message.what = 1041;
                        message.arg1 = error;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResolutionChanged(int resolution) { }

                    @Override
                    public void onTalkChanged(boolean isTalking) {
                        talking1 = isTalking;
                        handler.sendEmptyMessage(1031);
                    }

                    @Override
                    public void onStatusChanged(int type) { }

                    @Override
                    public void onStopped() { }
                });
            }
            player1.setServerUrl(baseUrl);
            player1.stop();
            playing1 = false;
            talking1 = false;
            listening1 = false;
            if (recording1) {
                recording1 = false;
                player1.stopRecord();
            }
            // The channel is recorded before the stream check, so the pane counts as in use even
            // if it has no stream to play.
            screenChannel1 = channel;
            mAudioIV1.setVisibility(View.GONE);
            if (screenStream1 == null && streamList != null && streamList.size() > 0) {
                screenStream1 = streamList.get(0);
            }
            if(screenStream1 == null)
                return;
            updateModeText(screenStream1.getMode());
            if (screenStream1.getMode() == 4) {
                mAudioIV1.setVisibility(View.VISIBLE);
            }
            player1.reset();
            if (2 == connectType) {
                player1.playStream(screenStream1.getStreamId());
            } else if (connectType == 0) {
                if(p2pEnabled) {
                    handler.sendEmptyMessageDelayed(2011, 1000);
                } else {
                    if (!retried) {
                        retried = true;
                        connectType = 2;
                        handler.sendEmptyMessage(2001);
                    }
                }
            }
        } else if (screenIndex == 2) {
            if (player2 == null) {
                player2 = StreamPlayerFactory.newPlayer();
                player2.setPlayView(mMultiScreenLayout2);
                player2.init();
                player2.setToken(getAppConfig().getToken());
                player2.setListener(new PlayerListener() {
                    @Override
                    public void onPlayStart(boolean isPlaying, int protocol, long time) {
                        playing2 = true;
                        handler.sendEmptyMessage(1022);
                    }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void onError(int error) {
                        playing2 = false;
                        Message message = handler.obtainMessage();
                        message.what = 1042;
                        message.arg1 = error;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResolutionChanged(int resolution) { }

                    @Override
                    public void onTalkChanged(boolean isTalking) {
                        talking2 = isTalking;
                        handler.sendEmptyMessage(1032);
                    }

                    @Override
                    public void onStatusChanged(int type) { }

                    @Override
                    public void onStopped() { }
                });
            }
            player2.setServerUrl(baseUrl);
            player2.stop();
            playing2 = false;
            talking2 = false;
            listening2 = false;
            if (recording2) {
                recording2 = false;
                player2.stopRecord();
            }
            screenChannel2 = channel;
            mAudioIV2.setVisibility(View.GONE);
            if (screenStream2 == null && streamList != null && streamList.size() > 0) {
                screenStream2 = streamList.get(0);
            }
            if(screenStream2 == null)
                return;
            updateModeText(screenStream2.getMode());
            if (screenStream2.getMode() == 4) {
                mAudioIV2.setVisibility(View.VISIBLE);
            }
            player2.reset();
            if (2 == connectType) {
                player2.playStream(screenStream2.getStreamId());
            } else if (connectType == 0) {
                if(p2pEnabled) {
                    handler.sendEmptyMessageDelayed(2012, 1000);
                } else {
                    if (!retried) {
                        retried = true;
                        connectType = 2;
                        handler.sendEmptyMessage(2002);
                    }
                }
            }
        } else if (screenIndex == 3) {
            // Pane 3 sets its channel before creating the player and again below; the later
            // assignment is the one that matters for the stream step.
            screenChannel3 = channel;
            if (player3 == null) {
                player3 = StreamPlayerFactory.newPlayer();
                player3.setPlayView(mMultiScreenLayout3);
                player3.init();
                player3.setToken(getAppConfig().getToken());
                player3.setListener(new PlayerListener() {
                    @Override
                    public void onPlayStart(boolean isPlaying, int protocol, long time) {
                        playing3 = true;
                        handler.sendEmptyMessage(1023);
                    }

                    @Override
                    public void onComplete() { }

                    @Override
                    public void onError(int error) {
                        playing3 = false;
                        Message message = handler.obtainMessage();
                        message.what = 1043;
                        message.arg1 = error;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResolutionChanged(int resolution) { }

                    @Override
                    public void onTalkChanged(boolean isTalking) {
                        talking3 = isTalking;
                        handler.sendEmptyMessage(1033);
                    }

                    @Override
                    public void onStatusChanged(int type) { }

                    @Override
                    public void onStopped() { }
                });
            }
            player3.setServerUrl(baseUrl);
            player3.stop();
            playing3 = false;
            talking3 = false;
            listening3 = false;
            if (recording3) {
                recording3 = false;
                player3.stopRecord();
            }
            mAudioIV3.setVisibility(View.GONE);
            screenChannel3 = channel;
            if (screenStream3 == null && streamList != null && streamList.size() > 0) {
                screenStream3 = streamList.get(0);
            }
            if(screenStream3 == null)
                return;
            updateModeText(screenStream3.getMode());
            if (screenStream3.getMode() == 4) {
                mAudioIV3.setVisibility(View.VISIBLE);
            }
            player3.reset();
            if (2 == connectType) {
                player3.playStream(screenStream3.getStreamId());
            } else if (connectType == 0) {
                if(p2pEnabled) {
                    handler.sendEmptyMessageDelayed(2013, 1000);
                } else {
                    if (!retried) {
                        retried = true;
                        connectType = 2;
                        handler.sendEmptyMessage(2003);
                    }
                }
            }
        }
    }

    /**
     * Starts P2P playback for the given pane. The parameter shadows the screenIndex field, so the
     * pane that posted the message is used. The device's p2p id, a channel number and a converted
     * quality mode are passed to playP2p.
     */
    private void startScreenPlay(VideoChannel channel, int screenIndex) {
        if (channel == null)
            return;
        Things things = thingsList.get(channel.getThingsIndex());
        String pid = ThingsSDK.getSyncVar(things.getTid(), "sessions.1.runtime.devs.videos.default.access.p2p.id");
        // Channel number defaults to 1 and comes from the name with "ch" removed. Example: "ch3"
        // gives 3. A name such as "front" raises NumberFormatException and keeps 1; an empty name
        // also keeps 1.
        int channelIndex = 1;
        if (!TextUtils.isEmpty(channel.getName())) {
            String value = channel.getName().replace("ch", "");
            try {
                channelIndex = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (screenIndex == 0) {
            // Converts the stream mode to the value that playP2p takes: 1 becomes 2, 2 becomes 1,
            // 3 stays 3, and any other mode (such as 4) keeps the default 2.
            int mode = 2;
            switch (screenStream0.getMode()) {
                case 1:
                    mode = 2;
                    break;
                case 2:
                    mode = 1;
                    break;
                case 3:
                    mode = 3;
                    break;
            }
            player0.playP2p(pid, channelIndex, mode);
        } else if (screenIndex == 1) {
            int mode = 2;
            switch (screenStream1.getMode()) {
                case 1:
                    mode = 2;
                    break;
                case 2:
                    mode = 1;
                    break;
                case 3:
                    mode = 3;
                    break;
            }
            player1.playP2p(pid, channelIndex, mode);
        } else if (screenIndex == 2) {
            int mode = 2;
            switch (screenStream2.getMode()) {
                case 1:
                    mode = 2;
                    break;
                case 2:
                    mode = 1;
                    break;
                case 3:
                    mode = 3;
                    break;
            }
            player2.playP2p(pid, channelIndex, mode);
        } else if (screenIndex == 3) {
            int mode = 2;
            switch (screenStream3.getMode()) {
                case 1:
                    mode = 2;
                    break;
                case 2:
                    mode = 1;
                    break;
                case 3:
                    mode = 3;
                    break;
            }
            player3.playP2p(pid, channelIndex, mode);
        }
    }

    /**
     * Sends a PTZ request to the device address from the sync variables and, when the request
     * finishes, posts the stop 200 ms later.
     */
    private void sendPtzCommand(String ptzCmd, String tid) {
        String addr = ThingsSDK.getSyncVar(tid, "sessions.1.addr");
        logger.info("云台控制: " + ptzCmd);
        new ApiRequest<Object>(addr, ptzCmd) {
            @Override
            public void onFinish() {
                super.onFinish();
                handler.sendEmptyMessageDelayed(301, 200);
            }
        }.execute();
    }

    /**
     * Builds the move query for the selected pane's channel. Example: left-up on channel "ch1"
     * gives "/ipc/ptz/control/move?ch=ch1&x=-1&y=1". The raw channel name is used, not the display
     * label. An empty pane sends nothing.
     */
    private void ptzMove(int x, int y) {
        String ptz = null;
        String tid = "";
        if(screenIndex == 0 && screenChannel0 != null) {
            ptz = screenChannel0.getName();
            tid = thingsList.get(screenChannel0.getThingsIndex()).getTid();
        } else if(screenIndex == 1 && screenChannel1 != null) {
            ptz = screenChannel1.getName();
            tid = thingsList.get(screenChannel1.getThingsIndex()).getTid();
        } else if(screenIndex == 2 && screenChannel2 != null) {
            ptz = screenChannel2.getName();
            tid = thingsList.get(screenChannel2.getThingsIndex()).getTid();
        } else if(screenIndex == 3 && screenChannel3 != null) {
            ptz = screenChannel3.getName();
            tid = thingsList.get(screenChannel3.getThingsIndex()).getTid();
        }
        if (ptz != null) {
            String ptzCmd = "/ipc/ptz/control/move?ch=" + ptz
                    + "&x=" + x + "&y=" + y;
            sendPtzCommand(ptzCmd, tid);
        }
    }

    /**
     * Builds the zoom query for the selected pane's channel, for example "...zoom?ch=ch1&zoom=-1"
     * for zoom out. An empty pane sends nothing.
     */
    private void ptzZoom(int direction) {
        String ptz = null;
        String tid = "";
        if(screenIndex == 0 && screenChannel0 != null) {
            ptz = screenChannel0.getName();
            tid = thingsList.get(screenChannel0.getThingsIndex()).getTid();
        } else if(screenIndex == 1 && screenChannel1 != null) {
            ptz = screenChannel1.getName();
            tid = thingsList.get(screenChannel1.getThingsIndex()).getTid();
        } else if(screenIndex == 2 && screenChannel2 != null) {
            ptz = screenChannel2.getName();
            tid = thingsList.get(screenChannel2.getThingsIndex()).getTid();
        } else if(screenIndex == 3 && screenChannel3 != null) {
            ptz = screenChannel3.getName();
            tid = thingsList.get(screenChannel3.getThingsIndex()).getTid();
        }
        if (ptz != null) {
            String ptzCmd = "/ipc/ptz/control/zoom?ch=" + ptz + "&zoom=" + direction;
            sendPtzCommand(ptzCmd, tid);
        }
    }

    /**
     * Stops PTZ motion on the selected pane's channel. Its address is looked up for every call,
     * but the request goes out only when the pane has a channel.
     */
    private void stopPtz() {
        String ptz = null;
        String tid = "";
        if(screenIndex == 0 && screenChannel0 != null) {
            ptz = screenChannel0.getName();
            tid = thingsList.get(screenChannel0.getThingsIndex()).getTid();
        } else if(screenIndex == 1 && screenChannel1 != null) {
            ptz = screenChannel1.getName();
            tid = thingsList.get(screenChannel1.getThingsIndex()).getTid();
        } else if(screenIndex == 2 && screenChannel2 != null) {
            ptz = screenChannel2.getName();
            tid = thingsList.get(screenChannel2.getThingsIndex()).getTid();
        } else if(screenIndex == 3 && screenChannel3 != null) {
            ptz = screenChannel3.getName();
            tid = thingsList.get(screenChannel3.getThingsIndex()).getTid();
        }
        String addr = ThingsSDK.getSyncVar(tid, "sessions.1.addr");
        if (ptz != null) {
            String ptzCmd = "/ipc/ptz/control/stop?ch=" + ptz;
            new ApiRequest<Object>(addr, ptzCmd) {

            }.execute();
        }
    }



    /* 点击控制栏中的抓拍按钮 */
    private void capture(boolean isSchedule) {
        // isSchedule true is the silent 2 s thumbnail capture from message 101: it shows no
        // loading or toasts, so a failed check ends quietly.
        if ((screenIndex == 0 && !playing0) || (screenIndex == 1 && !playing1)
                || (screenIndex == 2 && !playing2) || (screenIndex == 3 && !playing3)) {
            if (!isSchedule) showToast(getString(R.string.detector_no_play_tip));
        } else {
            if (!isSchedule) showLoading();
            // Images are saved under the app's own directory from PathUtils, derived from the
            // package name.
            String captureDir = PathUtils.getAppPath(getHostActivity().getPackageName());
            // The write-storage permission is checked at the moment of capture. When it is
            // missing, a user capture shows a Snackbar and no capture runs.
            if (ContextCompat.checkSelfPermission(getHostActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (!isSchedule) {
                    hideLoading();
                    Snackbar.make(getView(), getString(R.string.permission_no_external_storage), Snackbar.LENGTH_LONG).setAction(getString(R.string.device_play_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
                }
            } else {
                // Only the selected pane's player captures. Its callback adds the pane's own
                // channel when storing the thumbnail.
                if(screenIndex == 0 && player0 != null)
                    player0.capture(captureDir, (succeed, path, error) -> onCaptureDone0(isSchedule, succeed, path, error));
                if(screenIndex == 1 && player1 != null)
                    player1.capture(captureDir, (succeed, path, error) -> onCaptureDone1(isSchedule, succeed, path, error));
                if(screenIndex == 2 && player2 != null)
                    player2.capture(captureDir, (succeed, path, error) -> onCaptureDone2(isSchedule, succeed, path, error));
                if(screenIndex == 3 && player3 != null)
                    player3.capture(captureDir, (succeed, path, error) -> onCaptureDone3(isSchedule, succeed, path, error));
            }
        }
    }

    /**
     * Runs from the player's capture callback. It stores the path under the device tid plus
     * "thumbnail" (for tid "abc" the key is "abcthumbnail") and hands the result to handler case
     * 105 for the UI.
     */
    private void onCaptureDone0(boolean isSchedule, final boolean succeed, String path, int error) {
        if (path != null) {
            // Reads screenChannel0 at callback time, so the thumbnail goes to the device of
            // whatever channel the pane holds when the capture completes.
            SettingsStore.putString(thingsList.get(screenChannel0.getThingsIndex()).getTid() + "thumbnail", path);
        }
        Message message = handler.obtainMessage();
        message.what = 105;
        message.obj = path;
        // arg1 stays 0 for scheduled captures, so case 105 shows neither the saved-path Snackbar
        // nor the failure toast.
        if (!isSchedule)
            message.arg1 = 1;
        if (succeed) {
            message.arg2 = 1;
        }
        handler.sendMessage(message);
    }

    private void onCaptureDone1(boolean isSchedule, final boolean succeed, String path, int error) {
        if (path != null) {
            SettingsStore.putString(thingsList.get(screenChannel1.getThingsIndex()).getTid() + "thumbnail", path);
        }
        Message message = handler.obtainMessage();
        message.what = 105;
        message.obj = path;
        if (!isSchedule)
            message.arg1 = 1;
        if (succeed) {
            message.arg2 = 1;
        }
        handler.sendMessage(message);
    }

    private void onCaptureDone2(boolean isSchedule, final boolean succeed, String path, int error) {
        if (path != null) {
            SettingsStore.putString(thingsList.get(screenChannel2.getThingsIndex()).getTid() + "thumbnail", path);
        }
        Message message = handler.obtainMessage();
        message.what = 105;
        message.obj = path;
        if (!isSchedule)
            message.arg1 = 1;
        if (succeed) {
            message.arg2 = 1;
        }
        handler.sendMessage(message);
    }

    private void onCaptureDone3(boolean isSchedule, final boolean succeed, String path, int error) {
        if (path != null) {
            SettingsStore.putString(thingsList.get(screenChannel3.getThingsIndex()).getTid() + "thumbnail", path);
        }
        Message message = handler.obtainMessage();
        message.what = 105;
        message.obj = path;
        if (!isSchedule)
            message.arg1 = 1;
        if (succeed) {
            message.arg2 = 1;
        }
        handler.sendMessage(message);
    }

    /**
     * Sends the play-stop analytics event with deviceId and a fixed "unknown" value.
     */
    private void reportPlayStop() {
        EventTracker.getInstance().trackDeviceEvent(218, deviceId, "unknown");
    }

    /* 定时检测 */
    private void scheduleStatusCheck() {
        // One shot: message 101 is posted once per onPlayStart of pane 0 in single-screen mode,
        // not repeated.
        handler.sendEmptyMessageDelayed(101, 2000);
    }

    /**
     * 处理错误信息
     *
     * @param error 错误码
     * @return 错误信息
     */
    private String getErrorMessage(int error) {
        // Unknown codes fall back to "error " plus the number; for example, 10999 gives "error
        // 10999".
        String message = "error " + error;
        switch (error) {
            case 10901:
                message = getString(R.string.cw_error_not_support_direct_mode);
                break;
            case 10902:
                message = getString(R.string.cw_error_not_support_p2p_mode);
                break;
            case 10903:
                message = getString(R.string.cw_error_not_support_transfer_mode);
                break;
            case 10910:
                message = getString(R.string.cw_error_play_window_is_null);
                break;
            case 10911:
                message = getString(R.string.cw_error_server_is_null);
                break;
            case 10912:
                message = getString(R.string.cw_error_stream_is_null);
                break;
            case 10913:
                message = getString(R.string.cw_error_token_is_null);
                break;
            case 10914:
                message = getString(R.string.cw_error_tid_is_null);
                break;
            case 10915:
                message = getString(R.string.cw_error_p2p_device_id_is_null);
                break;
            case 10930:
                message = getString(R.string.cw_error_connect_failed);
                break;
            case 10931:
                message = getString(R.string.cw_error_read_stream_error);
                break;
            case 10932:
                message = getString(R.string.cw_error_connect_timeout);
                break;
            case 10933:
                message = getString(R.string.cw_error_base_time_line_error);
                break;
            case 10934:
                message = getString(R.string.cw_error_p2p_request_real_failed);
                break;
            case 10935:
                message = getString(R.string.cw_error_p2p_request_talk_failed);
                break;
            case 10936:
                message = getString(R.string.cw_error_read_stream_protocol_error);
                break;
            case 10940:
                message = getString(R.string.cw_error_talk_audio_record_is_null);
                break;
            case 10941:
                message = getString(R.string.cw_error_talk_connect_error);
                break;
            case 10942:
                message = getString(R.string.cw_error_not_support_large_record_index);
                break;
            case 10943:
                message = getString(R.string.cw_error_capture_init_failed);
                break;
            case 10944:
                message = getString(R.string.cw_error_capture_decode_failed);
                break;
            case 10945:
                message = getString(R.string.cw_error_capture_compress_failed);
                break;
            case 10946:
                message = getString(R.string.cw_error_capture_enable);
                break;
            case 10920:
                message = getString(R.string.cw_error_parser_buffer_over_flow);
                break;
            case 10921:
                message = getString(R.string.cw_error_parser_boundary_not_found);
                break;
        }
        return message;
    }

    /**
     * 显示视图动画
     *
     * @param view 视图
     */
    private void showViewAnim(View view) {
        // The fade-in Animation is loaded once and reused for every view it is applied to.
        if (showAnimation == null)
            showAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.anim_show_view_alpha);
        view.startAnimation(showAnimation);
    }

    /**
     * 隐藏视图动画
     *
     * @param view 视图
     */
    private void hideViewAnim(View view) {
        // The fade-out Animation is cached in the same way as the fade-in.
        if (hideAnimation == null)
            hideAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.anim_hide_view_alpha);
        view.startAnimation(hideAnimation);
    }

    /**
     * 加载正在讲话动画
     */
    private void loadTalkAnimation() {
        // Points Fresco at a fixed resource URI for the talk image. No autoplay is set on the
        // builder, so the animation only runs when talk or listen calls start() on talkAnimatable.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri("res://com.welnonor.smartalarm/2131623954")
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        // The Animatable is only available once the image has loaded; until then
                        // talkAnimatable stays null and start and stop calls are skipped.
                        talkAnimatable = animatable;
                    }
                })
                .build();
        mAudioIV.setController(controller);
    }

    /**
     * 开始显示加载动画
     *
     * @param view 视图
     */
    private void startLoadingAnim(View view) {
        // In full screen the rotating indicator is not started; only the texts and icons change.
        if (fullScreen) return;
        if (loadingAnimation == null)
            loadingAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.anim_loading_rotating_play);
        view.startAnimation(loadingAnimation);
    }

    /**
     * 停止显示加载动画
     *
     * @param view 视图
     */
    private void stopAnim(View view) {
        // The Animation object is shared by the talk and listen icons, so cancelling it and
        // setting it to null here also affects the other icon if it is still animating. The next
        // start loads a new one.
        view.clearAnimation();
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            loadingAnimation = null;
        }
    }

    /**
     * 加载设备id
     */
    private void loadDeviceId() {
        // A new unique id from TimeUtils on each resume identifies this viewing session in
        // reportPlayStop.
        deviceId = TimeUtils.getUniqueId();
    }

    /**
     * Switches between one large view and four panes. With exactly one channel the switch is
     * refused, because the panes would have nothing extra to show.
     */
    private void toggleMultiScreen() {
        if (channelList != null && channelList.size() == 1) {
            showToast(getString(R.string.play_multi_screen_switch_tip));
        } else {
            // Both directions select pane 0, because pane 0 is the one carried over between modes.
            screenIndex = 0;
            if (singleScreenMode) {
                singleScreenMode = false;
                mMultiIV.setImageResource(R.drawable.ic_play_multi_screen_multi);
                mMultiFIV.setImageResource(R.drawable.ic_play_multi_screen_multi);
                mMultiScreenLayout.setVisibility(View.VISIBLE);
                mZoomFrameLayout.setVisibility(View.GONE);
            } else {
                singleScreenMode = true;
                mMultiIV.setImageResource(R.drawable.ic_play_multi_screen_single);
                mMultiFIV.setImageResource(R.drawable.ic_play_multi_screen_single);
                mMultiScreenLayout.setVisibility(View.GONE);
                mZoomFrameLayout.setVisibility(View.VISIBLE);
            }
            // Going to single screen stops every player and moves the first non-empty pane's
            // channel into pane 0. Example: panes (empty, A, B, empty) become pane 0 = A, and B is
            // dropped. Pane 0 is then replayed into mFrameLayout.
            if (singleScreenMode) {
                playing0 = false;
                playing1 = false;
                playing2 = false;
                playing3 = false;
                talking0 = false;
                talking1 = false;
                talking2 = false;
                talking3 = false;
                listening0 = false;
                listening1 = false;
                listening2 = false;
                listening3 = false;
                if (player0 != null) {
                    player0.stop();
                    player0.reset();
                }
                if (player1 != null) {
                    player1.stop();
                    player1.reset();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                }
                if (player3 != null) {
                    player3.stop();
                    player3.reset();
                }
                if (screenChannel0 == null)
                    screenChannel0 = screenChannel1;
                if (screenChannel0 == null)
                    screenChannel0 = screenChannel2;
                if (screenChannel0 == null)
                    screenChannel0 = screenChannel3;
                screenChannel1 = null;
                screenChannel2 = null;
                screenChannel3 = null;
                if (screenChannel0 != null) {
                    // This loop does not set -1 on a miss, so if the channel is not in the adapter
                    // the previous highlight stays.
                    for (int i = 0; i < channelAdapter.getCount(); i++) {
                        if (screenChannel0 == channelAdapter.getItem(i)) {
                            channelIndex = i;
                            break;
                        }
                    }
                    channelAdapter.notifyDataSetChanged();
                    playRealStream(screenChannel0);
                }
            } else {
                // Going to multi-screen clears panes 1–3 and every flag except playing0, which
                // decides whether pane 0 is restarted into its grid cell.
                playing1 = false;
                playing2 = false;
                playing3 = false;
                talking0 = false;
                talking1 = false;
                talking2 = false;
                talking3 = false;
                listening0 = false;
                listening1 = false;
                listening2 = false;
                listening3 = false;
                recording0 = false;
                recording1 = false;
                recording2 = false;
                recording3 = false;
                screenChannel1 = null;
                screenChannel2 = null;
                screenChannel3 = null;
                // playRealStream reads singleScreenMode, already false here, so pane 0 is bound to
                // mMultiScreenLayout0 instead of the large view.
                if (playing0) {
                    player0.stop();
                    player0.reset();
                    mMultiScreenView0.setVisibility(View.VISIBLE);
                    mMultiScreenView1.setVisibility(View.GONE);
                    mMultiScreenView2.setVisibility(View.GONE);
                    mMultiScreenView3.setVisibility(View.GONE);
                    playRealStream(screenChannel0);
                }
            }
            // After either switch the spinner, the talk animation and the shared buttons start
            // from the idle state; restarted panes redraw them as their callbacks arrive.
            mProgressBar.setVisibility(View.GONE);
            mAudioIV.setVisibility(View.GONE);
            updateTalkButton(false);
            updateListenButton(false);
            updateRecordButton(false);
        }
    }

    /**
     * Starts or stops two-way audio on the selected pane. It refuses while another pane is talking
     * or when this pane is not playing. Stopping calls stopTalk; starting first asks the device
     * through /talk/request and then calls startTalk. The talking flags and the button change only
     * when onTalkChanged reports back through messages 1030–1033.
     */
    private void toggleTalk() {
        if ((screenIndex == 0 && (talking1 || talking2 || talking3))
                || (screenIndex == 1 && (talking0 || talking2 || talking3))
                || (screenIndex == 2 && (talking1 || talking0 || talking3))
                || (screenIndex == 3 && (talking1 || talking2 || talking0))) {
            showToast(getString(R.string.play_multi_screen_talking_tip));
        } else if ((screenIndex == 0 && !playing0) || (screenIndex == 1 && !playing1)
                || (screenIndex == 2 && !playing2) || (screenIndex == 3 && !playing3)) {
            showToast(getString(R.string.detector_no_play_tip));
        } else {
            Stream talkStream = null;
            boolean talking = false;
            if (screenIndex == 0) {
                talkStream = screenStream0;
                talking = talking0;
                // stopTalk is sent here, but talking stays true until the player's onTalkChanged
                // callback clears it.
                if (talking) {
                    player0.stopTalk();
                }
            } else if (screenIndex == 1) {
                talkStream = screenStream1;
                talking = talking1;
                if (talking) {
                    player1.stopTalk();
                }
            } else if (screenIndex == 2) {
                talkStream = screenStream2;
                talking = talking2;
                if (talking) {
                    player2.stopTalk();
                }
            } else if (screenIndex == 3) {
                talkStream = screenStream3;
                talking = talking3;
                if (talking) {
                    player3.stopTalk();
                }
            }
            // A pane without a chosen stream cannot request talk, so the method ends quietly.
            if (talkStream == null) {
                return;
            }
            if (talking) {
                stopAnim(mTalkIV);
                if (singleScreenMode && talkMode) {
                    if (talkAnimatable != null)
                        talkAnimatable.stop();
                }
            } else {
                // Stream meta with the talk flag off blocks talk with a hint. A stream with no
                // meta is allowed to try.
                if (talkStream.getMeta() != null && !talkStream.getMeta().getTalk()) {
                    showToast(getString(R.string.detector_play_enable_talk));
                } else {
                    // Microphone permission is needed before the request. Listening on the same
                    // pane is turned off first, because talk and listen are not run together on
                    // one pane.
                    if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.RECORD_AUDIO)) {
                        if (screenIndex == 0 && listening0) {
                            listening0 = false;
                            updateListenButton(false);
                            if (singleScreenMode && talkMode) {
                                if (talkAnimatable != null)
                                    talkAnimatable.stop();
                            }
                        }
                        if (screenIndex == 1 && listening1 == true) {
                            listening1 = false;
                            updateListenButton(false);
                        }
                        if (screenIndex == 2 && listening2 == true) {
                            listening2 = false;
                            updateListenButton(false);
                        }
                        if (screenIndex == 3 && listening3 == true) {
                            listening3 = false;
                            updateListenButton(false);
                        }
                        // The talk request goes to the selected pane's device address. An empty
                        // pane leaves the address empty.
                        String addr = "";
                        if (screenIndex == 0 && screenChannel0 != null) {
                            addr = ThingsSDK.getSyncVar(thingsList.get(screenChannel0.getThingsIndex()).getTid(), "sessions.1.addr");
                        } else if (screenIndex == 1 && screenChannel1 != null) {
                            addr = ThingsSDK.getSyncVar(thingsList.get(screenChannel1.getThingsIndex()).getTid(), "sessions.1.addr");
                        } else if (screenIndex == 2 && screenChannel2 != null) {
                            addr = ThingsSDK.getSyncVar(thingsList.get(screenChannel2.getThingsIndex()).getTid(), "sessions.1.addr");
                        } else if (screenIndex == 3 && screenChannel3 != null) {
                            addr = ThingsSDK.getSyncVar(thingsList.get(screenChannel3.getThingsIndex()).getTid(), "sessions.1.addr");
                        }
                        new ApiRequest<PlayStreamResult>(addr, "/talk/request?streamId=" + talkStream.getStreamId()) {

                            @Override
                            public void onSuccess(PlayStreamResult data) {
                                super.onSuccess(data);
                                // Code 0 means the device accepted the talk request. Any other
                                // code shows the busy toast and talk is not started.
                                if (data != null) {
                                    if (data.getCode() == 0) {
                                        // Permission is checked again because the result arrives
                                        // after an asynchronous request, and it may have been
                                        // revoked meanwhile.
                                        if (ContextCompat.checkSelfPermission(getHostActivity(),
                                                Manifest.permission.RECORD_AUDIO)
                                                == PackageManager.PERMISSION_GRANTED) {
                                            if (screenIndex == 0 && player0 != null) {
                                                player0.startTalk();
                                                if (singleScreenMode && talkMode) {
                                                    if (talkAnimatable != null)
                                                        talkAnimatable.start();
                                                }
                                            } else if (screenIndex == 1 && player1 != null) {
                                                player1.startTalk();
                                            } else if (screenIndex == 2 && player2 != null) {
                                                player2.startTalk();
                                            } else if (screenIndex == 3 && player3 != null) {
                                                player3.startTalk();
                                            }
                                        }
                                    } else {
                                        showToast(getString(R.string.detector_talk_busy));
                                    }
                                }
                            }

                            // When the request itself fails, talk is still started on the player.
                            // The device's reply is only used to refuse talk when it explicitly
                            // reports a non-zero code.
                            @Override
                            public void onFailure(int w, String e) {
                                super.onFailure(w, e);
                                if (ContextCompat.checkSelfPermission(getHostActivity(),
                                        Manifest.permission.RECORD_AUDIO)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    if (screenIndex == 0 && player0 != null) {
                                        player0.startTalk();
                                    } else if (screenIndex == 1 && player1 != null) {
                                        player1.startTalk();
                                    } else if (screenIndex == 2 && player2 != null) {
                                        player2.startTalk();
                                    } else if (screenIndex == 3 && player3 != null) {
                                        player3.startTalk();
                                    }
                                    if (singleScreenMode && talkMode) {
                                        if (talkAnimatable != null)
                                            talkAnimatable.start();
                                    }
                                }
                            }
                        }.execute();
                    } else {
                        // Without microphone permission a Snackbar explains it. Its empty action
                        // only dismisses it.
                        Snackbar.make(getView(), getString(R.string.device_play_no_talk_permissions), Snackbar.LENGTH_LONG).setAction(getString(R.string.device_play_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).show();
                    }
                }
            }
        }
    }

    private void toggleListen() {
        // Checks in order: another pane listening, another pane talking, this pane not playing.
        // The first matching case shows its toast, so only one pane can start audio at a time.
        if ((screenIndex == 0 && (listening1 || listening2 || listening3))
                || (screenIndex == 1 && (listening0 || listening2 || listening3))
                || (screenIndex == 2 && (listening1 || listening0 || listening3))
                || (screenIndex == 3 && (listening1 || listening2 || listening0))) {
            showToast(getString(R.string.play_multi_screen_listening_tip));
        } else if ((screenIndex == 0 && (talking1 || talking2 || talking3))
                || (screenIndex == 1 && (talking0 || talking2 || talking3))
                || (screenIndex == 2 && (talking1 || talking0 || talking3))
                || (screenIndex == 3 && (talking1 || talking2 || talking0))) {
            showToast(getString(R.string.play_multi_screen_talking_tip));
        } else if ((screenIndex == 0 && !playing0) || (screenIndex == 1 && !playing1)
                || (screenIndex == 2 && !playing2) || (screenIndex == 3 && !playing3)) {
            showToast(getString(R.string.detector_no_play_tip));
        } else {
            if (screenIndex == 0) {
                Things things = thingsList.get(screenChannel0.getThingsIndex());
                // The device must report listen support. The check runs before any state change,
                // so a refusal leaves talk and listen as they were.
                if(!DeviceManager.getInstance().isListenSupported(things)) {
                    showToast(getString(R.string.detector_play_enable_listen));
                    return;
                }
                // Talk is stopped before listening changes, so the pane never runs talk and listen
                // together.
                if (talking0)
                    player0.stopTalk();
                // listening0 is set here directly, since the player gives no listen callback. The
                // shared button and the single-screen animation follow it.
                if (listening0) {
                    if(player0 != null)
                        player0.stopListen();
                    listening0 = false;
                    updateListenButton(false);
                    if (singleScreenMode && talkMode) {
                        if(talkAnimatable != null)
                            talkAnimatable.stop();
                    }
                } else {
                    if (player0 != null)
                        player0.startListen();
                    listening0 = true;
                    updateListenButton(true);
                    if (singleScreenMode && talkMode) {
                        if(talkAnimatable != null)
                            talkAnimatable.start();
                    }
                }
            } else if (screenIndex == 1) {
                Things things = thingsList.get(screenChannel1.getThingsIndex());
                if(!DeviceManager.getInstance().isListenSupported(things)) {
                    showToast(getString(R.string.detector_play_enable_listen));
                    return;
                }
                if (talking1)
                    player1.stopTalk();
                if (listening1) {
                    if(player1 != null)
                        player1.stopListen();
                    listening1 = false;
                    updateListenButton(false);
                    if (singleScreenMode && talkMode) {
                        if(talkAnimatable != null)
                            talkAnimatable.stop();
                    }
                } else {
                    if (player1 != null)
                        player1.startListen();
                    listening1 = true;
                    updateListenButton(true);
                    if (singleScreenMode && talkMode) {
                        if(talkAnimatable != null)
                            talkAnimatable.start();
                    }
                }
            } else if (screenIndex == 2) {
                Things things = thingsList.get(screenChannel2.getThingsIndex());
                if(!DeviceManager.getInstance().isListenSupported(things)) {
                    showToast(getString(R.string.detector_play_enable_listen));
                    return;
                }
                if (talking2)
                    player2.stopTalk();
                if (listening2) {
                    if(player2 != null)
                        player2.stopListen();
                    listening2 = false;
                    updateListenButton(false);
                    if (singleScreenMode && talkMode) {
                        if(talkAnimatable != null)
                            talkAnimatable.stop();
                    }
                } else {
                    if (player2 != null)
                        player2.startListen();
                    listening2 = true;
                    updateListenButton(true);
                    if (singleScreenMode && talkMode) {
                        if(talkAnimatable != null)
                            talkAnimatable.start();
                    }
                }
            } else if (screenIndex == 3) {
                Things things = thingsList.get(screenChannel3.getThingsIndex());
                if(!DeviceManager.getInstance().isListenSupported(things)) {
                    showToast(getString(R.string.detector_play_enable_listen));
                    return;
                }
                if (talking3)
                    player3.stopTalk();
                if (listening3) {
                    if(player3 != null)
                        player3.stopListen();
                    listening3 = false;
                    updateListenButton(false);
                    if (singleScreenMode && talkMode) {
                        if(talkAnimatable != null)
                            talkAnimatable.stop();
                    }
                } else {
                    if (player3 != null)
                        player3.startListen();
                    listening3 = true;
                    updateListenButton(true);
                    if (singleScreenMode && talkMode) {
                        if(talkAnimatable != null)
                            talkAnimatable.start();
                    }
                }
            }
        }
    }

    /**
     * Toggles recording on the selected pane. It refuses when the pane is not playing or another
     * pane is recording, so at most one pane records at a time.
     */
    private void record() {
        if ((screenIndex == 0 && !playing0) || (screenIndex == 1 && !playing1)
                || (screenIndex == 2 && !playing2) || (screenIndex == 3 && !playing3)) {
            showToast(getString(R.string.detector_no_play_tip));
        } else if ((screenIndex == 0 && (recording1 || recording2 || recording3))
                || (screenIndex == 1 && (recording0 || recording2 || recording3))
                || (screenIndex == 2 && (recording1 || recording0 || recording3))
                || (screenIndex == 3 && (recording1 || recording2 || recording0))) {
            showToast(getString(R.string.play_multi_screen_recording_tip));
        } else {
            // Recording checks the read-storage permission that checkPermissions requests at
            // start.
            if (!PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showToast(getString(R.string.lc_video_no_permissions_to_record));
            } else {
                if(screenIndex == 0) {
                    if (recording0) {
                        recording0 = false;
                        player0.stopRecord();
                        showToast(getString(R.string.lc_video_record_save_path));
                        updateRecordButton(false);
                    } else {
                        recording0 = true;
                        updateRecordButton(true);
                        // The recording is named after the device tid of the pane's channel.
                        Things things = thingsList.get(screenChannel0.getThingsIndex());
                        player0.setRecordName(things.getTid());
                        player0.startRecord();
                    }
                } else if(screenIndex == 1) {
                    if (recording1) {
                        recording1 = false;
                        player1.stopRecord();
                        showToast(getString(R.string.lc_video_record_save_path));
                        updateRecordButton(false);
                    } else {
                        recording1 = true;
                        updateRecordButton(true);
                        Things things = thingsList.get(screenChannel1.getThingsIndex());
                        player1.setRecordName(things.getTid());
                        player1.startRecord();
                    }
                } else if(screenIndex == 2) {
                    if (recording2) {
                        recording2 = false;
                        player2.stopRecord();
                        showToast(getString(R.string.lc_video_record_save_path));
                        updateRecordButton(false);
                    } else {
                        recording2 = true;
                        updateRecordButton(true);
                        Things things = thingsList.get(screenChannel2.getThingsIndex());
                        player2.setRecordName(things.getTid());
                        player2.startRecord();
                    }
                } else if(screenIndex == 3) {
                    if (recording3) {
                        recording3 = false;
                        player3.stopRecord();
                        showToast(getString(R.string.lc_video_record_save_path));
                        updateRecordButton(false);
                    } else {
                        recording3 = true;
                        updateRecordButton(true);
                        Things things = thingsList.get(screenChannel3.getThingsIndex());
                        player3.setRecordName(things.getTid());
                        player3.startRecord();
                    }
                }
            }
        }
    }

    /**
     * Modes other than 1–4 leave both mode labels unchanged.
     */
    private void updateModeText(int mode) {
        switch (mode) {
            case 1:
                mModeTV.setText(getString(R.string.play_mode_sd));
                mModeFTV.setText(getString(R.string.play_mode_sd));
                break;
            case 2:
                mModeTV.setText(getString(R.string.play_mode_hd));
                mModeFTV.setText(getString(R.string.play_mode_hd));
                break;
            case 3:
                mModeTV.setText(getString(R.string.play_mode_jpg));
                mModeFTV.setText(getString(R.string.play_mode_jpg));
                break;
            case 4:
                mModeTV.setText(getString(R.string.play_mode_talk));
                mModeFTV.setText(getString(R.string.play_mode_talk));
                break;
        }
    }

    /**
     * Sets the record text on both control bars so that normal and full screen show the same
     * state.
     */
    private void updateRecordButton(boolean recording) {
        if (recording) {
            mRecordTV.setText(getString(R.string.hm_play_recording));
            mRecordFTV.setText(getString(R.string.hm_play_recording));
        } else {
            mRecordTV.setText(getString(R.string.hm_play_record));
            mRecordFTV.setText(getString(R.string.hm_play_record));
        }
    }

    /**
     * Talk state drives the text, the full-screen icon and the rotating indicator. The indicator
     * is skipped in full screen by startLoadingAnim.
     */
    private void updateTalkButton(boolean talking) {
        if (talking) {
            mTalkTV.setText(getString(R.string.device_play_talking));
            mTalkFIV.setImageResource(R.drawable.ic_play_talk_white);
            startLoadingAnim(mTalkIV);
        } else {
            mTalkTV.setText(getString(R.string.device_play_talk));
            mTalkFIV.setImageResource(R.drawable.ic_play_talk_light);
            stopAnim(mTalkIV);
        }
    }

    /**
     * Same scheme as updateTalkButton, for the listen controls.
     */
    private void updateListenButton(boolean listening) {
        if (listening) {
            mListenTV.setText(getString(R.string.device_play_listening));
            mListenFIV.setImageResource(R.drawable.ic_play_listen_white);
            startLoadingAnim(mListenIV);
        } else {
            mListenTV.setText(getString(R.string.device_play_listener));
            mListenFIV.setImageResource(R.drawable.ic_play_listen_light);
            stopAnim(mListenIV);
        }
    }

    /**
     * Toggles full screen by flipping FLAG_FULLSCREEN, the requested orientation, the toolbar and
     * bars, and the video area size. Back and both full-screen buttons lead here.
     */
    private void switchScreen() {
        Window window = getHostActivity().getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (fullScreen) {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHostActivity().getWindow().setAttributes(attrs);
            // Back to portrait. The height uses the shorter screen side, since the reported width
            // and height may still be those of landscape when this runs.
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mToolBar.setVisibility(View.VISIBLE);
            mTopLinearLayout.setVisibility(View.GONE);
            mLinearLayoutF.setVisibility(View.GONE);
//            F * 9 / 16 = S
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16 * 9));
            fullScreen = false;
        } else {
            // Entering full screen hides the toolbar and shows both full-screen bars, which
            // toggleControls can then fade.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mToolBar.setVisibility(View.GONE);
            mTopLinearLayout.setVisibility(View.VISIBLE);
            mLinearLayoutF.setVisibility(View.VISIBLE);
            // Width and height are swapped from the portrait values because landscape is only
            // requested here. Example: a 1080 × 2340 portrait report gives a 2340 × 1080 video
            // area.
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenHeight()
                    , ScreenUtils.getScreenWidth()));
            fullScreen = true;
        }
    }
}
