/*
 * Binds InspectApplyFragment's toolbar and list view from its inflated layout and sets both to
 * null again in unbind. The fragment reference is held only between those two calls.
 */
package com.welnonor.smartalarm.inspect;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class InspectApplyFragment_ViewBinding implements Unbinder {

    private InspectApplyFragment fragment;

    @UiThread
    public InspectApplyFragment_ViewBinding(InspectApplyFragment fragment, View source) {
        this.fragment = fragment;
        // findRequiredViewAsType throws when the id is not found or the view has another type, and
        // names the quoted field in the message.
        fragment.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_inspect_apply_list, "field 'mToolbar'", BaseToolBar.class);
        fragment.mListView = Utils.findRequiredViewAsType(source, R.id.lv_inspect_apply_list, "field 'mListView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InspectApplyFragment fragment = this.fragment;
        // A second call to unbind throws instead of silently doing nothing.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");

        this.fragment = null;

        fragment.mToolbar = null;
        fragment.mListView = null;
    }
}
