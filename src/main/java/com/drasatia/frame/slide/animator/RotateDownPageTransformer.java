/*
 * Swings pages about their bottom centre like a pendulum, rotating 20 degrees per page of offset.
 * For example, at -0.5 the page is rotated -10 degrees. Pages more than one page away are reset to
 * no rotation.
 */
package com.drasatia.frame.slide.animator;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotateDownPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            view.setRotation(0);
        } else if (position <= 1) {
            if (position < 0) {
                view.setPivotX(view.getMeasuredWidth() * 0.5f);
                view.setPivotY(view.getMeasuredHeight());
                view.setRotation(20 * position);
            } else {
                view.setPivotX(view.getMeasuredWidth() * 0.5f);
                view.setPivotY(view.getMeasuredHeight());
                view.setRotation(20 * position);
            }
        } else {
            view.setRotation(0);
        }
    }
}
