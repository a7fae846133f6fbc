package com.drasatia.frame.slide.animator;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transformers by number: 0 compress, 1 cube, 2 depth, 3 overturn, 4 rotate down,
 * 5 tablet. Any other number gives null, i.e. ViewPager's plain slide.
 */
public final class TransformerFactory {

    private TransformerFactory() {
    }

    public static ViewPager.PageTransformer create(int type) {
        switch (type) {
            case 0:
                return new CompressPageTransformer();
            case 1:
                return new CubeTransformer();
            case 2:
                return new DepthPageTransformer();
            case 3:
                return new OverturnPageTransformer();
            case 4:
                return new RotateDownPageTransformer();
            case 5:
                return new TabletPageTransformer();
            default:
                return null;
        }
    }
}
