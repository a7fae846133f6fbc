/*
 * Shows the zones of one alarm device, taken from the ThingsManager cache, as a list with a status
 * label and colour per zone, and lets admins toggle bypass on a zone. onCreate reads the device id
 * from the arguments, and onActivityCreated builds the adapter. Each onResume reloads the device
 * from the cache, decides canBypass, wires the refresh button and fills the list. onEventMain
 * rebuilds the list when a change event for the same device arrives. Bypass commands go through
 * sendWithPassword, which either appends the stored command password or asks for one in a dialog
 * before calling ThingsSDK.pushMessage.
 */
package com.welnonor.smartalarm.device;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.ThingsChange;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.service.entity.things.Runtime;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.view.PasswordDialog;
import com.welnonor.smartalarm.util.SettingsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ZoneFragment extends BaseFragment {

    @BindView(R.id.tb_zone_list)
    BaseToolBar mToolbar;

    @BindView(R.id.tv_zone_refresh)
    AppCompatTextView mRefreshTV;

    @BindView(R.id.lv_zone_list)
    ListView mListView;

    @BindView(R.id.view_zone_list_empty)
    View emptyView;

    private BaseListAdapter<Runtime.Zones> zoneAdapter;
    private String thingsId;
    private Things things;
    /**
     * Set to true in onResume only for admins on parts 1002, 2000 or 1005; it decides whether each
     * row shows the bypass button.
     */
    private boolean canBypass;

    /**
     * Pushes directly only when a command password is stored and the "password_control_save"
     * setting is on; otherwise the dialog asks for one. The message is command, then password,
     * then ",zoneId" if a zone is given, e.g. "T1,,cmd,bypass," + "1234" + ",3" gives
     * "T1,,cmd,bypass,1234,3".
     */
    private void sendWithPassword(@NonNull final String command, @NonNull final String zoneId, @NonNull final String packageType) {
        if (TextUtils.isEmpty(things.getCmdPassword())) {
            confirmPasswordAndPush(command, zoneId, packageType);
        } else {
            if (SettingsStore.getBoolean("password_control_save")) {
                ThingsSDK.pushMessage(command + things.getCmdPassword() + (TextUtils.isEmpty(zoneId) ? "" : ("," + zoneId)), packageType);
            } else {
                confirmPasswordAndPush(command, zoneId, packageType);
            }
        }
    }

    /**
     * Maps raw status codes to display strings; several codes share one label, and any code not
     * listed falls to the unknown label.
     */
    private String getStatusLabel(@NonNull String status) {
        switch (status) {
            case "normal":
            case "nm":
                return getString(R.string.device_zone_list_normal);
            case "alarm":
                return getString(R.string.device_zone_list_alarm);
            case "nr":
                return getString(R.string.device_zone_list_unready);
            case "bypass":
                return getString(R.string.device_zone_list_bypass);
            case "unbypass":
                return getString(R.string.device_zone_list_unbypass);
            case "away":
            case "away delay":
            case "away enter delay":
                return getString(R.string.device_zone_list_away);
            case "stay":
            case "stay delay":
            case "stay enter delay":
                return getString(R.string.device_zone_list_stay_away);
            case "open":
                return getString(R.string.device_zone_list_open);
            case "offline":
                return getString(R.string.device_zone_list_offline);
            case "online":
                return getString(R.string.device_zone_list_online);
            case "na":
            case "unknow":
            case "null":
            default:
                return getString(R.string.device_zone_list_unknown);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.device_zone_title));
        setupViews();
        EventTracker.getInstance().track(215);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            thingsId = getArguments().getString("param");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zone, container, false);
    }

    private void setupViews() {
        setupAdapter();
    }

    @Override
    public void onEventMain(ThingsChange event) {
        super.onEventMain(event);
        // things stays null until onResume loads it, so events that arrive earlier are ignored;
        // the fresh copy is read from the cache, not from the event.
        if (things != null && things.getTid().equals(event.getTid())) {
            things = ThingsManager.getInstance().getThingsCache().get(thingsId);
            if (things != null) refreshZones();
        }
    }

    /**
     * Rebuilds the whole list from session "1" of the cached device. It needs things and
     * zoneAdapter to be set, which onActivityCreated and onResume ensure before any call.
     */
    private void refreshZones() {
        List<Runtime.Zones> zones = new ArrayList<>();
        // Part 2000 reports full zone entries; other parts only report name and status per zone
        if (things.getPartId().equals("2000")) {
            // If the session, its runtime or its zone map is missing, the list stays empty and the
            // empty view shows.
            if (things.getSessions() != null && things.getSessions().get("1") != null && things.getSessions().get("1").getRuntime() != null && things.getSessions().get("1").getRuntime().getZones() != null) {
                Map<String, Runtime.Zones> zoneMap = things.getSessions().get("1").getRuntime().getZones();
                for (String s : zoneMap.keySet()) {
                    Runtime.Zones z = zoneMap.get(s);
                    // The map key is the zone id; it is written into the entry the device holds,
                    // not into a copy made here.
                    z.setId(s);
                    zones.add(0, z);
                }
            }
        } else {
            if (things.getSessions() != null && things.getSessions().get("1") != null && things.getSessions().get("1").getRuntime() != null && things.getSessions().get("1").getRuntime().getZ() != null) {
                Map<String, Runtime.Z> statusMap = things.getSessions().get("1").getRuntime().getZ();
                for (String s : statusMap.keySet()) {
                    // Zones is an inner class, so a throwaway Runtime instance is needed to create
                    // one; only id, name and status are filled in.
                    Runtime.Zones z = new Runtime().new Zones();
                    z.setId(s);
                    z.setName(statusMap.get(s).getName());
                    z.setStat(statusMap.get(s).getStatus());
                    zones.add(0, z);
                }
            }
        }
        // Prepending and then sorting means the final order comes from the natural ordering of
        // Runtime.Zones, not from the map.
        Collections.sort(zones);
        // Clearing first replaces the rows instead of appending duplicates on every refresh.
        zoneAdapter.clear();
        zoneAdapter.addAll(zones);
    }

    /**
     * The id stored under "param" is read back in onCreate.
     */
    public static ZoneFragment newInstance(String param) {
        ZoneFragment fragment = new ZoneFragment();
        Bundle args = new Bundle();
        args.putString("param", param);
        fragment.setArguments(args);
        return fragment;
    }

    private void toggleBypass(final Runtime.Zones zone) {
        if (things == null) {
            showToast(getString(R.string.device_zone_things_null));
            return;
        }

        // These parts only allow administrators to bypass zones
        if (things.getPartId().equals("1002") || things.getPartId().equals("1005") || things.getPartId().equals("1100") || things.getPartId().equals("2000")) {
            if (!getAppConfig().getPermission().admin) {
                showToast(getString(R.string.device_zone_no_pass_permissions));
                return;
            }
        }

        String zoneId = zone.getId();
        // Sends the opposite of the current state, e.g. tid "T1" and stat "nm" give
        // "T1,,cmd,bypass,", and stat "bypass" gives "T1,,cmd,unbypass,".
        String command = ",," + "cmd" + "," + ((zone.getStat().equals("bypass")) ? "unbypass" : "bypass") + ",";
        sendWithPassword(things.getTid() + command, zoneId, "im");
    }

    private void setupAdapter() {

        zoneAdapter = new BaseListAdapter<Runtime.Zones>(getHostContext(), new ArrayList<Runtime.Zones>(), R.layout.item_zone_list) {
            @Override
            public void convert(ViewHolder2 holder, final Runtime.Zones zone, int position) {
                TextView title = (TextView) holder.getView(R.id.tv_item_zone_list_title);
                TextView time = (TextView) holder.getView(R.id.tv_item_zone_list_time);
                TextView status = (TextView) holder.getView(R.id.tv_item_zone_list_status);
                TextView bypass = (TextView) holder.getView(R.id.tv_item_zone_list_bypass);

                // The title shows the zone id alone when there is no name, else the id and name
                // separated by a space.
                if (TextUtils.isEmpty(zone.getName())) {
                    title.setText(zone.getId());
                } else {
                    title.setText(String.format("%s %s", zone.getId(), zone.getName()));
                }

                final String stat = zone.getStat();
                status.setText(getStatusLabel(stat));

                // Only normal, alarm, bypass and not-ready codes get their own colour; every other
                // code, including ones with their own label such as "open", uses the unknown
                // colour.
                switch (stat) {
                    case "normal":
                    case "nm":
                        status.setBackgroundColor(getResources().getColor(R.color.device_state_normal));
                        break;
                    case "alarm":
                        status.setBackgroundColor(getResources().getColor(R.color.device_state_alarm));
                        break;
                    case "bypass":
                        status.setBackgroundColor(getResources().getColor(R.color.device_state_bypass));
                        break;
                    case "nr":
                        status.setBackgroundColor(getResources().getColor(R.color.device_state_unready));
                        break;
                    default:
                        status.setBackgroundColor(getResources().getColor(R.color.device_state_unknown));
                        break;
                }
                if (!TextUtils.isEmpty(zone.getT_stat())) {
                    time.setText(zone.getT_stat());
                } else {
                    time.setText("");
                }

                // Hidden first so the row never shows the button when canBypass is false, whatever
                // state it was left in before.
                bypass.setVisibility(View.GONE);
                if (canBypass) {
                    bypass.setVisibility(View.VISIBLE);
                    if (stat.equals("bypass")) {
                        bypass.setText(getString(R.string.device_zone_list_unbypass));
                    } else {
                        bypass.setText(getString(R.string.device_zone_list_bypass));
                    }

                    // The listener captures this row's zone and is set again on every bind, so a
                    // click always toggles the zone now shown.
                    bypass.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleBypass(zone);
                        }
                    });
                }
            }
        };

        // The empty view is shown whenever the adapter has no rows, e.g. before the first refresh
        // or when the device reports no zones.
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(zoneAdapter);
    }

    /**
     * An empty entry keeps the dialog open with a hint. A valid one closes it, stores the password
     * on the device when the save setting is on so later calls skip the dialog, and pushes in the
     * same format as sendWithPassword.
     */
    private void confirmPasswordAndPush(final String command, final String zoneId, final String package_id_type) {
        PasswordDialog passwordDialog = new PasswordDialog(getHostContext());
        passwordDialog.setListener(new PasswordDialog.PasswordDialogListener() {
            @Override
            public void onConfirm(PasswordDialog dialog, String password) {
                if (TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.device_zone_input_password_tip));
                } else {
                    dialog.dismiss();
                    if (things != null && SettingsStore.getBoolean("password_control_save")) {
                        things.setCmdPassword(password);
                    }
                    ThingsSDK.pushMessage(command + password + (TextUtils.isEmpty(zoneId) ? "" : ("," + zoneId)), package_id_type);
                }
            }

            @Override
            public void onCancel(PasswordDialog dialog) {
                dialog.dismiss();
            }
        });
        passwordDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without an inflated view the bound widgets are unusable, so nothing is set up.
        if (getView() == null) return;

        // Reloaded on every resume so the list and permissions follow the latest cached state of
        // the device.
        things = ThingsManager.getInstance().getThingsCache().get(thingsId);

        if (things == null) return;

        if (getAppConfig().getPermission().admin && (things.getPartId().equals("1002") || things.getPartId().equals("2000") || things.getPartId().equals("1005"))) {
            canBypass = true;
        }

        // The button only sends a status request: part 2000 gets "T1,,cmd,get,status,all" and
        // other parts get "T1,,cmd,query" for id "T1". The list is rebuilt by onEventMain or the
        // next onResume.
        mRefreshTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (things != null) {
                    String command;
                    if (things.getPartId().equals("2000")) {
                        command = "cmd" + "," + "get" + "," + "status" + "," + "all";
                        ThingsSDK.pushMessage(thingsId + ",," + command, "im");
                    } else {
                        command = "cmd" + "," + "query";
                        ThingsSDK.pushMessage(thingsId + ",," + command, "im");
                    }
                }
            }
        });
        // Fills the list from the cache straight away instead of waiting for a change event.
        refreshZones();
    }
}
