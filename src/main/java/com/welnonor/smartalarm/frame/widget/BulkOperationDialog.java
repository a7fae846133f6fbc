/*
 * Picks the panels once, when the dialog is built: items that are not null, are online and have a
 * panel part id. A button tap then checks, in this order, the account's right for that action, a
 * password that is not empty and at least one panel. Each failure shows a toast and keeps the
 * dialog open. On success it closes, calls onStart, pushes one message per panel, calls onFinish
 * and shows the count in a toast. The listener is told only around the pushes, not of any answer
 * from the panels.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.core.session.UserSession;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.service.entity.things.Things;

import java.util.ArrayList;
import java.util.List;

/**
 * Arms or disarms every online alarm panel of the shown list at once with one control password:
 * each gets "{tid},,cmd,away|open,{password}" on channel "im". An empty password, or an account
 * without the away or open right, is refused.
 */
public class BulkOperationDialog extends AlertDialog {

    public interface OnOperationListener {
        void onStart();

        void onFinish();
    }

    /**
     * A snapshot taken in the constructor, so things that go online or offline later do not change
     * it. The count text shows its size.
     */
    private final List<Things> panels = new ArrayList<>();
    private final EditText passwordET;
    private OnOperationListener listener;

    /**
     * things must not be null; null entries in it are skipped.
     */
    public BulkOperationDialog(@NonNull final Context context, List<Things> things) {
        super(context);
        for (Things item : things) {
            if (item != null && item.isOnline() && isPanel(item.getPartId())) {
                panels.add(item);
            }
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bulk_operation, null);
        setView(view);
        ((TextView) view.findViewById(R.id.tv_dialog_bulk_operation_count))
                .setText(context.getString(R.string.dialog_bulk_operation_count, panels.size()));
        passwordET = view.findViewById(R.id.et_dialog_bulk_operation_password);
        view.findViewById(R.id.tv_dialog_bulk_operation_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_dialog_bulk_operation_away).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("away");
            }
        });
        view.findViewById(R.id.tv_dialog_bulk_operation_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send("open");
            }
        });
    }

    /** Panels that take arm and disarm (smoke detectors, part 1000, do not). */
    private static boolean isPanel(String partId) {
        // Only these four part ids count as panels; any other id, or null, is left out.
        return "1001".equals(partId) || "1002".equals(partId) || "1005".equals(partId) || "1100".equals(partId);
    }

    public BulkOperationDialog setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
        return this;
    }

    private void send(String action) {
        UserSession session = ThingsManager.getInstance().getSession();
        // No session, or a session without permission data, counts as lacking the right.
        UserSession.Permission permission = session == null ? null : session.getPermission();
        // The action name picks which right is checked: away needs permission.away, and any other
        // action needs permission.open.
        if (permission == null || !("away".equals(action) ? permission.away : permission.open)) {
            Toast.makeText(getContext(), R.string.device_detail_no_permissions, Toast.LENGTH_SHORT).show();
            return;
        }
        // Trimmed, so a password made only of spaces counts as empty.
        String password = passwordET.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getContext(), R.string.dialog_control_password_empty_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        if (panels.isEmpty()) {
            Toast.makeText(getContext(), R.string.dialog_bulk_operation_none, Toast.LENGTH_SHORT).show();
            return;
        }
        // Closed before sending, so the listener and the toast run with the dialog already
        // closing.
        dismiss();
        if (listener != null) {
            listener.onStart();
        }
        for (Things item : panels) {
            // With tid T1, action away and password 1234, the message is T1,,cmd,away,1234. Panels
            // are pushed in list order, and no result of a push is read here.
            ThingsSDK.pushMessage(item.getTid() + ",,cmd," + action + "," + password, "im");
        }
        // onFinish is called right after the last push call returns.
        if (listener != null) {
            listener.onFinish();
        }
        Toast.makeText(getContext(), getContext().getString(R.string.dialog_bulk_operation_sent, panels.size()),
                Toast.LENGTH_SHORT).show();
    }
}
