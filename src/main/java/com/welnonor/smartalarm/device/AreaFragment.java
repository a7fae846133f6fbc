/*
 * Shows the areas of one device as a list and lets the user arm or disarm each area or ask for
 * fresh status. newInstance puts the thing id in the arguments, and onCreate reads it back.
 * onActivityCreated builds the adapter, and refreshAreas then fills it from the cached device
 * runtime on each resume and on each ThingsChange event for the same id. A row's control button
 * opens a code dialog; its callbacks find the area again by number, check permission and current
 * status, and push a comma-separated command string through ThingsSDK.
 */
package com.welnonor.smartalarm.device;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.ThingsChange;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.service.entity.things.Runtime;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.view.ControlDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 防区管理
 */

public class AreaFragment extends BaseFragment {
    /**
     * Bundle key that newInstance writes the thing id under and onCreate reads it back from.
     */
    private final static String PARAM_THING_ID = "param";

    @BindView(R.id.tb_area_list)
    BaseToolBar mToolbar;
    @BindView(R.id.lv_area_list)
    ListView mListView;

    /**
     * Created in setupAdapter during onActivityCreated. refreshAreas, the dialog callbacks and the
     * command methods all read it, so it has to exist before the first onResume.
     */
    private BaseListAdapter<Runtime.Areas> mAdapter;

    /**
     * Id of the device whose areas are listed. It stays null when the fragment has no arguments,
     * and refreshAreas then returns at once.
     */
    private String mThingId;

    /**
     * 更新防区列表
     */
    private void refreshAreas() {
        // Each early return below leaves the adapter untouched, so the rows already on screen stay
        // as they were rather than being cleared.
        if (TextUtils.isEmpty(mThingId))
            return;
        Things things = ThingsManager.getInstance().getThingsCache().get(mThingId);
        // Returns when the device is missing from the cache or when its detail or runtime is null.
        if (things == null || DeviceManager.getInstance().getDetail(things) == null
                || DeviceManager.getInstance().getDetail(things).getRuntime() == null)
            return;
        Map<String, Runtime.Areas> areasMap = DeviceManager.getInstance().getDetail(things).getRuntime().getAreas();
        if (areasMap == null)
            return;
        List<Runtime.Areas> areas = new ArrayList<>();
        // Map keys are the area numbers, and each is written into its Areas object with
        // setAreaNumber so rows and commands can read it from the item; for example {"2": a, "1":
        // b} gives a the number "2" and b the number "1".
        for (String key : areasMap.keySet()) {
            Runtime.Areas area = areasMap.get(key);
            area.setAreaNumber(key);
            areas.add(area);
        }
        // Sorting uses the natural ordering of Runtime.Areas; with zero or one entry there is
        // nothing to reorder.
        if (areas.size() > 1)
            Collections.sort(areas);
        // Clearing first and then adding the whole sorted list replaces every row, so areas
        // dropped from the map also vanish from the list.
        mAdapter.clear();
        mAdapter.addAll(areas);
    }

    /**
     * Builds the fragment with the thing id in its arguments so onCreate can read it.
     */
    public static AreaFragment newInstance(String thingId) {
        AreaFragment fragment = new AreaFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_THING_ID, thingId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 初始化列表
     */
    private void setupList() {
        setupAdapter();
    }

    /**
     * 初始化适配器
     */
    private void setupAdapter() {
        // Starts with an empty list, and only refreshAreas adds rows; each row uses the
        // item_area_list layout.
        mAdapter = new BaseListAdapter<Runtime.Areas>(getHostActivity(), new ArrayList<>(), R.layout.item_area_list) {
            @Override
            public void convert(ViewHolder2 holder, Runtime.Areas itemData, int position) {
                TextView statusTV, titleTV, controlTV, timeTV;
                titleTV = (TextView) holder.getView(R.id.tv_item_area_list_title);
                timeTV = (TextView) holder.getView(R.id.tv_item_area_list_time);
                statusTV = (TextView) holder.getView(R.id.tv_item_area_list_status);
                controlTV = (TextView) holder.getView(R.id.tv_item_area_list_control);

                // The title is the area number alone when there is no name, otherwise the number
                // plus the name in full-width brackets; area "3" named "Door" shows "3（Door）".
                if (TextUtils.isEmpty(itemData.getName()))
                    titleTV.setText(itemData.getAreaNumber());
                else
                    titleTV.setText(String.format("%s（%s）", itemData.getAreaNumber(), itemData.getName()));

                // A null status is shown like "na", with the unknown color and text.
                if (itemData.getStat() == null) {
                    statusTV.setBackgroundColor(getResources().getColor(R.color.device_state_unknown));
                    statusTV.setText(getString(R.string.area_status_na));
                } else {
                    // The four armed states "away", "away delay", "stay" and "stay delay" share
                    // the away color and differ only in text. Any other value matches no case and
                    // leaves the status view as it was.
                    switch (itemData.getStat()) {
                        case "na":
                            statusTV.setBackgroundColor(getResources().getColor(R.color.device_state_unknown));
                            statusTV.setText(getString(R.string.area_status_na));
                            break;
                        case "nr":
                            statusTV.setBackgroundColor(getResources().getColor(R.color.device_state_unready));
                            statusTV.setText(getString(R.string.area_status_un_ready));
                            break;
                        case "away":
                            statusTV.setBackgroundColor(getResources().getColor(R.color.device_state_away));
                            statusTV.setText(getString(R.string.area_status_away));
                            break;
                        case "away delay":
                            statusTV.setBackgroundColor(getResources().getColor(R.color.device_state_away));
                            statusTV.setText(getString(R.string.area_status_away_delay));
                            break;
                        case "stay":
                            statusTV.setBackgroundColor(getResources().getColor(R.color.device_state_away));
                            statusTV.setText(getString(R.string.area_status_stay));
                            break;
                        case "stay delay":
                            statusTV.setBackgroundColor(getResources().getColor(R.color.device_state_away));
                            statusTV.setText(getString(R.string.area_status_stay_delay));
                            break;
                        case "open":
                            statusTV.setBackgroundColor(getResources().getColor(R.color.device_state_open));
                            statusTV.setText(getString(R.string.area_status_open));
                            break;
                        default:
                            break;
                    }
                }

                // Clearing the time when there is none keeps a reused row view from showing
                // another area's time.
                if (!TextUtils.isEmpty(itemData.getT_stat()))
                    timeTV.setText(itemData.getT_stat());
                else
                    timeTV.setText("");

                // Only the row position is captured. The dialog looks the item up by that position
                // and the commands find it again by its area number when they run.
                controlTV.setOnClickListener(v -> showControlDialog(position));
            }
        };
        mListView.setAdapter(mAdapter);
    }

    /**
     * 显示控制面板
     */
    private void showControlDialog(int position) {
        // Falls back to an empty string when there is no item at the position. The value is handed
        // to ControlDialog and also used later to find the area again.
        Runtime.Areas areas = mAdapter.getItem(position);
        String name = areas != null ? areas.getAreaNumber() : "";

        new ControlDialog(getHostActivity(), name).setListener(new ControlDialog.ControlDialogListener() {
            @Override
            public void onCancel(ControlDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onOpen(ControlDialog dialog, String code) {
                // With an empty code the dialog stays open after the toast. Otherwise it closes
                // and the area is looked up again by number, because refreshAreas may have
                // re-sorted or replaced the rows while the dialog was open. A result of -1 means
                // the area is gone and nothing is sent.
                if (TextUtils.isEmpty(code)) {
                    showToast(getString(R.string.dialog_control_password_empty_tip));
                } else {
                    dialog.dismiss();
                    int current = findAreaPosition(name);
                    if (current >= 0)
                        sendOpenCommand(current, code);
                }
            }

            @Override
            public void onAway(ControlDialog dialog, String code) {
                // Same flow as onOpen, but it sends the arming command.
                if (TextUtils.isEmpty(code)) {
                    showToast(getString(R.string.dialog_control_password_empty_tip));
                } else {
                    dialog.dismiss();
                    int current = findAreaPosition(name);
                    if (current >= 0)
                        sendAwayCommand(current, code);
                }
            }
        }).show();
    }

    /**
     * Scans the rows in order and returns the first whose area number equals the given one, with
     * TextUtils.equals treating two nulls as equal. Returns -1 when none match.
     */
    private int findAreaPosition(String areaNumber) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            Runtime.Areas item = mAdapter.getItem(i);
            if (item != null && TextUtils.equals(item.getAreaNumber(), areaNumber))
                return i;
        }
        return -1;
    }

    /**
     * 发送布防指令
     */
    private void sendAwayCommand(int position, String code) {
        // Permission is checked before the item or its status, so a user without the right gets
        // the permission toast even for an area that is already armed.
        if (!getAppConfig().getPermission().canAway) {
            showToast(getString(R.string.device_detail_no_permissions));
            return;
        }
        Runtime.Areas area = mAdapter.getItem(position);
        if (area != null) {
            String status = area.getStat();
            // The prefix test catches "away", "away delay", "stay" and "stay delay", so an area
            // already armed or arming in either mode gets a toast and no command.
            if (!TextUtils.isEmpty(status) && (status.startsWith("away") || status.startsWith("stay"))) {
                showToast(getString(R.string.device_area_control_away_already));
                return;
            }
            // For thing "T1", code "1234" and area "2" this builds "T1,,cmd,away,1234,2", with an
            // empty second field, and sends it with the type argument "im".
            String controlContent = "" + mThingId + ",,cmd,away," + code + "," + area.getAreaNumber();
            ThingsSDK.pushMessage(controlContent, "im");
        }
    }

    /**
     * 发送撤防指令
     */
    private void sendOpenCommand(int position, String code) {
        // Same order of checks as sendAwayCommand, but using the open permission.
        if (!getAppConfig().getPermission().canOpen) {
            showToast(getString(R.string.device_detail_no_permissions));
            return;
        }
        Runtime.Areas area = mAdapter.getItem(position);
        if (area != null) {
            String status = area.getStat();
            // Only statuses starting with "open" block the command; "na", "nr" or a null status
            // still send it.
            if (!TextUtils.isEmpty(status) && status.startsWith("open")) {
                showToast(getString(R.string.device_area_control_open_already));
                return;
            }
            // For thing "T1", code "1234" and area "2" this builds "T1,,cmd,open,1234,2".
            String controlContent = "" + mThingId + ",,cmd,open," + code + "," + area.getAreaNumber();
            ThingsSDK.pushMessage(controlContent, "im");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_area, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mThingId stays null and the list is never filled.
        if (getArguments() != null)
            mThingId = getArguments().getString(PARAM_THING_ID);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.area_title));
        // Building the adapter here, before onResume runs, gives refreshAreas an adapter to fill.
        setupList();
        EventTracker.getInstance().track(214);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made to the cache while the fragment was not
        // visible.
        refreshAreas();
    }

    @Override
    public void onEventMain(ThingsChange event) {
        super.onEventMain(event);
        // Events for other devices are ignored; only a change to this fragment's thing reloads the
        // list.
        if (this.mThingId.equals(event.getTid())) {
            refreshAreas();
        }
    }

    @OnClick(R.id.tv_area_refresh)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_area_refresh:
                // Asks the device for all status, e.g. "T1,,cmd,get,status,all". The list itself
                // changes only when refreshAreas runs, on resume or on a matching ThingsChange
                // event.
                String content = "" + mThingId + ",,cmd,get,status,all";
                ThingsSDK.pushMessage(content, "im");
                break;
            default:
                break;
        }
    }

    @OnTouch(R.id.tv_area_refresh)
    public boolean onTouch(View v, MotionEvent event) {
        // On press the view shrinks to 90% and back over 200 ms. Returning false leaves the event
        // unconsumed, so the click handler still runs.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ObjectAnimator.ofPropertyValuesHolder(v, PropertyValuesHolder.ofFloat("scaleX", 1f, 0.9f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 0.9f, 1f)).setDuration(200).start();
        }
        return false;
    }
}
