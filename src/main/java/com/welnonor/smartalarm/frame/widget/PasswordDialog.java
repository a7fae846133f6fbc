/*
 * Collects a user name and a password from the dialog_lan_password layout and reports the two
 * button taps to a Listener. The constructor sends both the cancel view and the confirm view to
 * this dialog's onClick. onClick forwards each tap to the listener and never calls dismiss itself,
 * so closing the dialog is the listener's job.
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
 * Asks for a user name and a password. Neither button dismisses; the listener decides.
 */
public class PasswordDialog extends AlertDialog implements View.OnClickListener {
    private Listener listener;
    private final EditText userEdit;
    private final EditText passwordEdit;

    public PasswordDialog(@NonNull Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_lan_password, null);
        setView(root);
        // The window is stretched to the full parent width and its height wraps the inflated
        // content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        userEdit = root.findViewById(R.id.et_lan_password_dialog_user);
        passwordEdit = root.findViewById(R.id.et_lan_password_dialog_password);
        root.findViewById(R.id.tv_succeed_dialog_cancel).setOnClickListener(this);
        root.findViewById(R.id.tv_succeed_dialog_confirm).setOnClickListener(this);
    }

    public PasswordDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, neither button does anything, and neither one closes the dialog.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tv_succeed_dialog_cancel) {
            listener.onCancel(this);
        } else if (v.getId() == R.id.tv_succeed_dialog_confirm) {
            // The user name is trimmed, but the password is passed exactly as typed, so leading
            // and trailing spaces stay part of it. A blank field arrives as an empty string.
            listener.onConfirm(this, userEdit.getText().toString().trim(), passwordEdit.getText().toString());
        }
    }

    public interface Listener {
        void onConfirm(PasswordDialog dialog, String username, String password);

        void onCancel(PasswordDialog dialog);
    }
}
