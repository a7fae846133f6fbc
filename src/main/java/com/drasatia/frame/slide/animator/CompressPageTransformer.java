/*
 * Squeezes pages horizontally as they leave the centre. X scale falls from 1 at position 0 to 0 at
 * ±1 and stays 0 beyond. A shift of half the offset pulls the page toward the centre: at 0.5 the
 * scale is 0.5 and the page moves left by a quarter width.
 */
package com.drasatia.frame.slide.animator;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CompressPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        int width = view.getWidth();
        if (position < -1) {
            view.setScaleX(0);
        } else if (position <= 1) {
            if (position < 0) {
                view.setScaleX(1 - Math.abs(position));
                view.setTranslationX(width * (-position) * 0.5f);
            } else {
                view.setScaleX(1 - Math.abs(position));
                view.setTranslationX(width * (-position) * 0.5f);
            }
        } else {
            view.setScaleX(0);
        }
    }

}
