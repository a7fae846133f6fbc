/*
 * Wires the playback fragment's layout to the fragment. It looks up each view by id, stores it in
 * the fragment's field, and routes clicks and touches on the control views to the fragment's
 * single onClick and onTouch methods, which must tell views apart by the View they receive. The
 * views that carry listeners are also kept in this object's own fields, so unbind can detach the
 * listeners later. The constructor runs on the main thread on an inflated layout. unbind reverses
 * it once, clearing the fragment's fields first and then every listener.
 */
package com.welnonor.smartalarm.detector;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.AlarmSeekBar;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class DetectorPlayBackFragment_ViewBinding implements Unbinder {
  private DetectorPlayBackFragment target;

  /**
   * Holders for the views given listeners. The cycle background view has no fragment field, so its
   * holder is the only reference unbind can use for it.
   */
  private View alarmLogView;
  private View multiChannelView;
  private View cycleButtonView;
  private View playButtonView;
  private View voiceButtonView;
  private View fullButtonView;
  private View playBgView;
  private View imageBgView;
  private View cycleBgView;

  /**
   * Every required lookup throws if the id is absent from source, or if the typed variant finds a
   * view of another class. A layout that drops one of these ids therefore fails here rather than
   * later.
   */
  @UiThread
  @SuppressLint("ClickableViewAccessibility")
  public DetectorPlayBackFragment_ViewBinding(final DetectorPlayBackFragment target, View source) {
    this.target = target;

    // Views that need only a field use the typed lookup directly.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_alarm_log, "field 'mToolbar'", BaseToolBar.class);
    // Reused local for views that need both a field and listeners: each is found as a plain View,
    // cast into its field, then saved for unbind.
    View view;
    view = Utils.findRequiredView(source, R.id.rl_alarm_log, "field 'mRelativeLayout' and method 'onClick'");
    target.mRelativeLayout = Utils.castView(view, R.id.rl_alarm_log, "field 'mRelativeLayout'", RelativeLayout.class);
    // This layout gets a click listener only, so unbind clears no touch listener on it.
    alarmLogView = view;
    // The debouncing listener ignores a click that arrives before the previous debounced click has
    // been re-enabled on the main thread. That state is shared across all such listeners, so rapid
    // taps on different buttons collapse into one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mAlarmWindowIV = Utils.findRequiredViewAsType(source, R.id.iv_alarm_log_window, "field 'mAlarmWindowIV'", ImageView.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_alarm_log, "field 'mFrameLayout'", FrameLayout.class);
    target.mTopLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_alarm_log_control_top, "field 'mTopLinearLayout'", LinearLayout.class);
    target.mTopNameTV = Utils.findRequiredViewAsType(source, R.id.tv_alarm_log_control_channel_name, "field 'mTopNameTV'", TextView.class);
    // The multi-channel label gets both a click and a touch listener, unlike the layout above.
    view = Utils.findRequiredView(source, R.id.tv_alarm_log_control_multi_channel, "field 'mMultiChannelTV', method 'onClick', and method 'onTouch'");
    target.mMultiChannelTV = Utils.castView(view, R.id.tv_alarm_log_control_multi_channel, "field 'mMultiChannelTV'", TextView.class);
    multiChannelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The result of target.onTouch is returned unchanged. Returning true consumes the event before
    // the view's own click handling, so the click listener above would not fire for that gesture.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_alarm_log_control, "field 'mLinearLayout'", LinearLayout.class);
    // The seek bar and the time and tip labels are bound as fields only, with no listeners.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_alarm_log_progress, "field 'mSeekBar'", AlarmSeekBar.class);
    target.mStartTV = Utils.findRequiredViewAsType(source, R.id.tv_alarm_log_start, "field 'mStartTV'", TextView.class);
    target.mEndTV = Utils.findRequiredViewAsType(source, R.id.tv_alarm_log_end, "field 'mEndTV'", TextView.class);
    target.mTipTV = Utils.findRequiredViewAsType(source, R.id.tv_alarm_log_tip, "field 'mTipTV'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_detector_play_channel, "field 'mListView'", ListView.class);
    // The remaining controls repeat the same pattern: field, saved view, debounced click and
    // pass-through touch, all sent to the same two fragment methods.
    view = Utils.findRequiredView(source, R.id.iv_alarm_log_cycle, "field 'mCycleFIV', method 'onClick', and method 'onTouch'");
    target.mCycleFIV = Utils.castView(view, R.id.iv_alarm_log_cycle, "field 'mCycleFIV'", ImageView.class);
    cycleButtonView = view;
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
    view = Utils.findRequiredView(source, R.id.iv_alarm_log_play, "field 'mPlayFIV', method 'onClick', and method 'onTouch'");
    target.mPlayFIV = Utils.castView(view, R.id.iv_alarm_log_play, "field 'mPlayFIV'", ImageView.class);
    playButtonView = view;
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
    view = Utils.findRequiredView(source, R.id.iv_alarm_log_voice, "field 'mVoiceIV', method 'onClick', and method 'onTouch'");
    target.mVoiceIV = Utils.castView(view, R.id.iv_alarm_log_voice, "field 'mVoiceIV'", ImageView.class);
    voiceButtonView = view;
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
    view = Utils.findRequiredView(source, R.id.iv_alarm_log_full, "field 'mFullIV', method 'onClick', and method 'onTouch'");
    target.mFullIV = Utils.castView(view, R.id.iv_alarm_log_full, "field 'mFullIV'", ImageView.class);
    fullButtonView = view;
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
    // The play and image backgrounds each come before a label field (mPlayTV, mImageTV) that is
    // bound without listeners.
    view = Utils.findRequiredView(source, R.id.iv_detector_play_play_bg, "field 'mPlayIV', method 'onClick', and method 'onTouch'");
    target.mPlayIV = Utils.castView(view, R.id.iv_detector_play_play_bg, "field 'mPlayIV'", ImageView.class);
    playBgView = view;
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
    target.mPlayTV = Utils.findRequiredViewAsType(source, R.id.tv_detector_play_play, "field 'mPlayTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_detector_play_image_bg, "field 'mImageIV', method 'onClick', and method 'onTouch'");
    target.mImageIV = Utils.castView(view, R.id.iv_detector_play_image_bg, "field 'mImageIV'", ImageView.class);
    imageBgView = view;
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
    target.mImageTV = Utils.findRequiredViewAsType(source, R.id.tv_detector_play_image, "field 'mImageTV'", TextView.class);
    // This view gets listeners only and no field; cycleBgView is the only reference to it.
    view = Utils.findRequiredView(source, R.id.iv_detector_play_cycle_bg, "method 'onClick' and method 'onTouch'");
    cycleBgView = view;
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
  }

  @Override
  @CallSuper
  public void unbind() {
    DetectorPlayBackFragment target = this.target;
    // Clearing target first makes any second unbind call throw instead of running again on a
    // detached fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor set, including those that have no listeners.
    target.mToolbar = null;
    target.mRelativeLayout = null;
    target.mAlarmWindowIV = null;
    target.mFrameLayout = null;
    target.mTopLinearLayout = null;
    target.mTopNameTV = null;
    target.mMultiChannelTV = null;
    target.mLinearLayout = null;
    target.mSeekBar = null;
    target.mStartTV = null;
    target.mEndTV = null;
    target.mTipTV = null;
    target.mListView = null;
    target.mCycleFIV = null;
    target.mPlayFIV = null;
    target.mVoiceIV = null;
    target.mFullIV = null;
    target.mPlayIV = null;
    target.mPlayTV = null;
    target.mImageIV = null;
    target.mImageTV = null;

    // Each anonymous listener captures the fragment, so detaching them ends the views' hold on it.
    // This view had only a click listener, so it needs no touch reset.
    alarmLogView.setOnClickListener(null);
    alarmLogView = null;
    multiChannelView.setOnClickListener(null);
    multiChannelView.setOnTouchListener(null);
    multiChannelView = null;
    cycleButtonView.setOnClickListener(null);
    cycleButtonView.setOnTouchListener(null);
    cycleButtonView = null;
    playButtonView.setOnClickListener(null);
    playButtonView.setOnTouchListener(null);
    playButtonView = null;
    voiceButtonView.setOnClickListener(null);
    voiceButtonView.setOnTouchListener(null);
    voiceButtonView = null;
    fullButtonView.setOnClickListener(null);
    fullButtonView.setOnTouchListener(null);
    fullButtonView = null;
    playBgView.setOnClickListener(null);
    playBgView.setOnTouchListener(null);
    playBgView = null;
    imageBgView.setOnClickListener(null);
    imageBgView.setOnTouchListener(null);
    imageBgView = null;
    // The cycle background view is released last; it had no fragment field to clear above.
    cycleBgView.setOnClickListener(null);
    cycleBgView.setOnTouchListener(null);
    cycleBgView = null;
  }
}
