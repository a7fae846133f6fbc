/*
 * Connects the fragment's view fields and button handlers to an inflated layout. The constructor
 * looks up each required view by id, casts it, stores it in the target's field, and gives the
 * three control buttons click and touch listeners that forward to the target's onClick and
 * onTouch. unbind reverses this by clearing the target's fields and detaching the listeners, and
 * it can run only once.
 */
package com.welnonor.smartalarm.detector;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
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

public class LocalRecordFragment_ViewBinding implements Unbinder {
  private LocalRecordFragment target;

  /**
   * The three buttons are kept here so unbind can detach their listeners after the target's fields
   * have been nulled.
   */
  private View playView;

  private View voiceView;

  private View fullView;

  @UiThread
  public LocalRecordFragment_ViewBinding(final LocalRecordFragment target, View source) {
    this.target = target;

    View view;
    // The quoted string names the field in the error raised when the id is missing or the view has
    // another type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_local_record_list, "field 'mToolbar'", BaseToolBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_local_record_list, "field 'mListView'", ListView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.view_local_record_empty, "field 'mEmptyView'");
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_local_record, "field 'mRelativeLayout'", RelativeLayout.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_local_record, "field 'mFrameLayout'", FrameLayout.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_local_record_progress, "field 'mSeekBar'", SeekBar.class);
    target.mStartTV = Utils.findRequiredViewAsType(source, R.id.tv_local_record_start, "field 'mStartTV'", TextView.class);
    target.mEndTV = Utils.findRequiredViewAsType(source, R.id.tv_local_record_end, "field 'mEndTV'", TextView.class);
    // One lookup per button serves its field, its click handler and its touch handler.
    view = Utils.findRequiredView(source, R.id.iv_local_record_play, "field 'mPlayIV', method 'onClick', and method 'onTouch'");
    target.mPlayIV = Utils.castView(view, R.id.iv_local_record_play, "field 'mPlayIV'", ImageView.class);
    playView = view;
    // The click handler forwards each accepted click to the fragment's shared onClick, which
    // branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The fragment's result is returned unchanged; it always returns false, so the click still
    // reaches the listener above.
    view.setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_local_record_voice, "field 'mVoiceIV', method 'onClick', and method 'onTouch'");
    target.mVoiceIV = Utils.castView(view, R.id.iv_local_record_voice, "field 'mVoiceIV'", ImageView.class);
    voiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_local_record_full, "field 'mFullIV', method 'onClick', and method 'onTouch'");
    target.mFullIV = Utils.castView(view, R.id.iv_local_record_full, "field 'mFullIV'", ImageView.class);
    fullView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocalRecordFragment target = this.target;
    // A cleared target marks an earlier unbind, so a second call fails here instead of
    // dereferencing null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
    target.mEmptyView = null;
    target.mRelativeLayout = null;
    target.mFrameLayout = null;
    target.mSeekBar = null;
    target.mStartTV = null;
    target.mEndTV = null;
    target.mPlayIV = null;
    target.mVoiceIV = null;
    target.mFullIV = null;

    // Listeners are removed so the views no longer hold references back to the fragment.
    playView.setOnClickListener(null);
    playView.setOnTouchListener(null);
    playView = null;
    voiceView.setOnClickListener(null);
    voiceView.setOnTouchListener(null);
    voiceView = null;
    fullView.setOnClickListener(null);
    fullView.setOnTouchListener(null);
    fullView = null;
  }
}
