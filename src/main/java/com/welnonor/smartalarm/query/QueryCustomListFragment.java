/*
 * Shows a paged list of custom records that match a name and address passed in through the
 * fragment's arguments. onCreate reads the two strings, onActivityCreated builds the adapter and
 * wires the row click, footer and refresh callbacks, and onResume fetches a page. Each page
 * request uses the adapter's current row count as its offset, so pages append in order. An empty
 * page or a failed request sets noMoreData, and after that a load-more gesture only shows a toast.
 * Tapping a row opens the detail fragment for that row's customId.
 */
package com.welnonor.smartalarm.query;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.net.Uri;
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
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.query.entity.Custom;
import com.welnonor.smartalarm.query.entity.CustomDataList;
import com.welnonor.smartalarm.query.entity.CustomResult;
import com.drasatia.frame.refresh.FooterLayout;
import com.drasatia.frame.refresh.FooterPresenter;
import com.drasatia.frame.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class QueryCustomListFragment extends BaseFragment implements FooterPresenter {

    @BindView(R.id.tb_query_list)
    BaseToolBar mToolBar;
    @BindView(R.id.sv_query_list)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.lv_query_list)
    ListView mListView;
    @BindView(R.id.refresh_footer_layout)
    FooterLayout mFooterLayout;
    @BindView(R.id.refresh_footer_arrows)
    ImageView mLoadMoreIV;
    @BindView(R.id.refresh_footer_progress_bar)
    ProgressBar mLoadMoreProgressBar;
    @BindView(R.id.refresh_footer_text)
    TextView mLoadMoreTV;

    /**
     * Starts false and is only ever set to true, by a failed request or a page without rows; once
     * set, onLoadMore stops requesting and nothing shown here clears it.
     */
    private boolean noMoreData;
    /**
     * Filled from the arguments in onCreate; both stay null when the fragment has no arguments.
     */
    private String queryName;
    private String queryAddress;
    /**
     * The adapter's row count doubles as the paging offset, so anything that adds or removes rows
     * changes which page is fetched next.
     */
    private BaseListAdapter<Custom> customAdapter;

    private void initList() {
        // The adapter starts empty; rows arrive only through addAll in loadCustomPage.
        customAdapter = new BaseListAdapter<Custom>(getHostActivity(), new ArrayList<Custom>(), R.layout.item_query_list) {
            @Override
            protected void convert(ViewHolder2 holder, final Custom custom, int pos) {
                // Each row is three label/value lines joined by newlines, with a full-width colon
                // between label and value: id, then name, then address.
                holder.setText(R.id.tv_query_list_content, getString(R.string.query_custom_list_item_id) + "：" + custom.getCustomId() + "\n" +
                        getString(R.string.query_custom_list_item_name) + "：" + custom.getName() + "\n" +
                        getString(R.string.query_custom_list_item_address) + "：" + custom.getAddress());
            }
        };
        mListView.setAdapter(customAdapter);

        // Only the position is used further on, to pick the row from the adapter.
        mListView.setOnItemClickListener((adapterView, view, position, id) -> openCustomDetail(adapterView, view, position, id));
        // The footer takes its arrow, progress bar and text views from this fragment through
        // getArrowView, getProgressBar and getTextView.
        mFooterLayout.setPresenter(this);
        mRefreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore() {
                // When nothing is left, finishLoadMore still has to run so the footer leaves its
                // loading state after the toast.
                if (!noMoreData) {
                    loadCustomPage();
                } else {
                    showToast(getString(R.string.alarm_log_not_more));
                    mRefreshLayout.finishLoadMore();
                }
            }

            // Pull-to-refresh does nothing; the list grows only through load-more and onResume.
            @Override
            public void onRefresh() {

            }
        });
    }

    private void openCustomDetail(AdapterView<?> adapterView, View view, int position, long id) {
        // The click position is used directly as the adapter index; no header views are added to
        // this list.
        Custom custom = customAdapter.getItem(position);
        getHostActivity().switchFragment(QueryCustomDetailFragment.newInstance(custom.getCustomId()), true);
    }

    private void loadCustomPage() {
        // The offset is the number of rows already shown. With 100 rows loaded, the next request
        // asks for offset=100&limit=100. Name and address go into the query string URL-encoded.
        ApiRequest<CustomResult> request = new ApiRequest<CustomResult>("/acw/query2?address=" + Uri.encode(queryAddress) + "&name=" + Uri.encode(queryName) + "&offset=" + customAdapter.getCount() + "&limit=100") {
            @Override
            public void onFailure(int code, String m) {
                // A failure ends paging: noMoreData is set, so later load-more gestures only
                // toast.
                super.onFailure(code, m);
                mRefreshLayout.finishLoadMore();
                noMoreData = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the footer's load-more state and hides the loading indicator that onStart
                // showed.
                mRefreshLayout.finishLoadMore();
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(CustomResult r) {
                super.onSuccess(r);
                // A null result or null data leaves noMoreData unchanged, so the next load-more
                // asks for the same offset again.
                if (r != null) {
                    CustomDataList data = r.getData();
                    if (data != null) {
                        List<Custom> rows = data.getList();
                        // A short page does not end paging by itself. With 130 matching rows,
                        // offset 0 returns 100 and offset 100 returns 30. Offset 130 then returns
                        // an empty list, which sets noMoreData.
                        if (rows != null && rows.size() > 0) {
                            customAdapter.addAll(rows);
                        } else {
                            noMoreData = true;
                        }
                    }
                }
            }
        };
        request.execute();
    }

    /**
     * Stores name and address under the keys "name" and "address", which onCreate reads back.
     */
    public static QueryCustomListFragment newInstance(String name, String address) {
        QueryCustomListFragment fragment = new QueryCustomListFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("address", address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public ImageView getArrowView() {
        return mLoadMoreIV;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.query_list_title));
        initList();
        // Records a tracking event each time the activity is created.
        EventTracker.getInstance().track(702);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            queryName = getArguments().getString("name");
            queryAddress = getArguments().getString("address");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_query_custom_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests a page on every resume, at the offset the adapter holds at that moment: 0 right
        // after initList has built a fresh adapter, or the current row count if rows are already
        // loaded.
        loadCustomPage();
    }

    @Override
    public TextView getTextView() {
        return mLoadMoreTV;
    }

    @Override
    public ProgressBar getProgressBar() {
        return mLoadMoreProgressBar;
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolBar;
    }
}
