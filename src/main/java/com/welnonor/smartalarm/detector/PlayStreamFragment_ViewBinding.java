/*
 * Connects a PlayStreamFragment to the views of its layout. The constructor looks up each required
 * view by resource ID under the source view and stores it in the fragment's fields. It routes
 * clicks, and on some views touches, back to the fragment's single onClick and onTouch methods,
 * passing the view that was hit. The binding keeps its own reference to every view that got a
 * listener, so unbind can later detach those listeners and null the fragment's fields.
 * Construction belongs on the UI thread once the layout exists, and unbind may run only once per
 * binding.
 */
package com.welnonor.smartalarm.detector;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.ui.ZoomFrameLayout;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Gives the fragment one Unbinder handle that undoes every binding made here. Each instance serves
 * exactly one fragment and one source view hierarchy.
 */
public class PlayStreamFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses a null value here to detect that
     * bindings were already cleared.
     */
    private PlayStreamFragment target;

    /**
     * Each view that got a listener is kept in one of these fields so unbind can remove its
     * listeners. The fragment cannot see these fields. Each is set once in the constructor and
     * nulled in unbind.
     */
    private View viewChannel;
    private View viewMultiScreenLayout0;
    private View viewMultiScreenLayout1;
    private View viewMultiScreenLayout2;
    private View viewMultiScreenLayout3;
    private View viewPlay;
    private View viewCaptureFull;
    private View viewListenFull;
    private View viewTalkFull;
    private View viewMultiFull;
    private View viewModeFull;
    private View viewRecordFull;
    private View viewFullScreenFull;
    private View viewPtz;
    private View viewMulti;
    private View viewMode;
    private View viewRecord;
    private View viewFullScreen;
    private View viewCapture;
    private View viewTalk;
    private View viewListen;
    /**
     * The PTZ direction and zoom controls have no field in the fragment, so these references are
     * the only handle on them that this class keeps.
     */
    private View viewPtzLeftUp;
    private View viewPtzUp;
    private View viewPtzRightUp;
    private View viewPtzLeft;
    private View viewPtzRight;
    private View viewPtzLeftDown;
    private View viewPtzDown;
    private View viewPtzRightDown;
    private View viewPtzZoomAdd;
    private View viewPtzZoomMinus;
    /**
     * Clickable icons of the four multi-screen panes. They are separate views from the fl_ frames
     * and the v_ views bound into the fragment, and like the PTZ controls they are held only so
     * their listeners can be removed.
     */
    private View viewMultiScreen0;
    private View viewMultiScreen1;
    private View viewMultiScreen2;
    private View viewMultiScreen3;

    /**
     * Must run on the UI thread because it attaches listeners to views. The lint suppression
     * silences the accessibility warning raised when touch listeners are set on views below.
     */
    @UiThread
    @SuppressLint("ClickableViewAccessibility")
    public PlayStreamFragment_ViewBinding(final PlayStreamFragment target, View source) {
        // Stored before any lookup. If a lookup below throws, the constructor never returns, and
        // the caller never gets a binding to unbind.
        this.target = target;

        // Searches the source hierarchy for the ID. It throws IllegalStateException when the view
        // is absent or is not of the given class. The quoted text only feeds that exception's
        // message.
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_play_stream, "field 'mToolBar'", BaseToolBar.class);
        target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_play_stream, "field 'mRelativeLayout'", RelativeLayout.class);
        target.mTopLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_play_stream_control_layout_top, "field 'mTopLinearLayout'", LinearLayout.class);
        target.mNameTV = Utils.findRequiredViewAsType(source, R.id.tv_play_stream_name, "field 'mNameTV'", TextView.class);

        // Reused for each view that needs both a field and a listener. The view is found once,
        // cast into the fragment field, remembered in a binding field, and then given its
        // listeners.
        View view;
        // Looked up untyped first, so the same instance can be cast for the field and also carry
        // listeners. The description names all three uses, so a missing view is reported against
        // each of them.
        view = Utils.findRequiredView(source, R.id.tv_play_stream_channel, "field 'mChannelTV', method 'onClick', and method 'onTouch'");
        target.mChannelTV = Utils.castView(view, R.id.tv_play_stream_channel, "field 'mChannelTV'", TextView.class);
        viewChannel = view;
        // The debouncing listener calls doClick only while its enable flag is set. It then clears
        // the flag and posts a runnable to the main thread that sets it again. That flag is shared
        // by every such listener, so two taps on any of these controls before that runnable runs
        // yield only the first.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every control here shares the fragment's one onClick, which receives the tapped
                // view. The fragment must tell controls apart from that argument. target is the
                // constructor parameter, captured by this listener.
                target.onClick(v);
            }
        });
        // Android calls this touch listener before the view's own touch handling. When
        // target.onTouch returns true for the events of a tap, that handling is skipped, and the
        // click listener above is not called for that tap.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });

        // The layout must declare the project's ZoomFrameLayout at this ID; a plain FrameLayout
        // there fails the cast and throws.
        target.mZoomFrameLayout = Utils.findRequiredViewAsType(source, R.id.zl_play_stream, "field 'mZoomFrameLayout'", ZoomFrameLayout.class);
        target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_play_stream, "field 'mFrameLayout'", FrameLayout.class);
        target.mMultiScreenLayout = Utils.findRequiredViewAsType(source, R.id.cl_play_multi_screen, "field 'mMultiScreenLayout'", ConstraintLayout.class);

        // The four pane frames, indexes 0 to 3, follow the same pattern and differ only in ID and
        // target field. Each passes its own view to onClick, so the fragment can tell panes apart
        // by view or ID.
        view = Utils.findRequiredView(source, R.id.fl_play_multi_screen_0, "field 'mMultiScreenLayout0' and method 'onClick'");
        target.mMultiScreenLayout0 = Utils.castView(view, R.id.fl_play_multi_screen_0, "field 'mMultiScreenLayout0'", FrameLayout.class);
        viewMultiScreenLayout0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_play_multi_screen_1, "field 'mMultiScreenLayout1' and method 'onClick'");
        target.mMultiScreenLayout1 = Utils.castView(view, R.id.fl_play_multi_screen_1, "field 'mMultiScreenLayout1'", FrameLayout.class);
        viewMultiScreenLayout1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_play_multi_screen_2, "field 'mMultiScreenLayout2' and method 'onClick'");
        target.mMultiScreenLayout2 = Utils.castView(view, R.id.fl_play_multi_screen_2, "field 'mMultiScreenLayout2'", FrameLayout.class);
        viewMultiScreenLayout2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_play_multi_screen_3, "field 'mMultiScreenLayout3' and method 'onClick'");
        target.mMultiScreenLayout3 = Utils.castView(view, R.id.fl_play_multi_screen_3, "field 'mMultiScreenLayout3'", FrameLayout.class);
        viewMultiScreenLayout3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Bound as plain View with no cast, so any view type in the layout satisfies these four
        // IDs.
        target.mMultiScreenView0 = Utils.findRequiredView(source, R.id.v_play_multi_screen_0, "field 'mMultiScreenView0'");
        target.mMultiScreenView1 = Utils.findRequiredView(source, R.id.v_play_multi_screen_1, "field 'mMultiScreenView1'");
        target.mMultiScreenView2 = Utils.findRequiredView(source, R.id.v_play_multi_screen_2, "field 'mMultiScreenView2'");
        target.mMultiScreenView3 = Utils.findRequiredView(source, R.id.v_play_multi_screen_3, "field 'mMultiScreenView3'");
        // Any ImageView subclass in the layout passes this cast. None of these four views gets a
        // listener from this class.
        target.mAudioIV0 = Utils.findRequiredViewAsType(source, R.id.siv_play_multi_screen_0, "field 'mAudioIV0'", ImageView.class);
        target.mAudioIV1 = Utils.findRequiredViewAsType(source, R.id.siv_play_multi_screen_1, "field 'mAudioIV1'", ImageView.class);
        target.mAudioIV2 = Utils.findRequiredViewAsType(source, R.id.siv_play_multi_screen_2, "field 'mAudioIV2'", ImageView.class);
        target.mAudioIV3 = Utils.findRequiredViewAsType(source, R.id.siv_play_multi_screen_3, "field 'mAudioIV3'", ImageView.class);

        target.mNetworkTV = Utils.findRequiredViewAsType(source, R.id.tv_play_stream_network, "field 'mNetworkTV'", TextView.class);

        // Gets a click listener only, so presses on it go through the view's normal touch handling
        // with no onTouch call.
        view = Utils.findRequiredView(source, R.id.tv_window_detector_play, "field 'mPlayTV' and method 'onClick'");
        target.mPlayTV = Utils.castView(view, R.id.tv_window_detector_play, "field 'mPlayTV'", TextView.class);
        viewPlay = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // Needs a Fresco SimpleDraweeView at this ID. A plain ImageView there would fail the cast
        // and stop construction.
        target.mAudioIV = Utils.findRequiredViewAsType(source, R.id.iv_play_stream_audio, "field 'mAudioIV'", SimpleDraweeView.class);

        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_play_stream_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_play_stream_channel, "field 'mListView'", ListView.class);
        target.mPTZLayout = Utils.findRequiredViewAsType(source, R.id.cl_play_stream_ptz, "field 'mPTZLayout'", ConstraintLayout.class);
        // The _full controls follow. Most have a counterpart bound later whose ID lacks _full, and
        // both copies reach the same onClick, so the fragment has to treat either view as the same
        // action.
        target.mLinearLayoutF = Utils.findRequiredViewAsType(source, R.id.ll_play_stream_control_layout_full, "field 'mLinearLayoutF'", LinearLayout.class);

        // Gets click and touch listeners. The touch listener sees every event first, so a true
        // return from onTouch for a tap suppresses the click.
        view = Utils.findRequiredView(source, R.id.iv_play_stream_capture_full, "field 'mCaptureFIV', method 'onClick', and method 'onTouch'");
        target.mCaptureFIV = Utils.castView(view, R.id.iv_play_stream_capture_full, "field 'mCaptureFIV'", ImageView.class);
        viewCaptureFull = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_play_stream_listen_full, "field 'mListenFIV', method 'onClick', and method 'onTouch'");
        target.mListenFIV = Utils.castView(view, R.id.iv_play_stream_listen_full, "field 'mListenFIV'", ImageView.class);
        viewListenFull = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });

        view = Utils.findRequiredView(source, R.id.iv_play_stream_talk_full, "field 'mTalkFIV', method 'onClick', and method 'onTouch'");
        target.mTalkFIV = Utils.castView(view, R.id.iv_play_stream_talk_full, "field 'mTalkFIV'", ImageView.class);
        viewTalkFull = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });

        // Only a click listener, the same as its counterpart iv_play_stream_multi bound later.
        view = Utils.findRequiredView(source, R.id.iv_play_stream_multi_full, "field 'mMultiFIV' and method 'onClick'");
        target.mMultiFIV = Utils.castView(view, R.id.iv_play_stream_multi_full, "field 'mMultiFIV'", ImageView.class);
        viewMultiFull = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // The mode and record text controls, in both bars, get click and touch listeners like the
        // capture, listen and talk images.
        view = Utils.findRequiredView(source, R.id.tv_play_stream_mode_full, "field 'mModeFTV', method 'onClick', and method 'onTouch'");
        target.mModeFTV = Utils.castView(view, R.id.tv_play_stream_mode_full, "field 'mModeFTV'", TextView.class);
        viewModeFull = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_play_stream_record_full, "field 'mRecordFTV', method 'onClick', and method 'onTouch'");
        target.mRecordFTV = Utils.castView(view, R.id.tv_play_stream_record_full, "field 'mRecordFTV'", TextView.class);
        viewRecordFull = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });

        // Unlike iv_play_stream_full bound later, this full-screen control gets no touch listener,
        // so onTouch never sees its events.
        view = Utils.findRequiredView(source, R.id.iv_play_stream_full_full, "field 'mFullScreenFIV' and method 'onClick'");
        target.mFullScreenFIV = Utils.castView(view, R.id.iv_play_stream_full_full, "field 'mFullScreenFIV'", ImageView.class);
        viewFullScreenFull = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The control bar whose IDs lack _full. Its controls are bound next.
        target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_play_stream_control_layout, "field 'mLinearLayout'", LinearLayout.class);

        // Gets click and touch listeners, so onTouch can intercept taps on it just as it can on
        // the mode and record controls.
        view = Utils.findRequiredView(source, R.id.iv_play_stream_ptz, "field 'mPtzIV', method 'onClick', and method 'onTouch'");
        target.mPtzIV = Utils.castView(view, R.id.iv_play_stream_ptz, "field 'mPtzIV'", ImageView.class);
        viewPtz = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });

        // Only a click listener, matching its _full counterpart.
        view = Utils.findRequiredView(source, R.id.iv_play_stream_multi, "field 'mMultiIV' and method 'onClick'");
        target.mMultiIV = Utils.castView(view, R.id.iv_play_stream_multi, "field 'mMultiIV'", ImageView.class);
        viewMulti = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_play_stream_mode, "field 'mModeTV', method 'onClick', and method 'onTouch'");
        target.mModeTV = Utils.castView(view, R.id.tv_play_stream_mode, "field 'mModeTV'", TextView.class);
        viewMode = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });

        view = Utils.findRequiredView(source, R.id.tv_play_stream_record, "field 'mRecordTV', method 'onClick', and method 'onTouch'");
        target.mRecordTV = Utils.castView(view, R.id.tv_play_stream_record, "field 'mRecordTV'", TextView.class);
        viewRecord = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });

        // This copy also gets a touch listener, which its _full counterpart lacks. Code in onTouch
        // that checks for the full-screen action will see events only from this view.
        view = Utils.findRequiredView(source, R.id.iv_play_stream_full, "field 'mFullScreenIV', method 'onClick', and method 'onTouch'");
        target.mFullScreenIV = Utils.castView(view, R.id.iv_play_stream_full, "field 'mFullScreenIV'", ImageView.class);
        viewFullScreen = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });

        // Capture, talk and listen each bind an ImageView with both listeners. Each is followed by
        // a TextView bound as a field only, so taps on that text get no handler from this class.
        view = Utils.findRequiredView(source, R.id.iv_play_stream_capture_bg, "field 'mCaptureIV', method 'onClick', and method 'onTouch'");
        target.mCaptureIV = Utils.castView(view, R.id.iv_play_stream_capture_bg, "field 'mCaptureIV'", ImageView.class);
        viewCapture = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });
        // Label only. No listener is attached, so unbind has nothing to detach for it and only
        // nulls the field.
        target.mCaptureTV = Utils.findRequiredViewAsType(source, R.id.tv_play_stream_capture, "field 'mCaptureTV'", TextView.class);

        view = Utils.findRequiredView(source, R.id.iv_play_stream_talk_bg, "field 'mTalkIV', method 'onClick', and method 'onTouch'");
        target.mTalkIV = Utils.castView(view, R.id.iv_play_stream_talk_bg, "field 'mTalkIV'", ImageView.class);
        viewTalk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });
        target.mTalkTV = Utils.findRequiredViewAsType(source, R.id.tv_play_stream_talk, "field 'mTalkTV'", TextView.class);

        view = Utils.findRequiredView(source, R.id.iv_play_stream_listen_bg, "field 'mListenIV', method 'onClick', and method 'onTouch'");
        target.mListenIV = Utils.castView(view, R.id.iv_play_stream_listen_bg, "field 'mListenIV'", ImageView.class);
        viewListen = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });
        target.mListenTV = Utils.findRequiredViewAsType(source, R.id.tv_play_stream_listen, "field 'mListenTV'", TextView.class);

        // The PTZ pad and the two zoom buttons are looked up only to receive a click listener. The
        // description names only the method, and no fragment field is written. A missing ID here
        // still throws.
        view = Utils.findRequiredView(source, R.id.iv_ptz_left_up, "method 'onClick'");
        viewPtzLeftUp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_ptz_up, "method 'onClick'");
        viewPtzUp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_ptz_right_up, "method 'onClick'");
        viewPtzRightUp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_ptz_left, "method 'onClick'");
        viewPtzLeft = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_ptz_right, "method 'onClick'");
        viewPtzRight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_ptz_left_down, "method 'onClick'");
        viewPtzLeftDown = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_ptz_down, "method 'onClick'");
        viewPtzDown = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_ptz_right_down, "method 'onClick'");
        viewPtzRightDown = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The zoom buttons follow the same click-only pattern as the eight direction buttons
        // above.
        view = Utils.findRequiredView(source, R.id.iv_ptz_zoom_add, "method 'onClick'");
        viewPtzZoomAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_ptz_zoom_minus, "method 'onClick'");
        viewPtzZoomMinus = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // These icon views are separate from the fl_ frames bound earlier, and both register
        // onClick. The fragment may therefore be called with either view for the same pane.
        view = Utils.findRequiredView(source, R.id.iv_play_multi_screen_0, "method 'onClick'");
        viewMultiScreen0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_play_multi_screen_1, "method 'onClick'");
        viewMultiScreen1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_play_multi_screen_2, "method 'onClick'");
        viewMultiScreen2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_play_multi_screen_3, "method 'onClick'");
        viewMultiScreen3 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * CallSuper makes any overriding subclass call this implementation. Without that call the
     * listeners and fields would stay in place.
     */
    @Override
    @CallSuper
    public void unbind() {
        // target is nulled before any reset, so a second unbind fails at the check below.
        // Otherwise it would go on to call setOnClickListener on binding fields that are already
        // null.
        PlayStreamFragment todo = target;
        // A second call on the same binding throws IllegalStateException. Callers must unbind
        // exactly once.
        if (todo == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        // Clearing these fields lets the old view hierarchy be collected while the fragment lives
        // on. Fragment code that reads them afterwards gets null until a new binding is made.
        todo.mToolBar = null;
        todo.mRelativeLayout = null;
        todo.mTopLinearLayout = null;
        todo.mNameTV = null;
        todo.mChannelTV = null;
        todo.mZoomFrameLayout = null;
        todo.mFrameLayout = null;
        todo.mMultiScreenLayout = null;
        todo.mMultiScreenLayout0 = null;
        todo.mMultiScreenLayout1 = null;
        todo.mMultiScreenLayout2 = null;
        todo.mMultiScreenLayout3 = null;
        todo.mMultiScreenView0 = null;
        todo.mMultiScreenView1 = null;
        todo.mMultiScreenView2 = null;
        todo.mMultiScreenView3 = null;
        todo.mAudioIV0 = null;
        todo.mAudioIV1 = null;
        todo.mAudioIV2 = null;
        todo.mAudioIV3 = null;
        todo.mNetworkTV = null;
        todo.mPlayTV = null;
        todo.mAudioIV = null;
        todo.mProgressBar = null;
        todo.mListView = null;
        todo.mPTZLayout = null;
        todo.mLinearLayoutF = null;
        todo.mCaptureFIV = null;
        todo.mListenFIV = null;
        todo.mTalkFIV = null;
        todo.mMultiFIV = null;
        todo.mModeFTV = null;
        todo.mRecordFTV = null;
        todo.mFullScreenFIV = null;
        todo.mLinearLayout = null;
        todo.mPtzIV = null;
        todo.mMultiIV = null;
        todo.mModeTV = null;
        todo.mRecordTV = null;
        todo.mFullScreenIV = null;
        todo.mCaptureIV = null;
        todo.mCaptureTV = null;
        todo.mTalkIV = null;
        todo.mTalkTV = null;
        todo.mListenIV = null;
        todo.mListenTV = null;

        // Each anonymous listener holds the fragment through the captured target, so a view that
        // outlives the fragment would keep it reachable. Detaching the listener breaks that path.
        // Each block is independent of the others, so their order has no effect.
        viewChannel.setOnClickListener(null);
        // Touch listeners are cleared only on views that got one in the constructor. Adding a
        // touch listener there means adding its removal here too.
        viewChannel.setOnTouchListener(null);
        viewChannel = null;
        viewMultiScreenLayout0.setOnClickListener(null);
        viewMultiScreenLayout0 = null;
        viewMultiScreenLayout1.setOnClickListener(null);
        viewMultiScreenLayout1 = null;
        viewMultiScreenLayout2.setOnClickListener(null);
        viewMultiScreenLayout2 = null;
        viewMultiScreenLayout3.setOnClickListener(null);
        viewMultiScreenLayout3 = null;
        // Views that got only a click listener in the constructor get only that listener removed.
        viewPlay.setOnClickListener(null);
        viewPlay = null;
        viewCaptureFull.setOnClickListener(null);
        viewCaptureFull.setOnTouchListener(null);
        viewCaptureFull = null;
        viewListenFull.setOnClickListener(null);
        viewListenFull.setOnTouchListener(null);
        viewListenFull = null;
        viewTalkFull.setOnClickListener(null);
        viewTalkFull.setOnTouchListener(null);
        viewTalkFull = null;
        viewMultiFull.setOnClickListener(null);
        viewMultiFull = null;
        viewModeFull.setOnClickListener(null);
        viewModeFull.setOnTouchListener(null);
        viewModeFull = null;
        viewRecordFull.setOnClickListener(null);
        viewRecordFull.setOnTouchListener(null);
        viewRecordFull = null;
        viewFullScreenFull.setOnClickListener(null);
        viewFullScreenFull = null;
        viewPtz.setOnClickListener(null);
        viewPtz.setOnTouchListener(null);
        viewPtz = null;
        viewMulti.setOnClickListener(null);
        viewMulti = null;
        viewMode.setOnClickListener(null);
        viewMode.setOnTouchListener(null);
        viewMode = null;
        viewRecord.setOnClickListener(null);
        viewRecord.setOnTouchListener(null);
        viewRecord = null;
        viewFullScreen.setOnClickListener(null);
        viewFullScreen.setOnTouchListener(null);
        viewFullScreen = null;
        viewCapture.setOnClickListener(null);
        viewCapture.setOnTouchListener(null);
        viewCapture = null;
        viewTalk.setOnClickListener(null);
        viewTalk.setOnTouchListener(null);
        viewTalk = null;
        viewListen.setOnClickListener(null);
        viewListen.setOnTouchListener(null);
        viewListen = null;
        // The PTZ and multi-screen icon views had only click listeners. With no fragment field
        // pointing at them, this binding held the last references that the constructor created.
        viewPtzLeftUp.setOnClickListener(null);
        viewPtzLeftUp = null;
        viewPtzUp.setOnClickListener(null);
        viewPtzUp = null;
        viewPtzRightUp.setOnClickListener(null);
        viewPtzRightUp = null;
        viewPtzLeft.setOnClickListener(null);
        viewPtzLeft = null;
        viewPtzRight.setOnClickListener(null);
        viewPtzRight = null;
        viewPtzLeftDown.setOnClickListener(null);
        viewPtzLeftDown = null;
        viewPtzDown.setOnClickListener(null);
        viewPtzDown = null;
        viewPtzRightDown.setOnClickListener(null);
        viewPtzRightDown = null;
        viewPtzZoomAdd.setOnClickListener(null);
        viewPtzZoomAdd = null;
        viewPtzZoomMinus.setOnClickListener(null);
        viewPtzZoomMinus = null;
        viewMultiScreen0.setOnClickListener(null);
        viewMultiScreen0 = null;
        viewMultiScreen1.setOnClickListener(null);
        viewMultiScreen1 = null;
        viewMultiScreen2.setOnClickListener(null);
        viewMultiScreen2 = null;
        viewMultiScreen3.setOnClickListener(null);
        // From here every field of this binding is null and the instance has no further use. A new
        // view hierarchy needs a new binding.
        viewMultiScreen3 = null;
    }
}
