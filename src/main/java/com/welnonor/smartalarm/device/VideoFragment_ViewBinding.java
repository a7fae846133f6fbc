/*
 * Connects VideoFragment's toolbar field and its three tappable texts to the inflated layout. The
 * constructor looks up each required view, sends its clicks through a debouncing listener to
 * onClick and its touches to onTouch, and keeps each view. unbind later removes both listeners
 * from each kept view and drops every reference, and a second unbind throws.
 */
package com.welnonor.smartalarm.device;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class VideoFragment_ViewBinding implements Unbinder {
  private VideoFragment target;

  private View viewTimeStart;

  private View viewTimeEnd;

  private View viewSearch;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public VideoFragment_ViewBinding(final VideoFragment target, View source) {
    this.target = target;

    View view;
    // Fails with an exception naming the field if the view is missing or of the wrong type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_video, "field 'mToolbar'", BaseToolBar.class);
    view = Utils.findRequiredView(source, R.id.tv_video_time_start, "method 'onClick' and method 'onTouch'");
    viewTimeStart = view;
    // The debouncing listener drops clicks that come right after another one, so a quick double
    // tap starts only one search or picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The fragment's result is returned, and it is false, so the view still goes on to report
        // the click.
        return target.onTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_video_time_end, "method 'onClick' and method 'onTouch'");
    viewTimeEnd = view;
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
    view = Utils.findRequiredView(source, R.id.tv_video_search, "method 'onClick' and method 'onTouch'");
    viewSearch = view;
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
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoFragment target = this.target;
    // A second call finds target already null and throws, so the listeners are never detached
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;

    viewTimeStart.setOnClickListener(null);
    viewTimeStart.setOnTouchListener(null);
    viewTimeStart = null;
    viewTimeEnd.setOnClickListener(null);
    viewTimeEnd.setOnTouchListener(null);
    viewTimeEnd = null;
    viewSearch.setOnClickListener(null);
    viewSearch.setOnTouchListener(null);
    viewSearch = null;
  }
}
