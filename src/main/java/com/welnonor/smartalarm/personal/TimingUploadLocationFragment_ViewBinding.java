/*
 * Connects a TimingUploadLocationFragment's toolbar, time label, seek bar and button fields to the
 * views in its inflated layout, and routes taps on the button to onClickButton. The constructor
 * fails if any required id is missing or has the wrong view type. unbind reverses every assignment
 * and can run only once per binding.
 */
package com.welnonor.smartalarm.personal;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class TimingUploadLocationFragment_ViewBinding implements Unbinder {
    private TimingUploadLocationFragment target;

    /**
     * Kept so unbind can still detach the click listener after the fragment's own mButton field
     * has been cleared.
     */
    private View buttonView;

    @UiThread
    public TimingUploadLocationFragment_ViewBinding(final TimingUploadLocationFragment target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_upload_location, "field 'mToolbar'", BaseToolBar.class);
        target.mTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_upload_location_time, "field 'mTimeTV'", TextView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_upload_location, "field 'mSeekBar'", SeekBar.class);
        // A single lookup serves both the mButton field and the click listener, and castView then
        // checks that it is a Button.
        view = Utils.findRequiredView(source, R.id.btn_upload_location, "field 'mButton' and method 'onClickButton'");
        target.mButton = Utils.castView(view, R.id.btn_upload_location, "field 'mButton'", Button.class);
        buttonView = view;
        // The debouncing listener keeps rapid repeated taps from calling onClickButton twice in a
        // row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickButton();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        TimingUploadLocationFragment target = this.target;
        // A second unbind call throws, because the first call has already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mTimeTV = null;
        target.mSeekBar = null;
        target.mButton = null;

        // Removing the listener drops the anonymous class's reference to the fragment, so the view
        // no longer keeps it reachable.
        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
