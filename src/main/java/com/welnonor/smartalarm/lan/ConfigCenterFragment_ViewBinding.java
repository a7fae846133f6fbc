/*
 * Connects ConfigCenterFragment's view fields to views in the inflated layout and routes
 * confirm-button clicks to confirmC. unbind undoes both: it clears the fields, removes the click
 * listener and drops the fragment reference. A second unbind call throws, because the reference is
 * already gone.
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

public class ConfigCenterFragment_ViewBinding implements Unbinder {
  private ConfigCenterFragment target;

  /**
   * Kept so unbind can detach the click listener from the same button.
   */
  private View confirmView;

  @UiThread
  public ConfigCenterFragment_ViewBinding(final ConfigCenterFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing from the layout or the view has another type; the quoted text
    // names the field in that error.
    target.mNetworkSpinner = Utils.findRequiredViewAsType(source, R.id.sp_config_center_type, "field 'mNetworkSpinner'", AppCompatSpinner.class);
    target.mUserIdET = Utils.findRequiredViewAsType(source, R.id.et_config_center_user_id, "field 'mUserIdET'", EditText.class);
    target.mIdSpinner = Utils.findRequiredViewAsType(source, R.id.sp_config_center_id, "field 'mIdSpinner'", AppCompatSpinner.class);
    target.mIpET = Utils.findRequiredViewAsType(source, R.id.et_config_center_ip, "field 'mIpET'", EditText.class);
    target.mPortET = Utils.findRequiredViewAsType(source, R.id.et_config_center_port, "field 'mPortET'", EditText.class);
    target.mStreamIpET = Utils.findRequiredViewAsType(source, R.id.et_config_center_stream_ip, "field 'mStreamIpET'", EditText.class);
    target.mStreamPortET = Utils.findRequiredViewAsType(source, R.id.et_config_center_stream_port, "field 'mStreamPortET'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_config_center_confirm, "method 'confirmC'");
    confirmView = view;
    // DebouncingOnClickListener ignores rapid repeated clicks, so a quick double tap runs confirmC
    // once.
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
    ConfigCenterFragment target = this.target;
    // The reference is cleared before the fields, so any later call fails here instead of touching
    // a released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNetworkSpinner = null;
    target.mUserIdET = null;
    target.mIdSpinner = null;
    target.mIpET = null;
    target.mPortET = null;
    target.mStreamIpET = null;
    target.mStreamPortET = null;

    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
