/*
 * Connects QueryDetailFragment to its layout: three plain view fields, plus four text views that
 * each get a click handler and a shared touch handler. A click on each of the four views goes
 * through a debouncing listener to its own fragment method (showSubmit, map, record or repair).
 * Every touch on them goes to the fragment's single onTouch, whose return value decides whether
 * the touch is consumed. The four views are also kept in this class so unbind can detach both
 * listeners after the fragment's fields have been nulled.
 */
package com.welnonor.smartalarm.query;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.widget.TabIndicatorView;

public class QueryDetailFragment_ViewBinding implements Unbinder {
  private QueryDetailFragment target;

  /**
   * Holds the same view as mSubmitTV; it is needed because unbind nulls the fragment's field
   * before it removes the listeners.
   */
  private View submitView;

  private View mapView;

  private View recordView;

  private View repairView;

  @UiThread
  public QueryDetailFragment_ViewBinding(final QueryDetailFragment target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_query_detail, "field 'mToolBar'", BaseToolBar.class);
    target.mTabIndicatorView = Utils.findRequiredViewAsType(source, R.id.tab_query_detail, "field 'mTabIndicatorView'", TabIndicatorView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.lv_query_detail, "field 'mListView'", ListView.class);
    // Reused for each of the four clickable views in turn; the field assignments copy it out
    // before it is reassigned.
    View view;
    // The description string names the field and both methods, so a missing view produces an error
    // that names every binding that depends on it.
    view = Utils.findRequiredView(source, R.id.tv_query_detail_submit, "field 'mSubmitTV', method 'showSubmit', and method 'onTouch'");
    // castView checks the type: the submit view is bound as a TextView, while map, record and
    // repair are bound as AppCompatTextView.
    target.mSubmitTV = Utils.castView(view, R.id.tv_query_detail_submit, "field 'mSubmitTV'", TextView.class);
    submitView = view;
    // The debouncing listener drops a click that arrives in the same frame as another debounced
    // click, so a quick double tap calls showSubmit only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSubmit();
      }
    });
    // If the fragment's onTouch returns true, the view consumes the touch and the click listener
    // above never fires.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View p0, MotionEvent p1) {
        // The lint suppression covers a touch listener that does not call performClick itself.
        return target.onTouch(p0, p1);
      }
    });
    // Same pattern as the submit view: a debounced click to map and touches to onTouch.
    view = Utils.findRequiredView(source, R.id.tv_query_detail_map, "field 'mMapTV', method 'map', and method 'onTouch'");
    target.mMapTV = Utils.castView(view, R.id.tv_query_detail_map, "field 'mMapTV'", AppCompatTextView.class);
    mapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.map();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    // The record view is bound like the others; its click calls record.
    view = Utils.findRequiredView(source, R.id.tv_query_detail_record, "field 'mRecordTV', method 'record', and method 'onTouch'");
    target.mRecordTV = Utils.castView(view, R.id.tv_query_detail_record, "field 'mRecordTV'", AppCompatTextView.class);
    recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.record();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    // The repair view is the last of the four; its click calls repair.
    view = Utils.findRequiredView(source, R.id.tv_query_detail_repair, "field 'mRepairTV', method 'repair', and method 'onTouch'");
    target.mRepairTV = Utils.castView(view, R.id.tv_query_detail_repair, "field 'mRepairTV'", AppCompatTextView.class);
    repairView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.repair();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QueryDetailFragment target = this.target;
    // A second unbind throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mTabIndicatorView = null;
    target.mListView = null;
    target.mSubmitTV = null;
    target.mMapTV = null;
    target.mRecordTV = null;
    target.mRepairTV = null;

    // Both listeners are removed from each saved view, because the anonymous listeners hold the
    // fragment and would keep it reachable from the views.
    submitView.setOnClickListener(null);
    submitView.setOnTouchListener(null);
    submitView = null;
    mapView.setOnClickListener(null);
    mapView.setOnTouchListener(null);
    mapView = null;
    recordView.setOnClickListener(null);
    recordView.setOnTouchListener(null);
    recordView = null;
    repairView.setOnClickListener(null);
    repairView.setOnTouchListener(null);
    repairView = null;
  }
}
