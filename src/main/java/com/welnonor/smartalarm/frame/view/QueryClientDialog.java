/*
 * Edits one name/value pair in a full-width dialog and reports it on confirm. For two specific
 * field names, the value box is hidden and a tappable date label opens a date picker instead. The
 * picked date is written to both the label and the hidden box, so confirm always reads the value
 * from the box. Confirm does nothing while either field is empty; cancel and confirm go to the
 * optional listener, and the dialog does not close itself.
 */
package com.welnonor.smartalarm.frame.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.widget.DatePickerDialog;

public class QueryClientDialog extends AlertDialog implements View.OnClickListener {

    private QueryClientDialogListener listener;
    private EditText nameInput;
    private EditText valueInput;
    private TextView dateText;

    public QueryClientDialog(@NonNull Context context) {
        super(context);
        // A null name and value leave both fields empty and skip date mode.
        initView(context, null, null);
    }

    public QueryClientDialog(@NonNull Context context, String name, String value) {
        super(context);
        initView(context, name, value);
    }

    private void initView(Context context, String name, String value) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_query_client, null);
        setView(contentView);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        // Only the outside-touch cancel is turned off; the dialog's cancelable setting is left as
        // it is.
        setCanceledOnTouchOutside(false);

        nameInput = contentView.findViewById(R.id.et_dialog_query_client_name);
        valueInput = contentView.findViewById(R.id.et_dialog_query_client_value);
        dateText = contentView.findViewById(R.id.tv_dialog_query_client_value_time);
        nameInput.setText(name);
        valueInput.setText(value);

        // The emptiness check runs first, so isDateField never receives null.
        if (!TextUtils.isEmpty(name) && isDateField(name)) {
            // INVISIBLE, unlike GONE, keeps the box's space in the layout while it is hidden.
            valueInput.setVisibility(View.INVISIBLE);
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(value);
            dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog dialog = new DatePickerDialog(getContext());
                    dialog.setDateSetListener(new DatePickerDialog.DateSetListener() {
                        @Override
                        public void onDateSet(int year, int month, int dayOfMonth) {
                            // The numbers are joined as given, with no zero padding, so a month or
                            // day below 10 appears as a single digit.
                            String date = year + "-" + month + "-" + dayOfMonth;
                            dateText.setText(date);
                            // Copying into the hidden box is required, because onClick reads only
                            // valueInput and never the label.
                            valueInput.setText(date);
                        }
                    });
                    dialog.show();
                }
            });
        }

        contentView.findViewById(R.id.tv_dialog_query_client_confirm).setOnClickListener(this);
        contentView.findViewById(R.id.tv_dialog_query_client_cancel).setOnClickListener(this);
    }

    // 安装日期、入网日期字段使用日期选择
    private boolean isDateField(String name) {
        // An exact, case-sensitive match against two fixed names.
        return name.equals("\u5b89\u88c5\u65e5\u671f") || name.equals("\u5165\u7f51\u65e5\u671f");
    }

    public QueryClientDialog setListener(QueryClientDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_query_client_confirm:
                String name = nameInput.getText().toString();
                String value = valueInput.getText().toString();
                // An empty name or value makes confirm do nothing: no callback fires and the
                // dialog stays open.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                    return;
                }
                if (listener != null) {
                    listener.onConfirm(this, name, value);
                }
                break;
            case R.id.tv_dialog_query_client_cancel:
                if (listener != null) {
                    listener.onCancel(this);
                }
                break;
        }
    }

    public interface QueryClientDialogListener {

        void onConfirm(QueryClientDialog dialog, String name, String value);
        void onCancel(QueryClientDialog dialog);
    }
}
