/*
 * Shows a full-screen intercom call with the device whose tid is passed in the arguments, using a
 * StreamPlayer to play its stream into the video frame and to carry two-way audio. onStart builds
 * the player only when microphone permission is held or granted, and onResume then starts playback
 * of the device's stream. Player callbacks only post numbered messages to uiHandler, which sets
 * the connected, talking and hands-free state and updates the status text. The call buttons act
 * only while connected. The first speaker or earpiece change saves the AudioManager state, and
 * onDestroyView puts it back.
 */
package com.welnonor.smartalarm.intercom;

import lib.media.core.player.StreamPlayerFactory;
import lib.media.core.player.PlayerListener;
import lib.media.core.player.StreamPlayer;
import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.service.entity.stream.Stream;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.SettingsStore;
import com.google.android.material.snackbar.Snackbar;

/**
 * Implements PlayerListener so the player reports start, completion, mute changes and errors.
 * Those callbacks do no UI work themselves and pass each event to uiHandler as a message.
 */
public class IntercomFragment extends BaseFragment implements PlayerListener {

    /**
     * Filled by IntercomFragment_ViewBinding from the inflated layout and set to null again by its
     * unbind, so they hold views only between those two calls.
     */
    @BindView(R.id.root_intercom) ConstraintLayout mConstraintLayout;
    @BindView(R.id.rl_intercom) RelativeLayout mRelativeLayout;
    @BindView(R.id.fl_intercom_video) FrameLayout mFrameLayout;
    @BindView(R.id.iv_intercom_background) ImageView mBackgroundIV;
    @BindView(R.id.iv_intercom_avatar) ImageView mAvatarIV;
    @BindView(R.id.tv_intercom_name) TextView mNameTV;
    @BindView(R.id.tv_intercom_status) TextView mStatusTV;

    @BindView(R.id.tv_intercom_switch) TextView mSwitchTV;
    @BindView(R.id.tv_intercom_voice) TextView mVoiceTV;
    @BindView(R.id.tv_intercom_hold) TextView mHoldTV;
    @BindView(R.id.tv_intercom_hand_free) TextView mFreeTV;
    @BindView(R.id.iv_intercom_hangup) ImageView mHangupIV;

    /**
     * Built by startStream and only while it is null; released and set to null in onDestroyView.
     * Most paths check it for null, but the voice and hold branches of onClick call it directly
     * and are reached only after connected is set.
     */
    private StreamPlayer player;
    /**
     * Read from the "TID" argument in onCreate; setupLayout uses it as the key into the things
     * cache.
     */
    private String tid;
    private Things things;
    /**
     * Set only in startPlayback, when the device has a stream; onClick refuses the video switch
     * while it is false.
     */
    private boolean streamReady;
    /**
     * True while the avatar, name, status and background are hidden and the server has been sent
     * "on" for the video track.
     */
    private boolean audioOnly;
    private boolean voiceMuted; // 是否静音，即关闭通话
    private boolean talking;    // 是否正在通话，false 即保持通话
    private boolean handsFree;  // 是否开启免提

    private boolean connected;  // 是否已连通设备

    /**
     * Created only when RECORD_AUDIO is missing at onStart; onRequestPermissionsResult hands the
     * result to it.
     */
    private PermissionHelper permissionHelper;
    private Stream stream;

    /**
     * The saved* fields hold the audio state from before the first routing change. This flag makes
     * sure only that first snapshot is kept, until restoreAudioState clears it.
     */
    private boolean audioStateSaved;
    private int savedAudioMode;
    private boolean savedSpeakerOn;
    private int savedVoiceVolume;

    /**
     * Message codes come from the listener methods below: 102 from onStarted, 103 from onComplete,
     * 104 from onError (error code in arg1), 105 from onMuteChanged (Boolean in obj).
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 102:    // 开始双向语音
                    connected = true;
                    if(player != null){
                        player.startAudio();
                        // Playback audio starts in every case, but the microphone is opened only
                        // if RECORD_AUDIO is granted; without it the call can listen only.
                        int hasPermission = ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.RECORD_AUDIO);
                        if(hasPermission == PackageManager.PERMISSION_GRANTED){
                            player.startRecord();
                        }
                    }
                    talking = true;
                    mStatusTV.setText(getString(R.string.intercom_status_talking));
                    // A new call starts in hands-free mode. switchToSpeaker saves the audio state
                    // the first time and routes sound to the speaker, and the button is drawn
                    // checked to match.
                    handsFree = true;
                    switchToSpeaker();
                    setDrawableTop(mFreeTV, R.drawable.ic_intercom_hand_free_checked);
                    mFreeTV.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 103:         // 停止视频语音已结束
                    connected = false;
                    if(player != null){
                        player.stopAudio();
                        player.stopRecord();
                    }
                    // Sets the status only while the fragment still has a view.
                    if(getView() != null){
                        mStatusTV.setText(getString(R.string.intercom_status_end_of_talk));
                    }
                    break;
                case 104:        // 出错
                    int error = msg.arg1;
                    showToast("error " + error);
                    connected = false;
                    if(player != null){
                        player.stopAudio();
                        player.stopRecord();
                    }
                    // getString throws IllegalStateException when the fragment is no longer
                    // attached to a context; the exception is printed and the rest of the error
                    // handling has already run.
                    try {
                        mStatusTV.setText(getString(R.string.intercom_status_failed));
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                case 105:     // 是否静音
                    // Unboxes the Boolean that onMuteChanged placed in obj.
                    voiceMuted = (boolean)msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stores tid under "TID", the key onCreate reads back.
     */
    public static IntercomFragment newInstance(String tid){
        IntercomFragment fragment = new IntercomFragment();
        Bundle arguments = new Bundle();
        arguments.putString("TID", tid);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The full-screen window flag is added while the fragment is visible and cleared by
     * onInvisible and onDestroyView.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press. The fragment closes when the Snackbar action is tapped.
        Snackbar
                .make(
                        getView(),
                        getString(R.string.intercom_close_intercom),
                        Snackbar.LENGTH_LONG)
                .setAction(
                        getString(R.string.intercom_close_intercom_confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(player != null){
                                    player.stop();
                                }
                                goBack();
                            }
                        })
                .show();
        return true;
    }

    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intercom, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            tid = getArguments().getString("TID");
        }
    }

    /**
     * Runs after the view is bound, so setupLayout can use the bound views and the cached things
     * entry for tid.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getHostActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setupLayout();

        EventTracker.getInstance().track(213);
    }

    /**
     * onStart runs before onResume. If permission was already held, the player exists by the time
     * playback starts. If permission had to be requested, startPlayback returns early, because the
     * permission callback only builds the player.
     */
    @Override
    public void onResume() {
        super.onResume();
        startPlayback();
    }

    @Override
    public void onStart() {
        super.onStart();
        requestAudioPermission();
    }

    /**
     * Stops the player but keeps it; the next onResume calls stop and play again through
     * startPlayback.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(player != null){
            player.stop();
        }
    }

    /**
     * Releases the player, drops pending uiHandler messages so no queued callback reaches views
     * after they are unbound, and restores the saved audio routing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(player != null){
            player.release();
            player = null;
        }
        uiHandler.removeCallbacksAndMessages(null);
        restoreAudioState();

        getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * When permission is denied, no player is built. connected then never becomes true and the
     * call buttons stay inert.
     */
    private void requestAudioPermission(){
        if(PermissionHelper.hasPermission(getHostActivity(), Manifest.permission.RECORD_AUDIO)){
            startStream();
        }else{
            permissionHelper = new PermissionHelper(this);
            permissionHelper
                    .setCallback(new PermissionCallback () {
                        @Override
                        public String getPermission() {
                            return Manifest.permission.RECORD_AUDIO;
                        }

                        @Override
                        public void onResult(boolean granted) {

                            if (granted) {
                                startStream();
                            } else {
                                showToast(getString(R.string.intercom_permission_audio_tip));
                            }
                        }
                    })
                    .request(getHostActivity());
        }
    }

    private void setupLayout(){
        // The height is width/16*9 in integer math, so it is truncated before the multiply. For
        // example, a width of 1080 gives 67*9 = 603.
        mRelativeLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() / 16 * 9));
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mConstraintLayout);
        // Chains the video area vertically between the parent top and the switch button, so it
        // sits above the controls.
        constraintSet.addToVerticalChain(R.id.rl_intercom, ConstraintSet.PARENT_ID, R.id.tv_intercom_switch);
        constraintSet.applyTo(mConstraintLayout);

        // things may be absent from the cache; it is passed on as is to getDisplayName here and to
        // getStream in startPlayback.
        things = ThingsManager.getInstance().getThingsCache().get(tid);

        String thingsName = DeviceManager.getInstance().getDisplayName(things);
        mNameTV.setText(thingsName);
    }

    /**
     * Returns early while a player exists, so repeated onStart calls keep a single instance.
     */
    private void startStream(){
        if(player != null){
            return;
        }
        player = StreamPlayerFactory.create();
        player.attachView(mFrameLayout);
        player.setStreamService(getAppConfig().getStreamService());
        player.setListener(this);

        String host, streamUrl;
        int port;
        if(SettingsStore.getBoolean("stream_protocol")){
            host = getAppConfig().getStreamHost();
            port = getAppConfig().getStreamPort();
        }else{
            host = getAppConfig().getServerHost();
            port = getAppConfig().getServerPort();
        }
        streamUrl = "http://" + host + ":" + port;
        player.setServerUrl(streamUrl);
    }

    /**
     * The status always shows "connecting" first. stop before play lets a resume restart a stopped
     * stream. When getStream returns null nothing plays and streamReady keeps its old value.
     */
    private void startPlayback(){
        mStatusTV.setText(getString(R.string.intercom_status_connect));
        if(null == player){
            return;
        }
        player.stop();
        stream = DeviceManager.getInstance().getStream(things);
        if(null != stream){
            streamReady = true;
            player.play(stream.getStreamId());
        }
    }

    //设置文字上方的图片
    private void setDrawableTop(TextView tv, @DrawableRes int id){
        Drawable leftDrawable = getResources().getDrawable(id);
        // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
        // minimum width and height first.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        tv.setCompoundDrawables(null, leftDrawable, null, null);
    }

    /**
     * Each call flips audioOnly, updates the UI and reports the new state to the server. For
     * example, stream id 7 and video track 2 going audio-only send
     * "/stream/control?id=7&track-2=on". onClick calls it only after streamReady is set.
     */
    private void toggleAudioOnly(){
        String cmd = "";
        if(audioOnly){
            audioOnly = false;
            mAvatarIV.setVisibility(View.VISIBLE);
            mNameTV.setVisibility(View.VISIBLE);
            mStatusTV.setVisibility(View.VISIBLE);
            mBackgroundIV.setVisibility(View.VISIBLE);
            cmd = "off";
            mSwitchTV.setText(getString(R.string.intercom_switch_video));
            mSwitchTV.setTextColor(getResources().getColor(R.color.gray_66));
            setDrawableTop(mSwitchTV, R.drawable.ic_intercom_switch_normal);
        }else{
            audioOnly = true;
            mAvatarIV.setVisibility(View.INVISIBLE);
            mNameTV.setVisibility(View.INVISIBLE);
            mStatusTV.setVisibility(View.INVISIBLE);
            mBackgroundIV.setVisibility(View.INVISIBLE);
            cmd = "on";
            mSwitchTV.setText(getString(R.string.intercom_switch_audio));
            mSwitchTV.setTextColor(getResources().getColor(R.color.white));
            setDrawableTop(mSwitchTV, R.drawable.ic_intercom_switch_checked);
        }
        ApiRequest request = new ApiRequest<Object>("/stream/control?id=" + stream.getStreamId() +
                                "&track-" + stream.getMeta().getVideoTrackId() + "=" + cmd){
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
            }
        };
        request.execute();
    }

    /**
     * Every button except hang-up returns at once until connected is set by the started message.
     * connected is cleared again on completion or error.
     */
    @OnClick({
            R.id.tv_intercom_switch, R.id.tv_intercom_voice, R.id.tv_intercom_hold,
            R.id.tv_intercom_hand_free, R.id.iv_intercom_hangup})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_intercom_switch:
                if(!connected){
                    return;
                }
                // Without a stream (streamReady unset) switching is refused with a tip, because the
                // request needs the stream's id and video track.
                if(!streamReady){
                    showToast(getString(R.string.intercom_switch_video_no_support));
                    return;
                }
                toggleAudioOnly();
                break;
            case R.id.tv_intercom_voice:
                if(!connected){
                    return;
                }
                // Each tap flips voiceMuted: unmuting starts the microphone (recording), muting
                // stops it. Mute callbacks (105) can also overwrite voiceMuted in between.
                if(voiceMuted){
                    voiceMuted = false;
                    int hasPermission = ContextCompat.checkSelfPermission(getHostActivity(), Manifest.permission.RECORD_AUDIO);
                    if(hasPermission == PackageManager.PERMISSION_GRANTED){
                        player.startRecord();
                    }
                    mStatusTV.setText(R.string.intercom_status_voice_on);
                    setDrawableTop(mVoiceTV, R.drawable.ic_intercom_voice_click);
                    mVoiceTV.setTextColor(getResources().getColor(R.color.white));
                }else{
                    voiceMuted = true;
                    player.stopRecord();
                    mStatusTV.setText(R.string.intercom_status_talking);
                    setDrawableTop(mVoiceTV, R.drawable.ic_intercom_voice_normal);
                    mVoiceTV.setTextColor(getResources().getColor(R.color.gray_66));
                }
                break;
            case R.id.tv_intercom_hold:
                if(!connected){
                    return;
                }
                // Hold only stops and restarts player audio; the microphone state stays under the
                // voice button.
                if(talking){
                    talking = false;
                    player.stopAudio();
                    mStatusTV.setText(R.string.intercom_status_hold_on);
                    setDrawableTop(mHoldTV, R.drawable.ic_intercom_hold_checked);
                    mHoldTV.setTextColor(getResources().getColor(R.color.white));
                }else{
                    talking = true;
                    player.startAudio();
                    mStatusTV.setText(R.string.intercom_status_talking);
                    setDrawableTop(mHoldTV, R.drawable.ic_intercom_hold_normal);
                    mHoldTV.setTextColor(getResources().getColor(R.color.gray_66));
                }
                break;
            case R.id.tv_intercom_hand_free:
                if(!connected){
                    return;
                }
                // switchToEarpiece and switchToSpeaker change routing only when the speaker state
                // differs, so the flag and icon can change without any AudioManager call.
                if(handsFree){
                    handsFree = false;
                    switchToEarpiece();
                    setDrawableTop(mFreeTV, R.drawable.ic_intercom_hand_free_normal);
                    mFreeTV.setTextColor(getResources().getColor(R.color.gray_66));
                }else{
                    handsFree = true;
                    switchToSpeaker();
                    setDrawableTop(mFreeTV, R.drawable.ic_intercom_hand_free_checked);
                    mFreeTV.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.iv_intercom_hangup:
                // Hang-up asks for confirmation the same way onBackPressed does, with the Snackbar
                // anchored to the hang-up button.
                Snackbar
                        .make(
                                v,
                                getString(R.string.intercom_close_intercom),
                                Snackbar.LENGTH_LONG)
                        .setAction(
                                getString(R.string.intercom_close_intercom_confirm),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(player != null){
                                            player.stop();
                                        }
                                        // Closes even when player is null.
                                        goBack();
                                    }
                                })
                        .show();
                break;
        }
    }

    @Override
    public void onStarted(boolean result, int code, long duration) {
        // Posts 102 whatever result, code and duration report, so any start callback marks the
        // call connected.
        uiHandler.sendEmptyMessage(102);
    }

    @Override
    public void onComplete() {
        uiHandler.sendEmptyMessage(103);
    }

    @Override
    public void onMuteChanged(boolean isMuted) {
        // The message comes from the handler's pool; isMuted is autoboxed into obj.
        Message message = uiHandler.obtainMessage();
        message.what = 105;
        message.obj = isMuted;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onProgress(int duration) {
        //nothing
    }

    @Override
    public void onError(int error) {
        // The error code goes in arg1, and the handler shows it in a toast.
        Message message = uiHandler.obtainMessage();
        message.what = 104;
        message.arg1 = error;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onStreamStop() {
    }

    @Override
    public void onWarning(int error) {
    }

    /**
     * Acts only when the speaker is on. It saves the state on the first change, turns the speaker
     * off, switches to communication mode and sets the voice-call volume to its maximum. Flag 0
     * shows no volume UI. Any exception is printed and swallowed, so a routing failure leaves the
     * call running.
     */
    public void switchToEarpiece(){
        try {
            AudioManager audioManager = (AudioManager)getHostActivity().getSystemService(Context.AUDIO_SERVICE);
            if(audioManager == null){
                return;
            }
            if(audioManager.isSpeakerphoneOn()){
                saveAudioState(audioManager);
                audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void switchToSpeaker(){
        try {
            AudioManager audioManager = (AudioManager)getHostActivity().getSystemService(Context.AUDIO_SERVICE);
            if(audioManager == null){
                return;
            }
            // Acts only when the speaker is off; otherwise routing and the saved state stay as
            // they are.
            if(!audioManager.isSpeakerphoneOn()){
                // Mode is set to MODE_IN_COMMUNICATION before the speaker is turned on, as for
                // the earpiece.
                saveAudioState(audioManager);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(
                        AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call records state. In a toggle sequence such as speaker, then earpiece, then
     * speaker, restore returns to the state from before the intercom, not an in-between one.
     */
    private void saveAudioState(AudioManager audioManager){
        if(audioStateSaved){
            return;
        }
        audioStateSaved = true;
        savedAudioMode = audioManager.getMode();
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        savedVoiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Clears the flag before touching AudioManager, so a failed restore is not tried again. The
     * speaker, mode and voice-call volume are set back in that order.
     */
    private void restoreAudioState(){
        if(!audioStateSaved){
            return;
        }
        audioStateSaved = false;
        try {
            AudioManager audioManager = (AudioManager)getHostActivity().getSystemService(Context.AUDIO_SERVICE);
            if(audioManager == null){
                return;
            }
            audioManager.setSpeakerphoneOn(savedSpeakerOn);
            audioManager.setMode(savedAudioMode);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVoiceVolume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnTouch(
            {R.id.tv_intercom_switch, R.id.tv_intercom_voice, R.id.tv_intercom_hold, R.id.tv_intercom_hand_free, R.id.iv_intercom_hangup})
    public boolean onTouch(View v, MotionEvent event) {
        // On press-down, the view scales to 0.94 and back over 100 ms as touch feedback.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ObjectAnimator scaX = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat("scaleX", 1.00f, 0.94f,1.00f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.00f, 0.94f,1.00f));
            scaX.setDuration(100);
            scaX.start();
        }
        // Returns false so the view still handles the event and the click listener fires.
        return false;
    }
}
