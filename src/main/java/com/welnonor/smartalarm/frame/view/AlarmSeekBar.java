/*
 * A seek bar that paints a percentage range and one-second marker bands across its padded track,
 * underneath the standard bar, which super.onDraw draws last. setRange and setMarkers store their
 * data and invalidate; onDraw maps both onto the width between the paddings.
 */
package com.welnonor.smartalarm.frame.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.welnonor.smartalarm.R;

import lib.media.core.model.AlarmLogItem;

import java.util.ArrayList;
import java.util.List;

public class AlarmSeekBar extends AppCompatSeekBar {

    private List<AlarmLogItem> markers;
    private Paint paint;
    private boolean hasRange;
    private int rangeStart, rangeEnd;
    private int highlightColor;

    public AlarmSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context,AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AlarmSeekBar);
            // First attribute of the AlarmSeekBar styleable, defaulting to 0xFFFF5555; without
            // attrs the color stays 0 and the paint keeps its default color.
            highlightColor = typedArray.getColor(0, 0xFFFF5555);
            typedArray.recycle();
        }

        paint = new Paint();
        if (highlightColor != 0) {
            paint.setColor(highlightColor);
        }
        paint.setAntiAlias(true);

    }

    public void setMarkers(List<AlarmLogItem> markers) {
        if (this.markers == null) {
            this.markers = new ArrayList<>();
        } else {
            this.markers.clear();
        }
        // Keeps only highlighted items, copying them into a list the bar owns and reuses across
        // calls.
        for (AlarmLogItem alarm : markers) {
            if (alarm.highlighted) {
                this.markers.add(alarm);
            }
        }
        invalidate();
    }

    /**
     * start and end are percentages of the track width.
     */
    public void setRange(int start, int end) {
        hasRange = true;
        rangeStart = start;
        rangeEnd = end;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (hasRange) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Example: width 500 with 25 padding on each side leaves a 450 track, so rangeStart 20
            // maps to 90 + 25 = 115.
            int startx = (width - getPaddingLeft() - getPaddingRight()) * rangeStart / 100 + getPaddingLeft();
            int endx = (width - getPaddingLeft() - getPaddingRight()) * rangeEnd / 100 + getPaddingLeft();
            canvas.drawRect(startx, height / 4f, endx, 3f * height / 4, paint);
        }
        if (markers != null && markers.size() > 0) {
            int max = getMax();
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int start = getPaddingLeft();
            int end = getPaddingRight();
            paint.setColor(highlightColor);
            for (AlarmLogItem alarm : markers) {
                try {
                    // timeMillis is parsed as milliseconds and truncated to seconds, and getMax is
                    // treated as a count of seconds. Each band is one second wide, centered on its
                    // second: with max 60, second 30, track 450 and left padding 25 it spans 246
                    // to 253. Text that is not an int, including values beyond int range, is
                    // skipped.
                    int second = Integer.parseInt(alarm.timeMillis) / 1000;
                    canvas.drawRect((int) ((second - .5f) / max * (width - start - end) + start), height / 4f, (int) ((second + .5f) / max * (width - start - end) + start), (3f * height / 4), paint);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }
        super.onDraw(canvas);
    }

}
