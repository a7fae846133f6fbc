/*
 * Connects a QueryAddUserFragment to its layout: the constructor finds the toolbar, tab indicator
 * and list view in source by id, casts each to its field type and assigns it to the fragment, and
 * unbind sets those three fields back to null.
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
import com.drasatia.frame.widget.TabIndicatorView;

public class QueryAddUserFragment_ViewBinding implements Unbinder {
    private QueryAddUserFragment target;

    @UiThread
    public QueryAddUserFragment_ViewBinding(QueryAddUserFragment target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_add_user, "field 'mToolbar'", BaseToolBar.class);
        target.mTabIndicatorView = Utils.findRequiredViewAsType(source, R.id.tab_add_user, "field 'mTabIndicatorView'", TabIndicatorView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_add_user, "field 'mListView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QueryAddUserFragment target = this.target;
        // A cleared target means unbind has already run, so a second call throws instead of
        // touching the fragment again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mToolbar = null;
        target.mTabIndicatorView = null;
        target.mListView = null;
    }
}
