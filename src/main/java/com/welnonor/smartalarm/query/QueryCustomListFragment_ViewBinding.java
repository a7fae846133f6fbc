/*
 * Binds QueryCustomListFragment's seven view fields to views found by id in the inflated layout,
 * and clears them again on unbind. The constructor fills each field with ButterKnife's
 * findRequiredViewAsType, which throws if a view is missing or has another type, so the layout
 * must contain all seven ids. unbind can run only once: it nulls its own target first, so a second
 * call throws, and then sets every bound field on the fragment to null.
 */
package com.welnonor.smartalarm.query;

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

public class QueryCustomListFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  private QueryCustomListFragment target;

  @UiThread
  public QueryCustomListFragment_ViewBinding(QueryCustomListFragment target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_query_list, "field 'mToolBar'", BaseToolBar.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.sv_query_list, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_query_list, "field 'mListView'", ListView.class);
    target.mFooterLayout = Utils.findRequiredViewAsType(source, R.id.refresh_footer_layout, "field 'mFooterLayout'", FooterLayout.class);
    target.mLoadMoreIV = Utils.findRequiredViewAsType(source, R.id.refresh_footer_arrows, "field 'mLoadMoreIV'", ImageView.class);
    target.mLoadMoreProgressBar = Utils.findRequiredViewAsType(source, R.id.refresh_footer_progress_bar, "field 'mLoadMoreProgressBar'", ProgressBar.class);
    target.mLoadMoreTV = Utils.findRequiredViewAsType(source, R.id.refresh_footer_text, "field 'mLoadMoreTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QueryCustomListFragment target = this.target;
    // Reading target into a local before nulling the field lets the fragment's fields be cleared
    // after the marker is set.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mRefreshLayout = null;
    target.mListView = null;
    target.mFooterLayout = null;
    target.mLoadMoreIV = null;
    target.mLoadMoreProgressBar = null;
    target.mLoadMoreTV = null;
  }
}
