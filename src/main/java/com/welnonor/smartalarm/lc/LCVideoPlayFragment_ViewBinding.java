/*
 * Connects LCVideoPlayFragment's ten bound fields to views in an inflated layout and routes clicks
 * on the video box, play button and full-screen button to its onClick. For those three views the
 * constructor looks the view up once, casts it into the fragment's field and keeps the plain view
 * in its own field, so unbind can remove the click listener again. unbind is meant to run once: it
 * clears the target reference, sets every bound field to null and detaches the three listeners,
 * and a second call throws.
 */
package com.welnonor.smartalarm.lc;

import android.view.View;
import android.widget.FrameLayout;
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
import com.welnonor.smartalarm.frame.view.BaseToolBar;

/**
 * 播放录像
 */
public class LCVideoPlayFragment_ViewBinding implements Unbinder {
  private LCVideoPlayFragment target;

  /**
   * Kept only so unbind can detach the click listeners set on these views.
   */
  private View relativeLayoutView;
  private View playView;
  private View fullscreenView;

  @UiThread
  public LCVideoPlayFragment_ViewBinding(final LCVideoPlayFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_lc_video, "field 'mToolbar'", BaseToolBar.class);
    // findRequiredView throws if the id is absent and castView throws if the type differs; the
    // description strings name the field and method in that error message.
    View view = Utils.findRequiredView(source, R.id.rl_lc_video, "field 'mRelativeLayout' and method 'onClick'");
    target.mRelativeLayout = Utils.castView(view, R.id.rl_lc_video, "field 'mRelativeLayout'", RelativeLayout.class);
    relativeLayoutView = view;
    // DebouncingOnClickListener calls doClick only while its shared enabled flag is set and
    // re-enables it through a post to the view, so another tap on any of these views before that
    // post runs is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_more_lc_video, "field 'mProgressBar'", ProgressBar.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_lc_video, "field 'mFrameLayout'", FrameLayout.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_lc_video_menu, "field 'mLinearLayout'", LinearLayout.class);
    target.mStartTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_lc_video_start_time, "field 'mStartTimeTV'", TextView.class);
    target.mTimeSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_lc_video_progress, "field 'mTimeSeekBar'", SeekBar.class);
    target.mEndTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_lc_video_end_time, "field 'mEndTimeTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_lc_video_play, "field 'mPlayIV' and method 'onClick'");
    target.mPlayIV = Utils.castView(view, R.id.iv_lc_video_play, "field 'mPlayIV'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_lc_video_full_screen, "field 'mFullscreenIV' and method 'onClick'");
    target.mFullscreenIV = Utils.castView(view, R.id.iv_lc_video_full_screen, "field 'mFullscreenIV'", ImageView.class);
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
    LCVideoPlayFragment target = this.target;
    // A second unbind throws; clearing this.target first stops the binding from referencing the
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRelativeLayout = null;
    target.mProgressBar = null;
    target.mFrameLayout = null;
    target.mLinearLayout = null;
    target.mStartTimeTV = null;
    target.mTimeSeekBar = null;
    target.mEndTimeTV = null;
    target.mPlayIV = null;
    target.mFullscreenIV = null;

    // The anonymous listeners capture target, so removing them keeps the views from holding the
    // fragment after unbinding.
    relativeLayoutView.setOnClickListener(null);
    relativeLayoutView = null;
    playView.setOnClickListener(null);
    playView = null;
    fullscreenView.setOnClickListener(null);
    fullscreenView = null;
  }
}
