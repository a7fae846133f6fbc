/*
 * Shows a form for the config-center address and port, the stream address and port, and a user id,
 * plus two spinners, and fills it from SettingsStore. On confirm it checks the input, saves it,
 * encodes it with ConfigEncryptor and shows the result as a QR code in a dialog. Spinner choices
 * are written to SettingsStore as soon as they change, while the text fields are saved only when
 * confirm passes its checks. Saving the QR image checks the write-storage permission and, if it is
 * missing, requests it through a PermissionHelper kept in a field so that
 * onRequestPermissionsResult can forward the answer to it.
 */
package com.welnonor.smartalarm.lan;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.widget.QrCodeDialog;
import com.welnonor.smartalarm.util.SettingsStore;

public class ConfigCenterFragment extends BaseFragment {

    private static final String IP_REGEX = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

    @BindView(R.id.et_config_center_ip)
    EditText mIpET;
    @BindView(R.id.et_config_center_port)
    EditText mPortET;
    @BindView(R.id.et_config_center_stream_ip)
    EditText mStreamIpET;
    @BindView(R.id.et_config_center_stream_port)
    EditText mStreamPortET;
    @BindView(R.id.et_config_center_user_id)
    EditText mUserIdET;
    @BindView(R.id.sp_config_center_id)
    AppCompatSpinner mIdSpinner;
    @BindView(R.id.sp_config_center_type)
    AppCompatSpinner mNetworkSpinner;

    /**
     * Holds only the most recently created helper, so onRequestPermissionsResult forwards each
     * answer to the latest request.
     */
    private PermissionHelper permissionRequester;

    /**
     * Runs from onActivityCreated, after onCreateView has inflated the layout, so the bound fields
     * can be filled here.
     */
    private void initViews() {
        mIpET.setText(SettingsStore.getString("config_center_ip"));
        mPortET.setText(SettingsStore.getString("config_center_port"));
        mStreamPortET.setText(SettingsStore.getString("config_center_stream_port"));
        mStreamIpET.setText(SettingsStore.getString("config_center_stream_ip"));
        mUserIdET.setText(SettingsStore.getString("config_center_user_id"));
        // The listeners are set before the stored positions are restored below, so restoring a
        // selection may write the same position back to SettingsStore.
        mNetworkSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingsStore.putInt("config_center_network", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SettingsStore.putInt("config_center_id", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The stored positions are used directly as spinner indexes, so they must fall within the
        // spinner's entries.
        int networkIndex = SettingsStore.getInt("config_center_network");
        mNetworkSpinner.setSelection(networkIndex);

        int idIndex = SettingsStore.getInt("config_center_id");
        mIdSpinner.setSelection(idIndex);

        mPortET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the port at the highest port number: typing "70000" parses to 70000, so the
                // text becomes "65535". That setText fires this watcher again, but 65535 is not
                // above the limit, so it stops there.
                String input = s.toString();
                if (!TextUtils.isEmpty(input)) {
                    if (Integer.parseInt(input) > 65535) {
                        mPortET.setText(String.valueOf(65535));
                    }
                }
            }
        });
        mStreamPortET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same cap as the main port: any value above 65535 is replaced by 65535, and the
                // repeated callback then leaves it alone.
                String input = s.toString();
                if (!TextUtils.isEmpty(input)) {
                    if (Integer.parseInt(input) > 65535) {
                        mStreamPortET.setText(String.valueOf(65535));
                    }
                }
            }
        });
    }

    /**
     * Used as the QR dialog's save listener; the dialog is dismissed before the save, and any
     * permission prompt, begins.
     */
    private void saveQrAfterDialog(QrCodeDialog dialog, Bitmap bitmap) {
        dialog.dismiss();
        saveBitmapWithPermission(bitmap);
    }

    /**
     * A new helper is created for each request. Its callback keeps the bitmap from the call that
     * created it, and saves only if the permission is granted.
     */
    private void saveBitmapWithPermission(Bitmap bitmap) {
        if (PermissionHelper.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveBitmapToGallery(bitmap);
        } else {
            permissionRequester = new PermissionHelper(this);
            permissionRequester
                    .setCallback(new PermissionCallback() {
                        @Override
                        public String getPermission() {
                            return Manifest.permission.WRITE_EXTERNAL_STORAGE;
                        }

                        @Override
                        public void onResult(boolean isSucceed) {
                            if (isSucceed) {
                                saveBitmapToGallery(bitmap);
                            }
                        }
                    })
                    .request(getActivity());
        }
    }

    private void saveBitmapToGallery(Bitmap bitmap) {
        // insertImage returns the new image's URI as a string, or null when the insert fails;
        // TextUtils.isEmpty treats null as empty, so a failure shows the failure toast.
        String url = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "WIFI", "WIFI Config");
        if (!TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), getString(R.string.qr_code_dialog_save_succeed), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), getString(R.string.qr_code_dialog_save_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads all five fields and checks them in order, first that none is empty and then that both
     * IPs match IP_REGEX. Only then does it store the values, build the ciphertext and show it as
     * a QR code.
     */
    @OnClick(R.id.btn_config_center_confirm)
    void confirmC() {
        String ip = mIpET.getText().toString();
        String port = mPortET.getText().toString();
        String streamIp = mStreamIpET.getText().toString();
        String streamPort = mStreamPortET.getText().toString();
        String userId = mUserIdET.getText().toString();
        // The ports are checked here only for being non-empty; their upper bound comes from the
        // text watchers in initViews.
        if (TextUtils.isEmpty(ip)
                || TextUtils.isEmpty(port)
                || TextUtils.isEmpty(userId)
                || TextUtils.isEmpty(streamIp)
                || TextUtils.isEmpty(streamPort)) {
            showToast(getString(R.string.config_input_empty_tip));
        } else if (!ip.matches(IP_REGEX) || !streamIp.matches(IP_REGEX)) {
            showToast(getString(R.string.config_network_ip_illegal));
        } else {
            // map spinner positions to the type codes expected by the encoder
            int idInt = 5;
            // For example, the id spinner at position 0 gives 4 and any other position gives 5.
            // The network spinner gives 3 at position 0, 2 at position 1 and 1 otherwise.
            if (mIdSpinner.getSelectedItemPosition() == 0) {
                idInt = 4;
            }
            int ipInt = 1;
            if (mNetworkSpinner.getSelectedItemPosition() == 0) {
                ipInt = 3;
            } else if (mNetworkSpinner.getSelectedItemPosition() == 1) {
                ipInt = 2;
            }
            // Values are saved only after both checks pass, so the store keeps the last input that
            // passed.
            SettingsStore.putString("config_center_ip", ip);
            SettingsStore.putString("config_center_port", port);
            SettingsStore.putString("config_center_stream_ip", streamIp);
            SettingsStore.putString("config_center_stream_port", streamPort);
            SettingsStore.putString("config_center_user_id", userId);
            String text = ConfigEncryptor.encrypt(
                    idInt,
                    ipInt,
                    ip,
                    port,
                    streamIp,
                    streamPort,
                    userId);
            logger.debug("密文 [" + text + "]");
            // Without a context the values are still saved and encoded, but no dialog is shown.
            if (getContext() != null) {
                String[] idArr = getResources().getStringArray(R.array.config_center_id_array);
                String title = getString(R.string.config_center_id);
                // Spinner positions index the same string arrays that hold the spinner labels, so
                // the arrays and spinners must list entries in the same order.
                String idText = idArr[mIdSpinner.getSelectedItemPosition()];
                String[] typeArr = getResources().getStringArray(R.array.config_center_type_array);
                String typeText = typeArr[mNetworkSpinner.getSelectedItemPosition()];

                title = getString(R.string.config_center_dialog_title) +
                        "\n[" +
                        (title + ":" + idText + "  " +
                                typeText + "  " +
                                "IP:" + ip) +
                        "]";

                QrCodeDialog dialog = new QrCodeDialog(
                        getContext(),
                        getString(R.string.config_device_tab_center),
                        title,
                        text);
                dialog.setOnSaveListener((qrDialog, qrBitmap) -> saveQrAfterDialog(qrDialog, qrBitmap))
                        .show();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config_center, container, false);
    }

    /**
     * Finishes the host activity rather than only popping this page, then returns whatever the
     * base class reports.
     */
    @Override
    public boolean onBackPressed() {
        if (this.getActivity() != null) {
            this.getActivity().finish();
        }
        return super.onBackPressed();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards to the latest helper only; a result that arrives before any request has been
        // made is passed to the base class alone.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
