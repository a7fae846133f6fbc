package com.welnonor.smartalarm.frame.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date and then a time, and writes the result as "yyyy-MM-dd HH:mm" into the text view
 * it was shown for. The initial value is the given text (same format) or, when empty or
 * unreadable, the view's current text or now.
 */
public class DateTimePickerDialog {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final String initDateTime;

    public DateTimePickerDialog(Context context, String initDateTime) {
        this.context = context;
        this.initDateTime = initDateTime;
    }

    public void show(final TextView target) {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        String init = !TextUtils.isEmpty(initDateTime) ? initDateTime
                : target == null ? null : target.getText().toString();
        if (!TextUtils.isEmpty(init)) {
            try {
                c.setTime(format.parse(init));
            } catch (ParseException ignored) {
                if (!TextUtils.isEmpty(initDateTime) && target != null) {
                    try {
                        c.setTime(format.parse(target.getText().toString()));
                    } catch (ParseException ignoredToo) {
                    }
                }
            }
        }
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            c.set(year, month, dayOfMonth);
            new TimePickerDialog(context, (tp, hourOfDay, minute) -> {
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                if (target != null) {
                    target.setText(new SimpleDateFormat(FORMAT, Locale.US).format(c.getTime()));
                }
            }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
