/*
 * Lists suggestions fetched from the server with the login token, and reloads them on pull-down,
 * on start and whenever the fragment becomes visible. onActivityCreated builds the list adapter
 * and the refresh listener. Each successful load replaces the adapter's contents, and every load
 * ends the refresh animation. As a HeaderPresenter, the fragment hands its header arrow, tip text
 * and progress bar to the refresh header. Tapping a row opens SuggestDetailFragment for that
 * suggestion.
 */
package com.welnonor.smartalarm.suggest;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.suggest.Suggest;
import com.welnonor.smartalarm.entity.suggest.SuggestProvider;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.TimeUtils;
import com.drasatia.frame.refresh.HeaderLayout;
import com.drasatia.frame.refresh.HeaderPresenter;
import com.drasatia.frame.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义类 SuggestListFragment
 *
 */
public class SuggestListFragment extends BaseFragment implements HeaderPresenter {


    @BindView(R.id.tb_suggest_list)
    BaseToolBar mToolbar;

    @BindView(R.id.rl_suggest_list)
    RefreshLayout mRefreshLayout;

    @BindView(R.id.lv_suggest_list)
    ListView mListView;

    @BindView(R.id.refresh_header_layout)
    HeaderLayout mHeaderLayout;

    @BindView(R.id.refresh_header_arrows)
    ImageView mRefreshIV;

    @BindView(R.id.refresh_header_progress_bar)
    ProgressBar mLoadMoreProgressBar;

    @BindView(R.id.refresh_header_text)
    TextView mTipTextTV;

    /**
     * Created in initList during onActivityCreated; onSuccess writes into it, so loads must not
     * start before that.
     */
    private BaseListAdapter<Suggest> adapter;

    // 初始化 Refresh
    private void initRefresh() {
        // initList runs first so the adapter exists before any refresh callback can load data.
        initList();
        mHeaderLayout.setPresenter(this);
        mRefreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSuggestList();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    // 加载建议列表, 初始化
    private void loadSuggestList() {
        String token = getToken();
        String url = "https://suggest-server.example:8443/suggest/list?token=" + token;

        // onFinish both hides the loading indicator and stops the pull-to-refresh header, whatever
        // the outcome.
        new ApiRequest<List<Suggest>>(url) {
            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(List<Suggest> suggestList) {
                super.onSuccess(suggestList);
                // A null result leaves the current rows as they are; otherwise the whole list is
                // replaced, not appended.
                if (suggestList != null) {
                    adapter.clear();
                    adapter.addAll(suggestList);
                }
            }
        }.execute();
    }

    /**
     * 初始化方法
     *
     */
    public static SuggestListFragment newInstance() {
        // The arguments are an empty bundle, since the fragment takes no inputs.
        SuggestListFragment fragment = new SuggestListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // 初始化 List
    private void initList() {
        adapter = new BaseListAdapter<Suggest>(getHostActivity(), new ArrayList<>(), R.layout.item_suggest_list) {
            @Override
            public void convert(ViewHolder2 holder, Suggest item, int position) {
                holder.setText(R.id.tv_item_suggest_list_title, item.getTitle());
                holder.setText(R.id.tv_item_suggest_list_content, item.getContent());
                // The time string from the server is parsed and then reformatted for display, and
                // the type ID is turned into a display name by SuggestProvider.
                holder.setText(R.id.tv_item_suggest_list_time, TimeUtils.formatTime(TimeUtils.parseTime(item.getTime())));
                holder.setText(R.id.tv_item_suggest_list_type, SuggestProvider.getTypeName(getHostActivity(), item.getType()));
                // The reply count is the size of the post list, shown after the reply label and a
                // space, so three posts give the label followed by 3.
                holder.setText(R.id.tv_item_suggest_list_count, getString(R.string.suggest_detail_reply_tip) +" "+ item.getPost().size());

                TextView statusTV = (TextView) holder.getView(R.id.tv_item_suggest_list_status);
                // Closed suggestions get the closed label in grey, and open ones the open label in
                // green.
                if (item.isClosed()) {
                    statusTV.setText(getString(R.string.suggest_detail_status_close));
                    statusTV.setTextColor(getResources().getColor(R.color.gray_a8));
                } else {
                    statusTV.setText(getString(R.string.suggest_detail_status_open));
                    statusTV.setTextColor(getResources().getColor(R.color.deep_green));
                }
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped suggestion is passed whole to SuggestDetailFragment.newInstance.
                Suggest suggest = adapter.getItem(position);
                getHostActivity().switchFragment(SuggestDetailFragment.newInstance(suggest), true);
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads each time the fragment is shown, so returning from a detail screen shows current
        // data.
        loadSuggestList();
    }

    @Override
    public TextView getTipTextView() {
        // These getters, together with getProgressBar, give HeaderLayout, through HeaderPresenter,
        // the tip text, the arrow and the progress views.
        return mTipTextTV;
    }

    @Override
    public ImageView getRefreshArrowView() {
        return mRefreshIV;
    }

    /**
     * 定义 onActivityCreated 方法
     *
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.suggest_list_title));
        initRefresh();
    }

    /**
     * 定义 onCreateView 方法
     *
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_suggest_list, container, false);
    }

    /**
     * 定义 onResume 方法
     *
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 定义 onStart 方法
     *
     */
    @Override
    public void onStart() {
        super.onStart();
        // Loads on start as well as in onVisible.
        loadSuggestList();
    }


    @Override
    public ProgressBar getProgressBar() {
        return mLoadMoreProgressBar;
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }
}
