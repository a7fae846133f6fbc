/*
 * Stops ancestor views from intercepting touches while a gesture is inside this layout, so a
 * scrolling parent does not take drags or pinches away from a map placed in it. The block is
 * lifted again when ACTION_UP is seen.
 */
package com.welnonor.smartalarm.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 触摸期间禁止父布局拦截触摸事件，手指抬起时恢复，
 * 避免父布局的滑动与地图的拖动、缩放等手势冲突。
 */
public class MapConstraintLayout extends ConstraintLayout {

    public MapConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                requestDisallowInterceptTouchEvent(false);
                break;
            default:
                requestDisallowInterceptTouchEvent(true);
        }
        // Returning false never takes events from the children, so the map still gets the whole
        // gesture.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the layout itself are consumed and not passed back up to the parent.
        return true;
    }
}
