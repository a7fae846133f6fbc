/*
 * Shows a news feed in a ListView. Items come from the "/get_news_info" request, and each one is
 * drawn by one of eight ItemDelegates chosen by its item type, 0 through 7. onActivityCreated
 * installs the click listener and the adapter first, then fetches only if getAppConfig() is
 * non-null; onReload fetches again. Both a successful response and a failure whose message parses
 * as NewsInfo clear the adapter before adding the new rows, so the list shows one response at a
 * time. Tapping an item with a non-empty URL switches the host to a WebFragment for that URL.
 */
package com.welnonor.smartalarm.home;

import lib.frame.ui.adapter.list.DataAdapter;
import lib.frame.ui.adapter.list.ItemDelegate;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.News;
import com.welnonor.smartalarm.entity.NewsInfo;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.ImageLoader;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.welnonor.smartalarm.util.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻
 */
public class NewsFragment extends BaseFragment {

    @BindView(R.id.tb_news_list)
    BaseToolBar mToolbar;

    @BindView(R.id.lv_news_list)
    ListView mListView;

    /**
     * Created in setupAdapter and used by fetchNews and the click listener, so setupViews has to
     * run before the first fetch; otherwise a response would meet a null adapter.
     */
    private DataAdapter<News> adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setToolbarTitle(getString(R.string.home_news_title));

        setupViews();

        // Without an app config no request is made on first show, and the list stays on its empty
        // view until a reload.
        if (getAppConfig() != null) {
            fetchNews();
        }

        // Records event 101 each time the host activity is created for this fragment.
        EventTracker.getInstance().track(101);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    protected void onReload() {
        super.onReload();
        fetchNews();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * setupAdapter calls getView(), so this may run only after onCreateView has returned a view.
     */
    private void setupViews() {
        setupItemClickListener();
        setupAdapter();
    }

    private void fetchNews() {
        new ApiRequest<List<News>>("/get_news_info") {
            @Override
            public void onSuccess(List<News> list) {
                // A null body keeps the rows already shown. A non-null list, even an empty one,
                // replaces them, and an empty list leaves the empty view visible.
                if (list != null) {
                    adapter.clear();
                    adapter.addAll(list);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The loading indicator is shown when the request starts and hidden in onFinish.
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            // The failure message is tried as a JSON NewsInfo; if it parses and has a news list,
            // that list is shown just as on success. Empty messages are skipped, and any parse
            // exception is printed and swallowed, leaving the current rows.
            @Override
            public void onFailure(int status, String message) {
                super.onFailure(status, message);

                try {
                    if (!TextUtils.isEmpty(message)) {
                        NewsInfo info = new Gson().fromJson(message, NewsInfo.class);
                        if (info != null && info.getNewsList() != null) {
                            adapter.clear();
                            adapter.addAll(info.getNewsList());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    private void setupAdapter() {
        // The empty view is looked up in the fragment's own root, so getView() must be non-null
        // here; the ListView shows it whenever the adapter has no rows.
        View emptyView = getView().findViewById(R.id.view_news_list_empty);
        mListView.setEmptyView(emptyView);

        // Starts with an empty list; rows arrive only through clear and addAll in fetchNews.
        adapter = new DataAdapter<>(getHostActivity(), new ArrayList<News>());

        // Type 1 shows one wide image. Its width is the screen width minus 16 dp, and its height
        // is 3/7 of that, with the division done first. With a 1080 px screen and dp2px(16) = 48,
        // the width is 1032, 1032 / 7 = 147, and the height is 441.
        adapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News news, int position) {
                return 1 == news.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_image_big;
            }

            @Override
            public void convert(ViewHolder2 viewHolder, News news, int position) {
                viewHolder.setText(R.id.tv_item_home_image_big_title, news.getTitle());
                viewHolder.setText(R.id.tv_item_home_image_big_source, news.getSource());
                viewHolder.setText(R.id.tv_item_home_image_big_time, TimeUtils.formatTime(news.getTime()));
                // The ad label is set to visible or gone on every bind, so a recycled row never
                // keeps the previous item's label.
                if (news.isAd()) {
                    viewHolder.getView(R.id.tv_item_home_image_big_ad).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.tv_item_home_image_big_ad).setVisibility(View.GONE);
                }
                SimpleDraweeView imageSV = (SimpleDraweeView) viewHolder.getView(R.id.sv_item_home_image_big_img);
                int imageWidth = ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(16.0f);
                int imageHeight = imageWidth / 7 * 3;
                ImageLoader.load(getHostActivity(), imageSV, news.getImage1(), imageWidth, imageHeight);
            }
        });

        // Type 2 shows a small image on the left, one third of the screen width minus 16 dp, at a
        // 4:3 ratio. With 1032 px available, the image is 344 wide and, since 344 / 4 = 86, 258
        // high.
        adapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News news, int position) {
                return 2 == news.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_image_left;
            }

            @Override
            public void convert(ViewHolder2 viewHolder, News news, int position) {
                viewHolder.setText(R.id.tv_item_home_image_left_title, news.getTitle());
                viewHolder.setText(R.id.tv_item_home_image_left_source, news.getSource());
                viewHolder.setText(R.id.tv_item_home_image_left_time, TimeUtils.formatTime(news.getTime()));
                if (news.isAd()) {
                    viewHolder.getView(R.id.tv_item_home_image_left_ad).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.tv_item_home_image_left_ad).setVisibility(View.GONE);
                }
                SimpleDraweeView imageSV = (SimpleDraweeView) viewHolder.getView(R.id.sv_item_home_image_left_img);
                int imageWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(16.0f)) / 3;
                int imageHeight = imageWidth / 4 * 3;
                ImageLoader.load(getHostActivity(), imageSV, news.getImage1(), imageWidth, imageHeight);
            }
        });

        // Type 3 uses the same sizing as type 2 with the image on the right, 344 × 258 in the same
        // example.
        adapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News news, int position) {
                return 3 == news.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_image_right;
            }

            @Override
            public void convert(ViewHolder2 viewHolder, News news, int position) {
                viewHolder.setText(R.id.tv_item_home_image_right_title, news.getTitle());
                viewHolder.setText(R.id.tv_item_home_image_right_source, news.getSource());
                viewHolder.setText(R.id.tv_item_home_image_right_time, TimeUtils.formatTime(news.getTime()));
                if (news.isAd()) {
                    viewHolder.getView(R.id.tv_item_home_image_right_ad).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.tv_item_home_image_right_ad).setVisibility(View.GONE);
                }
                SimpleDraweeView imageSV = (SimpleDraweeView) viewHolder.getView(R.id.sv_item_home_image_right_img);
                int imageWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(16.0f)) / 3;
                int imageHeight = imageWidth / 4 * 3;
                ImageLoader.load(getHostActivity(), imageSV, news.getImage1(), imageWidth, imageHeight);
            }
        });

        // Type 4 shows three images side by side. The margin here is 20 dp, so with dp2px(20) = 60
        // on a 1080 px screen each image is 1020 / 3 = 340 wide and 340 / 4 * 3 = 255 high.
        adapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News news, int position) {
                return 4 == news.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_image_multi;
            }

            @Override
            public void convert(ViewHolder2 viewHolder, News news, int position) {
                viewHolder.setText(R.id.tv_item_home_image_multi_title, news.getTitle());
                viewHolder.setText(R.id.tv_item_home_image_multi_source, news.getSource());
                viewHolder.setText(R.id.tv_item_home_image_multi_time, TimeUtils.formatTime(news.getTime()));
                if (news.isAd()) {
                    viewHolder.getView(R.id.tv_item_home_image_multi_ad).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.tv_item_home_image_multi_ad).setVisibility(View.GONE);
                }

                int imageWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(20.0f)) / 3;
                int imageHeight = imageWidth / 4 * 3;

                // Each of the three slots is loaded only when its own URL is non-empty, so a news
                // item can fill one, two or three. A slot with an empty URL is cleared.
                if (!TextUtils.isEmpty(news.getImage1())) {
                    SimpleDraweeView imageSV = (SimpleDraweeView) viewHolder.getView(R.id.sv_item_home_image_multi_img_one);
                    ImageLoader.load(getHostActivity(), imageSV, news.getImage1(), imageWidth, imageHeight);
                } else {
                    ((SimpleDraweeView) viewHolder.getView(R.id.sv_item_home_image_multi_img_one)).setImageURI((Uri) null);
                }

                if (!TextUtils.isEmpty(news.getImage2())) {
                    SimpleDraweeView imageSV = (SimpleDraweeView) viewHolder.getView(R.id.sv_item_home_image_multi_img_two);
                    ImageLoader.load(getHostActivity(), imageSV, news.getImage2(), imageWidth, imageHeight);
                } else {
                    ((SimpleDraweeView) viewHolder.getView(R.id.sv_item_home_image_multi_img_two)).setImageURI((Uri) null);
                }

                if (!TextUtils.isEmpty(news.getImage3())) {
                    SimpleDraweeView imageSV = (SimpleDraweeView) viewHolder.getView(R.id.sv_item_home_image_multi_img_three);
                    ImageLoader.load(getHostActivity(), imageSV, news.getImage3(), imageWidth, imageHeight);
                } else {
                    ((SimpleDraweeView) viewHolder.getView(R.id.sv_item_home_image_multi_img_three)).setImageURI((Uri) null);
                }
            }
        });

        // Type 5 is text only and is the one layout that also shows the item's content; no image
        // is loaded.
        adapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News news, int position) {
                return 5 == news.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_text;
            }

            @Override
            public void convert(ViewHolder2 viewHolder, News news, int position) {
                viewHolder.setText(R.id.tv_item_home_text_title, news.getTitle());
                viewHolder.setText(R.id.tv_item_home_text_content, news.getContent());
                viewHolder.setText(R.id.tv_item_home_text_source, news.getSource());
                viewHolder.setText(R.id.tv_item_home_text_time, TimeUtils.formatTime(news.getTime()));
                if (news.isAd()) {
                    viewHolder.getView(R.id.tv_item_home_image_text_ad).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.tv_item_home_image_text_ad).setVisibility(View.GONE);
                }
            }
        });

        // Type 6 shows a video cover at the screen width minus 16 dp and half that height, 1032 ×
        // 516 in the same example.
        adapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News news, int position) {
                return 6 == news.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_video;
            }

            @Override
            public void convert(ViewHolder2 viewHolder, News news, int position) {
                viewHolder.setText(R.id.tv_item_home_video_title, news.getTitle());
                viewHolder.setText(R.id.tv_item_home_video_source, news.getSource());
                viewHolder.setText(R.id.tv_item_home_video_time, TimeUtils.formatTime(news.getTime()));
                if (news.isAd()) {
                    viewHolder.getView(R.id.tv_item_home_video_ad).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.tv_item_home_video_ad).setVisibility(View.GONE);
                }
                SimpleDraweeView imageSV = (SimpleDraweeView) viewHolder.getView(R.id.sv_item_home_video_img);
                int imageWidth = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2px(16.0f));
                int imageHeight = imageWidth / 2;
                ImageLoader.load(getHostActivity(), imageSV, news.getImage1(), imageWidth, imageHeight);
            }
        });

        // Type 7 sets the image URI directly on the view, without the width and height the other
        // types pass to ImageLoader; an empty URL clears the image.
        adapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News news, int position) {
                return 7 == news.getItemType();
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_voice;
            }

            @Override
            public void convert(ViewHolder2 viewHolder, News news, int position) {
                viewHolder.setText(R.id.tv_item_home_voice_title, news.getTitle());
                viewHolder.setText(R.id.tv_item_home_voice_source, news.getSource());
                viewHolder.setText(R.id.tv_item_home_voice_time, TimeUtils.formatTime(news.getTime()));
                if (news.isAd()) {
                    viewHolder.getView(R.id.tv_item_home_voice_ad).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.tv_item_home_voice_ad).setVisibility(View.GONE);
                }
                SimpleDraweeView imageSV = (SimpleDraweeView) viewHolder.getView(R.id.sv_item_home_voice_img);
                imageSV.setImageURI(TextUtils.isEmpty(news.getImage1()) ? null : Uri.parse(news.getImage1()));
            }
        });

        // Type 0 inflates its default layout and binds nothing from the item.
        adapter.addItemDelegate(new ItemDelegate<News>() {
            @Override
            public boolean isForViewType(News news, int position) {
                return news.getItemType() == 0;
            }

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_home_list_default;
            }

            @Override
            public void convert(ViewHolder2 viewHolder, News news, int position) {
            }
        });

        mListView.setAdapter(adapter);
    }

    private void setupItemClickListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // A null item or an empty URL makes the tap do nothing.
                News news = adapter.getItem(position);
                if (news == null) {
                    return;
                }
                if (!TextUtils.isEmpty(news.getUrl())) {
                    // Only the URL is handed to the new WebFragment, and true is passed as
                    // switchFragment's second argument.
                    getHostActivity().switchFragment(WebFragment.newInstance(news.getUrl()), true);
                }
            }
        });
    }

}
