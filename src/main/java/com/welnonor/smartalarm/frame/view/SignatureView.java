/*
 * Captures a finger-drawn signature: touch events extend a single Path with quadratic curves, and
 * onDraw paints the background, an off-screen bitmap and then the path. getSignatureImage copies
 * what the view shows into a new Bitmap. The off-screen bitmap and its canvas are created in
 * onSizeChanged, so they exist only after the view has been laid out. Stroke and background colors
 * come from XML attributes.
 */
package com.welnonor.smartalarm.frame.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.welnonor.smartalarm.R;

import java.util.ArrayList;

public class SignatureView extends View {
    private PointF centerPoint = new PointF();
    private float lastX, lastY;
    /**
     * Every touched point since the last image export; getSignatureImage empties it.
     */
    private ArrayList<PointF> points;
    /**
     * Holds every stroke; each ACTION_DOWN starts a new subpath in this same Path.
     */
    private Path signaturePath;
    private Paint strokePaint;
    /**
     * Full-size bitmap that is recreated on each size change; onDraw draws it under the path.
     */
    private Bitmap signatureBitmap;
    private Canvas drawCanvas;
    private Matrix matrix;
    private int strokeColor, backgroundColor;
    private Context context;

    public SignatureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SignatureView, 0, 0);
        // The indices are positions in R.styleable.SignatureView. Reordering that array would
        // swap these two colors.
        strokeColor = typedArray.getColor(1, Color.BLACK);
        backgroundColor = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();
        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        points = new ArrayList<>();
        matrix = new Matrix();
        signaturePath = new Path();
    }

    /**
     * Only the path is reset; the bitmap and the points list are left as they are.
     */
    public void clearSignature() {
        if (signaturePath != null) {
            signaturePath.reset();
            invalidate();
        }
    }

    /**
     * Needs drawCanvas from onSizeChanged, so call it only after layout. The result is made with
     * createBitmap from the drawing cache, which holds the background and the path as last drawn,
     * before the cache is turned off.
     */
    public Bitmap getSignatureImage() {
        drawCanvas.drawColor(backgroundColor);
        if (points != null && !points.isEmpty()) {
            points.clear();
        }
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is painted first, so the bitmap and the path draw over a fresh fill each
        // frame.
        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(signatureBitmap, 0, 0, strokePaint);
        canvas.drawPath(signaturePath, strokePaint);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerPoint.set(getWidth() / 2.0f, getHeight() / 2.0f);
        // Replaces the bitmap at the new size, so anything drawn into the old one is dropped.
        signatureBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(signatureBitmap);
        drawCanvas.drawColor(backgroundColor);

    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // moveTo starts a new stroke at the finger without joining it to the previous one.
                signaturePath.moveTo(lastX, lastY);
                points.add(new PointF(lastX, lastY));
                break;
            case MotionEvent.ACTION_MOVE:
                //获取点击位置的坐标
                final float newX = event.getX();
                final float newY = event.getY();
                //二阶贝塞尔曲线：控制点为上一个点（lastX，lastY），终点为上一个点与当前点的中点
                signaturePath.quadTo(lastX, lastY, (newX + lastX) / 2, (newY + lastY) / 2);
                //刷新上一个点的坐标
                lastX = newX;
                lastY = newY;
                // The points list records raw touch positions, while the path only reaches the
                // midpoints; e.g. last (0,0) and new (10,20) curve to (5,10).
                points.add(new PointF(lastX, lastY));
                break;
        }
        // Redraws on every event, including ACTION_UP; returning true keeps the rest of the
        // gesture coming to this view.
        invalidate();
        return true;
    }

}
