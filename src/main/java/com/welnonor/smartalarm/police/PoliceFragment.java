/*
 * Lists tasks of one kind (alarm, trouble or inspect, picked by the "type" argument) from
 * "/task/list", filtered by a status tab and an optional client id taken from a search dialog or a
 * QR scan. Each filter change clears the adapter and calls loadPoliceList, which builds the URL
 * from the type, statusFilter and clientId fields and refills the adapter on success. Resume,
 * becoming visible and a matching pushed message reload it as well. A toolbar button flips
 * simpleMode, and the two item delegates choose the detailed or compact row layout from that flag.
 * Accepting an assigned row posts "/task/accept" and then reloads.
 */
package com.welnonor.smartalarm.police;

import lib.frame.ui.adapter.list.DataAdapter;
import lib.frame.ui.adapter.list.ItemDelegate;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.police.Police;
import com.welnonor.smartalarm.entity.police.PoliceResult;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.view.PoliceSearchDialog;
import com.welnonor.smartalarm.scan.ScanBitmapFragment;
import com.google.android.material.snackbar.Snackbar;
import com.drasatia.frame.widget.TabIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 任务列表Fragment
 */
public class PoliceFragment extends BaseFragment {
    @BindView(R.id.tb_police)
    BaseToolBar mToolBar;
    @BindView(R.id.tab_police)
    TabIndicatorView<String> mTabIndicatorView;
    @BindView(R.id.lv_police)
    ListView mListView;

    private List<Police> policeList;//警情列表
    private DataAdapter<Police> adapter;//警情列表适配器

    /**
     * Read from the "type" argument in onCreate, which runs before onActivityCreated uses it for
     * the title; without arguments it stays 0. A value outside 0–2 gets no title, and
     * loadPoliceList falls back to "alarm" for it.
     */
    private int type = 0;//警情类型 0报警 1故障 2巡检
    /**
     * Null or empty means no status parameter is sent, so tasks of every status are listed.
     */
    private String statusFilter;//警情状态过滤字段，assigned，accepted，finished
    private boolean simpleMode = false;//是否为简单列表模式
    /**
     * Re-applied to the tab indicator in onStart and onVisible, so the highlighted tab still
     * matches statusFilter when the page is shown again.
     */
    private int selectedTab;//记录选中的Tab，用于页面恢复时显示
    /**
     * Set by the search dialog or a scan result and cleared when a status tab is picked, so a
     * search only lasts until the tab changes.
     */
    private String clientId;//搜索或扫描二维码获取的clientId

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_police, container, false);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolBar;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each of the three types gets its own title and tracking event id; the same 0/1/2
        // branching recurs in item clicks and in acceptPolice.
        if (type == 0) {
            setToolbarTitle(getString(R.string.police_title_police));//报警列表标题
            EventTracker.getInstance().track(401);
        } else if (type == 1) {
            setToolbarTitle(getString(R.string.police_title_trouble));//故障列表标题
            EventTracker.getInstance().track(601);
        } else if (type == 2) {
            setToolbarTitle(getString(R.string.police_title_inspect));//点检列表标题
            EventTracker.getInstance().track(501);
        }
        setToolbarRightIcon(R.drawable.ic_toolbar_search);//设置工具栏第一个按钮图标
        setToolbarRightClickListener(new View.OnClickListener() {//设置第一个按钮事件监听
            @Override
            public void onClick(View v) {
                scan();//搜索
            }
        });
        setSecondMenuIcon(R.drawable.ic_toolbar_list_simple);//设置工具栏第二个按钮图标
        setSecondMenuClickListener(new View.OnClickListener() {//设置第二个按钮事件监听
            @Override
            public void onClick(View v) {
                simpleMode = !simpleMode;//切换简单列表模式
                if (simpleMode) {
                    setSecondMenuIcon(R.drawable.ic_toolbar_list_normal);//简单模式下按钮显示详细列表图标
                } else {
                    setSecondMenuIcon(R.drawable.ic_toolbar_list_simple);//详细模式下按钮显示简单列表图标
                }
                // Both delegates read simpleMode in isForViewType, so redrawing the rows switches
                // every row to the other layout. The adapter is built by initViews below, before
                // any click can reach this listener.
                adapter.notifyDataSetChanged();//通知列表更新
            }
        });
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an arguments bundle, type keeps its default 0.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so the list reflects the server state after
        // returning from another screen.
        loadPoliceList();
    }

    @Override
    public void onStart() {
        super.onStart();
        mTabIndicatorView.setChecked(selectedTab);
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    // 收到推送后在主线程刷新列表
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 222) {
                loadPoliceList();
            }
            return false;
        }
    });

    @Override
    protected boolean onMessageReceived(com.welnonor.smartalarm.frame.service.entity.Message message) {
        // Returns true, consuming the push, only when its task type matches this list's type; a
        // "trouble" push on the alarm list (type 0), for example, goes on to the base class.
        if (message != null) {
            String taskType = message.getTaskType();
            if (!TextUtils.isEmpty(taskType)) {
                if ((type == 0 && taskType.equals("alarm"))
                        || (type == 1 && taskType.equals("trouble"))
                        || (type == 2 && taskType.equals("inspect"))) {
                    // Posted instead of calling loadPoliceList directly, so the request starts on
                    // the handler's thread rather than the one that delivered the push.
                    handler.sendEmptyMessage(222);
                    return true;
                }
            }
        }
        return super.onMessageReceived(message);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        mTabIndicatorView.setChecked(selectedTab);
        loadPoliceList();
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // 88 is the request code given to ScanBitmapFragment in scan(), so only scan results get
        // here. The text is split on commas and its second field becomes the client id: "abc,C123"
        // gives clientId "C123", while a result without a comma changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 88) {
            String rs = data.getStringExtra("result");
            if (!TextUtils.isEmpty(rs)) {
                String[] strs = rs.split(",");
                if (strs.length > 1) {
                    clientId = strs[1];
                    // Cleared first so rows for the previous filter are not shown while loading.
                    adapter.clear();
                    loadPoliceList();
                }
            }
        }
    }

    /**
     * 初始化页面视图
     */
    private void initViews() {
        // Backs the adapter created in initListAdapter.
        policeList = new ArrayList<>();
        // The order of these titles must match positions 0–3, which initTabListener maps to status
        // values.
        List<String> tabs = Arrays.asList(getString(R.string.police_tab_all),
                getString(R.string.police_tab_assigned),
                getString(R.string.police_tab_accepted),
                getString(R.string.police_tab_finish));//状态Tab标题：全部、已分派、已接警、已完成
        mTabIndicatorView.setTabs(tabs);
        initTabListener();//初始化状态Tab监听
        initListAdapter();//初始化警情列表适配器
    }

    /**
     * 初始化Tab选项卡点击监听
     */
    private void initTabListener() {
        mTabIndicatorView.setOnItemClickListener(new TabIndicatorView.OnTabSelectListener<String>() {
            @Override
            public String getText(String s) {
                return s;
            }

            @Override
            public void onTabSelected(int position, String s) {
                selectedTab = position;//记录选中的Tab，用于页面恢复时显示
                // A position outside 0–3 leaves statusFilter as it was.
                switch (selectedTab) {
                    case 0:
                        statusFilter = null;//全部
                        break;
                    case 1:
                        statusFilter = "assigned";//已分派
                        break;
                    case 2:
                        statusFilter = "accepted";//已接警
                        break;
                    case 3:
                        statusFilter = "finished";//已完成
                        break;
                }
                // Drops any search, so the new tab shows every matching task instead of only the
                // last searched client's.
                clientId = null;
                adapter.clear();
                loadPoliceList();//加载警情列表
            }
        });
    }

    private void scan() {
        new PoliceSearchDialog(getHostActivity()).setListener(new PoliceSearchDialog.PoliceSearchDialogListener() {
            @Override
            public void onConfirm(PoliceSearchDialog dialog, String keyword) {
                dialog.dismiss();
                // An empty keyword removes the client filter, since loadPoliceList adds clientid
                // only when it is non-empty.
                clientId = keyword;
                adapter.clear();
                loadPoliceList();
            }

            @Override
            public void onCancel(PoliceSearchDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onScan(PoliceSearchDialog dialog) {
                dialog.dismiss();
                // Request code 88 returns through onFragmentResult, which reads the client id out
                // of the scan result.
                getHostActivity().switchFragment(ScanBitmapFragment.newInstance(88), true);
            }
        }).show();
    }

    /**
     * 初始化警情列表单项显示适配器
     * 加载详细和简单两种样式
     */
    private void initListAdapter() {
        // The adapter is backed by policeList; it gets two delegates, one per row layout.
        adapter = new DataAdapter<>(getHostActivity(), policeList);
        adapter.addItemDelegate(new ItemDelegate<Police>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_police_list_normal;
            }

            @Override
            public boolean isForViewType(Police item, int position) {
                // Exactly one of the two delegates claims every row: this one when simpleMode is
                // false, the second one when it is true.
                return !simpleMode;
            }

            @Override
            public void convert(ViewHolder2 holder, final Police item, int position) {
                TextView tvId = (TextView) holder.getView(R.id.tv_police_list_id);

                // Inspect tasks are shown by task id with a fixed title and their assignment time,
                // where alarms and troubles use the case fields.
                if (type == 2) {//如果是点检任务
                    tvId.setText(item.getTask_id());//设置任务编号
                    holder.setText(R.id.tv_police_list_title, getString(R.string.police_list_task_title));//设置巡检任务标题文字
                    holder.setText(R.id.tv_police_list_time, item.getTime_assign());//设置警情时间为分配时间
                    holder.setText(R.id.tv_police_list_content, item.getContent());//设置警情内容为任务内容
                } else {//如果是报警或故障
                    tvId.setText(item.getCase_id());//设置警情编号
                    holder.setText(R.id.tv_police_list_title, item.getCase_title());//设置警情标题
                    holder.setText(R.id.tv_police_list_time, item.getCase_time());//设置警情时间
                    holder.setText(R.id.tv_police_list_content, item.getCase_content());//设置警情内容
                }

                TextView tvAccept = (TextView) holder.getView(R.id.tv_police_list_accept);//接警按钮
                TextView tvStatus = (TextView) holder.getView(R.id.tv_police_list_status);//状态标签
                // Hidden by default so only an "assigned" row shows the accept button.
                tvAccept.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(item.getStatus())) {
                    if (item.getStatus().equals("assigned")) {//已分派，显示接警按钮
                        tvAccept.setVisibility(View.VISIBLE);
                        // The listener keeps the row position from bind time and looks the item up
                        // in the adapter when tapped.
                        tvAccept.setOnClickListener(new AcceptClickListener(position));

                        tvStatus.setText(getString(R.string.police_tab_assigned));
                        tvStatus.setBackground(getResources().getDrawable(R.drawable.bg_police_status_assigned));
                        tvId.setTextColor(getResources().getColor(R.color.police_wait));
                    } else if (item.getStatus().equals("accepted")) {//已接警
                        tvStatus.setText(getString(R.string.police_tab_accepted));
                        tvStatus.setBackground(getResources().getDrawable(R.drawable.bg_police_status_accepted));
                        tvId.setTextColor(getResources().getColor(R.color.police_progress));
                    } else if (item.getStatus().equals("finished")) {
                        // A finished task whose note contains the transfer phrase is labelled as
                        // transferred instead of finished, with its own background and colour.
                        if (!TextUtils.isEmpty(item.getNote()) && item.getNote().contains("任务转移至")) {
                            tvStatus.setText(getString(R.string.police_tab_transfer));
                            tvStatus.setBackground(getResources().getDrawable(R.drawable.bg_police_status_transfer));
                            tvId.setTextColor(getResources().getColor(R.color.police_transfer));
                        } else {
                            tvStatus.setText(getString(R.string.police_tab_finish));
                            tvStatus.setBackground(getResources().getDrawable(R.drawable.bg_police_status_finish));
                            tvId.setTextColor(getResources().getColor(R.color.police_finish));
                        }
                    }
                }
            }
        });
        adapter.addItemDelegate(new ItemDelegate<Police>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_police_list_simple;
            }

            @Override
            public boolean isForViewType(Police item, int position) {
                // The compact layout has no content line and marks status by text colour instead
                // of a background drawable.
                return simpleMode;
            }

            @Override
            public void convert(ViewHolder2 holder, final Police item, int position) {
                TextView tvId = (TextView) holder.getView(R.id.tv_police_list_simple_id);
                if (type == 2) {
                    tvId.setText(item.getTask_id());
                    holder.setText(R.id.tv_police_list_simple_title, getString(R.string.police_list_task_title));
                    holder.setText(R.id.tv_police_list_simple_time, item.getTime_assign());
                } else {
                    tvId.setText(item.getCase_id());
                    holder.setText(R.id.tv_police_list_simple_title, item.getCase_title());
                    holder.setText(R.id.tv_police_list_simple_time, item.getCase_time());
                }

                TextView tvStatus = (TextView) holder.getView(R.id.tv_police_list_simple_status);
                if (!TextUtils.isEmpty(item.getStatus())) {
                    if (item.getStatus().equals("assigned")) {
                        tvStatus.setText(getString(R.string.police_tab_assigned));
                        tvStatus.setTextColor(getResources().getColor(R.color.police_wait));
                        tvId.setTextColor(getResources().getColor(R.color.police_wait));
                    } else if (item.getStatus().equals("accepted")) {
                        tvStatus.setText(getString(R.string.police_tab_accepted));
                        tvStatus.setTextColor(getResources().getColor(R.color.police_progress));
                        tvId.setTextColor(getResources().getColor(R.color.police_progress));
                    } else if (item.getStatus().equals("finished")) {
                        if (!TextUtils.isEmpty(item.getNote()) && item.getNote().contains("任务转移至")) {
                            tvStatus.setText(getString(R.string.police_tab_transfer));
                            tvStatus.setTextColor(getResources().getColor(R.color.police_transfer));
                            tvId.setTextColor(getResources().getColor(R.color.police_transfer));
                        } else {
                            tvStatus.setText(getString(R.string.police_tab_finish));
                            tvStatus.setTextColor(getResources().getColor(R.color.police_finish));
                            tvId.setTextColor(getResources().getColor(R.color.police_finish));
                        }
                    }
                }
            }
        });

        mListView.setAdapter(adapter);//将适配器设置到列表中
        // A row tap records a per-type tracking event and opens the detail page for that item on
        // top of this one.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type == 0) {
                    EventTracker.getInstance().track(402);
                } else if (type == 1) {
                    EventTracker.getInstance().track(602);
                } else if (type == 2) {
                    EventTracker.getInstance().track(502);
                }

                Police item = adapter.getItem(position);//获取点击的警情
                getHostActivity().switchFragment(PoliceDetailFragment.newInstance(item), true);//新建任务详情界面
            }
        });
    }

    /**
     * 接警成功后，通知警情状态改变
     *
     * @param reportTID 接收消息的目标ID
     * @param caseId    案件ID
     */
    private void notifyCaseChange(String reportTID, String caseId) {
        // Without a reporter id there is no recipient, so nothing is sent.
        if (reportTID == null) {
            return;
        }
        // For case id "C1" the body is {"case_id":"C1","type":"caseChange"}; it is encoded with
        // Uri.encode before it goes into the query string.
        String body = "{\"case_id\":\"" + caseId + "\",\"type\":\"caseChange\"}";
        String url = "/message/send?to=" + reportTID + "&body=" + android.net.Uri.encode(body);
        // The response is not used; this call only pushes the change to the reporter.
        new ApiRequest<Object>(url) {
            @Override
            public void onSuccess(Object result) {
            }
        }.execute();
    }

    /**
     * 加载任务列表，根据type、statusFilter和clientId过滤
     */
    private void loadPoliceList() {
        // Type 1 with statusFilter "accepted" and clientId "A B", for example, gives
        // "/task/list?type=trouble&limit=100&status=accepted&clientid=A%20B".
        String typeStr = "alarm";
        if (type != 0) {
            if (type == 1) {
                typeStr = "trouble";
            } else if (type == 2) {
                typeStr = "inspect";
            }
        }
        String url = "/task/list?type=" + typeStr + "&limit=100";
        if (!TextUtils.isEmpty(statusFilter)) {
            url += "&status=" + statusFilter;
        }
        if (!TextUtils.isEmpty(clientId)) {
            url += "&clientid=" + android.net.Uri.encode(clientId);
        }
        new ApiRequest<PoliceResult>(url) {
            @Override
            public void onStart() {
                super.onStart();
                // showLoading here is paired with hideLoading in onFinish.
                showLoading();
            }

            @Override
            public void onFailure(int code, String error, String moreMsg) {
                super.onFailure(code, error, moreMsg);
                // The adapter is not touched on failure, so it keeps whatever rows the caller left
                // in it.
                showToast(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onSuccess(PoliceResult result) {
                // A null result leaves the adapter as it was; otherwise its rows are replaced with
                // the returned list.
                if (result != null) {
                    List<Police> policeDataList = result.getResult();
                    // A null or empty result leaves the list empty.
                    adapter.clear();
                    if (policeDataList != null && policeDataList.size() > 0) {
                        adapter.addAll(policeDataList);
                    }
                }
            }
        }.execute();
    }

    /**
     * 接警按钮点击时，弹窗提示是否接警
     */
    private void showAcceptConfirm(final Police item) {
        // Accepting needs a tap on the Snackbar action while it is shown; if it disappears
        // untapped, no request is sent.
        Snackbar snackbar = Snackbar.make(mListView, getString(R.string.police_list_accept_dialog_title), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.police_list_accept_dialog_confirm), new View.OnClickListener() {//设置提示框按钮文字为接警
                    @Override
                    public void onClick(View view) {
                        acceptPolice(item);//执行接警网络请求
                    }
                });
        snackbar.show();
    }

    private class AcceptClickListener implements View.OnClickListener {
        private int position;

        public AcceptClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Fetches the item at the captured position when the button is tapped rather than when
            // the row was bound.
            final Police item = adapter.getItem(position);
            showAcceptConfirm(item);
        }
    }

    /**
     * 执行接警网络请求
     *
     * @param police 警情对象
     */
    private void acceptPolice(final Police police) {
        // The task id is the key for every type, and the type goes in a separate parameter: type 0
        // with task id "T9" gives "/task/accept?key=T9&type=alarm".
        String url = "/task/accept?key=" + police.getTask_id();
        if (type == 0) {
            url += "&type=alarm";
        } else if (type == 1) {
            url += "&type=trouble";
        } else if (type == 2) {
            url += "&type=inspect";
        }
        new ApiRequest<Object>(url) {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onSuccess(Object result) {
                // Only alarms notify the reporter, using the item's report tid and case id.
                if (type == 0) {
                    notifyCaseChange(police.getReport_tid(), police.getCase_id());
                }
                // Cleared and reloaded so the accepted row shows its new status and leaves an
                // "assigned"-filtered view.
                adapter.clear();
                loadPoliceList();
            }
        }.execute();
    }
}
