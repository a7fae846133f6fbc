/*
 * Binds InspectFragment's list screen. The constructor looks up eight views by ID in source and
 * assigns them to the fragment's fields, and unbind sets those fields back to null. No listeners
 * are attached, so this object keeps only the fragment reference. The constructor runs once after
 * the layout exists, and unbind runs once; a second unbind throws.
 */
package com.welnonor.smartalarm.inspect;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.refresh.FooterLayout;
import com.drasatia.frame.refresh.RefreshLayout;
import com.drasatia.frame.widget.TabIndicatorView;

public class InspectFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state marks the bindings as cleared.
   */
  private InspectFragment target;

  @UiThread
  public InspectFragment_ViewBinding(InspectFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_inspect, "field 'mToolbar'", BaseToolBar.class);
    target.mTabIndicatorView = Utils.findRequiredViewAsType(source, R.id.tab_inspect, "field 'mTabIndicatorView'", TabIndicatorView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.rl_inspect_list, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_inspect_list, "field 'mListView'", ListView.class);
    // The last four views use refresh_footer IDs rather than inspect IDs, but each must still be
    // present in source or binding fails.
    target.mFooterLayout = Utils.findRequiredViewAsType(source, R.id.refresh_footer_layout, "field 'mFooterLayout'", FooterLayout.class);
    target.mLoadMoreIV = Utils.findRequiredViewAsType(source, R.id.refresh_footer_arrows, "field 'mLoadMoreIV'", ImageView.class);
    target.mLoadMoreProgressBar = Utils.findRequiredViewAsType(source, R.id.refresh_footer_progress_bar, "field 'mLoadMoreProgressBar'", ProgressBar.class);
    target.mLoadMoreTV = Utils.findRequiredViewAsType(source, R.id.refresh_footer_text, "field 'mLoadMoreTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InspectFragment target = this.target;
    // A second call throws here instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTabIndicatorView = null;
    target.mRefreshLayout = null;
    target.mListView = null;
    target.mFooterLayout = null;
    target.mLoadMoreIV = null;
    target.mLoadMoreProgressBar = null;
    target.mLoadMoreTV = null;
  }
}
