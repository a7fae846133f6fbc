/*
 * Wires the record player fragment to its layout. The constructor fills fifteen view fields. For
 * the record, play, voice, speech and full-screen views it also routes clicks to the fragment's
 * onClick, and for all of them except the record view it routes touches to onTouch. Those five
 * views are also kept in this class so that unbind can detach their listeners after nulling every
 * field. A lookup fails when a required id is absent or has another type, and the field is named
 * in the error text.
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
import com.welnonor.smartalarm.frame.ui.ZoomFrameLayout;
import com.welnonor.smartalarm.frame.view.AlarmSeekBar;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class DetectorRecordPlayFragment_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind, which is how a second unbind is detected.
   */
  private DetectorRecordPlayFragment target;

  /**
   * Kept only so that unbind can remove the listener set on this view; the fragment's own field is
   * nulled separately.
   */
  private View recordView;

  private View playView;

  private View voiceView;

  private View speechView;

  private View fullView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public DetectorRecordPlayFragment_ViewBinding(final DetectorRecordPlayFragment target,
      View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_detector_record_play, "field 'mToolbar'", BaseToolBar.class);
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_detector_record_play, "field 'mRelativeLayout'", RelativeLayout.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_detector_record_play, "field 'mFrameLayout'", FrameLayout.class);
    target.mTipTV = Utils.findRequiredViewAsType(source, R.id.tv_detector_record_play_tip, "field 'mTipTV'", TextView.class);
    target.mZoomFrameLayout = Utils.findRequiredViewAsType(source, R.id.zl_detector_record, "field 'mZoomFrameLayout'", ZoomFrameLayout.class);
    target.mSeekLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_detector_record_play_seek, "field 'mSeekLinearLayout'", LinearLayout.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_detector_record_play, "field 'mSeekBar'", AlarmSeekBar.class);
    // The description string is what appears in the error if the view is missing, so it names both
    // the field and the method bound to it.
    view = Utils.findRequiredView(source, R.id.tv_detector_record_play_record, "field 'mRecordTV' and method 'onClick'");
    target.mRecordTV = Utils.castView(view, R.id.tv_detector_record_play_record, "field 'mRecordTV'", TextView.class);
    recordView = view;
    // The debouncing listener drops further clicks until the main thread runs its next queued
    // task, so a quick double tap on any bound view triggers onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mStartTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_detector_record_play_start, "field 'mStartTimeTV'", TextView.class);
    target.mEndTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_detector_record_play_end, "field 'mEndTimeTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_detector_record_play_play, "field 'mPlayIV', method 'onClick', and method 'onTouch'");
    target.mPlayIV = Utils.castView(view, R.id.iv_detector_record_play_play, "field 'mPlayIV'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The fragment's onTouch result is passed back; returning true consumes the event, and the
    // view's own click handling then doesn't run.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_detector_record_play_voice, "field 'mVoiceIV', method 'onClick', and method 'onTouch'");
    target.mVoiceIV = Utils.castView(view, R.id.iv_detector_record_play_voice, "field 'mVoiceIV'", ImageView.class);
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
    view = Utils.findRequiredView(source, R.id.tv_detector_record_play_speech, "field 'mSpeechTV', method 'onClick', and method 'onTouch'");
    target.mSpeechTV = Utils.castView(view, R.id.tv_detector_record_play_speech, "field 'mSpeechTV'", TextView.class);
    speechView = view;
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
    view = Utils.findRequiredView(source, R.id.iv_detector_record_play_full, "field 'mFullIV', method 'onClick', and method 'onTouch'");
    target.mFullIV = Utils.castView(view, R.id.iv_detector_record_play_full, "field 'mFullIV'", ImageView.class);
    fullView = view;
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
    // The list view gets no listeners, so nothing for it needs removing on unbind.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_detector_record_play, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetectorRecordPlayFragment target = this.target;
    // A second unbind throws here, since the first one set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRelativeLayout = null;
    target.mFrameLayout = null;
    target.mTipTV = null;
    target.mZoomFrameLayout = null;
    target.mSeekLinearLayout = null;
    target.mSeekBar = null;
    target.mRecordTV = null;
    target.mStartTimeTV = null;
    target.mEndTimeTV = null;
    target.mPlayIV = null;
    target.mVoiceIV = null;
    target.mSpeechTV = null;
    target.mFullIV = null;
    target.mListView = null;

    // Listener removal comes after the fields are cleared and uses the saved views, because the
    // fragment fields are already null.
    recordView.setOnClickListener(null);
    recordView = null;
    // Views that got a touch listener have it cleared too; the record view had only a click
    // listener.
    playView.setOnClickListener(null);
    playView.setOnTouchListener(null);
    playView = null;
    voiceView.setOnClickListener(null);
    voiceView.setOnTouchListener(null);
    voiceView = null;
    speechView.setOnClickListener(null);
    speechView.setOnTouchListener(null);
    speechView = null;
    fullView.setOnClickListener(null);
    fullView.setOnTouchListener(null);
    fullView = null;
  }
}
