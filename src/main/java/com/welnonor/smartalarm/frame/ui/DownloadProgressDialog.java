/*
 * Builds a dialog without a title, entirely in code: a progress bar hidden until start, a centred
 * message and a cancel button. The caller shows it, calls start when the download begins and calls
 * setMessage as progress comes in. Cancel dismisses the dialog first and then runs the action set
 * with setOnCancelAction.
 */
package com.welnonor.smartalarm.frame.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A download's progress: a spinning bar, a message the caller updates ("Downloading 42%") and a
 * cancel button that closes the dialog and runs the cancel action.
 */
public class DownloadProgressDialog extends Dialog {
    private final TextView messageView;
    private final ProgressBar progressBar;
    private Runnable cancelAction;

    public DownloadProgressDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Padding of 16dp converted to pixels; the message gets half of it above and below.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift when
        // start shows it.
        progressBar.setVisibility(View.INVISIBLE);
        root.addView(progressBar);
        messageView = new TextView(context);
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(messageView);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            // The dialog is dismissed before the action runs. With no action set, the button only
            // closes the dialog.
            dismiss();
            if (cancelAction != null) {
                cancelAction.run();
            }
        });
        root.addView(cancel);
        setContentView(root);
    }

    public void setOnCancelAction(Runnable action) {
        this.cancelAction = action;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** Starts the progress animation. */
    public void start() {
        progressBar.setVisibility(View.VISIBLE);
    }
}
