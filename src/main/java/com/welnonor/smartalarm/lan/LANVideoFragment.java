/*
 * Shows the live video of one LAN device and lets the user switch channels, listen, talk, capture
 * stills, record and toggle full screen. Setup follows the fragment lifecycle: onCreate reads the
 * device and channel list from the arguments, onActivityCreated builds the views and the channel
 * adapter, onStart creates and prepares the player, and onResume loads the channels and starts the
 * first one. Player callbacks (stream start, talk state, errors) post messages to a Handler, and
 * UI changes for those events happen in its callback. The flags playing, talking, listening and
 * recording mirror player state and gate the buttons.
 */
package com.welnonor.smartalarm.lan;

import lib.media.core.player.StreamPlayerFactory;
import lib.media.core.player.PlayerListener;
import lib.media.core.player.StreamPlayer;
import lib.media.core.player.CaptureCallback;
import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;
import lib.common.base.permission.PermissionHelper;
import lib.common.base.permission.PermissionCallback;

import android.Manifest;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.ui.ZoomFrameLayout;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.ChannelPicker;
import com.welnonor.smartalarm.lan.entity.LANChannel;
import com.welnonor.smartalarm.lan.entity.LANDevice;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.util.PathUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives player events through PlayerListener; only onStreamStart, onTalkState and onError do
 * work, and each forwards to the handler.
 */
public class LANVideoFragment extends BaseFragment implements PlayerListener {

    @BindView(R.id.tb_lan_video)
    BaseToolBar mToolBar;

    @BindView(R.id.lv_play_stream_channel)
    ListView mListView;

    /**
     * The "F" image views appear only in full screen (switchScreen toggles them), while the
     * matching "_bg" views stay in the normal layout; a click on either one of a pair runs the
     * same action in onClick.
     */
    @BindView(R.id.iv_play_stream_listen)
    ImageView mListenFIV;

    @BindView(R.id.iv_play_stream_listen_bg)
    ImageView mListenIV;

    @BindView(R.id.iv_play_stream_talk)
    ImageView mTalkFIV;

    @BindView(R.id.iv_play_stream_talk_bg)
    ImageView mTalkIV;

    @BindView(R.id.iv_play_stream_capture)
    ImageView mCaptureFIV;

    @BindView(R.id.iv_play_stream_capture_bg)
    ImageView mCaptureIV;

    @BindView(R.id.iv_play_stream_full)
    ImageView mFullScreenIV;


    @BindView(R.id.iv_play_stream_audio)
    SimpleDraweeView mAudioIV;

    @BindView(R.id.rl_play_stream)
    RelativeLayout mRelativeLayout;


    @BindView(R.id.fl_play_stream)
    FrameLayout mFrameLayout;

    @BindView(R.id.zl_play_stream)
    ZoomFrameLayout mZoomFrameLayout;

    @BindView(R.id.tv_play_stream_channel)
    TextView mChannelTV;

    @BindView(R.id.pb_play_stream_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.ll_play_stream_control_layout)
    LinearLayout mLinearLayout;

    @BindView(R.id.ll_play_stream_control_layout_top)
    LinearLayout mTopLinearLayout;

    @BindView(R.id.tv_play_stream_name)
    TextView mNameTV;

    @BindView(R.id.tv_play_stream_mode)
    TextView mModeTV;

    @BindView(R.id.tv_play_stream_network)
    TextView mNetworkTV;

    @BindView(R.id.tv_play_stream_record)
    TextView mRecordTV;

    @BindView(R.id.tv_play_stream_talk)
    TextView mTalkTV;

    @BindView(R.id.tv_play_stream_listen)
    TextView mListenTV;

    @BindView(R.id.tv_play_stream_capture)
    TextView mCaptureTV;

    @BindView(R.id.cl_play_stream_ptz)
    ConstraintLayout mPTZLayout;

    @BindView(R.id.iv_play_stream_ptz)
    ImageView mPtzIV;


    /**
     * Set once in onCreate from the "Device" argument; startPlay reads its address to build the
     * server URL, and capture and record read its tid.
     */
    private LANDevice device;

    /**
     * Created in onStart by startPlay, stopped in onPause and released and nulled in onDestroy;
     * most actions check it for null first.
     */
    private StreamPlayer player;

    private BaseListAdapter<LANChannel> channelAdapter;

    /**
     * Filled once in onCreate and never cleared, so each onResume reloads these rows into the
     * adapter and restarts at the first channel.
     */
    private ArrayList<LANChannel> pendingChannels = new ArrayList<>();

    /**
     * Index into channelAdapter of the playing channel; convert uses it to place the check mark.
     */
    private int selectedIndex = 0;

    /**
     * The channel last chosen by playSelectedChannel; toggleTalk uses its key to start talking on
     * the same channel.
     */
    private LANChannel currentChannel;

    // 0 = HD, 1 = SD
    private int streamMode = 1;

    private PermissionHelper permissionHelper;

    private Animation hideAnimation;

    private Animation showAnimation;

    private Animation rotateAnimation;

    private boolean fullScreen = false;

    /**
     * Set true only by onStreamStart and false by onError and the error handler; capture, listen,
     * talk and record all refuse to act while it is false.
     */
    private boolean playing;

    /**
     * Changed by onTalkState when the player reports talk state; toggleTalk itself never sets it,
     * so the talk UI follows the player's report rather than the tap.
     */
    private boolean talking;

    private boolean listening;

    private boolean recording;

    private boolean hasLoadingAnimatable;

    private Animatable loadingAnimatable;

    /**
     * The bundle keys "Device" and "LANChannel" must match the keys onCreate reads back.
     */
    public static LANVideoFragment newInstance(LANDevice device, ArrayList<LANChannel> childDevices) {
        LANVideoFragment videoFragment = new LANVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Device", device);
        bundle.putSerializable("LANChannel", childDevices);
        videoFragment.setArguments(bundle);
        return videoFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.lan_video_title));
        // initViews must run here, before onResume, because onResume uses the channelAdapter that
        // initViews creates.
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            device = (LANDevice) getArguments().getSerializable("Device");
            // Unchecked cast of the serialized list; a missing list leaves pendingChannels empty,
            // so onResume plays nothing.
            ArrayList<LANChannel> arrayList = (ArrayList<LANChannel>) getArguments().getSerializable("LANChannel");
            if (arrayList != null) {
                pendingChannels.addAll(arrayList);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lan_video, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Release ends the player for good; nulling it makes later null checks skip player
            // calls.
            player.release();
            player = null;
        }
    }

    @Override
    public void onError(int code) {
        // Cleared at once, before the message is handled, so buttons pressed in between already
        // see the stream as stopped.
        playing = false;
        Message message = handler.obtainMessage();
        message.what = HANDLER_STREAM_PLAY_ERROR;
        message.arg1 = code;
        handler.sendMessage(message);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Only stops the stream; onResume restarts it through playSelectedChannel.
            player.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the helper made in onClick for the talk permission, which then
        // calls its callback.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // pendingChannels holds the channels passed to newInstance. On resume they replace the
        // adapter's rows and playback restarts at the first channel.
        if (pendingChannels.size() > 0) {
            // Replaces the rows instead of appending, so repeated resumes do not duplicate
            // channels.
            channelAdapter.clear();
            channelAdapter.addAll(pendingChannels);
            selectedIndex = 0;
            playSelectedChannel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs before onResume, so player is set when onResume calls playSelectedChannel.
        startPlay();
    }

    @Override
    public boolean onBackPressed() {
        // In full screen, Back leaves full screen and returns true to consume the event instead of
        // closing the fragment.
        if (fullScreen) {
            switchScreen();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onTalkState(boolean talk) {
        talking = talk;
        // Only the flag is set here; the talk button's text, icon and animation change in the
        // handler's HANDLER_STREAM_TALK case.
        handler.sendEmptyMessage(HANDLER_STREAM_TALK);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolBar;
    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onStatusChanged(int streamStatus) {

    }

    @Override
    public void onStreamStart(boolean isSubStream, int streamType, long protocol) {
        // Marks the stream live; the handler then hides the loading view.
        playing = true;
        handler.sendEmptyMessage(HANDLER_STREAM_START);
    }

    @Override
    public void onStreamStop() {

    }

    @Override
    public void onComplete() {

    }

    @OnClick({R.id.iv_play_stream_full, R.id.iv_play_stream_listen_bg, R.id.iv_play_stream_listen,
            R.id.iv_play_stream_talk, R.id.iv_play_stream_talk_bg, R.id.iv_play_stream_capture_bg,
            R.id.iv_play_stream_capture, R.id.tv_play_stream_record, R.id.tv_play_stream_mode,
            R.id.tv_play_stream_channel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_play_stream_full:
                switchScreen();
                break;
            case R.id.iv_play_stream_capture:
            case R.id.iv_play_stream_capture_bg:
                captureThumbnail(false);
                break;
            case R.id.tv_play_stream_channel:
                showChannelPicker(view);
                break;
            case R.id.iv_play_stream_listen:
            case R.id.iv_play_stream_listen_bg:
                toggleListen();
                break;
            case R.id.iv_play_stream_talk:
            case R.id.iv_play_stream_talk_bg:
                // Without RECORD_AUDIO a new PermissionHelper asks for it and toggleTalk runs only
                // if granted; a refusal does nothing.
                if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    permissionHelper = new PermissionHelper(this);
                    permissionHelper.setCallback(new PermissionCallback() {
                        @Override
                        public void onResult(boolean granted) {
                            if (granted) {
                                toggleTalk();
                            }
                        }

                        @Override
                        public String getPermission() {
                            return Manifest.permission.RECORD_AUDIO;
                        }
                    }).request(getHostActivity());
                } else {
                    toggleTalk();
                }
                break;
            case R.id.tv_play_stream_record:
                record();
                break;
            case R.id.tv_play_stream_mode:
                // Flips between the two modes, for example from 1 (SD) to 0 (HD), and replays the
                // channel so the new mode takes effect and the label updates.
                if (streamMode == 0) {
                    streamMode = 1;
                } else {
                    streamMode = 0;
                }
                playSelectedChannel();
                break;
        }
    }

    /**
     * When silent is true no toast or loading view is shown, and the result message carries arg1 =
     * 0 so the handler shows no result toast either.
     */
    private void captureThumbnail(final boolean silent) {
        if (!playing) {
            if (!silent)
                showToast(getString(R.string.detector_no_play_tip));
            return;
        }

        if (player == null)
            return;

        if (!silent)
            showLoading();

        // The file name is the app path plus the time string plus ".jpg", so each capture gets its
        // own file.
        String path = PathUtils.getAppPath(getHostActivity().getPackageName()) + PathUtils.getTimeString() + ".jpg";

        // The capture is attempted only when WRITE_EXTERNAL_STORAGE is already granted; otherwise
        // nothing is requested and only a non-silent call shows a failure toast.
        if (ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            player.capture(path, new CaptureCallback() {
                @Override
                public void onCapture(boolean complete, String path, int errorCode) {
                    if (path != null && device != null)
                        SettingsStore.putString(device.getTid() + "thumbnail", path);
                    Message message = handler.obtainMessage();
                    message.what = HANDLER_PLAYER_CAPTURE;
                    message.obj = path;
                    if (!silent) {
                        // arg1 = 1 marks a user-triggered capture, and only then does the handler
                        // show a toast; arg2 = 1 marks success and picks which toast.
                        message.arg1 = 1;
                    }
                    if (complete)
                        message.arg2 = 1;
                    handler.sendMessage(message);
                }
            });
        } else if (!silent) {
            hideLoading();
            showToast(getString(R.string.detector_play_capture_failed));
        }
    }

    /**
     * The fade-in animation is loaded once and reused for every view.
     */
    private void showView(View view) {
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.anim_show_view_alpha);
        }
        view.startAnimation(showAnimation);
    }

    private void hideView(View view) {
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.anim_hide_view_alpha);
        }
        view.startAnimation(hideAnimation);
    }

    /**
     * The bottom bar toggles on every call; the top bar follows it only in full screen, since
     * switchScreen hides it in portrait.
     */
    private void toggleControls() {
        if (mLinearLayout.getVisibility() == View.VISIBLE) {
            // Visibility is set before the animation starts, so the new state holds whether or not
            // the animation finishes.
            mLinearLayout.setVisibility(View.GONE);
            hideView(mLinearLayout);
            if (fullScreen) {
                mTopLinearLayout.setVisibility(View.GONE);
                hideView(mTopLinearLayout);
            }
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
            showView(mLinearLayout);
            if (fullScreen) {
                mTopLinearLayout.setVisibility(View.VISIBLE);
                showView(mTopLinearLayout);
            }
        }
    }

    private void initViews() {
        // Keeps the video area at 16:9 of the screen width; integer division rounds down first, so
        // a 1080 width gives 1080 / 16 = 67, then 67 * 9 = 603 pixels.
        mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.getScreenWidth() / 16 * 9));
        initChannelList();
        mZoomFrameLayout.setOnTouchListener((view, event) -> onZoomTouch(view, event));
    }

    /**
     * Returning false keeps the touch unconsumed, so ZoomFrameLayout's own touch handling (zoom)
     * still runs; a lift (ACTION_UP) also toggles the controls.
     */
    private boolean onZoomTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            toggleControls();
        }
        return false;
    }

    private void startPlay() {
        player = StreamPlayerFactory.getInstance();
        player.setServer("http://" + device.getAddress() + ":7000");
        player.setPlayView(mFrameLayout);
        // The listener is attached after prepare, so only events raised after this point reach the
        // fragment.
        player.prepare();
        player.setPlayerListener(this);
    }

    private void switchScreen() {
        if (fullScreen) {
            mFullScreenIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_full_screen));
            WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            // Clears only the FLAG_FULLSCREEN bit and leaves the other window flags as they were.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mToolBar.setVisibility(View.VISIBLE);
            mCaptureFIV.setVisibility(View.GONE);
            mListenFIV.setVisibility(View.GONE);
            mTalkFIV.setVisibility(View.GONE);
            mTopLinearLayout.setVisibility(View.GONE);
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight()) / 16 * 9));
            fullScreen = false;
        } else {
            mFullScreenIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_small_screen));
            WindowManager.LayoutParams attrs = getHostActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getHostActivity().getWindow().setAttributes(attrs);
            getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mToolBar.setVisibility(View.GONE);
            mCaptureFIV.setVisibility(View.VISIBLE);
            mListenFIV.setVisibility(View.VISIBLE);
            mTalkFIV.setVisibility(View.VISIBLE);
            mTopLinearLayout.setVisibility(View.VISIBLE);
            // Swaps the two dimensions read from ScreenUtils, so a 1080 x 1920 reading gives a
            // 1920-wide, 1080-tall area for landscape.
            mRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenHeight(),
                    ScreenUtils.getScreenWidth()));
            fullScreen = true;
        }
    }

    private void initChannelList() {
        // The adapter starts empty; onResume fills it from pendingChannels.
        channelAdapter = new BaseListAdapter<LANChannel>(getHostActivity(), new ArrayList<>(),
                R.layout.item_play_stream_channel) {
            @Override
            protected void convert(ViewHolder2 holder, LANChannel item, int position) {
                TextView textView = (TextView) holder.getView(R.id.tv_item_play_stream_channel_name);
                ImageView checkedView = (ImageView) holder.getView(R.id.iv_item_play_stream_channel);
                // An unnamed channel is shown as the "channel" string followed by its key; the
                // picker and playSelectedChannel use the same fallback.
                if (TextUtils.isEmpty(item.getName())) {
                    textView.setText(getString(R.string.device_play_channel) + item.getKey());
                } else {
                    textView.setText(item.getName());
                }
                // Each row is redrawn by position, so the check mark and the bright text follow
                // selectedIndex after notifyDataSetChanged.
                if (selectedIndex == position) {
                    checkedView.setVisibility(View.VISIBLE);
                    textView.setTextColor(getResources().getColor(R.color.text_title));
                } else {
                    checkedView.setVisibility(View.INVISIBLE);
                    textView.setTextColor(getResources().getColor(R.color.text_light));
                }
            }
        };
        mListView.setAdapter(channelAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> onChannelItemClick(parent, view, position, id));
    }

    private void onChannelItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the channel already playing is ignored, so it is not restarted.
        if (selectedIndex == position) return;
        selectedIndex = position;
        playSelectedChannel();
    }

    private void playSelectedChannel() {
        // Does nothing before startPlay has created the player or while the list is empty;
        // selectedIndex must be a valid row index past this point.
        if (player == null || channelAdapter.getCount() == 0) {
            return;
        }
        // The old stream is stopped before anything else, so an offline channel leaves nothing
        // playing.
        player.stop();
        // Redraws the rows so the check mark moves to the new selectedIndex.
        channelAdapter.notifyDataSetChanged();
        currentChannel = channelAdapter.getItem(selectedIndex);
        if (TextUtils.isEmpty(currentChannel.getName())) {
            mChannelTV.setText(getString(R.string.device_play_channel) + currentChannel.getKey());
        } else {
            mChannelTV.setText(currentChannel.getName());
        }
        // A video channel that is offline gets its label and a toast but is not played; audio
        // channels are played whatever their online state.
        if (!currentChannel.isAudio() && !currentChannel.isOnline()) {
            showToast(getString(R.string.play_stream_channel_offline));
            return;
        }
        // A new stream starts without talk or listen, so both flags and their button UI are reset
        // here without calling the player.
        if (talking) {
            talking = false;
            mTalkTV.setText(getString(R.string.device_play_talk));
            mTalkFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_talk_light));
            stopRotating(mTalkIV);
        }
        if (listening) {
            listening = false;
            mListenTV.setText(getString(R.string.device_play_listener));
            mListenFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_listen_light));
            stopRotating(mListenIV);
        }
        mAudioIV.setVisibility(View.GONE);
        // Cleared on every channel change, so the toggles below skip loadingAnimatable until it is
        // set true again.
        hasLoadingAnimatable = false;
        if (streamMode == 1) {
            mModeTV.setText(getString(R.string.play_mode_sd));
        } else if (streamMode == 0) {
            mModeTV.setText(getString(R.string.play_mode_hd));
        }
        // audio-only channels always use mode 0
        player.startRealPlay(currentChannel.getKey(), currentChannel.isAudio() ? 0 : streamMode);
    }

    private void showChannelPicker(View view) {
        // Copies the adapter rows into a plain list because the picker takes a List plus the
        // selected index.
        List<LANChannel> arrayList = new ArrayList<>();
        for (int i = 0; i < channelAdapter.getCount(); i++) {
            arrayList.add(channelAdapter.getItem(i));
        }
        new ChannelPicker<LANChannel>(getHostActivity()).setData(arrayList, selectedIndex)
                .setCallback(new ChannelPicker.ItemCallback<LANChannel>() {
                    @Override
                    public String getLabel(LANChannel entity) {
                        if (!TextUtils.isEmpty(entity.getName())) {
                            return entity.getName();
                        }
                        return getString(R.string.device_play_channel) + entity.getKey();
                    }

                    @Override
                    public void onSelected(LANChannel entity, int position) {
                        // Picking the current channel is ignored, as in onChannelItemClick.
                        if (selectedIndex == position)
                            return;
                        selectedIndex = position;
                        playSelectedChannel();
                    }
                }).show(view, view.getWidth(), view.getHeight());
    }

    private void toggleListen() {
        if (!playing) {
            showToast(getString(R.string.detector_no_play_tip));
            return;
        }
        // Talking stops before listen changes; only the player is told here, and the talking flag
        // updates when onTalkState reports it.
        if (talking) {
            player.stopTalk();
        }
        if (listening) {
            if (player != null)
                player.stopListen();
            listening = false;
            mListenTV.setText(getString(R.string.device_play_listener));
            mListenFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_listen_light));
            stopRotating(mListenIV);
            if (hasLoadingAnimatable) {
                if (loadingAnimatable != null) {
                    loadingAnimatable.stop();
                }
            }
        } else {
            if (player != null) {
                player.startListen();
            }
            listening = true;
            mListenTV.setText(getString(R.string.device_play_listening));
            mListenFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_listen_white));
            // Stopping first drops any running rotation and the cached animation, so startRotating
            // loads a fresh one.
            stopRotating(mListenIV);
            startRotating(mListenIV);
            if (hasLoadingAnimatable) {
                if (loadingAnimatable != null) {
                    loadingAnimatable.start();
                }
            }
        }
    }

    /**
     * In full screen no rotation starts, because the rotating background views are not shown
     * there.
     */
    private void startRotating(View view) {
        if (fullScreen) {
            return;
        }
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(getHostActivity(), R.anim.anim_loading_rotating_play);
        }
        view.startAnimation(rotateAnimation);
    }

    private void stopRotating(View view) {
        view.clearAnimation();
        // The rotation animation is one shared instance, so cancelling it also stops it on any
        // other view using it; nulling it makes the next start load a new one.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
    }

    private void toggleTalk() {
        if (!playing) {
            showToast(getString(R.string.detector_no_play_tip));
            return;
        }
        // The permission is checked again because toggleTalk is also reached from the permission
        // callback and from the direct path.
        if (PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.RECORD_AUDIO)) {
            if (talking) {
                stopRotating(mTalkIV);
                // The talking flag and button text change only once onTalkState reports back
                // through the handler.
                player.stopTalk();
                if (hasLoadingAnimatable) {
                    if (loadingAnimatable != null) {
                        loadingAnimatable.stop();
                    }
                }
            } else {
                // Listening is switched off in flags and UI before talking starts, so the two are
                // never shown as active at once.
                if (listening) {
                    listening = false;
                    mListenTV.setText(getString(R.string.device_play_listener));
                    mListenFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_listen_light));
                    stopRotating(mListenIV);
                    if (hasLoadingAnimatable) {
                        if (loadingAnimatable != null) {
                            loadingAnimatable.stop();
                        }
                    }
                }
                if (player != null) {
                    player.startTalk(currentChannel.getKey());
                    if (hasLoadingAnimatable) {
                        if (loadingAnimatable != null) {
                            loadingAnimatable.start();
                        }
                    }
                }
            }
        } else {
            // Without RECORD_AUDIO only a Snackbar appears; its action button has an empty handler
            // and only closes the bar.
            Snackbar.make(getView(), getString(R.string.device_play_no_talk_permissions), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.device_play_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).show();
        }
    }

    private void record() {
        if (!playing) {
            showToast(getString(R.string.detector_no_play_tip));
            return;
        }
        // Recording is allowed only when READ_EXTERNAL_STORAGE is already granted; nothing is
        // requested here.
        if (!PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showToast(getString(R.string.lc_video_no_permissions_to_record));
            return;
        }
        if (recording) {
            recording = false;
            // The save-path toast is shown as soon as stopRecord is called, without waiting for
            // the player to confirm.
            player.stopRecord();
            showToast(getString(R.string.lc_video_record_save_path));
            mRecordTV.setText(getString(R.string.hm_play_record));
        } else {
            recording = true;
            mRecordTV.setText(getString(R.string.hm_play_recording));
            if (device != null) {
                // The device tid goes to the player before startRecord; when device is null no tid
                // is set.
                player.setRecordTid(device.getTid());
            }
            player.startRecord();
        }
    }

    /**
     * Message codes for the handler; the player callbacks send the stream, talk, error and capture
     * codes, and HANDLER_CAPTURE_THUMBNAIL runs a silent capture.
     */
    private static final int HANDLER_CAPTURE_THUMBNAIL = 101;

    private static final int HANDLER_STREAM_START = 102;

    private static final int HANDLER_STREAM_TALK = 103;

    private static final int HANDLER_STREAM_PLAY_ERROR = 104;

    private static final int HANDLER_PLAYER_CAPTURE = 105;

    /**
     * Built with no Looper argument, so it uses the looper of the thread that creates the
     * fragment; UI work from player callbacks runs there whatever thread the player calls on.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case HANDLER_CAPTURE_THUMBNAIL: {
                    captureThumbnail(true);
                }
                break;
                case HANDLER_STREAM_START: {
                    hideLoading();
                }
                break;
                case HANDLER_STREAM_TALK: {
                    if (talking) {
                        mTalkTV.setText(getString(R.string.device_play_talking));
                        mTalkFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_talk_white));
                        startRotating(mTalkIV);
                    } else {
                        mTalkTV.setText(getString(R.string.device_play_talk));
                        mTalkFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_talk_light));
                    }
                }
                break;
                case HANDLER_STREAM_PLAY_ERROR: {
                    // Any error tears down the session: the player is stopped and all four state
                    // flags are cleared before the error is looked at.
                    hideLoading();
                    if (player != null) {
                        player.stop();
                    }
                    playing = false;
                    talking = false;
                    listening = false;
                    recording = false;
                    // The label and icon resets need a context, so they are skipped when the
                    // fragment is detached while the flags are still cleared.
                    if (getContext() != null) {
                        mTalkTV.setText(getString(R.string.device_play_talk));
                        mListenTV.setText(getString(R.string.device_play_listener));
                        mRecordTV.setText(getString(R.string.hm_play_record));
                        mTalkFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_talk_light));
                        mListenFIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_listen_light));
                    }
                    int error = msg.arg1;
                    // a stream protocol error restarts the current channel
                    if (error == 10936) {
                        // The retry leaves at this break, so this code never shows a toast.
                        playSelectedChannel();
                        break;
                    }
                    // Other codes are shown as a toast only while the fragment is active, using
                    // the text from getErrorMessage.
                    if (isActive())
                        showToast(getErrorMessage(error));
                }
                break;
                case HANDLER_PLAYER_CAPTURE: {
                    hideLoading();
                    // Only user captures (arg1 = 1) get feedback; a success toast adds the saved
                    // path from msg.obj, and a failure toast is shown otherwise.
                    switch (msg.arg1) {
                        case 1: {
                            if (msg.arg2 == 1) {
                                showToast(getString(R.string.device_play_save_image) + msg.obj);
                            } else {
                                showToast(getString(R.string.detector_play_capture_failed));
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing by
            // default.
            return false;
        }
    });

    /**
     * Maps a player error code to a string resource; any code not listed keeps the default text,
     * so 12345 yields "error 12345".
     */
    private String getErrorMessage(int errorCode) {
        String errorMessage = "error " + errorCode;
        switch (errorCode) {
            case 10901:
                errorMessage = getString(R.string.cw_error_not_support_direct_mode);
                break;
            case 10902:
                errorMessage = getString(R.string.cw_error_not_support_p2p_mode);
                break;
            case 10903:
                errorMessage = getString(R.string.cw_error_not_support_transfer_mode);
                break;
            case 10910:
                errorMessage = getString(R.string.cw_error_play_window_is_null);
                break;
            case 10911:
                errorMessage = getString(R.string.cw_error_server_is_null);
                break;
            case 10912:
                errorMessage = getString(R.string.cw_error_stream_is_null);
                break;
            case 10913:
                errorMessage = getString(R.string.cw_error_token_is_null);
                break;
            case 10914:
                errorMessage = getString(R.string.cw_error_tid_is_null);
                break;
            case 10915:
                errorMessage = getString(R.string.cw_error_p2p_device_id_is_null);
                break;
            case 10930:
                errorMessage = getString(R.string.cw_error_connect_failed);
                break;
            case 10931:
                errorMessage = getString(R.string.cw_error_read_stream_error);
                break;
            case 10932:
                errorMessage = getString(R.string.cw_error_connect_timeout);
                break;
            case 10933:
                errorMessage = getString(R.string.cw_error_base_time_line_error);
                break;
            case 10934:
                errorMessage = getString(R.string.cw_error_p2p_request_real_failed);
                break;
            case 10935:
                errorMessage = getString(R.string.cw_error_p2p_request_talk_failed);
                break;
            case 10936:
                errorMessage = getString(R.string.cw_error_read_stream_protocol_error);
                break;
            case 10940:
                errorMessage = getString(R.string.cw_error_talk_audio_record_is_null);
                break;
            case 10941:
                errorMessage = getString(R.string.cw_error_talk_connect_error);
                break;
            case 10942:
                errorMessage = getString(R.string.cw_error_not_support_large_record_index);
                break;
            case 10943:
                errorMessage = getString(R.string.cw_error_capture_init_failed);
                break;
            case 10944:
                errorMessage = getString(R.string.cw_error_capture_decode_failed);
                break;
            case 10945:
                errorMessage = getString(R.string.cw_error_capture_compress_failed);
                break;
            case 10946:
                errorMessage = getString(R.string.cw_error_capture_enable);
                break;
            case 10920:
                errorMessage = getString(R.string.cw_error_parser_buffer_over_flow);
                break;
            case 10921:
                errorMessage = getString(R.string.cw_error_parser_boundary_not_found);
                break;
        }

        return errorMessage;
    }
}
