/*
 * Binds the views of PlayFragment's layout to the fragment's fields, and sends click and touch
 * events from the surface, the channel label and three control icons to the fragment's onClick and
 * onTouch methods. The constructor runs on the UI thread against the inflated root view. Each
 * lookup throws if the id is missing or the view has the wrong type. The five views that get
 * listeners are also kept here, so unbind can detach those listeners after it nulls the fragment's
 * fields; unbind works only once.
 */
package com.welnonor.smartalarm.device;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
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
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class PlayFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment and is set to null by unbind, which is how a second unbind call is
   * detected and rejected.
   */
  private PlayFragment fragment;

  /**
   * This and the next three view fields are kept only so unbind can remove listeners after the
   * fragment's own references have been cleared.
   */
  private View surfaceView;

  private View channelTextView;

  private View modeImageView;

  private View cloudImageView;

  private View fullScreenImageView;

  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public PlayFragment_ViewBinding(PlayFragment fragment, View source) {
    // Stored first so unbind can later find the target. Every field below is then filled from the
    // same source root.
    this.fragment = fragment;

    fragment.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_play, "field 'mToolbar'", BaseToolBar.class);
    fragment.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_player, "field 'mRelativeLayout'", RelativeLayout.class);
    View view;
    // Fetched as a plain View before the cast, so the same object can fill the typed field and
    // also be kept for listener removal.
    view = Utils.findRequiredView(source, R.id.sv_play, "field 'mSurfaceView' and method 'onClick'");
    fragment.mSurfaceView = Utils.castView(view, R.id.sv_play, "field 'mSurfaceView'", SurfaceView.class);
    surfaceView = view;
    // The debouncing listener drops a click that arrives before the previous click's re-enable has
    // run, so rapid taps reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onClick(clicked);
      }
    });
    fragment.mCloudLayout = Utils.findRequiredViewAsType(source, R.id.ll_play_cloud, "field 'mCloudLayout'", LinearLayout.class);
    fragment.mDirectionView = Utils.findRequiredViewAsType(source, R.id.dv_play, "field 'mDirectionView'", DirectionView.class);
    fragment.mZoomView = Utils.findRequiredViewAsType(source, R.id.zv_play, "field 'mZoomView'", ZoomView.class);
    fragment.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_play_control_layout, "field 'mLinearLayout'", LinearLayout.class);
    fragment.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_play_bar, "field 'mProgressBar'", ProgressBar.class);
    fragment.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_play_channel, "field 'mRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_play_channel, "field 'mChannelTV' and method 'onTouch'");
    fragment.mChannelTV = Utils.castView(view, R.id.tv_play_channel, "field 'mChannelTV'", TextView.class);
    channelTextView = view;
    // The label gets a touch listener only, so its gestures reach the fragment through onTouch and
    // never through onClick.
    view.setOnTouchListener(new android.view.View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return fragment.onTouch(touched, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_mode, "field 'mModeIV', method 'onClick', and method 'onTouch'");
    fragment.mModeIV = Utils.castView(view, R.id.iv_play_mode, "field 'mModeIV'", ImageView.class);
    modeImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onClick(clicked);
      }
    });
    // On Android, if fragment.onTouch returns true for the touch, that touch is consumed and the
    // click listener above does not fire for it.
    view.setOnTouchListener(new android.view.View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return fragment.onTouch(touched, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_cloud, "field 'mCloudIV', method 'onClick', and method 'onTouch'");
    fragment.mCloudIV = Utils.castView(view, R.id.iv_play_cloud, "field 'mCloudIV'", ImageView.class);
    cloudImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onClick(clicked);
      }
    });
    view.setOnTouchListener(new android.view.View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return fragment.onTouch(touched, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_full, "field 'mFullScreenIV', method 'onClick', and method 'onTouch'");
    fragment.mFullScreenIV = Utils.castView(view, R.id.iv_play_full, "field 'mFullScreenIV'", ImageView.class);
    fullScreenImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onClick(clicked);
      }
    });
    view.setOnTouchListener(new android.view.View.OnTouchListener() {
      @Override
      public boolean onTouch(View touched, MotionEvent event) {
        return fragment.onTouch(touched, event);
      }
    });
    // The menu grid gets no listener, so unbind only nulls its field.
    fragment.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_play_menu, "field 'mGridView'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayFragment target = this.fragment;
    // A second unbind fails here, before the listener fields below are dereferenced. Those fields
    // are null after the first call and would otherwise throw a NullPointerException.
    if(target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are wiped, so a partial failure below cannot lead to a repeated
    // unbind.
    this.fragment = null;
    target.mToolbar = null;
    target.mRelativeLayout = null;
    target.mSurfaceView = null;
    target.mCloudLayout = null;
    target.mDirectionView = null;
    target.mZoomView = null;
    target.mLinearLayout = null;
    target.mProgressBar = null;
    target.mRecyclerView = null;
    target.mChannelTV = null;
    target.mModeIV = null;
    target.mCloudIV = null;
    target.mFullScreenIV = null;
    target.mGridView = null;

    // Removing the listeners drops the anonymous classes' reference to the fragment, so the views
    // no longer keep it reachable. After nulling, the kept views are released too.
    surfaceView.setOnClickListener(null);
    surfaceView = null;
    channelTextView.setOnTouchListener(null);
    channelTextView = null;
    modeImageView.setOnClickListener(null);
    modeImageView.setOnTouchListener(null);
    modeImageView = null;
    cloudImageView.setOnClickListener(null);
    cloudImageView.setOnTouchListener(null);
    cloudImageView = null;
    fullScreenImageView.setOnClickListener(null);
    fullScreenImageView.setOnTouchListener(null);
    fullScreenImageView = null;
  }
}
