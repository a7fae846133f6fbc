/*
 * Lets the user pick a network type and an addressing mode, optionally enter an IP address, mask
 * and gateway, and turns the choice into an encrypted string shown in a QR code dialog. initViews
 * restores the last choices from SettingsStore and keeps them stored as the spinners change.
 * confirmC checks the three addresses only when the mode spinner is at position 1, saves them,
 * encrypts the settings through ConfigEncryptor and opens QrCodeDialog. Saving the QR bitmap goes
 * through dismissAndSave, then a storage-permission check, then MediaStore. A pending permission
 * request is finished when onRequestPermissionsResult passes the result to the shared
 * PermissionHelper.
 */
package com.welnonor.smartalarm.lan;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.widget.QrCodeDialog;
import com.welnonor.smartalarm.util.SettingsStore;

/**
 * 网络配置页面
 */
public class ConfigNetworkFragment extends BaseFragment {
    /**
     * 网络类型选择器
     */
    @BindView(R.id.sp_config_network_type)
    AppCompatSpinner mNetworkSpinner;
    /**
     * 网络模式选择器
     */
    @BindView(R.id.sp_config_network_mode)
    AppCompatSpinner mModeSpinner;

    /**
     * IP输入框
     */
    @BindView(R.id.et_config_network_ip)
    EditText mIpET;
    /**
     * 子网掩码输入框
     */
    @BindView(R.id.et_config_network_mask)
    EditText mMaskET;
    /**
     * 网关输入框
     */
    @BindView(R.id.et_config_network_gateway)
    EditText mGatewayET;

    /**
     * 权限管理
     */
    private PermissionHelper permissionHelper;

    /**
     * The address fields start disabled, so they stay read-only until the mode listener runs, but
     * they still show the saved strings.
     */
    private void initViews() {
        mIpET.setEnabled(false);
        mMaskET.setEnabled(false);
        mGatewayET.setEnabled(false);

        mIpET.setText(SettingsStore.getString("config_network_ip"));
        mMaskET.setText(SettingsStore.getString("config_network_mask"));
        mGatewayET.setText(SettingsStore.getString("config_network_gateway"));


        // Each selection is stored at once as its position, so the spinner reopens at the same
        // item even if confirm is never pressed.
        mNetworkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingsStore.putInt("config_network_network", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingsStore.putInt("config_network_mode", position);
                // Position 0 locks the three address fields and greys them with text_light, and
                // any other position unlocks them with text_title; for example, choosing position
                // 1 enables all three in the title colour.
                mIpET.setEnabled(position == 0 ? false : true);
                mMaskET.setEnabled(position == 0 ? false : true);
                mGatewayET.setEnabled(position == 0 ? false : true);

                mIpET.setTextColor(position == 0 ? getResources().getColor(R.color.text_light) : getResources().getColor(R.color.text_title));
                mMaskET.setTextColor(position == 0 ? getResources().getColor(R.color.text_light) : getResources().getColor(R.color.text_title));
                mGatewayET.setTextColor(position == 0 ? getResources().getColor(R.color.text_light) : getResources().getColor(R.color.text_title));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The saved positions are restored after the listeners are attached, so the mode listener
        // can apply the enabled state and colours for the restored mode.
        int networkIndex = SettingsStore.getInt("config_network_network");
        mNetworkSpinner.setSelection(networkIndex);
        int modeIndex = SettingsStore.getInt("config_network_mode");
        mModeSpinner.setSelection(modeIndex);
    }


    /**
     * 提交，生成二维码
     */
    @OnClick(R.id.btn_config_network_confirm)
    void confirmC() {
        // Spinner positions become the codes passed to ConfigEncryptor: network position 0 gives 2
        // and any other gives 3; mode position 0 gives 2 and any other gives 1.
        int network = mNetworkSpinner.getSelectedItemPosition() == 0 ? 2 : 3;
        int mode = mModeSpinner.getSelectedItemPosition() == 0 ? 2 : 1;

        String ip = mIpET.getText().toString();
        String mask = mMaskET.getText().toString();
        String gateway = mGatewayET.getText().toString();

        // Only mode position 1 checks the inputs; for other positions the field text is sent as it
        // is, even when empty.
        if (mModeSpinner.getSelectedItemPosition() == 1) {
            if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(mask) || TextUtils.isEmpty(gateway)) {
                showToast(getString(R.string.config_network_input_empty_tip));
                return;
            }
            if (!ip.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")) {
                showToast(getString(R.string.config_network_ip_illegal));
                return;
            }
            // The mask uses the same pattern, so a mask whose first octet is 0 is refused.
            if (!mask.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")) {
                showToast(getString(R.string.config_network_mask_illegal));
                return;
            }
            if (!gateway.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                    "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")) {
                showToast(getString(R.string.config_network_gateway_illegal));
                return;
            }
        }

        // The addresses are saved before encryption and before the context check, so they are kept
        // even when no dialog can be shown.
        SettingsStore.putString("config_network_ip", ip);
        SettingsStore.putString("config_network_mask", mask);
        SettingsStore.putString("config_network_gateway", gateway);

        final String encrypt = ConfigEncryptor.encryptNetworkConfig(network, mode, ip, mask, gateway);
        logger.debug("密文 [" + encrypt + "]");

        if (getContext() != null) {
            StringBuilder desc = new StringBuilder();
            // The description indexes the type and mode string arrays by the selected positions,
            // so each array needs at least as many entries as its spinner; the IP is added only
            // for mode position 1.
            desc.append(getResources().getStringArray(R.array.config_network_type_array)[mNetworkSpinner.getSelectedItemPosition()]).
                    append("  ").
                    append(getResources().getStringArray(R.array.config_network_mode_array)[mModeSpinner.getSelectedItemPosition()]);
            if (mModeSpinner.getSelectedItemPosition() == 1) {
                desc.append("  IP:").append(ip);
            }
            new QrCodeDialog(getContext(),
                    getString(R.string.config_device_tab_network),
                    getString(R.string.config_network_dialog_title) + "\n[" + desc.toString() + "]",
                    encrypt)
                    .setOnSaveListener((dialog, bitmap) -> dismissAndSave(dialog, bitmap))
                    .show();
        }
    }

    /**
     * dialog 保存按钮点击事件
     *
     * @param dialog 二维码弹窗
     * @param bitmap 二维码bitmap
     */
    private void dismissAndSave(QrCodeDialog dialog, Bitmap bitmap) {
        // The dialog is dismissed first, so it is already gone while the save waits for a
        // permission prompt.
        dialog.dismiss();
        saveBitmapWithPermission(bitmap);
    }

    /**
     * 检查存储目录权限
     *
     * @param bitmap 二维码bitmap
     */
    private void saveBitmapWithPermission(Bitmap bitmap) {
        // With permission already held the image is saved at once. Otherwise the helper is created
        // once and reused, and its callback is replaced on each call, so a grant saves the bitmap
        // from the latest request and a denial saves nothing and shows no message.
        if (PermissionHelper.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveBitmapToGallery(bitmap);
        } else {
            if (permissionHelper == null) {
                permissionHelper = new PermissionHelper(this);
            }
            permissionHelper.setCallback(new PermissionCallback() {
                @Override
                public String getPermission() {
                    return Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }

                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        saveBitmapToGallery(bitmap);
                    }
                }
            }).request(getActivity());
        }
    }

    /**
     * 保存二维码图片到相册
     *
     * @param bitmap 二维码bitmap
     */
    private void saveBitmapToGallery(Bitmap bitmap) {
        // insertImage returns the new image's URI as a string, or null when storing fails; isEmpty
        // covers both null and empty and so picks the failure toast.
        final String edUrl = MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                bitmap, "WIFI", "WIFI Config");
        logger.debug(edUrl);
        if (!TextUtils.isEmpty(edUrl)) {
            Toast.makeText(getContext(), getString(R.string.qr_code_dialog_save_succeed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getString(R.string.qr_code_dialog_save_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 返回键处理，关闭所在页面
     */
    @Override
    public boolean onBackPressed() {
        // Finishes the host activity when the fragment is attached, then still returns the base
        // class's result.
        if (getActivity() != null) {
            getActivity().finish();
        }
        return super.onBackPressed();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_config_network, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews uses the view fields, so it runs here, after onCreateView has inflated the
        // layout.
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper exists only once a request was needed; before that, results go only to the
        // base class.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
