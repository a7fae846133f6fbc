/*
 * Wraps one row view and caches the children it looks up by id, so repeated binds of the same
 * holder skip findViewById. create inflates a layout for a parent, and the setter helpers find a
 * child, cast it and return the holder for chaining.
 */
package com.drasatia.frame.adapter.recycler;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项的ViewHolder
 */

public class ViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private SparseArray<View> views; //id-view
    private View convertView;

    public ViewHolder(Context context, View convertView) {
        super(convertView);
        this.context = context;
        this.convertView = convertView;
        views = new SparseArray<>();
    }

    public static ViewHolder create(Context context, int layoutId, ViewGroup parent) {
        // Passing parent with attachToRoot false gives the root its layout params while leaving
        // the attach to RecyclerView.
        View convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, convertView);
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // An id absent from this layout stores null, which reads back as a miss, so that
            // lookup searches again on every call.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setImageResource2(int viewId, int imageId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageId);
        return this;
    }

    public ViewHolder setText2(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setText(int viewId, String text) {
        return setText2(viewId, text);
    }
}
