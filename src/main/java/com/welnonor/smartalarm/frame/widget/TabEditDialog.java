/*
 * Lets the user move device-list tabs between a "mine" grid and a "more" grid. Both lists come
 * from DeviceTabEdit. Each grid has its own TabAdapter that wraps the same list object the click
 * handlers change, so a move only needs notifyDataSetChanged on both adapters. Confirm writes both
 * lists back to DeviceTabEdit as comma-joined strings, then either notifies the OnConfirmListener
 * or dismisses. Cancel dismisses without saving.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.DeviceTabEdit;

import java.util.List;

/**
 * Edits the device list's tabs: tapping one of "my tabs" moves it to "more tabs" and back. At
 * least one tab stays in "my tabs". Confirm saves both lists through DeviceTabEdit and tells the
 * listener, which dismisses the dialog.
 */
public class TabEditDialog extends AlertDialog {

    public interface OnConfirmListener {
        void onConfirm(TabEditDialog dialog);
    }

    /**
     * Tab keys currently shown as the user's own tabs. The click handlers change this list in
     * place.
     */
    private final List<String> mine;
    /**
     * Tab keys not currently in use. Items move between this list and mine.
     */
    private final List<String> more;
    private OnConfirmListener listener;

    public TabEditDialog(@NonNull final Context context) {
        super(context);
        mine = DeviceTabEdit.getInstance().geyMineList();
        more = DeviceTabEdit.getInstance().geyMoreList();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tab_edit, null);
        setView(view);
        // Each adapter holds the list itself, not a copy, so removing or adding an element changes
        // what its grid shows once it is notified.
        final TabAdapter mineAdapter = new TabAdapter(context, mine);
        final TabAdapter moreAdapter = new TabAdapter(context, more);
        GridView mineGrid = view.findViewById(R.id.gv_dialog_tab_edit_mine);
        GridView moreGrid = view.findViewById(R.id.gv_dialog_tab_edit_more);
        mineGrid.setAdapter(mineAdapter);
        moreGrid.setAdapter(moreAdapter);
        mineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Refuses to move the last remaining tab out of "mine" and shows a short toast
                // instead.
                if (mine.size() <= 1) {
                    Toast.makeText(context, R.string.dialog_tab_edit_keep_one, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The tapped tab is removed from mine and appended to the end of more. For
                // example, tapping "b" in [a, b, c] leaves mine = [a, c] and puts "b" last in
                // more.
                more.add(mine.remove(position));
                mineAdapter.notifyDataSetChanged();
                moreAdapter.notifyDataSetChanged();
            }
        });
        moreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // There is no lower bound here: "more" may become empty. The tab goes to the end
                // of mine.
                mine.add(more.remove(position));
                mineAdapter.notifyDataSetChanged();
                moreAdapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.tv_dialog_tab_edit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling saveMine or saveMore, so the moves are not saved.
                dismiss();
            }
        });
        view.findViewById(R.id.tv_dialog_tab_edit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists are stored as comma-separated keys. For example, [a, c] is saved as "a,c".
                DeviceTabEdit.getInstance().saveMine(TextUtils.join(",", mine));
                DeviceTabEdit.getInstance().saveMore(TextUtils.join(",", more));
                if (listener != null) {
                    // With a listener set, the dialog stays open until the listener dismisses it.
                    listener.onConfirm(TabEditDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Unlike the other setters in this package, this one returns nothing, so it cannot be chained.
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    private static class TabAdapter extends BaseAdapter {
        private final Context context;
        private final List<String> items;

        TabAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id. Ids shift whenever a tab is moved.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when the grid offers one. Otherwise item_tab_edit is
            // inflated without attaching it to the parent.
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_tab_edit, parent, false));
            // Each row shows a display name from DeviceTabEdit.getName rather than the raw key.
            view.setText(DeviceTabEdit.getInstance().getName(context, items.get(position)));
            return view;
        }
    }
}
