package com.welnonor.smartalarm.image.selector.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * A folder holding pictures: its name, absolute path, cover (newest picture) and pictures.
 */
public class ImageFolder {
    public String name;
    public String path;
    public ImageItem cover;
    public List<ImageItem> images;

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageFolder && TextUtils.equals(path, ((ImageFolder) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
