/*
 * ButterKnife binding for ChatFragment: it fills the toolbar, refresh layout, list, counter, input
 * and the two send views from the inflated layout. It routes clicks and touches on both send views
 * to the fragment. unbind clears the fields and listeners and may run only once.
 */
package com.welnonor.smartalarm.contact;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  /**
   * Kept so unbind can remove the listeners set on the two send views.
   */
  private View viewSend;

  private View viewSendImage;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has the wrong type, naming the
    // field in the message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_chat, "field 'mToolbar'", BaseToolBar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.sv_chat, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_chat, "field 'mListView'", ListView.class);
    target.mMessageCountTV = Utils.findRequiredViewAsType(source, R.id.tv_chat_message_count, "field 'mMessageCountTV'", TextView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_char_input, "field 'mEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_char_send, "field 'mSendTV', method 'onClick', and method 'onTouch'");
    target.mSendTV = Utils.castView(view, R.id.tv_char_send, "field 'mSendTV'", TextView.class);
    viewSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The text and image send views share target.onClick, so the fragment tells them apart by
        // the view passed in.
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The fragment's onTouch return value decides whether the event is consumed, and so
        // whether the click listener still runs.
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_char_send_image, "field 'mSendIV', method 'onClick', and method 'onTouch'");
    target.mSendIV = Utils.castView(view, R.id.iv_char_send_image, "field 'mSendIV'", ImageView.class);
    viewSendImage = view;
    // Debounced like the text send view, so quick repeated taps on the image button invoke onClick
    // once.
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
    ChatFragment target = this.target;
    // Throws on a repeat call because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mSwipeRefreshLayout = null;
    target.mListView = null;
    target.mMessageCountTV = null;
    target.mEditText = null;
    target.mSendTV = null;
    target.mSendIV = null;

    // Listeners are removed so the views no longer call into the fragment after unbinding.
    viewSend.setOnClickListener(null);
    viewSend.setOnTouchListener(null);
    viewSend = null;
    viewSendImage.setOnClickListener(null);
    viewSendImage.setOnTouchListener(null);
    viewSendImage = null;
  }
}
