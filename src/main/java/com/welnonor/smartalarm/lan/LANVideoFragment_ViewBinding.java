/*
 * Connects LANVideoFragment's view fields to the views of its inflated layout, routes taps on
 * eleven of those views to the fragment's onClick, and undoes both in unbind. The constructor
 * looks up each id under the source view and writes the result straight into the fragment's
 * fields. The fragment can rely on those fields only after construction and until unbind. The
 * eleven clickable views are also held in this object's own fields, because unbind still needs
 * them after the fragment's references are cleared. Construction is marked for the UI thread.
 */
package com.welnonor.smartalarm.lan;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.ui.ZoomFrameLayout;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.facebook.drawee.view.SimpleDraweeView;

public class LANVideoFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields get filled. unbind sets this to null, and that null is how a second
   * unbind is detected.
   */
  private LANVideoFragment target;

  /**
   * Each of the eleven View fields that follow holds one click-enabled view so unbind can detach
   * its listener. They are set once in the constructor and nulled in unbind.
   */
  private View viewChannel;

  private View viewCapture;

  private View viewListen;

  private View viewTalk;

  private View viewPtz;

  private View viewMode;

  private View viewRecord;

  private View viewFullScreen;

  private View viewCaptureBg;

  private View viewTalkBg;

  private View viewListenBg;

  /**
   * Every lookup here is required. ButterKnife's Utils throws IllegalStateException, naming the
   * quoted field, when an id is absent from source or has the wrong view type, so a mismatched
   * layout fails here rather than later with a null field.
   */
  @UiThread
  public LANVideoFragment_ViewBinding(final LANVideoFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds and casts in one step. The quoted string is used only in the
    // error message.
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_lan_video, "field 'mToolBar'", BaseToolBar.class);
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.rl_play_stream, "field 'mRelativeLayout'", RelativeLayout.class);
    target.mTopLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_play_stream_control_layout_top, "field 'mTopLinearLayout'", LinearLayout.class);
    target.mNameTV = Utils.findRequiredViewAsType(source, R.id.tv_play_stream_name, "field 'mNameTV'", TextView.class);
    // A view that also gets a click handler is fetched untyped first, so the same reference can be
    // cast for the field, kept for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.tv_play_stream_channel, "field 'mChannelTV' and method 'onClick'");
    // castView throws if the view under this id is not a TextView, for example if the layout turns
    // it into an ImageView.
    target.mChannelTV = Utils.castView(view, R.id.tv_play_stream_channel, "field 'mChannelTV'", TextView.class);
    viewChannel = view;
    // DebouncingOnClickListener drops clicks that arrive before its re-enable step, posted to the
    // main thread, has run, so a fast double tap reaches onClick once. Every listener here passes
    // the clicked view to the same target.onClick, which receives that view as its argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mZoomFrameLayout = Utils.findRequiredViewAsType(source, R.id.zl_play_stream, "field 'mZoomFrameLayout'", ZoomFrameLayout.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.fl_play_stream, "field 'mFrameLayout'", FrameLayout.class);
    target.mNetworkTV = Utils.findRequiredViewAsType(source, R.id.tv_play_stream_network, "field 'mNetworkTV'", TextView.class);
    target.mAudioIV = Utils.findRequiredViewAsType(source, R.id.iv_play_stream_audio, "field 'mAudioIV'", SimpleDraweeView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_play_stream_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_play_stream_channel, "field 'mListView'", ListView.class);
    target.mPTZLayout = Utils.findRequiredViewAsType(source, R.id.cl_play_stream_ptz, "field 'mPTZLayout'", ConstraintLayout.class);
    target.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_play_stream_control_layout, "field 'mLinearLayout'", LinearLayout.class);
    // Capture has two clickable views, this one and iv_play_stream_capture_bg below, and both
    // reach the same onClick. Listen and talk follow the same pattern with their _bg views.
    view = Utils.findRequiredView(source, R.id.iv_play_stream_capture, "field 'mCaptureFIV' and method 'onClick'");
    target.mCaptureFIV = Utils.castView(view, R.id.iv_play_stream_capture, "field 'mCaptureFIV'", ImageView.class);
    viewCapture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_stream_listen, "field 'mListenFIV' and method 'onClick'");
    target.mListenFIV = Utils.castView(view, R.id.iv_play_stream_listen, "field 'mListenFIV'", ImageView.class);
    viewListen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_stream_talk, "field 'mTalkFIV' and method 'onClick'");
    target.mTalkFIV = Utils.castView(view, R.id.iv_play_stream_talk, "field 'mTalkFIV'", ImageView.class);
    viewTalk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_stream_ptz, "field 'mPtzIV' and method 'onClick'");
    target.mPtzIV = Utils.castView(view, R.id.iv_play_stream_ptz, "field 'mPtzIV'", ImageView.class);
    viewPtz = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_play_stream_mode, "field 'mModeTV' and method 'onClick'");
    target.mModeTV = Utils.castView(view, R.id.tv_play_stream_mode, "field 'mModeTV'", TextView.class);
    viewMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_play_stream_record, "field 'mRecordTV' and method 'onClick'");
    target.mRecordTV = Utils.castView(view, R.id.tv_play_stream_record, "field 'mRecordTV'", TextView.class);
    viewRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_stream_full, "field 'mFullScreenIV' and method 'onClick'");
    target.mFullScreenIV = Utils.castView(view, R.id.iv_play_stream_full, "field 'mFullScreenIV'", ImageView.class);
    viewFullScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play_stream_capture_bg, "field 'mCaptureIV' and method 'onClick'");
    target.mCaptureIV = Utils.castView(view, R.id.iv_play_stream_capture_bg, "field 'mCaptureIV'", ImageView.class);
    viewCaptureBg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The capture, talk and listen text views get no listener, so taps on them do not reach
    // onClick and unbind has nothing to detach for them.
    target.mCaptureTV = Utils.findRequiredViewAsType(source, R.id.tv_play_stream_capture, "field 'mCaptureTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_play_stream_talk_bg, "field 'mTalkIV' and method 'onClick'");
    target.mTalkIV = Utils.castView(view, R.id.iv_play_stream_talk_bg, "field 'mTalkIV'", ImageView.class);
    viewTalkBg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mTalkTV = Utils.findRequiredViewAsType(source, R.id.tv_play_stream_talk, "field 'mTalkTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_play_stream_listen_bg, "field 'mListenIV' and method 'onClick'");
    target.mListenIV = Utils.castView(view, R.id.iv_play_stream_listen_bg, "field 'mListenIV'", ImageView.class);
    viewListenBg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mListenTV = Utils.findRequiredViewAsType(source, R.id.tv_play_stream_listen, "field 'mListenTV'", TextView.class);
  }

  /**
   * Releases everything the constructor set, and may be called only once. The target is copied to
   * a local and the field cleared before any other work, so a second call finds null and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    LANVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields lets the views be collected while the fragment instance lives
    // on. Fragment code that reads these fields afterwards gets null.
    target.mToolBar = null;
    target.mRelativeLayout = null;
    target.mTopLinearLayout = null;
    target.mNameTV = null;
    target.mChannelTV = null;
    target.mZoomFrameLayout = null;
    target.mFrameLayout = null;
    target.mNetworkTV = null;
    target.mAudioIV = null;
    target.mProgressBar = null;
    target.mListView = null;
    target.mPTZLayout = null;
    target.mLinearLayout = null;
    target.mCaptureFIV = null;
    target.mListenFIV = null;
    target.mTalkFIV = null;
    target.mPtzIV = null;
    target.mModeTV = null;
    target.mRecordTV = null;
    target.mFullScreenIV = null;
    target.mCaptureIV = null;
    target.mCaptureTV = null;
    target.mTalkIV = null;
    target.mTalkTV = null;
    target.mListenIV = null;
    target.mListenTV = null;

    // Each anonymous listener captured the fragment as target, so leaving a listener attached
    // would keep the fragment reachable from its view.
    viewChannel.setOnClickListener(null);
    viewChannel = null;
    viewCapture.setOnClickListener(null);
    viewCapture = null;
    viewListen.setOnClickListener(null);
    viewListen = null;
    viewTalk.setOnClickListener(null);
    viewTalk = null;
    viewPtz.setOnClickListener(null);
    viewPtz = null;
    viewMode.setOnClickListener(null);
    viewMode = null;
    viewRecord.setOnClickListener(null);
    viewRecord = null;
    viewFullScreen.setOnClickListener(null);
    viewFullScreen = null;
    viewCaptureBg.setOnClickListener(null);
    viewCaptureBg = null;
    viewTalkBg.setOnClickListener(null);
    viewTalkBg = null;
    viewListenBg.setOnClickListener(null);
    viewListenBg = null;
  }
}
