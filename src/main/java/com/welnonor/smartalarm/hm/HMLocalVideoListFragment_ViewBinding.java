/*
 * Binds HMLocalVideoListFragment's toolbar, list view and empty-state view to views looked up by
 * id in a source view, and nulls those fields on unbind. Each lookup is required, so the source
 * must contain all three ids. unbind clears the stored target first, so calling it a second time
 * throws.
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

public class HMLocalVideoListFragment_ViewBinding implements Unbinder {
  private HMLocalVideoListFragment target;

  @UiThread
  public HMLocalVideoListFragment_ViewBinding(HMLocalVideoListFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_hm_record_list, "field 'mToolbar'", BaseToolBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_hm_record_list, "field 'mListView'", ListView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.view_hm_record_empty, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HMLocalVideoListFragment target = this.target;
    // A null target means unbind already ran; repeating it fails immediately rather than silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
    target.mEmptyView = null;
  }
}
