/*
 * Binds the views of LCPlayFragment's layout to its fields and routes clicks and touches on five
 * of those views back to the fragment. The constructor looks each view up by id in the source root
 * and casts it to the field's type. For views that get listeners, it also keeps the view in a
 * private field so unbind can detach the listeners later. Clicks pass through
 * DebouncingOnClickListener to target.onClick, and touches on the four control views go straight
 * to target.onTouch. unbind clears every field and listener and may run only once; a second call
 * throws.
 */
package com.welnonor.smartalarm.lc;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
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

public class LCPlayFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null target marks the bindings as already cleared.
   */
  private LCPlayFragment target;

  /**
   * This field and the four below hold the views that received listeners, only so that unbind can
   * remove those listeners.
   */
  private View relativeLayoutView;

  private View modeView;

  private View cloudView;

  private View recordView;

  private View fullScreenView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public LCPlayFragment_ViewBinding(final LCPlayFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source. The description string names the
    // field and handlers so the error message points at what failed to bind.
    view = Utils.findRequiredView(source, R.id.rl_lc_play, "field 'mRelativeLayout' and method 'onClick'");
    // castView throws if the view found is not a RelativeLayout, so a layout change that swaps the
    // view type fails here instead of at first use.
    target.mRelativeLayout = Utils.castView(view, R.id.rl_lc_play, "field 'mRelativeLayout'", RelativeLayout.class);
    relativeLayoutView = view;
    // The debouncing listener ignores a click that arrives before the main thread has re-enabled
    // clicks after the previous one, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These views get no listener, so only the fragment field is set and nothing is kept here for
    // unbind.
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_lc_play, "field 'mFrameLayout'", FrameLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_lc_play, "field 'mProgressBar'", ProgressBar.class);
    target.mRecordingTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_lc_recording_time, "field 'mRecordingTimeTV'", TextView.class);
    target.mRecordingIV = Utils.findRequiredViewAsType(source, R.id.iv_lc_recording, "field 'mRecordingIV'", ImageView.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_lc_menu, "field 'mLinearLayout'", LinearLayout.class);
    target.mCloudLayout = Utils.findRequiredViewAsType(source, R.id.ll_lc_cloud, "field 'mCloudLayout'", LinearLayout.class);
    target.mDirectionView = Utils.findRequiredViewAsType(source, R.id.dv_lc, "field 'mDirectionView'", DirectionView.class);
    target.mZoomView = Utils.findRequiredViewAsType(source, R.id.zv_lc, "field 'mZoomView'", ZoomView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_lc_play_menu, "field 'mGridView'", GridView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_lc_play_channel, "field 'mRecyclerView'", RecyclerView.class);
    // The same view receives both a click listener and a touch listener, and the description lists
    // both handlers.
    view = Utils.findRequiredView(source, R.id.iv_lc_mode, "field 'mModeIV', method 'onClick', and method 'onTouch'");
    target.mModeIV = Utils.castView(view, R.id.iv_lc_mode, "field 'mModeIV'", ImageView.class);
    modeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // If target.onTouch returns true, Android treats the touch as consumed and the view's own
    // click handling does not run, so the fragment's return value decides whether onClick can fire
    // for this view.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_lc_cloud, "field 'mCloudIV', method 'onClick', and method 'onTouch'");
    target.mCloudIV = Utils.castView(view, R.id.iv_lc_cloud, "field 'mCloudIV'", ImageView.class);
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
    view = Utils.findRequiredView(source, R.id.tv_lc_record, "field 'mRecordTV', method 'onClick', and method 'onTouch'");
    target.mRecordTV = Utils.castView(view, R.id.tv_lc_record, "field 'mRecordTV'", TextView.class);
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
    view = Utils.findRequiredView(source, R.id.iv_lc_full_screen, "field 'mFullScreenIV', method 'onClick', and method 'onTouch'");
    target.mFullScreenIV = Utils.castView(view, R.id.iv_lc_full_screen, "field 'mFullScreenIV'", ImageView.class);
    fullScreenView = view;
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

  @Override
  @CallSuper
  public void unbind() {
    LCPlayFragment target = this.target;
    // Guards against a second unbind, which would otherwise dereference the view fields already
    // set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later call to unbind fails at the check above.
    this.target = null;

    target.mRelativeLayout = null;
    target.mFrameLayout = null;
    target.mProgressBar = null;
    target.mRecordingTimeTV = null;
    target.mRecordingIV = null;
    target.mLinearLayout = null;
    target.mCloudLayout = null;
    target.mDirectionView = null;
    target.mZoomView = null;
    target.mGridView = null;
    target.mRecyclerView = null;
    target.mModeIV = null;
    target.mCloudIV = null;
    target.mRecordTV = null;
    target.mFullScreenIV = null;

    // Removing the listeners drops the anonymous classes that capture target, so the views no
    // longer reach the fragment after unbind.
    relativeLayoutView.setOnClickListener(null);
    relativeLayoutView = null;
    modeView.setOnClickListener(null);
    modeView.setOnTouchListener(null);
    modeView = null;
    cloudView.setOnClickListener(null);
    cloudView.setOnTouchListener(null);
    cloudView = null;
    recordView.setOnClickListener(null);
    recordView.setOnTouchListener(null);
    recordView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView.setOnTouchListener(null);
    fullScreenView = null;
  }
}
