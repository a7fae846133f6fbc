/*
 * Binds NotifyVoiceFragment's toolbar, seek bar, count text and list to views looked up by id in
 * the inflated layout, and clears those fields again in unbind. The constructor must run first,
 * and unbind can run only once.
 */
package com.welnonor.smartalarm.personal;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class NotifyVoiceFragment_ViewBinding implements Unbinder {
    private NotifyVoiceFragment target;

    @UiThread
    public NotifyVoiceFragment_ViewBinding(NotifyVoiceFragment target, View source) {
        this.target = target;

        // Each lookup searches source by id and casts to the given class; the quoted field name
        // appears only in the error raised when a required view is missing.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_notify_voice, "field 'mToolbar'", BaseToolBar.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.sb_notify_voice, "field 'mSeekBar'", SeekBar.class);
        target.mCountTV = Utils.findRequiredViewAsType(source, R.id.tv_notify_voice_count, "field 'mCountTV'", TextView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_notify_voice, "field 'mListView'", ListView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NotifyVoiceFragment target = this.target;
        // The target reference doubles as the bound flag: once it is nulled, a second unbind call
        // throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mSeekBar = null;
        target.mCountTV = null;
        target.mListView = null;
    }
}
