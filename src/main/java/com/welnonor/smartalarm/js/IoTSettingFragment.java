/*
 * Lets the user edit the NB connection settings (IP, port, user, password and an on/off switch)
 * and stores them in the server-side user profile. onResume fills the fields from the NBConfig
 * cached by ThingsManager. The toolbar's right button, wired in onActivityCreated, runs
 * saveSettings. saveSettings checks the four text fields in order, serializes a complete form with
 * Gson, and hands it to uploadSettings as a set-profile request. Only a 200 reply copies that same
 * NBConfig into the cached profile, so the local copy changes only after the server accepts it.
 */
package com.welnonor.smartalarm.js;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.iot.NBConfig;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.google.gson.Gson;

public class IoTSettingFragment extends BaseFragment {

  /**
   * Filled by IoTSettingFragment_ViewBinding when the layout is bound and set back to null by its
   * unbind.
   */
  @BindView(R.id.tb_iot)
  BaseToolBar mToolbar;
  @BindView(R.id.et_iot_setting_ip)
  EditText mIPEt;
  @BindView(R.id.et_iot_setting_port)
  EditText mPortEt;
  @BindView(R.id.et_iot_setting_user)
  EditText mUserEt;
  @BindView(R.id.et_iot_setting_pass)
  EditText mPassEt;
  @BindView(R.id.sc_iot_setting)
  SwitchCompat mSwitchCompat;

  private void onSaveClicked(View v) {
    // 保存到user-profile
    this.saveSettings();
  }

  private void saveSettings() {

    // Each value is trimmed, so a field holding only spaces counts as empty in the checks below.
    String ip = mIPEt.getText().toString().trim();
    String port = mPortEt.getText().toString().trim();
    String user = mUserEt.getText().toString().trim();
    String pass = mPassEt.getText().toString().trim();
    boolean isCheck = mSwitchCompat.isChecked();
    // The checks stop at the first empty field, so only one hint is shown; with IP and port both
    // blank, only the IP hint appears.
    if (TextUtils.isEmpty(ip)) {
      showToast(getString(R.string.personal_setting_iot_ip_hint));
      return;
    } else if (TextUtils.isEmpty(port)) {
      showToast(getString(R.string.personal_setting_iot_port_hint));
      return;
    } else if (TextUtils.isEmpty(user)) {
      showToast(getString(R.string.personal_setting_iot_user_hint));
      return;
    } else if (TextUtils.isEmpty(pass)) {
      showToast(getString(R.string.personal_setting_iot_password_hint));
      return;
    }
    // The same object is passed on with its JSON so the success callback caches exactly what was
    // sent.
    NBConfig d = new NBConfig(ip, port, user, pass, isCheck);
    String json = new Gson().toJson(d);
    uploadSettings(json, d);
  }

  private void uploadSettings(String json, final NBConfig d) {

    showLoading();
    final String subUrl = "/user/set-profile"
      + "?location=priv"
      + "&key=NBConfig"
      + "&value="
      // encoded: okhttp leaves the JSON's { and } raw, which a URL may not hold (RFC 3986)
      + Uri.encode(json);
    // Anonymous request whose callbacks capture d and this fragment; the response is handled
    // inside these overrides, not returned.
    ApiRequest<Object> req = new ApiRequest<Object>(subUrl) {

      @Override
      public void onResponse(int statusCode, String response, String responseBody) {
        super.onResponse(statusCode, response, responseBody);
        // Any other status leaves the cached profile untouched and shows no toast.
        if (statusCode == 200) {
          ThingsManager
            .getInstance()
            .getUserProfile()
            .setNBConfig(d);
          showToast(getString(R.string.personal_setting_iot_save_succeed));
        }
      }

      @Override
      public void onFinish() {
        super.onFinish();
        // Pairs with the showLoading call at the start of uploadSettings.
        hideLoading();
      }
    };
    req.execute();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

  }

  @Override
  public void onInvisible() {
    super.onInvisible();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setToolbarTitle(getString(R.string.personal_item_iot_setting));
    setToolbarRightText(getString(R.string.personal_setting_iot_save));
    // Save is reachable only through this toolbar button, which calls onSaveClicked and then
    // saveSettings.
    setToolbarRightClickListener(this::onSaveClicked);
    initListeners();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_iot_setting, container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so coming back to this screen reloads the cached values over any
    // unsaved edits.
    NBConfig nbConfig = ThingsManager.getInstance().getUserProfile().getNBConfig();
    // With no cached config the fields keep whatever they already hold.
    if (nbConfig == null) {
      return;
    }

    mIPEt.setText(nbConfig.getIp());
    mPortEt.setText(nbConfig.getPort());
    mUserEt.setText(nbConfig.getUser());
    mPassEt.setText(nbConfig.getPassword());
    mSwitchCompat.setChecked(nbConfig.isAble());
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public BaseToolBar getToolBar() {
    return mToolbar;
  }

  private void initListeners() {

  }
}
