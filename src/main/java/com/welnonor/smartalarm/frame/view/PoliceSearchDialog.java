/*
 * Shows a full-width search dialog with an id field and scan, cancel and confirm buttons, each tap
 * forwarded to the optional listener. Scan only notifies the listener; nothing here fills the
 * field with a result. No button closes the dialog itself.
 */
package com.welnonor.smartalarm.frame.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;

public class PoliceSearchDialog extends AlertDialog implements View.OnClickListener {

    private PoliceSearchDialogListener listener;
    private EditText input;

    public PoliceSearchDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_police_search, null);
        setView(contentView);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        input = contentView.findViewById(R.id.et_dialog_police_search_input);

        // The scan target is an image view, while cancel and confirm are text views. All three
        // share this one click handler.
        contentView.findViewById(R.id.iv_dialog_police_search_scan).setOnClickListener(this);
        contentView.findViewById(R.id.tv_dialog_police_search_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.tv_dialog_police_search_confirm).setOnClickListener(this);
    }

    /**
     * Returns this for chaining. Without a listener, taps are ignored.
     */
    public PoliceSearchDialog setListener(PoliceSearchDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_police_search_scan:
                if (listener != null) {
                    listener.onScan(this);
                }
                break;
            case R.id.tv_dialog_police_search_cancel:
                if (listener != null) {
                    listener.onCancel(this);
                }
                break;
            case R.id.tv_dialog_police_search_confirm:
                // The text is passed without trimming, and an empty id still reaches onConfirm.
                String text = input.getText().toString();
                if (listener != null) {
                    listener.onConfirm(this, text);
                }
                break;
        }
    }

    public interface PoliceSearchDialogListener {

        void onConfirm(PoliceSearchDialog dialog, String id);
        void onCancel(PoliceSearchDialog dialog);
        void onScan(PoliceSearchDialog dialog);
    }
}
