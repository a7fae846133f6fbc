/*
 * Builds its whole layout in code: a title, two tappable rows for the start and the end, then
 * cancel and confirm buttons. The start and end live in two five-slot arrays. The constructor
 * seeds them with today and the parsed arguments. pick changes one of them through a date dialog
 * followed by a time dialog, and refresh writes both into the rows after each change. Confirm
 * formats both arrays for the callback and leaves dismissing to it; with no callback, confirm only
 * dismisses.
 */
package com.welnonor.smartalarm.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonor.smartalarm.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a start and an end, each a date and a time, and hands them to the callback as
 * "yyyy-MM-dd HH:mm". Without initial values the range is today, 00:00 to 23:59. Tapping a row
 * opens a date picker and then a time picker for that end of the range.
 */
public class DateRangeDialog extends Dialog {

    /**
     * Callers override the one method they know; the dialog calls onConfirm, and each default
     * passes the call on to the next name.
     */
    public interface DateRangeCallback {
        default void onConfirm(DateRangeDialog dialog, String startDate, String endDate) {
            onDateSelected(dialog, startDate, endDate);
        }

        default void onDateSelected(DateRangeDialog dialog, String startDate, String endDate) {
            onDateRangeSelected(dialog, startDate, endDate);
        }

        default void onDateRangeSelected(DateRangeDialog dialog, String startDate, String endDate) {
            onSelected(dialog, startDate, endDate);
        }

        default void onSelected(DateRangeDialog dialog, String startDate, String endDate) {
        }
    }

    /**
     * A single-method listener; setOnDateSelectedListener adapts it into a DateRangeCallback.
     */
    public interface OnDateSelectedListener {
        void onDateSelected(DateRangeDialog dialog, String startDate, String endDate);
    }

    // [year, month 1-12, day, hour, minute]
    private final int[] start = new int[5];
    /**
     * Same slot layout as start; both arrays are final and are only changed in place.
     */
    private final int[] end = new int[5];
    private final TextView startView;
    private final TextView endView;
    private DateRangeCallback callback;

    public DateRangeDialog(Context context) {
        this(context, true, null, null, null, null);
    }

    /**
     * Dates as "y-M-d" and times as "H:m" (seconds, if any, are ignored); a missing or unreadable
     * part keeps today's default. The flag marks the end of the range being edited: true for the
     * start, false for the end.
     */
    public DateRangeDialog(Context context, boolean editStart, String startDate, String startTime,
                           String endDate, String endTime) {
        super(context);
        Calendar now = Calendar.getInstance();
        int[] today = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        System.arraycopy(today, 0, start, 0, 3);
        System.arraycopy(today, 0, end, 0, 3);
        // The start's time slots keep the int array's zero default (00:00), while the end begins
        // at 23:59, so an unparsed range covers the whole of today.
        end[3] = 23;
        end[4] = 59;
        // Parsing runs after the defaults are set, so a null or unreadable argument leaves the
        // defaults in place.
        parse(startDate, "-", start, 0);
        parse(startTime, ":", start, 3);
        parse(endDate, "-", end, 0);
        parse(endTime, ":", end, 3);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(R.string.date_range_dialog_title);
        title.setTextSize(17);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(title);

        startView = row(context, root, R.string.date_range_dialog_start, pad);
        endView = row(context, root, R.string.date_range_dialog_end, pad);
        (editStart ? startView : endView).setTypeface(Typeface.DEFAULT_BOLD);
        // Both rows stay tappable whichever one was made bold; each edits its own array.
        startView.setOnClickListener(v -> pick(start, startView));
        endView.setOnClickListener(v -> pick(end, endView));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, pad, 0, 0);
        TextView cancel = button(context, buttons, R.string.date_range_dialog_cancel, pad);
        TextView confirm = button(context, buttons, R.string.date_range_dialog_confirm, pad);
        cancel.setOnClickListener(v -> dismiss());
        confirm.setOnClickListener(v -> {
            if (callback != null) {
                // The dialog stays open after onConfirm; the callback decides when to dismiss it.
                callback.onConfirm(this, format(start), format(end));
            } else {
                dismiss();
            }
        });
        root.addView(buttons);
        setContentView(root);
        refresh();
    }

    public DateRangeDialog setCallback(DateRangeCallback callback) {
        this.callback = callback;
        return this;
    }

    public DateRangeDialog setOnDateSelectedListener(OnDateSelectedListener listener) {
        return setCallback(new DateRangeCallback() {
            @Override
            public void onConfirm(DateRangeDialog dialog, String startDate, String endDate) {
                // Only onConfirm is overridden, so the default chain past it is never reached
                // through this adapter.
                listener.onDateSelected(dialog, startDate, endDate);
            }
        });
    }

    private void pick(int[] value, TextView view) {
        // The platform picker takes a 0-based month, hence value[1] - 1 when seeding it and + 1
        // when storing the result.
        new android.app.DatePickerDialog(getContext(), (picker, year, month, day) -> {
            value[0] = year;
            value[1] = month + 1;
            value[2] = day;
            // Refreshing right after the date step keeps the new date shown even if the time
            // dialog is then cancelled.
            refresh();
            // The time dialog opens only once a date is chosen. It is seeded with this end's
            // current hour and minute and runs in 24-hour mode.
            new android.app.TimePickerDialog(getContext(), (timePicker, hour, minute) -> {
                value[3] = hour;
                value[4] = minute;
                refresh();
            }, value[3], value[4], true).show();
        }, value[0], value[1] - 1, value[2]).show();
    }

    private void refresh() {
        startView.setText(format(start));
        endView.setText(format(end));
    }

    private static String format(int[] v) {
        // Locale.US keeps ASCII digits whatever the device locale, and the widths zero-pad: month
        // 3 and minute 7 print as 03 and 07.
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", v[0], v[1], v[2], v[3], v[4]);
    }

    private static void parse(String text, String separator, int[] into, int offset) {
        if (text == null) {
            return;
        }
        // The text is trimmed and then split on the separator, which split treats as a regular
        // expression; neither "-" nor ":" is special there. Blank or empty text yields one empty
        // part, which fails to parse below.
        String[] parts = text.trim().split(separator);
        // At most three date parts (offset 0) or two time parts are read; further parts, such as
        // seconds in "8:30:15", are ignored.
        int count = Math.min(parts.length, offset == 0 ? 3 : 2);
        int[] read = new int[count];
        try {
            for (int i = 0; i < count; i++) {
                read[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            // A single unreadable part drops the whole value, so nothing is half-copied: "12:xx"
            // leaves both hour and minute unchanged.
            return;
        }
        // Only the parts that were read are copied, so "9" as a time sets the hour to 9 and keeps
        // the minute.
        System.arraycopy(read, 0, into, offset, count);
    }

    /**
     * Adds a label and then a full-width value view beneath it, and returns the value view for the
     * caller to fill and make clickable.
     */
    private static TextView row(Context context, LinearLayout root, int label, int pad) {
        TextView name = new TextView(context);
        name.setText(label);
        name.setPadding(0, pad, 0, 0);
        root.addView(name);
        TextView value = new TextView(context);
        value.setTextSize(16);
        value.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(value, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return value;
    }

    private static TextView button(Context context, LinearLayout parent, int text, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        parent.addView(button);
        return button;
    }
}
