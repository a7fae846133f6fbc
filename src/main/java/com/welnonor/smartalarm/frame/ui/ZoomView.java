/*
 * Draws a two-part control with "+" on the left half and "-" on the right, over a translucent
 * rounded background split by a vertical line, and reports presses on each half to a
 * ZoomButtonListener as 0 for left or 1 for right. onTouchEvent records which half is pressed and
 * invalidates; onDraw then picks the routine that highlights that half. Size and paint come from
 * the first canvas drawn, so touches before the first draw see a zero width and hit neither half.
 */
package com.welnonor.smartalarm.frame.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ZoomView extends View {

    public interface ZoomButtonListener {

        void onButtonPressed(int which);

        void onButtonReleased(int which);

    }

    /**
     * Values of pressedSide and of the index passed to the listener.
     */
    private static final int ITEM_NONE = -1;
    private static final int ITEM_LEFT = 0;
    private static final int ITEM_RIGHT = 1;

    private Paint paint;
    private int width;
    private int height;

    private int lastAction = -10;
    /**
     * The pressed half is drawn in activeColor and the other in inactiveColor.
     */
    private int inactiveColor = 0xFFAAAAAA;
    private int activeColor = 0xFFFFFFFF;

    private boolean initialized = false;
    private int pressedSide = -1;
    private ZoomButtonListener clickListener;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawLeftPressed(Canvas canvas) {
        paint.setColor(activeColor);
        // Baselines sit at 75% of the height; "+" starts at 15% of the width and "-" at 70%.
        canvas.drawText("+", (float) (width * 0.15), (float) (height * 0.75), paint);
        paint.setColor(inactiveColor);
        canvas.drawText("-", (float) (width * 0.7), (float) (height * 0.75), paint);
    }

    /**
     * Uses the paint as drawBackground left it, in inactiveColor at text size 60, so both symbols
     * look unpressed.
     */
    private void drawIdle(Canvas canvas) {
        canvas.drawText("+", (float) (width * 0.15), (float) (height * 0.75), paint);
        canvas.drawText("-", (float) (width * 0.7), (float) (height * 0.75), paint);
    }

    private void drawRightPressed(Canvas canvas) {
        paint.setColor(inactiveColor);
        canvas.drawText("+", (float) (width * 0.15), (float) (height * 0.75), paint);
        paint.setColor(activeColor);
        canvas.drawText("-", (float) (width * 0.7), (float) (height * 0.75), paint);
    }

    private void initLayout(Canvas canvas) {
        width = canvas.getWidth();
        height = canvas.getHeight();
        paint = new Paint();
    }

    private void drawBackground(Canvas canvas) {
        paint.setColor(0xFF000000);
        paint.setAntiAlias(true);
        // setAlpha after setColor makes the black fill partly transparent (120 of 255); the next
        // setColor restores full opacity for the divider and the text.
        paint.setAlpha(120);
        canvas.drawRoundRect(new RectF(0, 0, width, height), 5, 5, paint);

        paint.setColor(inactiveColor);
        paint.setTextSize(60);
        canvas.drawLine(width / 2, 0, width / 2, height, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            initLayout(canvas);
            initialized = true;
        }

        drawBackground(canvas);

        if (pressedSide == ITEM_NONE) {
            drawIdle(canvas);
        } else if (pressedSide == ITEM_LEFT) {
            drawLeftPressed(canvas);
        } else if (pressedSide == ITEM_RIGHT) {
            drawRightPressed(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastAction = event.getAction();
        float x = event.getX();
        float y = event.getY();
        if (lastAction == MotionEvent.ACTION_DOWN) {
            // The halves split at width / 2 with exclusive bounds: with width 200, x 60 is left, x
            // 150 is right, and x 100 or a point on any edge is neither, though the view is still
            // redrawn.
            if (x > 0 && x < width / 2 && y > 0 && y < height) {
                clickListener.onButtonPressed(ITEM_LEFT);
                pressedSide = ITEM_LEFT;
            } else if (x > width / 2 && x < width && y > 0 && y < height) {
                clickListener.onButtonPressed(ITEM_RIGHT);
                pressedSide = ITEM_RIGHT;
            }
            invalidate();
            return true;
        } else if (lastAction == MotionEvent.ACTION_UP) {
            pressedSide = ITEM_NONE;
            if (x > 0 && x < width / 2 && y > 0 && y < height) {
                clickListener.onButtonReleased(ITEM_LEFT);
            } else if (x > width / 2 && x < width && y > 0 && y < height) {
                clickListener.onButtonReleased(ITEM_RIGHT);
            }
            invalidate();
            return true;
        } else if (lastAction == MotionEvent.ACTION_CANCEL) {
            // A cancel carries no useful position, so the stored pressed half is released instead.
            if (pressedSide != ITEM_NONE) {
                clickListener.onButtonReleased(pressedSide);
            }
            pressedSide = ITEM_NONE;
            invalidate();
            return true;
        }
        return false;
    }

    public void setClickListener(ZoomButtonListener clickListener) {
        this.clickListener = clickListener;
    }
}
