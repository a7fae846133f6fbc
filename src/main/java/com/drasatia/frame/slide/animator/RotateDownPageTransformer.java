package com.drasatia.frame.slide.animator;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class RotateDownPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            // Off-screen pages get 0, so a reused view never keeps an angle from before.
            a.j.a.a_2.c(view, 0);
        } else if (position <= 1) {
            if (position < 0) {
                a.j.a.a_2.a(view, view.getMeasuredWidth() * 0.5f);
                a.j.a.a_2.b(view, view.getMeasuredHeight());
                // Both branches pass the same values. Example: position -1 gives -20 and position
                // 0.5 gives 10.
                a.j.a.a_2.c(view, 20 * position);
            } else {
                a.j.a.a_2.a(view, view.getMeasuredWidth() * 0.5f);
                a.j.a.a_2.b(view, view.getMeasuredHeight());
                a.j.a.a_2.c(view, 20 * position);
            }
        } else {
            a.j.a.a_2.c(view, 0);
        }
    }
}
