/*
 * Binds AlarmLogFragment's eight view fields from the inflated layout and sends clicks on the
 * search icon to target.search(). Each view must exist with the expected type or the constructor
 * throws. unbind clears all eight fields and the click listener, and a second call throws
 * IllegalStateException because target is already null.
 */
package com.welnonor.smartalarm.detector;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.refresh.FooterLayout;
import com.drasatia.frame.refresh.RefreshLayout;

public class AlarmLogFragment_ViewBinding implements Unbinder {
  private AlarmLogFragment target;

  /**
   * Kept so unbind can remove the click listener from the search icon once the fragment fields are
   * cleared.
   */
  private View searchView;

  @UiThread
  public AlarmLogFragment_ViewBinding(final AlarmLogFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_alarm_log, "field 'mToolbar'", BaseToolBar.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_alarm_log_search, "field 'mEditText'", EditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_alarm_log, "field 'mRecyclerView'", RecyclerView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.rfl_alarm_log, "field 'mRefreshLayout'", RefreshLayout.class);
    target.mFooterLayout = Utils.findRequiredViewAsType(source, R.id.refresh_footer_layout, "field 'mFooterLayout'", FooterLayout.class);
    target.mLoadMoreIV = Utils.findRequiredViewAsType(source, R.id.refresh_footer_arrows, "field 'mLoadMoreIV'", ImageView.class);
    target.mLoadMoreProgressBar = Utils.findRequiredViewAsType(source, R.id.refresh_footer_progress_bar, "field 'mLoadMoreProgressBar'", ProgressBar.class);
    target.mLoadMoreTV = Utils.findRequiredViewAsType(source, R.id.refresh_footer_text, "field 'mLoadMoreTV'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_alarm_log_search, "method 'search'");
    searchView = view;
    // DebouncingOnClickListener drops further clicks until its reset runs on the main thread, so a
    // fast double tap starts one search, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmLogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mEditText = null;
    target.mRecyclerView = null;
    target.mRefreshLayout = null;
    target.mFooterLayout = null;
    target.mLoadMoreIV = null;
    target.mLoadMoreProgressBar = null;
    target.mLoadMoreTV = null;

    // Removing the listener stops a late click from calling search on a fragment whose view fields
    // are now null.
    searchView.setOnClickListener(null);
    searchView = null;
  }
}
