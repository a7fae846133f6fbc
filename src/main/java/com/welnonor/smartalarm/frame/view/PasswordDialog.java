/*
 * Builds a full-width input dialog in one of three modes picked by the constructor: a masked
 * password box, a hinted box that may be numeric and capped at 255, or a message with the input
 * hidden. Every constructor goes through initView, which sets the input type, hint, title and the
 * two button handlers. On confirm, onClick hands the trimmed text to the optional listener. The
 * dialog never closes itself.
 */
package com.welnonor.smartalarm.frame.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;

public class PasswordDialog extends AlertDialog implements View.OnClickListener {
    private PasswordDialogListener listener;
    private EditText input;

    public PasswordDialog(@NonNull Context context) {
        super(context);
        // Uses no hint and a masked text input, and the title keeps whatever the layout defines.
        initDefaults(context);
    }

    public PasswordDialog(@NonNull Context context, String hint, boolean isPassword, boolean isNum) {
        super(context);
        initView(context, false, hint, isPassword, isNum);
    }

    /**
     * The title argument is passed as the hint, which also sets the title text. The input is
     * neither masked nor numeric.
     */
    public PasswordDialog(@NonNull Context context, boolean hideInput, String title) {
        super(context);
        initView(context, hideInput, title, false, false);
    }

    private void initDefaults(Context context) {
        initView(context, false, null, true, false);
    }

    private void initView(Context context, boolean hideInput, String hint, boolean isPassword, boolean isNum) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_lock_password, null);
        setView(contentView);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        input = contentView.findViewById(R.id.et_succeed_dialog_password);
        TextView title = contentView.findViewById(R.id.tv_succeed_dialog_title);
        // isNum is applied after this step. When both flags are true, the number input type
        // replaces the password type and the text is shown unmasked.
        if (isPassword) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        if (isNum) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String value = s.toString();

                    try {
                        int intValue = Integer.parseInt(value);
                        if (intValue > 255) {
                            input.setText(String.valueOf(255));
                        }
                    } catch (NumberFormatException e) {
                        // For an all-digit string, parsing fails only on int overflow, such as
                        // "99999999999", and that value is clamped to 255 as well. An emptied
                        // field lands in the else branch and is left unchanged.
                        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                            input.setText(String.valueOf(255));
                        } else {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
        if (hideInput) {
            input.setVisibility(View.GONE);
        }

        // The hint fills both the title and the input hint. A null or empty hint leaves both at
        // their layout defaults.
        if (!TextUtils.isEmpty(hint)) {
            title.setText(""+hint);
            input.setHint(""+hint);
        }

        contentView.findViewById(R.id.tv_succeed_dialog_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.tv_succeed_dialog_confirm).setOnClickListener(this);
    }

    public PasswordDialog setListener(PasswordDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_succeed_dialog_cancel:
                if (listener != null) {
                    listener.onCancel(this);
                }
                break;
            case R.id.tv_succeed_dialog_confirm:
                if (listener != null) {
                    // The text is read even when the input is hidden, so the listener gets
                    // whatever the field holds, trimmed.
                    listener.onConfirm(this, input.getText().toString().trim());
                }
                break;
        }
    }

    public interface PasswordDialogListener {

        void onConfirm(PasswordDialog dialog, String password);

        void onCancel(PasswordDialog dialog);
    }
}
