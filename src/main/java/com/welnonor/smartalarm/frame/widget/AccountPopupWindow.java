/*
 * Edits one saved account in a focusable full-screen popup. setAccount fills the fields from an
 * existing account, or blanks them for a new one. The domain box hides the port field whenever it
 * is checked. Save checks the required fields, copies them into the same account object or a new
 * one, and updates or inserts it in the database. It then closes the popup and tells the listener;
 * cancel also closes the popup and tells the listener.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.UserInfo;

import net.tsz.afinal.FinalDb;

/**
 * Full-screen panel to add a saved account (setAccount(null)) or edit one: server name, address
 * and port (none for a domain login), user name, password, SIM binding. Save writes the account
 * to the database and calls onAccountSaved; cancel calls onCancel.
 */
public class AccountPopupWindow extends PopupWindow {
    public interface AccountPanelListener {
        void onAccountSaved();

        void onCancel();
    }

    private final Context context;
    private final TextView titleView;
    private final EditText serverNameET;
    private final EditText addressET;
    private final EditText portET;
    private final EditText userNameET;
    private final EditText passwordET;
    private final CheckBox domainCB;
    private final CheckBox simCB;
    private AccountPanelListener listener;
    /**
     * The account being edited. Null means save creates a new record; without a setAccount call it
     * stays null.
     */
    private UserInfo account;

    public AccountPopupWindow(Context context) {
        // The last constructor argument makes the popup focusable, so its text fields can take
        // keyboard input.
        super(LayoutInflater.from(context).inflate(R.layout.popup_account, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        View root = getContentView();
        titleView = root.findViewById(R.id.tv_account_title);
        serverNameET = root.findViewById(R.id.et_account_server_name);
        addressET = root.findViewById(R.id.et_account_server_address);
        portET = root.findViewById(R.id.et_account_port);
        userNameET = root.findViewById(R.id.et_account_user_name);
        passwordET = root.findViewById(R.id.et_account_password);
        domainCB = root.findViewById(R.id.cb_account_domain);
        simCB = root.findViewById(R.id.cb_account_sim);
        // Domain logins have no port, so checking the box hides the port field and unchecking it
        // shows the field again.
        domainCB.setOnCheckedChangeListener((button, checked) -> portET.setVisibility(checked ? View.GONE : View.VISIBLE));
        root.findViewById(R.id.btn_account_cancel).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        root.findViewById(R.id.btn_account_save).setOnClickListener(v -> save());
    }

    public void setListener(AccountPanelListener listener) {
        this.listener = listener;
    }

    /**
     * @param account the account to edit, or null for a new one
     */
    public void setAccount(UserInfo account) {
        this.account = account;
        titleView.setText(account == null ? R.string.account_title_add : R.string.account_title_edit);
        serverNameET.setText(account == null ? "" : account.getServerName());
        addressET.setText(account == null ? "" : account.getServerAddress());
        // A stored null port shows as an empty field.
        portET.setText(account == null || account.getPort() == null ? "" : account.getPort());
        userNameET.setText(account == null ? "" : account.getUserName());
        passwordET.setText(account == null ? "" : account.getPasswordName());
        domainCB.setChecked(account != null && account.isDomainLogin());
        simCB.setChecked(account != null && account.isBindSIM());
        // Brings the port field in line with the box even when setChecked did not change the state
        // and so did not call the listener.
        portET.setVisibility(domainCB.isChecked() ? View.GONE : View.VISIBLE);
    }

    private void save() {
        String serverName = serverNameET.getText().toString().trim();
        String address = addressET.getText().toString().trim();
        String port = portET.getText().toString().trim();
        String userName = userNameET.getText().toString().trim();
        // The password is the only field not trimmed, so leading or trailing spaces stay part of
        // it.
        String password = passwordET.getText().toString();
        boolean domain = domainCB.isChecked();
        // Address, user name and password are always required; the port is required only without
        // domain login, and the server name may be empty. A missing field shows a toast and keeps
        // the popup open.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)
                || (!domain && TextUtils.isEmpty(port))) {
            Toast.makeText(context, R.string.account_missing_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        FinalDb db = FinalDb.create(context);
        // Editing changes the passed-in account object itself, so the caller's reference sees the
        // new values even before the database write.
        UserInfo target = account != null ? account : new UserInfo();
        target.setServerName(serverName);
        target.setServerAddress(address);
        // A domain login stores no port, whatever the hidden field still holds.
        target.setPort(domain ? null : port);
        target.setUserName(userName);
        target.setPasswordName(password);
        target.setDomainLogin(domain);
        target.setBindSIM(simCB.isChecked());
        // An existing account is updated in place and a new one is inserted.
        if (account != null) {
            db.update(target);
        } else {
            db.save(target);
        }
        // The popup is closed before the listener runs.
        dismiss();
        if (listener != null) {
            listener.onAccountSaved();
        }
    }
}
