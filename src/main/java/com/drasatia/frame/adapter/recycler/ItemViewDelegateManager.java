/*
 * Keeps delegates in the order added; getItemViewType returns the index of the first that accepts
 * an item, and getItemViewDelegate and convert repeat that scan to pick the binder, so an earlier
 * delegate wins over a later one that accepts the same item.
 */
package com.drasatia.frame.adapter.recycler;

import java.util.ArrayList;
import java.util.List;

/**
 * The delegates of a MultiAdapter. The view type of an item is the index of the first delegate
 * that accepts it.
 */
public class ItemViewDelegateManager<T> {
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    /**
     * Null is ignored, so indexes stay contiguous; returns this so calls can be chained.
     */
    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        if (delegate != null) {
            delegates.add(delegate);
        }
        return this;
    }

    public int getCount() {
        return delegates.size();
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // getItemViewDelegate and convert also end here when no delegate accepts the item.
        throw new IllegalArgumentException("No ItemViewDelegate for position " + position);
    }

    public ItemViewDelegate<T> getItemViewDelegate(T item, int position) {
        return delegates.get(getItemViewType(item, position));
    }

    public void convert(ViewHolder holder, T item, int position) {
        getItemViewDelegate(item, position).convert(holder, item, position);
    }
}
