/*
 * Binds the fragment's five view fields by resource ID and wires the search icon's click to
 * searchDevice through a debouncing listener. unbind reverses both and may run only once.
 */
package com.welnonor.smartalarm.lan;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class LANFragment_ViewBinding implements Unbinder {
    private LANFragment target;

    /**
     * Kept so unbind can remove the click listener from the search icon.
     */
    private View searchView;

    @UiThread
    public LANFragment_ViewBinding(final LANFragment target,
                                   View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws, naming the field, when the ID is not found in source or
        // the view has another type.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_lan, "field 'mToolbar'", BaseToolBar.class);
        target.mTipTV = Utils.findRequiredViewAsType(source, R.id.tv_lan_tip, "field 'mTipTV'", TextView.class);
        target.mLocalIpTV = Utils.findRequiredViewAsType(source, R.id.tv_lan_local_ip, "field 'mLocalIpTV'", TextView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_lan, "field 'mListView'", ListView.class);
        target.mSearchET = Utils.findRequiredViewAsType(source, R.id.et_lan_search, "field 'mSearchET'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_lan_search, "method 'searchDevice'");
        searchView = view;
        // DebouncingOnClickListener drops rapid repeated clicks, so a double tap does not run
        // searchDevice twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchDevice();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        LANFragment target = this.target;
        // A second unbind throws, because the first call sets target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mToolbar = null;
        target.mTipTV = null;
        target.mLocalIpTV = null;
        target.mListView = null;
        target.mSearchET = null;

        searchView.setOnClickListener(null);
        searchView = null;
    }
}
