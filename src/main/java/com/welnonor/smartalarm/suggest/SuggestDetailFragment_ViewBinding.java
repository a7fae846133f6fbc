/*
 * Connects the suggestion-detail fragment's layout views to its fields, and clears them again on
 * unbind. It has no click listeners, so unbind only nulls fields, and it can run once; a second
 * call throws.
 */
package com.welnonor.smartalarm.suggest;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.widget.scroll.ScrollListView;

public class SuggestDetailFragment_ViewBinding implements Unbinder {
  /**
   * Cleared at the start of unbind; null is what marks the binding as already undone.
   */
  private SuggestDetailFragment target;

  @UiThread
  public SuggestDetailFragment_ViewBinding(SuggestDetailFragment target, View source) {
    this.target = target;

    // Each lookup throws immediately if the id is missing under source or has the wrong type, and
    // the quoted text names the affected field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_suggest_detail, "field 'mToolbar'", BaseToolBar.class);
    target.mNicknameTV = Utils.findRequiredViewAsType(source, R.id.tv_suggest_detail_nickname, "field 'mNicknameTV'", TextView.class);
    target.mTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_item_suggest_detail_time, "field 'mTimeTV'", TextView.class);
    target.mTypeTV = Utils.findRequiredViewAsType(source, R.id.tv_item_suggest_detail_type, "field 'mTypeTV'", TextView.class);
    target.mStatusTV = Utils.findRequiredViewAsType(source, R.id.tv_suggest_detail_status, "field 'mStatusTV'", TextView.class);
    target.mTitleTV = Utils.findRequiredViewAsType(source, R.id.tv_item_suggest_detail_title, "field 'mTitleTV'", TextView.class);
    target.mContentTV = Utils.findRequiredViewAsType(source, R.id.tv_item_suggest_detail_content, "field 'mContentTV'", TextView.class);
    target.mReplyEt = Utils.findRequiredViewAsType(source, R.id.et_suggest_detail_reply, "field 'mReplyEt'", EditText.class);
    target.mAskTV = Utils.findRequiredViewAsType(source, R.id.tv_suggest_detail_ask, "field 'mAskTV'", TextView.class);
    target.mReplyTV = Utils.findRequiredViewAsType(source, R.id.tv_suggest_detail_reply, "field 'mReplyTV'", TextView.class);
    // The list must be a ScrollListView, because that is the type the fragment's field declares.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_suggest_detail, "field 'mListView'", ScrollListView.class);
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.rb_suggest_detail_score, "field 'mRatingBar'", RatingBar.class);
    target.mEvaluateTV = Utils.findRequiredViewAsType(source, R.id.tv_suggest_detail_evaluate, "field 'mEvaluateTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is taken into a local and the field is nulled before the views are released, so a
    // second unbind call fails fast.
    SuggestDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment holds no views, so any use of these fields before a new binding
    // throws NullPointerException.
    target.mToolbar = null;
    target.mNicknameTV = null;
    target.mTimeTV = null;
    target.mTypeTV = null;
    target.mStatusTV = null;
    target.mTitleTV = null;
    target.mContentTV = null;
    target.mReplyEt = null;
    target.mAskTV = null;
    target.mReplyTV = null;
    target.mListView = null;
    target.mRatingBar = null;
    target.mEvaluateTV = null;
  }
}
