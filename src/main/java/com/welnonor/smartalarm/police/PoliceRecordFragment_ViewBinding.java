/*
 * Binds the four annotated view fields of PoliceRecordFragment to views found in the given root,
 * and nulls them again on unbind. Each lookup uses findRequiredViewAsType, which fails when the id
 * is missing or the view has a different type.
 */
package com.welnonor.smartalarm.police;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.widget.TabIndicatorView;

public class PoliceRecordFragment_ViewBinding implements Unbinder {
    /**
     * Stays non-null until unbind; a null value marks the bindings as already cleared.
     */
    private PoliceRecordFragment target;

    @UiThread
    public PoliceRecordFragment_ViewBinding(PoliceRecordFragment target, View source) {
        this.target = target;
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_police_record, "field 'mToolBar'", BaseToolBar.class);
        target.mTabIndicatorView = Utils.findRequiredViewAsType(source, R.id.tab_police_record, "field 'mTabIndicatorView'", TabIndicatorView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_police_record, "field 'mListView'", ListView.class);
        target.mSortIV = Utils.findRequiredViewAsType(source, R.id.iv_police_record_sort, "field 'mSortIV'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws. The first one drops the fragment's references to its views.
        PoliceRecordFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.mToolBar = null;
            target.mTabIndicatorView = null;
            target.mListView = null;
            target.mSortIV = null;
        }
    }
}
