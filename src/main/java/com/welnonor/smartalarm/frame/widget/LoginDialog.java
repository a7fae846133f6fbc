/*
 * Runs a login for a saved account. setUser shows the dialog with a message and starts the
 * ThingsManager connect, whose listener passes success or the failure code to the LoginListener.
 * Cancel disconnects first and then tells the listener, or dismisses when no listener is set. No
 * path in this class dismisses the dialog after success or failure; that is left to the listener.
 */
package com.welnonor.smartalarm.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.UserInfo;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;

/**
 * Logs a saved account in through ThingsManager while showing its progress; the listener hears
 * success, failure (2 cannot connect, 3 the server refused the login information) or cancel.
 */
public class LoginDialog extends Dialog {
    public interface LoginListener {
        void onLoginSucceed(LoginDialog dialog);

        void onLoginFailed(LoginDialog dialog, int type);

        void onLoginCanceled(LoginDialog dialog);
    }

    private LoginListener listener;
    private final TextView messageView;

    public LoginDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        // Back presses and outside taps are ignored, so the cancel button is the only way out that
        // the dialog offers.
        setCancelable(false);
        messageView = findViewById(R.id.tv_login_dialog_message);
        findViewById(R.id.btn_login_dialog_cancel).setOnClickListener(v -> {
            // The pending connection is dropped before the listener hears of it, whether or not a
            // listener is set.
            ThingsManager.getInstance().disconnect();
            if (listener != null) {
                listener.onLoginCanceled(this);
            } else {
                dismiss();
            }
        });
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog and starts logging the account in.
     */
    public void setUser(UserInfo account) {
        // The server name is shown when it is present; a null or empty name falls back to the
        // server address.
        String server = TextUtils.isEmpty(account.getServerName()) ? account.getServerAddress() : account.getServerName();
        messageView.setText(getContext().getString(R.string.login_dialog_logging_in, account.getUserName(), server));
        // Shown before connecting starts, so the message is visible while the attempt is under
        // way.
        show();
        ThingsManager.getInstance().connect(account, new ThingsManager.ConnectListener() {
            @Override
            public void onConnected() {
                if (listener != null) {
                    listener.onLoginSucceed(LoginDialog.this);
                }
            }

            @Override
            public void onConnectFailed(int code) {
                if (listener != null) {
                    // The failure code from ThingsManager is passed on unchanged.
                    listener.onLoginFailed(LoginDialog.this, code);
                }
            }
        });
    }
}
