package lib.frame.ui.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ListView/GridView adapter for one row layout. Subclasses (anonymous) bind a row by overriding
 * one of convert, bindItem, bindView or onBindItem; each default passes on to the next.
 */
public class BaseListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> data;
    private final int layoutId;

    public BaseListAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.data = data == null ? new ArrayList<T>() : data;
        this.layoutId = layoutId;
    }

    protected void convert(ViewHolder2 holder, T item, int position) {
        bindItem(holder, item, position);
    }

    protected void bindItem(ViewHolder2 holder, T item, int position) {
        bindView(holder, item, position);
    }

    protected void bindView(ViewHolder2 holder, T item, int position) {
        onBindItem(holder, item, position);
    }

    protected void onBindItem(ViewHolder2 holder, T item, int position) {
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = ViewHolder2.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addAll(T[] items) {
        if (items != null) {
            data.addAll(Arrays.asList(items));
        }
        notifyDataSetChanged();
    }

    public void remove(T item) {
        data.remove(item);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        return data.isEmpty();
    }
}
