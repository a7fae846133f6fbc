/*
 * Shows one device's details and offers three actions on it: save a local custom name, clear its
 * stored command password, and send a reboot command. onCreate reads the device id from the "tid"
 * argument. onActivityCreated then calls loadDeviceInfo, which needs both that id and the bound
 * views. loadDeviceInfo fills the name, id and version from the device caches, then fills the
 * custom name from SettingsStore. Touches on the bound text views play a short press animation.
 * Clicks on restart, clear and confirm are routed by view id to the matching action.
 */
package com.welnonor.smartalarm.device;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.view.PasswordDialog;
import com.welnonor.smartalarm.util.SettingsStore;
import com.google.android.material.snackbar.Snackbar;

public class DeviceSettingFragment extends BaseFragment {

    @BindView(R.id.tb_device_setting)               BaseToolBar     mToolbar;
    @BindView(R.id.tv_device_setting_name)          TextView        mNameTV;
    @BindView(R.id.tv_device_setting_tid)           TextView        mTidTV;
    @BindView(R.id.tv_device_setting_version)       TextView        mVersionTV;
    @BindView(R.id.et_device_setting_custom)        EditText        mEditText;
    @BindView(R.id.tv_device_setting_restart_tip)   TextView        mRestartTV;
    @BindView(R.id.tv_device_setting_clear_tip)     TextView        mClearTV;
    @BindView(R.id.tv_device_setting_confirm)       TextView        mConfirmTV;

    /**
     * Looked up from the ThingsManager cache in loadDeviceInfo; null when the device is not
     * cached, in which case the clear-password action does nothing.
     */
    private Things   things;
    private String   deviceTid;

    /**
     * Returns early when the fragment has no view, because the Snackbar needs a view to anchor to;
     * the password is cleared only if the user taps the Snackbar action before it hides.
     */
    private void showClearPasswordTip(){
        if(getView() == null) return;

        Snackbar.make(getView(),
                getString(R.string.device_detail_clear_control_password_tip),
                Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.device_detail_clear_control_password), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the password on the cached Things object held since
                        // loadDeviceInfo ran.
                        if (things != null) things.setCmdPassword(null);
                    }
                })
                .show();
    }

    /**
     * The key is "deviceCustomName" plus the device id, so each device keeps its own entry; for id
     * "A1" the key is "deviceCustomNameA1". Input is trimmed, an empty name is stored as is, and
     * loadDeviceInfo reads it back with the same key.
     */
    private void saveCustomName() {
        String customName = mEditText.getText().toString().trim();
        SettingsStore.putString("deviceCustomName" + deviceTid, customName);
        showToast(getString(R.string.device_setting_confirm_tip));
    }

    private void loadDeviceInfo(){
        // When the device is not in the cache, the name, id and version views keep their layout
        // text, but the custom name below is still loaded.
        things = ThingsManager.getInstance().getThingsCache().get(deviceTid);
        if(things != null) {
            mNameTV.setText(things.getOriginName());
            mTidTV.setText(deviceTid);

            // Each link of detail, runtime and profile is null-checked before the version is read,
            // so a partly filled detail leaves the version view unchanged.
            if (DeviceManager.getInstance().getDetail(things) != null && DeviceManager.getInstance().getDetail(things).getRuntime() != null
                    && DeviceManager.getInstance().getDetail(things).getRuntime().getProfile() != null) {
                String version = DeviceManager.getInstance().getDetail(things).getRuntime().getProfile().getVer();
                mVersionTV.setText(version);
            }
        }

        String name = SettingsStore.getString("deviceCustomName" + deviceTid);
        mEditText.setText(name);
    }

    /**
     * The id is stored under "tid", the same key onCreate reads back.
     */
    public static DeviceSettingFragment newInstance(String tid){
        DeviceSettingFragment fragment = new DeviceSettingFragment();
        Bundle               bundle    = new Bundle();
        bundle.putString("tid", tid);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a comma-separated message of device id, two empty fields, "cmd", "reboot" and the
     * user's input, sent on the "im" channel; for id "A1" and input "1234" it is
     * "A1,,cmd,reboot,1234". The success toast follows the push at once, not a reply from the
     * device.
     */
    private void sendRestart(String runInfo){
        ThingsSDK.pushMessage(deviceTid+",,cmd,reboot," + runInfo, "im");
        showToast(getString(R.string.device_setting_restart_send_succeed));
    }

    /**
     * An empty input keeps the dialog open and repeats the hint; otherwise the dialog is dismissed
     * before the reboot message is sent.
     */
    private void showRestartDialog(){
        new PasswordDialog(getHostContext(),
                getString(R.string.device_setting_restart_hint),
                true,
                false)
        .setListener(new PasswordDialog.PasswordDialogListener() {
            @Override
            public void onConfirm(PasswordDialog dialog, String input) {
                if(TextUtils.isEmpty(input)){
                    showToast(getString(R.string.device_setting_restart_hint));
                } else {
                    dialog.dismiss();
                    sendRestart(input);
                }
            }

            @Override
            public void onCancel(PasswordDialog dialog) {
                dialog.dismiss();
            }
        })
        .show();
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_setting, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments deviceTid stays null, and the later cache and settings lookups use
        // null.
        if (getArguments() != null)
            deviceTid = getArguments().getString("tid");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setToolbarTitle(getString(R.string.device_setting_title));

        // Runs here because the views are bound and deviceTid was set in onCreate.
        loadDeviceInfo();

        EventTracker.getInstance().track(217);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Only ACTION_DOWN starts a 200 ms scale to 94% and back. Returning false leaves the event
     * unconsumed, so the click listeners on restart, clear and confirm still fire.
     */
    @OnTouch({ R.id.tv_device_setting_name,  R.id.tv_device_setting_tid, R.id.tv_device_setting_version,
            R.id.tv_device_setting_restart_tip, R.id.tv_device_setting_clear_tip, R.id.tv_device_setting_confirm})
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ObjectAnimator
                        .ofPropertyValuesHolder(view,
                                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.94f, 1.0f),
                                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.94f, 1.0f))
                        .setDuration(200)
                        .start();
                break;

        }
        return false;
    }

    /**
     * The three ids are checked in turn and each maps to exactly one action.
     */
    @OnClick({R.id.tv_device_setting_restart_tip, R.id.tv_device_setting_clear_tip, R.id.tv_device_setting_confirm})
    public void onClick(View view) {
        if(view.getId() == R.id.tv_device_setting_clear_tip){
            showClearPasswordTip();
        } else if (view.getId() == R.id.tv_device_setting_confirm){
            saveCustomName();
        } else if (view.getId() == R.id.tv_device_setting_restart_tip){
            showRestartDialog();
        }
    }

}
