/*
 * Binds the fragment_hm_card_video views to HMCardVideoFragment's fields by id, and routes clicks
 * on the video container and the full-screen icon to fragment.onClick. unbind clears the fields
 * and listeners again, and it may run only once.
 */
package com.welnonor.smartalarm.hm;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;

public class HMCardVideoFragment_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind; null marks the bindings as already cleared.
     */
    private HMCardVideoFragment fragment;

    /**
     * The two clickable views are kept so unbind can remove their listeners.
     */
    private View recordView;
    private View fullscreenView;

    @UiThread
    public HMCardVideoFragment_ViewBinding(final HMCardVideoFragment fragment, View source) {
        this.fragment = fragment;

        // findRequiredView throws with this description if the id is not in the layout, and
        // castView throws if the view has the wrong type.
        View view = Utils.findRequiredView(source, R.id.rl_hm_cloud_video, "field 'mRelativeLayout' and method 'onClick'");
        fragment.mRelativeLayout = Utils.castView(view, R.id.rl_hm_cloud_video, "field 'mRelativeLayout'", RelativeLayout.class);
        recordView = view;
        // The debouncing listener drops a click that comes before the previous click's re-enable
        // post has run, so a quick double tap is handled once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onClick(view);
            }
        });
        // Views with no click handler are looked up and type-checked in one call.
        fragment.mGLSurfaceView = Utils.findRequiredViewAsType(source, R.id.fv_hm_video, "field 'mGLSurfaceView'", GLSurfaceView.class);
        fragment.mProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_more_hm_cloud_video, "field 'mProgressBar'", ProgressBar.class);
        fragment.mLinearLayout = Utils.findRequiredViewAsType(source, R.id.ll_hm_cloud_video_menu, "field 'mLinearLayout'", LinearLayout.class);
        fragment.mStartTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_hm_cloud_video_start_time, "field 'mStartTimeTV'", TextView.class);
        fragment.mTimeProgress = Utils.findRequiredViewAsType(source, R.id.pb_hm_cloud_video_progress, "field 'mTimeProgress'", ProgressBar.class);
        fragment.mEndTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_hm_cloud_video_end_time, "field 'mEndTimeTV'", TextView.class);

        view = Utils.findRequiredView(source, R.id.iv_hm_cloud_video_full_screen, "field 'mFullscreenIV' and method 'onClick'");
        fragment.mFullscreenIV = Utils.castView(view, R.id.iv_hm_cloud_video_full_screen, "field 'mFullscreenIV'", ImageView.class);
        fullscreenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                fragment.onClick(view);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        HMCardVideoFragment target = fragment;
        if (target == null) {
            // A second unbind ends here because fragment was set to null the first time.
            throw new IllegalStateException("Bindings already cleared.");
        }
        fragment = null;

        target.mRelativeLayout = null;
        target.mGLSurfaceView = null;
        target.mProgressBar = null;
        target.mLinearLayout = null;
        target.mStartTimeTV = null;
        target.mTimeProgress = null;
        target.mEndTimeTV = null;
        target.mFullscreenIV = null;

        // Removing the listeners breaks the path from the views back to the fragment through the
        // anonymous click handlers.
        recordView.setOnClickListener(null);
        recordView = null;
        fullscreenView.setOnClickListener(null);
        fullscreenView = null;
    }
}
