/*
 * Two grids use the same adapter class, each with its own list of entries. bind gives both the
 * same click path: a tap looks up the entry at that position in the grid's own adapter and passes
 * the entry's id to the listener. The clear entry reports through a separate listener method. The
 * listener field is read at tap time, so it may be set at any point after construction.
 * setMainMenus and setExtraMenus replace a grid's list and refresh it.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.device.DeviceFunctionMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The device detail's function menu: a grid of main actions (arm, disarm, zones...), a grid of
 * extra actions (capture, live, records...) and a "clear saved password" entry. Selections go to
 * the MenuListener; the dialog does not close itself.
 */
public class FunctionMenuDialog extends AlertDialog {

    public interface MenuListener {
        void onMenuItemSelected(FunctionMenuDialog dialog, int itemId);

        /**
         * Fired by the clear entry, which has no id of its own.
         */
        void onMenuExtraSelected(FunctionMenuDialog dialog);
    }

    private final MenuAdapter mainAdapter;
    private final MenuAdapter extraAdapter;
    /**
     * Kept only so its visibility can follow the extra list's size.
     */
    private final View extraTitle;
    private MenuListener listener;

    public FunctionMenuDialog(@NonNull Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_function_menu, null);
        setView(view);
        mainAdapter = new MenuAdapter(context);
        extraAdapter = new MenuAdapter(context);
        extraTitle = view.findViewById(R.id.tv_dialog_function_menu_extra_title);
        bind((GridView) view.findViewById(R.id.gv_dialog_function_menu_main), mainAdapter);
        bind((GridView) view.findViewById(R.id.gv_dialog_function_menu_extra), extraAdapter);
        view.findViewById(R.id.tv_dialog_function_menu_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuExtraSelected(FunctionMenuDialog.this);
                }
            }
        });
    }

    /**
     * Each grid's click listener captures its own adapter, so a position always maps into that
     * grid's list, never the other one.
     */
    private void bind(GridView grid, final MenuAdapter adapter) {
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The entry's id is reported rather than the position, so listeners do not
                    // depend on where an entry sits in the grid.
                    listener.onMenuItemSelected(FunctionMenuDialog.this, adapter.getItem(position).getId());
                }
            }
        });
    }

    public void setMenuListener(MenuListener listener) {
        this.listener = listener;
    }

    public void setMainMenus(List<DeviceFunctionMenu> menus) {
        mainAdapter.setItems(menus);
    }

    /** The extra grid and its title are hidden while it has no entries. */
    public void setExtraMenus(List<DeviceFunctionMenu> menus) {
        extraAdapter.setItems(menus);
        // Only the title view's visibility is set here; a null or empty list gives GONE.
        extraTitle.setVisibility(extraAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private static class MenuAdapter extends BaseAdapter {
        private final Context context;
        private final List<DeviceFunctionMenu> items = new ArrayList<>();

        MenuAdapter(Context context) {
            this.context = context;
        }

        /**
         * The entries are copied into the adapter's own list, and null just clears it;
         * notifyDataSetChanged then redraws the grid.
         */
        void setItems(List<DeviceFunctionMenu> menus) {
            items.clear();
            if (menus != null) {
                items.addAll(menus);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DeviceFunctionMenu getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The entry's own id serves as the item id.
            return items.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the icon and text are set on every call, so a reused row
            // never keeps the previous entry's content.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_function_menu, parent, false);
            DeviceFunctionMenu menu = items.get(position);
            ((ImageView) view.findViewById(R.id.iv_item_function_menu)).setImageResource(menu.getIconRes());
            ((TextView) view.findViewById(R.id.tv_item_function_menu)).setText(menu.getStrRes());
            return view;
        }
    }
}
