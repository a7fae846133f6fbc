/*
 * Lists the members of one group, chosen by the tid passed in the fragment arguments.
 * onActivityCreated looks up the group's Things in the cache and builds the list adapter, and each
 * onResume rebuilds the adapter's rows from the members map in that group's runtime detail. Each
 * row shows the member's name, or its tid when the name is empty, with the first character as an
 * avatar and colours that follow the member's own online state.
 */
package com.welnonor.smartalarm.contact;

import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.service.entity.things.Runtime.Members;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 功能描述：群组成员页面.
 */
public class GroupMemberFragment extends BaseFragment {

    @BindView(R.id.tb_group_member)
    BaseToolBar mToolbar;
    @BindView(R.id.lv_group_member)
    ListView mListView;
    /**
     * Created in setupAdapter during onActivityCreated, which runs before onResume, so
     * refreshMembers always finds it set.
     */
    private BaseListAdapter<Members> memberAdapter;

    // 群组对象
    private Things things;
    /**
     * Read from the "TID" argument in onCreate; stays null when the fragment has no arguments.
     */
    private String tid;

    /**
     * The "TID" key must match the one onCreate reads, or tid stays null and no group is found.
     */
    public static GroupMemberFragment newInstance(String tid) {
        GroupMemberFragment groupMemberFragment = new GroupMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TID", tid);
        groupMemberFragment.setArguments(bundle);
        return groupMemberFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            tid = getArguments().getString("TID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_member, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.chat_group_member_title));
        loadThings();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMembers();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    //加载群组对象
    private void loadThings() {
        // A tid missing from the cache leaves things null, and refreshMembers then adds no rows.
        things = ThingsManager.getInstance().getThingsCache().get(tid);
        setupAdapter();
    }

    //成员变化刷新
    private void refreshMembers() {
        // All three checks must pass; otherwise the rows already shown stay as they are.
        if (things != null && DeviceManager.getInstance().getDetail(things) != null && DeviceManager.getInstance().getDetail(things).getRuntime() != null) {
            Map<String, Members> members = DeviceManager.getInstance().getDetail(things).getRuntime().getMembers();
            // A null or empty members map keeps the previous rows instead of clearing them.
            if (members != null && members.size() > 0) {
                List<Members> list = new ArrayList<>();
                Members member;
                Set<String> keys = members.keySet();
                for (String key : keys) {
                    member = members.get(key);
                    // The map key is copied into the member, so convert can fall back to it for
                    // the name and use it to look up online state.
                    member.setTid(key);
                    list.add(member);
                }
                // Clear then addAll replaces every row; the row order follows the map's key
                // iteration order.
                memberAdapter.clear();
                memberAdapter.addAll(list);
            }
        }
    }

    //设置列表Adapter
    private void setupAdapter() {
        memberAdapter = new BaseListAdapter<Members>(getHostActivity(), new ArrayList<Members>(), R.layout.item_group_member_list) {
            @Override
            public void convert(ViewHolder2 holder, Members member, int position) {
                TextView tvAvatar = (TextView) holder.getView(R.id.tv_item_group_member_avatar);
                TextView tvName = (TextView) holder.getView(R.id.tv_item_group_member_name);
                String name = member.getName();
                if (TextUtils.isEmpty(name)) {
                    name = member.getTid();
                }
                tvName.setText(name);
                // The avatar is the first character of the shown name, e.g. "Kitchen" gives "K";
                // with no name the tid's first character is used.
                tvAvatar.setText(name.substring(0, 1));
                Things things= ThingsManager.getInstance().getThingsCache().get(member.getTid());
                // Online state comes from the member's own cache entry, not from the group's
                // Things object; a member missing from the cache shows as offline.
                if (things != null && things.isOnline()) {
                    tvAvatar.setBackground(getResources().getDrawable(R.drawable.bg_login_avatar));
                    tvName.setTextColor(getResources().getColor(R.color.text_title));
                } else {
                    tvAvatar.setBackground(getResources().getDrawable(R.drawable.bg_login_avatar_offline));
                    tvName.setTextColor(getResources().getColor(R.color.text_light));
                }
            }
        };
        mListView.setAdapter(memberAdapter);
    }
}
