/*
 * Turns MultiAdapter into a single-layout adapter. The constructor registers one delegate that
 * accepts every item, supplies layoutId for the rows it handles and forwards binding to the
 * subclass's convert, so a subclass implements only convert.
 */
package com.drasatia.frame.adapter.recycler;

import android.content.Context;

import java.util.List;

/**
 * 加载一种类型item的适配器
 */

public abstract class CommonAdapter<T> extends MultiAdapter<T> {

    public CommonAdapter(Context context, List<T> data, final int layoutId) {
        super(context, data);

        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T item, int position) {
                CommonAdapter.this.convert(holder, item, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T item, int position);
}
