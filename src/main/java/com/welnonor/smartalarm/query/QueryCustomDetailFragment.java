/*
 * Shows one customer's details, fetched by id, as a list split across three tabs: general fields,
 * contacts and client hosts. Each resume sends a request, and on success fillDetail rebuilds three
 * lists of row groups. The adapter is then refilled with the group list for the current tabIndex,
 * which the tab listener also switches. Each adapter entry is a list of name/value items drawn as
 * the lines of one list row: general rows hold one item, while contact and client rows hold a
 * whole record. Two buttons open a map at the loaded location and an alarm record screen for the
 * same id, and both scale briefly when pressed.
 */
package com.welnonor.smartalarm.query;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.ZoneDialog;
import com.welnonor.smartalarm.query.entity.Client;
import com.welnonor.smartalarm.query.entity.Contact;
import com.welnonor.smartalarm.query.entity.Custom;
import com.welnonor.smartalarm.query.entity.CustomData;
import com.welnonor.smartalarm.query.entity.CustomItem;
import com.welnonor.smartalarm.query.entity.Location;
import com.welnonor.smartalarm.query.entity.Zone;
import com.drasatia.frame.widget.TabIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class QueryCustomDetailFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the customer id in the arguments bundle and onCreate
     * reads it back.
     */
    private static final String ARG_ID = "customId";
    @BindView(R.id.tb_query_detail_custom)
    BaseToolBar mToolBar;

    @BindView(R.id.tab_query_detail_custom)
    TabIndicatorView<String> mTabIndicatorView;

    @BindView(R.id.lv_query_detail_custom)
    ListView mListView;

    /**
     * Selected tab position: 0 is general info, 1 contacts, 2 clients. Both convert and fillDetail
     * read it so that the row layout matches the group list in the adapter. It starts at 0, so the
     * first load shows general info.
     */
    private int tabIndex;

    /**
     * Each element is one list row, and the inner list of CustomItem becomes that row's name/value
     * lines.
     */
    private BaseListAdapter<List<CustomItem>> customAdapter;

    /**
     * Row groups for each tab. initViews creates them empty, fillDetail clears and refills them,
     * and the tab listener copies one of them into the adapter.
     */
    private List<List<CustomItem>> publicItems;
    private List<List<CustomItem>> contactItems;
    private List<List<CustomItem>> clientItems;

    /**
     * Set on each successful load; map() falls back to 0,0 while it is null.
     */
    private Location location;

    private String customId;
    /**
     * Created on the first showZones call that has zones and reused afterwards, with its zones
     * replaced each time.
     */
    private ZoneDialog zoneDialog;

    @Override
    public BaseToolBar getToolBar() {
        return mToolBar;
    }

    /**
     * The id travels in the arguments bundle so it survives fragment recreation. onCreate copies
     * it into customId, which stays null when there are no arguments.
     */
    public static QueryCustomDetailFragment newInstance(String customId) {
        QueryCustomDetailFragment fragment = new QueryCustomDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, customId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            customId = getArguments().getString(ARG_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_query_custom_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.query_detail_title));

        boolean enabled = getAppConfig().getPermission().enabled;
        setToolbarRightClickListener((v) -> {
        });

        // Creates the lists and adapter that fillDetail clears and refills. It runs here, before
        // onResume starts the first load.
        initViews();

        EventTracker.getInstance().track(703);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the map or record screen fetches fresh data
        // and rebuilds all three tabs.
        loadCustomData();
    }

    private void initViews() {
        this.publicItems = new ArrayList<>();
        this.contactItems = new ArrayList<>();
        this.clientItems = new ArrayList<>();

        // The order of this list fixes the tab positions 0, 1 and 2 that tabIndex is compared
        // against.
        List<String> list = Arrays.asList(getString(R.string.query_custom_detail_public_tab), getString(R.string.query_custom_detail_contact_tab), getString(R.string.query_custom_detail_client_tab));
        mTabIndicatorView.setTabs(list);
        mTabIndicatorView.setOnItemClickListener(new TabIndicatorView.OnTabSelectListener<String>() {
            @Override
            public String getText(String s) {
                return s;
            }

            @Override
            public void onTabSelected(int position, String s) {
                // Stored before the adapter is refilled, so convert picks the layout for the new
                // tab when the rows redraw.
                tabIndex = position;
                customAdapter.clear();
                if (tabIndex == 0) { // 公共信息
                    if (publicItems != null) {
                        customAdapter.addAll(publicItems);
                    }
                } else if (tabIndex == 1) { // 联系人
                    if (contactItems != null) {
                        customAdapter.addAll(contactItems);
                    }
                } else if (tabIndex == 2) { // 分机主机信息
                    if (clientItems != null) {
                        customAdapter.addAll(clientItems);
                    }
                }
            }
        });

        // Starts empty and is filled only by the tab listener and by fillDetail.
        customAdapter = new BaseListAdapter<List<CustomItem>>(getHostActivity(), new ArrayList<>(), R.layout.item_query_detail) {
            @Override
            protected void convert(ViewHolder2 holder, List<CustomItem> items, int position) {
                // The edit checkbox and delete icon are hidden and unchecked on every bind, so a
                // recycled row view carries no leftover state.
                CheckBox cbEdit = (CheckBox) holder.getView(R.id.cb_item_query_detail_edit);
                ImageView mIvDelete = (ImageView) holder.getView(R.id.iv_query_detail_delete);
                cbEdit.setVisibility(View.GONE);
                cbEdit.setChecked(false);
                mIvDelete.setVisibility(View.GONE);
                LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.root_item_query_detail);
                // Row views are recycled, so the previous record's lines are dropped first;
                // otherwise a reused row would show old and new lines together.
                linearLayout.removeAllViews();
                if (tabIndex == 0) { // 公共信息
                    // fillDetail wraps each general item in its own one-element list, so only the
                    // first item is read here.
                    CustomItem item = items.get(0);
                    LinearLayout root = (LinearLayout) LayoutInflater.from(getHostActivity()).inflate(R.layout.item_query_detail_layout, null);
                    TextView tvItemName = root.findViewById(R.id.tv_item_query_detail_name);
                    TextView tvItemValue = root.findViewById(R.id.tv_item_query_detail_value);
                    tvItemName.setText(item.getName());
                    tvItemValue.setText(item.getValue());
                    linearLayout.addView(root);
                } else if (tabIndex == 1 || tabIndex == 2) {
                    // 联系人/分机
                    for (CustomItem item : items) {
                        LinearLayout root = (LinearLayout) LayoutInflater.from(getHostActivity()).inflate(R.layout.item_query_detail_layout, null);
                        TextView tvItemName = root.findViewById(R.id.tv_item_query_detail_name);
                        TextView tvItemValue = root.findViewById(R.id.tv_item_query_detail_value);
                        // Set before setText so that phone numbers in contact and client values
                        // become tappable links.
                        tvItemValue.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                        tvItemName.setText(item.getName());
                        tvItemValue.setText(item.getValue());
                        linearLayout.addView(root);
                        // fillDetail sets this flag on the zone item it appends to each client, so
                        // tapping that value opens the zone dialog for that client.
                        if (item.isZone()) {
                            tvItemValue.setOnClickListener(v -> {
                                showZones(item, position);
                            });
                        }
                    }
                }
            }

        };
        mListView.setAdapter(customAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * 展示分机下的探测器
     *
     * @param item 点击的 item
     * @param position 点击的索引
     */
    private void showZones(CustomItem item, int position) {
        // A null or empty zone list shows a toast and returns without creating the dialog.
        List<Zone> zoneList = item.getZoneList();
        if (zoneList == null || zoneList.size() == 0) {
            showToast(getString(R.string.query_custom_detail_client_zone_empty));
            return;
        }
        if (zoneDialog == null) {
            zoneDialog = new ZoneDialog(getContext());
        }
        zoneDialog.setZones(zoneList);
        zoneDialog.show();
    }

    private void loadCustomData() {
        // Sends customId as a query parameter. onStart shows the loading indicator, onFinish hides
        // it, and onSuccess fills the tabs.
        ApiRequest<CustomData> customDataRequest = new ApiRequest<CustomData>("/acw/query2-custom?customId=" + customId) {
            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                hideLoading();
                showToast(getString(R.string.query_detail_load_failed));
                goBack();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            // This overload, which also receives the url, only writes the message to the
            // fragment's logger.
            @Override
            public void onFailure(int code, String msg, String url) {
                super.onFailure(code, msg, url);
                QueryCustomDetailFragment.this.logger.error(msg);
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(CustomData customData) {
                super.onSuccess(customData);
                // A null response or null data leaves the previous lists and adapter as they were.
                if (customData != null && customData.getData() != null) {
                    Custom custom = customData.getData();
                    fillDetail(custom);
                }
            }
        };
        customDataRequest.execute();
    }

    private void fillDetail(Custom custom) {
        // Replaced even when null, which sends map() to coordinates 0,0.
        location = custom.getLocation();
        // The lists are cleared rather than reallocated because the tab listener reads these same
        // instances. A reload therefore replaces the previous content instead of appending to it.
        publicItems.clear();
        contactItems.clear();
        clientItems.clear();

        // 设置公共信息
        List<CustomItem> items = new ArrayList<>();
        // The id shown is the requested customId, not a field from the response.
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_id), customId));

        // Only the first non-empty key of each organisation map becomes a row, and the Boolean
        // values are ignored. For example, keys "" and "A" give one row showing "A". With several
        // non-empty keys, the map's iteration order decides which one is shown.
        Map<String, Boolean> orgdefault = custom.getOrgdefault();
        if (orgdefault != null && orgdefault.size() > 0) {
            for (String key : orgdefault.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    items.add(new CustomItem(getString(R.string.query_custom_detail_public_police_organization_basic), key));
                    break;
                }
            }
        }

        Map<String, Boolean> orglogic = custom.getOrglogic();
        if (orglogic != null && orglogic.size() > 0) {
            for (String key : orglogic.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    items.add(new CustomItem(getString(R.string.query_custom_detail_public_police_organization_logical), key));
                    break;
                }
            }
        }

        // Fields are added in display order, and each one gets a row even when its value is null.
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_name), custom.getName()));
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_address), custom.getAddress()));
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_duty), custom.getOnduty()));
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_duty_tell), custom.getOndutytel()));
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_duty2), custom.getOnduty2()));
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_duty_tell2), custom.getOndutytel2()));
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_type), custom.getType()));
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_area), custom.getFarea()));
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_industry), custom.getFyhhy()));
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_group), custom.getFgrp()));
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_police), custom.getFpcs()));
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_police_tell), custom.getFpcstel()));
        items.add(new CustomItem(getString(R.string.query_custom_detail_public_police_note), custom.getNote()));

        // Each general item becomes its own list row, which matches convert reading only
        // items.get(0) on tab 0.
        for (CustomItem item : items) {
            List<CustomItem> list = new ArrayList<>();
            list.add(item);
            publicItems.add(list);
        }

        // 填充联系人信息
        List<Contact> contactList = custom.getContactList();
        // Each contact becomes one row with eight name/value lines.
        if (contactList != null && contactList.size() > 0) {
            for (Contact contact : contactList) {
                List<CustomItem> list = new ArrayList<>();
                list.add(new CustomItem(getString(R.string.query_custom_detail_contact_id), contact.getContactId()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_contact_name), contact.getName()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_contact_tell), contact.getTel()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_contact_tell1), contact.getTel1()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_contact_tell2), contact.getTel2()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_contact_tell3), contact.getTel3()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_contact_tell4), contact.getTel4()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_contact_note), contact.getNote()));
                contactItems.add(list);
            }
        }

        // 填充分机信息
        List<Client> clientList = custom.getClientList();
        if (clientList != null && clientList.size() > 0) {
            // Each client becomes one row with fifteen fields followed by the zone item.
            for (Client client : clientList) {
                List<CustomItem> list = new ArrayList<>();
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_id), client.getClientId()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_name), client.getName()));

                list.add(new CustomItem(getString(R.string.query_custom_detail_client_tid), client.getTid()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_model), client.getModelno()));
                // Known raw type values are shown as localized labels.
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_type), clientTypeLabel(client.getClienttype())));
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_user), client.getUsername()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_install), client.getInstaller()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_host_type), client.getControler()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_host_tell), client.getBoxtel()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_host_location), client.getBoxpos()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_keyboard_location), client.getKeyboardpos()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_install_date), client.getInstdate()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_replace_date), client.getChangedate()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_battery_install_date), client.getBatteryinstdate()));
                list.add(new CustomItem(getString(R.string.query_custom_detail_client_battery_replace_date), client.getBatterychangedate()));

                // 分机下的探测器列表
                CustomItem zoneCustomItem = new CustomItem(getString(R.string.query_custom_detail_client_zone_key),
                        getString(R.string.query_custom_detail_client_zone_value));
                // The zone item's value is a fixed label. The flag and the attached list make
                // convert bind a click that opens showZones with this client's detectors. The list
                // is attached even when null or empty, and in that case showZones shows a toast
                // instead.
                zoneCustomItem.setZone(true);
                zoneCustomItem.setZoneList(client.getZoneList());
                list.add(zoneCustomItem);

                clientItems.add(list);
            }
        }

        // The adapter is refilled for the tab that is already selected, so a reload keeps the user
        // on that tab.
        this.customAdapter.clear();
        if (tabIndex == 0) { // 公共信息
            this.customAdapter.addAll(publicItems);
        } else if (tabIndex == 1) { // 联系人
            this.customAdapter.addAll(contactItems);
        } else if (tabIndex == 2) { // 分机主机信息
            this.customAdapter.addAll(clientItems);
        }
    }

    /**
     * Matches four known values without regard to case; for example "ALARM_VIDEO" gives the
     * alarm-video label. Any other value, including null, is returned unchanged.
     */
    private String clientTypeLabel(String type) {
        if ("video".equalsIgnoreCase(type)) {
            return getString(R.string.query_custom_detail_client_type_video);
        } else if ("alarm".equalsIgnoreCase(type)) {
            return getString(R.string.query_custom_detail_client_type_alarm);
        } else if ("alarm_video".equalsIgnoreCase(type)) {
            return getString(R.string.query_custom_detail_client_type_alarm_video);
        } else if ("iot".equalsIgnoreCase(type)) {
            return getString(R.string.query_custom_detail_client_type_iot);
        }
        return type;
    }

    @OnTouch({R.id.tv_query_detail_custom_map, R.id.tv_query_detail_custom_record})
    public boolean onTouch(View v, MotionEvent event) {
        // On press down the view shrinks to 94% and back within 100 ms. Returning false leaves the
        // event unconsumed, so the click listener still fires.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1F, 0.94F, 1F);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1F, 0.94F, 1F);
            ObjectAnimator.ofPropertyValuesHolder(v, scaleX, scaleY).setDuration(100).start();
        }
        return false;
    }

    @OnClick(R.id.tv_query_detail_custom_map)
    void map() {
        // Stays at 0,0 if no location has been loaded yet.
        double lat = 0, lon = 0;
        if (this.location != null) {
            lat = this.location.getLat();
            lon = this.location.getLon();
        }
        getHostActivity().switchFragment(QueryMapFragment.newInstance(customId, true, lat, lon), true);
    }

    @OnClick(R.id.tv_query_detail_custom_record)
    void record() {
        getHostActivity().switchFragment(QueryAlarmFragment.newInstance(customId, true), true);
    }
}
