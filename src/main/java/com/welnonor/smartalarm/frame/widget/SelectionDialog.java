/*
 * Shows a list of generic items with check boxes. A SelectionCallback supplies each row's label
 * and stores each row's checked state. The list stays empty until setCallback builds the adapter
 * and restores the checks from callback.isChecked. Every tap writes the new state back through
 * setChecked. Confirm collects the checked items by asking callback.isChecked, then hands them to
 * onConfirm, which must dismiss the dialog itself.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A multiple-choice list. The callback names and checks the items; on confirm it gets the checked ones
 * (the dialog stays open until the callback dismisses it).
 */
public class SelectionDialog<T> extends AlertDialog {

    private final List<T> items;
    private final ListView listView;
    private SelectionCallback<T> callback;

    public SelectionDialog(@NonNull Context context, List<T> items) {
        super(context);
        // A null list becomes an empty one, so the later loops and get calls never see null.
        this.items = items != null ? items : new ArrayList<>();
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_selection, null);
        setView(contentView);
        listView = contentView.findViewById(R.id.lv_dialog_selection);
        // Multiple choice mode makes the ListView toggle a row's checked state itself before the
        // item click listener runs.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (callback != null) {
                // isItemChecked already reports the state after the toggle, so the callback
                // receives the row's new state.
                callback.setChecked(this.items.get(position), listView.isItemChecked(position));
            }
        });
        contentView.findViewById(R.id.tv_dialog_selection_cancel).setOnClickListener(v -> dismiss());
        contentView.findViewById(R.id.tv_dialog_selection_confirm).setOnClickListener(v -> {
            if (callback != null) {
                List<T> selected = new ArrayList<>();
                for (T item : this.items) {
                    // The result comes from the callback's own state, not from the ListView, and
                    // it keeps the order of items.
                    if (callback.isChecked(item)) {
                        selected.add(item);
                    }
                }
                callback.onConfirm(this, selected);
            } else {
                // Without a callback, confirm simply closes the dialog with no result.
                dismiss();
            }
        });
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    /**
     * Must be called for the rows to appear, because the adapter is created only here. Calling it
     * again rebuilds the labels and the checks.
     */
    public SelectionDialog<T> setCallback(SelectionCallback<T> callback) {
        this.callback = callback;
        List<String> texts = new ArrayList<>();
        for (T item : items) {
            texts.add(callback != null ? callback.getText(item) : String.valueOf(item));
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, texts));
        for (int i = 0; i < items.size(); i++) {
            // With a null callback, each row is shown unchecked and labelled with
            // String.valueOf(item).
            listView.setItemChecked(i, callback != null && callback.isChecked(items.get(i)));
        }
        return this;
    }

    public interface SelectionCallback<T> {
        String getText(T item);

        void setChecked(T item, boolean isSelected);

        boolean isChecked(T item);

        void onConfirm(SelectionDialog<T> dialog, List<T> selected);
    }
}
