package lib.frame.ui.adapter.list;

/**
 * One row type of a DataAdapter: its layout, which rows it takes (all unless isForViewType says
 * otherwise) and how it binds one.
 */
public abstract class ItemDelegate<T> {

    public abstract int getItemViewLayoutId();

    public boolean isForViewType(T item, int position) {
        return true;
    }

    public abstract void convert(ViewHolder2 holder, T item, int position);
}
