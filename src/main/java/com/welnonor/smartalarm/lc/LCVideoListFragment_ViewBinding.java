/*
 * Connects LCVideoListFragment's three bound fields to views of an inflated layout and clears them
 * again on unbind.
 */
package com.welnonor.smartalarm.lc;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

/**
 * 录像列表
 **/
public class LCVideoListFragment_ViewBinding implements Unbinder {
  private LCVideoListFragment target;

  @UiThread
  public LCVideoListFragment_ViewBinding(LCVideoListFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // goes into that error message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_lc_video, "field 'mToolbar'", BaseToolBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_lc_video, "field 'mListView'", ListView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.view_lc_record_empty, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LCVideoListFragment target = this.target;
    // A second unbind throws; this.target is cleared so the binding stops referencing the
    // fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
    target.mEmptyView = null;
  }
}
