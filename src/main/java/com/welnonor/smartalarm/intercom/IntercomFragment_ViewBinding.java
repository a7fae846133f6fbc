/*
 * Binds IntercomFragment to its layout: it finds each view by id in the source view and stores it
 * in the fragment's fields. It also routes clicks and touches on the five call buttons to the
 * fragment's onClick and onTouch. The button views are kept so unbind can detach their listeners
 * and clear the fragment's fields; a second unbind throws.
 */
package com.welnonor.smartalarm.intercom;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;

public class IntercomFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as cleared.
   */
  private IntercomFragment target;

  /**
   * The button views are kept only so unbind can remove their listeners.
   */
  private View switchView;

  private View voiceView;

  private View holdView;

  private View handFreeView;

  private View hangupView;

  /**
   * Lint is suppressed for the touch listeners, which don't call performClick. The fragment's
   * onTouch returns false, so the normal click path still runs.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public IntercomFragment_ViewBinding(final IntercomFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing from the layout or the view has a
    // different type; the quoted field name is used in that error message.
    target.mConstraintLayout = Utils.findRequiredViewAsType(source, R.id.root_intercom, "field 'mConstraintLayout'", ConstraintLayout.class);
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_intercom, "field 'mRelativeLayout'", RelativeLayout.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_intercom_video, "field 'mFrameLayout'", FrameLayout.class);
    target.mBackgroundIV = Utils.findRequiredViewAsType(source, R.id.iv_intercom_background, "field 'mBackgroundIV'", ImageView.class);
    target.mAvatarIV = Utils.findRequiredViewAsType(source, R.id.iv_intercom_avatar, "field 'mAvatarIV'", ImageView.class);
    target.mNameTV = Utils.findRequiredViewAsType(source, R.id.tv_intercom_name, "field 'mNameTV'", TextView.class);
    target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.tv_intercom_status, "field 'mStatusTV'", TextView.class);
    // The description names the field and both methods bound to this id, for the error raised when
    // the view is missing.
    view = Utils.findRequiredView(source, R.id.tv_intercom_switch, "field 'mSwitchTV', method 'onClick', and method 'onTouch'");
    target.mSwitchTV = Utils.castView(view, R.id.tv_intercom_switch, "field 'mSwitchTV'", TextView.class);
    switchView = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on one already accepted, so
    // a fast double tap does not flip a toggle twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Passes the fragment's return value back to the view; false lets the click listener still
    // run.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_intercom_voice, "field 'mVoiceTV', method 'onClick', and method 'onTouch'");
    target.mVoiceTV = Utils.castView(view, R.id.tv_intercom_voice, "field 'mVoiceTV'", TextView.class);
    voiceView = view;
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
    view = Utils.findRequiredView(source, R.id.tv_intercom_hold, "field 'mHoldTV', method 'onClick', and method 'onTouch'");
    target.mHoldTV = Utils.castView(view, R.id.tv_intercom_hold, "field 'mHoldTV'", TextView.class);
    holdView = view;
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
    view = Utils.findRequiredView(source, R.id.tv_intercom_hand_free, "field 'mFreeTV', method 'onClick', and method 'onTouch'");
    target.mFreeTV = Utils.castView(view, R.id.tv_intercom_hand_free, "field 'mFreeTV'", TextView.class);
    handFreeView = view;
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
    view = Utils.findRequiredView(source, R.id.iv_intercom_hangup, "field 'mHangupIV', method 'onClick', and method 'onTouch'");
    target.mHangupIV = Utils.castView(view, R.id.iv_intercom_hangup, "field 'mHangupIV'", ImageView.class);
    hangupView = view;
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
    IntercomFragment target = this.target;
    // A second unbind throws because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so code that runs later must not touch them.
    target.mConstraintLayout = null;
    target.mRelativeLayout = null;
    target.mFrameLayout = null;
    target.mBackgroundIV = null;
    target.mAvatarIV = null;
    target.mNameTV = null;
    target.mStatusTV = null;
    target.mSwitchTV = null;
    target.mVoiceTV = null;
    target.mHoldTV = null;
    target.mFreeTV = null;
    target.mHangupIV = null;

    // Removing both listeners drops the views' references to the fragment through the anonymous
    // listener classes.
    switchView.setOnClickListener(null);
    switchView.setOnTouchListener(null);
    switchView = null;
    voiceView.setOnClickListener(null);
    voiceView.setOnTouchListener(null);
    voiceView = null;
    holdView.setOnClickListener(null);
    holdView.setOnTouchListener(null);
    holdView = null;
    handFreeView.setOnClickListener(null);
    handFreeView.setOnTouchListener(null);
    handFreeView = null;
    hangupView.setOnClickListener(null);
    hangupView.setOnTouchListener(null);
    hangupView = null;
  }
}
