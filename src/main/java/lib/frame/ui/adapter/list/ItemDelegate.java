package lib.frame.ui.adapter.list;

/**
 * One row type of a DataAdapter. The layout can be given by any of the four getters, and the
 * match by isForViewType or isForType.
 */
public abstract class ItemDelegate<T> {

    public int getLayoutRes() {
        return getItemViewLayoutId();
    }

    public int getItemViewLayoutId() {
        return getItemLayoutId();
    }

    public int getItemLayoutId() {
        return getLayoutId();
    }

    public int getLayoutId() {
        return 0;
    }

    public boolean isForViewType(T item, int position) {
        return isForType(item, position);
    }

    public boolean isForType(T item, int position) {
        return true;
    }

    public abstract void convert(ViewHolder2 holder, T item, int position);
}
