package com.welnonor.smartalarm.image.selector.bean;

import android.text.TextUtils;

/**
 * One picture of the media store: its file path, display name and the time it was added.
 * Two items are equal when their paths are.
 */
public class ImageItem {
    public String path;
    public String name;
    public long time;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && TextUtils.equals(path, ((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
