/*
 * Looks up eleven views of DeviceDetailFragment's layout and stores them in its fields. It wires
 * the menu view so a click calls showMenu and a touch goes to onTouch. unbind may run only once:
 * it nulls the target, clears every field and removes both listeners from the menu view.
 */
package com.welnonor.smartalarm.device;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.widget.scroll.ScrollGridView;

public class DeviceDetailFragment_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind; null here means the bindings were already removed.
     */
    private DeviceDetailFragment target;

    /**
     * The menu view, kept so unbind can take its listeners off.
     */
    private View spreadView;

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public DeviceDetailFragment_ViewBinding(final DeviceDetailFragment target, View source) {
        this.target = target;

        View view;
        // Every lookup throws when its id is missing or the view has another type, so one absent
        // view stops the whole binding.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_device_detail, "field 'mToolbar'", BaseToolBar.class);
        target.mDeviceStatusIV = Utils.findRequiredViewAsType(source, R.id.iv_device_detail_status, "field 'mDeviceStatusIV'", ImageView.class);
        target.mDeviceStatusTV = Utils.findRequiredViewAsType(source, R.id.tv_device_detail_status, "field 'mDeviceStatusTV'", TextView.class);
        target.mDeviceTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_device_detail_time, "field 'mDeviceTimeTV'", TextView.class);
        // Despite its suffix this field is bound as an ImageView, so the fragment must declare it
        // with a type that accepts ImageView.
        target.mDeviceTypeTV = Utils.findRequiredViewAsType(source, R.id.iv_device_detail_type, "field 'mDeviceTypeTV'", ImageView.class);
        target.mSmokeSignalTV = Utils.findRequiredViewAsType(source, R.id.tv_device_smoke_detail_signal, "field 'mSmokeSignalTV'", TextView.class);
        target.mSmokeVoltageTV = Utils.findRequiredViewAsType(source, R.id.tv_device_smoke_detail_voltage, "field 'mSmokeVoltageTV'", TextView.class);
        // The swipe layout and the list are bound separately, and no refresh listener is set on
        // the swipe layout here.
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.sv_device_detail_content, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_device_detail_content, "field 'mListView'", ListView.class);
        target.mMessageCountTV = Utils.findRequiredViewAsType(source, R.id.tv_device_detail_message_count, "field 'mMessageCountTV'", TextView.class);
        // The zone grid must be a ScrollGridView in the layout, or this lookup throws.
        target.mZoneGridView = Utils.findRequiredViewAsType(source, R.id.gv_device_detail_zone, "field 'mZoneGridView'", ScrollGridView.class);
        view = Utils.findRequiredView(source, R.id.iv_device_detail_menu, "method 'showMenu' and method 'onTouch'");
        spreadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is not passed on, because showMenu takes no arguments.
                target.showMenu();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The fragment's result is returned as is, so a true from onTouch would consume
                // the touch and stop the click.
                return target.onTouch(v, event);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceDetailFragment target = this.target;
        // Guards against a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mDeviceStatusIV = null;
        target.mDeviceStatusTV = null;
        target.mDeviceTimeTV = null;
        target.mDeviceTypeTV = null;
        target.mSmokeSignalTV = null;
        target.mSmokeVoltageTV = null;
        target.mSwipeRefreshLayout = null;
        target.mListView = null;
        target.mMessageCountTV = null;
        target.mZoneGridView = null;

        // Listeners are removed before the reference is dropped, so the view no longer calls into
        // the fragment.
        spreadView.setOnClickListener(null);
        spreadView.setOnTouchListener(null);
        spreadView = null;
    }
}
