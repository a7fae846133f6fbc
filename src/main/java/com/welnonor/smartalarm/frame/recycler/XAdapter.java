/*
 * Keeps its own list of items and fills every row from the one layout through the subclass's
 * convert. Each row is created from layoutId, filled by convert, then given a tap handler and a
 * long-press handler that look the item up when the tap happens. setData, addData and clearData
 * change that list and then redraw the whole list.
 */
package com.welnonor.smartalarm.frame.recycler;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drasatia.frame.adapter.recycler.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-layout RecyclerView adapter: each item is bound by convert, and a tap or long press on a
 * row reaches the item select listener with the row's holder, item and position.
 */
public abstract class XAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface ItemSelectListener<T> {
        void onItemClick(ViewHolder holder, T item, int position);

        void onItemLongClick(ViewHolder holder, T item, int position);
    }

    protected final Context context;
    /**
     * The adapter's own list. The constructor and setData copy the caller's elements into it, so
     * later changes to the caller's list are not seen until setData is called again.
     */
    private final List<T> data = new ArrayList<>();
    private final int layoutId;
    private ItemSelectListener<T> listener;

    public XAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public abstract void convert(ViewHolder holder, T item);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return ViewHolder.create(context, layoutId, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T item = data.get(position);
        convert(holder, item);
        holder.itemView.setOnClickListener(v -> {
            // The position is read again when the tap happens, because the row may have moved
            // since it was bound. NO_POSITION, such as a row that is being removed, makes the tap
            // do nothing.
            int p = holder.getAdapterPosition();
            if (listener != null && p != RecyclerView.NO_POSITION) {
                listener.onItemClick(holder, data.get(p), p);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (listener != null && p != RecyclerView.NO_POSITION) {
                listener.onItemLongClick(holder, data.get(p), p);
                // Returning true consumes the long press. With no listener it returns false and
                // the press is not consumed.
                return true;
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * Returns the live list, not a copy. Changing it skips notifyDataSetChanged, so the caller
     * must refresh the adapter itself.
     */
    public List<T> getData() {
        return data;
    }

    /**
     * Replaces all items, and null leaves the list empty. Every change here redraws the whole list
     * rather than sending notices for single items.
     */
    public void setData(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing items. Null appends nothing but still redraws.
     */
    public void addData(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(ItemSelectListener<T> listener) {
        this.listener = listener;
    }
}
