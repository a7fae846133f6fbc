package com.drasatia.frame.widget.picture;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Picture page of PictureDialog and of the detector picture viewer. It shows a picture from a
 * URL, a local Uri, a drawable resource or a Drawable (SimpleDraweeView's setters).
 */
public class PictureView extends SimpleDraweeView {

    public PictureView(Context context) {
        super(context);
    }

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
