/*
 * Binds OutputFragment's toolbar, refresh view, list and empty view by id, failing at once if any
 * is missing or of the wrong type. No listeners are attached, so no views are kept. unbind nulls
 * the four fields and throws if called a second time.
 */
package com.welnonor.smartalarm.device;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class OutputFragment_ViewBinding implements Unbinder {
  private OutputFragment target;

  @UiThread
  public OutputFragment_ViewBinding(OutputFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_output_list, "field 'mToolbar'", BaseToolBar.class);
    target.mRefreshTV = Utils.findRequiredViewAsType(source, R.id.tv_output_refresh, "field 'mRefreshTV'", AppCompatTextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_output_list, "field 'mListView'", ListView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.view_output_list_empty, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OutputFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRefreshTV = null;
    target.mListView = null;
    target.emptyView = null;
  }
}
