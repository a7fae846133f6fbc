/*
 * Binds the toolbar, record list and empty-state view of LCRecordListFragment by id, and nulls
 * those fields in unbind. None of these views gets a listener, so no views are kept for unbind. A
 * second unbind throws.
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

public class LCRecordListFragment_ViewBinding implements Unbinder {
  private LCRecordListFragment target;

  @UiThread
  public LCRecordListFragment_ViewBinding(LCRecordListFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_lc_record_list, "field 'mToolbar'", BaseToolBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_lc_record_list, "field 'mListView'", ListView.class);
    // Kept as a plain View, so no cast check is made; any view type with this id is accepted.
    target.mEmptyView = Utils.findRequiredView(source, R.id.view_lc_record_empty, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LCRecordListFragment target = this.target;
    // Throws on a second call, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mListView = null;
    target.mEmptyView = null;
  }
}
