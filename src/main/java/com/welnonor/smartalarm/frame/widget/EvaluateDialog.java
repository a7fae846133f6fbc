/*
 * Inflates the evaluation layout into an AlertDialog and sends both buttons through one click
 * handler. Cancel dismisses the dialog. Confirm reports the rounded rating and the trimmed
 * comment, or only dismisses when no listener is set.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.welnonor.smartalarm.R;

/**
 * Asks for a score (1 to 5 stars) and a comment. Confirm hands both to the listener, which
 * dismisses the dialog; cancel only dismisses it.
 */
public class EvaluateDialog extends AlertDialog implements View.OnClickListener {
    private final RatingBar ratingBar;
    private final EditText contentEdit;
    private OnEvaluateListener listener;

    public EvaluateDialog(@NonNull Context context) {
        super(context);
        // Inflated without a parent because the AlertDialog hosts the view through setView.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_evaluate, null);
        setView(root);
        ratingBar = root.findViewById(R.id.rb_dialog_evaluate_score);
        contentEdit = root.findViewById(R.id.et_dialog_evaluate_content);
        root.findViewById(R.id.tv_dialog_evaluate_cancel).setOnClickListener(this);
        root.findViewById(R.id.tv_dialog_evaluate_confirm).setOnClickListener(this);
    }

    public EvaluateDialog setOnEvaluateListener(OnEvaluateListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_dialog_evaluate_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_dialog_evaluate_confirm) {
            if (listener != null) {
                // getRating is a float, and Math.round turns it into whole stars: 3.5 becomes 4
                // and 2.4 becomes 2. The comment is trimmed, so a comment of only spaces arrives
                // as "".
                listener.onEvaluate(this, Math.round(ratingBar.getRating()),
                        contentEdit.getText().toString().trim());
            } else {
                dismiss();
            }
        }
    }

    public interface OnEvaluateListener {
        void onEvaluate(EvaluateDialog dialog, int score, String content);
    }
}
