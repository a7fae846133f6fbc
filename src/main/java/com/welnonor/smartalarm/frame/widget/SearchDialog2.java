/*
 * Builds the search form for a work-order list from the dialog_search2 layout, with eight text
 * fields. Confirm dismisses the dialog and then passes every field, trimmed through
 * SearchDialog.text, to the OnSearchListener. Cancel only dismisses. The layout and the flow
 * mirror SearchDialog, with a longer field list.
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
 * Search form of a work-order list: task id, application id, user id, name, address, contact,
 * surveyor and assign date (each trimmed, empty when left blank). Confirm dismisses the dialog and
 * hands the values on. The list type is not used by the form itself.
 */
public class SearchDialog2 extends AlertDialog {

    private OnSearchListener listener;

    /**
     * The type argument is accepted but not read anywhere in this constructor.
     */
    public SearchDialog2(@NonNull Context context, String type) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_search2, null);
        setView(contentView);
        EditText taskId = contentView.findViewById(R.id.et_dialog_search2_task_id);
        EditText reqId = contentView.findViewById(R.id.et_dialog_search2_req_id);
        EditText userId = contentView.findViewById(R.id.et_dialog_search2_user_id);
        EditText name = contentView.findViewById(R.id.et_dialog_search2_name);
        EditText address = contentView.findViewById(R.id.et_dialog_search2_address);
        EditText contact = contentView.findViewById(R.id.et_dialog_search2_contact);
        EditText surveyor = contentView.findViewById(R.id.et_dialog_search2_surveyor);
        EditText assignTime = contentView.findViewById(R.id.et_dialog_search2_assign_time);
        contentView.findViewById(R.id.tv_dialog_search2_cancel).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.tv_dialog_search2_confirm).setOnClickListener(v -> {
            // The dialog closes before the listener is called, whether or not a listener is set.
            dismiss();
            if (listener != null) {
                // The arguments follow the order declared in OnSearchListener.onSearch: task id,
                // application id, user id, name, address, contact, surveyor, assign time.
                // Reordering the fields here without changing the interface would silently swap
                // values.
                listener.onSearch(SearchDialog.text(taskId), SearchDialog.text(reqId), SearchDialog.text(userId),
                        SearchDialog.text(name), SearchDialog.text(address), SearchDialog.text(contact),
                        SearchDialog.text(surveyor), SearchDialog.text(assignTime));
            }
        });
        // The width is set to fill the parent, and the height is left at its default.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    public SearchDialog2 setOnSearchListener(OnSearchListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnSearchListener {
        void onSearch(String taskId, String reqId, String userId, String name, String address,
                      String contact, String surveyor, String assignTime);
    }
}
