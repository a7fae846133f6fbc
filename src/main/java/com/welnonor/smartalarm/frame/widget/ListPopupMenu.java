/*
 * Is itself a PopupWindow whose content is an inflated list. The list is wired to an inner adapter
 * that reads the shared items and callback fields. setItems and setCallback change those fields
 * and redraw the list, so they can be called in either order. A row tap hands that row's item and
 * index to the callback; the popup is not dismissed by this code. Showing and placing the popup is
 * left to the caller through PopupWindow's own show methods.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnonor.smartalarm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu of icon + title rows; the callback names the rows and gets the tapped one.
 */
public class ListPopupMenu<T> extends PopupWindow {

    private final Context context;
    private final List<T> items = new ArrayList<>();
    private final MenuAdapter adapter = new MenuAdapter();
    private ItemCallback<T> callback;

    public ListPopupMenu(Context context) {
        super(context);
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_list_menu, null);
        ListView listView = contentView.findViewById(R.id.lv_popup_list_menu);
        listView.setAdapter(adapter);
        // The position indexes items directly, matching the adapter, which maps each position to
        // the same index.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (callback != null) {
                callback.onItemSelected(items.get(position), position);
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, combined with the background set below, let a touch
        // outside the list close the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent drawable gives the window a background without changing how the inflated
        // layout looks.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public ListPopupMenu<T> setItems(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
        return this;
    }

    public ListPopupMenu<T> setCallback(ItemCallback<T> callback) {
        this.callback = callback;
        // Icons and titles come from the callback, so the rows are redrawn when it changes.
        adapter.notifyDataSetChanged();
        return this;
    }

    public interface ItemCallback<T> {
        int getIcon(T item);

        String getTitle(T item);

        void onItemSelected(T item, int position);
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items have no ids of their own; the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_popup_list_menu, parent, false);
            }
            T item = items.get(position);
            ImageView icon = convertView.findViewById(R.id.iv_item_popup_list_menu_icon);
            TextView title = convertView.findViewById(R.id.tv_item_popup_list_menu_title);
            // With no callback the title is the item's toString, and the icon view keeps whatever
            // image it already had, either the layout's or a recycled row's.
            if (callback != null) {
                icon.setImageResource(callback.getIcon(item));
                title.setText(callback.getTitle(item));
            } else {
                title.setText(String.valueOf(item));
            }
            return convertView;
        }
    }
}
