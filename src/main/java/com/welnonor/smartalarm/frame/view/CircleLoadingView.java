/*
 * Draws a stack of concentric rings with dashed arcs that rotate or grow, driven by a one-second
 * loop that runs only while the view is visible. Both visibility callbacks go through
 * applyVisibility, which starts or stops a single-thread scheduler. Each tick runs TickTask, which
 * posts a message to the handler, and the handler restarts SweepAnimation on the thread that owns
 * the handler. The animation writes sweepAngle from 0 toward 360 over one interval and invalidates
 * the view, and onDraw reads sweepAngle to place the moving arcs. The running flag stops the two
 * visibility callbacks from starting a second scheduler.
 */
package com.welnonor.smartalarm.frame.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.welnonor.smartalarm.util.ScreenUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CircleLoadingView extends View {

    private Paint paint;

    /**
     * Tick period in seconds. The animation duration is this value times 1000 milliseconds, so
     * each sweep lasts one tick and is restarted as it ends.
     */
    private long refreshInterval = 1;
    /**
     * A shut-down executor rejects new tasks, so startTimer builds a fresh one every time the view
     * becomes visible again.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Rotation in degrees, written by the animation and read by onDraw. It stays in the range [0,
     * 360).
     */
    private float sweepAngle;
    /**
     * True between startTimer and stopTimer. applyVisibility checks it so that repeated VISIBLE
     * events never create extra schedulers.
     */
    private boolean running;
    private SweepAnimation sweepAnimation;

    //在主线程中启动旋转动画
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            startSweep();
        }
    };

    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * The initial delay of 0 fires the first tick at once, and later ticks follow every
     * refreshInterval seconds.
     */
    private void startTimer() {
        running = true;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new TickTask(), 0, refreshInterval, TimeUnit.SECONDS);
    }

    /**
     * The animation object is built once and reused. reset() rewinds it so that startAnimation
     * plays it from interpolatedTime 0 again, which makes sweepAngle jump back to 0 on every tick.
     */
    private void startSweep() {
        if (sweepAnimation == null) {
            sweepAnimation = new SweepAnimation();
            sweepAnimation.setDuration(refreshInterval * 1000);
        }
        sweepAnimation.reset();
        this.startAnimation(sweepAnimation);
    }

    /**
     * shutdown stops later periodic runs. The next visible event builds a new scheduler through
     * startTimer.
     */
    private void stopTimer() {
        running = false;
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    /**
     * 定时发送刷新消息
     *
     */
    private class TickTask implements Runnable {
        @Override
        public void run() {
            synchronized (this) {
                Message update = handler.obtainMessage();
                update.sendToTarget();
            }
        }
    }

    /**
     * 指针旋转动画
     *
     */
    private class SweepAnimation extends Animation {
        SweepAnimation() {}

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The guard stops the final frame (interpolatedTime 1.0) from setting 360, so the
            // angle stays just below a full turn until the next tick resets it. invalidate still
            // runs on every frame.
            if (interpolatedTime < 1.0f) {
                sweepAngle = (interpolatedTime * 360);
            }
            invalidate();
        }

        @Override
        public void reset() {
            super.reset();
        }
    }

    private int getDefaultHeight() {
        // Integer division happens first: a 1080-pixel-wide screen gives 1080 / 3 = 360, and 360
        // times 2 = 720. The height also uses the screen width, so the default size is square.
        return ScreenUtils.getScreenWidth() / 3 * 2;
    }

    private int getDefaultWidth() {
        return ScreenUtils.getScreenWidth() / 3 * 2;
    }

    /**
     * 根据可见性启动或停止定时器
     */
    private void applyVisibility(int visibility) {
        // Only transitions act. VISIBLE while stopped starts the timer, and INVISIBLE or GONE
        // while running stops it; any other call does nothing.
        if (visibility == View.VISIBLE) {
            if (!running) {
                startTimer();
            }
        } else {
            if (running) {
                stopTimer();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All ring sizes scale from radius, which is one eighth of the measured width. With a
        // width of 800, radius is 100, and integer division gives radius/16 = 6, radius/6 = 16 and
        // radius/8 = 12.
        int centerX = this.getMeasuredWidth() / 2;
        int centerY = this.getMeasuredHeight() / 2;
        int radius = this.getMeasuredWidth() / 8;
        // gap is the current ring radius, and each block adds the next stroke width to it. For
        // radius 100 the rings land at 106, 131, 181, 197 (two arcs), 229, 235, 260, 285, 291, 297
        // and 347, and the last stroke of 50 reaches 372, inside the 400 half-width.
        int gap = 0;
        // 两个圈
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#d3ee21"));
        paint.setStrokeWidth(radius / 2 );
        paint.setStyle(Paint.Style.STROKE);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{1, 10, 4, 20}, 1);
        paint.setPathEffect(dashPathEffect);
        // Starting at sweepAngle with a 359-degree sweep leaves a one-degree gap, so the dashed
        // ring visibly turns as sweepAngle advances.
        canvas.drawArc(new RectF(centerX - radius / 2, centerY - radius / 2, centerX + radius / 2, centerY + radius / 2), sweepAngle, 359, false, paint);
        // There is no reset here, so the circle reuses the arc's stroke width of radius/2 and its
        // dash effect; only the color changes.
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, radius, paint);

        gap += radius + radius / 16;
        // Each ring resets the paint first, which clears the previous dash effect and stroke
        // width. Without the reset, a solid ring would inherit the dashes of the ring before it.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#d3ee21"));
        paint.setStrokeWidth(radius / 16);
        paint.setStyle(Paint.Style.STROKE);
        DashPathEffect dashPathEffect1 = new DashPathEffect(new float[]{4, 50}, 1);
        paint.setPathEffect(dashPathEffect1);
        canvas.drawArc(new RectF(centerX - gap, centerY - gap, centerX + gap, centerY + gap), sweepAngle, 359, false, paint);

        gap += radius / 4;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#65cbff"));
        paint.setStrokeWidth(radius / 4);
        paint.setStyle(Paint.Style.STROKE);
        // An arc from 0 through 360 is a static ring that does not depend on sweepAngle.
        canvas.drawArc(new RectF(centerX - gap, centerY - gap, centerX + gap, centerY + gap), 0, 360, false, paint);

        gap += radius / 2;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#21abdb"));
        paint.setStrokeWidth(radius / 2);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(new RectF(centerX - gap, centerY - gap, centerX + gap, centerY + gap), 0, 360, false, paint);

        gap += radius / 6;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(radius / 6);
        paint.setStyle(Paint.Style.STROKE);
        DashPathEffect dashPathEffect2 = new DashPathEffect(new float[]{80, 20}, 1);
        paint.setPathEffect(dashPathEffect2);
        canvas.drawArc(new RectF(centerX - gap, centerY - gap, centerX + gap, centerY + gap), 0, 360, false, paint);
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#2be19f"));
        paint.setStrokeWidth(radius / 6);
        paint.setStyle(Paint.Style.STROKE);
        DashPathEffect dashPathEffect3 = new DashPathEffect(new float[]{80, 20}, 1);
        paint.setPathEffect(dashPathEffect3);
        // This arc has the same radius as the dashed ring above, but its start is fixed at 359 and
        // its length is -sweepAngle. Its size therefore tracks the animation and it paints over
        // the static ring.
        canvas.drawArc(new RectF(centerX - gap, centerY - gap, centerX + gap, centerY + gap), 359, -sweepAngle, false, paint);

        // The extra 20 is in pixels and does not scale with radius.
        gap += radius / 8 + 20;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#67f5f7"));
        paint.setStrokeWidth(radius / 8);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(new RectF(centerX - gap, centerY - gap, centerX + gap, centerY + gap), 0, 360, false, paint);

        gap += radius / 16;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#efefef"));
        paint.setStrokeWidth(radius / 16);
        paint.setStyle(Paint.Style.STROKE);
        DashPathEffect dashPathEffect4 = new DashPathEffect(new float[]{40, 20}, 1);
        paint.setPathEffect(dashPathEffect4);
        canvas.drawArc(new RectF(centerX - gap, centerY - gap, centerX + gap, centerY + gap), sweepAngle, 359, false, paint);

        gap += radius / 4;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#22acdc"));
        paint.setStrokeWidth(radius / 4);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(new RectF(centerX - gap, centerY - gap, centerX + gap, centerY + gap), 0, 360, false, paint);

        gap += radius / 4;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#65cbff"));
        paint.setStrokeWidth(radius / 4);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(new RectF(centerX - gap, centerY - gap, centerX + gap, centerY + gap), 0, 360, false, paint);

        gap += radius / 16 ;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(radius / 16);
        paint.setStyle(Paint.Style.STROKE);
        DashPathEffect dashPathEffect7 = new DashPathEffect(new float[]{40, 120, 80, 120}, 1);
        paint.setPathEffect(dashPathEffect7);
        canvas.drawArc(new RectF(centerX - gap, centerY - gap, centerX + gap, centerY + gap), sweepAngle, 359, false, paint);

        gap += radius / 16;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#f1f1f1"));
        paint.setStrokeWidth(radius / 16);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(new RectF(centerX - gap, centerY - gap, centerX + gap, centerY + gap), 0, 360, false, paint);

        gap += radius / 2;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setStrokeWidth(radius / 2);
        paint.setStyle(Paint.Style.STROKE);
        DashPathEffect dashPathEffect8 = new DashPathEffect(new float[]{1, 80, 3, 120}, 1);
        paint.setPathEffect(dashPathEffect8);
        // Like the growing arc above, this outermost arc starts at a fixed 180 degrees and its
        // length follows -sweepAngle.
        canvas.drawArc(new RectF(centerX - gap, centerY - gap, centerX + gap, centerY + gap), 180, - sweepAngle, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width;
        int height;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //宽度
        switch (widthMode) {
            // AT_MOST ignores the offered widthSize and uses two thirds of the screen width.
            case MeasureSpec.AT_MOST:
                width = getDefaultWidth();
                break;
            case MeasureSpec.EXACTLY:
                //精确值模式
                width = widthSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                //未指定大小时使用建议的最小宽度
                width = getSuggestedMinimumWidth();
                break;
            default:
                width = 0;
                break;
        }

        // The height follows the same three rules as the width.
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = getDefaultHeight();
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = getSuggestedMinimumHeight();
                break;
            default:
                height = 0;
                break;
        }

        // Width and height are chosen independently, while onDraw takes radius from the width
        // alone.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Called when this view or an ancestor changes visibility, so hiding any ancestor also
        // stops the timer.
        applyVisibility(visibility);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding the whole window stops the timer too, and showing it again restarts the timer.
        applyVisibility(visibility);
    }
}
