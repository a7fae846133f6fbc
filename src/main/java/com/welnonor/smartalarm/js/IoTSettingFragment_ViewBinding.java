/*
 * Binds the view fields of IoTSettingFragment and releases them again. The constructor looks up
 * each view by id under source and casts it to the field's type. unbind clears the same six fields
 * and refuses to run a second time.
 */
package com.welnonor.smartalarm.js;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

public class IoTSettingFragment_ViewBinding implements Unbinder {
  private IoTSettingFragment target;

  @UiThread
  public IoTSettingFragment_ViewBinding(IoTSettingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at once if the id is missing or the view has another type; the
    // quoted field name is used in that error message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tb_iot, "field 'mToolbar'", BaseToolBar.class);
    target.mIPEt = Utils.findRequiredViewAsType(source, R.id.et_iot_setting_ip, "field 'mIPEt'", EditText.class);
    target.mPortEt = Utils.findRequiredViewAsType(source, R.id.et_iot_setting_port, "field 'mPortEt'", EditText.class);
    target.mUserEt = Utils.findRequiredViewAsType(source, R.id.et_iot_setting_user, "field 'mUserEt'", EditText.class);
    target.mPassEt = Utils.findRequiredViewAsType(source, R.id.et_iot_setting_pass, "field 'mPassEt'", EditText.class);
    target.mSwitchCompat = Utils.findRequiredViewAsType(source, R.id.sc_iot_setting, "field 'mSwitchCompat'", SwitchCompat.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IoTSettingFragment target = this.target;
    // target was cleared by the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mIPEt = null;
    target.mPortEt = null;
    target.mUserEt = null;
    target.mPassEt = null;
    target.mSwitchCompat = null;
  }
}
