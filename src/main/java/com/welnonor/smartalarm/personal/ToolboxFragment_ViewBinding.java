/*
 * Connects a ToolboxFragment's toolbar, host and port inputs and log view to its inflated layout,
 * and sends taps on the ping and telnet views to its ping and telnet methods. The constructor
 * fails on any missing or mistyped id. unbind clears the fields and listeners and throws if called
 * a second time.
 */
package com.welnonor.smartalarm.personal;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class ToolboxFragment_ViewBinding implements Unbinder {
    private ToolboxFragment target;

    /**
     * These views have no field on the fragment, so these references are the only way unbind can
     * reach them to remove their listeners.
     */
    private View pingView;
    private View telnetView;

    @UiThread
    public ToolboxFragment_ViewBinding(final ToolboxFragment target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_toolbox, "field 'mToolbar'", BaseToolBar.class);
        target.mTpET = Utils.findRequiredViewAsType(source, R.id.et_toolbox_ip, "field 'mTpET'", EditText.class);
        target.mPortET = Utils.findRequiredViewAsType(source, R.id.et_toolbox_port, "field 'mPortET'", EditText.class);
        target.mLogTV = Utils.findRequiredViewAsType(source, R.id.tv_toolbox_log, "field 'mLogTV'", TextView.class);
        // The description string appears in the error that is thrown when this id is missing from
        // the layout.
        view = Utils.findRequiredView(source, R.id.tv_toolbox_ping, "method 'ping'");
        pingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ping();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_toolbox_telnet, "method 'telnet'");
        telnetView = view;
        // Each debounced listener holds the fragment, so both must be removed in unbind.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.telnet();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        ToolboxFragment target = this.target;
        // target doubles as the bound flag: null means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mTpET = null;
        target.mPortET = null;
        target.mLogTV = null;

        // Clearing the listeners releases the fragment references held by the anonymous classes.
        pingView.setOnClickListener(null);
        pingView = null;
        telnetView.setOnClickListener(null);
        telnetView = null;
    }
}
