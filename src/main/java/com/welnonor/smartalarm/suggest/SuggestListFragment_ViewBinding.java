/*
 * Assigns each of SuggestListFragment's seven bound view fields from the inflated layout by ID,
 * failing if a required view is missing or has the wrong type. unbind clears the target reference
 * and nulls all seven fields; calling it again afterwards throws IllegalStateException. No
 * listeners are attached, so unlike the SuggestFragment binding there is nothing else to detach.
 */
package com.welnonor.smartalarm.suggest;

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
import com.drasatia.frame.refresh.HeaderLayout;
import com.drasatia.frame.refresh.RefreshLayout;

/**
 * 定义类 SuggestListFragment_ViewBinding
 *
 */
public class SuggestListFragment_ViewBinding implements Unbinder {
    private SuggestListFragment target;


    /**
     * 定义方法 SuggestListFragment_ViewBinding
     *
     */
    @UiThread
    public SuggestListFragment_ViewBinding(SuggestListFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the ID is absent from source or the view cannot be
        // cast, and names the field in its message.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_suggest_list, "field 'mToolbar'", BaseToolBar.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.rl_suggest_list, "field 'mRefreshLayout'", RefreshLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_suggest_list, "field 'mListView'", ListView.class);
        target.mHeaderLayout = Utils.findRequiredViewAsType(source, R.id.refresh_header_layout, "field 'mHeaderLayout'", HeaderLayout.class);
        target.mRefreshIV = Utils.findRequiredViewAsType(source, R.id.refresh_header_arrows, "field 'mRefreshIV'", ImageView.class);
        target.mLoadMoreProgressBar = Utils.findRequiredViewAsType(source, R.id.refresh_header_progress_bar, "field 'mLoadMoreProgressBar'", ProgressBar.class);
        target.mTipTextTV = Utils.findRequiredViewAsType(source, R.id.refresh_header_text, "field 'mTipTextTV'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SuggestListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is nulled first, so the null check above catches a second unbind.
        this.target = null;

        // Nulling the fields drops the fragment's references to these views.
        target.mToolbar = null;
        target.mRefreshLayout = null;
        target.mListView = null;
        target.mHeaderLayout = null;
        target.mRefreshIV = null;
        target.mLoadMoreProgressBar = null;
        target.mTipTextTV = null;

    }
}
