/*
 * Shows a paged list of tasks of one type, filtered by a status tab and an optional search, and
 * lets the user accept an assigned task. onCreate reads type, fType and processName from the
 * arguments; onActivityCreated then builds the toolbar and list, and every reload goes through
 * resetQuery followed by loadPolices, which checks permission and fetches 20 rows per page.
 * queryGeneration is shared by resetQuery and the request callbacks, so responses from a
 * superseded query are dropped. Accepting runs two requests in order: /task/accept, then, only on
 * code 200, /acm/status-change, and finally the list is reloaded. Task pushes that match the
 * current type also trigger a reload through the Handler.
 */
package com.welnonor.smartalarm.inspect;

import lib.frame.ui.adapter.list.DataAdapter;
import lib.frame.ui.adapter.list.ItemDelegate;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.welnonor.smartalarm.entity.inspect.InspectMenu;
import com.welnonor.smartalarm.entity.inspect.NotePack;
import com.welnonor.smartalarm.entity.inspect.PoliceResult;
import com.welnonor.smartalarm.entity.police.Police;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.ListPopupMenu;
import com.welnonor.smartalarm.frame.widget.SearchDialog2;
import com.welnonor.smartalarm.util.ScreenUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.drasatia.frame.refresh.FooterLayout;
import com.drasatia.frame.refresh.FooterPresenter;
import com.drasatia.frame.refresh.RefreshLayout;
import com.drasatia.frame.widget.TabIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 勘查列表页
 */
public class InspectFragment extends BaseFragment implements FooterPresenter {
    /**
     * Views bound by ButterKnife annotations from the fragment_inspect layout; the three
     * refresh_footer views are handed back to mFooterLayout through the FooterPresenter getters at
     * the end of the class.
     */
    @BindView(R.id.tb_inspect)
    BaseToolBar mToolbar;
    @BindView(R.id.lv_inspect_list)
    ListView mListView;
    @BindView(R.id.tab_inspect)
    TabIndicatorView<String> mTabIndicatorView;
    @BindView(R.id.refresh_footer_text)
    TextView mLoadMoreTV;
    @BindView(R.id.refresh_footer_arrows)
    ImageView mLoadMoreIV;
    @BindView(R.id.refresh_footer_progress_bar)
    ProgressBar mLoadMoreProgressBar;

    /**
     * Its onLoadMore callback fetches the next page; its finishLoadMore is called from every
     * request end path in loadPolices.
     */
    @BindView(R.id.rl_inspect_list)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.refresh_footer_layout)
    FooterLayout mFooterLayout;

    /**
     * Request type string sent as the type parameter. It starts from the arguments, and the
     * toolbar toggles replace it with values such as install, surs-ld or test-rn. Most checks
     * compare it ignoring case, but the switches in acceptTask and sendAcceptStatus compare it
     * exactly.
     */
    private String type;
    /**
     * Integer from the arguments that selects the toolbar layout, the permission flags to check
     * and the type a toggle sets; for example 0 pairs with install, surs-ld and test-ld.
     */
    private int fType;
    /**
     * Passed on to the detail, edit and apply pages, and used as the process label when accepting
     * tasks whose type is neither a test nor a survey type.
     */
    private String processName;

    /**
     * Created in initList, so resetQuery, which clears it, must not run before initList.
     */
    private DataAdapter<Police> adapter;

    /**
     * Zero-based page sent to /task/list; it is advanced only after a full page of 20 arrives and
     * is reset to 0 by resetQuery.
     */
    private int pageIndex;
    /**
     * Incremented by each resetQuery; a request remembers the value it started with and ignores
     * its result if the value has changed since.
     */
    private int queryGeneration;
    /**
     * Set when a short page or a failure ends paging; onLoadMore then shows a toast instead of
     * requesting.
     */
    private boolean noMoreData;
    /**
     * Chooses which of the two item delegates draws rows; toggled from the second toolbar menu
     * button.
     */
    private boolean simpleList;
    /**
     * Comma-separated status filter sent unencoded; the all tab uses every status, the other tabs
     * use one.
     */
    private String status;
    /**
     * Search filters sent in the list URL. showSearchDialog stores them URL-encoded, except
     * assignTime, and resetQuery empties them all.
     */
    private String taskId;
    private String userId;
    private String reqId;
    private String name;
    private String address;
    private String contact;
    private String surveyor;
    private String assignTime;

    /**
     * Last selected tab, re-applied to the indicator in onStart and onVisible.
     */
    private int tabIndex;
    /**
     * Created on the first tap of the toolbar more icon and reused afterwards.
     */
    private ListPopupMenu<InspectMenu> listMenu;

    /**
     * Bound to the looper of the thread that constructs the fragment, so reloads requested from
     * onVisible and push messages run there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Both message codes do the same full reload: 100 is posted by onVisible with a delay,
            // 222 by onMessageReceived.
            switch (msg.what) {
                case 100:
                    resetQuery();
                    loadPolices();
                    break;

                case 222:
                    // 收到同类型任务推送
                    resetQuery();
                    loadPolices();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which a plain
            // Handler leaves empty.
            return false;
        }
    });

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (type.equalsIgnoreCase("inspect")) {
            setToolbarTitle(getString(R.string.police_title_inspect));

        } else if (type.equalsIgnoreCase("trouble")) {
            setToolbarTitle(getString(R.string.police_title_trouble));

        } else if (type.equalsIgnoreCase("stop")) {
            setToolbarTitle(getString(R.string.inspect_stop_title));

        } else {
            initToolbar();
        }

        setToolbarRightIcon(R.drawable.ic_toolbar_more);
        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu positions follow insertion order: 0 search, 1 new application, 2 the apply
                // list page.
                if (listMenu == null) {
                    // 初始化
                    List<InspectMenu> menuList = new ArrayList<>();
                    menuList.add(new InspectMenu(getString(R.string.inspect_more_menu_search), R.drawable.ic_inspect_more_menu_search));
                    menuList.add(new InspectMenu(getString(R.string.inspect_more_menu_new), R.drawable.ic_inspect_more_menu_new));
                    menuList.add(new InspectMenu(getString(R.string.inspect_more_menu_mine), R.drawable.ic_inspect_more_menu_mine));

                    listMenu = new ListPopupMenu<>(getHostActivity());
                    listMenu.setItems(menuList);
                    listMenu.setCallback(new ListPopupMenu.ItemCallback<InspectMenu>() {
                        @Override
                        public int getIcon(InspectMenu item) {
                            return item.getIcon();
                        }

                        @Override
                        public String getTitle(InspectMenu item) {
                            return item.getTitle();
                        }

                        @Override
                        public void onItemSelected(InspectMenu item, int position) {
                            listMenu.dismiss();
                            switch (position) {
                                // 查询任务
                                case 0:
                                    showSearchDialog();
                                    break;

                                // 新建申请
                                case 1:
                                    openEditPage();
                                    break;

                                // Opens the apply list page, guarded by checkApplyListPermission.
                                case 2:
                                    openApplyPage();
                                    break;
                            }
                        }
                    });
                }

                // The x offset places the popup near the right edge; for example, a
                // 1080-pixel-wide screen gives 1080 * 3 / 5 - 10 = 638.
                listMenu.showAsDropDown(mToolbar, ScreenUtils.getScreenWidth() * 3 / 5 - 10, 0);
            }
        });
        setSecondMenuIcon(R.drawable.ic_toolbar_list_simple);
        setSecondMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the layout and swaps the icon to show the other mode. notifyDataSetChanged
                // makes the adapter ask isForViewType again, so every visible row is redrawn with
                // the other delegate.
                simpleList = !simpleList;
                if (simpleList) {
                    setSecondMenuIcon(R.drawable.ic_toolbar_list_normal);

                } else {
                    setSecondMenuIcon(R.drawable.ic_toolbar_list_simple);
                }

                adapter.notifyDataSetChanged();
            }
        });
        // Must run before any reload, since it creates the adapter that resetQuery clears.
        initList();

        // Sends a tracking event whose code depends on the initial type; types set later by the
        // toolbar toggles are not tracked here.
        if (type.equalsIgnoreCase("inspect")) {
            EventTracker.getInstance().track(1100);
        } else if (type.equalsIgnoreCase("trouble")) {
            EventTracker.getInstance().track(1200);
        } else if (type.equalsIgnoreCase("install")) {
            EventTracker.getInstance().track(1300);
        } else if (type.equalsIgnoreCase("shifting")) {
            EventTracker.getInstance().track(1400);
        } else if (type.equalsIgnoreCase("stop")) {
            EventTracker.getInstance().track(1500);
        } else if (type.equalsIgnoreCase("run")) {
            EventTracker.getInstance().track(1600);
        }
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * Builds the three clickable text views in the toolbar and routes each one to a toggle that
     * changes type and reloads.
     */
    private void initToolbar() {
        mToolbar.inflateVsViews();
        mToolbar.getVSLeftTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSurveyType();

            }
        });
        mToolbar.getVSRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTestType();

            }
        });
        // fType 0 and 1 show survey, install or shift, and test; fType 4 hides the center view and
        // shows run and test. Other values leave the texts as inflated.
        if (fType == 0
                || fType == 1) {
            mToolbar.getVSLeftTextView().setText(getString(R.string.inspect_survey_title));
            mToolbar.getVSRightTextView().setText(getString(R.string.inspect_test_title));

            if (fType == 0) {
                mToolbar.getVSCenterTextView().setText(getString(R.string.inspect_install_title));
            } else {
                mToolbar.getVSCenterTextView().setText(getString(R.string.inspect_shift_title));
            }
            mToolbar.getVSCenterTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleInstallShiftType();
                }
            });

        } else if (fType == 4) {
            mToolbar.getVSCenterTextView().setVisibility(View.GONE);
            mToolbar.getVSLeftTextView().setText(getString(R.string.inspect_run_title));
            mToolbar.getVSRightTextView().setText(getString(R.string.inspect_test_title));
        }

        // Highlights with the theme color the view that matches the current type. The run and
        // test-rn branches color only the left and right views because the center one is hidden
        // for fType 4.
        if (type.equalsIgnoreCase("install")
                || type.equalsIgnoreCase("shifting")) {
            mToolbar.getVSLeftTextView().setTextColor(getResources().getColor(R.color.text_title));
            mToolbar.getVSCenterTextView().setTextColor(getResources().getColor(R.color.theme_color));
            mToolbar.getVSRightTextView().setTextColor(getResources().getColor(R.color.text_title));

        } else if (type.equalsIgnoreCase("surs-ld")
                || type.equalsIgnoreCase("surs-rm")) {
            mToolbar.getVSLeftTextView().setTextColor(getResources().getColor(R.color.theme_color));
            mToolbar.getVSCenterTextView().setTextColor(getResources().getColor(R.color.text_title));
            mToolbar.getVSRightTextView().setTextColor(getResources().getColor(R.color.text_title));

        } else if (type.equalsIgnoreCase("test-ld")
                || type.equalsIgnoreCase("test-rm")) {
            mToolbar.getVSLeftTextView().setTextColor(getResources().getColor(R.color.text_title));
            mToolbar.getVSCenterTextView().setTextColor(getResources().getColor(R.color.text_title));
            mToolbar.getVSRightTextView().setTextColor(getResources().getColor(R.color.theme_color));

        } else if (type.equalsIgnoreCase("run")) {
            mToolbar.getVSLeftTextView().setTextColor(getResources().getColor(R.color.theme_color));
            mToolbar.getVSRightTextView().setTextColor(getResources().getColor(R.color.text_title));

        } else if (type.equalsIgnoreCase("test-rn")) {
            mToolbar.getVSLeftTextView().setTextColor(getResources().getColor(R.color.text_title));
            mToolbar.getVSRightTextView().setTextColor(getResources().getColor(R.color.theme_color));
        }
    }

    /**
     * Resets the filters, wires the tabs, footer and load-more, and installs the two row
     * delegates. It does not load data itself; the first load comes from onVisible or a tab
     * selection.
     */
    private void initList() {
        status = "assigned,accepted,finished";
        taskId = "";
        userId = "";
        reqId = "";
        name = "";
        address = "";
        contact = "";
        surveyor = "";
        assignTime = "";
        List<String> tabs = Arrays.asList(
                getString(R.string.police_tab_all),
                getString(R.string.police_tab_assigned),
                getString(R.string.police_tab_accepted),
                getString(R.string.police_tab_finish));
        mTabIndicatorView.setTabs(tabs);
        mTabIndicatorView.setOnItemClickListener(new TabIndicatorView.OnTabSelectListener<String>() {
            @Override
            public String getTitle(String title) {
                return title;
            }

            @Override
            public void onTabSelected(int position, String elem) {
                tabIndex = position;
                switch (tabIndex) {
                    case 0:
                        status = "assigned,accepted,finished";
                        break;

                    case 1:
                        status = "assigned";
                        break;

                    case 2:
                        status = "accepted";
                        break;

                    case 3:
                        status = "finished";
                        break;
                }

                // A new tab also clears any search filters, because resetQuery empties them before
                // loading.
                resetQuery();
                loadPolices();
            }
        });

        // Lets the footer layout pull its arrow, text and progress views from this fragment's
        // getters.
        mFooterLayout.setPresenter(this);
        mRefreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // When paging has ended, the load-more spinner still has to be stopped here, since
                // no request will call finishLoadMore.
                if (!noMoreData) {
                    loadPolices();
                } else {
                    showToast(getString(R.string.alarm_log_not_more));
                    mRefreshLayout.finishLoadMore();
                }
            }
        });

        // Starts empty; rows are appended by loadPolices and removed only by resetQuery.
        adapter = new DataAdapter<>(getHostActivity(), new ArrayList<Police>());
        // Full-size row delegate. Because isForViewType returns !simpleList here and simpleList in
        // the other delegate, exactly one of them handles every row.
        adapter.addItemDelegate(new ItemDelegate<Police>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_inspect_list_normal;
            }

            @Override
            public boolean isForViewType(Police item, int position) {
                return !simpleList;
            }

            @Override
            public void convert(ViewHolder2 holder, Police police, int position) {
                holder.setText(R.id.tv_inspect_list_title, police.getReqId());
                TextView tvId = (TextView) holder.getView(R.id.tv_inspect_list_id);
                TextView tvAccept = (TextView) holder.getView(R.id.tv_inspect_list_accept);
                TextView tvMyStatus = (TextView) holder.getView(R.id.tv_inspect_list_status);

                tvId.setText(police.getTaskId());
                // Hidden first on every bind because row views are recycled, so a row that once
                // showed accept does not keep it after its status changes.
                tvAccept.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(police.getStatus())) {
                    if (police.getStatus().equals("assigned")) {
                        tvAccept.setVisibility(View.VISIBLE);
                        // Binds the current position; the click reads the item at that position
                        // from the adapter when tapped.
                        tvAccept.setOnClickListener(new PositionClickListener(position));

                        // An unknown non-empty status leaves the badge and id color as the
                        // recycled view last had them.
                        tvMyStatus.setText(getString(R.string.police_tab_assigned));
                        tvMyStatus.setBackground(getResources().getDrawable(R.drawable.bg_police_status_assigned));
                        tvId.setTextColor(getResources().getColor(R.color.police_wait));

                    } else if (police.getStatus().equals("accepted")) {
                        tvMyStatus.setText(getString(R.string.police_tab_accepted));
                        tvMyStatus.setBackground(getResources().getDrawable(R.drawable.bg_police_status_accepted));
                        tvId.setTextColor(getResources().getColor(R.color.police_progress));

                    } else if (police.getStatus().equals("finished")) {
                        tvMyStatus.setText(getString(R.string.police_tab_finish));
                        tvMyStatus.setBackground(getResources().getDrawable(R.drawable.bg_police_status_finish));
                        tvId.setTextColor(getResources().getColor(R.color.police_finish));
                    }
                }

                // A null or empty content becomes "". Then "; " and the full-width "； " become
                // line breaks and any leftover ";" is removed. For example, "A; B;" becomes
                // "A\nB". A non-empty assign time is then put on its own first line.
                String content = police.getContent();
                if (TextUtils.isEmpty(content)) {
                    content = "";
                }
                content = content.replaceAll("; ", "\n");
                content = content.replaceAll("； ", "\n");
                content = content.replaceAll(";", "");
                if (!TextUtils.isEmpty(police.getAssignTime())) {
                    content = police.getAssignTime() + "\n" + content;
                }
                // For the survey types only, the note is parsed as NotePack JSON; a non-empty
                // result is put as a labeled first line above the rest.
                if ((type.equalsIgnoreCase("surs-ld") || type.equalsIgnoreCase("surs-rm")) && !TextUtils.isEmpty(police.getNote())) {
                    try {
                        NotePack notePack = new Gson().fromJson(police.getNote(), NotePack.class);
                        if (notePack != null && notePack.getResultdata() != null) {
                            String result = notePack.getResultdata().getResult();
                            if (!TextUtils.isEmpty(result)) {
                                content = getString(R.string.inspect_list_survey_tip) + "：" + result + "\n" + content;
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                holder.setText(R.id.tv_inspect_list_content, content);
            }
        });
        // Compact row delegate, used while simpleList is true. It fills the same data into the
        // item_inspect_list_simple view ids.
        adapter.addItemDelegate(new ItemDelegate<Police>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_inspect_list_simple;
            }

            @Override
            public boolean isForViewType(Police item, int position) {
                return simpleList;
            }

            @Override
            public void convert(ViewHolder2 holder, Police police, int position) {
                holder.setText(R.id.tv_inspect_list_simple_title, police.getReqId());
                TextView tvId = (TextView) holder.getView(R.id.tv_inspect_list_simple_id);
                TextView tvAccept = (TextView) holder.getView(R.id.tv_inspect_list_simple_accept);
                TextView tvMyStatus = (TextView) holder.getView(R.id.tv_inspect_list_simple_status);

                tvId.setText(police.getTaskId());
                tvAccept.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(police.getStatus())) {
                    if (police.getStatus().equals("assigned")) {
                        tvAccept.setVisibility(View.VISIBLE);
                        tvAccept.setOnClickListener(new PositionClickListener(position));

                        tvMyStatus.setText(getString(R.string.police_tab_assigned));
                        tvMyStatus.setBackground(getResources().getDrawable(R.drawable.bg_police_status_assigned));
                        tvId.setTextColor(getResources().getColor(R.color.police_wait));

                    } else if (police.getStatus().equals("accepted")) {
                        tvMyStatus.setText(getString(R.string.police_tab_accepted));
                        tvMyStatus.setBackground(getResources().getDrawable(R.drawable.bg_police_status_accepted));
                        tvId.setTextColor(getResources().getColor(R.color.police_progress));

                    } else if (police.getStatus().equals("finished")) {
                        tvMyStatus.setText(getString(R.string.police_tab_finish));
                        tvMyStatus.setBackground(getResources().getDrawable(R.drawable.bg_police_status_finish));
                        tvId.setTextColor(getResources().getColor(R.color.police_finish));
                    }
                }

                String content = police.getContent();
                if (TextUtils.isEmpty(content)) {
                    content = "";
                }
                content = content.replaceAll("; ", "\n");
                content = content.replaceAll("； ", "\n");
                content = content.replaceAll(";", "");
                if (!TextUtils.isEmpty(police.getAssignTime())) {
                    content = police.getAssignTime() + "\n" + content;
                }
                if ((type.equalsIgnoreCase("surs-ld") || type.equalsIgnoreCase("surs-rm")) && !TextUtils.isEmpty(police.getNote())) {
                    try {
                        NotePack notePack = new Gson().fromJson(police.getNote(), NotePack.class);
                        if (notePack != null && notePack.getResultdata() != null) {
                            String result = notePack.getResultdata().getResult();
                            if (!TextUtils.isEmpty(result)) {
                                content = getString(R.string.inspect_list_survey_tip) + "：" + result + "\n" + content;
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                holder.setText(R.id.tv_inspect_list_simple_content, content);
            }
        });
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tags the tapped item with the current type before passing it to the detail page, so
            // the detail page sees the type the list was loaded with.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Police police = adapter.getItem(position);
                police.setType(type);
                getHostActivity().switchFragment(InspectDetailFragment.newInstance(police, type, fType, processName), true);
            }
        });
    }

    /**
     * Center toolbar view: highlights it and sets install for fType 0 or shifting for fType 1. Any
     * other fType keeps the old type, yet the list still reloads.
     */
    private void toggleInstallShiftType() {
        mToolbar.getVSLeftTextView().setTextColor(getResources().getColor(R.color.text_title));
        mToolbar.getVSCenterTextView().setTextColor(getResources().getColor(R.color.theme_color));
        mToolbar.getVSRightTextView().setTextColor(getResources().getColor(R.color.text_title));
        if (fType == 0) {
            type = "install";
        } else if (fType == 1) {
            type = "shifting";
        }
        resetQuery();
        loadPolices();
    }

    /**
     * Left toolbar view: picks the survey type for fType 0 or 1, and run for every other fType.
     */
    private void toggleSurveyType() {
        mToolbar.getVSLeftTextView().setTextColor(getResources().getColor(R.color.theme_color));
        mToolbar.getVSCenterTextView().setTextColor(getResources().getColor(R.color.text_title));
        mToolbar.getVSRightTextView().setTextColor(getResources().getColor(R.color.text_title));
        if (fType == 0) {
            type = "surs-ld";
        } else if (fType == 1) {
            type = "surs-rm";
        } else {
            type = "run";
        }
        resetQuery();
        loadPolices();
    }

    /**
     * Right toolbar view: picks the test type for fType 0 or 1, and test-rn for every other fType.
     */
    private void toggleTestType() {
        mToolbar.getVSLeftTextView().setTextColor(getResources().getColor(R.color.text_title));
        mToolbar.getVSCenterTextView().setTextColor(getResources().getColor(R.color.text_title));
        mToolbar.getVSRightTextView().setTextColor(getResources().getColor(R.color.theme_color));
        if (fType == 0) {
            type = "test-ld";
        } else if (fType == 1) {
            type = "test-rm";
        } else {
            type = "test-rn";
        }
        resetQuery();
        loadPolices();
    }

    /**
     * Maps the fType and type pair to one list permission flag and shows a matching toast when it
     * is off. Any pair not listed returns false without a toast, for example fType 2 with type
     * trouble, so loadPolices then does nothing.
     */
    private boolean checkListPermission() {
        boolean result = false;
        switch (fType) {
            case 0:
                if (type.equalsIgnoreCase("install")) {
                    result = getAppConfig().getPermission().installList;
                    if (!result) {
                        showToast(getString(R.string.inspect_no_permission_install_list));
                    }
                } else if (type.equalsIgnoreCase("surs-ld")) {
                    result = getAppConfig().getPermission().installSurveyList;
                    if (!result) {
                        showToast(getString(R.string.inspect_no_permission_install_survey_list));
                    }
                } else if (type.equalsIgnoreCase("test-ld")) {
                    result = getAppConfig().getPermission().installTestList;
                    if (!result) {
                        showToast(getString(R.string.inspect_no_permission_install_test_list));
                    }
                }
                break;

            case 4:
                if (type.equalsIgnoreCase("run")) {
                    result = getAppConfig().getPermission().runList;
                    if (!result) {
                        showToast(getString(R.string.inspect_no_permission_run_list));
                    }
                }
                // A separate if rather than else-if; the two type checks cannot both match, so the
                // result is the same.
                if (type.equalsIgnoreCase("test-rn")) {
                    result = getAppConfig().getPermission().runTestList;
                    if (!result) {
                        showToast(getString(R.string.inspect_no_permission_run_test_list));
                    }
                }
                break;

            case 1:
                if (type.equalsIgnoreCase("shifting")) {
                    result = getAppConfig().getPermission().shiftList;
                    if (!result) {
                        showToast(getString(R.string.inspect_no_permission_shift_list));
                    }
                } else if (type.equalsIgnoreCase("surs-rm")) {
                    result = getAppConfig().getPermission().shiftSurveyList;
                    if (!result) {
                        showToast(getString(R.string.inspect_no_permission_shift_survey_list));
                    }
                } else if (type.equalsIgnoreCase("test-rm")) {
                    result = getAppConfig().getPermission().shiftTestList;
                    if (!result) {
                        showToast(getString(R.string.inspect_no_permission_shift_test_list));
                    }
                }
                break;

            case 3:
                if (type.equalsIgnoreCase("stop")) {
                    result = getAppConfig().getPermission().stopList;
                    if (!result) {
                        showToast(getString(R.string.inspect_no_permission_stop_list));
                    }
                }
                break;

            case 2:
                if (type.equalsIgnoreCase("inspect")) {
                    result = getAppConfig().getPermission().inspectList;
                    if (!result) {
                        showToast(getString(R.string.inspect_no_permission_inspect_list));
                    }
                }
                break;

            case 5:
                if (type.equalsIgnoreCase("trouble")) {
                    result = getAppConfig().getPermission().troubleList;
                    if (!result) {
                        showToast(getString(R.string.inspect_no_permission_trouble_list));
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Permission to open the apply list page, chosen only by fType; an fType not listed returns
     * false silently.
     */
    private boolean checkApplyListPermission() {
        boolean result = false;
        switch (fType) {
            case 0:
                result = getAppConfig().getPermission().installApplyList;
                if (!result) {
                    showToast(getString(R.string.inspect_no_permission_install_apply_list));
                }
                break;

            case 4:
                result = getAppConfig().getPermission().runApplyList;
                if (!result) {
                    showToast(getString(R.string.inspect_no_permission_run_apply_list));
                }
                break;

            case 1:
                result = getAppConfig().getPermission().shiftApplyList;
                if (!result) {
                    showToast(getString(R.string.inspect_no_permission_shift_apply_list));
                }
                break;

            case 3:
                result = getAppConfig().getPermission().stopApplyList;
                if (!result) {
                    showToast(getString(R.string.inspect_no_permission_stop_apply_list));
                }
                break;

            case 2:
                result = getAppConfig().getPermission().inspectApplyList;
                if (!result) {
                    showToast(getString(R.string.inspect_no_permission_inspect_apply_list));
                }
                break;

            case 5:
                result = getAppConfig().getPermission().troubleApplyList;
                if (!result) {
                    showToast(getString(R.string.inspect_no_permission_trouble_apply_list));
                }
                break;
        }
        return result;
    }

    /**
     * Permission to create a new application, chosen only by fType; an fType not listed returns
     * false silently.
     */
    private boolean checkApplyPermission() {
        boolean result = false;
        switch (fType) {
            case 0:
                result = getAppConfig().getPermission().installApply;
                if (!result) {
                    showToast(getString(R.string.inspect_no_permission_install_apply));
                }
                break;

            case 4:
                result = getAppConfig().getPermission().runApply;
                if (!result) {
                    showToast(getString(R.string.inspect_no_permission_run_apply));
                }
                break;

            case 1:
                result = getAppConfig().getPermission().shiftApply;
                if (!result) {
                    showToast(getString(R.string.inspect_no_permission_shift_apply));
                }
                break;

            case 3:
                result = getAppConfig().getPermission().stopApply;
                if (!result) {
                    showToast(getString(R.string.inspect_no_permission_stop_apply));
                }
                break;

            case 2:
                result = getAppConfig().getPermission().inspectApply;
                if (!result) {
                    showToast(getString(R.string.inspect_no_permission_inspect_apply));
                }
                break;

            case 5:
                result = getAppConfig().getPermission().troubleApply;
                if (!result) {
                    showToast(getString(R.string.inspect_no_permission_trouble_apply));
                }
                break;
        }
        return result;
    }

    /**
     * Fetches the next page for the current type, status and filters and appends it to the
     * adapter. It returns early, without a request or finishLoadMore, when checkListPermission
     * fails.
     */
    private void loadPolices() {
        if (!checkListPermission()) {
            return;
        }

        boolean isNewOpeVersion = getAppConfig().isOpeVersion6();
        String versionParam;
        if (isNewOpeVersion) {
            versionParam = "isopeversion6=true";
        } else {
            versionParam = "isopeversion6=false";
        }

        // Values are concatenated as stored, so the search fields must already be encoded. For
        // example, the first all-tab page starts
        // /task/list?type=install&limit=20&pageIndex=0&status=assigned,accepted,finished.
        String url = "/task/list?type=" + type +
                "&limit=" + 20 +
                "&pageIndex=" + pageIndex +
                "&status=" + status +
                "&reqId=" + reqId +
                "&taskId=" + taskId +
                "&surveyor=" + surveyor +
                "&assignTime=" + assignTime +
                "&userId=" + userId +
                "&name=" + name +
                "&address=" + address +
                "&contact=" + contact + "&" + versionParam;
        logger.debug("cmd:" + url);
        // Captured before the request so the callbacks can tell whether resetQuery ran while it
        // was in flight. For example, a request started at generation 3 is ignored once a tab
        // change has raised it to 4.
        final int generation = queryGeneration;
        new ApiRequest<PoliceResult>(url) {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mRefreshLayout.finishLoadMore();
                hideLoading();
            }

            @Override
            public void onSuccess(PoliceResult data) {
                // A stale response is dropped, so rows from an old tab or type never join the
                // cleared adapter.
                if (data != null && generation == queryGeneration) {
                    List<Police> polices = data.getResult();
                    if (polices != null && polices.size() > 0) {
                        adapter.addAll(polices);
                        // 加载更多
                        if (polices.size() < 20) {
                            noMoreData = true;

                        } else {
                            pageIndex++;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // The load-more spinner is stopped even for a stale failure, before the generation
                // check.
                mRefreshLayout.finishLoadMore();
                if (generation != queryGeneration) {
                    return;
                }
                // A failure on the current query stops further load-more until the next
                // resetQuery.
                noMoreData = true;
            }
        }.execute();
    }

    /**
     * Opens the search dialog for the current type. A search replaces every filter, keeps the
     * current status tab and reloads from page 0.
     */
    private void showSearchDialog() {
        logger.debug("查询任务");
        new SearchDialog2(getHostActivity(), type)
                .setOnSearchListener(new SearchDialog2.OnSearchListener() {
                    @Override
                    public void onSearch(String taskId, String reqId, String userId, String name, String address, String contact, String surveyor, String assignTime) {
                        try {
                            // Must come first, because resetQuery empties the very fields that are
                            // set next.
                            resetQuery();
                            InspectFragment.this.taskId = URLEncoder.encode(taskId, "UTF-8");
                            InspectFragment.this.userId = URLEncoder.encode(userId, "UTF-8");
                            InspectFragment.this.reqId = URLEncoder.encode(reqId, "UTF-8");
                            InspectFragment.this.name = URLEncoder.encode(name, "UTF-8");
                            InspectFragment.this.address = URLEncoder.encode(address, "UTF-8");
                            InspectFragment.this.contact = URLEncoder.encode(contact, "UTF-8");
                            InspectFragment.this.surveyor = URLEncoder.encode(surveyor, "UTF-8");
                            // Stored without URL encoding, unlike the other search fields.
                            InspectFragment.this.assignTime = assignTime;
                            loadPolices();

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
    }

    /**
     * Starts a fresh query: it empties the search filters, restarts paging, invalidates requests
     * in flight through queryGeneration and clears the rows. status, type and tabIndex are kept.
     */
    private void resetQuery() {
        taskId = "";
        userId = "";
        reqId = "";
        name = "";
        address = "";
        contact = "";
        surveyor = "";
        assignTime = "";
        noMoreData = false;
        pageIndex = 0;
        queryGeneration++;
        adapter.clear();
    }

    /**
     * Opens the new-application page for this fType after checkApplyPermission; a denied check has
     * already shown its toast.
     */
    private void openEditPage() {
        if (!checkApplyPermission()) {
            return;
        }

        getHostActivity().switchFragment(InspectEditFragment.newInstance(fType, processName), true);
    }

    /**
     * Opens the apply list page for this fType after checkApplyListPermission.
     */
    private void openApplyPage() {
        if (!checkApplyListPermission()) {
            return;
        }

        getHostActivity().switchFragment(InspectApplyFragment.newInstance(fType, processName), true);
    }

    /**
     * Holds a row position for the accept button. The item is read from the adapter when tapped,
     * so it depends on the adapter still holding the same rows at that time.
     */
    private class PositionClickListener implements View.OnClickListener {
        private int position;

        public PositionClickListener(int _position) {
            position = _position;
        }

        @Override
        public void onClick(View v) {
            Police police = adapter.getItem(position);
            showAcceptConfirm(police);
        }
    }

    /**
     * Asks for confirmation in a long Snackbar; the task is accepted only if its action is tapped
     * before it disappears.
     */
    private void showAcceptConfirm(final Police police) {
        Snackbar snackbar = Snackbar.make(mListView, getString(R.string.police_list_accept_dialog_title), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.police_list_accept_dialog_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acceptTask(police);
                    }
                });
        snackbar.show();
    }

    /**
     * Sends /task/accept and, on code 200, continues with sendAcceptStatus. The process label is a
     * fixed test or survey label for those types, else processName; it is used in the processname
     * and note parameters.
     */
    private void acceptTask(final Police police) {
        String process = processName;

        // The String switch is case-sensitive, so a type in other letter case falls through to
        // processName.
        switch (type) {
            case "test-ld":
            case "test-rm":
            case "test-rn":
                process = "测试";
                break;

            case "surs-ld":
            case "surs-rm":
                process = "勘查现场";
                break;
        }

        String operator = getAppConfig().getUserName();
        String encodeNote = null;
        String encodeProcess = null;
        String encodeOperator = null;
        try {
            // The encoded operator is kept in a local variable, so the name search filter used
            // by loadPolices is left untouched.
            encodeOperator = URLEncoder.encode(operator, "utf-8");
            encodeProcess = URLEncoder.encode(process + "流程", "utf-8");
            encodeNote = URLEncoder.encode(operator + "接收" + process + "任务", "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        boolean isNewOpeVersion = getAppConfig().isOpeVersion6();
        String versionParam;
        if (isNewOpeVersion) {
            versionParam = "isopeversion6=true";
        } else {
            versionParam = "isopeversion6=false";
        }
        // key carries the task id and fkey the request id; the same pair appears, with the roles
        // swapped, in sendAcceptStatus.
        String url = "/task/accept?key=" + police.getTaskId() +
                "&type=" + type +
                "&fkey=" + police.getReqId() +
                "&operator=" + encodeOperator +
                "&ftype=" + fType +
                "&processname=" + encodeProcess +
                "&note=" + encodeNote + "&" + versionParam;
        logger.debug("接受任务cmd: " + url);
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
            public void onResponse(int _code, String _msg, String _data) {
                super.onResponse(_code, _msg, _data);
                // Only code 200 moves on to the status change; other codes stop the flow here.
                if (_code == 200) {
                    sendAcceptStatus(police);
                }
            }
        }.execute();
    }

    /**
     * Second step of accepting: reports the state change with the same process label rule as
     * acceptTask, then shows a success toast and reloads the list.
     */
    private void sendAcceptStatus(Police police) {
        String process = processName;

        switch (type) {
            case "test-ld":
            case "test-rm":
            case "test-rn":
                process = "测试";
                break;

            case "surs-ld":
            case "surs-rm":
                process = "勘查现场";
                break;
        }

        String operator = getAppConfig().getUserName();
        String encodedStatus = null;
        String encodeUser = null;
        try {
            encodeUser = URLEncoder.encode(operator, "utf-8");
            encodedStatus = URLEncoder.encode(process + "接收", "utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // key is the request id here and taskid the task id; state is always accept and status is
        // the encoded label.
        String url = "/acm/status-change?key=" + police.getReqId() +
                "&type=" + type +
                "&state=accept" +
                "&taskid=" + police.getTaskId() +
                "&user=" + encodeUser +
                "&status=" + encodedStatus;
        logger.debug("状态更变cmd: " + url);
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
            public void onResponse(int _code, String _msg, String _data) {
                super.onResponse(_code, _msg, _data);
                showToast(getString(R.string.task_list_accept_succeed_tip));
                resetQuery();
                loadPolices();
            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
            fType = getArguments().getInt("fType");
            processName = getArguments().getString("processName");
            logger.debug("mType:" + type + "   mFType:" + fType + "   mProcessName:" + processName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inspect, container, false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        mTabIndicatorView.setChecked(tabIndex);
        handler.sendEmptyMessageDelayed(100, 100);
    }

    @Override
    public void onStart() {
        super.onStart();
        mTabIndicatorView.setChecked(tabIndex);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    /**
     * Reloads directly when the message task type matches the current type, ignoring case, and
     * returns true. Anything else is passed to the base onMessageReceived.
     */
    protected boolean onTaskMessage(com.welnonor.smartalarm.frame.service.entity.Message message) {
        if (message == null || TextUtils.isEmpty(message.getTaskType()) || !message.getTaskType().equalsIgnoreCase(type)) {
            return super.onMessageReceived(message);
        }

        resetQuery();
        loadPolices();
        return true;
    }

    @Override
    public boolean onMessageReceived(com.welnonor.smartalarm.frame.service.entity.Message message) {
        if (message != null) {
            String userUuid = message.getTaskType();
            if (!TextUtils.isEmpty(userUuid) && userUuid.equalsIgnoreCase(type)) {
                handler.sendEmptyMessage(222);
                return true;
            }
        }
        return super.onMessageReceived(message);
    }

    @Override
    public ImageView getArrowView() {
        return mLoadMoreIV;
    }

    @Override
    public TextView getTextView() {
        return mLoadMoreTV;
    }

    @Override
    public ProgressBar getProgressBar() {
        return mLoadMoreProgressBar;
    }
}
