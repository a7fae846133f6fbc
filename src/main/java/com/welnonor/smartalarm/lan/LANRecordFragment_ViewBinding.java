/*
 * Connects a LANRecordFragment to its inflated layout, and later undoes that connection. The
 * constructor finds each required view by resource id under source, casts it to the declared type
 * and stores it in the matching fragment field. Five of those views also get a click listener that
 * forwards to the fragment's single onClick. unbind may run once after construction: it drops the
 * target, nulls every field the constructor set and detaches the five listeners.
 */
package com.welnonor.smartalarm.lan;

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

public class LANRecordFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets this to null, which is how it detects a second call and
   * throws.
   */
  private LANRecordFragment target;

  /**
   * The clickable views are kept here, apart from the fragment's fields, so that unbind can still
   * reach them to remove listeners after it has nulled the fragment's references.
   */
  private View recordView;

  private View playView;

  private View voiceView;

  private View speechView;

  private View fullView;

  /**
   * Must run on the UI thread, with source being the root of the fragment's layout. Each lookup
   * throws, naming the field in its description string, if the id is absent or the view has
   * another type, so a layout that drops one of these ids fails here at bind time.
   */
  @UiThread
  public LANRecordFragment_ViewBinding(final LANRecordFragment target, View source) {
    this.target = target;

    // Reused for each clickable view: the view is found once, cast into the fragment field,
    // remembered for unbind, and then given its listener.
    View view;
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_lan_record, "field 'mToolBar'", BaseToolBar.class);
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_lan_record_play, "field 'mRelativeLayout'", RelativeLayout.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_lan_record_play, "field 'mFrameLayout'", FrameLayout.class);
    target.mTipTV = Utils.findRequiredViewAsType(source, R.id.tv_lan_record_play_tip, "field 'mTipTV'", TextView.class);
    target.mZoomFrameLayout = Utils.findRequiredViewAsType(source, R.id.zl_lan_record, "field 'mZoomFrameLayout'", ZoomFrameLayout.class);
    target.mSeekLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_lan_record_play_seek, "field 'mSeekLinearLayout'", LinearLayout.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_lan_record_play, "field 'mSeekBar'", AlarmSeekBar.class);
    view = Utils.findRequiredView(source, R.id.tv_lan_record_play_record, "field 'mRecordTV' and method 'onClick'");
    target.mRecordTV = Utils.castView(view, R.id.tv_lan_record_play_record, "field 'mRecordTV'", TextView.class);
    recordView = view;
    // All five listeners call the same target.onClick, so that method has to tell the views apart
    // by the view it receives. The debouncing base class collapses clicks that arrive in quick
    // succession into one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mStartTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_lan_record_play_start, "field 'mStartTimeTV'", TextView.class);
    target.mEndTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_lan_record_play_end, "field 'mEndTimeTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_lan_record_play_play, "field 'mPlayIV' and method 'onClick'");
    target.mPlayIV = Utils.castView(view, R.id.iv_lan_record_play_play, "field 'mPlayIV'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_lan_record_play_voice, "field 'mVoiceIV' and method 'onClick'");
    target.mVoiceIV = Utils.castView(view, R.id.iv_lan_record_play_voice, "field 'mVoiceIV'", ImageView.class);
    voiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_lan_record_play_speech, "field 'mSpeechTV' and method 'onClick'");
    target.mSpeechTV = Utils.castView(view, R.id.tv_lan_record_play_speech, "field 'mSpeechTV'", TextView.class);
    speechView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_lan_record_play_full, "field 'mFullIV' and method 'onClick'");
    target.mFullIV = Utils.castView(view, R.id.iv_lan_record_play_full, "field 'mFullIV'", ImageView.class);
    fullView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_lan_record_play, "field 'mListView'", ListView.class);
  }

  /**
   * The steps run in this order on purpose. Clearing target first makes a repeated call throw
   * instead of working on nulled state. The field references are then released. Last, the
   * listeners are removed, because each one holds the fragment through target.onClick and would
   * keep it alive.
   */
  @Override
  @CallSuper
  public void unbind() {
    LANRecordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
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

    recordView.setOnClickListener(null);
    recordView = null;
    playView.setOnClickListener(null);
    playView = null;
    voiceView.setOnClickListener(null);
    voiceView = null;
    speechView.setOnClickListener(null);
    speechView = null;
    fullView.setOnClickListener(null);
    fullView = null;
  }
}
