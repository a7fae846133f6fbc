/*
 * Turns touches on a text view into press and release callbacks for one listener, consuming every
 * event without passing it to TextView's own touch handling.
 */
package com.welnonor.smartalarm.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class TouchTextView extends AppCompatTextView {
    private TouchListener touchListener;
    /**
     * Keeps a second ACTION_DOWN from reporting another press before a release.
     */
    private boolean pressed;

    public TouchTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!pressed) {
                pressed = true;
                if (touchListener != null) {
                    // false means pressed, because the argument tells whether the view was
                    // released.
                    touchListener.onPressChanged(false);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A release is reported on every up or cancel, even when no press was recorded.
            pressed = false;
            if (touchListener != null) {
                touchListener.onPressChanged(true);
            }
        }
        // Always true, so the view receives the whole gesture.
        return true;
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface TouchListener {
        void onPressChanged(boolean released);
    }

}
