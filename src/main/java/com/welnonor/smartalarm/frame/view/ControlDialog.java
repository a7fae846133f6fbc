/*
 * Shows a full-width dialog with a password field and three buttons, titled with a fixed prefix
 * followed by the given name. Button taps arrive in onClick, which forwards cancel, open or away
 * to the optional listener together with the trimmed password. The dialog never dismisses itself;
 * the listener receives the dialog so it can close it.
 */
package com.welnonor.smartalarm.frame.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;

public class ControlDialog extends AlertDialog implements View.OnClickListener {

    private ControlDialogListener listener;
    private EditText input;

    public ControlDialog(@NonNull Context context, String name) {
        super(context);
        initView(context, name);
    }

    private void initView(Context context, String name) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_control_password, null);
        setView(contentView);
        // Width and height are set on the window before show, so the dialog spans the screen width
        // and wraps its content height.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        input = contentView.findViewById(R.id.et_dialog_control_password);
        TextView title = contentView.findViewById(R.id.tv_dialog_control_title);
        // The name is appended directly after the title string, with no separator.
        title.setText(String.format("%s%s", context.getString(R.string.dialog_control_title), name));

        contentView.findViewById(R.id.tv_dialog_control_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.tv_dialog_control_away).setOnClickListener(this);
        contentView.findViewById(R.id.tv_dialog_control_open).setOnClickListener(this);
    }

    /**
     * Returns this so the call can be chained after the constructor. With no listener set, every
     * button tap is ignored.
     */
    public ControlDialog setListener(ControlDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_control_away:
                if (listener != null) {
                    // Leading and trailing spaces are trimmed, and an empty password is still
                    // passed on.
                    listener.onAway(this, input.getText().toString().trim());
                }
                break;
            case R.id.tv_dialog_control_cancel:
                if (listener != null) {
                    listener.onCancel(this);
                }
                break;
            case R.id.tv_dialog_control_open:
                if (listener != null) {
                    listener.onOpen(this, input.getText().toString().trim());
                }
                break;
        }
    }

    public interface ControlDialogListener {
        void onCancel(ControlDialog dialog);
        void onOpen(ControlDialog dialog, String password);
        void onAway(ControlDialog dialog, String password);
    }
}
