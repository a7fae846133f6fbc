/*
 * Builds the search form for the application list from the dialog_search layout: user id,
 * application id, name, address and contact. Confirm dismisses the dialog first and then passes
 * all five trimmed values to the OnSearchListener. Cancel only dismisses. The static text helper
 * is package-visible and is reused by SearchDialog2.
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
 * Search form of the application list: user id, application id, name, address and contact
 * (each trimmed, empty when left blank). Confirm dismisses the dialog and hands the values on.
 */
public class SearchDialog extends AlertDialog {

    private OnSearchListener listener;

    public SearchDialog(@NonNull Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_search, null);
        setView(contentView);
        EditText userId = contentView.findViewById(R.id.et_dialog_search_user_id);
        EditText reqId = contentView.findViewById(R.id.et_dialog_search_req_id);
        EditText name = contentView.findViewById(R.id.et_dialog_search_name);
        EditText address = contentView.findViewById(R.id.et_dialog_search_address);
        EditText contact = contentView.findViewById(R.id.et_dialog_search_contact);
        // Cancel closes the form without notifying the listener.
        contentView.findViewById(R.id.tv_dialog_search_cancel).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.tv_dialog_search_confirm).setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so the callback sees a closed
            // dialog. This happens even when no listener is set.
            dismiss();
            if (listener != null) {
                listener.onSearch(text(userId), text(reqId), text(name), text(address), text(contact));
            }
        });
        // Only the width is changed, to fill the parent. The height keeps the window's default.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    /**
     * Trimmed field text. A field with only spaces gives an empty string, never null.
     */
    static String text(EditText editText) {
        return editText.getText().toString().trim();
    }

    public SearchDialog setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnSearchListener {
        void onSearch(String userId, String reqId, String name, String address, String contact);
    }
}
