/*
 * Keeps at most one overlay TextView at a time in a single shared instance. show builds the view,
 * fills its text through updateMessage and adds it to the window manager. A later updateMessage
 * can replace both the text and the stored message, and dismiss removes the view. The tap handler
 * reads the stored message, so the latest updateMessage decides which alarm a tap opens.
 */
package com.welnonor.smartalarm.detector;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.service.entity.Message;
import com.welnonor.smartalarm.frame.service.entity.message.Linkage;
import com.welnonor.smartalarm.util.SettingsStore;

import java.util.ArrayList;

/**
 * The floating alarm window shown over any screen when an alarm with a linkage arrives, while the
 * setting "open_detector_flow_window" is on. A tap sends "DETECTOR_ACTION" (tid, timestamp, image
 * list), which the next MainActivity resume turns into the detector images page, and closes the
 * window.
 */
public class DetectorFloatWindow {
    /**
     * Created eagerly, so every caller shares the same view, windowManager and message.
     */
    private static final DetectorFloatWindow INSTANCE = new DetectorFloatWindow();
    private TextView view;
    private WindowManager windowManager;
    /**
     * The alarm behind the current text; sendDetectorAction reads it when the window is tapped.
     */
    private Message message;

    public static DetectorFloatWindow getInstance() {
        return INSTANCE;
    }

    public boolean isShowing() {
        return view != null;
    }

    public void show(Context context, Message message) {
        // the Personal tab's "Alarm window" switch
        if (!SettingsStore.getBoolean("open_detector_flow_window")) {
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = new TextView(context);
        view.setBackgroundColor(context.getColor(R.color.alarm_window_bg));
        view.setTextColor(context.getColor(R.color.white));
        int padding = context.getResources().getDimensionPixelSize(R.dimen.alarm_window_padding);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(v -> {
            sendDetectorAction(context);
            dismiss();
        });
        // Full width and as tall as its text. Android 8.0 (API 26) and later use
        // TYPE_APPLICATION_OVERLAY, and older releases use TYPE_PHONE; both overlay types need the
        // draw-over-other-apps permission. FLAG_NOT_FOCUSABLE leaves key input with the app
        // underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        // Must run after the view is created, because it writes into view, and before addView so
        // the window first appears with its text.
        updateMessage(message);
        windowManager.addView(view, params);
    }

    public void updateMessage(Message message) {
        this.message = message;
        Linkage linkage = message.getLinkage();
        // Example: a linkage whose device name is "Gate" shows Gate. A linkage with an empty name,
        // or no linkage at all, falls back to getFromName.
        String device = linkage != null && !TextUtils.isEmpty(linkage.getDeviceName())
                ? linkage.getDeviceName() : message.getFromName();
        // A null content becomes an empty string so the formatted text never reads "null".
        view.setText(view.getContext().getString(R.string.alarm_window_text, device,
                message.getContent() == null ? "" : message.getContent()));
    }

    public void dismiss() {
        // The null check lets dismiss be called more than once, and clearing view makes isShowing
        // return false.
        if (view != null) {
            windowManager.removeView(view);
            view = null;
        }
    }

    private void sendDetectorAction(Context context) {
        ArrayList<String> images = new ArrayList<>();
        // The list holds at most the message's one image, and is empty when the message has none.
        if (!TextUtils.isEmpty(message.getImage())) {
            images.add(message.getImage());
        }
        Intent intent = new Intent("DETECTOR_ACTION");
        intent.putExtra("tid", message.getLinkage().getTid());
        intent.putExtra("timestamp", message.getTime());
        intent.putExtra("list", images);
        context.sendBroadcast(intent);
    }
}
