/*
 * Binds MapFragment's four annotated view fields to views found by id in the fragment's root view,
 * and sets them back to null on unbind.
 */
package com.welnonor.smartalarm.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps2d.MapView;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class MapFragment_ViewBinding implements Unbinder {
  private MapFragment target;

  /**
   * Each lookup requires the id to exist and the view to have the stated type; if it does not, the
   * quoted field name appears in the error.
   */
  @UiThread
  public MapFragment_ViewBinding(MapFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_map, "field 'mToolbar'", BaseToolBar.class);
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.mv_map, "field 'mMapView'", MapView.class);
    target.mAddressTV = Utils.findRequiredViewAsType(source, R.id.tv_map_address, "field 'mAddressTV'", TextView.class);
    target.mMarkerIV = Utils.findRequiredViewAsType(source, R.id.iv_map_marker, "field 'mMarkerIV'", ImageView.class);
  }

  /**
   * May succeed only once: the target reference is cleared before the fields, and a second call
   * throws IllegalStateException.
   */
  @CallSuper
  @Override
  public void unbind() {
    MapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mMapView = null;
    target.mAddressTV = null;
    target.mMarkerIV = null;
  }
}
