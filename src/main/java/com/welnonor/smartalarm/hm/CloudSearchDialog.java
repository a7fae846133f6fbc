package com.welnonor.smartalarm.hm;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the day to search recordings for. The listener gets the day ("yyyy-MM-dd") and the
 * range that covers it, "yyyy-MM-dd 00:00:00" to "yyyy-MM-dd 23:59:59".
 */
public class CloudSearchDialog {

    public interface OnDateSelectListener {
        void onDateSelected(String date, String startTime, String stopTime);
    }

    private final Context context;
    private OnDateSelectListener listener;

    public CloudSearchDialog(Context context) {
        this.context = context;
    }

    public CloudSearchDialog setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the picker; the anchor view only tells that the screen is there. */
    public void show(View anchor) {
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
            if (listener != null) {
                listener.onDateSelected(date, date + " 00:00:00", date + " 23:59:59");
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
