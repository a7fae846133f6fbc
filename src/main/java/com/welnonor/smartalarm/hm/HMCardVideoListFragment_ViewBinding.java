/*
 * Binds HMCardVideoListFragment's toolbar, list view and empty-state view to views looked up by id
 * in a source view, and nulls those fields again on unbind. Each lookup is required, so the source
 * must contain all three ids. The stored target doubles as a guard: unbind clears it first, so a
 * second unbind throws instead of running twice.
 */
package com.welnonor.smartalarm.hm;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class HMCardVideoListFragment_ViewBinding implements Unbinder {
  private HMCardVideoListFragment target;

  @UiThread
  public HMCardVideoListFragment_ViewBinding(HMCardVideoListFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_hm_cloud_record, "field 'mToolbar'", BaseToolBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_hm_cloud_record_list, "field 'mListView'", ListView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.view_hm_cloud_empty, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HMCardVideoListFragment target = this.target;
    // A null target means unbind already ran once; the state exception makes a repeated call fail
    // immediately.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
    target.mEmptyView = null;
  }
}
