/*
 * Connects QueryListFragment to its inflated layout. The constructor looks up the toolbar and the
 * list by id, requires both and checks their types, then assigns them to the fragment's fields.
 * unbind clears those fields.
 */
package com.welnonor.smartalarm.query;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

/**
 * 查询列表界面
 */
public class QueryListFragment_ViewBinding implements Unbinder {
  private QueryListFragment target;

  @UiThread
  public QueryListFragment_ViewBinding(QueryListFragment target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_query_list, "field 'mToolBar'", BaseToolBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_query_list, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QueryListFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mListView = null;
  }
}
