/*
 * Shows and edits one user's detail record, fetched by userId, in three tabs: a basic tab of
 * single name/value rows, and zone and contact tabs where each row groups several fields.
 * loadDetail runs on every resume and after a successful submit, and bindResult rebuilds the
 * shared lists clientItems, zoneItems and contItems before refilling the adapter for the current
 * tabIndex. The toolbar's right action toggles editing, which shows the add footer and submit
 * button and lets row clicks reach editItem; leaving edit mode reloads from the server, dropping
 * unsent changes. submitChanges sends only rows whose first item is selected, as URL-encoded JSON.
 */
package com.welnonor.smartalarm.query;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.query.QItem;
import com.welnonor.smartalarm.entity.query.QueryBody;
import com.welnonor.smartalarm.entity.query.QueryInfo;
import com.welnonor.smartalarm.entity.query.QueryResult;
import com.welnonor.smartalarm.entity.query.UploadBody;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.view.QueryClientDialog;
import com.welnonor.smartalarm.frame.view.QueryZoneDialog;
import com.welnonor.smartalarm.repair.RepairFragment;
import com.google.gson.Gson;
import com.drasatia.frame.widget.TabIndicatorView;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Relies on getHostActivity both for dialogs and for switching to the map, alarm and repair
 * screens that share this userId.
 */
public class QueryDetailFragment extends BaseFragment {
    @BindView(R.id.tb_query_detail)
    BaseToolBar mToolBar;
    @BindView(R.id.lv_query_detail)
    ListView mListView;
    @BindView(R.id.tab_query_detail)
    TabIndicatorView<String> mTabIndicatorView;
    @BindView(R.id.tv_query_detail_map)
    AppCompatTextView mMapTV;
    @BindView(R.id.tv_query_detail_record)
    AppCompatTextView mRecordTV;
    @BindView(R.id.tv_query_detail_repair)
    AppCompatTextView mRepairTV;
    @BindView(R.id.tv_query_detail_submit)
    TextView mSubmitTV;

    /**
     * Created in setupViews, which onActivityCreated calls after registering the toolbar listener
     * that shows and hides it, so it exists before that listener can fire.
     */
    private ImageView addButton;

    /**
     * Each adapter entry is one row, a list of QItem whose first element carries the row's
     * selected and custom flags; on the basic tab it is the row's only element.
     */
    private BaseListAdapter<List<QItem>> listAdapter;
    /**
     * Backing lists for the three tabs; they stay null until the first bindResult, which then
     * reuses and clears them. The adapter only holds the list of the current tab, so every add,
     * edit or delete must update both the backing list and the adapter.
     */
    private List<List<QItem>> clientItems;
    private List<List<QItem>> zoneItems;
    private List<List<QItem>> contItems;
    /**
     * Selected tab: 0 basic, 1 zone, 2 contact; every branch on it does nothing for other values.
     */
    private int tabIndex;
    /**
     * Parsed from the basic record in bindResult and passed to the map screen; they stay 0 until
     * matching numeric fields have been loaded.
     */
    private double longitude;
    private double latitude;

    private String userId;
    /**
     * True in edit mode; read by the row renderer and the row click handler, flipped by the
     * toolbar action and cleared after a successful submit.
     */
    private boolean editing;

    /**
     * Keeps userId in the argument bundle so onCreate can read it back, including after the system
     * recreates the fragment.
     */
    public static QueryDetailFragment newInstance(String userId) {
        QueryDetailFragment fragment = new QueryDetailFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments userId stays null and is concatenated into request paths as it is.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_query_detail, container, false);
    }

    @OnTouch({R.id.tv_query_detail_submit,
            R.id.tv_query_detail_map,
            R.id.tv_query_detail_record,
            R.id.tv_query_detail_repair})
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press starts the pulse: scale to 94% and back within 100 ms on both axes.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(v,
                    PropertyValuesHolder.ofFloat("scaleX", 1.f, 0.94f, 1.f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.f, 0.94f, 1.f));
            objectAnimator.setDuration(100);
            objectAnimator.start();
        }
        // Returning false leaves the touch unconsumed, so the @OnClick handlers on the same views
        // still get their clicks.
        return false;
    }

    @OnClick(R.id.tv_query_detail_map)
    void map() {
        // Hands over the coordinates from the last bindResult; before a load has set them both are
        // 0.
        getHostActivity().switchFragment(QueryMapFragment.newInstance(userId, false, latitude, longitude), true);
    }

    @OnClick(R.id.tv_query_detail_record)
    void record() {
        getHostActivity().switchFragment(QueryAlarmFragment.newInstance(userId, false), true);
    }

    @OnClick(R.id.tv_query_detail_repair)
    void repair() {
        getHostActivity().switchFragment(RepairFragment.newInstance(userId), true);
    }

    @OnClick(R.id.tv_query_detail_submit)
    void showSubmit() {
        // submitChanges runs only from the positive button; the negative button has no listener
        // and just closes the dialog.
        new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.query_detail_submit_dialog_title))
                .setMessage(getString(R.string.query_detail_submit_dialog_message))
                .setNegativeButton(getString(R.string.query_detail_submit_dialog_cancel), null)
                .setPositiveButton(getString(R.string.query_detail_submit_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitChanges();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setToolbarTitle(getString(R.string.query_detail_title));
        // Without edit permission no right text is set, although the click listener below is still
        // registered.
        if (getAppConfig().getPermission().editable) {
            setToolbarRightText(getString(R.string.query_detail_right_edit));
        }
        // Each click flips editing. Entering edit mode re-adds the current tab's list so convert
        // runs again and shows checkboxes and delete buttons; leaving it calls loadDetail, whose
        // bindResult rebuilds all three lists and so discards local additions, edits and
        // selections.
        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editing = !editing;
                if (editing) {
                    setToolbarRightText(getString(R.string.query_detail_right_cancel));
                    addButton.setVisibility(View.VISIBLE);
                    mSubmitTV.setVisibility(View.VISIBLE);
                    mMapTV.setVisibility(View.INVISIBLE);
                    mRecordTV.setVisibility(View.INVISIBLE);
                    mRepairTV.setVisibility(View.INVISIBLE);
                    // Clear and addAll rebind every row, which is what makes the row controls
                    // react to the new editing value.
                    listAdapter.clear();
                    if (tabIndex == 0) {
                        listAdapter.addAll(clientItems);
                    } else if (tabIndex == 1) {
                        listAdapter.addAll(zoneItems);
                    } else if (tabIndex == 2) {
                        listAdapter.addAll(contItems);
                    }
                } else {
                    setToolbarRightText(getString(R.string.query_detail_right_edit));
                    addButton.setVisibility(View.INVISIBLE);
                    mSubmitTV.setVisibility(View.INVISIBLE);
                    mMapTV.setVisibility(View.VISIBLE);
                    mRecordTV.setVisibility(View.VISIBLE);
                    mRepairTV.setVisibility(View.VISIBLE);
                    loadDetail();
                }
            }
        });

        setupViews();

        // Records a tracking event with a fixed code each time the activity is created.
        EventTracker.getInstance().track(703);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolBar;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back from the map, alarm or repair screen refreshes
        // the record and replaces any local state.
        loadDetail();
    }

    private void setupViews() {
        // Tab order must match the tabIndex values 0, 1, 2 used by every branch in this class.
        String[] tabs = new String[]{
                getString(R.string.query_detail_tab_basic),
                getString(R.string.query_detail_tab_zone),
                getString(R.string.query_detail_tab_contact),
        };
        mTabIndicatorView.setTabs(Arrays.asList(tabs));
        mTabIndicatorView.setOnItemClickListener(new TabIndicatorView.OnTabSelectListener<String>() {
            @Override
            public void onItemClick(int i, String s) {
                // Switching tabs swaps the adapter contents; the null checks cover tab clicks that
                // arrive before the first load has created the lists.
                tabIndex = i;
                listAdapter.clear();
                if (tabIndex == 0) {
                    if (clientItems != null) {
                        listAdapter.addAll(clientItems);
                    }
                } else if (tabIndex == 1) {
                    if (zoneItems != null){
                        listAdapter.addAll(zoneItems);
                    }
                } else if (tabIndex == 2) {
                    if (contItems != null) {
                        listAdapter.addAll(contItems);
                    }
                }
            }

            @Override
            public String getItemText(String s) {
                return s;
            }
        });

        // convert rebuilds each row from the bound list. Since ListView reuses row views,
        // everything that depends on the row or on editing is reset first and the root is emptied
        // before new name/value lines are inflated.
        listAdapter = new BaseListAdapter<List<QItem>>(getHostActivity(), new ArrayList<List<QItem>>(), R.layout.item_query_detail) {
            @Override
            protected void convert(ViewHolder2 holder, final List<QItem> items, final int position) {
                final CheckBox checkBox = holder.getView(R.id.cb_item_query_detail_edit);
                ImageView deleteBtn = holder.getView(R.id.iv_query_detail_delete);
                // Reset to GONE so that outside edit mode both controls stay hidden whatever a
                // reused view showed before.
                checkBox.setVisibility(View.GONE);
                checkBox.setChecked(false);
                deleteBtn.setVisibility(View.GONE);
                // The first item carries the row flags; rows built by bindResult and by the add
                // flows have at least one item.
                final QItem item = items.get(0);

                LinearLayout root = holder.getView(R.id.root_item_query_detail);
                root.removeAllViews();

                // Basic tab shows only the single item. The checkbox appears only for names
                // isEditableField accepts; INVISIBLE rather than GONE keeps its space so the
                // values stay aligned with other rows.
                if (tabIndex == 0) {
                    if (editing) {
                        boolean isEditable = isEditableField(item.getName());
                        if (isEditable) {
                            checkBox.setVisibility(View.VISIBLE);
                            checkBox.setChecked(item.isSelected());
                        } else {
                            checkBox.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (editing) {
                        // Only rows added locally are marked custom and get a delete button; other
                        // rows get an invisible placeholder.
                        if (item.isCustom()) {
                            deleteBtn.setVisibility(View.VISIBLE);
                        } else {
                            deleteBtn.setVisibility(View.INVISIBLE);
                        }
                    }

                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getHostActivity()).inflate(R.layout.item_query_detail_layout, null);
                    TextView tv1 = linearLayout.findViewById(R.id.tv_item_query_detail_name);
                    TextView tv2 = linearLayout.findViewById(R.id.tv_item_query_detail_value);
                    tv1.setText(item.getName());
                    tv2.setText(item.getValue());
                    root.addView(linearLayout);
                } else if (tabIndex == 1 || tabIndex == 2) {
                    if (editing) {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(item.isSelected());
                        if (item.isCustom()) {
                            deleteBtn.setVisibility(View.VISIBLE);
                        } else {
                            deleteBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                    for (QItem itm : items) {
                        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getHostActivity()).inflate(R.layout.item_query_detail_layout, null);
                        TextView tv1 = linearLayout.findViewById(R.id.tv_item_query_detail_name);
                        TextView tv2 = linearLayout.findViewById(R.id.tv_item_query_detail_value);
                        tv1.setText(itm.getName());
                        tv2.setText(itm.getValue());
                        root.addView(linearLayout);
                    }
                }

                // The tag holds the position of this binding; the listener compares it with its
                // captured position before copying the check state to the first item, which is
                // what submitChanges reads.
                checkBox.setTag(position);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox)v;
                        int poi = (int)v.getTag();
                        if (poi == position) {
                            item.setSelected(checkBox.isChecked());
                        }
                    }
                });
                // Removes the row at the bound position from the current tab's backing list, then
                // removes the same list object from the adapter so both stay in step.
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tabIndex == 0) {
                            clientItems.remove(position);
                        } else if (tabIndex == 1) {
                            zoneItems.remove(position);
                        } else if (tabIndex == 2) {
                            contItems.remove(position);
                        }
                        listAdapter.remove(items);
                    }
                });
            }
        };
        mListView.setAdapter(listAdapter);
        // Row clicks open the editor only in edit mode. The add footer also reports a position,
        // equal to the backing list size, which editItem's size checks turn away.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!editing) {
                    return;
                }
                editItem(position);
            }
        });

        // Footer holding the add button, hidden until edit mode; its click handler branches on
        // tabIndex.
        View layout = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_query_detail_add, null);
        addButton = layout.findViewById(R.id.iv_query_detail_add);
        addButton.setVisibility(View.INVISIBLE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex == 0) {
                    // Counts locally added rows on this tab and refuses the add once the count is
                    // above 2; with three custom rows the count is 3 and a tip is shown instead.
                    int count = 0;
                    for(List<QItem> items : clientItems) {
                        if(items.get(0).isCustom()) {
                            count++;
                        }
                    }
                    if (count > 2) {
                        showToast(getString(R.string.query_detail_add_max_count_tip));
                        return;
                    }
                    // The new basic row is custom and preselected, so it can be deleted and is
                    // sent by submitChanges without being ticked.
                    QueryClientDialog queryClientDialog = new QueryClientDialog(getHostActivity());
                    queryClientDialog.setListener(new QueryClientDialog.QueryClientDialogListener() {
                        @Override
                        public void onConfirm(QueryClientDialog dialog, String key, String value) {
                            dialog.dismiss();
                            QItem item = new QItem();
                            item.setName(key);
                            item.setValue(value);
                            item.setCustom(true);
                            item.setSelected(true);
                            List<QItem> items = new ArrayList<>();
                            items.add(item);
                            clientItems.add(items);
                            listAdapter.add(items);
                        }

                        @Override
                        public void onCancel(QueryClientDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    queryClientDialog.show();
                } else if (tabIndex == 1) {
                    int count = 0;
                    for(List<QItem> items : zoneItems) {
                        if(items.get(0).isCustom()) {
                            count++;
                        }
                    }
                    if (count > 2) {
                        showToast(getString(R.string.query_detail_add_max_count_tip));
                        return;
                    }
                    // Collects existing zone ids: the value of the first item of every row whose
                    // first item is named key, the same name the template below puts first.
                    String key = "防区号";
                    String max;
                    List<String> keys = new ArrayList<>();
                    for(List<QItem> items : zoneItems) {
                        if(items.get(0).getName().equals(key)) {
                            keys.add(items.get(0).getValue());
                        }
                    }
                    if (keys.size() > 0) {
                        // Ids are sorted as strings; a numeric string maximum is replaced by the
                        // largest numeric id. For example, ids "001" and
                        // "002" give max "002", and the next id becomes "3" because parseInt drops
                        // the leading zeros. A non-numeric max falls back to a fixed default.
                        Collections.sort(keys);
                        max = keys.get(keys.size() - 1);
                        if (max.matches("[0-9]+")) {
                            max = new BigInteger(maxNumericId(keys, max)).add(BigInteger.ONE).toString();
                        } else {
                            max = "AAA";
                        }
                    } else {
                        // With no existing ids the proposal starts at "001".
                        max = "001";
                    }
                    // Template for a new zone row: only the first field gets the proposed id and
                    // the custom and selected flags; the other fields start without values.
                    String[] fields = new String[]{"防区号", "防区位置", "报警类型", "入网日期", "探头型号", "探头类型"};
                    List<QItem> items = new ArrayList<>();
                    for (String fname : fields) {
                        QItem item = new QItem();
                        item.setName(fname);
                        if (items.size() == 0) {
                            item.setCustom(true);
                            item.setSelected(true);
                            item.setValue(max);
                        }
                        items.add(item);
                    }
                    final QueryZoneDialog zoneDialog = new QueryZoneDialog(getHostActivity(), items);
                    zoneDialog.setExistingIds(keys);
                    zoneDialog.setListener(new QueryZoneDialog.QueryListener() {
                                @Override
                                public void onConfirm(QueryZoneDialog dialog, List<QItem> items) {
                                    dialog.dismiss();
                                    // Confirmed rows go into both the backing list and the
                                    // adapter, keeping the display and the submit data in step.
                                    zoneItems.add(items);
                                    listAdapter.add(items);
                                }
                                @Override
                                public void onCancel(QueryZoneDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                    zoneDialog.show();
                } else if (tabIndex == 2) {
                    // Same flow as the zone branch, with the first contact field as id key and a
                    // four-field template.
                    int count = 0;
                    for(List<QItem> items : contItems) {
                        if(items.get(0).isCustom()) {
                            count++;
                        }
                    }
                    if (count > 2) {
                        showToast(getString(R.string.query_detail_add_max_count_tip));
                        return;
                    }
                    String key = "联系人序号";
                    String max;
                    List<String> keys = new ArrayList<>();
                    for(List<QItem> items : contItems) {
                        if(items.get(0).getName().equals(key)) {
                            keys.add(items.get(0).getValue());
                        }
                    }
                    // Example: ids "001", "010", "9" sort as strings into that order, so max
                    // starts as "9"; maxNumericId finds "010" since 10 > 9, and the proposal
                    // becomes "11". A non-numeric string maximum falls back to "100".
                    if (keys.size() > 0) {
                        Collections.sort(keys);
                        max = keys.get(keys.size() - 1);
                        if (max.matches("[0-9]+")) {
                            max = new BigInteger(maxNumericId(keys, max)).add(BigInteger.ONE).toString();
                        } else {
                            max = "100";
                        }
                    } else {
                        max = "001";
                    }
                    String[] fields = new String[]{"联系人序号", "姓名", "电话", "电话1"};
                    List<QItem> items = new ArrayList<>();
                    for (String fname : fields) {
                        QItem item = new QItem();
                        item.setName(fname);
                        if (items.size() == 0) {
                            item.setCustom(true);
                            item.setSelected(true);
                            item.setValue(max);
                        }
                        items.add(item);
                    }
                    final QueryZoneDialog zoneDialog = new QueryZoneDialog(getHostActivity(), items);
                    zoneDialog.setExistingIds(keys);
                    zoneDialog.setListener(new QueryZoneDialog.QueryListener() {
                                @Override
                                public void onConfirm(QueryZoneDialog dialog, List<QItem> items) {
                                    dialog.dismiss();
                                    contItems.add(items);
                                    listAdapter.add(items);
                                }

                                @Override
                                public void onCancel(QueryZoneDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                    zoneDialog.show();
                }
            }
        });
        mListView.addFooterView(layout);
    }

    /**
     * Requests the client record together with zone and contact data for userId. onStart shows the
     * loading indicator and onFinish hides it; a failure also hides it, shows a toast and leaves
     * the screen through goBack. A success whose body or result is null leaves the lists as they
     * were.
     */
    private void loadDetail() {
        new ApiRequest<QueryBody>("/acw/query?zone=1&cont=1&id=" + userId + "&ver=139") {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(QueryBody queryBody) {
                super.onSuccess(queryBody);
                if (queryBody != null) {
                    QueryResult result = queryBody.getResult();
                    if (result != null) {
                        bindResult(result);
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                hideLoading();
                showToast(getString(R.string.query_detail_load_failed));
                goBack();
            }
        }.execute();
    }

    /**
     * Each section pairs data, a list of raw key-to-value maps, with fields, maps where "f" is a
     * raw key, "n" the display name and "t" a format. Items are first created from data with only
     * key and value, then named by matching "f" against their key. The backing lists are cleared
     * in place, so unsent local rows and selections are lost.
     */
    private void bindResult(QueryResult result) {
        if (clientItems == null) {
            clientItems = new ArrayList<>();
        }
        if (zoneItems == null) {
            zoneItems = new ArrayList<>();
        }
        if (contItems == null) {
            contItems = new ArrayList<>();
        }
        clientItems.clear();
        zoneItems.clear();
        contItems.clear();

        QueryInfo client = result.getClient();
        QueryInfo zone = result.getZone();
        QueryInfo cont = result.getCont();

        // Only the first client map is used; each of its entries becomes a one-item row, in the
        // map's key iteration order.
        if (client != null) {
            List<Map<String, String>> clientItems = client.getData();
            if (clientItems != null && clientItems.size() > 0) {
                Map<String, String> item = clientItems.get(0);
                Set<String> keys = item.keySet();
                for (String key : keys) {
                    QItem qItem = new QItem();
                    qItem.setKey(key);
                    qItem.setValue(item.get(key));
                    List<QItem> qItems = new ArrayList<>();
                    qItems.add(qItem);
                    this.clientItems.add(qItems);
                }
            }

            // Client items get a name only here; an item whose key matches no field keeps a null
            // name.
            List<Map<String, String>> clientFields = client.getFields();
            if (clientFields != null && clientFields.size() > 0) {
                for (List<QItem> items : this.clientItems) {
                    QItem item = items.get(0);
                    for (Map<String, String> field : clientFields) {
                        String f = field.get("f");
                        if (!TextUtils.isEmpty(f) && f.equals(item.getKey())) {
                            item.setName(field.get("n"));
                            item.setFormat(field.get("t"));
                            // The longitude and latitude rows also fill the coordinates used by
                            // the map screen; an unparsable value is logged and the previous
                            // coordinate is kept. The field loop stops at the first field whose
                            // "f" matches.
                            if (item.getName().equals("经度")) {
                                if (!TextUtils.isEmpty(item.getValue())) {
                                    try {
                                        longitude = Double.parseDouble(item.getValue());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            } else if (item.getName().equals("纬度")) {
                                if (!TextUtils.isEmpty(item.getValue())) {
                                    try {
                                        latitude = Double.parseDouble(item.getValue());
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Each zone map becomes one row with one item per entry, so which item comes first, and
        // carries the row flags, follows the map's key iteration order.
        if (zone != null) {
            List<Map<String, String>> zoneItems = zone.getData();
            if (zoneItems != null && zoneItems.size() > 0) {
                for (Map<String, String> m : zoneItems) {
                    List<QItem> items = new ArrayList<>();
                    Set<String> keys = m.keySet();
                    for (String key : keys) {
                        QItem qItem = new QItem();
                        qItem.setKey(key);
                        qItem.setValue(m.get(key));
                        items.add(qItem);
                    }
                    this.zoneItems.add(items);
                }
            }

            // Each item takes its name and format from the first field whose "f" equals its key;
            // items without a match keep a null name.
            List<Map<String, String>> zoneFields = zone.getFields();
            if (zoneFields != null && zoneFields.size() > 0) {
                for (List<QItem> items : this.zoneItems) {
                    for (QItem item : items) {
                        for (Map<String, String> field : zoneFields) {
                            String f = field.get("f");
                            if (!TextUtils.isEmpty(f) && f.equals(item.getKey())) {
                                item.setName(field.get("n"));
                                item.setFormat(field.get("t"));
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Contacts are built and named exactly like zones.
        if (cont != null) {
            List<Map<String, String>> contItems = cont.getData();
            if (contItems != null && contItems.size() > 0) {
                for (Map<String, String> m : contItems) {
                    List<QItem> items = new ArrayList<>();
                    Set<String> keys = m.keySet();
                    for (String key : keys) {
                        QItem qItem = new QItem();
                        qItem.setKey(key);
                        qItem.setValue(m.get(key));
                        items.add(qItem);
                    }
                    this.contItems.add(items);
                }
            }

            List<Map<String, String>> contFields = cont.getFields();
            if (contFields != null && contFields.size() > 0) {
                for (List<QItem> items : this.contItems) {
                    for (QItem item : items) {
                        for (Map<String, String> field : contFields) {
                            String f = field.get("f");
                            if (!TextUtils.isEmpty(f) && f.equals(item.getKey())) {
                                item.setName(field.get("n"));
                                item.setFormat(field.get("t"));
                                break;
                            }
                        }
                    }
                }
            }
        }
        // display
        listAdapter.clear();
        // Only the current tab's list is shown; the others are picked up on a tab click.
        if (tabIndex == 0) {
            listAdapter.addAll(clientItems);
        } else if (tabIndex == 1) {
            listAdapter.addAll(zoneItems);
        } else if (tabIndex == 2) {
            listAdapter.addAll(contItems);
        }
    }

    /**
     * Opens an editor for the row at position in the current tab; positions at or past the backing
     * list size, such as the add footer, are ignored. Basic rows open only when isEditableField
     * accepts their name.
     */
    private void editItem(final int position) {
        if (tabIndex == 0) {
            if (position >= clientItems.size()) {
                return;
            }
            final QItem item = clientItems.get(position).get(0);
            boolean isEditable = isEditableField(item.getName());
            if (!isEditable) {
                return;
            }
            QueryClientDialog queryClientDialog = new QueryClientDialog(getHostActivity(), item.getName(), item.getValue());
            queryClientDialog.setListener(new QueryClientDialog.QueryClientDialogListener() {
                @Override
                public void onConfirm(QueryClientDialog dialog, String key, String value) {
                    dialog.dismiss();
                    // Marks the row selected so submitChanges includes it; the name can change
                    // too, which changes the key it is submitted under.
                    item.setSelected(true);
                    item.setName(key);
                    item.setValue(value);
                    listAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancel(QueryClientDialog dialog) {
                    dialog.dismiss();
                }
            });
            queryClientDialog.show();
        } else if (tabIndex == 1) {
            if (position >= zoneItems.size()) {
                return;
            }
            List<QItem> items = zoneItems.get(position);
            // The dialog receives the live row list; on confirm the returned list replaces it at
            // the same position, its first item is marked selected and the adapter is refilled
            // from the backing list.
            QueryZoneDialog zoneDialog = new QueryZoneDialog(getHostActivity(), items);
            zoneDialog.setListener(new QueryZoneDialog.QueryListener() {
                @Override
                public void onConfirm(QueryZoneDialog dialog, List<QItem> items) {
                    dialog.dismiss();
                    zoneItems.set(position, items);
                    items.get(0).setSelected(true);
                    listAdapter.clear();
                    listAdapter.addAll(zoneItems);
                }

                @Override
                public void onCancel(QueryZoneDialog dialog) {
                    dialog.dismiss();
                }
            });
            zoneDialog.show();
        } else if (tabIndex == 2) {
            if (position >= contItems.size()) {
                return;
            }
            List<QItem> items = contItems.get(position);
            QueryZoneDialog zoneDialog = new QueryZoneDialog(getHostActivity(), items);
            zoneDialog.setListener(new QueryZoneDialog.QueryListener() {
                @Override
                public void onConfirm(QueryZoneDialog dialog, List<QItem> items) {
                    dialog.dismiss();
                    contItems.set(position, items);
                    items.get(0).setSelected(true);
                    listAdapter.clear();
                    listAdapter.addAll(contItems);
                }

                @Override
                public void onCancel(QueryZoneDialog dialog) {
                    dialog.dismiss();
                }
            });
            zoneDialog.show();
        }
    }

    /**
     * Basic rows are sent as one name-to-value map, and each selected zone or contact row as its
     * own map; two basic rows with the same name leave only the later value. count is the number
     * of selected rows over all three tabs, and when it is 0 the loading is hidden, a tip is shown
     * and no request is made.
     */
    private void submitChanges() {
        showLoading();
        UploadBody body = new UploadBody();
        Map<String, String> client = new HashMap<>();
        int count = 0;
        for (List<QItem> items : clientItems) {
            QItem item = items.get(0);
            if (item != null && item.isSelected()) {
                count++;
                client.put(item.getName(), item.getValue());
            }
        }
        body.setClient(client);

        List<Map<String, String>> zones = new ArrayList<>();
        for (List<QItem> items : zoneItems) {
            QItem item = items.get(0);
            // Selection is read from the first item only; every item of a selected row is sent
            // with it whatever its own flag.
            if (item != null && item.isSelected()) {
                count++;
                Map<String, String> zone = new HashMap<>();
                for (QItem itm : items) {
                    zone.put(itm.getName(), itm.getValue());
                }
                zones.add(zone);
            }
        }
        body.setZone(zones);

        List<Map<String, String>> conts = new ArrayList<>();
        for (List<QItem> items : contItems) {
            QItem item = items.get(0);
            if (item != null && item.isSelected()) {
                count++;
                Map<String, String> cont = new HashMap<>();
                for (QItem itm : items) {
                    cont.put(itm.getName(), itm.getValue());
                }
                conts.add(cont);
            }
        }
        body.setCont(conts);
        Gson gson = new Gson();
        String data = gson.toJson(body);
        logger.debug("提交修改项: " + data);

        if (count == 0) {
            hideLoading();
            showToast(getString(R.string.query_detail_submit_empty_tip));
            return;
        }

        // The JSON travels as a query parameter, so it is URL-encoded as UTF-8; if that throws, a
        // toast is shown and no request is made.
        String encode = null;
        try {
            encode = URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            showToast(getString(R.string.query_detail_submit_failed));
        }
        if (encode == null) {
            return;
        }

        // On success edit mode ends as when cancelling, except the add and submit controls become
        // GONE instead of INVISIBLE, and loadDetail replaces local state with the server's.
        // onFinish hides the loading shown at the start of submitChanges.
        new ApiRequest<Object>("/acw/report?type=clientdata&id=" + userId + "&data=" + encode) {
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
                editing = false;
                addButton.setVisibility(View.GONE);
                mSubmitTV.setVisibility(View.GONE);
                setToolbarRightText(getString(R.string.query_detail_right_edit));
                mMapTV.setVisibility(View.VISIBLE);
                mRecordTV.setVisibility(View.VISIBLE);
                mRepairTV.setVisibility(View.VISIBLE);
                showToast(getString(R.string.query_detail_submit_succeed));
                loadDetail();
            }
            @Override
            public void onFinish() {
                super.onFinish();
                hideLoading();
            }
            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                showToast(getString(R.string.query_detail_submit_failed));
            }
        }.execute();
    }

    // largest id by numeric value among the all-digit ids, starting from the given numeric id
    private static String maxNumericId(List<String> ids, String start) {
        // Callers pass start only after checking it is all digits, so parsing it as a BigInteger
        // cannot fail.
        String max = start;
        for (String id : ids) {
            // Non-numeric ids are skipped before parsing, and a numerically equal id does not
            // replace max: with start "2" and ids "02", "2" the result stays "2".
            if (id.matches("[0-9]+") && new BigInteger(id).compareTo(new BigInteger(max)) > 0) {
                max = id;
            }
        }
        return max;
    }

    // fields of the basic tab that cannot be edited by hand
    private boolean isEditableField(String name) {
        // A row without a name is not editable. Matching is exact, with no trimming or case
        // folding.
        return name != null &&
                !name.equals("用户编号") &&
                !name.equals("防区号") &&
                !name.equals("联系人序号") &&
                !name.equals("保修截止日期") &&
                !name.equals("管理费终止日期") &&
                !name.equals("42代码") &&
                !name.equals("分中心") &&
                !name.equals("主机编号") &&
                !name.equals("分区布防") &&
                !name.equals("视频") &&
                !name.equals("设备属性");
    }
}
