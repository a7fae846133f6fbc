/*
 * Full-screen dialog that pages through pictures with a "current/total" indicator and reports taps
 * to a listener. Callers set the source list and start position before the dialog is created.
 * onCreate then inflates the layout, stretches the window and calls setupPager, which counts the
 * items and attaches the adapter. The adapter inflates one page per position and loads its image
 * according to sourceType, while onPageSelected keeps currentPosition and the indicator in step.
 */
package com.drasatia.frame.widget.picture;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.welnonor.smartalarm.R;
import com.drasatia.frame.annotation.ImageUrl;

public class PictureDialog<T> extends Dialog implements ViewPager.OnPageChangeListener {
    public static int defaultSourceType = 2;
    private Context context;
    private int currentPosition;
    private TextView pageIndicator;
    private PictureAdapter pictureAdapter;
    private PictureClickListener listener;
    private DialogViewPage viewPager;
    private List<T> items = new ArrayList<>();
    private List<Integer> resIds = new ArrayList<>();
    private int placeholderResId;
    /**
     * Page count shared by the adapter and the indicator; it is set only in setupPager.
     */
    private int itemCount;
    private int sourceType;

    public PictureDialog(Context context, int defaultSourceType, PictureClickListener listener) {
        super(context, R.style.PictureDialog);
        currentPosition = 0;
        this.context = context;
        this.listener = listener;
    }

    /**
     * 获取对应的url
     */
    private String resolveUrl(T data) {
        // Strings are used as the address itself. Any other object must be non-null, and the first
        // field declared directly on its class (not inherited) that carries ImageUrl is read as a
        // String. Null comes back when no such field exists or reading it fails.
        if (data instanceof String) {
            return (String) data;
        } else {
            Class clazz = data.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(ImageUrl.class)) {
                    try {
                        field.setAccessible(true);
                        return (String) field.get(data);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Uses the views found in onCreate, so it can only run after them.
     */
    private PictureDialog setupPager() {
        // items take precedence over resIds. If both are empty, itemCount keeps its earlier value,
        // which is 0 on the first call. With four items the indicator starts as "1/4".
        if (!items.isEmpty()) {
            itemCount = items.size();
        } else if (!resIds.isEmpty()) {
            itemCount = resIds.size();
        }
        pageIndicator.setText("1/" + itemCount);
        viewPager.addOnPageChangeListener(this);
        pictureAdapter = new PictureAdapter();
        viewPager.setAdapter(pictureAdapter);
        viewPager.setCurrentItem(currentPosition);
        return this;
    }

    public PictureDialog setSource(List<T> items, int sourceType) {
        this.items = items;
        this.sourceType = sourceType;
        return this;
    }

    public PictureDialog setCurrentPosition(int position) {
        // Before onCreate there is no adapter, so the position is kept for setupPager; afterwards
        // the pager moves directly and onPageSelected updates currentPosition.
        if (pictureAdapter == null) {
            currentPosition = position;
        } else {
            viewPager.setCurrentItem(position);
        }
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(context, R.layout.dialog_picture, null);
        viewPager = view.findViewById(R.id.viewPager);
        pageIndicator = view.findViewById(R.id.pageIndicator);
        // A tap reports the page currently shown, as tracked by onPageSelected.
        view.findViewById(R.id.clickArea).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositionClick(currentPosition);
                }
            }
        });
        setContentView(view);
        Window window = getWindow();
        // Clearing the decor padding and using MATCH_PARENT makes the dialog cover the whole
        // screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        setupPager();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {
        currentPosition = position;
        // Positions are zero-based while the indicator is one-based: position 2 of 5 shows "3/5".
        pageIndicator.setText((position + 1) + "/" + itemCount);
    }

    public void onPageScrollStateChanged(int state) {
    }

    public interface PictureClickListener {
        void onPositionClick(int position);
    }

    private class PictureAdapter extends PagerAdapter {
        public int getCount() {
            return itemCount;
        }

        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == o;
        }

        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The pager supplies the layout params, but the view is not attached here; it is added
            // to the container below.
            View view = LayoutInflater.from(context).inflate(R.layout.item_picture, viewPager, false);
            PictureView pictureView = view.findViewById(R.id.pictureView);
            if (placeholderResId != 0) {
                pictureView.setImageDrawable(context.getResources().getDrawable(placeholderResId));
            }
            // 1: local uri, 2: url, 3: drawable resource
            switch (sourceType) {
                // A sourceType that matches no case leaves the page showing at most the
                // placeholder.
                case 3:
                    // The items of type 3 are the drawable resource ids.
                    pictureView.setImageResource((Integer) items.get(position));
                    break;
                case 2:
                    // Type 2 passes the resolved string unparsed, while type 1 below first parses
                    // it into a Uri.
                    pictureView.setImageURI(resolveUrl(items.get(position)));
                    break;
                case 1:
                    pictureView.setImageURI(Uri.parse(resolveUrl(items.get(position))));
                    break;
            }
            container.addView(view);
            return view;
        }

        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view that instantiateItem added, since that view is the page's key.
            container.removeView((View) object);
        }
    }
}
