/*
 * Lets FrameLayout measure normally, then replaces the measured height with the measured width, so
 * the layout is square whatever height its parent offers.
 */
package com.welnonor.smartalarm.image.select.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Square Frame Layout
 */

public class SquareFrameLayout extends FrameLayout {

  public SquareFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @SuppressWarnings("SuspiciousNameCombination")
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Width is used for both dimensions: 300 px wide gives 300 x 300.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
  }
}
