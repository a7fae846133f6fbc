/*
 * Connects QueryMapFragment to its layout. The constructor looks up six required views by id,
 * checks their types and assigns them, then wires the current-location and navigate buttons to the
 * fragment's onClick and onTouch. Each button's view is also kept in a field so unbind can remove
 * its listeners after clearing the fragment's view fields. unbind may run only once.
 */
package com.welnonor.smartalarm.query;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.amap.api.maps2d.MapView;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

/**
 * 查询地图界面
 */
public class QueryMapFragment_ViewBinding implements Unbinder {
  private QueryMapFragment target;

  private View currentView;

  private View navigateView;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public QueryMapFragment_ViewBinding(final QueryMapFragment target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_query_map, "field 'mToolbar'", BaseToolBar.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mv_query_map, "field 'mMapView'", MapView.class);
    target.mAddressTV = Utils.findRequiredViewAsType(source, R.id.tv_query_map_address, "field 'mAddressTV'", TextView.class);
    target.mCenterIV = Utils.findRequiredViewAsType(source, R.id.iv_query_map_center, "field 'mCenterIV'", ImageView.class);
    // One lookup serves the field and both listeners. The description string names all three, for
    // the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.iv_query_map_current, "field 'mCurrentIV', method 'onClick', and method 'onTouch'");
    target.mCurrentIV = Utils.castView(view, R.id.iv_query_map_current, "field 'mCurrentIV'", ImageView.class);
    currentView = view;
    // Clicks pass through a debouncing listener before reaching onClick. Touches go straight to
    // onTouch, whose false return lets the click follow.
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
    view = Utils.findRequiredView(source, R.id.iv_query_map_navigate, "field 'mNavigateIV', method 'onClick', and method 'onTouch'");
    target.mNavigateIV = Utils.castView(view, R.id.iv_query_map_navigate, "field 'mNavigateIV'", ImageView.class);
    navigateView = view;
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
    QueryMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw instead of touching fields that are already
    // cleared.
    this.target = null;

    target.mToolbar = null;
    target.mMapView = null;
    target.mAddressTV = null;
    target.mCenterIV = null;
    target.mCurrentIV = null;
    target.mNavigateIV = null;

    // Removing the listeners stops the views from calling back into the fragment after unbinding.
    currentView.setOnClickListener(null);
    currentView.setOnTouchListener(null);
    currentView = null;
    navigateView.setOnClickListener(null);
    navigateView.setOnTouchListener(null);
    navigateView = null;
  }
}
