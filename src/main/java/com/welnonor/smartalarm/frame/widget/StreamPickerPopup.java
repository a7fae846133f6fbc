/*
 * Shows a list of items in a PopupWindow placed just above an anchor view. setData copies the
 * items, setCallback supplies each row's label and the selection handler, and show builds one
 * centred white row per item in a translucent dark column. show does nothing unless a callback is
 * set and the data is non-empty. A tap dismisses the popup before reporting the item.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup above an anchor listing items (a channel's streams); the callback labels each item and
 * gets the tapped one.
 */
public class StreamPickerPopup<T> {
    private final Context context;
    /**
     * A private copy. Changes to the caller's list after setData do not affect the popup.
     */
    private final List<T> data = new ArrayList<>();
    private ItemCallback<T> callback;

    public interface ItemCallback<T> {
        String getText(T item);

        void onSelected(T item);
    }

    public StreamPickerPopup(Context context) {
        this.context = context;
    }

    public StreamPickerPopup<T> setData(List<T> items) {
        // Any earlier data is discarded. Passing null leaves the popup empty.
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        return this;
    }

    public StreamPickerPopup<T> setCallback(ItemCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /** Rows as high as the anchor (at least 32 dp), the column at least as wide, above the anchor. */
    public void show(View anchor, int width, int height) {
        // Both a callback and at least one item are required. Otherwise no popup is built or
        // shown.
        if (callback == null || data.isEmpty()) {
            return;
        }
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.argb(0xCC, 0x21, 0x21, 0x21));
        float density = context.getResources().getDisplayMetrics().density;
        // Rows are at least 32 dp high. For example, with density 2 and height 40, rowHeight is
        // max(40, 64) = 64 px.
        int rowHeight = Math.max(height, (int) (32 * density));
        int popupWidth = Math.max(width, (int) (64 * density));
        // The popup is focusable and exactly tall enough for every row. For example, 3 rows of 64
        // px give 192 px.
        final PopupWindow popup = new PopupWindow(column, popupWidth, rowHeight * data.size(), true);
        for (T item : data) {
            TextView row = new TextView(context);
            row.setText(callback.getText(item));
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER);
            row.setOnClickListener(v -> {
                popup.dismiss();
                // The popup is closed before the callback runs, so the callback may open another
                // popup at once.
                callback.onSelected(item);
            });
            column.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // showAsDropDown places the popup below the anchor, and this offset pulls it back up by
        // height plus the popup's own height. With height 40 and 3 rows of 64 px, the offset is
        // -232 px, so the popup's bottom meets the anchor's top.
        popup.showAsDropDown(anchor, 0, -(height + rowHeight * data.size()));
    }
}
