/*
 * Connects QueryCustomDetailFragment's annotated fields and handlers to views found under a source
 * view. The toolbar, tab indicator and list view are looked up and assigned. The map and record
 * views each get a debounced click listener that calls map() or record(), plus a touch listener
 * that forwards to onTouch. unbind nulls the fields and detaches those listeners, and a second
 * call throws.
 */
package com.welnonor.smartalarm.query;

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
import com.drasatia.frame.widget.TabIndicatorView;

public class QueryCustomDetailFragment_ViewBinding implements Unbinder {
  private QueryCustomDetailFragment target;

  /**
   * The map and record views are kept so that unbind can remove the listeners attached to them.
   */
  private View mapView;

  private View recordView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public QueryCustomDetailFragment_ViewBinding(final QueryCustomDetailFragment target,
      View source) {
    this.target = target;

    View view;
    // The quoted description names the member in the error raised when a required view is missing.
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_query_detail_custom, "field 'mToolBar'", BaseToolBar.class);
    target.mTabIndicatorView = Utils.findRequiredViewAsType(source, R.id.tab_query_detail_custom, "field 'mTabIndicatorView'", TabIndicatorView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_query_detail_custom, "field 'mListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.tv_query_detail_custom_map, "method 'map' and method 'onTouch'");
    mapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.map();
      }
    });
    // Returns onTouch's result; because onTouch returns false, the click listener still receives
    // the tap.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_query_detail_custom_record, "method 'record' and method 'onTouch'");
    recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.record();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QueryCustomDetailFragment target = this.target;
    // target is nulled right after this check, so any later unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mTabIndicatorView = null;
    target.mListView = null;

    mapView.setOnClickListener(null);
    mapView.setOnTouchListener(null);
    mapView = null;
    recordView.setOnClickListener(null);
    recordView.setOnTouchListener(null);
    recordView = null;
  }
}
