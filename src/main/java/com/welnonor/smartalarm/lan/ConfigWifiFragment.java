/*
 * Lists nearby Wi-Fi networks and turns a chosen network name and password into an encrypted
 * string shown as a QR code. Each onResume reloads the list from WifiManager through WifiScanner,
 * dropping networks without a name and sorting the rest by signal strength. Tapping a row opens a
 * password dialog, and the custom button opens a dialog for typing both a name and a password.
 * Both paths end in showQrCodeDialog, which encrypts with ConfigEncryptor. The QR bitmap is saved
 * through a permission check and MediaStore, and permission results are passed to the shared
 * PermissionHelper.
 */
package com.welnonor.smartalarm.lan;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;
import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.PasswordDialog;
import com.welnonor.smartalarm.frame.widget.ConfigWifiCustomDialog;
import com.welnonor.smartalarm.frame.widget.QrCodeDialog;
import com.welnonor.smartalarm.util.WifiScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 添加wifi
 */
public class ConfigWifiFragment extends BaseFragment {

    @BindView(R.id.lv_config_wifi)
    ListView mListView;
    @BindView(R.id.view_config_wifi_empty)
    View mEmptyView;

    /**
     * wifi列表adapter
     */
    private BaseListAdapter<ScanResult> scanAdapter;

    /**
     * 权限管理
     */
    private PermissionHelper permissionHelper;

    private void initListView() {
        // The adapter starts empty, and rows appear only after refreshScanResults fills it.
        scanAdapter = new BaseListAdapter<ScanResult>(getContext(), new ArrayList<ScanResult>(), R.layout.item_conifg_wifi_list) {
            @Override
            protected void convert(ViewHolder2 holder, ScanResult item, int position) {
                holder.setText(R.id.tv_config_wifi_title, item.SSID);
                ImageView levelIV = (ImageView) holder.getView(R.id.iv_config_wifi_level);
                // Signal strength is split into five buckets. Any value not matched below falls
                // back to the weakest icon.
                int level = WifiManager.calculateSignalLevel(item.level, 5);
                // calculateSignalLevel with 5 levels gives 0 to 4, so levels 1 and 0 both get
                // ic_wifi_level_1.
                if (level == 4) {
                    levelIV.setImageResource(R.drawable.ic_wifi_level_4);
                } else if (level == 3) {
                    levelIV.setImageResource(R.drawable.ic_wifi_level_3);
                } else if (level == 2) {
                    levelIV.setImageResource(R.drawable.ic_wifi_level_2);
                } else {
                    levelIV.setImageResource(R.drawable.ic_wifi_level_1);
                }
            }
        };
        mListView.setAdapter(scanAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> onScanItemClick(parent, view, position, id));
        // When there are no rows, the list shows mEmptyView in their place.
        mListView.setEmptyView(mEmptyView);
    }

    /**
     * Wifi列表点击事件
     *
     * @param parent   该view所在的parent view
     * @param view     点击的view
     * @param position 点击的位置
     * @param id       点击的item对应的ID
     */
    private void onScanItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes the adapter's current data, which is the sorted list last set by
        // refreshScanResults.
        ScanResult scanResult = scanAdapter.getItem(position);
        showPasswordDialog(scanResult);
    }

    /**
     * dialog 保存按钮点击事件
     *
     * @param dialog 二维码弹窗
     * @param bitmap 二维码bitmap
     */
    private void dismissAndSave(QrCodeDialog dialog, Bitmap bitmap) {
        dialog.dismiss();
        saveBitmapWithPermission(bitmap);
    }

    /**
     * 刷新当前扫描到的WIFI列表
     */
    private void refreshScanResults() {
        // Without an attached context nothing happens, and the current list stays as it is.
        if (getContext() != null && getContext().getApplicationContext() != null) {
            WifiManager wifiManager = (WifiManager) getContext()
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final List<ScanResult> scanResults = WifiScanner.getScanResults(wifiManager, true);
            final List<ScanResult> resultClear = new ArrayList<>();
            // A null result leaves the adapter unchanged, while an empty list clears it.
            if (scanResults != null) {
                for (ScanResult scanResult : scanResults) {
                    // Entries with an empty SSID are dropped, so every row has a title.
                    if (!TextUtils.isEmpty(scanResult.SSID)) {
                        resultClear.add(scanResult);
                    }
                }
                // The sort uses four buckets, coarser than the five used for icons, and puts
                // stronger buckets first. Collections.sort is stable, so networks in the same
                // bucket keep scanner order. For example, buckets 3 and 1 compare as 1 - 3 = -2,
                // which places the bucket-3 network first.
                Collections.sort(resultClear, (o1, o2) -> {
                    int level1 = WifiManager.calculateSignalLevel(o1.level, 4);
                    int level2 = WifiManager.calculateSignalLevel(o2.level, 4);
                    return level2 - level1;
                });
                // Clearing and then adding replaces the whole list on each refresh.
                scanAdapter.clear();
                scanAdapter.addAll(resultClear);
            }
        }
    }

    /**
     * 检查存储目录权限
     *
     * @param bitmap 二维码bitmap
     */
    private void saveBitmapWithPermission(Bitmap bitmap) {
        // Saves at once when storage permission is held. Otherwise it reuses a helper created
        // once, whose callback is replaced on each call, so a grant saves the latest bitmap and a
        // denial saves nothing.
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
        // A null or empty URI from insertImage means storing failed and picks the failure toast.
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
     * 弹出输入框dialog，输入wifi密码
     *
     * @param scanResult wifi信息，包括名称和加密类型
     */
    private void showPasswordDialog(ScanResult scanResult) {
        // A null scan result opens no dialog.
        if (scanResult == null) {
            return;
        }
        if (getContext() != null) {
            new PasswordDialog(getContext(), getString(R.string.config_wifi_dialog_pass_hint), true, false)
                    .setListener(new PasswordDialog.PasswordDialogListener() {
                        @Override
                        public void onConfirm(PasswordDialog dialog, String password) {
                            // The SSID from the tapped row is paired with the password exactly as
                            // typed, even when it is empty.
                            dialog.dismiss();
                            showQrCodeDialog(scanResult.SSID, password);
                        }

                        @Override
                        public void onCancel(PasswordDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * 弹出二维码dialog
     *
     * @param name 名称
     * @param pass 密码
     */
    private void showQrCodeDialog(String name, String pass) {
        // The ciphertext is computed and logged before the context check, so this happens even
        // when no dialog opens.
        String encrypt = ConfigEncryptor.encryptWifiConfig(name, pass);
        logger.debug("密文 [" + encrypt + "]");
        if (getContext() != null) {
            String wifiStr = "[WIFI：" + name + "]";
            new QrCodeDialog(getContext(),
                    getString(R.string.config_device_tab_wifi),
                    getString(R.string.config_wifi_dialog_title) + "\n" + wifiStr,
                    encrypt)
                    .setOnSaveListener((dialog, bitmap) -> dismissAndSave(dialog, bitmap))
                    .show();
        }
    }

    /**
     * 返回键处理，关闭所在页面
     */
    @Override
    public boolean onBackPressed() {
        // Finishes the host activity when the fragment is attached, then returns the base class's
        // result.
        if (getActivity() != null) {
            getActivity().finish();
        }
        return super.onBackPressed();
    }

    /**
     * 手动添加wifi
     */
    @OnClick(R.id.tv_config_wifi_custom)
    void custom() {
        if (getContext() != null) {
            ConfigWifiCustomDialog configWifiCustomDialog = new ConfigWifiCustomDialog(getContext());
            configWifiCustomDialog.setListener(new ConfigWifiCustomDialog.Listener() {
                @Override
                public void onCancel(ConfigWifiCustomDialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(ConfigWifiCustomDialog dialog, String name, String pass) {
                    // An empty name keeps the dialog open: the toast shows and the method returns
                    // before dismiss, so the user can correct the name. An empty password is
                    // accepted.
                    if (TextUtils.isEmpty(name)) {
                        showToast(getString(R.string.config_wifi_add_custom_empty_tip));
                        return;
                    }
                    dialog.dismiss();
                    showQrCodeDialog(name, pass);
                }
            }).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rebuilds the list each time the page comes back to the foreground.
        refreshScanResults();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config_wifi, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before onResume calls refreshScanResults, and onActivityCreated
        // runs earlier in the fragment lifecycle.
        initListView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results only once a request has created the helper.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
