/*
 * Binds the four ZoneFragment view fields for ButterKnife. The constructor looks each id up in the
 * inflated layout and fails if a required view is missing or has the wrong type. unbind clears the
 * fields and drops the target.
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

public class ZoneFragment_ViewBinding implements Unbinder {
  private ZoneFragment target;

  @UiThread
  public ZoneFragment_ViewBinding(ZoneFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_zone_list, "field 'mToolbar'", BaseToolBar.class);
    target.mRefreshTV = Utils.findRequiredViewAsType(source, R.id.tv_zone_refresh, "field 'mRefreshTV'", AppCompatTextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_zone_list, "field 'mListView'", ListView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.view_zone_list_empty, "field 'emptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ZoneFragment target = this.target;
    // A second unbind throws here instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRefreshTV = null;
    target.mListView = null;
    target.emptyView = null;
  }
}
