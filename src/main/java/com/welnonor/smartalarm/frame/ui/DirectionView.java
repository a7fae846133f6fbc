/*
 * Draws a round pad and turns touches into directions. The touch-down point picks a quarter by
 * comparing its horizontal and vertical distance from the centre; the pad highlights that quarter
 * and the listener hears the press. Lifting or cancelling clears the highlight and reports the
 * same direction as released. The touch state lives in pressed, which onTouchEvent writes and
 * onDraw reads, with invalidate called after each change.
 */
package com.welnonor.smartalarm.frame.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welnonor.smartalarm.entity.Direction;

/**
 * A round direction pad: pressing a quarter of it reports that direction (left, up, right or
 * down) to the listener, lifting the finger reports its release.
 */
public class DirectionView extends View {

    public interface DirectionListener {
        void onDirectionPressed(Direction direction);

        void onDirectionReleased(Direction direction);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DirectionListener listener;
    /**
     * The direction under the finger since touch-down, or none when nothing is pressed. Only
     * ACTION_DOWN sets it, so sliding into another quarter keeps the first direction until
     * release.
     */
    private Direction pressed = Direction.none;

    public DirectionView(Context context) {
        this(context, null);
    }

    public DirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setColor(Color.parseColor("#DDDDDD"));
        pressPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setOnDirectionListener(DirectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The default size is 160dp. An UNSPECIFIED width uses it, otherwise the smaller of the
        // offered width and 160dp wins. For example, 320px offered at density 3 (480px default)
        // gives 320px.
        int def = (int) (160 * getResources().getDisplayMetrics().density);
        int size = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? def : Math.min(w, def);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the shorter side, so the circle stays inside a view that is not square.
        float r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, ringPaint);
        if (pressed != Direction.none) {
            // The highlight dot sits 0.6 of the radius from the centre toward the pressed side,
            // with a radius of a quarter of the pad's. For example, r=100 and left draws a dot of
            // radius 25 at cx-60.
            float d = r * 0.6f;
            float x = cx + (pressed == Direction.left ? -d : pressed == Direction.rigth ? d : 0);
            float y = cy + (pressed == Direction.up ? -d : pressed == Direction.down ? d : 0);
            canvas.drawCircle(x, y, r * 0.25f, pressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = directionAt(event.getX(), event.getY());
                invalidate();
                if (listener != null && pressed != Direction.none) {
                    listener.onDirectionPressed(pressed);
                }
                // Returns true for every event, so the view keeps receiving the gesture's later
                // events up to the lift.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Direction released = pressed;
                pressed = Direction.none;
                invalidate();
                if (listener != null && released != Direction.none) {
                    listener.onDirectionReleased(released);
                }
                // Only a real lift counts as a click; a cancel does not.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private Direction directionAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // A touch exactly at the centre has no direction and reports nothing.
        if (dx == 0 && dy == 0) {
            return Direction.none;
        }
        // The larger offset wins. A tie goes to up or down, so dx=-10, dy=10 gives down.
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx < 0 ? Direction.left : Direction.rigth;
        }
        return dy < 0 ? Direction.up : Direction.down;
    }
}
