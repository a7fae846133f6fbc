package lib.frame.ui.adapter.list;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder of the ListView adapters (BaseListAdapter, DataAdapter). It is stored as the row
 * view's tag and caches the child views looked up by id.
 */
public class ViewHolder2 {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolder2(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    /**
     * Returns the holder kept in convertView, or inflates layoutId into a new row with its holder.
     */
    public static ViewHolder2 get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof ViewHolder2) {
            return (ViewHolder2) convertView.getTag();
        }
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder2(view);
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public ViewHolder2 setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder2 setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }
}
