/*
 * Adapts a list to RecyclerView rows chosen per item by an ItemViewDelegateManager.
 * getItemViewType asks the manager for a type, onCreateViewHolder inflates the matching delegate's
 * layout, and onBindViewHolder has the manager fill the row before attaching click handlers. The
 * last row spans the full width in grid and staggered-grid layouts, so the add methods also
 * refresh the row that used to be last. The list passed in is kept by reference, not copied, so
 * changes made through getData bypass the notify calls.
 */
package com.drasatia.frame.adapter.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持复合类型的适配器
 */

public class MultiAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    private List<T> data;
    private ItemViewDelegateManager<T> delegateManager;
    private Context context;
    private OnItemClickListener<T> itemClickListener;
    private OnItemLongClickListener<T> itemLongClickListener;
    /**
     * The lookup in onCreateViewHolder is correct only while RecyclerView calls getItemViewType
     * for a position immediately before creating a holder for it.
     */
    private int lastPosition;

    public MultiAdapter(Context context, List<T> data) {
        this.context = context;
        // A null list becomes an empty ArrayList, so later methods call data without null checks.
        this.data = data == null ? new ArrayList<T>() : data;
        delegateManager = new ItemViewDelegateManager<>();
    }

    /**
     * The long-click listener captures position at bind time. After inserts or removes without a
     * rebind, a long click reports the old index and whatever item now sits there. Listeners are
     * attached only if they are set before binding.
     */
    private void bindItemView(final ViewHolder holder,
            final int position) {
        final T item = data.get(position);
        delegateManager.convert(holder, item, position);
        if (itemClickListener != null) {
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the item passed is the one now at the
                    // holder's adapter position. NO_POSITION, seen for example after the item was
                    // removed, skips the callback.
                    int pos = holder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    itemClickListener.onItemClick(holder, data.get(pos), pos);
                }
            });
        }
        if (itemLongClickListener != null) {
            holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(holder, data.get(position), position);
                    return true;
                }
            });
        }
    }

    private boolean isLastPosition(int position) {
        // An empty list gives count - 1 = -1, so every position counts as last; with 5 items, only
        // positions from 4 up do.
        return position >= getItemCount() - 1;
    }

    private boolean hasDelegates() {
        return delegateManager != null && delegateManager.getCount() > 0;
    }

    public void addItem(T t) {
        data.add(getItemCount(), t);
        notifyItemInserted(getItemCount() - 1);
        // The previous last row is no longer last, so it is notified to have its full span
        // recomputed; with 3 items, adding one inserts at 3 and refreshes 2.
        if (getItemCount() > 1) {
            notifyItemChanged(getItemCount() - 2);
        }
    }

    public void addItems(List<T> news) {
        int start = data.size();
        int itemCount = news.size();
        data.addAll(news);
        notifyItemRangeInserted(start, itemCount);
        // Same rule as addItem: start 3 with 2 new items inserts 3-4 and refreshes 2, while an
        // empty news list refreshes nothing.
        if (start > 0 && itemCount > 0) {
            notifyItemChanged(start - 1);
        }
    }

    //添加
    public MultiAdapter addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        if (delegateManager != null) {
            delegateManager.addDelegate(itemViewDelegate);
        }
        return this;
    }

    public T getItem(int position) {
        // Only an empty list yields null; on a non-empty list, an out-of-range position still
        // reaches List.get and throws.
        if (data.isEmpty())
            return null;
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        //记录位置，供onCreateViewHolder查找对应的item
        lastPosition = position;
        if (hasDelegates()) {
            return delegateManager.getItemViewType(data.get(position), position);
        }
        return super.getItemViewType(position);
    }

    public void setItem(T t, int pos) {
        data.set(pos, t);
        notifyItemChanged(pos);
    }

    public void clear() {
        int size = data.size();
        data.clear();
        notifyItemRangeRemoved(0, size);
    }

    public List<T> getData() {
        return data;
    }

    public List<T> getDataList() {
        return getData();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItemView(holder, position);
        updateFullSpan(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewDelegate itemViewDelegate = delegateManager
                .getItemViewDelegate(data.get(lastPosition), lastPosition);
        return ViewHolder.create(context, itemViewDelegate.getItemViewLayoutId(), parent);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Reapplies the full-span choice at attach time against the current layout position, so a
        // reused or moved view follows the current last row rather than its bind-time position.
        updateFullSpan(holder, holder.getLayoutPosition());
    }

    private void updateFullSpan(ViewHolder holder, int position) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(isLastPosition(position));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) lm;
            // Installed only if the layout manager is already a GridLayoutManager when the adapter
            // attaches, and it replaces any earlier lookup. With span count 3 and 7 items,
            // positions 0-5 take one span and position 6 takes all 3.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isLastPosition(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    public void removeItem(int position) {
        data.remove(position);
        // Later items shift down, but their bound long-click listeners keep the old positions until
        // they are rebound.
        notifyItemRemoved(position);
    }

    /*   !!!!!   监听器   !!!!!  */

    public interface OnItemClickListener<T> {
        void onItemClick(ViewHolder holder, T item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(ViewHolder holder, T item, int position);
    }
}
