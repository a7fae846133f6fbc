/*
 * Binds LCVideoFragment's views by id and connects clicks: the video container calls
 * showControlLayout and the full-screen icon calls switchScreen. Both click listeners are
 * debounced, so a rapid double tap acts once. The two views with listeners are also kept in
 * private fields. unbind nulls the fragment's fields, removes both listeners and throws if called
 * a second time.
 */
package com.welnonor.smartalarm.lc;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;

public class LCVideoFragment_ViewBinding implements Unbinder {
  private LCVideoFragment target;

  /**
   * This field and fullscreenView are kept only so that unbind can remove their click listeners.
   */
  private View relativeLayoutView;

  private View fullscreenView;

  @UiThread
  public LCVideoFragment_ViewBinding(final LCVideoFragment target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the click method, so a missing id reports both in
    // the thrown error.
    view = Utils.findRequiredView(source, R.id.rl_lc_video, "field 'mRelativeLayout' and method 'showControlLayout'");
    target.mRelativeLayout = Utils.castView(view, R.id.rl_lc_video, "field 'mRelativeLayout'", RelativeLayout.class);
    relativeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showControlLayout();
      }
    });
    // Each lookup throws if its id is missing or the view has a different type, so a layout
    // mismatch fails while binding.
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.sv_more_lc_video, "field 'mSurfaceView'", SurfaceView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_more_lc_video, "field 'mProgressBar'", ProgressBar.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_lc_video_menu, "field 'mLinearLayout'", LinearLayout.class);
    target.mStartTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_lc_video_start_time, "field 'mStartTimeTV'", TextView.class);
    target.mTimeProgress = Utils.findRequiredViewAsType(source, R.id.sb_more_lc_video, "field 'mTimeProgress'", SeekBar.class);
    target.mEndTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_lc_video_end_time, "field 'mEndTimeTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_lc_video_full_screen, "field 'mFullscreenIV' and method 'switchScreen'");
    target.mFullscreenIV = Utils.castView(view, R.id.iv_lc_video_full_screen, "field 'mFullscreenIV'", ImageView.class);
    fullscreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchScreen();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LCVideoFragment target = this.target;
    // The null check makes a second unbind fail instead of touching views whose fields are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRelativeLayout = null;
    target.mSurfaceView = null;
    target.mProgressBar = null;
    target.mLinearLayout = null;
    target.mStartTimeTV = null;
    target.mTimeProgress = null;
    target.mEndTimeTV = null;
    target.mFullscreenIV = null;

    // Removing the listeners drops the anonymous classes holding target, so the views no longer
    // reach the fragment.
    relativeLayoutView.setOnClickListener(null);
    relativeLayoutView = null;
    fullscreenView.setOnClickListener(null);
    fullscreenView = null;
  }
}
