/*
 * Binds LANRecordListFragment's toolbar, channel tab strip and record list to views found by id in
 * its layout, and unbind clears them again.
 */
package com.welnonor.smartalarm.lan;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.widget.TabIndicatorView;

public class LANRecordListFragment_ViewBinding implements Unbinder {
  private LANRecordListFragment target;

  /**
   * Must run on the UI thread; any lookup throws, naming its field, if its id is missing or has
   * another view type.
   */
  @UiThread
  public LANRecordListFragment_ViewBinding(LANRecordListFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_lan_record_list, "field 'mToolbar'", BaseToolBar.class);
    target.mTabIndicatorView = Utils.findRequiredViewAsType(source, R.id.tv_lan_record_channel, "field 'mTabIndicatorView'", TabIndicatorView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_lan_record_list, "field 'mListView'", ListView.class);
  }

  /**
   * A second call throws IllegalStateException, because target is nulled before the fields are
   * cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    LANRecordListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTabIndicatorView = null;
    target.mListView = null;
  }
}
