/*
 * Finds AreaFragment's toolbar, list and refresh view in the inflated layout and assigns the first
 * two to its fields. The refresh view's clicks go to onClick and its touches to onTouch. unbind
 * undoes this once, clearing the fields and listeners.
 */
package com.welnonor.smartalarm.device;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class AreaFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind call is detected.
     */
    private AreaFragment target;

    /**
     * Kept only so unbind can remove the listeners set on it.
     */
    private View refreshView;

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public AreaFragment_ViewBinding(final AreaFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing or the view is not of the requested type, so the layout must
        // contain both views.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_area_list, "field 'mToolbar'", BaseToolBar.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_area_list, "field 'mListView'", ListView.class);
        view = Utils.findRequiredView(source, R.id.tv_area_refresh, "method 'onClick' and method 'onTouch'");
        refreshView = view;
        // The debouncing listener drops repeat clicks that arrive before the previous one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // AreaFragment.onTouch returns false, so the click listener above still receives
                // the tap.
                return target.onTouch(v, event);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AreaFragment target = this.target;
        // A second call throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mListView = null;

        refreshView.setOnClickListener(null);
        refreshView.setOnTouchListener(null);
        refreshView = null;
    }
}
