/*
 * Maps grid positions to pictures, shifting them by one when the camera tile takes position 0, and
 * keeps the set of marked pictures that getView draws as a check and a mask. setData replaces the
 * pictures and drops every mark, so setDefaultSelected must come after it to restore marks by
 * path; select toggles one picture at a time. Picture tiles are decoded at a square size worked
 * out once from the screen width and the column count.
 */
package com.welnonor.smartalarm.image.selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.image.selector.bean.ImageItem;
import com.welnonor.smartalarm.util.ScreenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture grid of the image selector: an optional camera tile at position 0, then the
 * pictures, each with a selection mark when the indicator is shown.
 */
public class ImageGridAdapter extends BaseAdapter {
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Side of one square tile in pixels: a 1080 px wide screen with 3 columns gives 360; a column
     * count below 1 counts as 1.
     */
    private final int itemSize;
    private boolean showCamera;
    private boolean showSelectIndicator = true;
    private List<ImageItem> images = new ArrayList<>();
    /**
     * Marked pictures; contains and remove go by ImageItem equality, which compares paths.
     */
    private final List<ImageItem> selected = new ArrayList<>();

    public ImageGridAdapter(Context context, boolean showCamera, int columns) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.showCamera = showCamera;
        this.itemSize = ScreenUtils.getScreenWidth() / Math.max(1, columns);
    }

    public void showSelectIndicator(boolean show) {
        showSelectIndicator = show;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean show) {
        if (showCamera != show) {
            showCamera = show;
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles the mark of one picture.
     */
    public void select(ImageItem image) {
        // Because equality goes by path, a new ImageItem for the same file toggles the existing
        // mark.
        if (selected.contains(image)) {
            selected.remove(image);
        } else {
            selected.add(image);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the pictures of these paths (after the grid's pictures were replaced).
     */
    public void setDefaultSelected(ArrayList<String> paths) {
        selected.clear();
        // Marks follow the order of paths; a path with no matching picture is skipped, and only
        // the first picture with that path is taken.
        for (String path : paths) {
            for (ImageItem image : images) {
                if (image != null && image.path != null && image.path.equals(path)) {
                    selected.add(image);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setData(List<ImageItem> images) {
        selected.clear();
        this.images = images == null ? new ArrayList<>() : images;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep camera and picture views in separate recycling pools, so the list hands
        // each position a recycled view of its own kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public int getCount() {
        return showCamera ? images.size() + 1 : images.size();
    }

    @Override
    public ImageItem getItem(int position) {
        // With the camera shown, position 0 has no picture and position p is picture p - 1.
        if (showCamera) {
            return position == 0 ? null : images.get(position - 1);
        }
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            return convertView != null ? convertView
                    : inflater.inflate(R.layout.item_image_select_camera, parent, false);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_image_select_grid, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.iv_image_grid_image);
        ImageView check = convertView.findViewById(R.id.iv_image_grid_check);
        View mask = convertView.findViewById(R.id.v_image_grid_mask);
        ImageItem image = getItem(position);
        boolean isSelected = image != null && selected.contains(image);
        // The check is hidden entirely when the indicator is off, but the mask still shows on a
        // marked picture.
        check.setVisibility(showSelectIndicator ? View.VISIBLE : View.GONE);
        check.setImageResource(isSelected ? R.drawable.ic_image_select_checked
                : R.drawable.ic_image_select_unchecked);
        mask.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        // Loads only with a path and a positive tile size; otherwise the image is cleared so a
        // recycled tile does not keep another picture.
        if (image != null && image.path != null && itemSize > 0) {
            // The tag groups these loads so they can be paused or cancelled together by that tag.
            Picasso.with(context).load(new File(image.path)).resize(itemSize, itemSize).centerCrop()
                    .tag("ImageSelectorFragment").into(imageView);
        } else {
            imageView.setImageDrawable(null);
        }
        return convertView;
    }
}
