/*
 * Fetches a list of InspectApply records from the server for one process type, shows them in a
 * searchable list and opens a detail screen when a row is tapped. onCreate reads fType and
 * processName from the arguments that newInstance stored. onActivityCreated sets up the toolbar,
 * resets the filters and builds the adapter in initList, then sends one tracking event. Every
 * onResume calls loadApplyList, which joins the URL-encoded filters into a query string and
 * replaces the rows on success. The search dialog overwrites five filter fields and reloads, so
 * those filters last until initList runs again.
 */
package com.welnonor.smartalarm.inspect;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.inspect.InspectApply;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.SearchDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class InspectApplyFragment extends BaseFragment {

    @BindView(R.id.tb_inspect_apply_list)
    BaseToolBar mToolbar;
    @BindView(R.id.lv_inspect_apply_list)
    ListView mListView;

    /**
     * Picks the tracking event and is passed on to the detail screen.
     */
    private int fType;
    /**
     * Sent as the type query parameter after URL encoding.
     */
    private String processName;
    /**
     * Created in initList; loadApplyList and onItemClick both use it, so initList has to run
     * before either of them.
     */
    private BaseListAdapter<InspectApply> adapter;

    /**
     * Query filters are stored already URL-encoded so loadApplyList can join them without more
     * escaping; an empty string sends the parameter with no value, as in &reqId=.
     */
    private String username;
    private String userId;
    private String reqId;
    private String status;
    private String name;
    private String address;
    private String contact;
    private String reqTime;

    //newInstance constructor for creating fragment with arguments
    public static InspectApplyFragment newInstance(int fType, String processName) {
        // The arguments bundle survives re-creation of the fragment, and onCreate reads both
        // values back from it under the same keys.
        InspectApplyFragment fragment = new InspectApplyFragment();
        Bundle args = new Bundle();
        args.putInt("fType", fType);
        args.putString("processName", processName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their defaults: fType 0 and processName null. A
        // missing fType key also gives 0, because getInt defaults to 0.
        if (getArguments() != null) {
            fType = getArguments().getInt("fType");
            processName = getArguments().getString("processName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_inspect_apply, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.task_apply_list_title));
        setToolbarRightIcon(R.drawable.ic_toolbar_search);
        setToolbarRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
        // Must run before onResume's loadApplyList, because it creates the adapter and sets the
        // filter fields that the query string uses.
        initList();

        // Each fType from 0 to 5 sends its own event code once each time the view is created; any
        // other value sends nothing.
        if (fType == 2) {
            EventTracker.getInstance().track(1103);
        } else if (fType == 5) {
            EventTracker.getInstance().track(1203);
        } else if (fType == 0) {
            EventTracker.getInstance().track(1303);
        } else if (fType == 1) {
            EventTracker.getInstance().track(1403);
        } else if (fType == 3) {
            EventTracker.getInstance().track(1503);
        } else if (fType == 4) {
            EventTracker.getInstance().track(1603);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from the detail screen, and reuses whatever
        // filters are set at that moment.
        loadApplyList();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    /**
     * Resets every filter to an empty string, so a newly created view starts without the filters
     * of an earlier search.
     */
    private void initList() {
        username = "";
        userId = "";
        reqId = "";
        status = "";
        name = "";
        address = "";
        contact = "";
        reqTime = "";
        // The logged-in user name is the only filter set from app state. If it is empty, the
        // username parameter is sent blank.
        String username0 = getAppConfig().getUserName();
        if (!TextUtils.isEmpty(username0)) {
            try {
                // UTF-8 is a charset that every Java platform must support, so the catch is not
                // expected to run.
                username = URLEncoder.encode(username0, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Starts with an empty list; rows arrive only when loadApplyList succeeds.
        adapter = new BaseListAdapter<InspectApply>(getHostActivity(), new ArrayList<InspectApply>(), R.layout.item_inspect_apply_list) {
            @Override
            protected void convert(ViewHolder2 h, InspectApply item, int position) {
                h.setText(R.id.tv_item_inspect_apply_list_id, item.getId());
                h.setText(R.id.tv_item_inspect_apply_list_status, item.getStatus());
                // Builds one block of five lines. Each line is a label from a string resource
                // followed directly by a value, and the lines are joined with newlines.
                h.setText(R.id.tv_item_inspect_apply_list_content, InspectApplyFragment.this.getString(R.string.task_apply_list_user_id) + item.getUserId() + "\n" +
                        InspectApplyFragment.this.getString(R.string.task_apply_list_name) + item.getName() + "\n" +
                        InspectApplyFragment.this.getString(R.string.task_apply_list_address) + item.getAddress() + "\n" +
                        InspectApplyFragment.this.getString(R.string.task_apply_list_duty) + item.getOnDuty() + "\n" +
                        InspectApplyFragment.this.getString(R.string.task_apply_list_time) + item.getReqTime()
                );
            }
        };
        mListView.setAdapter(adapter);
        // Forwards the tap to onItemClick, which uses position as the adapter index.
        mListView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    private void onItemClick(AdapterView parent, View view, int position, long id) {
        // Opens the detail screen for the tapped row's id and passes fType and processName along,
        // so the detail screen works under the same type.
        InspectApply item = adapter.getItem(position);
        getHostActivity().switchFragment(InspectApplyDetailFragment.newInstance(item.getId(), fType, processName), true);
    }

    private void search() {
        // Each search replaces userId, reqId, name, address and contact; username, status and
        // reqTime keep their current values.
        new SearchDialog(getHostActivity()).setOnSearchListener(new SearchDialog.OnSearchListener() {
            @Override
            public void onSearch(String userId0, String reqId, String name, String address, String contact) {
                try {
                    // Encoding turns a space into a plus sign, so a search for "a b" is stored as
                    // a+b.
                    userId = URLEncoder.encode(userId0, "UTF-8");
                    InspectApplyFragment.this.reqId = URLEncoder.encode(reqId, "UTF-8");
                    InspectApplyFragment.this.name = URLEncoder.encode(name, "UTF-8");
                    InspectApplyFragment.this.address = URLEncoder.encode(address, "UTF-8");
                    InspectApplyFragment.this.contact = URLEncoder.encode(contact, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Reloads at once with the new filters instead of waiting for the next resume.
                loadApplyList();
            }
        }).show();
    }

    private void loadApplyList() {
        // Stays empty if encoding fails, and the type parameter is then sent blank.
        String processName0 = "";
        try {
            processName0 = URLEncoder.encode(processName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // With processName "x", username "u" and no search, this gives
        // /acm/req-dev-list?type=x&username=u&status=&reqId=&reqTime=&userId=&name=&address=&contact=.
        // Only initList assigns status and reqTime, so they are always sent empty.
        String cmd = "/acm/req-dev-list?type=" + processName0 + "&username=" + username + "&status=" + status + "&reqId=" + reqId + "&reqTime=" + reqTime + "&userId=" + userId + "&name=" + name + "&address=" + address + "&contact=" + contact;
        logger.debug("loadApplyListData cmd: " + cmd);
        new ApiRequest<List<InspectApply>>(cmd) {
            @Override
            public void onStart() {
                super.onStart();
                // The loading indicator is shown in onStart and hidden in onFinish, so it brackets
                // the request.
                InspectApplyFragment.this.showLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                InspectApplyFragment.this.hideLoading();
            }

            @Override
            public void onSuccess(List<InspectApply> beans) {
                super.onSuccess(beans);
                // A null result leaves the current rows in place, while an empty list clears them.
                // Calling clear before addAll replaces the rows, so repeated loads do not
                // duplicate them.
                if (beans != null) {
                    adapter.clear();
                    adapter.addAll(beans);
                }
            }
        }.execute();
    }

    /**
     * onVisible, onInvisible and onStart only pass the call to the base class.
     */
    @Override
    public void onVisible() {
        super.onVisible();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
