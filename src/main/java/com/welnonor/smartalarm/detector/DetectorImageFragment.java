/*
 * Shows the images attached to one detector record as a swipeable full-size pager plus a one-row
 * horizontal strip of thumbnails, kept in step by index. onCreate unpacks the caller's bundle,
 * which newInstance nests under the "Bundle" argument key, into a task id, an integer timestamp
 * and a list of file paths. onActivityCreated fills the header and builds both adapters, and
 * onStart then loads the paths into the strip. Tapping a thumbnail moves the pager, and each page
 * change rewrites the "current/total" tip.
 */
package com.welnonor.smartalarm.detector;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.drasatia.frame.adapter.recycler.CommonAdapter;
import com.drasatia.frame.adapter.recycler.MultiAdapter;
import com.drasatia.frame.adapter.recycler.ViewHolder;
import com.drasatia.frame.widget.picture.DialogViewPage;
import com.drasatia.frame.widget.picture.PictureView;

import java.io.File;
import java.util.ArrayList;

public class DetectorImageFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    @BindView(R.id.tb_detector_image)
    BaseToolBar mToolbar;
    @BindView(R.id.tv_detector_image_title)
    TextView mTitleTV;
    @BindView(R.id.tv_detector_image_tip)
    TextView mTipTV;
    @BindView(R.id.pv_detector_image)
    DialogViewPage mViewPage;
    @BindView(R.id.rv_detector_image_list)
    RecyclerView mRecyclerView;

    private Bundle detailBundle;

    private PictureAdapter pagerAdapter;

    /**
     * File paths read by both the strip and the pager; null when the bundle had no "list" entry,
     * which leaves the pager with zero pages and the strip empty.
     */
    private ArrayList<String> imagePaths;

    /**
     * Reference value subtracted from each file name's number divided by 1000; 0 when the bundle
     * lacks "timestamp".
     */
    private int timestamp;

    private String taskId;

    private CommonAdapter<String> listAdapter;


    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * Relies on onCreate having filled taskId and imagePaths. The tip starts at 1 because the
     * pager opens on page 0, so an empty list shows "1/0".
     */
    private void bindData() {
        if (null != taskId)
            mTitleTV.setText(taskId);

        if (null != imagePaths)
            mTipTV.setText(1 + "/" + imagePaths.size());

        setupViews();
    }

    /**
     * The whole bundle becomes one Parcelable argument, so it survives fragment recreation;
     * onCreate reads it back under the same "Bundle" key.
     */
    public static DetectorImageFragment newInstance(Bundle bundle) {
        DetectorImageFragment fragment = new DetectorImageFragment();
        Bundle args = new Bundle();
        args.putParcelable("Bundle", bundle);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupViews() {

        // Starts empty; onStart, which runs after onActivityCreated, fills it from imagePaths.
        listAdapter = new CommonAdapter<String>(getHostContext(), new ArrayList<>(), R.layout.item_detector_image) {
            @Override
            protected void convert(ViewHolder holder, String value, int position) {
                logger.debug(value);
                holder.setText2(R.id.tv_item_detector_image_position, position + 1 + "");
                ((ImageView)holder.getView(R.id.iv_item_detector_image)).setImageURI(Uri.fromFile(new File(value)));

                // 高亮与报警时间相差不超过 1 秒的图片
                TextView tv = (TextView) holder.getView(R.id.tv_item_detector_image_time);
                // The text before the file name's first dot is parsed as an int, divided by 1000
                // with integer division, and the timestamp is subtracted. For example,
                // ".../12345.jpg" with timestamp 10 gives 12 - 10 = 2, shown as "2s". A name that
                // is not a number, or is out of int range, makes parseInt throw.
                String[] split = value.split("/");
                String s = split[split.length - 1];
                String[] split1 = s.split("\\.");
                int time = Integer.parseInt(split1[0]) / 1000 - timestamp;
                tv.setText(String.format("%ds", time));

                // Offsets of -1, 0 or 1 are highlighted. Every other row resets both the
                // background and the text color, because recycled rows may still carry the
                // highlight.
                if (Math.abs(time) >= 0 && Math.abs(time) <= 1) {
                    holder.getConvertView().setBackgroundColor(getResources().getColor(R.color.sample_red));
                    tv.setTextColor(Color.WHITE);
                } else {
                    holder.getConvertView().setBackgroundColor(getResources().getColor(R.color.white));
                    tv.setTextColor(Color.DKGRAY);
                }



            }
        };
        mRecyclerView.setAdapter(listAdapter);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));

        listAdapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener<String>() {


            @Override
            public void onItemClick(ViewHolder holder, String s, int position) {
                // Strip and pager positions match because both index the same imagePaths list.
                mViewPage.setCurrentItem(position);
            }
        });

        mViewPage.addOnPageChangeListener(this);
        pagerAdapter = new PictureAdapter();
        mViewPage.setAdapter(pagerAdapter);

        // Strip height is one eighth of the screen height, replacing the layout params from the
        // layout file.
        mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight() / 8));

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.detector_image_title));
        bindData();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing nested bundle leave taskId and imagePaths null and
        // timestamp 0.
        if (getArguments() != null) {
            detailBundle = getArguments().getParcelable("Bundle");
            if (detailBundle != null) {
                taskId = detailBundle.getString("tid");
                timestamp = detailBundle.getInt("timestamp");
                // Unchecked cast; the "list" entry is expected to be an ArrayList of path strings.
                imagePaths = (ArrayList<String>) detailBundle.getSerializable("list");
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detector_image, container, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Reached only when the pager has pages, and getCount returns 0 unless imagePaths is
        // non-null.
        mTipTV.setText((position + 1) + "/" + imagePaths.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (imagePaths != null) {
            // Clearing first stops a return to the fragment from appending the paths a second
            // time.
            listAdapter.clear();
            listAdapter.addItems(imagePaths);
        }
    }

    /**
     * Each page is a fresh view that also serves as its own page key, so isViewFromObject is an
     * identity check and destroyItem just removes the view.
     */
    private class PictureAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imagePaths == null ? 0 : imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // mViewPage supplies only the layout params here; the view is not attached until the
            // addView call on the container.
            View pageView = LayoutInflater.from(getHostContext()).inflate(R.layout.layout_picture_dialog_show, mViewPage, false);
            PictureView pv = pageView.findViewById(R.id.pv_picture_dialog);
            pv.setImageURI(Uri.fromFile(new File(imagePaths.get(position))));
            container.addView(pageView);
            return pageView;
        }
    }
}
