/*
 * Connects a QueryAlarmFragment to its inflated layout: the constructor finds the toolbar, refresh
 * layout, list view and the three load-more footer views in source by id, casts each to its field
 * type and stores it in the fragment, keeping the fragment in target. unbind reverses this by
 * setting the same seven fields to null.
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

public class QueryAlarmFragment_ViewBinding implements Unbinder {
    private QueryAlarmFragment target;

    @UiThread
    public QueryAlarmFragment_ViewBinding(QueryAlarmFragment target, View source) {
        this.target = target;

        // Each lookup passes a description naming the field, so a problem with one of these ids is
        // reported against the fragment field it was meant to fill.
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_query_alarm, "field 'mToolBar'", BaseToolBar.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.rl_query_alarm, "field 'mRefreshLayout'", RefreshLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_query_alarm, "field 'mListView'", ListView.class);
        target.mFooterLayout = Utils.findRequiredViewAsType(source, R.id.refresh_footer_layout, "field 'mFooterLayout'", FooterLayout.class);
        target.mLoadMoreIV = Utils.findRequiredViewAsType(source, R.id.refresh_footer_arrows, "field 'mLoadMoreIV'", ImageView.class);
        target.mLoadMoreProgressBar = Utils.findRequiredViewAsType(source, R.id.refresh_footer_progress_bar, "field 'mLoadMoreProgressBar'", ProgressBar.class);
        target.mLoadMoreTV = Utils.findRequiredViewAsType(source, R.id.refresh_footer_text, "field 'mLoadMoreTV'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QueryAlarmFragment target = this.target;
        // target works as the bound flag: it is cleared before the fields, so a second unbind
        // finds null and throws instead of clearing again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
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
