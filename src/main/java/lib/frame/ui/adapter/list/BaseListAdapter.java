/*
 * Narrows DataAdapter to a single row layout. The constructor adds one delegate that accepts every
 * row and forwards binding to convert, which does nothing until a subclass overrides it.
 */
package lib.frame.ui.adapter.list;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * ListView/GridView adapter for one row layout: a DataAdapter with one delegate. Subclasses
 * (anonymous) bind a row by overriding convert.
 */
public class BaseListAdapter<T> extends DataAdapter<T> {

    public BaseListAdapter(Context context, List<T> data, final int layoutId) {
        super(context, data);
        addItemDelegate(new ItemDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public void convert(ViewHolder2 holder, T item, int position) {
                BaseListAdapter.this.convert(holder, item, position);
            }
        });
    }

    protected void convert(ViewHolder2 holder, T item, int position) {
    }

    public void addAll(T[] items) {
        // A null array leaves the data as it is but still refreshes the list.
        if (items != null) {
            data.addAll(Arrays.asList(items));
        }
        notifyDataSetChanged();
    }

    public void remove(T item) {
        // Removes only the first item equal to the argument; with no match the data is unchanged.
        data.remove(item);
        notifyDataSetChanged();
    }
}
