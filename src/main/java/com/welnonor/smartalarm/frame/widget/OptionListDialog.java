/*
 * Copies the options when it is constructed and shows them through an anonymous adapter in the
 * layout's list. A tapped row's position goes to the listener. The dialog has no title and closes
 * on an outside touch, but a row tap does not close it. Placing the window is left to the caller.
 */
package com.welnonor.smartalarm.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonor.smartalarm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list of options, each an icon and a text. The caller places the window.
 */
public class OptionListDialog extends Dialog {
    /**
     * An icon resource id paired with display text; both are fixed at construction.
     */
    public static class OptionItem {
        private final int icon;
        private final String text;

        public OptionItem(int icon, String text) {
            this.icon = icon;
            this.text = text;
        }

        public int getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(OptionListDialog dialog, int position);
    }

    private final List<OptionItem> items;
    private OnItemSelectedListener listener;

    public OptionListDialog(Context context, List<OptionItem> items) {
        super(context);
        // The options are copied, so later changes to the caller's list do not change the rows;
        // the list passed in must be non-null.
        this.items = new ArrayList<>(items);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_option_list);
        setCanceledOnTouchOutside(true);
        ListView listView = findViewById(R.id.lv_option_list);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return OptionListDialog.this.items.size();
            }

            @Override
            public OptionItem getItem(int position) {
                return OptionListDialog.this.items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Options carry no ids; the position serves as the id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused; the icon and text are set each time, so a reused row
                // always shows its own option.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_list, parent, false);
                OptionItem item = getItem(position);
                ((ImageView) view.findViewById(R.id.iv_option_icon)).setImageResource(item.getIcon());
                ((TextView) view.findViewById(R.id.tv_option_text)).setText(item.getText());
                return view;
            }
        });
        // Only the position is reported; because the copy keeps the caller's order, it indexes the
        // caller's original list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onItemSelected(this, position);
            }
        });
    }

    /**
     * The listener is read at tap time, so it may be set after construction; until then, taps do
     * nothing.
     */
    public void setOnItemSelected(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
