/*
 * Keeps the items and listener as fields and rebuilds every row whenever either one changes, so
 * the two setters can be called in any order. Each row is inflated from the item layout. It shows
 * the listener's text, or the item's toString when there is no listener, and a tap reports the
 * item and its index without closing the menu. showAt moves the dialog window to a computed screen
 * position and then shows it.
 */
package com.welnonor.smartalarm.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonor.smartalarm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A small menu shown next to the view that opened it. The listener names each item and hears
 * which one was tapped.
 */
public class MoreMenuDialog<T> extends Dialog {
    public interface ItemListener<T> {
        String getText(T item);

        void onItemClick(T item, int position);
    }

    private final List<T> items = new ArrayList<>();
    private ItemListener<T> listener;
    private final LinearLayout menu;

    public MoreMenuDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_more_menu);
        setCanceledOnTouchOutside(true);
        menu = findViewById(R.id.ll_more_menu);
    }

    public void setItems(List<T> items) {
        this.items.clear();
        // The entries are copied, so the menu shows the list as it was at this call.
        this.items.addAll(items);
        rebuild();
    }

    public void setListener(ItemListener<T> listener) {
        this.listener = listener;
        rebuild();
    }

    private void rebuild() {
        // Clearing first keeps repeated rebuilds from stacking duplicate rows.
        menu.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            int position = i;
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_more_menu, menu, false);
            view.setText(listener != null ? listener.getText(item) : String.valueOf(item));
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            });
            menu.addView(view);
        }
    }

    /**
     * Shows the menu below the anchor's right edge; x, y, width and height are the anchor's place
     * on the screen.
     */
    public void showAt(View anchor, int x, int y, int width, int height) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // With TOP|START gravity, lp.x and lp.y count from the screen's top-left corner
            // instead of the default centered placement.
            lp.gravity = Gravity.TOP | Gravity.START;
            int menuWidth = anchor.getResources().getDimensionPixelSize(R.dimen.more_menu_width);
            // Right-aligns the menu with the anchor's right edge, clamped at 0. For example, x
            // 600, width 100 and a 240px menu give 460; x 10 and width 50 give max(0, -180) = 0.
            lp.x = Math.max(0, x + width - menuWidth);
            // Places the menu's top at the anchor's bottom edge.
            lp.y = y + height;
            window.setAttributes(lp);
        }
        show();
    }
}
