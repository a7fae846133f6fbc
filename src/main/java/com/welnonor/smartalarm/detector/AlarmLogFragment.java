/*
 * Shows a paged list of alarm messages fetched from the server, optionally filtered by a search
 * key, and opens linkage playback when a row is tapped. loadAlarmLogs asks for up to 100 messages
 * per page, using the last shown message's mid as the cursor for the next page; each parsed
 * message is either posted straight to the adapter through messageHandler or, when its linkage is
 * not hard, held until attachLinkageRules has fetched its rules. pendingRequests counts rule
 * queries in flight, and when it falls back to zero the adapter's data is re-sorted. noMoreData,
 * set by an empty page or a failed request, blocks load-more until search resets it.
 */
package com.welnonor.smartalarm.detector;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.detector.AlarmRecord;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.service.entity.linkage.LinkageRule;
import com.welnonor.smartalarm.frame.service.entity.linkage.LinkageRuleResult;
import com.welnonor.smartalarm.frame.service.entity.message.Linkage;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.util.SettingsStore;
import com.google.gson.Gson;
import com.drasatia.frame.adapter.recycler.CommonAdapter;
import com.drasatia.frame.adapter.recycler.MultiAdapter;
import com.drasatia.frame.adapter.recycler.ViewHolder;
import com.drasatia.frame.refresh.FooterLayout;
import com.drasatia.frame.refresh.FooterPresenter;
import com.drasatia.frame.refresh.RefreshLayout;

import com.welnonor.smartalarm.util.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能描述：报警记录页面
 */
public class AlarmLogFragment extends BaseFragment implements FooterPresenter {

    @BindView(R.id.tb_alarm_log)
    BaseToolBar mToolbar;
    @BindView(R.id.et_alarm_log_search)
    EditText mEditText;
    @BindView(R.id.rv_alarm_log)
    RecyclerView mRecyclerView;
    @BindView(R.id.rfl_alarm_log)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.refresh_footer_layout)
    FooterLayout mFooterLayout;
    @BindView(R.id.refresh_footer_arrows)
    ImageView mLoadMoreIV;
    @BindView(R.id.refresh_footer_progress_bar)
    ProgressBar mLoadMoreProgressBar;
    @BindView(R.id.refresh_footer_text)
    TextView mLoadMoreTV;
    /**
     * Created in setupRecyclerView; loadAlarmLogs reads its item count and last item, so it must
     * exist before any request is made.
     */
    private CommonAdapter<com.welnonor.smartalarm.frame.service.entity.Message> messageAdapter;

    /**
     * Trimmed search box text; when empty, no key parameter is sent.
     */
    private String searchKey;
    /**
     * True after an empty page or a failure; onLoadMore then shows a toast instead of fetching.
     */
    private boolean noMoreData;
    /**
     * Changed only in the rule queries' onStart and onFinish; with three queries started, the sort
     * runs once, after the third finishes.
     */
    private int pendingRequests;

    /**
     * Reuses the current cursor: with rows shown it fetches the page before the last row rather
     * than starting over.
     */
    @Override
    protected void onReload() {
        super.onReload();
        loadAlarmLogs();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.detector_alarm_log_title));
        loadInitialData();
        EventTracker.getInstance().track(103);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm_log, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * These three getters hand the footer's arrow, progress bar and text to FooterPresenter;
     * setupRecyclerView registers this fragment as the footer's presenter.
     */
    @Override
    public ImageView getArrowView() {
        return mLoadMoreIV;
    }

    @Override
    public ProgressBar getProgressBar() {
        return mLoadMoreProgressBar;
    }

    @Override
    public TextView getTextView() {
        return mLoadMoreTV;
    }

    /**
     * Clearing the adapter first makes the item count 0, so the request has no mid cursor and
     * starts from the newest results for the new key; resetting noMoreData re-enables load-more.
     */
    @OnClick(R.id.iv_alarm_log_search)
    void search() {
        searchKey = mEditText.getText().toString().trim();
        noMoreData = false;
        messageAdapter.clear();
        loadAlarmLogs();
    }

    private void loadInitialData() {
        noMoreData = false;
        // Must run before loadAlarmLogs, which reads messageAdapter.
        setupRecyclerView();
        // Without app config no request is made here, and the list stays empty until onReload or
        // search loads it.
        if (getAppConfig() != null) {
            loadAlarmLogs();
        }
    }

    /**
     * 加载报警记录
     */
    private void loadAlarmLogs() {
        int count = messageAdapter.getItemCount();
        String url = "/message/last-alarm?limit=100";
        // Cursor paging: with 100 rows shown, the URL becomes limit=100&dir=before&mid= plus the
        // mid of row index 99, asking for messages older than the last one shown.
        if (count > 0) {
            url += "&dir=before&mid=" + messageAdapter.getItem(count - 1).getMid();
        }
        if (!TextUtils.isEmpty(searchKey)) {
            // The key is appended to the URL exactly as typed after trimming.
            url += ("&key=" + searchKey);
        }
        new ApiRequest<AlarmRecord>(url) {

            @Override
            public void onResponse(int code, String responseMessage, String responseBody) {
                super.onResponse(code, responseMessage, responseBody);
                // This override adds nothing for codes other than 200.
                if (code == HttpURLConnection.HTTP_OK) {
                    String data = null;
                    data = responseBody;
                    if (!TextUtils.isEmpty(data)) {
                        Gson gson = new Gson();
                        AlarmRecord alarmRecord = gson.fromJson(data, AlarmRecord.class);
                        if (alarmRecord != null) {
                            List<com.welnonor.smartalarm.frame.service.entity.Message> result = alarmRecord.getResult();
                            if (result != null && result.size() > 0) {
                                for (com.welnonor.smartalarm.frame.service.entity.Message m : result) {
                                    // Messages whose sender equals this constant are skipped and
                                    // never shown.
                                    if (m.getFrom() != null && m.getFrom().equals("PRIV-ALL-00-001")) { //跳过该来源的消息
                                        continue;
                                    }
                                    // A message whose transform returns false is dropped.
                                    if (m.transform(getHostActivity())) { //消息已解析
                                        if (m.isHardLinkage()) { //硬联动,直接添加
                                            // Hard-linkage messages need no rule query; they are
                                            // posted under code 0x0101 and are re-sorted only if a
                                            // rule-query batch finishes later.
                                            Message message = messageHandler.obtainMessage();
                                            message.obj = m;
                                            message.what = 0x0101;
                                            messageHandler.sendMessage(message);
                                        } else {//从服务器查询联动规则
                                            // This message appears only after its rules come back,
                                            // so it can land after messages that follow it in the
                                            // page; the sort at pendingRequests zero restores
                                            // order.
                                            attachLinkageRules(m);
                                        }
                                    }
                                }
                            } else {
                                //没有更多数据
                                noMoreData = true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                super.onFailure(code, error);
                hideLoading();
                mRefreshLayout.finishLoadMore();
                // Marks the list as finished, so further load-more attempts show the no-more toast
                // until search resets the flag.
                noMoreData = true;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends both the loading indicator and the footer's load-more animation.
                hideLoading();
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }
        }.execute();
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x0101) {
                com.welnonor.smartalarm.frame.service.entity.Message m = (com.welnonor.smartalarm.frame.service.entity.Message) msg.obj;
                messageAdapter.addItem(m);
            }
        }
    };

    /**
     * 从服务器查询联动规则并附加到消息
     */
    private void attachLinkageRules(final com.welnonor.smartalarm.frame.service.entity.Message m) {
        if (m == null) {
            return;
        }

        // Messages without a uid or cid get no rule query and so are never added to the list.
        if (TextUtils.isEmpty(m.getUid()) || TextUtils.isEmpty(m.getCid())) {
            return;
        }
        String url = "/als/config/query?clientid=" + m.getUid() + "&cid=" + m.getCid();
        new ApiRequest<LinkageRuleResult>(url) {
            @Override
            public void onFinish() {
                super.onFinish();
                pendingRequests--;
                if (pendingRequests == 0) {
                    //排序
                    logger.info("===自动数据排序===");
                    // The fragment may have been detached while queries ran; the sort runs only
                    // while it is still added and has a context.
                    if (isAdded() && getHostContext() != null) {
                        List<com.welnonor.smartalarm.frame.service.entity.Message> list = messageAdapter.getData();
                        if (list != null && list.size() > 1) {
                            // Sorts by Message's natural ordering in the list returned by getData,
                            // then redraws the whole list.
                            Collections.sort(list);
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // Counted at start so the count covers every query in flight before any of them
                // finishes.
                pendingRequests++;
            }

            @Override
            public void onSuccess(LinkageRuleResult result) {
                super.onSuccess(result);
                // With a null or empty rule map the message is dropped, not shown.
                if (result != null && result.getResult() != null) {
                    Map<String, List<LinkageRule>> map = result.getResult();
                    if (map != null && map.size() > 0) {
                        ArrayList<Linkage> extras = new ArrayList<>();
                        Set<String> keys = map.keySet();
                        String eid = m.getEid();
                        long alarmTime = 0;
                        try {
                            alarmTime = TimeUtils.parseTime(m.getAlarmTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Rules under every key are merged into one extras list; null rules are
                        // skipped.
                        for (String key : keys) {
                            List<LinkageRule> linkageRules = map.get(key);
                            if (linkageRules != null && linkageRules.size() > 0) {
                                for (LinkageRule rule : linkageRules) {
                                    if (rule != null) {
                                        Linkage linkage = new Linkage();
                                        linkage.setTid(rule.getVideotid());
                                        linkage.setChannelName(rule.getChannelname());
                                        linkage.setCh(rule.getChannel());
                                        linkage.setEid(eid);
                                        // Example: beforesec 10, delay 2, aftersec 20 gives start
                                        // 8 and duration 30.
                                        linkage.setStart(rule.getBeforesec() - rule.getDelay());
                                        linkage.setDuration(rule.getBeforesec() + rule.getAftersec());
                                        linkage.setT_alarm(String.valueOf(alarmTime));
                                        Things things = ThingsManager.getInstance().getThingsCache().get(linkage.getTid());
                                        // Stream URL and device name are filled only when the
                                        // rule's video tid is in the cache; otherwise they are
                                        // left unset.
                                        if (things != null) {
                                            linkage.setStream_real(DeviceManager.getInstance().getStreamUrl(things, linkage.getCh()));
                                            linkage.setDeviceName(DeviceManager.getInstance().getDisplayName(things));
                                        }
                                        extras.add(linkage);
                                    }
                                }
                            }
                        }
                        // A wrapper Linkage carries all extras; its own tid is not set here, so
                        // openLinkagePlayback falls back to the message sender.
                        Linkage linkage = new Linkage();
                        linkage.setExtras(extras);
                        m.setLinkage(linkage);
                        messageAdapter.addItem(m);
                    }
                }
            }
        }.execute();
    }

    /**
     * 设置列表Adapter以及点击事件.
     */
    private void setupRecyclerView() {
        messageAdapter = new CommonAdapter<com.welnonor.smartalarm.frame.service.entity.Message>(getHostActivity(), new ArrayList<>(), R.layout.item_alarm_log) {
            @Override
            protected void convert(ViewHolder holder, com.welnonor.smartalarm.frame.service.entity.Message item, int position) {
                // Shows the sender's display name, or its raw from value when the name is empty.
                holder.setText(R.id.tv_item_alarm_log_name, TextUtils.isEmpty(item.getFromName()) ? item.getFrom() : item.getFromName());
                holder.setText(R.id.tv_item_alarm_log_content, item.getContent());
                String time = item.getTime();
                if (!TextUtils.isEmpty(time)) {
                    // Removes every "T" and "Z" character from the timestamp text.
                    holder.setText(R.id.tv_item_alarm_log_time, time.replace("Z", "").replace("T", ""));
                }
                TextView tvMultiChannel = (TextView) holder.getView(R.id.tv_item_alarm_log_multi_channel);
                Linkage linkage = item.getLinkage();
                // The badge shows only for more than one extra, e.g. 3 extras give "3" followed by
                // the multi-channel string.
                if (linkage != null && linkage.getExtras() != null && linkage.getExtras().size() > 1) {
                    tvMultiChannel.setVisibility(View.VISIBLE);
                    tvMultiChannel.setText(linkage.getExtras().size() + getString(R.string.alarm_log_list_multi_channel));
                } else {
                    tvMultiChannel.setVisibility(View.GONE);
                }
            }
        };
        mRecyclerView.setAdapter(messageAdapter);
        DividerItemDecoration decoration = new DividerItemDecoration(getHostActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.alarm_log_divider));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        messageAdapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener<com.welnonor.smartalarm.frame.service.entity.Message>() {
            @Override
            public void onItemClick(ViewHolder holder, com.welnonor.smartalarm.frame.service.entity.Message message, int position) {
                openLinkagePlayback(message);
            }
        });

        mFooterLayout.setPresenter(this);
        // Pull-to-refresh has no action here; only load-more fetches data.
        mRefreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                if (!noMoreData) {
                    loadAlarmLogs();
                } else {
                    showToast(getString(R.string.alarm_log_not_more));
                    mRefreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * 打开播放界面
     */
    private void openLinkagePlayback(com.welnonor.smartalarm.frame.service.entity.Message message) {
        logger.debug(message.toString());
        Linkage linkage = message.getLinkage();
        // A message with no linkage does nothing when tapped.
        if (linkage != null) {
            String tid = message.getFrom();
            String ip;
            int port;
            if (SettingsStore.getBoolean("stream_protocol")) {
                ip = ThingsManager.getInstance().getConfig().getLanHost();
                port = ThingsManager.getInstance().getConfig().getLanPort();
            } else {
                ip = ThingsManager.getInstance().getConfig().getWanHost();
                port = ThingsManager.getInstance().getConfig().getWanPort();
            }

            String server = "http://" + ip + ":" + port;
            linkage.setServer(server);
            // A linkage without a tid plays from the message sender.
            if (TextUtils.isEmpty(linkage.getTid())) {
                linkage.setTid(tid);
            }
            ArrayList<Linkage> list = new ArrayList<>();
            // With extras, only the extras are played, each given the server and the sender tid as
            // fallback; without them, the message's own linkage is the single entry.
            if (linkage.getExtras() != null && linkage.getExtras().size() > 0) {
                list.addAll(linkage.getExtras());
                for (Linkage link : list) {
                    link.setServer(server);
                    if (TextUtils.isEmpty(link.getTid())) {
                        link.setTid(tid);
                    }
                }
            } else {
                list.add(linkage);
            }
            getHostActivity().switchFragment(DetectorPlayBackFragment
                    .newInstance(list), true);
        }
    }
}
