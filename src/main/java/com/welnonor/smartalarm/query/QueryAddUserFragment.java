/*
 * Collects a new user record on three tabs: a fixed form of basic fields, plus growable lists of
 * zone and contact entries, each entry a list of name/key/value items edited in a dialog. A text
 * watcher and a date picker write the basic values, and dialog callbacks add or replace zone and
 * contact entries. The toolbar's right action checks required fields and the client id, then
 * queries the server for that id. Only when that query fails with code 410 are all three
 * collections sent as URL-encoded JSON. The adapters are created in onActivityCreated, before
 * onStart fills the basic rows and notifies the basic adapter.
 */
package com.welnonor.smartalarm.query;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.query.QItem;
import com.welnonor.smartalarm.entity.query.UItem;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.view.QueryZoneDialog;
import com.welnonor.smartalarm.frame.widget.DatePickerDialog;
import com.drasatia.frame.widget.TabIndicatorView;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryAddUserFragment extends BaseFragment {

    /**
     * Flat row list for the basic tab, kept in display order. It is edited in place by the shared
     * text watcher and the date picker, and it is read for validation and for the client JSON
     * object.
     */
    private final List<UItem> basicItems = new ArrayList<>();
    /**
     * One inner list per zone entry. Its first item holds the id under key zoneid, and that first
     * value is what the next id is computed from.
     */
    private final List<List<QItem>> zoneLists = new ArrayList<>();
    /**
     * One inner list per contact entry. Its first item holds the id under key countid.
     */
    private final List<List<QItem>> contactLists = new ArrayList<>();

    @BindView(R.id.tb_add_user)
    BaseToolBar mToolbar;
    @BindView(R.id.tab_add_user)
    TabIndicatorView<String> mTabIndicatorView;
    @BindView(R.id.lv_add_user)
    ListView mListView;

    /**
     * The three adapters are built once in initViews; switching tabs only swaps which adapter the
     * single ListView shows.
     */
    private BaseListAdapter<UItem> basicAdapter;
    private BaseListAdapter<List<QItem>> zoneAdapter;
    private BaseListAdapter<List<QItem>> contactAdapter;

    /**
     * Selected tab: 0 basic, 1 zone, 2 contact. Click and add handlers act only on 1 and 2. It
     * starts at 0 to match the basic adapter set first.
     */
    private int tabIndex;
    /**
     * One watcher is shared by all basic rows; it is attached to whichever EditText has focus, and
     * editIndex tells it which row to write.
     */
    private ItemTextWatcher textWatcher;
    /**
     * Footer button that opens the add dialog; hidden on the basic tab, where rows are fixed.
     */
    private ImageView addButton;

    /**
     * Opens the edit dialog for the tapped zone or contact entry; on the basic tab a tap does
     * nothing here.
     */
    private void onListItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (tabIndex == 1) {
            // The footer also reports a position, equal to the list size, so this check stops a
            // footer tap from reading past the end.
            if (position >= zoneLists.size()) {
                return;
            }
            List<QItem> list = zoneLists.get(position);
            QueryZoneDialog dialog = new QueryZoneDialog(getHostContext(), list);
            dialog.setListener(new QueryZoneDialog.QueryListener() {
                @Override
                public void onConfirm(QueryZoneDialog dialog, List<QItem> list) {
                    dialog.dismiss();
                    // Confirm replaces the whole entry at the captured position with the dialog's
                    // list; cancel leaves the stored entry untouched.
                    zoneLists.set(position, list);
                    zoneAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel(QueryZoneDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (tabIndex == 2) {
            if (position >= contactLists.size()) {
                return;
            }
            List<QItem> list = contactLists.get(position);
            QueryZoneDialog dialog = new QueryZoneDialog(getHostContext(), list);
            dialog.setListener(new QueryZoneDialog.QueryListener() {
                @Override
                public void onConfirm(QueryZoneDialog dialog, List<QItem> list) {
                    dialog.dismiss();
                    contactLists.set(position, list);
                    contactAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel(QueryZoneDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void onAddButtonClick(View view) {
        showAddItemDialog();
    }

    private void onSubmitClick(View view) {
        validateAndQuery();
    }

    /**
     * Orders ids: two all-digit ids compare by numeric value via BigInteger, so "9" < "10" and any
     * digit count works without overflow. An all-digit id sorts before a non-numeric one, and two
     * non-numeric ids compare as plain strings.
     */
    private static int compareIds(String a, String b) {
        boolean aNumeric = a.matches("[0-9]+");
        boolean bNumeric = b.matches("[0-9]+");
        if (aNumeric && bNumeric) {
            return new BigInteger(a).compareTo(new BigInteger(b));
        }
        if (aNumeric != bNumeric) {
            return aNumeric ? -1 : 1;
        }
        return a.compareTo(b);
    }

    /**
     * Writes "year-month-day 00:00:00" into the row at index, using the numbers as given with no
     * zero padding. An index outside the list changes no row but still refreshes the adapter.
     */
    private void setDateValue(int index, int year, int month, int day) {
        String value = year + "-" + month + "-" + day;
        value += " 00:00:00";
        for (int i = 0; i < basicItems.size(); i++) {
            if (index == i) {
                basicItems.get(i).setValue(value);
                break;
            }
        }
        basicAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the fixed basic form. Each constructor call sets the row's label string and, for
     * data rows, the JSON key used in submitUserData. Row order is the display order and also
     * decides which missing required field is reported first. This needs basicAdapter to exist,
     * since it is notified at the end.
     */
    private void initBasicItems() {
        basicItems.clear();
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_basic_tip), true));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_id), "clientid", true));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_box_id), "fboxid"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_name), "name", true));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_address), "address", true));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_way), "fcrossway"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_duty), "onduty", true));
        basicItems.add(new UItem(true, getString(R.string.query_add_user_basic_user_duty_tel), "ondutytel", true));
        basicItems.add(new UItem(true, getString(R.string.query_add_user_basic_user_duty_tel_home), "fdutyhtel"));
        basicItems.add(new UItem(true, getString(R.string.query_add_user_basic_user_duty_tel2), "ftel4"));

        basicItems.add(new UItem(getString(R.string.query_add_user_basic_contact_tip), true));
        basicItems.add(new UItem(true, getString(R.string.query_add_user_basic_user_tel), "tel"));
        basicItems.add(new UItem(true, getString(R.string.query_add_user_basic_user_tel1), "ftel1"));
        basicItems.add(new UItem(true, getString(R.string.query_add_user_basic_user_tel2), "ftel2"));
        basicItems.add(new UItem(true, getString(R.string.query_add_user_basic_user_tel3), "ftel3"));
        basicItems.add(new UItem(true, getString(R.string.query_add_user_basic_user_sms), "fsmsno"));

        basicItems.add(new UItem(getString(R.string.query_add_user_basic_type_tip), true));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_type), "type"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_type2), "ftype2"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_type3), "ftype3"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_group), "fgrp"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_area), "farea"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_industry), "fyhhy"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_center), "fsszx"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_grade), "fcjdj"));

        basicItems.add(new UItem(getString(R.string.query_add_user_basic_box_tip), true));
        basicItems.add(new UItem(true, getString(R.string.query_add_user_basic_user_box_tel), "fboxtel"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_box_controller), "controller"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_box_location), "fboxpos"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_model_type), "fmtype"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_model_id), "fmid"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_tel_location), "ftlpos"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_keyboard_location), "fkbpos"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_power_location), "fpwpos"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_siren_location), "fhornpos"));

        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_repair), "fwxqk"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_box_attributes), "fboxprp"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_install_date), "finstdate", false, true));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_box_remake), "fzjzlbz"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_box_code), "fboxcode"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_gprs_date), "gprsinst", false, true));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_box_change_date), "fzjghsj", false, true));

        basicItems.add(new UItem(getString(R.string.query_add_user_basic_status_tip), true));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_expire_time), "fexpiretime", false, true));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_warranty_stop_time), "fgrttime", false, true));

        basicItems.add(new UItem(getString(R.string.query_add_user_basic_other_tip), true));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_linked_account), "fglzh"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_police_notes), "fcjzs"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_notice_notes), "ftzbz"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_sms_note), "focsmsnote"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_notice_date), "ftzsj2"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_patrol_code), "fxgnh"));

        basicItems.add(new UItem(getString(R.string.query_add_user_basic_access_tip), true));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_access_date), "fadddate", false, true));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_access_type), "frwlx"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_construction_unit), "fsgdw"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_construction_workers), "finstaller"));
        basicItems.add(new UItem(getString(R.string.query_add_user_basic_user_inspectors), "fcheckman"));
        basicAdapter.notifyDataSetChanged();
    }

    /**
     * The picked date goes to the row at index, which is the adapter position of the tapped date
     * field.
     */
    private void showDatePicker(final int index) {
        DatePickerDialog dialog = new DatePickerDialog(getHostContext());
        dialog.setDateSetListener((year, month, day) -> setDateValue(index, year, month, day)).show();
    }

    /**
     * Stops at the first required non-title row with an empty value, in list order, and names it
     * in the toast. Next, the clientid value must be exactly eight characters from 0-9 and A-F:
     * "00A1B2C3" passes, but lowercase "00a1b2c3" or seven characters fail. Last, it asks the
     * server whether that id exists.
     */
    private void validateAndQuery() {
        for (UItem item : basicItems) {
            if (!item.isTitle() && item.isRequire()
                    && TextUtils.isEmpty(item.getValue())) {
                showToast(item.getName() + getString(R.string.query_add_user_not_empty_tip));
                return;
            }
        }

        String clientId = "";
        for (UItem item : basicItems) {
            // Title rows are skipped before their key is read. The clientid row is required, so
            // its value is non-empty once the loop above passes. Without that row, clientId
            // stays "" and fails the length check.
            if (!item.isTitle() && item.getKey().equals("clientid")) {
                clientId = item.getValue();
                break;
            }
        }
        if (clientId.length() != 8
                || !Pattern.compile("^[0-9A-F]+$").matcher(clientId).matches()) {
            showToast(getString(R.string.query_add_user_user_id_invalid));
            return;
        }

        // The id is copied to a final local so the anonymous request class can use it in
        // onFailure.
        final String id = clientId;
        final String url = "/acw/query?ver=150&id=" + id;
        new ApiRequest<Object>(url) {
            @Override
            public void onFailure(int code, String desc) {
                super.onFailure(code, desc);
                // 410 means no user with this id exists yet, so the new user can be sent
                if (code == 410) {
                    submitUserData(id);
                } else {
                    showToast(getString(R.string.query_add_user_user_query_failed));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            // A successful query means the id is already taken, so only a toast is shown and
            // nothing is sent.
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                showToast(getString(R.string.query_add_user_user_id_exit_tip));
            }
        }.execute();
    }

    /**
     * Builds one JSON object with Req, client, cont and zone parts. It URL-encodes it into the
     * query string of a report request, and on a response it shows success and leaves the screen.
     */
    private void submitUserData(String id) {
        String encoded = "";
        JSONObject object = new JSONObject();
        try {
            JSONObject req = new JSONObject();
            req.put("ReqType", "新增");
            req.put("ReqDesc", "用户新增");
            object.put("Req", req);

            JSONObject client = new JSONObject();
            // Every non-title basic row becomes key to value, with a null value sent as an empty
            // string so each key is present.
            for (UItem item : basicItems) {
                if (!item.isTitle()) {
                    String value = "";
                    if (item.getValue() != null) {
                        value = item.getValue();
                    }
                    client.put(item.getKey(), value);
                }
            }
            object.put("client", client);

            JSONArray contArray = new JSONArray();
            // Each contact entry becomes one JSON object in list order. Android's JSONObject drops
            // a key whose value is null, so unfilled items with null values are left out.
            for (List<QItem> cList : contactLists) {
                JSONObject cont = new JSONObject();
                for (QItem cItem : cList) {
                    cont.put(cItem.getKey(), cItem.getValue());
                }
                contArray.put(cont);
            }
            object.put("cont", contArray);

            JSONArray zoneArray = new JSONArray();
            for (List<QItem> zList : zoneLists) {
                JSONObject zone = new JSONObject();
                for (QItem zItem : zList) {
                    zone.put(zItem.getKey(), zItem.getValue());
                }
                zoneArray.put(zone);
            }
            object.put("zone", zoneArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        logger.debug(data);
        try {
            // The JSON is percent-encoded because it travels as the data query parameter; if
            // encoding threw, data would go out empty.
            encoded = URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String url = "/acw/report?type=clientdata&id=" + id + "&data=" + encoded;
        new ApiRequest<Object>(url) {
            @Override
            public void onFailure(int code, String desc) {
                super.onFailure(code, desc);
                showToast(getString(R.string.query_add_user_user_send_failed) + " " + code);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            // Success is handled in onResponse, which shows the toast and pops the screen with
            // goBack.
            @Override
            public void onResponse(int code, String tipMsg, String content) {
                super.onResponse(code, tipMsg, content);
                showToast(getString(R.string.query_add_user_user_send_succeed));
                goBack();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }
        }.execute();
    }

    /**
     * Opens a blank entry dialog for the current tab, with the first field prefilled with a next
     * id. The ids already in use are passed to the dialog, and a confirmed entry is appended to
     * the tab's list.
     */
    private void showAddItemDialog() {
        if (tabIndex == 1) {
            List<String> zoneIds = new ArrayList<>();
            for (List<QItem> list : zoneLists) {
                // Only entries whose first item has the zoneid key count toward the used ids; the
                // first item of each entry is read, so entries are expected to be non-empty.
                if (list.get(0).getKey().equals("zoneid")) {
                    zoneIds.add(list.get(0).getValue());
                }
            }
            String zoneId = "001";
            if (zoneIds.size() > 0) {
                // Numeric ids are sorted by value and come before non-numeric ones. For {"001",
                // "002"} the max is "002" and the next id is "3", with no leading zeros. A
                // non-numeric maximum falls back to "AAA".
                Collections.sort(zoneIds, QueryAddUserFragment::compareIds);
                String maxId = zoneIds.get(zoneIds.size() - 1);
                if (maxId.matches("[0-9]+")) {
                    zoneId = new BigInteger(maxId).add(BigInteger.ONE).toString();
                } else {
                    zoneId = "AAA";
                }
            }
            String[] arrays = new String[]{
                    getString(R.string.query_add_user_zone_zone_id),
                    getString(R.string.query_add_user_zone_zone_point),
                    getString(R.string.query_add_user_zone_type),
                    getString(R.string.query_add_user_zone_data),
                    getString(R.string.query_add_user_zone_probe_model),
                    getString(R.string.query_add_user_zone_probe_type)
            };
            String[] keys = new String[]{
                    "zoneid", "aposition", "type", "fadddate",
                    "fsensortp", "fsensorkind"
            };
            List<QItem> list = new ArrayList<>();
            // Six fields match the six labels and keys. Only the first item (list empty when i is
            // 0) is marked custom and selected and gets the computed id.
            for (int i = 0; i < 6; i++) {
                QItem item = new QItem();
                item.setName(arrays[i]);
                item.setKey(keys[i]);
                if (list.size() == 0) {
                    item.setCustom(true);
                    item.setSelected(true);
                    item.setValue(zoneId);
                }
                list.add(item);
            }
            QueryZoneDialog dialog = new QueryZoneDialog(getHostContext(), list);
            dialog.setExistingIds(zoneIds);
            dialog.setListener(new QueryZoneDialog.QueryListener() {
                @Override
                public void onConfirm(QueryZoneDialog dialog, List<QItem> list) {
                    dialog.dismiss();
                    zoneLists.add(list);
                    zoneAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel(QueryZoneDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (tabIndex == 2) {
            // Same id scheme as zones, but with key countid and a non-numeric fallback of "100".
            // For ids {"A", "3"}, sorting gives "3" then "A", so the max "A" is not numeric and
            // the new id is "100".
            List<String> ids = new ArrayList<>();
            for (List<QItem> list : contactLists) {
                if (list.get(0).getKey().equals("countid")) {
                    ids.add(list.get(0).getValue());
                }
            }
            String id = "001";
            if (ids.size() > 0) {
                Collections.sort(ids, QueryAddUserFragment::compareIds);
                String maxId = ids.get(ids.size() - 1);
                if (maxId.matches("[0-9]+")) {
                    id = new BigInteger(maxId).add(BigInteger.ONE).toString();
                } else {
                    id = "100";
                }
            }
            String[] arrays = new String[]{
                    getString(R.string.query_add_user_contact_id),
                    getString(R.string.query_add_user_contact_name),
                    getString(R.string.query_add_user_contact_tel),
                    getString(R.string.query_add_user_contact_tel_1)
            };
            String[] keys = new String[]{
                    "countid", "contact", "tel", "ftel1"
            };
            List<QItem> list = new ArrayList<>();
            // Four fields for id, name and two phone numbers; only the id item is prefilled.
            for (int i = 0; i < 4; i++) {
                QItem item = new QItem();
                item.setName(arrays[i]);
                item.setKey(keys[i]);
                if (list.size() == 0) {
                    item.setCustom(true);
                    item.setSelected(true);
                    item.setValue(id);
                }
                list.add(item);
            }
            QueryZoneDialog dialog = new QueryZoneDialog(getHostContext(), list);
            dialog.setExistingIds(ids);
            dialog.setListener(new QueryZoneDialog.QueryListener() {
                @Override
                public void onConfirm(QueryZoneDialog dialog, List<QItem> list) {
                    dialog.dismiss();
                    contactLists.add(list);
                    contactAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel(QueryZoneDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Sets up the tabs, the three adapters, row clicks and the footer add button. It reads the
     * bound views, so it must run after they exist and before onStart calls initBasicItems.
     */
    private void initViews() {
        List<String> tabList = Arrays.asList(getString(R.string.query_detail_tab_basic),
                        getString(R.string.query_detail_tab_zone),
                        getString(R.string.query_detail_tab_contact));
        mTabIndicatorView.setTabs(tabList);
        mTabIndicatorView.setOnItemClickListener(new TabIndicatorView.OnTabSelectListener<String>() {
            @Override
            public String getTabText(String item) {
                return item;
            }

            // Swapping the adapter also shows the add button only for the zone and contact tabs.
            @Override
            public void onTabSelected(int position, String item) {
                tabIndex = position;
                if (tabIndex == 0) {
                    mListView.setAdapter(basicAdapter);
                    addButton.setVisibility(View.INVISIBLE);
                } else if (tabIndex == 1) {
                    mListView.setAdapter(zoneAdapter);
                    addButton.setVisibility(View.VISIBLE);
                } else if (tabIndex == 2) {
                    mListView.setAdapter(contactAdapter);
                    addButton.setVisibility(View.VISIBLE);
                }
            }
        });

        textWatcher = new ItemTextWatcher();
        basicAdapter = new BaseListAdapter<UItem>(getHostContext(), basicItems, R.layout.item_add_user_basic) {

            private void onDateClick(int index, View view) {
                showDatePicker(index);
            }

            // Attaches the shared watcher to the row that gains focus and points it at that row's
            // position; losing focus detaches it, so only the focused field writes into
            // basicItems. Date rows cannot take focus, so they never reach the attach branch.
            private void onDateFocusChanged(int index, EditText editText, View view, boolean hasFocus) {
                if (hasFocus) {
                    textWatcher.editIndex = index;
                    editText.addTextChangedListener(textWatcher);
                } else {
                    editText.removeTextChangedListener(textWatcher);
                }
            }

            @Override
            protected void convert(ViewHolder2 holder, UItem item, int position) {
                TextView titleTextView = (TextView) holder.getView(R.id.tv_item_add_user_basic_name);
                EditText editText = (EditText) holder.getView(R.id.et_item_add_user_basic_value);
                if (item.isRequire()) {
                    // A required row's label gets a leading asterisk: a name "X" shows as "*X".
                    titleTextView.setText(String.format("*%s", item.getName()));
                } else {
                    titleTextView.setText(item.getName());
                }
                editText.setText(item.getValue());
                // Date rows turn off focus and the cursor so the keyboard never opens. A tap opens
                // the picker instead, and text rows clear that click listener.
                if (item.isDate()) {
                    editText.setCursorVisible(false);
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                    editText.setOnClickListener(view -> onDateClick(position, view));
                } else {
                    editText.setCursorVisible(true);
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.setOnClickListener(null);
                }
                editText.setOnFocusChangeListener((v, hasFocus) -> onDateFocusChanged(position, editText, v, hasFocus));
                if (item.isNumber()) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Title rows show a bold label and hide the input, but keep its space with
                // INVISIBLE so rows stay aligned.
                if (item.isTitle()) {
                    titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    editText.setVisibility(View.INVISIBLE);
                } else {
                    titleTextView.setTypeface(Typeface.DEFAULT);
                    editText.setVisibility(View.VISIBLE);
                }
            }
        };
        mListView.setAdapter(basicAdapter);
        zoneAdapter = new BaseListAdapter<List<QItem>>(getHostContext(), zoneLists, R.layout.item_add_user_zone) {
            @Override
            protected void convert(ViewHolder2 holder, List<QItem> item, int position) {
                LinearLayout layout = (LinearLayout) holder.getView(R.id.root_item_add_user_zone);
                layout.removeAllViews();
                for (QItem query : item) {
                    LinearLayout sLayout = (LinearLayout) LayoutInflater.from(getHostContext())
                            .inflate(R.layout.item_query_detail_layout, null);
                    TextView nameView = sLayout.findViewById(R.id.tv_item_query_detail_name);
                    TextView valueView = sLayout.findViewById(R.id.tv_item_query_detail_value);
                    nameView.setText(query.getName());
                    valueView.setText(query.getValue());
                    layout.addView(sLayout);
                }
            }
        };
        // Same rendering as the zone adapter, on the contact lists.
        contactAdapter = new BaseListAdapter<List<QItem>>(getHostContext(), contactLists, R.layout.item_add_user_zone) {
            @Override
            protected void convert(ViewHolder2 holder, List<QItem> item, int position) {
                LinearLayout layout = (LinearLayout) holder.getView(R.id.root_item_add_user_zone);
                layout.removeAllViews();
                for (QItem query : item) {
                    LinearLayout sLayout = (LinearLayout) LayoutInflater.from(getHostContext())
                            .inflate(R.layout.item_query_detail_layout, null);
                    TextView nameView = sLayout.findViewById(R.id.tv_item_query_detail_name);
                    TextView valueView = sLayout.findViewById(R.id.tv_item_query_detail_value);
                    nameView.setText(query.getName());
                    valueView.setText(query.getValue());
                    layout.addView(sLayout);
                }
            }
        };
        mListView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(parent, view, position, id));
        // The footer is added once here; its button starts hidden because the basic tab shows
        // first.
        View footerLayout = LayoutInflater.from(getHostContext()).inflate(R.layout.layout_query_detail_add, null);
        addButton = footerLayout.findViewById(R.id.iv_query_detail_add);
        addButton.setVisibility(View.INVISIBLE);
        addButton.setOnClickListener(view -> onAddButtonClick(view));
        mListView.addFooterView(footerLayout);
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.query_add_user_title));
        setToolbarRightText(getString(R.string.query_add_user_right_title));
        setToolbarRightClickListener(view -> onSubmitClick(view));
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_query_add_user, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (basicItems.isEmpty()) {
            initBasicItems();
        }
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * Copies edited text into basicItems at editIndex; the loop writes only when editIndex is a
     * valid row index.
     */
    private class ItemTextWatcher implements TextWatcher {
        /**
         * Set by the focus listener before the watcher is attached, so it always names the row
         * that owns the focused field.
         */
        private int editIndex;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Blank or whitespace-only text is stored as an empty value, so deleting a field's
            // text clears its stored value. Non-blank text is stored untrimmed.
            String value = TextUtils.isEmpty(s.toString().trim()) ? "" : s.toString();
            for (int i = 0; i < basicItems.size(); i++) {
                if (editIndex == i) {
                    basicItems.get(i).setValue(value);
                    break;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
