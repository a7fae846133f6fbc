/*
 * Offers an app update, with a title built from the update_dialog_title format and the version
 * name, plus a description. Each button goes to the matching UpdateDialogListener method when a
 * listener is set, and otherwise just dismisses.
 */
package com.welnonor.smartalarm.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.welnonor.smartalarm.R;

/**
 * Offers a new app version: its name and description, "later" and "update".
 */
public class UpdateDialog extends Dialog {
    public interface UpdateDialogListener {
        void onCancel(UpdateDialog dialog);

        void onConfirm(UpdateDialog dialog);
    }

    private UpdateDialogListener listener;

    public UpdateDialog(Context context, String name, String description) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);
        // The back key cannot close this dialog, so a choice must come through one of the two
        // buttons.
        setCancelable(false);
        ((TextView) findViewById(R.id.tv_update_title)).setText(context.getString(R.string.update_dialog_title, name));
        ((TextView) findViewById(R.id.tv_update_description)).setText(description);
        // With a listener set, "later" leaves the dialog open, and the listener must dismiss it.
        findViewById(R.id.btn_update_cancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel(this);
            } else {
                dismiss();
            }
        });
        // "Update" follows the same rule: the listener decides whether and when to dismiss.
        findViewById(R.id.btn_update_confirm).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(this);
            } else {
                dismiss();
            }
        });
    }

    public UpdateDialog setListener(UpdateDialogListener listener) {
        this.listener = listener;
        return this;
    }
}
