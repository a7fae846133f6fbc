/*
 * Binds the views of the EZPlayFragment layout to the fragment's fields, routes their events back
 * to it, and undoes all of that on unbind. The constructor looks up each required id in the source
 * view, casts it to the field's type and stores it on the target. Four of the views also get
 * listeners that forward clicks to the target's onClick, and three of them also forward touches to
 * its onTouch. Those four views are kept in fields so unbind can detach their listeners. The
 * constructor runs once, and unbind may run only once after it.
 */
package com.welnonor.smartalarm.ez;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.ui.DirectionView;
import com.welnonor.smartalarm.frame.ui.ZoomView;
import com.welnonor.smartalarm.frame.view.TouchTextView;

public class EZPlayFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets this to null, which is how a second unbind is detected.
   */
  private EZPlayFragment target;

  /**
   * Kept only so unbind can remove the listeners attached to this view; the bound views that get
   * no listener need no such field.
   */
  private View relativeLayoutView;

  private View modeView;

  private View cloudView;

  private View fullScreenView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public EZPlayFragment_ViewBinding(final EZPlayFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an exception quoting the description string when the id is missing
    // from the layout, so every id used here must exist in the inflated view.
    view = Utils.findRequiredView(source, R.id.rl_ez_play, "field 'mRelativeLayout' and method 'onClick'");
    target.mRelativeLayout = Utils.castView(view, R.id.rl_ez_play, "field 'mRelativeLayout'", RelativeLayout.class);
    relativeLayoutView = view;
    // Clicks pass through DebouncingOnClickListener, which debounces rapid repeated clicks, before
    // reaching the fragment's shared onClick, which tells the views apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.sv_ez_play, "field 'mSurfaceView'", SurfaceView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_ez_play, "field 'mProgressBar'", ProgressBar.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_ez_menu, "field 'mLinearLayout'", LinearLayout.class);
    target.mCloudLayout = Utils.findRequiredViewAsType(source, R.id.ll_ez_cloud, "field 'mCloudLayout'", LinearLayout.class);
    target.mDirectionView = Utils.findRequiredViewAsType(source, R.id.dv_ez, "field 'mDirectionView'", DirectionView.class);
    target.mZoomView = Utils.findRequiredViewAsType(source, R.id.zv_ez, "field 'mZoomView'", ZoomView.class);
    view = Utils.findRequiredView(source, R.id.iv_ez_mode, "field 'mModeIV', method 'onClick', and method 'onTouch'");
    target.mModeIV = Utils.castView(view, R.id.iv_ez_mode, "field 'mModeIV'", ImageView.class);
    modeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The fragment's own result is returned: if onTouch returns true the event is consumed, and
    // the view's normal touch handling, including firing the click listener above, does not run.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ez_cloud, "field 'mCloudIV', method 'onClick', and method 'onTouch'");
    target.mCloudIV = Utils.castView(view, R.id.iv_ez_cloud, "field 'mCloudIV'", ImageView.class);
    cloudView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_ez_full_screen, "field 'mFullScreenIV', method 'onClick', and method 'onTouch'");
    target.mFullScreenIV = Utils.castView(view, R.id.iv_ez_full_screen, "field 'mFullScreenIV'", ImageView.class);
    fullScreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    target.mTalkingTV = Utils.findRequiredViewAsType(source, R.id.tv_ez_talk, "field 'mTalkingTV'", TouchTextView.class);
    target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_ez_play_menu, "field 'mGridView'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EZPlayFragment target = this.target;
    // Rejects a second unbind, or an unbind with no matching bind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRelativeLayout = null;
    target.mSurfaceView = null;
    target.mProgressBar = null;
    target.mLinearLayout = null;
    target.mCloudLayout = null;
    target.mDirectionView = null;
    target.mZoomView = null;
    target.mModeIV = null;
    target.mCloudIV = null;
    target.mFullScreenIV = null;
    target.mTalkingTV = null;
    target.mGridView = null;

    // Removing the listeners stops the views from holding the anonymous classes, which capture the
    // fragment.
    relativeLayoutView.setOnClickListener(null);
    relativeLayoutView = null;
    modeView.setOnClickListener(null);
    modeView.setOnTouchListener(null);
    modeView = null;
    cloudView.setOnClickListener(null);
    cloudView.setOnTouchListener(null);
    cloudView = null;
    fullScreenView.setOnClickListener(null);
    fullScreenView.setOnTouchListener(null);
    fullScreenView = null;
  }
}
