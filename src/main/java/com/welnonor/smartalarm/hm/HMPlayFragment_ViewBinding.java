/*
 * Connects an HMPlayFragment to the views of its inflated layout. The constructor looks up each
 * required view by id in source, casts it, and stores it in the matching fragment field. It also
 * attaches listeners that forward clicks to target.onClick and touches to target.onTouch. The ten
 * View fields keep the views that received listeners so unbind can detach them later. The
 * constructor runs on the UI thread once the layout exists, and unbind may be called only once,
 * after which the fragment's view fields are null.
 */
package com.welnonor.smartalarm.hm;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.ui.DirectionView;
import com.welnonor.smartalarm.frame.ui.ZoomView;
import com.welnonor.smartalarm.frame.view.TouchTextView;

@SuppressLint("ClickableViewAccessibility")
public class HMPlayFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private HMPlayFragment target;

  /**
   * Holds the layout root that got a click listener, kept only so unbind can remove that listener.
   * The nine View fields below play the same role for their own views.
   */
  private View playLayoutView;

  private View modeView;

  private View cloudView;

  private View recordView;

  private View fullscreenView;

  private View captureView;

  /**
   * Unlike the other kept views, this one only ever receives a touch listener, so unbind clears
   * just that.
   */
  private View talkView;

  private View listenerView;

  private View cardView;

  private View localView;

  @UiThread
  public HMPlayFragment_ViewBinding(final HMPlayFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, with the description string in its message, when the id is absent
    // from source. Every id bound here must therefore exist in the layout. The same holds for
    // findRequiredViewAsType below.
    view = Utils.findRequiredView(source, R.id.rl_hm_play, "field 'mRelativeLayout' and method 'onClick'");
    target.mRelativeLayout = Utils.castView(view, R.id.rl_hm_play, "field 'mRelativeLayout'", RelativeLayout.class);
    playLayoutView = view;
    // Each listener captures the final target parameter, so the view keeps the fragment reachable
    // until unbind replaces the listener with null.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed through, so the single handler target.onClick receives the
        // clicks from every click-bound view in this binder and can tell them apart by v.
        target.onClick(v);
      }
    });
    // Views without listeners are only located and cast. A view of a different class than the one
    // named makes the lookup throw here, instead of failing later when the field is used.
    target.mGLSurfaceView = Utils.findRequiredViewAsType(source, R.id.fv_hm_play, "field 'mGLSurfaceView'", GLSurfaceView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_more_hm_play, "field 'mProgressBar'", ProgressBar.class);
    target.mRecordingTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_more_hm_recording_time, "field 'mRecordingTimeTV'", TextView.class);
    target.mRecordingIV = Utils.findRequiredViewAsType(source, R.id.iv_more_hm_recording, "field 'mRecordingIV'", ImageView.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_more_hm_menu, "field 'mLinearLayout'", LinearLayout.class);
    target.mCloudLayout = Utils.findRequiredViewAsType(source, R.id.ll_more_hm_cloud, "field 'mCloudLayout'", LinearLayout.class);
    target.mDirectionView = Utils.findRequiredViewAsType(source, R.id.dv_more_hm, "field 'mDirectionView'", DirectionView.class);
    target.mZoomView = Utils.findRequiredViewAsType(source, R.id.zv_more_hm, "field 'mZoomView'", ZoomView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_more_hm_channel, "field 'mRecyclerView'", RecyclerView.class);
    // The mode view gets both a click and a touch listener. Android calls the touch listener
    // first, and if target.onTouch returns true the view's own touch handling is skipped and the
    // click listener never fires.
    view = Utils.findRequiredView(source, R.id.tv_more_hm_mode, "field 'mModeTV', method 'onClick', and method 'onTouch'");
    target.mModeTV = Utils.castView(view, R.id.tv_more_hm_mode, "field 'mModeTV'", TextView.class);
    modeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The boolean is returned unchanged, so whether the event is consumed is decided entirely
        // by the fragment.
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more_hm_cloud, "field 'mCloudIV', method 'onClick', and method 'onTouch'");
    target.mCloudIV = Utils.castView(view, R.id.iv_more_hm_cloud, "field 'mCloudIV'", ImageView.class);
    cloudView = view;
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
    view = Utils.findRequiredView(source, R.id.tv_more_hm_record, "field 'mRecordTV', method 'onClick', and method 'onTouch'");
    target.mRecordTV = Utils.castView(view, R.id.tv_more_hm_record, "field 'mRecordTV'", TextView.class);
    recordView = view;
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
    view = Utils.findRequiredView(source, R.id.iv_more_hm_full_screen, "field 'mFullscreenIV', method 'onClick', and method 'onTouch'");
    target.mFullscreenIV = Utils.castView(view, R.id.iv_more_hm_full_screen, "field 'mFullscreenIV'", ImageView.class);
    fullscreenView = view;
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
    view = Utils.findRequiredView(source, R.id.tv_more_hm_capture, "field 'mCaptureTV', method 'onClick', and method 'onTouch'");
    target.mCaptureTV = Utils.castView(view, R.id.tv_more_hm_capture, "field 'mCaptureTV'", TextView.class);
    captureView = view;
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
    // The talk view is bound to onTouch only. No click listener is set, so a press reaches the
    // fragment solely through target.onTouch.
    view = Utils.findRequiredView(source, R.id.tv_more_hm_talk, "field 'mTalkTV' and method 'onTouch'");
    target.mTalkTV = Utils.castView(view, R.id.tv_more_hm_talk, "field 'mTalkTV'", TouchTextView.class);
    talkView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    // The listener, card and local views below follow the same pattern as the mode view: the click
    // goes to target.onClick and the touch goes to target.onTouch, with the touch result
    // controlling whether the click happens.
    view = Utils.findRequiredView(source, R.id.tv_more_hm_listener, "field 'mListenerTV', method 'onClick', and method 'onTouch'");
    target.mListenerTV = Utils.castView(view, R.id.tv_more_hm_listener, "field 'mListenerTV'", TextView.class);
    listenerView = view;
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
    view = Utils.findRequiredView(source, R.id.tv_more_hm_card, "field 'mCardTV', method 'onClick', and method 'onTouch'");
    target.mCardTV = Utils.castView(view, R.id.tv_more_hm_card, "field 'mCardTV'", TextView.class);
    cardView = view;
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
    view = Utils.findRequiredView(source, R.id.tv_more_hm_local, "field 'mLocalTV', method 'onClick', and method 'onTouch'");
    target.mLocalTV = Utils.castView(view, R.id.tv_more_hm_local, "field 'mLocalTV'", TextView.class);
    localView = view;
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
  }

  @CallSuper
  @Override
  public void unbind() {
    HMPlayFragment target = this.target;
    // A repeat call finds target already null and throws, so each binding must be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so the guard above trips on any later call, even if a step below throws.
    this.target = null;

    // Nulling the fragment's view fields drops its references to the old view tree. Fragment code
    // that reads them after unbind sees null.
    target.mRelativeLayout = null;
    target.mGLSurfaceView = null;
    target.mProgressBar = null;
    target.mRecordingTimeTV = null;
    target.mRecordingIV = null;
    target.mLinearLayout = null;
    target.mCloudLayout = null;
    target.mDirectionView = null;
    target.mZoomView = null;
    target.mRecyclerView = null;
    target.mModeTV = null;
    target.mCloudIV = null;
    target.mRecordTV = null;
    target.mFullscreenIV = null;
    target.mCaptureTV = null;
    target.mTalkTV = null;
    target.mListenerTV = null;
    target.mCardTV = null;
    target.mLocalTV = null;

    // Listeners are removed to mirror what the constructor attached. The layout root had only a
    // click listener and the talk view only a touch listener, so only those are cleared for them.
    playLayoutView.setOnClickListener(null);
    playLayoutView = null;
    modeView.setOnClickListener(null);
    modeView.setOnTouchListener(null);
    modeView = null;
    cloudView.setOnClickListener(null);
    cloudView.setOnTouchListener(null);
    cloudView = null;
    recordView.setOnClickListener(null);
    recordView.setOnTouchListener(null);
    recordView = null;
    fullscreenView.setOnClickListener(null);
    fullscreenView.setOnTouchListener(null);
    fullscreenView = null;
    captureView.setOnClickListener(null);
    captureView.setOnTouchListener(null);
    captureView = null;
    // Setting the listener to null removes the anonymous class that held target, so the view no
    // longer keeps the fragment alive.
    talkView.setOnTouchListener(null);
    talkView = null;
    listenerView.setOnClickListener(null);
    listenerView.setOnTouchListener(null);
    listenerView = null;
    cardView.setOnClickListener(null);
    cardView.setOnTouchListener(null);
    cardView = null;
    localView.setOnClickListener(null);
    localView.setOnTouchListener(null);
    localView = null;
  }
}
