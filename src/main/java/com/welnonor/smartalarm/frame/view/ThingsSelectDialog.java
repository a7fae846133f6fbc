/*
 * Lists things by name in a dialog as wide as the screen and reports the tapped one together with
 * the dialog. Two lists are kept side by side: things holds the objects and the adapter holds the
 * labels. setData fills both in the same order, so a row position indexes both. A tap does not
 * close the dialog here; only cancel dismisses it.
 */
package com.welnonor.smartalarm.frame.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.service.entity.things.Things;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists things by display name; a tap hands the chosen one to the listener (which hides the dialog).
 */
public class ThingsSelectDialog extends AlertDialog {

    private final List<Things> things = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private OnThingsSelectedListener listener;

    public ThingsSelectDialog(@NonNull Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_things_select, null);
        setView(contentView);
        ListView listView = contentView.findViewById(R.id.lv_dialog_things_select);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Rows and things share positions; the size check keeps a position past the end of
            // things from reaching get.
            if (listener != null && position < things.size()) {
                listener.onThingsSelected(this, things.get(position));
            }
        });
        contentView.findViewById(R.id.tv_dialog_things_select_cancel).setOnClickListener(v -> dismiss());
        // The full width is set through the window's attributes after setView.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    public ThingsSelectDialog setOnThingsSelectedListener(OnThingsSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Replaces both lists, and null leaves the dialog empty. Returns this so it can be chained
     * with the listener setter.
     */
    public ThingsSelectDialog setData(List<Things> data) {
        things.clear();
        adapter.clear();
        if (data != null) {
            things.addAll(data);
            for (Things t : data) {
                // A thing without a display name is listed by its tid instead.
                String name = DeviceManager.getInstance().getDisplayName(t);
                adapter.add(name != null ? name : t.getTid());
            }
        }
        adapter.notifyDataSetChanged();
        return this;
    }

    public interface OnThingsSelectedListener {
        void onThingsSelected(ThingsSelectDialog dialog, Things things);
    }
}
