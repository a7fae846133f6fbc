/*
 * Opens the platform date picker at today's date and forwards the chosen date to an optional
 * listener.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;

import java.util.Calendar;

/**
 * Picks a date, starting at today. The listener gets the calendar month (1 to 12).
 */
public class DatePickerDialog {
    private final Context context;
    private DateSetListener listener;

    public DatePickerDialog(Context context) {
        this.context = context;
    }

    public DatePickerDialog setDateSetListener(DateSetListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        new android.app.DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            if (listener != null) {
                // The platform reports months from 0, so 1 is added here; for example, March
                // arrives as 2 and is passed on as 3.
                listener.onDateSet(year, month + 1, dayOfMonth);
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    public interface DateSetListener {
        void onDateSet(int year, int month, int dayOfMonth);
    }
}
