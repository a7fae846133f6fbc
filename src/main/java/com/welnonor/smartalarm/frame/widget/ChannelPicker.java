/*
 * Builds a fresh popup list of text rows each time show is called, using the items and selected
 * index stored by setData. It places the list centered above the anchor. setData and setCallback
 * only store state, which show reads when it runs. Each row's click first dismisses the popup,
 * then reports that row's item and index to the callback. The popup field holds the latest window
 * so dismiss can close it.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of channels shown above its anchor. The callback names each item and gets the
 * chosen one with its position; the selected item is highlighted.
 */
public class ChannelPicker<T> {

    public interface ItemCallback<T> {
        String getLabel(T item);

        void onSelected(T item, int position);
    }

    private final Context context;
    private final List<T> items = new ArrayList<>();
    /**
     * -1 highlights no row, since no index matches it; any other out-of-range value also
     * highlights nothing.
     */
    private int selected = -1;
    private ItemCallback<T> callback;
    private PopupWindow popup;

    public ChannelPicker(Context context) {
        this.context = context;
    }

    /**
     * The items are copied into this picker's own list, so later changes to the caller's list do
     * not appear until setData runs again; a null list simply empties the picker.
     */
    public ChannelPicker<T> setData(List<T> data, int selected) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        this.selected = selected;
        return this;
    }

    public ChannelPicker<T> setCallback(ItemCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /** Shows the list above the anchor (width and height of the anchor). */
    public void show(View anchor, int width, int height) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 8dp converted to pixels; for example, density 2.0 gives 16px vertical and 32px
        // horizontal row padding.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final T item = items.get(i);
            final int position = i;
            TextView view = new TextView(context);
            // Without a callback a row shows the item's toString, or "null" for a null item.
            view.setText(callback == null ? String.valueOf(item) : callback.getLabel(item));
            view.setTextColor(i == selected ? Color.parseColor("#42A5F5") : Color.WHITE);
            view.setPadding(pad * 2, pad, pad * 2, pad);
            view.setOnClickListener(v -> {
                // The popup is closed before the callback runs, so the callback always sees the
                // picker already dismissed.
                dismiss();
                if (callback != null) {
                    callback.onSelected(item, position);
                }
            });
            layout.addView(view);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(Color.parseColor("#CC000000"));
        scroll.addView(layout);
        // The true flag makes the window focusable; together with the background drawable and
        // outside touch below, a tap outside the list closes it.
        popup = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // Measuring with UNSPECIFIED gives the list's natural size before it is shown, which the
        // offsets on the next line need.
        scroll.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // showAsDropDown measures from the anchor's bottom-left corner. The x offset centers the
        // list over the anchor, and the y offset lifts it by the anchor's height plus its own.
        // Example: a 200x50 anchor and a 120x300 list give offsets (40, -350), so the list's
        // bottom meets the anchor's top.
        popup.showAsDropDown(anchor, width / 2 - scroll.getMeasuredWidth() / 2, -height - scroll.getMeasuredHeight());
    }

    public void show(View anchor) {
        // Uses the anchor's laid-out size, so before layout both are 0 and the list is centered on
        // the anchor's left edge.
        show(anchor, anchor.getWidth(), anchor.getHeight());
    }

    public void dismiss() {
        // Does nothing before the first show or when the popup is already closed.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
