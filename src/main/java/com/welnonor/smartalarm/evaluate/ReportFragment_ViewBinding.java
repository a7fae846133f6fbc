/*
 * Finds each view field of ReportFragment by its id in the inflated source view and assigns it,
 * then sets those fields back to null when unbind is called.
 */
package com.welnonor.smartalarm.evaluate;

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

public class ReportFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields were set; becomes null once unbind has run.
   */
  private ReportFragment target;

  @UiThread
  public ReportFragment_ViewBinding(ReportFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of the wrong class makes binding fail, and
    // the quoted field name identifies which field it was.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_report, "field 'mToolbar'", BaseToolBar.class);
    target.mTabIndicatorView = Utils.findRequiredViewAsType(source, R.id.tab_report, "field 'mTabIndicatorView'", TabIndicatorView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_report, "field 'mListView'", ListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.rl_report, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mFooterLayout = Utils.findRequiredViewAsType(source, R.id.refresh_footer_layout, "field 'mFooterLayout'", FooterLayout.class);
    target.mLoadMoreIV = Utils.findRequiredViewAsType(source, R.id.refresh_footer_arrows, "field 'mLoadMoreIV'", ImageView.class);
    target.mLoadMoreProgressBar = Utils.findRequiredViewAsType(source, R.id.refresh_footer_progress_bar, "field 'mLoadMoreProgressBar'", ProgressBar.class);
    target.mLoadMoreTV = Utils.findRequiredViewAsType(source, R.id.refresh_footer_text, "field 'mLoadMoreTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportFragment target = this.target;
    // A second call to unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first drops this binding's reference to the fragment; the nulls below then
    // release the fragment's view references.
    this.target = null;

    target.mToolbar = null;
    target.mTabIndicatorView = null;
    target.mListView = null;
    target.mRefreshLayout = null;
    target.mFooterLayout = null;
    target.mLoadMoreIV = null;
    target.mLoadMoreProgressBar = null;
    target.mLoadMoreTV = null;
  }
}
