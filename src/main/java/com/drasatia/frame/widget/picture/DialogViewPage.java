/*
 * ViewPager that keeps letting multi-finger events reach its own interception after a child has
 * asked it not to intercept; the override below records each such request.
 */
package com.drasatia.frame.widget.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class DialogViewPage extends ViewPager {

    private boolean interceptDisallowed = false;

    public DialogViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // With two or more pointers the flag is cleared only for this one dispatch and then set
        // again, so single-finger gestures stay with the child.
        if (ev.getPointerCount() > 1 && interceptDisallowed) {
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        interceptDisallowed = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

}
