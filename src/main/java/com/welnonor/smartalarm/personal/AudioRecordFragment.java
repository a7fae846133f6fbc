/*
 * Lets the user record audio at a chosen sample rate and play the last recording back, with a
 * running timer and an animated icon while either is active. On each resume a permission request
 * runs, and the AudioRecorder is created only when recording permission is granted. The recorder
 * reports the start and stop of recording and playback through the listener methods, which post
 * message codes to messageHandler. The handler then updates the button text, timer, icon and file
 * path. The recording flag tracks what the user asked for, and onPause stops both recording and
 * playback and clears it.
 */
package com.welnonor.smartalarm.personal;

import com.welnonor.smartalarm.util.ProgressTimer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.media.audio.record.AudioRecorder;
import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.snackbar.Snackbar;

/**
 * Implementing the recorder listener lets the recorder report state changes back through
 * onRecordStateChanged and onPlaybackStateChanged.
 */
public class AudioRecordFragment extends BaseFragment implements
        AudioRecorder.AudioRecorderListener {

    @BindView(R.id.tv_audio_record)
    TextView mRecordTV;
    @BindView(R.id.tb_audio_record)
    BaseToolBar mToolbar;
    @BindView(R.id.rg_audio_record)
    RadioGroup mRadioGroup;
    @BindView(R.id.iv_audio_record_audition)
    ImageView mAuditionTV;
    @BindView(R.id.iv_audio_record)
    SimpleDraweeView mSimpleDraweeView;
    @BindView(R.id.tv_audio_record_time)
    TextView mRecordTimeTV;
    @BindView(R.id.tv_audio_record_file)
    TextView mFileTV;

    /**
     * Created anew on each resume; onRequestPermissionsResult forwards results to whichever helper
     * was made last.
     */
    private PermissionHelper permissionRequester;
    /**
     * Null until RECORD_AUDIO is granted after a resume; each grant replaces it with a new
     * recorder.
     */
    private AudioRecorder recorder;
    /**
     * True from a started recording until the user stops it or the fragment pauses. The audition
     * button checks this flag, not the recorder's own state.
     */
    private boolean recording;

    // 101/102: recording started/stopped, 201/202: playback started/stopped.
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A Handler built without a looper uses the looper of the thread that constructs the
            // fragment, so these view updates run there, whatever thread the recorder calls back
            // on.
            switch (msg.what) {
                case 101: {
                    mRecordTV.setTextColor(Color.RED);
                    mRecordTV.setText(getString(R.string.record_audio_stop_record));
                    // startTimeDisplay cancels any running timer first, so only one timer feeds
                    // the time text.
                    startTimeDisplay();
                    loadAnimatedIcon();
                    // Clears the previous file path while a new recording runs; case 102 shows the
                    // new path once it stops.
                    mFileTV.setText(null);
                    break;
                }
                case 102: {
                    mRecordTV.setTextColor(getResources().getColor(R.color.gray_33));
                    mRecordTV.setText(getString(R.string.record_audio_start_record));
                    stopTimeDisplay();
                    stopIconAnimation();
                    mFileTV.setText(getString(R.string.record_audio_file_path) + "\n" +
                            recorder.getFilePath());
                    break;
                }
                case 201: {
                    // Playback uses the same timer and icon animation as recording, but leaves the
                    // button text and file path as they are.
                    startTimeDisplay();
                    loadAnimatedIcon();
                    break;
                }
                case 202: {
                    stopTimeDisplay();
                    stopIconAnimation();
                    break;
                }
                default: {
                    break;
                }
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_record, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.personal_item_record_audio));
    }

    @Override
    public void onResume() {
        super.onResume();
        permissionRequester = new PermissionHelper(this);
        // Each callback pairs a permission with what to do on its result. The storage one does
        // nothing on either outcome. A granted RECORD_AUDIO builds a new recorder and registers
        // this fragment as its listener.
        permissionRequester.setCallback(new PermissionCallback() {
            @Override
            public String getPermission() {
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            }

            @Override
            public void onResult(boolean granted) {
            }
        }).setCallback(new PermissionCallback() {
            @Override
            public String getPermission() {
                return Manifest.permission.RECORD_AUDIO;
            }

            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    recorder = new AudioRecorder(getContext());
                    recorder.setListener(AudioRecordFragment.this);
                }
            }
        }).request(getHostActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the views and the recorder here keeps recording and playback from running while
        // the screen is hidden. Resetting recording makes the next record tap start a recording
        // rather than stop one.
        stopIconAnimation();
        stopTimeDisplay();
        if (recorder != null) {
            recorder.stopPlay();
            recorder.stopRecord();
            recording = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes results to the helper made in onResume, which calls the matching callback.
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @OnTouch({R.id.tv_audio_record, R.id.iv_audio_record_audition})
    public boolean onTouch(View target, final MotionEvent event) {
        // Scales the touched view to 94% and back over 100 ms. Returning false lets the click
        // listener still run.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1F, 0.94F, 1F);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1F, 0.94F, 1F);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, scaleX,
                    scaleY);
            objectAnimator.setDuration(100);
            objectAnimator.start();
        }
        return false;
    }

    /**
     * Switches between stopping and starting a recording. The flag changes at once, but the
     * button, timer and icon change only when the recorder reports through onRecordStateChanged.
     */
    private void toggleRecording() {
        if (recording) {
            recording = false;
            recorder.stopRecord();
        } else {
            // The checked radio button picks 8000, 11025 or 22050 Hz; any other selection leaves
            // the recorder's current rate in place.
            int checkId = mRadioGroup.getCheckedRadioButtonId();
            if (checkId == R.id.rb_audio_record_8k) {
                recorder.setSampleRate(8000);
            } else if (checkId == R.id.rb_audio_record_11k) {
                recorder.setSampleRate(11025);
            } else if (checkId == R.id.rb_audio_record_22k) {
                recorder.setSampleRate(22050);
            }
            if (recorder != null) {
                recorder.startRecord();
                recording = true;
            }
        }
    }

    @OnClick({R.id.tv_audio_record, R.id.iv_audio_record_audition})
    public void onClick(View target) {
        switch (target.getId()) {
            case R.id.tv_audio_record: {
                // A record tap during playback ends the playback before recording starts or stops.
                if (recorder != null) {
                    if (recorder.isPlaying()) {
                        recorder.stopPlay();
                    }
                }
                if (recorder != null) {
                    toggleRecording();
                }
                break;
            }
            case R.id.iv_audio_record_audition: {
                // While recording, the audition button only shows a snackbar and leaves playback
                // alone. The snackbar action has an empty handler, so tapping it just dismisses
                // the snackbar.
                if (recording) {
                    Snackbar snackbar = Snackbar.make(getView(),
                            getString(R.string.record_audio_audition_tip),
                            Snackbar.LENGTH_LONG);
                    snackbar.setAction(getString(R.string.record_audio_audition_snack_bar_tip),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                    snackbar.show();
                    return;
                }
                if (recorder != null) {
                    // The same button toggles playback: it stops if playing, otherwise it plays
                    // the recording.
                    if (recorder.isPlaying()) {
                        recorder.stopPlay();
                    } else {
                        recorder.play();
                    }
                }
                break;
            }
        }
    }

    /**
     * Builds a Fresco controller for an animated image from a resource URI and starts the
     * animation once the final image is set. A null animatable leaves nothing to start.
     */
    private void loadAnimatedIcon() {
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(
                "res://com.welnonor.smartalarm/2131623957").setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                                        @Nullable Animatable animatable) {
                if (animatable != null) {
                    animatable.start();
                }
            }
        }).build();
        mSimpleDraweeView.setController(controller);
    }

    /**
     * Does nothing when no controller or animation has been set, so onPause can call it before any
     * recording.
     */
    private void stopIconAnimation() {
        DraweeController controller = mSimpleDraweeView.getController();
        if (controller != null) {
            Animatable animatable = controller.getAnimatable();
            if (animatable != null) {
                animatable.stop();
            }
        }
    }

    private void startTimeDisplay() {
        stopTimeDisplay();
        ProgressTimer.start(1, new ProgressTimer.TimerListener() {
            @Override
            public void onTick(long elapsed) {
                // elapsed is treated as seconds and split into zero-padded minutes and seconds: 75
                // gives "01:15" and 605 gives "10:05". Minutes are not capped, so 6000 gives
                // "100:00".
                int minute = (int) (elapsed / 60);
                int seconds = (int) (elapsed % 60);
                String minuteStr = minute >= 10 ? ("" + minute) : ("0" + minute);
                String secondsStr = seconds >= 10 ? ("" + seconds) : ("0" + seconds);
                mRecordTimeTV.setText(minuteStr + ":" + secondsStr);
            }
        });
    }

    private void stopTimeDisplay() {
        ProgressTimer.cancel();
    }

    @Override
    public void onRecordStateChanged(boolean started) {
        if (started) {
            messageHandler.sendEmptyMessage(101);
        } else {
            messageHandler.sendEmptyMessage(102);
        }
    }

    @Override
    public void onPlaybackStateChanged(boolean started) {
        // Does the same for playback, with codes 201 and 202.
        if (started) {
            messageHandler.sendEmptyMessage(201);
        } else {
            messageHandler.sendEmptyMessage(202);
        }
    }

}
