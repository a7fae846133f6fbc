/*
 * Binds the views of the EZVideoFragment layout to its fields and sends clicks on the root layout,
 * the play button and the full-screen button to the fragment's onClick; unbind reverses this. The
 * constructor resolves every required id in the source view, casts it to the field's type, and
 * stores the three clickable views so unbind can remove their listeners. unbind nulls the
 * fragment's view fields, clears the listeners, and throws if called again after the target has
 * been cleared.
 */
package com.welnonor.smartalarm.ez;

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

public class EZVideoFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; unbind nulls it, which marks the bindings as released.
   */
  private EZVideoFragment target;

  /**
   * Clickable view kept for unbind; the remaining views are only assigned to the fragment.
   */
  private View relativeLayoutView;

  private View playView;

  private View fullScreenView;

  @UiThread
  public EZVideoFragment_ViewBinding(final EZVideoFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used in the exception thrown when the id is absent or the view has
    // a different type.
    view = Utils.findRequiredView(source, R.id.rl_ez_video, "field 'mRelativeLayout' and method 'onClick'");
    target.mRelativeLayout = Utils.castView(view, R.id.rl_ez_video, "field 'mRelativeLayout'", RelativeLayout.class);
    relativeLayoutView = view;
    // All three clicks go to the same onClick, which picks its action by view id, after debouncing
    // of rapid repeats.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_more_ez_video, "field 'mProgressBar'", ProgressBar.class);
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.sv_ez_video, "field 'mSurfaceView'", SurfaceView.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_ez_video_menu, "field 'mLinearLayout'", LinearLayout.class);
    target.mStartTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_ez_video_start_time, "field 'mStartTimeTV'", TextView.class);
    target.mTimeSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_ez_video_progress, "field 'mTimeSeekBar'", SeekBar.class);
    target.mEndTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_ez_video_end_time, "field 'mEndTimeTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_ez_video_play, "field 'mPlayIV' and method 'onClick'");
    target.mPlayIV = Utils.castView(view, R.id.iv_ez_video_play, "field 'mPlayIV'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ez_video_full_screen, "field 'mFullScreenIV' and method 'onClick'");
    target.mFullScreenIV = Utils.castView(view, R.id.iv_ez_video_full_screen, "field 'mFullScreenIV'", ImageView.class);
    fullScreenView = view;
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
    EZVideoFragment target = this.target;
    // A null target means the bindings were already released, so a second unbind throws instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRelativeLayout = null;
    target.mProgressBar = null;
    target.mSurfaceView = null;
    target.mLinearLayout = null;
    target.mStartTimeTV = null;
    target.mTimeSeekBar = null;
    target.mEndTimeTV = null;
    target.mPlayIV = null;
    target.mFullScreenIV = null;

    // Removing the listeners stops the views from holding the anonymous classes, which capture the
    // fragment.
    relativeLayoutView.setOnClickListener(null);
    relativeLayoutView = null;
    playView.setOnClickListener(null);
    playView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView = null;
  }
}
