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

/**
 * A small popup above an anchor listing the playback speeds; a tap hands the speed to the
 * listener and closes the popup.
 */
public class SpeedPopupMenu {
    private static final float[] SPEEDS = {0.5f, 1.0f, 2.0f, 4.0f};

    private final Context context;
    private OnSpeedSelectListener listener;

    public interface OnSpeedSelectListener {
        void onSpeedSelected(float speed);
    }

    public SpeedPopupMenu(Context context) {
        this.context = context;
    }

    public SpeedPopupMenu setOnSpeedSelectListener(OnSpeedSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the speeds in a column as wide as the anchor, each row as high as the anchor, ending
     * just above it.
     */
    public void show(View anchor, int width, int height) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.argb(0xCC, 0x21, 0x21, 0x21));
        int rowHeight = Math.max(height, (int) (32 * context.getResources().getDisplayMetrics().density));
        int popupWidth = Math.max(width, (int) (56 * context.getResources().getDisplayMetrics().density));
        final PopupWindow popup = new PopupWindow(column, popupWidth, rowHeight * SPEEDS.length, true);
        for (float speed : SPEEDS) {
            TextView row = new TextView(context);
            row.setText(String.format("%sx", speed));
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER);
            row.setOnClickListener(v -> {
                popup.dismiss();
                if (listener != null) {
                    listener.onSpeedSelected(speed);
                }
            });
            column.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor, 0, -(height + rowHeight * SPEEDS.length));
    }
}
