/*
 * Shows zones in a scrollable, padded vertical column. The container is built once in the
 * constructor. Each call to setZones replaces the stored zones and rebuilds one TextView per zone.
 * Each TextView holds eight labelled lines: id, name, type, sensor type, sensor number, position,
 * phone and note.
 */
package com.welnonor.smartalarm.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.query.entity.Zone;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the zones (detectors) of one client of a custom record, one block of labelled lines per
 * zone. The zones are replaced with setZones before each show.
 */
public class ZoneDialog extends Dialog {
    private final LinearLayout container;
    /**
     * A private copy of the last list passed to setZones.
     */
    private final List<Zone> zones = new ArrayList<>();

    public ZoneDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the dialog closes it.
        setCanceledOnTouchOutside(true);
        ScrollView scrollView = new ScrollView(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The padding is 16 dp converted to pixels. For example, with density 3 it is 48 px on
        // every side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        container.setPadding(padding, padding, padding, padding);
        scrollView.addView(container);
        setContentView(scrollView);
    }

    public void setZones(List<Zone> zones) {
        this.zones.clear();
        if (zones != null) {
            this.zones.addAll(zones);
        }
        // Old zone views are removed before the new ones are added, so repeated calls never stack
        // blocks.
        container.removeAllViews();
        Context context = getContext();
        for (int i = 0; i < this.zones.size(); i++) {
            Zone zone = this.zones.get(i);
            StringBuilder sb = new StringBuilder();
            appendLine(sb, context.getString(R.string.zone_dialog_id), zone.getZoneId());
            appendLine(sb, context.getString(R.string.zone_dialog_name), zone.getName());
            appendLine(sb, context.getString(R.string.zone_dialog_type), zone.getType());
            appendLine(sb, context.getString(R.string.zone_dialog_sensor_type), zone.getSensortp());
            appendLine(sb, context.getString(R.string.zone_dialog_sensor_no), zone.getSensorno());
            appendLine(sb, context.getString(R.string.zone_dialog_position), zone.getPos());
            appendLine(sb, context.getString(R.string.zone_dialog_tel), zone.getTel());
            appendLine(sb, context.getString(R.string.zone_dialog_note), zone.getNote());
            TextView textView = new TextView(context);
            // Trimming drops the final newline left by the last appendLine call.
            textView.setText(sb.toString().trim());
            // Every block after the first gets half the container's top padding as top spacing.
            // With a 48 px padding, that is 24 px.
            textView.setPadding(0, i == 0 ? 0 : container.getPaddingTop() / 2, 0, 0);
            container.addView(textView);
        }
    }

    private static void appendLine(StringBuilder sb, String label, String value) {
        // A null or empty value leaves just the label on its line, so every zone always shows all
        // eight lines.
        sb.append(label).append(TextUtils.isEmpty(value) ? "" : value).append('\n');
    }
}
