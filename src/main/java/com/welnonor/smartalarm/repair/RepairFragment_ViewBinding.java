/*
 * Binds the six view fields of RepairFragment to views in the inflated layout and clears them
 * again. The constructor looks up each view by id in the given root and casts it to the field's
 * type. unbind nulls the same fields and drops the fragment reference, so a second call throws.
 */
package com.welnonor.smartalarm.repair;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class RepairFragment_ViewBinding implements Unbinder {
    private RepairFragment fragment;

    @UiThread
    public RepairFragment_ViewBinding(RepairFragment fragment, View source) {
        this.fragment = fragment;
        // findRequiredViewAsType fails when an id is missing or the view has a different type, and
        // the quoted field name appears in that error.
        fragment.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_repair, "field 'mToolbar'", BaseToolBar.class);
        fragment.mKeyTV = Utils.findRequiredViewAsType(source, R.id.tv_repair_key, "field 'mKeyTV'", TextView.class);
        fragment.mKeyET = Utils.findRequiredViewAsType(source, R.id.et_repair_key, "field 'mKeyET'", EditText.class);
        fragment.mContentET = Utils.findRequiredViewAsType(source, R.id.et_repair_content, "field 'mContentET'", EditText.class);
        fragment.mRemarkET = Utils.findRequiredViewAsType(source, R.id.et_repair_remark, "field 'mRemarkET'", EditText.class);
        fragment.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.btn_repair_confirm, "field 'mConfirmBtn'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RepairFragment target = this.fragment;
        // The fragment reference doubles as the bound flag, so unbind can run only once per
        // binding.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.fragment = null;

            target.mToolbar = null;
            target.mKeyTV = null;
            target.mKeyET = null;
            target.mContentET = null;
            target.mRemarkET = null;
            target.mConfirmBtn = null;
        }
    }
}
