/*
 * Binds HMLocalVideoFragment's eight view fields to views in a source view and routes clicks on
 * the video container and the fullscreen icon to target.onClick. Clicks go through ButterKnife's
 * DebouncingOnClickListener, which suppresses rapid repeat clicks. unbind clears the target, the
 * fields and both click listeners, and a second unbind throws.
 */
package com.welnonor.smartalarm.hm;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;

public class HMLocalVideoFragment_ViewBinding implements Unbinder {
  private HMLocalVideoFragment target;

  /**
   * Kept only so unbind can detach the two click listeners it installed.
   */
  private View relativeLayoutView;
  private View fullscreenView;

  @UiThread
  public HMLocalVideoFragment_ViewBinding(final HMLocalVideoFragment target, View source) {
    this.target = target;

    View view;
    // The view is found once as a plain View and reused for both the typed field and the listener.
    view = Utils.findRequiredView(source, R.id.rl_hm_video, "field 'mRelativeLayout' and method 'onClick'");
    target.mRelativeLayout = Utils.castView(view, R.id.rl_hm_video, "field 'mRelativeLayout'", RelativeLayout.class);
    relativeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through, so the id switch in onClick picks the action.
        target.onClick(p0);
      }
    });
    target.mGLSurfaceView = Utils.findRequiredViewAsType(source, R.id.fv_hm_local_video, "field 'mGLSurfaceView'", GLSurfaceView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_more_hm_video, "field 'mProgressBar'", ProgressBar.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_hm_video_menu, "field 'mLinearLayout'", LinearLayout.class);
    target.mStartTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_hm_video_start_time, "field 'mStartTimeTV'", TextView.class);
    target.mTimeProgress = Utils.findRequiredViewAsType(source, R.id.pb_hm_video_progress, "field 'mTimeProgress'", ProgressBar.class);
    target.mEndTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_hm_video_end_time, "field 'mEndTimeTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_hm_video_full_screen, "field 'mFullscreenIV' and method 'onClick'");
    target.mFullscreenIV = Utils.castView(view, R.id.iv_hm_video_full_screen, "field 'mFullscreenIV'", ImageView.class);
    fullscreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HMLocalVideoFragment target = this.target;
    // A null target means this binding was already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRelativeLayout = null;
    target.mGLSurfaceView = null;
    target.mProgressBar = null;
    target.mLinearLayout = null;
    target.mStartTimeTV = null;
    target.mTimeProgress = null;
    target.mEndTimeTV = null;
    target.mFullscreenIV = null;

    // Removing the listeners ends their hold on the target captured in the anonymous classes.
    relativeLayoutView.setOnClickListener(null);
    relativeLayoutView = null;
    fullscreenView.setOnClickListener(null);
    fullscreenView = null;
  }
}
