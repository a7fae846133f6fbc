/*
 * Backs a ListView with a data list and an ordered list of ItemDelegates. getItemViewType returns
 * the index of the first delegate that accepts the item, and getView uses that index to pick both
 * the row layout and the binding, reusing the recycled row's ViewHolder2 when there is one. Each
 * mutator changes the list and then calls notifyDataSetChanged.
 */
package lib.frame.ui.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter with several row types. Each row goes to the first added ItemDelegate whose
 * isForViewType accepts it. Delegates are added before the adapter is set on the list.
 */
public class DataAdapter<T> extends BaseAdapter {
    private final Context context;
    final List<T> data;
    private final List<ItemDelegate<T>> delegates = new ArrayList<>();

    public DataAdapter(Context context, List<T> data) {
        this.context = context;
        // The caller's list is kept, not copied, so outside changes to it show after the next
        // notifyDataSetChanged; null is replaced by an empty list.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public DataAdapter<T> addItemDelegate(ItemDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    @Override
    public int getViewTypeCount() {
        // Never below 1, because a ListView does not accept zero view types.
        return Math.max(1, delegates.size());
    }

    @Override
    public int getItemViewType(int position) {
        T item = data.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // Reached when no delegate accepts the item, which is every row if no delegate was added.
        throw new IllegalArgumentException("No ItemDelegate for position " + position);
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
        ItemDelegate<T> delegate = delegates.get(getItemViewType(position));
        ViewHolder2 holder = ViewHolder2.get(context, convertView, parent, delegate.getItemViewLayoutId());
        delegate.convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void insert(T item, int index) {
        data.add(index, item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
