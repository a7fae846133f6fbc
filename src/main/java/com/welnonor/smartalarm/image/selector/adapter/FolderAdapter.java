/*
 * Feeds a list with one extra leading row that stands for all pictures: getCount is the folder
 * count plus one, and getItem maps position p to folder p - 1, giving null for row 0. Row 0 shows
 * the summed picture count and the first folder's cover; the other rows show their own folder.
 * selectIndex is a row position in this same numbering, so its default 0 marks the all-pictures
 * row.
 */
package com.welnonor.smartalarm.image.selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.image.selector.bean.ImageFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The folder list of the image selector's popup: row 0 is "all pictures", then one row per
 * folder (getItem gives the ImageFolder); the selected row is marked.
 */
public class FolderAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final int coverSize;
    private List<ImageFolder> folders = new ArrayList<>();
    private int selectIndex;

    public FolderAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.coverSize = context.getResources().getDimensionPixelSize(R.dimen.image_select_folder_cover);
    }

    public void setData(List<ImageFolder> folders) {
        // Keeps the given list itself, not a copy; null becomes an empty list, which leaves only
        // the all-pictures row.
        this.folders = folders == null ? new ArrayList<>() : folders;
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int index) {
        // Redraws only when the mark moves to another row.
        if (selectIndex != index) {
            selectIndex = index;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return folders.size() + 1;
    }

    @Override
    public ImageFolder getItem(int position) {
        return position == 0 ? null : folders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sums over all folders, with a null picture list counting as 0: folders of 3 and 5 pictures
     * give 8.
     */
    private int totalImages() {
        int total = 0;
        for (ImageFolder folder : folders) {
            total += folder.images == null ? 0 : folder.images.size();
        }
        return total;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_image_select_folder, parent, false);
        }
        ImageView cover = convertView.findViewById(R.id.iv_image_folder_cover);
        TextView name = convertView.findViewById(R.id.tv_image_folder_name);
        TextView count = convertView.findViewById(R.id.tv_image_folder_count);
        ImageView indicator = convertView.findViewById(R.id.iv_image_folder_indicator);
        String coverPath = null;
        if (position == 0) {
            name.setText(R.string.image_select_folder_all);
            count.setText(context.getString(R.string.image_select_folder_count, totalImages()));
            // The all-pictures row borrows the first folder's cover and has none when there are no
            // folders.
            if (!folders.isEmpty() && folders.get(0).cover != null) {
                coverPath = folders.get(0).cover.path;
            }
        } else {
            ImageFolder folder = getItem(position);
            name.setText(folder.name);
            count.setText(context.getString(R.string.image_select_folder_count,
                    folder.images == null ? 0 : folder.images.size()));
            if (folder.cover != null) {
                coverPath = folder.cover.path;
            }
        }
        // Rows are recycled, so a row without a cover clears the image instead of keeping the
        // previous folder's.
        if (coverPath != null) {
            // Decodes at the cover dimension on both sides and crops to a centred square.
            Picasso.with(context).load(new File(coverPath)).resize(coverSize, coverSize).centerCrop()
                    .into(cover);
        } else {
            cover.setImageDrawable(null);
        }
        // INVISIBLE keeps the indicator's space in the row, so marked and unmarked rows lay out
        // alike.
        indicator.setVisibility(position == selectIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
