/*
 * Binds DeviceFragment's nine view fields from its layout and wires four of those views as
 * controls. The edit tab, filter and bulk operation views send clicks to onClick and touches to
 * onTouch; the play-all layout sends only clicks to onClick. Every click lands in the same
 * onClick, so the fragment has to tell the views apart by id. unbind runs once and removes exactly
 * the listeners set here.
 */
package com.welnonor.smartalarm.device;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.drasatia.frame.widget.TabIndicatorView;

public class DeviceFragment_ViewBinding implements Unbinder {
    private DeviceFragment target;

    /**
     * Each control view is held both in the fragment's field and here, so unbind can still remove
     * its listeners after the fields are nulled.
     */
    private View editTabView;
    private View filterView;
    private View bulkOperationView;
    /**
     * The only control view without a touch listener.
     */
    private View playAllView;

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public DeviceFragment_ViewBinding(final DeviceFragment target, View source) {
        this.target = target;

        View view;
        target.mConstraintLayout = Utils.findRequiredViewAsType(source, R.id.root_device_layout, "field 'mConstraintLayout'", ConstraintLayout.class);
        target.mTabIndicatorView = Utils.findRequiredViewAsType(source, R.id.tab_device_view, "field 'mTabIndicatorView'", TabIndicatorView.class);
        // One lookup serves both the field and the listeners; castView checks that the view is an
        // ImageView before it is stored.
        view = Utils.findRequiredView(source, R.id.iv_device_edit_tab, "field 'mEditIV', method 'onClick', and method 'onTouch'");
        target.mEditIV = Utils.castView(view, R.id.iv_device_edit_tab, "field 'mEditIV'", ImageView.class);
        editTabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The fragment's onTouch decides whether the touch is consumed; returning true would keep
        // the click from firing.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });
        // The search field is bound with no listener here.
        target.mSearchET = Utils.findRequiredViewAsType(source, R.id.et_device_search, "field 'mSearchET'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_device_filter, "field 'mFilterIV', method 'onClick', and method 'onTouch'");
        target.mFilterIV = Utils.castView(view, R.id.iv_device_filter, "field 'mFilterIV'", ImageView.class);
        filterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });
        target.mTipTV = Utils.findRequiredViewAsType(source, R.id.tv_device_top_tip, "field 'mTipTV'", TextView.class);
        // The bulk operation view gets the same click and touch routing as the edit tab and filter
        // views.
        view = Utils.findRequiredView(source, R.id.tv_device_bulk_operation, "field 'mBulkOperationTV', method 'onClick', and method 'onTouch'");
        target.mBulkOperationTV = Utils.castView(view, R.id.tv_device_bulk_operation, "field 'mBulkOperationTV'", TextView.class);
        bulkOperationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
        });
        // Only a click listener is set on the play-all layout, so unbind clears only that one.
        view = Utils.findRequiredView(source, R.id.rl_device_play_all, "field 'mPlayAllLayout' and method 'onClick'");
        target.mPlayAllLayout = Utils.castView(view, R.id.rl_device_play_all, "field 'mPlayAllLayout'", RelativeLayout.class);
        playAllView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The recycler view is bound last and gets no listeners here.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_device_list, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceFragment target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mConstraintLayout = null;
        target.mTabIndicatorView = null;
        target.mEditIV = null;
        target.mSearchET = null;
        target.mFilterIV = null;
        target.mTipTV = null;
        target.mBulkOperationTV = null;
        target.mPlayAllLayout = null;
        target.mRecyclerView = null;

        // The fields are nulled above first; these saved view references are what let the
        // listeners be removed.
        editTabView.setOnClickListener(null);
        editTabView.setOnTouchListener(null);
        editTabView = null;
        filterView.setOnClickListener(null);
        filterView.setOnTouchListener(null);
        filterView = null;
        bulkOperationView.setOnClickListener(null);
        bulkOperationView.setOnTouchListener(null);
        bulkOperationView = null;
        playAllView.setOnClickListener(null);
        // There is no touch listener to clear here, matching the binding above.
        playAllView = null;
    }
}
