/*
 * Wires QueryFragment's nine view fields to its layout and hooks the scan and search views to the
 * fragment's handlers. For both views, clicks go through a debouncing listener to scan or search,
 * and every touch goes to the fragment's onTouch. That method returns false, so clicks still go
 * through. unbind throws if it is called a second time. Otherwise it nulls the fragment's fields,
 * then removes both listeners from the two views it saved.
 */
package com.welnonor.smartalarm.query;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class QueryFragment_ViewBinding implements Unbinder {
  private QueryFragment target;

  /**
   * Holds the same view as mScanIV, so unbind can still reach it after the fragment's field has
   * been nulled.
   */
  private View scanView;

  private View searchView;

  @UiThread
  public QueryFragment_ViewBinding(final QueryFragment target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.tb_query, "field 'mToolBar'", BaseToolBar.class);
    View view;
    // A single lookup serves the field and both listeners; the description names all three, so an
    // error for a missing view lists every binding that needs it.
    view = Utils.findRequiredView(source, R.id.iv_query_scan, "field 'mScanIV', method 'scan', and method 'onTouch'");
    target.mScanIV = Utils.castView(view, R.id.iv_query_scan, "field 'mScanIV'", ImageView.class);
    scanView = view;
    // Debounced, so two taps in the same frame call scan only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scan();
      }
    });
    // QueryFragment's onTouch plays a press animation and returns false, so the click listener
    // above still receives the tap.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    // Plain required lookups: each one throws if its id is missing from the layout or has another
    // type.
    target.mIdET = Utils.findRequiredViewAsType(source, R.id.et_query_id, "field 'mIdET'", EditText.class);
    target.mNameET = Utils.findRequiredViewAsType(source, R.id.et_query_name, "field 'mNameET'", EditText.class);
    target.mAddressET = Utils.findRequiredViewAsType(source, R.id.et_query_address, "field 'mAddressET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_query_search, "field 'mSearchTV', method 'search', and method 'onTouch'");
    target.mSearchTV = Utils.castView(view, R.id.tv_query_search, "field 'mSearchTV'", TextView.class);
    searchView = view;
    // Debounced like the scan view, so one quick double tap opens only one screen from search.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      @SuppressLint("ClickableViewAccessibility")
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
    target.mIdTipTV = Utils.findRequiredViewAsType(source, R.id.tv_query_id, "field 'mIdTipTV'", TextView.class);
    target.mNameTipTV = Utils.findRequiredViewAsType(source, R.id.tv_query_name, "field 'mNameTipTV'", TextView.class);
    target.mAddressTipTV = Utils.findRequiredViewAsType(source, R.id.tv_query_address, "field 'mAddressTipTV'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QueryFragment target = this.target;
    // A second unbind throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mScanIV = null;
    target.mIdET = null;
    target.mNameET = null;
    target.mAddressET = null;
    target.mSearchTV = null;
    target.mIdTipTV = null;
    target.mNameTipTV = null;
    target.mAddressTipTV = null;

    // Removing the listeners drops the anonymous listeners' hold on the fragment; the saved views
    // are nulled after that.
    scanView.setOnClickListener(null);
    scanView.setOnTouchListener(null);
    scanView = null;
    searchView.setOnClickListener(null);
    searchView.setOnTouchListener(null);
    searchView = null;
  }
}
