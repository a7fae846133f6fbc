/*
 * Lets AppCompatImageView measure first, then overrides only the height.
 */
package com.welnonor.smartalarm.image.select.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose height always equals its width.
 */

public class SquaredImageView extends AppCompatImageView {

  public SquaredImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @SuppressWarnings("SuspiciousNameCombination")
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The height computed from heightMeasureSpec is thrown away and the measured width is used in
    // its place, so only the width constraint decides the final size.
    setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
  }
}
