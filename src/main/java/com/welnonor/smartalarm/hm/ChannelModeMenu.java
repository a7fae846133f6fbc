/*
 * Builds a fresh popup of three text rows on each show and places it centred above the anchor; a
 * row's index in LABELS is the mode given to the listener. A click closes the popup through
 * dismiss before reporting, so the listener can open the menu again, and nothing is reported while
 * no listener is set.
 */
package com.welnonor.smartalarm.hm;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnonor.smartalarm.R;

/**
 * A small popup over the mode button offering the three stream modes: 0 smooth (SSD), 1 HD and
 * 2 SD. The chosen mode goes to the listener and the popup closes.
 */
public class ChannelModeMenu {

    public interface StreamModeListener {
        void onSelected(int mode);
    }

    private static final int[] LABELS = {R.string.hm_play_ssd, R.string.hm_play_hd, R.string.hm_play_sd};

    private final Activity activity;
    private StreamModeListener listener;
    private PopupWindow popup;

    public ChannelModeMenu(Activity activity) {
        this.activity = activity;
    }

    public void setListener(StreamModeListener listener) {
        this.listener = listener;
    }

    /** Shows the menu above the anchor whose screen position is x, y and size width x height. */
    public void show(View anchor, int x, int y, int width, int height) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor("#CC000000"));
        // Eight dp in pixels; at density 2 the rows get 16 px above and below and 32 px at the
        // sides.
        int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
        for (int mode = 0; mode < LABELS.length; mode++) {
            TextView item = new TextView(activity);
            item.setText(LABELS[mode]);
            item.setTextColor(Color.WHITE);
            item.setPadding(pad * 2, pad, pad * 2, pad);
            final int selected = mode;
            item.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onSelected(selected);
                }
            });
            layout.addView(item);
        }
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // Measured by hand because the popup is not laid out yet and its size is needed to place
        // it.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Centres on the anchor: x 100, width 60 and an 80 px wide menu give left 90; the menu's
        // bottom meets the anchor's top, and a negative top is clamped to 0.
        int left = x + width / 2 - layout.getMeasuredWidth() / 2;
        int top = y - layout.getMeasuredHeight();
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, left, Math.max(0, top));
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
