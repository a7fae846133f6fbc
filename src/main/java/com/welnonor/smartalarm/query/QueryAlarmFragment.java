/*
 * Shows a user's alarm records for a date range as a paged list of text rows. The Custom flag
 * given to newInstance picks one of two endpoints: the custom query pages by the number of rows
 * already in the adapter, the other by a page counter that grows after each non-empty page. Pages
 * load on every resume and on pull-up load-more. Choosing a new range in the toolbar calendar
 * dialog clears the list and paging state before loading again. A failed or empty page sets
 * noMoreData, which stops further requests until a new range is picked.
 */
package com.welnonor.smartalarm.query;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.DateRangeDialog;
import com.welnonor.smartalarm.util.TimeUtils;
import com.welnonor.smartalarm.query.entity.AlarmResult;
import com.welnonor.smartalarm.query.entity.CN8060Data;
import com.welnonor.smartalarm.query.entity.CustomAlarmRecord;
import com.welnonor.smartalarm.query.entity.ResultCN8060;
import com.drasatia.frame.refresh.FooterLayout;
import com.drasatia.frame.refresh.FooterPresenter;
import com.drasatia.frame.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueryAlarmFragment extends BaseFragment implements FooterPresenter {

    @BindView(R.id.tb_query_alarm)
    BaseToolBar mToolBar;
    @BindView(R.id.rl_query_alarm)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.lv_query_alarm)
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
     * Both come from the fragment arguments in onCreate; without arguments userId stays null and
     * custom stays false, so the plain alarm endpoint is used.
     */
    private String userId;
    private boolean custom;

    /**
     * Query bounds are concatenated into the URL as they are; initList defaults them to today from
     * 00:00:00 to 23:59:59, and the date dialog replaces them.
     */
    private String startTime;
    private String endTime;

    private BaseListAdapter<String> adapter;

    /**
     * Set when a page comes back empty or the request fails; only a new date range clears it, and
     * while it is set, load-more shows a toast instead of requesting.
     */
    private boolean noMoreData;
    /**
     * Zero-based page number used only by the plain alarm query; the custom query uses the
     * adapter's row count as its offset instead.
     */
    private int pageIndex;

    /**
     * Stores the arguments under the keys "UserId" and "Custom", which onCreate reads back, so
     * both places must use the same keys.
     */
    public static QueryAlarmFragment newInstance(String userId, boolean custom) {
        QueryAlarmFragment fragment = new QueryAlarmFragment();
        Bundle args = new Bundle();
        args.putString("UserId", userId);
        args.putBoolean("Custom", custom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_query_alarm, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.query_alarm_title));
        setToolbarRightIcon(getResources().getDrawable(R.drawable.ic_toolbar_calendar));
        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a range restarts the listing: the flag and page counter reset and the
                // adapter is emptied before loading, so the custom query's offset, taken from the
                // adapter count, also starts again at 0.
                new DateRangeDialog(getHostActivity()).setCallback(new DateRangeDialog.DateRangeCallback() {
                    @Override
                    public void onDateRangeSelected(DateRangeDialog dialog, String beginDate, String endDate) {
                        dialog.dismiss();
                        logger.debug("搜索报警记录时间： " + beginDate + " - " + endDate);
                        startTime = beginDate;
                        endTime = endDate;
                        noMoreData = false;
                        pageIndex = 0;
                        adapter.clear();
                        loadPage();
                    }
                }).show();
            }
        });

        // initList creates the adapter and the default times; it runs here, before onResume calls
        // loadPage, which needs both.
        initList();
        EventTracker.getInstance().track(705);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("UserId");
            custom = getArguments().getBoolean("Custom");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests a page with the current range and paging position on each resume; the list is
        // not cleared here, so results are appended to the rows already shown.
        loadPage();
    }

    private void initList() {
        startTime = TimeUtils.getCurrentDate() + " 00:00:00";
        endTime = TimeUtils.getCurrentDate() + " 23:59:59";

        // Each row is one prebuilt string, so all formatting happens in the load methods before
        // addAll.
        adapter = new BaseListAdapter<String>(getHostActivity(), new ArrayList<String>(), R.layout.item_query_alarm_list) {
            @Override
            protected void convert(ViewHolder2 holder2, String content, int position) {
                holder2.setText(R.id.tv_item_query_alarm_content, content);
            }
        };
        mListView.setAdapter(adapter);
        // Lets the footer reach its arrow, progress bar and text views through the FooterPresenter
        // getters below.
        mFooterLayout.setPresenter(this);
        mRefreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (!noMoreData) {
                    loadPage();
                } else {
                    showToast(getString(R.string.query_alarm_no_more));
                    // No request runs in this branch, so the load-more state has to be ended here
                    // rather than in a request's onFinish.
                    mRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Dispatches to one of the two endpoints by the custom flag; both append to the same adapter.
     */
    private void loadPage() {
        if (custom) {
            loadCustomAlarmPage();
        } else {
            loadAlarmPage();
        }
    }

    private void loadCustomAlarmPage() {
        // offset equals the number of rows already shown, so with limit 20, after two full pages
        // the next request asks for offset 40.
        String url = "/acw/query2-alarm?customId=" + userId + "&startTime=" + startTime + "&endTime=" + endTime + "&offset=" + adapter.getCount() + "&limit=20";
        new ApiRequest<ResultCN8060>(url) {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(ResultCN8060 query) {
                super.onSuccess(query);
                if (query != null) {
                    CN8060Data CN8060Data = query.getData();
                    if (CN8060Data != null) {
                        List<CustomAlarmRecord> list = CN8060Data.getList();
                        if (list != null && list.size() > 0) {
                            List<String> dataList = new ArrayList<>();
                            for (CustomAlarmRecord record : list) {
                                // Each record becomes five labelled lines; emptyIfNull leaves a
                                // missing field blank instead of the text "null" that string
                                // concatenation would produce.
                                String stringBuilder = getString(R.string.query_custom_detail_alarm_time) + emptyIfNull(record.getAlarmtime()) + "\n" +
                                        getString(R.string.query_custom_detail_alarm_device_name) + emptyIfNull(record.getClientname()) + "\n" +
                                        getString(R.string.query_custom_detail_alarm_zone_id) + emptyIfNull(record.getZoneid()) + "\n" +
                                        getString(R.string.query_custom_detail_alarm_tell) + emptyIfNull(record.getAboxtel()) + "\n" +
                                        getString(R.string.query_custom_detail_alarm_detail) + emptyIfNull(record.getAlarmdetail());
                                dataList.add(stringBuilder);
                            }
                            adapter.addAll(dataList);
                        } else {
                            // An empty list marks the end of the records; a null response or null
                            // data adds nothing and leaves noMoreData as it was.
                            noMoreData = true;
                            return;
                        }
                        return;
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                super.onFailure(errorCode, error);
                hideLoading();
                mRefreshLayout.finishLoadMore();
                // A failure also stops paging, so the user has to choose a new range to load
                // again.
                noMoreData = true;
            }
        }.execute();
    }

    private void loadAlarmPage() {
        // pageIndex starts at 0 and is sent with desc=1; it advances only after a page that
        // returned rows.
        String url = "/acw/query?type=alarm&id=" + userId + "&starttime=" + startTime + "&endtime=" + endTime + "&pageIndex=" + pageIndex + "&desc=1";
        new ApiRequest<AlarmResult>(url) {

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onSuccess(AlarmResult alarmResult) {
                super.onSuccess(alarmResult);
                if (alarmResult != null) {
                    List<Map<String, String>> content = alarmResult.getResult();
                    if (content != null && content.size() > 0) {
                        List<String> dataList = new ArrayList<>();
                        for (Map<String, String> entry : content) {
                            StringBuilder sb = new StringBuilder();
                            // Each map becomes one line per key as "key：value" in the map's key
                            // iteration order; for keys a=1 and b=2 the builder holds
                            // "a：1\nb：2\n", and deleteCharAt drops the final newline.
                            for (String key : entry.keySet()) {
                                sb.append(key).append("：").append(entry.get(key)).append("\n");
                            }
                            sb.deleteCharAt(sb.length() - 1);
                            dataList.add(sb.toString());
                        }
                        pageIndex++;
                        adapter.addAll(dataList);
                    } else {
                        noMoreData = true;
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                super.onFailure(errorCode, error);
                hideLoading();
                mRefreshLayout.finishLoadMore();
                noMoreData = true;
            }
        }.execute();
    }

    /**
     * These getters hand the footer views to FooterLayout, which initList connects to this
     * fragment through setPresenter.
     */
    @Override
    public TextView getLoadMoreTextView() {
        return mLoadMoreTV;
    }

    @Override
    public ImageView getLoadMoreImageView() {
        return mLoadMoreIV;
    }

    @Override
    public ProgressBar getLoadMoreProgressBar() {
        return mLoadMoreProgressBar;
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolBar;
    }

    /**
     * Used when building custom records, where concatenating null would insert the word "null".
     */
    private String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
