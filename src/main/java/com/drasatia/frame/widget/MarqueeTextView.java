/*
 * A text view that always reports itself as focused, so a marquee-ellipsized line keeps scrolling
 * even when another view actually holds focus.
 */
package com.drasatia.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView实现滚动效果
 *
 * 原理：一直返回true作为焦点，即不允许焦点其它View
 * 有焦点被系统一直认定为焦点View，且拥有自己焦点View的专属属性
 * 即textView.setSelected(true) 跑马灯效果
 */
public class MarqueeTextView extends AppCompatTextView {

    /**
     * 一直返回true作为焦点
     */
    @ViewDebug.ExportedProperty(category = "focus")
    @Override
    public boolean isFocused() {
        // Only this focus query is overridden, so real focus requests and focus changes still go
        // through the parent class.
        return true;
    }

    protected MarqueeTextView() {
        super(null);
    }

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
