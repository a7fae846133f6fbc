/*
 * Shows server-fetched police records in three tabs for a date range that starts as the current
 * day, with status sorting and filtering by in-charge name. onActivityCreated sets up the toolbar,
 * tabs, listeners and adapter, and onVisible and onResume load records through loadRecords. Each
 * applied response replaces allRecords, filteredRecords and the name filter list. The sort icon
 * reorders filteredRecords, and the search dialog rebuilds filteredRecords from allRecords.
 * tabIndex picks both the query and which id a row shows, and loadSeq lets only the newest
 * request's response be applied.
 */
package com.welnonor.smartalarm.police;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.police.Police;
import com.welnonor.smartalarm.entity.police.PoliceRecordNameFilter;
import com.welnonor.smartalarm.entity.police.PoliceRecordResult;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.DateRangeDialog;
import com.welnonor.smartalarm.frame.widget.SelectionDialog;
import com.welnonor.smartalarm.util.TimeUtils;
import com.drasatia.frame.widget.TabIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoliceRecordFragment extends BaseFragment {
    @BindView(R.id.tb_police_record)
    BaseToolBar mToolBar;
    @BindView(R.id.tab_police_record)
    TabIndicatorView<String> mTabIndicatorView;
    @BindView(R.id.lv_police_record)
    ListView mListView;
    @BindView(R.id.iv_police_record_sort)
    ImageView mSortIV;

    private BaseListAdapter<Police> policeAdapter;
    /**
     * One entry per distinct in-charge name from the last applied load; each entry carries the
     * selection state that the search dialog reads and sets.
     */
    private List<PoliceRecordNameFilter> nameFilters;
    /**
     * Holds the elements of the last applied result and is the source that name filtering rebuilds
     * from.
     */
    private List<Police> allRecords;
    /**
     * The records currently shown, which the sort icon reorders in place.
     */
    private List<Police> filteredRecords;

    /**
     * Sent as stime and etime; initData sets them and the date dialog replaces them.
     */
    private String startTime;
    private String endTime;
    /**
     * 0 is alarm, 1 is trouble and 2 is inspect, matching the tab order set in initData.
     */
    private int tabIndex;
    /**
     * Counts sort clicks; sortMode % 3 picks the status group that goes first.
     */
    private int sortMode;
    /**
     * Bumped once per request so that older responses can recognise they are stale.
     */
    private int loadSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_police_record, container, false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Keeps the indicator in step with tabIndex before reloading.
        mTabIndicatorView.setChecked(tabIndex);
        loadRecords();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.police_record_title));
        setToolbarRightIcon(R.drawable.ic_toolbar_calendar);
        setToolbarRightClickListener(this::showDateRangeDialog);
        setSecondMenuIcon(R.drawable.ic_toolbar_search);
        setSecondMenuClickListener(this::onSearchClicked);
        initData();
        EventTracker.getInstance().track(105);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs alongside the load in onVisible; the loadSeq check lets only the later of two
        // overlapping responses update the list.
        loadRecords();
    }

    @Override
    public void onStart() {
        super.onStart();
        mTabIndicatorView.setChecked(tabIndex);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolBar;
    }

    private void initData() {
        nameFilters = new ArrayList<>();
        allRecords = new ArrayList<>();
        filteredRecords = new ArrayList<>();

        // The list order fixes the tab indices 0 to 2 that loadRecords and the row binding test.
        List<String> titleList = Arrays.asList(
                getString(R.string.police_record_tab_police),
                getString(R.string.police_record_tab_trouble),
                getString(R.string.police_record_tab_inspect)
        );
        mTabIndicatorView.setTabs(titleList);

        setupListeners();
        setupAdapter();

        // The default range spans the whole current day, from its first second to its last.
        startTime = TimeUtils.getCurrentDate() + " 00:00:00";
        endTime = TimeUtils.getCurrentDate() + " 23:59:59";
    }

    private void setupAdapter() {
        policeAdapter = new BaseListAdapter<Police>(getHostContext(), new ArrayList<>(), R.layout.item_police_record) {
            @Override
            protected void convert(ViewHolder2 holder, Police item, int position) {
                TextView policeIDTV = (TextView) holder.getView(R.id.tv_police_record_id);
                // Inspect rows show the task id and other tabs show the case id; the shared
                // adapter reads tabIndex when each row binds.
                if (tabIndex == 2) {
                    policeIDTV.setText(item.getTask_id());
                } else {
                    policeIDTV.setText(item.getCase_id());
                }
                holder.setText(R.id.tv_police_record_title, item.getIncharge_name());
                holder.setText(R.id.tv_police_record_time, item.getAssign_time());
                TextView policeStatusTV = (TextView) holder.getView(R.id.tv_police_record_status);
                // The first bind of a row view stores its layout text colors as a tag, and every
                // later bind restores them. A recycled row whose status is empty or unmatched then
                // loses its old status color.
                if (policeIDTV.getTag(R.id.tv_police_record_id) == null) {
                    policeIDTV.setTag(R.id.tv_police_record_id, policeIDTV.getTextColors());
                }
                policeIDTV.setTextColor((ColorStateList) policeIDTV.getTag(R.id.tv_police_record_id));
                // Cleared first so that an unmatched status leaves the cell blank instead of
                // showing recycled text.
                policeStatusTV.setText("");
                if (!TextUtils.isEmpty(item.getStatus())) {
                    if (item.getStatus().equals("assigned") || item.getStatus().equals("waiting")) {
                        policeStatusTV.setText(getString(R.string.police_tab_assigned));
                        policeStatusTV.setTextColor(getResources().getColor(R.color.police_wait));
                        policeIDTV.setTextColor(getResources().getColor(R.color.police_wait));
                    } else if (item.getStatus().equals("accepted") || item.getStatus().equals("processing")) {
                        policeStatusTV.setText(getString(R.string.police_tab_accepted));
                        policeStatusTV.setTextColor(getResources().getColor(R.color.police_progress));
                        policeIDTV.setTextColor(getResources().getColor(R.color.police_progress));
                    } else if (item.getStatus().equals("finished") || item.getStatus().equals("closed")) {
                        // A finished or closed record whose note holds this marker text is shown
                        // as transferred, not finished.
                        if (!TextUtils.isEmpty(item.getNote()) && item.getNote().contains("任务转移至")) {
                            policeStatusTV.setText(getString(R.string.police_tab_transfer));
                            policeStatusTV.setTextColor(getResources().getColor(R.color.police_transfer));
                            policeIDTV.setTextColor(getResources().getColor(R.color.police_transfer));
                        } else {
                            policeStatusTV.setText(getString(R.string.police_tab_finish));
                            policeStatusTV.setTextColor(getResources().getColor(R.color.police_finish));
                            policeIDTV.setTextColor(getResources().getColor(R.color.police_finish));
                        }
                    }
                }
            }
        };

        mListView.setAdapter(policeAdapter);
    }

    private void loadRecords() {
        // Example: tab 1 with isCaseQueryForTrouble false gives
        // "/task/query?type=trouble&stime=<start>&etime=<end>&limit=1000"; tab 0 always uses the
        // case path.
        String policeType = "";
        String url = "/task/query";
        // alarm records
        if (tabIndex == 0) {
            url = "/case/query";
            policeType = "alarm";
        } else if (tabIndex == 1) { // event trouble
            if (getAppConfig().isCaseQueryForTrouble()) {
                url = "/case/query";
            }
            policeType = "trouble";
        } else if (tabIndex == 2) {  // event check
            policeType = "inspect";
        } else {
            url = "";
        }

        String realUrl = url + "?type=" + policeType + "&stime=" + startTime
                + "&etime=" + endTime + "&limit=1000";

        // The captured seq is compared with loadSeq in onSuccess, so a response overtaken by a
        // newer request is dropped.
        final int seq = ++loadSeq;
        new ApiRequest<PoliceRecordResult>(realUrl) {
            @Override
            public void onFinish() {
                super.onFinish();
                // The loading indicator is hidden even when a stale response is dropped.
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(PoliceRecordResult policeRecordResult) {
                // A null result returns before any list or the adapter is touched. A missing
                // record list counts as empty.
                if (seq != loadSeq || policeRecordResult == null) {
                    return;
                }
                List<Police> records = policeRecordResult.getResult();
                if (records == null)
                    records = new ArrayList<>();
                // allRecords takes a copy of the elements, but filteredRecords points at the
                // result list itself. Later sorting and filtering change only filteredRecords and
                // leave allRecords intact.
                allRecords.clear();
                allRecords.addAll(records);
                filteredRecords = records;
                nameFilters.clear();
                // Builds the name filter list with each in-charge name, a missing one included,
                // added once. The linear scan keeps first-seen order.
                for (Police record : filteredRecords) {
                    boolean isExist = false;
                    for (PoliceRecordNameFilter filter : nameFilters) {
                        if (TextUtils.equals(record.getIncharge_name(), filter.getName())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        nameFilters.add(new PoliceRecordNameFilter(record.getIncharge_name()));
                    }
                }
                policeAdapter.clear();
                policeAdapter.addAll(filteredRecords);
            }
        }.execute();
    }

    private void setupListeners() {
        mTabIndicatorView.setOnItemClickListener(new TabIndicatorView.OnTabSelectListener<String>() {
            @Override
            public String getTabText(String item) {
                return item;
            }

            @Override
            public void onTabSelected(int i, String item) {
                tabIndex = i;
                // Emptied right away so the old tab's rows do not stay on screen while the new tab
                // loads.
                policeAdapter.clear();
                loadRecords();
            }
        });

        mSortIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortRecords();
            }
        });
    }

    //sort by police status
    private void sortRecords() {
        // With fewer than two records nothing is sorted and sortMode stays the same.
        if (filteredRecords == null || filteredRecords.size() < 2)
            return;
        // groupOrder places group members after the others, and the stable sort followed by
        // reverse moves them to the front. Example with sortMode 0: [finished, waiting, accepted]
        // sorts to [finished, accepted, waiting] and reverses to [waiting, accepted, finished].
        Collections.sort(filteredRecords, new Comparator<Police>() {
            @Override
            public int compare(Police p1, Police p2) {
                if (sortMode % 3 == 0) {
                    return groupOrder(p1, p2, "assigned", "waiting");
                } else if (sortMode % 3 == 1) {
                    return groupOrder(p1, p2, "accepted", "processing");
                } else if (sortMode % 3 == 2) {
                    return groupOrder(p1, p2, "finished", "closed");
                }
                return 0;
            }
        });
        Collections.reverse(filteredRecords);
        // Each click moves to the next group: assigned or waiting, then accepted or processing,
        // then finished or closed, then back to the start.
        sortMode++;
        policeAdapter.clear();
        policeAdapter.addAll(filteredRecords);
    }

    /**
     * Returns 0 when both records fall inside the group or both fall outside it, and returns 1
     * when only p1 is inside, so p1 sorts later. A null status counts as outside the group.
     */
    private static int groupOrder(Police p1, Police p2, String a, String b) {
        boolean in1 = a.equals(p1.getStatus()) || b.equals(p1.getStatus());
        boolean in2 = a.equals(p2.getStatus()) || b.equals(p2.getStatus());
        return in1 == in2 ? 0 : (in2 ? -1 : 1);
    }

    private void search() {
        SelectionDialog<PoliceRecordNameFilter> dialog = new SelectionDialog<>(getHostContext(), nameFilters);
        dialog.setCallback(new SelectionDialog.SelectionCallback<PoliceRecordNameFilter>() {
            @Override
            public String getText(PoliceRecordNameFilter item) {
                return item.getName();
            }

            @Override
            public void setChecked(PoliceRecordNameFilter item, boolean isSelected) {
                item.setSelected(isSelected);
            }

            @Override
            public boolean isChecked(PoliceRecordNameFilter item) {
                return item.isSelected();
            }

            @Override
            public void onConfirm(SelectionDialog<PoliceRecordNameFilter> holder, List<PoliceRecordNameFilter> selected) {
                holder.dismiss();
                // The dialog's selected list becomes nameFilters. filteredRecords is then rebuilt
                // from allRecords in load order, keeping each record whose in-charge name matches
                // a selected filter, and break adds each record at most once.
                nameFilters = selected;
                filteredRecords.clear();
                for (Police policeRecord : allRecords) {
                    for (PoliceRecordNameFilter filter : nameFilters) {
                        if (TextUtils.equals(filter.getName(), policeRecord.getIncharge_name())) {
                            if (filter.isSelected()) {
                                filteredRecords.add(policeRecord);
                                break;
                            }
                        }
                    }
                }
                policeAdapter.clear();
                policeAdapter.addAll(filteredRecords);
            }
        });
        dialog.show();
    }

    private void showDateRangeDialog(View view) {
        DateRangeDialog dialog = new DateRangeDialog(getHostContext());
        dialog.setCallback(new DateRangeDialog.DateRangeCallback() {
            @Override
            public void onDateSelected(DateRangeDialog holder, String s, String e) {
                holder.dismiss();
                // The strings are stored exactly as the dialog gives them and are used by the
                // reload for the current tab.
                startTime = s;
                endTime = e;
                loadRecords();
            }
        });
        dialog.show();
    }

    private void onSearchClicked(View view) {
        search();
    }
}
