/*
 * Connects VideoPlayFragment to its inflated layout: it finds the toolbar, surface view, seek bar
 * and four image buttons in the source view and stores them in the fragment's fields. It also
 * routes each button's clicks and touches to the fragment's onClick and onTouch. unbind reverses
 * this by clearing those fields and removing the listeners.
 */
package com.welnonor.smartalarm.device;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class VideoPlayFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null means the bindings have been cleared.
   */
  private VideoPlayFragment target;

  /**
   * The button views are kept so unbind can still remove their listeners after the fragment's
   * fields are cleared.
   */
  private View backView;

  private View playView;

  private View stopView;

  private View fastView;

  /**
   * Each required lookup throws an exception naming the given field or method string when the id
   * is missing or the view has the wrong type.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public VideoPlayFragment_ViewBinding(final VideoPlayFragment target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_video_play, "field 'mToolbar'", BaseToolBar.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.sv_video_play, "field 'mSurfaceView'", SurfaceView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_video_play, "field 'mSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.iv_video_play_back, "field 'mBackIV', method 'onClick', and method 'onTouch'");
    target.mBackIV = Utils.castView(view, R.id.iv_video_play_back, "field 'mBackIV'", ImageView.class);
    backView = view;
    // Clicks pass through DebouncingOnClickListener, which drops a click that comes too soon after
    // another, before reaching onClick with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The touch result is whatever the fragment's onTouch returns, which is false, so the click
    // listener still receives the tap.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return target.onTouch(touched, event);
      }
    });
    // The play, stop and fast buttons are wired the same way as the back button.
    view = Utils.findRequiredView(source, R.id.iv_video_play_play, "field 'mPlayIV', method 'onClick', and method 'onTouch'");
    target.mPlayIV = Utils.castView(view, R.id.iv_video_play_play, "field 'mPlayIV'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return target.onTouch(touched, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_video_play_stop, "field 'mStopIV', method 'onClick', and method 'onTouch'");
    target.mStopIV = Utils.castView(view, R.id.iv_video_play_stop, "field 'mStopIV'", ImageView.class);
    stopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return target.onTouch(touched, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_video_play_fast, "field 'mFastIV', method 'onClick', and method 'onTouch'");
    target.mFastIV = Utils.castView(view, R.id.iv_video_play_fast, "field 'mFastIV'", ImageView.class);
    fastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return target.onTouch(touched, event);
      }
    });
  }

  /**
   * Can be called only once; a second call finds target null and throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    VideoPlayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated call fails at the check above.
    this.target = null;

    target.mToolbar = null;
    target.mSurfaceView = null;
    target.mSeekBar = null;
    target.mBackIV = null;
    target.mPlayIV = null;
    target.mStopIV = null;
    target.mFastIV = null;

    // Removing the listeners means the buttons no longer hold references to the fragment.
    backView.setOnClickListener(null);
    backView.setOnTouchListener(null);
    backView = null;
    playView.setOnClickListener(null);
    playView.setOnTouchListener(null);
    playView = null;
    stopView.setOnClickListener(null);
    stopView.setOnTouchListener(null);
    stopView = null;
    fastView.setOnClickListener(null);
    fastView.setOnTouchListener(null);
    fastView = null;
  }
}
