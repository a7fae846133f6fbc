/*
 * Shows the user's devices in a scrolling list, filtered by the selected tab, a search box and
 * eight status flags from a popup, then optionally sorted by a name tag. refreshList is the one
 * path that rebuilds the rows. It reads the device cache from ThingsManager, applies the tab rule,
 * then either the flag rules or the keyword, sorts, and swaps the adapter contents; tab clicks,
 * filter and sort changes, search typing and onResume all lead there. Two row delegates draw
 * either a status row or a video row, chosen by whether currentTab is "video". Row taps, preview
 * taps and the play-all button start BaseActivity with the name of the fragment to host and extras
 * that depend on the device kind.
 */
package com.welnonor.smartalarm.device;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.detector.PlayStreamFragment;
import com.welnonor.smartalarm.entity.DeviceTabEdit;
import com.welnonor.smartalarm.entity.ThingsChange;
import com.welnonor.smartalarm.ez.EZPlayFragment;
import com.welnonor.smartalarm.frame.base.BaseActivity;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.core.util.MessageCountUtils;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.service.entity.Message;
import com.welnonor.smartalarm.frame.service.entity.stream.VideoChannel;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.service.entity.zone.ZoneState;
import com.welnonor.smartalarm.frame.widget.BulkOperationDialog;
import com.welnonor.smartalarm.frame.widget.TabEditDialog;
import com.welnonor.smartalarm.hm.HMPlayFragment;
import com.welnonor.smartalarm.lc.LCPlayFragment;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.smartalarm.util.SortTagUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.drasatia.frame.adapter.recycler.ItemViewDelegate;
import com.drasatia.frame.adapter.recycler.MultiAdapter;
import com.drasatia.frame.adapter.recycler.ViewHolder;
import com.drasatia.frame.widget.TabIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the host activity's tab-touch callback and registers itself in onActivityCreated, so
 * the host can report touches on this fragment's tab to onTabTouched.
 */
public class DeviceFragment extends BaseFragment implements MainActivity.OnTabTouchListener {
    /**
     * Last full result of the cache lookup in refreshList, taken before any tab, flag or keyword
     * rule; playAll scans this list rather than the visible rows.
     */
    private List<Things> things;
    /**
     * Key of the selected tab, such as "all", "alarm", "video", "away", "open", "alarms", "online"
     * or "offline"; refreshList and both row delegates compare against it, so initData must set it
     * before the first refresh or bind.
     */
    private String currentTab;
    /**
     * Holds only the rows on screen; refreshList replaces its contents wholesale, while the event
     * and message handlers patch single items in place.
     */
    private MultiAdapter<Things> adapter;
    private FilterPopupWindow filterPopup;
    /**
     * position is the row to scroll back to after each refresh, set on a row tap and zeroed
     * whenever tab, filter, sort or search change; tabIndex is the selected tab, re-applied in
     * onStart and onVisible; sortType is 0 for cache order and any other value for name-tag order,
     * and is persisted in SettingsStore.
     */
    private int position, tabIndex, sortType;
    /**
     * Channel ids of the last device passed to checkPlayable.
     */
    private List<Integer> channelIds;
    /**
     * Search text; when non-empty it replaces all flag rules in refreshList with a display-name
     * match.
     */
    private String searchKeyword;

    private PermissionHelper permissionHelper;

    /**
     * The eight flags follow the popup's indices 0 to 7, as used in onFilterChanged and in the
     * list built by initFilterPopup. All start true, and since online and offline together cover
     * every device, the first refresh shows every device allowed by the tab.
     */
    private boolean filterAll = true;
    private boolean filterArmed = true;
    private boolean filterOpen = true;
    private boolean filterAlarm = true;
    private boolean filterBypass = true;
    private boolean filterFault = true;
    private boolean filterOnline = true;
    private boolean filterOffline = true;

    @BindView(R.id.et_device_search)
    EditText mSearchET;
    @BindView(R.id.tab_device_view)
    TabIndicatorView<String> mTabIndicatorView;
    @BindView(R.id.iv_device_filter)
    ImageView mFilterIV;
    @BindView(R.id.iv_device_edit_tab)
    ImageView mEditIV;
    @BindView(R.id.rv_device_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.tv_device_top_tip)
    TextView mTipTV;
    @BindView(R.id.root_device_layout)
    ConstraintLayout mConstraintLayout;
    @BindView(R.id.tv_device_bulk_operation)
    TextView mBulkOperationTV;
    @BindView(R.id.rl_device_play_all)
    RelativeLayout mPlayAllLayout;

    /**
     * Opts into the base class's EventBus handling, so the subscriber method below can receive
     * ThingsChange posts.
     */
    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run before the tab-touch listener is set and before onResume calls
        // refreshList, because the adapter, currentTab and the popup are created there.
        initData();
        ((MainActivity)getHostActivity()).setTabTouchListener(this);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the adapter can be changed
     * directly here.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(ThingsChange change) {
        // Rows are matched by tid: type 1 rebinds the row with the fresh cache entry, type 2
        // removes it, and any other type changes nothing.
        if (change != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Things things = adapter.getItem(i);
                String tid = things.getTid();
                if (tid.equals(change.getTid())) {
                    if (change.getType() == 1) {
                        things = ThingsManager.getInstance().getThingsCache().get(tid);
                        adapter.setItem(things, i);
                    } else if (change.getType() == 2) {
                        adapter.removeItem(i);
                    }
                }
            }
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Re-applies the stored tab index so the indicator matches the list when the fragment is
        // shown again.
        mTabIndicatorView.setChecked(tabIndex);
    }

    /**
     * Forwards the message to the host activity first, then rebinds, from the cache, every row
     * whose tid equals the message's target.
     */
    @Override
    protected boolean onMessageReceived(Message message) {
        ((MainActivity)getHostActivity()).onMessageReceived(message);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Things things = adapter.getItem(i);
            String tid = things.getTid();
            // Copied into a local, effectively final variable so the anonymous Runnable can
            // capture the index of this pass.
            int position = i;
            if (tid.equals(message.getTo())) {
                // The adapter update is posted to the UI thread, where RecyclerView adapters must
                // be changed.
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Things things = ThingsManager.getInstance().getThingsCache().get(tid);
                        adapter.setItem(things, position);
                    }
                });
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the helper so the storage-permission callback set up in
        // initPermission receives its outcome.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @OnClick({R.id.iv_device_filter, R.id.iv_device_edit_tab, R.id.tv_device_bulk_operation, R.id.rl_device_play_all})
    public void onClick(View view) {
        // The popup opens only once initFilterPopup has created it, and each opening also records
        // an EventTracker event.
        if (view.getId() == R.id.iv_device_filter && filterPopup != null) {
            filterPopup.showAsDropDown(mFilterIV, 0, 0);
            EventTracker.getInstance().track(201);
        } else if (view.getId() == R.id.iv_device_edit_tab) {
            showEditTabDialog();
        } else if(view.getId() == R.id.tv_device_bulk_operation) {
            showBulkOperationDialog();

        } else if (view.getId() == R.id.rl_device_play_all) {
            playAll();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the search keyword and filterAll are reset here; the other seven flags, the tab
        // index and the sort type keep their values on this fragment instance when its view is
        // recreated.
        resetFilter();
    }

    private void resetFilter() {
        searchKeyword = null;
        filterAll = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the rows on every resume so changes made in the detail or play screens show
        // when the user comes back.
        refreshList();
    }

    @Override
    public void onStart() {
        super.onStart();
        mTabIndicatorView.setChecked(tabIndex);
    }

    /**
     * On ACTION_DOWN this plays a 100 ms pulse that scales the view to 94% and back; returning
     * false leaves the event unconsumed, so the view still delivers its normal click to onClick.
     */
    @OnTouch(value={R.id.iv_device_filter, R.id.iv_device_edit_tab, R.id.tv_device_bulk_operation})
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.94f, 1f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.94f, 1f);
            ObjectAnimator touchAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXHolder, scaleYHolder);
            touchAnimator.setDuration(100);
            touchAnimator.start();
        }
        return false;
    }

    /**
     * Scrolls to the first row whose stored unread count is above zero and stops there; if no row
     * has unread messages the list stays where it is. Counts are keyed by tid plus
     * "unreadMessageCount", the same key used by both delegates and the row tap.
     */
    @Override
    public void onTabTouched(int index) {
        if (adapter != null) {
            // 滚动到第一个有未读消息的设备
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Things item = adapter.getItem(i);
                if (MessageCountUtils.getCount(getHostActivity(), item.getTid() + "unreadMessageCount") > 0) {
                    mRecyclerView.scrollToPosition(i);
                    return;
                }
            }
        }
    }

    /**
     * Sets up tabs, list, filter popup, permission request and search box in that order; the popup
     * needs the flags in place, and currentTab must exist before the list can bind.
     */
    private void initData() {
        List<String> mineList = DeviceTabEdit.getInstance().geyMineList();
        // The first tab of the user's list becomes the initial selection, so that list must hold
        // at least one entry or get(0) throws.
        currentTab = mineList.get(0);
        mTabIndicatorView.setTabs(mineList);

        initTabIndicator();
        initRecyclerView();
        initFilterPopup();
        initPermission();

        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, clearing the box included, turns filterAll off and jumps to the top;
                // an empty box makes refreshList fall back to the flag rules.
                searchKeyword = String.valueOf(s);
                filterAll = false;
                position = 0;
                refreshList();
            }
        });

        // Restores the saved sort choice; it takes effect at the refresh in onResume, which runs
        // after this.
        sortType = SettingsStore.getInt("device_list_sort_type");
    }

    private void showEditTabDialog() {
        TabEditDialog dialog = new TabEditDialog(getHostActivity());
        dialog.setOnConfirmListener(new TabEditDialog.OnConfirmListener() {
            @Override
            public void onConfirm(TabEditDialog dialog) {
                dialog.dismiss();
                // The list is read again from DeviceTabEdit because the dialog saves its edits
                // there.
                List<String> mineList = DeviceTabEdit.getInstance().geyMineList();
                mTabIndicatorView.setTabs(mineList);
                // After editing, the selection and tabIndex go back to the first tab.
                tabIndex = 0;
                mTabIndicatorView.setChecked(0);
                currentTab = mineList.get(0);
                refreshList();
            }
        });
        dialog.show();
    }

    /**
     * Hands the bulk dialog only the rows now on screen, not the whole cache, and does nothing
     * when no row is shown; the loading indicator spans the dialog's onStart to onFinish.
     */
    private void showBulkOperationDialog() {
        List<Things> list = adapter.getDataList();
        if (list == null || list.size() <= 0) return;
        new BulkOperationDialog(getHostActivity(), list)
                .setOnOperationListener(new BulkOperationDialog.OnOperationListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFinish() {
                        hideLoading();
                    }
                }).show();
    }
    private void initFilterPopup() {
        // The flags are boxed into a new list at this moment, so the popup's initial marks reflect
        // the flag values at creation; later changes flow only from the popup back through the
        // listener below.
        List<Boolean> filterList = new ArrayList<>();
        filterList.add(filterAll);
        filterList.add(filterArmed);
        filterList.add(filterOpen);
        filterList.add(filterAlarm);
        filterList.add(filterBypass);
        filterList.add(filterFault);
        filterList.add(filterOnline);
        filterList.add(filterOffline);

        filterPopup = new FilterPopupWindow(getActivity(), filterList);
        filterPopup.setOnFilterListener(new FilterPopupWindow.OnFilterListener() {
            @Override
            public void onSelectAll() {
                // Turning every flag on makes refreshList show every device the tab allows,
                // because online and offline together match all devices.
                filterAll = true;
                filterArmed = true;
                filterOpen = true;
                filterAlarm = true;
                filterBypass = true;
                filterFault = true;
                filterOnline = true;
                filterOffline = true;
                position = 0;
                refreshList();
            }

            @Override
            public void onClearAll() {
                // Empties the rows directly, without refreshList; the other seven flags keep their
                // values, so the next refresh fills the list by them again.
                filterAll = false;
                adapter.clear();
            }

            @Override
            public void onFilterChanged(int position, boolean isOn) {
                // Any flag change drops the keyword, since a non-empty keyword would make
                // refreshList ignore the flags.
                searchKeyword = null;
                switch (position) {
                    case 0:
                        filterAll = isOn;
                        break;
                    case 1:
                        filterArmed = isOn;
                        break;
                    case 2:
                        filterOpen = isOn;
                        break;
                    case 3:
                        filterAlarm = isOn;
                        break;
                    case 4:
                        filterBypass = isOn;
                        break;
                    case 5:
                        filterFault = isOn;
                        break;
                    case 6:
                        filterOnline = isOn;
                        break;
                    case 7:
                        filterOffline = isOn;
                        break;
                }
                // Switching off a specific flag also clears filterAll, but switching one on never
                // sets it back.
                if (position != 0 && !isOn) {
                    filterAll = false;
                }
                // The listener's parameter named position hides the field, so the field is written
                // through the outer instance.
                DeviceFragment.this.position = 0;
                refreshList();
            }

            @Override
            public void onSortChanged(int position) {
                // The popup's sort index becomes the sort type and is saved; 0 keeps cache order
                // in sortByName, any other value sorts by name tag.
                sortType = position;
                SettingsStore.putInt("device_list_sort_type", sortType);
                DeviceFragment.this.position = 0;
                refreshList();
            }
        });
    }

    private void initTabIndicator() {
        mTabIndicatorView.setOnItemClickListener(new TabIndicatorView.OnTabSelectListener<String>() {
            @Override
            public String getTitle(String bean) {
                // Tab titles are looked up from the stored tab key through DeviceTabEdit.
                return DeviceTabEdit.getInstance().getName(getHostActivity(), bean);
            }

            @Override
            public void onItemClick(int pos, String s) {
                // Choosing a tab resets the scroll target, the keyword and filterAll before
                // rebuilding; only the "all" tab also records an EventTracker event.
                tabIndex = pos;
                position = 0;
                currentTab = s;
                resetFilter();
                refreshList();
                if (currentTab.equals("all")) {
                    EventTracker.getInstance().track(200);
                }
            }
        });
    }

    private void initRecyclerView() {
        // Starts empty; refreshList fills it.
        adapter = new MultiAdapter<>(getHostActivity(), new ArrayList<Things>());
        mRecyclerView.setAdapter(adapter);

        DividerItemDecoration decoration = new DividerItemDecoration(getHostActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(getResources().getDrawable(R.drawable.divider_device_list));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));

        // Status-row delegate. Its isForViewType is the exact opposite of the video delegate's, so
        // each row matches exactly one of them, and because both read the currentTab field, every
        // row switches layout together when the tab changes.
        adapter.addItemViewDelegate(new ItemViewDelegate<Things>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_device_list;
            }

            @Override
            public boolean isForViewType(Things things, int position) {
                return !currentTab.equals("video");
            }

            @Override
            public void convert(ViewHolder holder, Things things, int position) {
                View rootView = holder.getView(R.id.root_item_device);
                ImageView typeIV = (ImageView)holder.getView(R.id.iv_item_device_type);
                TextView titleTV = (TextView)holder.getView(R.id.tv_item_device_title);
                TextView tipTV = (TextView)holder.getView(R.id.tv_item_device_tip);

                int connectedState = 0;  //在线状态(1:在线；0；不在线;-1未知)
                // Part id "2000" shows the video icon with online taken from isOnline; part ids
                // 1000, 1001, 1002, 1005 and 1100 show the alarm icon with the state read from an
                // SDK sync variable for the device; any other part id uses isOnline.
                if (things.getPartId().equals("2000")) {
                    typeIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_device_type_video));
                    connectedState = things.isOnline() ? 1 : 0;
                } else if (things.getPartId().equals("1000") || things.getPartId().equals("1001") ||
                        things.getPartId().equals("1002") || things.getPartId().equals("1005") ||
                        things.getPartId().equals("1100")) {
                    typeIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_device_type_alarm));
                    //主机的在线状态
                    String result = ThingsSDK.getSyncVar(things.getTid(), "sessions.1.runtime.pnl.s.net.connected");
                    // An empty sync value leaves the state at 0. Otherwise "1" gives 1 and "-1"
                    // gives -1, while any other text, for example "2", gives 0 and the offline
                    // label.
                    if (!TextUtils.isEmpty(result)) {
                        if (result.equals("1")) {
                            connectedState = 1;
                        } else if (result.equals("-1")) {
                            connectedState = -1;
                        } else {
                            connectedState = 0;
                        }
                    }
                }else {
                    connectedState = things.isOnline() ? 1 : 0;
                }

                // Falls back to the tid when the display name is empty.
                titleTV.setText(TextUtils.isEmpty(DeviceManager.getInstance().getDisplayName(things)) ? things.getTid() :
                        DeviceManager.getInstance().getDisplayName(things));
                // Title colour follows isOnline even for panels, whose time label follows the sync
                // variable instead.
                if (things.isOnline()) {
                    titleTV.setTextColor(getResources().getColor(R.color.text_title));
                } else {
                    titleTV.setTextColor(getResources().getColor(R.color.text_light));
                }
                // The time text joins the first two entries of getTime with a space, and only when
                // the first entry is non-empty; otherwise the label ends with a bare space after
                // the state word.
                String standardTime = "";
                if (!TextUtils.isEmpty(DeviceManager.getInstance().getTime(things)[0])) {
                    standardTime = DeviceManager.getInstance().getTime(things)[0] + " " + DeviceManager.getInstance().getTime(things)[1];
                }
                if (connectedState == 1) {
                    holder.setText2(R.id.tv_item_device_time, getString(R.string.device_connected_state_on) + " " +  standardTime);
                } else if (connectedState == 0) {
                    holder.setText2(R.id.tv_item_device_time, getString(R.string.device_connected_state_off) + " " +  standardTime);
                } else if (connectedState == -1){
                    holder.setText2(R.id.tv_item_device_time, getString(R.string.device_connected_state_unknown) + " " +  standardTime);
                }

                int deviceStatus = DeviceManager.getInstance().getStatus(things);
                ZoneState state = DeviceManager.getInstance().getZoneState(things);
                // The alarm background is chosen from the zone state, independently of the status
                // icon below.
                if (state.isAlarm()) {
                    rootView.setBackground(getResources().getDrawable(R.drawable.bg_page_alarm_corners));
                } else {
                    rootView.setBackground(getResources().getDrawable(R.drawable.bg_page_corners));
                }

                logger.debug(things.getTid() + "   status:" + deviceStatus);
                // Status 3 uses one icon for every part id. Statuses 4 and 5 use the common icons
                // for the listed part ids, compared without case, and the private variants for the
                // rest. Statuses 1 and 2 pick an alarm variant when the zone state is alarming.
                // Any other status sets no icon.
                switch (deviceStatus) {
                    case 3:
                        holder.setImageResource2(R.id.iv_item_device_status, R.drawable.ic_device_state_nr);
                        break;
                    case 4:
                        if (things.getPartId() != null &&
                                (things.getPartId().equalsIgnoreCase("1000") ||
                                        things.getPartId().equalsIgnoreCase("1001") ||
                                        things.getPartId().equalsIgnoreCase("1002") ||
                                        things.getPartId().equalsIgnoreCase("1005") ||
                                        things.getPartId().equalsIgnoreCase("1100") ||
                                        things.getPartId().equalsIgnoreCase("2000"))) {
                            holder.setImageResource2(R.id.iv_item_device_status, R.drawable.ic_device_state_online);
                        } else {
                            holder.setImageResource2(R.id.iv_item_device_status, R.drawable.ic_device_stute_priv_online);
                        }
                        break;
                    case 5:
                        if (things.getPartId() != null &&
                                (things.getPartId().equalsIgnoreCase("1000") ||
                                        things.getPartId().equalsIgnoreCase("1001") ||
                                        things.getPartId().equalsIgnoreCase("1002") ||
                                        things.getPartId().equalsIgnoreCase("1005") ||
                                        things.getPartId().equalsIgnoreCase("1100") ||
                                        things.getPartId().equalsIgnoreCase("2000"))) {
                            holder.setImageResource2(R.id.iv_item_device_status, R.drawable.ic_device_state_offline);
                        } else {
                            holder.setImageResource2(R.id.iv_item_device_status, R.drawable.ic_device_stute_priv_offline);
                        }
                        break;
                    case 1:
                        if (state.isAlarm()) {
                            holder.setImageResource2(R.id.iv_item_device_status, R.drawable.ic_device_state_away_alarm);
                        } else {
                            holder.setImageResource2(R.id.iv_item_device_status, R.drawable.ic_device_state_away);
                        }
                        break;
                    case 2:
                        if (state.isAlarm()) {
                            holder.setImageResource2(R.id.iv_item_device_status, R.drawable.ic_device_state_open_alarm);
                        } else {
                            holder.setImageResource2(R.id.iv_item_device_status, R.drawable.ic_device_state_open);
                        }
                        break;
                }

                // The badge shows the stored unread count for this tid and hides at zero or below.
                int unreadCount = MessageCountUtils.getCount(getHostActivity(), things.getTid() + "unreadMessageCount");
                if (unreadCount > 0) {
                    tipTV.setVisibility(View.VISIBLE);
                    tipTV.setText(String.valueOf(unreadCount));
                } else {
                    tipTV.setVisibility(View.GONE);
                }
            }
        });

        // Video-row delegate, used for every row while the tab is "video".
        adapter.addItemViewDelegate(new ItemViewDelegate<Things>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_device_video;
            }

            @Override
            public boolean isForViewType(Things things, int position) {
                return currentTab.equals("video");
            }

            @Override
            public void convert(ViewHolder holder, Things things, int position) {
                ConstraintLayout rootView = (ConstraintLayout)holder.getView(R.id.root_item_device_video);
                TextView countTV = (TextView)holder.getView(R.id.tv_item_device_video_count);
                SimpleDraweeView previewSV = (SimpleDraweeView)holder.getView(R.id.sv_item_device_video_img);
                TextView titleTV = (TextView)holder.getView(R.id.tv_item_device_video_title);
                ImageView playIV = (ImageView)holder.getView(R.id.iv_item_device_video_play);
                // A saved preview path for the device is kept in SettingsStore under its tid plus
                // "thumbnail".
                String path = SettingsStore.getString(things.getTid() + "thumbnail");

                // Falls back to a bundled resource image when no path is saved or the app lacks
                // read-storage permission, since loading the saved file needs that permission.
                if (TextUtils.isEmpty(path) || !PermissionHelper.hasPermission(getHostActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {
                    Uri uri = Uri.parse("res://" + getHostActivity().getPackageName() + "/2131624135");
                    previewSV.setImageURI(uri);
                } else {
                    Uri uri = Uri.parse("file://" + SettingsStore.getString(things.getTid() + "thumbnail"));
                    previewSV.setImageURI(uri);
                }
                titleTV.setText(DeviceManager.getInstance().getDisplayName(things));
                // The time label is cleared first so a recycled row never keeps a previous
                // device's time; online rows then get the time when getTime's first entry is
                // non-empty, and offline rows get the offline text.
                holder.setText2(R.id.tv_item_device_video_time, "");
                if (things.isOnline()) {
                    titleTV.setTextColor(getHostActivity().getResources().getColor(R.color.text_title));
                    if (!TextUtils.isEmpty(DeviceManager.getInstance().getTime(things)[0])) {
                        String standardTime = DeviceManager.getInstance().getTime(things)[0] + " " + DeviceManager.getInstance().getTime(things)[1];
                        holder.setText2(R.id.tv_item_device_video_time, standardTime);
                    }
                } else {
                    titleTV.setTextColor(getHostActivity().getResources().getColor(R.color.text_light));
                    holder.setText2(R.id.tv_item_device_video_time, getString(R.string.device_connected_state_offline));
                }

                int deviceStatus = DeviceManager.getInstance().getStatus(things);
                ZoneState state = DeviceManager.getInstance().getZoneState(things);
                if (state.isAlarm()) {
                    rootView.setBackground(getResources().getDrawable(R.drawable.bg_page_alarm_corners));
                } else {
                    rootView.setBackground(getResources().getDrawable(R.drawable.bg_page_corners));
                }
                // Same status mapping as the status row, but without the private variants for
                // other part ids.
                switch (deviceStatus) {
                    case 3:
                        holder.setImageResource2(R.id.iv_item_device_video_status, R.drawable.ic_device_state_nr);
                        break;
                    case 4:
                        holder.setImageResource2(R.id.iv_item_device_video_status, R.drawable.ic_device_state_online);
                        break;
                    case 5:
                        holder.setImageResource2(R.id.iv_item_device_video_status, R.drawable.ic_device_state_offline);
                        break;
                    case 1:
                        if (state.isAlarm()) {
                            holder.setImageResource2(R.id.iv_item_device_video_status, R.drawable.ic_device_state_away_alarm);
                        } else {
                            holder.setImageResource2(R.id.iv_item_device_video_status, R.drawable.ic_device_state_away);
                        }
                        break;
                    case 2:
                        if (state.isAlarm()) {
                            holder.setImageResource2(R.id.iv_item_device_video_status, R.drawable.ic_device_state_open_alarm);
                        } else {
                            holder.setImageResource2(R.id.iv_item_device_video_status, R.drawable.ic_device_state_open);
                        }
                        break;
                }

                int unreadCount = MessageCountUtils.getCount(getHostActivity(), things.getTid() + "unreadMessageCount");
                if (unreadCount > 0) {
                    countTV.setVisibility(View.VISIBLE);
                    countTV.setText(String.valueOf(unreadCount));
                } else {
                    countTV.setVisibility(View.GONE);
                }

                // Reset on every bind because holders are recycled, so a row reused from a
                // playable device does not keep its icon or listener. Both are set again only for
                // an online device whose tid does not start with "LC", "HM" or "EZ", and only when
                // the playVideo permission is granted.
                playIV.setVisibility(View.GONE);
                previewSV.setOnClickListener(null);
                if (things.isOnline()) {
                    if (!things.getTid().startsWith("LC")
                            && !things.getTid().startsWith("HM")
                            && !things.getTid().startsWith("EZ")) {
                        if (getAppConfig().getPermission().playVideo) {
                            playIV.setVisibility(View.VISIBLE);
                            // The listener reads the row's adapter position when clicked, so rows
                            // that moved since binding still play their own device.
                            previewSV.setOnClickListener(new ItemClickListener(holder));
                        }
                    }
                }
            }
        });

        // A row tap remembers the row for the next refresh, clears that device's unread count,
        // then opens a screen chosen by device kind.
        adapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener<Things>() {
            @Override
            public void onItemClick(ViewHolder holder, Things things, int pos) {
                position = pos;
                MessageCountUtils.setCount(getHostActivity(), things.getTid() + "unreadMessageCount", 0);
                // Rebinds just this row so its badge hides at once, without waiting for a full
                // refresh.
                adapter.notifyItemChanged(pos);
                // The kind checks go by tid through DeviceManager. LC devices get token, device
                // id, parsed ability and channel list; EZ devices get serial, token, app key,
                // encrypt and channel; HM devices get only the tid; any other device opens
                // DeviceDetailFragment.
                if(DeviceManager.getInstance().isLcDevice(things.getTid())) {
                    Intent intent = new Intent(getActivity(), BaseActivity.class);
                    intent.putExtra("tid", things.getTid());
                    intent.putExtra("token", DeviceManager.getInstance().getToken(things));
                    intent.putExtra("deviceId", DeviceManager.getInstance().getDeviceId(things));
                    intent.putExtra("ability", com.welnonor.smartalarm.lc.LCHelper.parseAbility(DeviceManager.getInstance().getAbility(things)));
                    // The channel list is cast to ArrayList so it travels as a Serializable extra;
                    // the cast throws unless DeviceManager returns an ArrayList instance.
                    ArrayList list = (ArrayList)DeviceManager.getInstance().getChannelList(things);
                    intent.putExtra("channel", list);
                    intent.putExtra("fragment_name", LCPlayFragment.class.getName());
                    startActivity(intent);
                }else if(DeviceManager.getInstance().isHmDevice(things.getTid())) {
                    Intent intent = new Intent(getActivity(), BaseActivity.class);
                    intent.putExtra("tid", things.getTid());
                    intent.putExtra("fragment_name", HMPlayFragment.class.getName());
                    startActivity(intent);
                }else if(DeviceManager.getInstance().isEzDevice(things.getTid())){
                    Intent intent = new Intent(getActivity(), BaseActivity.class);
                    intent.putExtra("tid", things.getTid());
                    intent.putExtra("serial", DeviceManager.getInstance().getSerial(things));
                    intent.putExtra("token", DeviceManager.getInstance().getToken(things));
                    intent.putExtra("app_key", DeviceManager.getInstance().getAppKey(things));
                    intent.putExtra("encrypt", DeviceManager.getInstance().getEncrypt(things));
                    intent.putExtra("channel", DeviceManager.getInstance().getChannel(things));
                    intent.putExtra("fragment_name", EZPlayFragment.class.getName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), BaseActivity.class);
                    // The detail screen receives the id under the key "Tid", while the play
                    // screens use "tid".
                    intent.putExtra("Tid", things.getTid());
                    intent.putExtra("fragment_name", DeviceDetailFragment.class.getName());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Rebuilds the visible rows in four stages: tab rule, then flag rules or keyword, then
     * sorting, then the adapter swap with the tip text and play-all button.
     */
    private void refreshList() {
        // The cache is read again on every call; a null or empty result returns early and leaves
        // the rows, tip text and play-all button as they were.
        things = ThingsManager.getInstance().getThingsCache().getThingsByType("device");
        int tipCount = 0;
        if (things == null || things.size() == 0) {
            return;
        }

        List<Things> showDevices = new ArrayList<>();
        for (int i = 0; i < things.size(); i++) {
            Things item = things.get(i);
            // Cache entries whose type is not "device" are skipped.
            if (!item.getType().equals("device")) continue;
            String partId = item.getPartId();
            ZoneState state = DeviceManager.getInstance().getZoneState(item);
            // Each tab key adds one exclusion, and "all" or any unlisted key excludes nothing.
            // "alarm" keeps part ids 1000, 1001, 1002 and 1005, "video" keeps part id 2000, "away"
            // keeps status 1, "open" keeps status 2 or 3, "alarms" keeps alarming zone states, and
            // "online" and "offline" follow isOnline.
            if (currentTab.equals("alarm")) {
                if (partId.equals("1000") || partId.equals("1001") || partId.equals("1002") ||  //alarm tab
                        partId.equals("1005")) {
                    //pass
                } else {
                    continue;
                }
            }
            if (currentTab.equals("video")) {
                if (partId.equals("2000")) {

                } else {
                    continue;
                }
            }
            if (currentTab.equals("away")) {
                if (DeviceManager.getInstance().getStatus(item) != 1) {
                    continue;
                }
            }
            if (currentTab.equals("open")) {
                if (DeviceManager.getInstance().getStatus(item) != 2 &&
                        DeviceManager.getInstance().getStatus(item) != 3) {
                    continue;
                }
            }
            if (currentTab.equals("alarms")) {
                if (!state.isAlarm()) {
                    continue;
                }
            }
            if (currentTab.equals("online")) {
                if (!item.isOnline()) {
                    continue;
                }
            }
            if (currentTab.equals("offline")) {
                if (item.isOnline()) {
                    continue;
                }
            }

            // With no keyword, a device shows if any enabled flag matches it. For example, a
            // status 3 device with filterOpen off but filterBypass on still shows, while an
            // offline, non-alarming status 5 device with filterFault and filterOffline both off is
            // hidden even though filterOnline is on.
            int status = DeviceManager.getInstance().getStatus(item);
            if (TextUtils.isEmpty(searchKeyword)) {
                if (filterArmed && status == 1) {
                    showDevices.add(item);
                } else if ((filterOpen && status == 2) ||
                        (filterOpen && status == 3) ||
                        (filterAlarm && state.isAlarm()) ||
                        (filterBypass && status == 3) ||
                        (filterFault && (status == 4 || status == 5)) ||
                        (filterOnline && item.isOnline()) ||
                        (filterOffline && !item.isOnline())) {
                    showDevices.add(item);
                }
            } else {
                // The keyword is a case-sensitive substring test on the display name, and it
                // bypasses every flag.
                String result = DeviceManager.getInstance().getDisplayName(item);
                if (result.contains(searchKeyword)) {
                    showDevices.add(item);
                }
            }

            // tipCount counts status 2 or 3 among all devices that passed the tab rule, whether or
            // not the flags or keyword hid them. For example, with five devices on the tab, two of
            // them open, and a keyword matching one, the tip reads a count of 1 and an open count
            // of 2.
            if (status == 2 || status == 3) {
                tipCount += 1;
            }
        }

        sortByName(showDevices);

        // Clearing and re-adding rebinds every row through the delegates, which also applies a
        // layout change after a tab switch.
        adapter.clear();
        adapter.addItems(showDevices);
        // Scrolls back to the saved row; filter, search and tab changes zero it first, so those
        // changes start at the top.
        mRecyclerView.getLayoutManager().scrollToPosition(position);
        int count = showDevices.size();
        mTipTV.setText(getString(R.string.device_filter_all) + count +
                "/" + getString(R.string.device_filter_open) + tipCount);

        // The play-all button shows only on the video tab, and only when at least one row is
        // listed.
        if(count > 0 && currentTab.equals("video")) {
            mPlayAllLayout.setVisibility(View.VISIBLE);
        }else {
            mPlayAllLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for read-storage permission once during setup; a denial only shows a toast, and video
     * rows then use the bundled preview image.
     */
    private void initPermission() {
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setCallback(new PermissionCallback() {
            @Override
            public String getPermission() {
                return "android.permission.READ_EXTERNAL_STORAGE";
            }

            @Override
            public void onResult(boolean result) {
                if (!result) {
                    showToast(getString(R.string.device_no_save_permissions_tip));
                }
            }
        }).request(getHostActivity());
    }

    /**
     * Orders the list in place, ascending by a sort tag that SortTagUtils derives from each
     * lowercased display name; a sortType of 0 keeps the cache order.
     */
    private void sortByName(List<Things> list) {
        if (sortType == 0) {
            //非按名字排序
            return;
        }
        for (Things item : list) {
            item.setTag(SortTagUtils.getSortTag(DeviceManager.getInstance().getDisplayName(item).toLowerCase()));
        }

        // For each pair with i before j, the two tags are compared character by character. A
        // smaller character in tag i keeps the order, and a larger one swaps the pair. If tag j
        // ends first, being a prefix of tag i, the pair also swaps; if tag i ends first or the
        // tags are equal, the order is kept. For example, tags b, ab, a become ab, b, a, then a,
        // b, ab, and finally a, ab, b.
        for (int i = 0; i < list.size() - 1; i++) {
            int m = i + 1;
            for (int j = m; j < list.size(); j++) {
                // The item at i is read again for each j because a swap in an earlier pass may
                // have changed it.
                Things thi = list.get(i);
                String tag = thi.getTag();

                Things thj = list.get(j);
                String tagj = thj.getTag();

                char[] chars = tag.toCharArray();

                int index = 0;
                for (char ch : chars) {
                    if (index >= tagj.length()) {
                        list.set(i, thj);
                        list.set(j, thi);
                        break;
                    }

                    if (ch < tagj.charAt(index)) {

                        break;
                    }

                    if (ch != tagj.charAt(index++)) {
                        list.set(i, thj);
                        list.set(j, thi);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Looks up the row's position when the preview is tapped rather than when it was bound, so a
     * row moved since binding still plays its own device.
     */
    private class ItemClickListener implements View.OnClickListener {
        private final ViewHolder holder;

        public ItemClickListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            int position = holder.getAdapterPosition();
            // NO_POSITION means the row is no longer in the adapter, so the tap is ignored.
            if (position != RecyclerView.NO_POSITION) {
                playItem(position);
            }
        }
    }

    /**
     * Needs the playVideo permission and shows a toast without it; otherwise it gathers every
     * playable device and opens them together in PlayStreamFragment.
     */
    private void playAll() {
        if(!getAppConfig().getPermission().playVideo) {
            showToast(getString(R.string.device_detail_no_permissions));
            return;
        }
        // Scans the full cache list from the last refresh, not only the visible rows; when that
        // list is null or empty, nothing happens and no toast appears.
        if(things != null && things.size() > 0) {
            ArrayList<Things> list = new ArrayList<>();
            for(Things things : things){
                // Only online stream devices with at least one video channel are collected; if
                // none qualify, a toast says so.
                if(things != null && things.isOnline() && DeviceManager.getInstance().isStreamDevice(things.getTid())) {
                    List<VideoChannel> videoChannels = DeviceManager.getInstance().getVideoChannels(things);
                    if(videoChannels != null && videoChannels.size() > 0) {
                        list.add(things);
                    }
                }
            }
            if(list.size() > 0) {
                Intent intent = new Intent(getActivity(), BaseActivity.class);
                // The list travels as a Serializable extra, with a playAll flag telling the play
                // screen it was started for all devices.
                intent.putExtra("list", list);
                intent.putExtra("playAll", true);  //播放全部
                intent.putExtra("fragment_name", PlayStreamFragment.class.getName());
                startActivity(intent);
            }else {
                showToast(getString(R.string.device_play_all_none_tip));
            }
        }
    }

    /**
     * Opens the player for the row at the given adapter position, choosing the screen and extras
     * by device kind just as the row tap does.
     */
    private void playItem(int position) {
        Things item = adapter.getItem(position);

        if (DeviceManager.getInstance().isLcDevice(item.getTid())) {
            Intent intent = new Intent(getActivity(), BaseActivity.class);
            intent.putExtra("tid", item.getTid());
            intent.putExtra("token", DeviceManager.getInstance().getToken(item));
            intent.putExtra("deviceId", DeviceManager.getInstance().getDeviceId(item));
            intent.putExtra("ability", com.welnonor.smartalarm.lc.LCHelper.parseAbility(DeviceManager.getInstance().getAbility(item)));
            intent.putExtra("channel", (ArrayList)DeviceManager.getInstance().getChannelList(item));
            intent.putExtra("fragment_name", LCPlayFragment.class.getName());
            startActivity(intent);
        } else if(DeviceManager.getInstance().isHmDevice(item.getTid())) {
            Intent intent = new Intent(getActivity(), BaseActivity.class);
            intent.putExtra("tid", item.getTid());
            intent.putExtra("fragment_name", HMPlayFragment.class.getName());
            startActivity(intent);
        } else if(DeviceManager.getInstance().isEzDevice(item.getTid())) {
            Intent intent = new Intent(getActivity(), BaseActivity.class);
            intent.putExtra("tid", item.getTid());
            intent.putExtra("serial", DeviceManager.getInstance().getSerial(item));
            intent.putExtra("token", DeviceManager.getInstance().getToken(item));
            intent.putExtra("app_key", DeviceManager.getInstance().getAppKey(item));
            intent.putExtra("encrypt", DeviceManager.getInstance().getEncrypt(item));
            intent.putExtra("channel", DeviceManager.getInstance().getChannel(item));
            intent.putExtra("fragment_name", EZPlayFragment.class.getName());
            startActivity(intent);
        }else {
            // Only this branch checks the playVideo permission and channel list before opening a
            // player.
            if (!checkPlayable(item)) return;

            Intent intent = new Intent(getActivity(), BaseActivity.class);
            // A stream device gets a one-element list, so PlayStreamFragment reads the same "list"
            // extra as play-all; any other device passes its tid to PlayFragment.
            if(DeviceManager.getInstance().isStreamDevice(item.getTid())) {
                ArrayList<Things> list = new ArrayList<>();
                list.add(item);
                intent.putExtra("list", list);
                intent.putExtra("fragment_name", PlayStreamFragment.class.getName());
            } else {
                intent.putExtra("tid", item.getTid());
                intent.putExtra("fragment_name", PlayFragment.class.getName());
            }
            startActivity(intent);
        }
    }

    /**
     * Returns true only when the playVideo permission is granted and the device has at least one
     * channel id; each failure shows its own toast.
     */
    private boolean checkPlayable(Things item) {
        if (!getAppConfig().getPermission().playVideo) {
            showToast(getString(R.string.device_detail_no_permissions));
            return false;
        }

        // The channel list is kept in the channelIds field as a side effect.
        channelIds = DeviceManager.getInstance().getChannelList(item);
        if (channelIds.size() > 0) {
            return true;
        }
        showToast(getString(R.string.device_detail_no_video_channel));
        return false;
    }
}
