/*
 * Shows a WiFi setup dialog with a name field and a password field and passes what was typed to a
 * caller-supplied Listener when confirm is tapped. Cancel only notifies the listener. The dialog
 * never closes itself, so the listener gets the dialog and must dismiss it.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;

/**
 * 自定义WiFi配置对话框
 */
public class ConfigWifiCustomDialog extends AlertDialog implements View.OnClickListener {
    private Listener listener;
    private EditText wifiNameEdit;
    private EditText passwordEdit;

    public ConfigWifiCustomDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is inflated with no parent, so its root layout size is not applied. The
        // window width is forced to full screen below instead.
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_config_wifi_custom, null);
        setView(rootView);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 强制设置对话框的宽高
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 需要将所改变的参数值设置回去
        getWindow().setAttributes(params);
        wifiNameEdit = (EditText)rootView.findViewById(R.id.et_wifi_name);
        passwordEdit = (EditText)rootView.findViewById(R.id.et_wifi_password);
        rootView.findViewById(R.id.tv_succeed_dialog_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_succeed_dialog_confirm).setOnClickListener(this);
    }

    /**
     * Returns this so the call can be chained, as in new
     * ConfigWifiCustomDialog(context).setListener(l).show(). A null listener makes both buttons do
     * nothing.
     */
    public ConfigWifiCustomDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Neither branch calls dismiss, so the dialog stays open until the listener closes it.
        switch (view.getId()) {
            case R.id.tv_succeed_dialog_cancel:
                if (null != listener)
                    listener.onCancel(this);
                break;
            case R.id.tv_succeed_dialog_confirm:
                if (null != listener) {
                    // The name is trimmed, so a name made only of spaces reaches the listener as
                    // an empty string. The password is passed exactly as typed.
                    String wifiName = wifiNameEdit.getText().toString().trim();
                    String password = passwordEdit.getText().toString();
                    listener.onConfirm(this, wifiName, password);
                }
                break;
        }
    }

    public interface Listener {
        void onConfirm(ConfigWifiCustomDialog dialog, String wifiName, String password);

        void onCancel(ConfigWifiCustomDialog dialog);
    }
}
