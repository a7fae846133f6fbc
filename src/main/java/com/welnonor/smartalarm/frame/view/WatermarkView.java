/*
 * Draws repeated watermark text tilted -45 degrees over a solid background color. The constructor
 * reads XML attributes and sets up the paint, computePoints turns the view size into anchor
 * points, and onDraw draws the text at those points. Points are rebuilt on each size change and by
 * the layout setters, with fresh random offsets whenever random spacing is on.
 */
package com.welnonor.smartalarm.frame.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.welnonor.smartalarm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WatermarkView extends View {

	private Paint paint;
	private float textWidth;
	private float textHeight;
	private float textSize;

	private String text = "Watermark";
	private int backgroundColor = Color.TRANSPARENT;
	private int textColor = Color.RED;

	private int rowCount = 0;
	private boolean randomSpacing = true;

	private final List<PointF> points = new ArrayList<>();
	private final Random random = new Random();

	public WatermarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * At zero size the list stays empty, so onDraw paints only the background.
	 */
	private void computePoints() {
		points.clear();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (viewWidth == 0 || viewHeight == 0) {
			return;
		}
		// With no row count set, rows come from the text height: an 800px-high view with 20px text
		// gives 800/40 = 20 rows, ry = 40 and rx ≈ 56.6.
		int spacing = (rowCount <= 0) ? (int) (viewHeight / (textHeight * 2)) : rowCount;
		if (spacing < 1) {
			spacing = 1;
		}
		float ry = ((float) viewHeight) / spacing;
		float rx = (float) (ry * Math.sqrt(2));
		// Rows -1 through spacing add one row past each edge, so tilted text still covers the top
		// and bottom.
		for (int y = -1; y < spacing + 1; y++) {
			float dY = y * ry;
			float dX = 0;
			if (randomSpacing) {
				// 每行 rx 范围内随机偏移
				dX = random.nextFloat() * rx - rx / 2;
			}
			for (float x = -viewWidth; x < viewWidth * 2; x += (rx)) {
				float jitter = 0;
				if (randomSpacing) {
					// x 坐标随机抖动
					jitter = (random.nextFloat() - 0.5f) * rx * 0.3f;
				}
				float baseX = x + dX;
				// y follows baseX/2, so each row slopes down to the right; jitter moves only x,
				// within ±0.15·rx.
				PointF pointF = new PointF(jitter + baseX, baseX / 2 + dY);
				points.add(pointF);
			}
		}
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.watermarkViewAttrs);
		// Reads by index: 3 text, 4 color, 5 size, 0 background, 2 rows, 1 random spacing.
		text = array.getString(3);
		if (text == null) {
			text = "Watermark";
		}
		textColor = array.getColor(4, textColor);
		textSize = array.getDimensionPixelSize(5,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
						getResources().getDisplayMetrics()));
		backgroundColor = array.getColor(0, Color.TRANSPARENT);
		rowCount = array.getInt(2, 0);
		randomSpacing = array.getBoolean(1, true);

		array.recycle();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		textWidth = paint.measureText(text);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Ascent is negative, so this gives the full line height used to derive the row count.
		textHeight = fontMetrics.descent - fontMetrics.ascent;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroundColor);

		for (PointF pointF : points) {
			// Saving and restoring around each point keeps the translation and rotation from
			// piling up across texts.
			canvas.save();
			canvas.translate(pointF.x, pointF.y);
			canvas.rotate(-45);
			canvas.drawText(text, 0, 0, paint);
			canvas.restore();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		computePoints();
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		invalidate();
	}

	public void setRandomSpacing(boolean randomSpacing) {
		this.randomSpacing = randomSpacing;
		computePoints();
		invalidate();
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
		computePoints();
		invalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		paint.setColor(textColor);
		invalidate();
	}

	public void setWatermarkText(String text) {
		this.text = text;
		textWidth = paint.measureText(text);
		computePoints();
		invalidate();
	}
}
