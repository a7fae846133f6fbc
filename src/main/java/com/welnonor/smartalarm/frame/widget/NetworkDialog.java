/*
 * Inflates the network layout into a full-width AlertDialog and, when a device is given, fills the
 * fields from it. A button tap either reports cancel or reads every field, trimmed, and reports
 * them with the DHCP switch state. Taps do nothing while no listener is set, and neither button
 * dismisses the dialog here.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.lan.entity.LANDevice;

/**
 * Edits a LAN device's network settings (DHCP switch, address, netmask, gateway, two name
 * servers), filled from the device. Neither button dismisses; the listener decides.
 */
public class NetworkDialog extends AlertDialog implements View.OnClickListener {
    private Listener listener;
    private final CompoundButton dhcpSwitch;
    private final EditText addressEdit;
    private final EditText netmaskEdit;
    private final EditText gatewayEdit;
    private final EditText serverEdit;
    private final EditText server2Edit;

    public NetworkDialog(@NonNull Context context, LANDevice device) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_lan_network, null);
        setView(root);
        // The width is set to MATCH_PARENT to widen the dialog past its default width; the height
        // wraps the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        dhcpSwitch = root.findViewById(R.id.sw_network_dialog_dhcp);
        addressEdit = root.findViewById(R.id.et_network_dialog_address);
        netmaskEdit = root.findViewById(R.id.et_network_dialog_netmask);
        gatewayEdit = root.findViewById(R.id.et_network_dialog_gateway);
        serverEdit = root.findViewById(R.id.et_network_dialog_server);
        server2Edit = root.findViewById(R.id.et_network_dialog_server2);
        // With a null device every field keeps the layout's initial content.
        if (device != null) {
            // Any mode other than "dhcp", in any letter case and including null, leaves the switch
            // off.
            dhcpSwitch.setChecked("dhcp".equalsIgnoreCase(device.getMode()));
            addressEdit.setText(device.getAddress());
            netmaskEdit.setText(device.getNetMask());
            gatewayEdit.setText(device.getGateway());
            if (device.getNameServer() != null) {
                // Splits on commas and keeps only the first two entries: "a, b, c" fills the
                // fields with "a" and "b" and drops "c", while a single server leaves the second
                // field empty.
                String[] ns = device.getNameServer().split(",");
                serverEdit.setText(ns.length > 0 ? ns[0].trim() : "");
                server2Edit.setText(ns.length > 1 ? ns[1].trim() : "");
            }
        }
        root.findViewById(R.id.tv_succeed_dialog_cancel).setOnClickListener(this);
        root.findViewById(R.id.tv_succeed_dialog_confirm).setOnClickListener(this);
    }

    public NetworkDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener both buttons do nothing, so the dialog stays open.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_succeed_dialog_cancel) {
            listener.onCancel(this);
        } else if (v.getId() == R.id.tv_succeed_dialog_confirm) {
            listener.onConfirm(this, dhcpSwitch.isChecked(), text(addressEdit), text(netmaskEdit),
                    text(gatewayEdit), text(serverEdit), text(server2Edit));
        }
    }

    /**
     * Trimmed text; an empty field gives "".
     */
    private static String text(EditText e) {
        return e.getText().toString().trim();
    }

    /**
     * Both methods receive the dialog so the listener can dismiss it, which nothing else here
     * does.
     */
    public interface Listener {
        void onConfirm(NetworkDialog dialog, boolean dhcp, String address, String netmask, String gateway,
                       String server, String server2);

        void onCancel(NetworkDialog dialog);
    }
}
