/*
 * Connects ConfigNetworkFragment's annotated fields and its confirm handler to views in an
 * inflated layout: the constructor finds each view by id and assigns it to the fragment, and
 * unbind undoes this.
 */
package com.welnonor.smartalarm.lan;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;

public class ConfigNetworkFragment_ViewBinding implements Unbinder {
  private ConfigNetworkFragment target;

  private View confirmView;

  @UiThread
  public ConfigNetworkFragment_ViewBinding(final ConfigNetworkFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the layout has no view with that id or the view has another type, so a
    // missing widget fails at bind time rather than later.
    target.mNetworkSpinner = Utils.findRequiredViewAsType(source, R.id.sp_config_network_type, "field 'mNetworkSpinner'", AppCompatSpinner.class);
    target.mModeSpinner = Utils.findRequiredViewAsType(source, R.id.sp_config_network_mode, "field 'mModeSpinner'", AppCompatSpinner.class);
    target.mIpET = Utils.findRequiredViewAsType(source, R.id.et_config_network_ip, "field 'mIpET'", EditText.class);
    target.mMaskET = Utils.findRequiredViewAsType(source, R.id.et_config_network_mask, "field 'mMaskET'", EditText.class);
    target.mGatewayET = Utils.findRequiredViewAsType(source, R.id.et_config_network_gateway, "field 'mGatewayET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_config_network_confirm, "method 'confirmC'");
    confirmView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap runs confirmC once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmC();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfigNetworkFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNetworkSpinner = null;
    target.mModeSpinner = null;
    target.mIpET = null;
    target.mMaskET = null;
    target.mGatewayET = null;

    // Removing the click listener drops the listener's reference to the fragment.
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
