/*
 * Wires SuggestFragment's bound fields and handlers to views found in the inflated layout, and
 * undoes that wiring on unbind. The constructor looks up each required view by ID and assigns it
 * to the fragment. The submit view also gets a debounced click listener that calls onClick and a
 * touch listener that returns onTouch's result. unbind may run only once: it nulls the target, the
 * view fields and both listeners, and a second call throws IllegalStateException.
 */
package com.welnonor.smartalarm.suggest;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

/**
 * 定义类 SuggestFragment_ViewBinding
 *
 */
public class SuggestFragment_ViewBinding implements Unbinder {
    private SuggestFragment target;

    /**
     * Kept so unbind can detach the listeners from the submit view after the fragment's field has
     * been cleared.
     */
    private View submitView;

    /**
     * 定义方法 SuggestFragment_ViewBinding
     *
     */
    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public SuggestFragment_ViewBinding(SuggestFragment target, View source) {
        this.target = target;

        View view;
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_suggest, "field 'mToolBar'", BaseToolBar.class);
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.gv_suggest, "field 'mGridView'", GridView.class);
        target.mTitleEt = Utils.findRequiredViewAsType(source, R.id.et_suggest_title, "field 'mTitleEt'", EditText.class);
        target.mContentEt = Utils.findRequiredViewAsType(source, R.id.et_suggest_content, "field 'mContentEt'", EditText.class);
        // The same view backs the mSubmitTV field and both handlers, so it is looked up once and
        // then cast separately.
        view = Utils.findRequiredView(source, R.id.tv_suggest_submit, "field 'mSubmitTV', method 'onClick', and method 'onTouch'");

        target.mSubmitTV = Utils.castView(view, R.id.tv_suggest_submit, "field 'mSubmitTV'", TextView.class);
        submitView = view;
        // DebouncingOnClickListener suppresses clicks that come in quick succession, so rapid taps
        // reach onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
            });
        view.setOnTouchListener( new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTouch(v, event);
            }
            });
    }

    @Override
    @CallSuper
    public void unbind() {
        SuggestFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared before the fields, so a repeated unbind fails the null check
        // above.
        this.target = null;

        target.mToolBar = null;
        target.mGridView = null;
        target.mTitleEt = null;
        target.mContentEt = null;
        target.mSubmitTV = null;

        submitView.setOnClickListener(null);
        submitView.setOnTouchListener(null);
        submitView = null;
    }
}
