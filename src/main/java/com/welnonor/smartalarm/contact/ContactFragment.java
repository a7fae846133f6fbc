package com.welnonor.smartalarm.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.welnonor.smartalarm.MainActivity;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.ThingsChange;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.core.util.MessageCountUtils;
import com.welnonor.smartalarm.frame.core.device.DeviceManager;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.service.entity.Message;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.adapter.recycler.CommonAdapter;
import com.drasatia.frame.adapter.recycler.MultiAdapter;
import com.drasatia.frame.adapter.recycler.ViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactFragment extends BaseFragment {
    private CommonAdapter<Things> mAdapter;
    private int mContactType;

    @BindView(R.id.tb_contact)
    BaseToolBar mToolbar;
    @BindView(R.id.et_contact_search)
    EditText mEditText;
    @BindView(R.id.iv_contact_search)
    ImageView mSearchIV;
    @BindView(R.id.root_contact_layout)
    ConstraintLayout mConstraintLayout;
    @BindView(R.id.rg_contact)
    RadioGroup mRadioGroup;
    @BindView(R.id.rv_contact)
    RecyclerView mRecyclerView;

    public ContactFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(ThingsChange thingsChange) {
        if (thingsChange == null) return;

        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            final String tid = mAdapter.getItem(i).getTid();
            if (tid.equals(thingsChange.getTid())) {
                if (thingsChange.getType() == 1) {
                    Things things = ThingsManager.getInstance().getThingsCache().get(tid);
                    mAdapter.setItem(things, i);
                } else if (thingsChange.getType() == 2) {
                    mAdapter.removeItem(i);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //init toolbar
        setToolbarTitle(getString(R.string.contact_title));

        //init view and related logic
        initViews();
        EventTracker.getInstance().track(801);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        //search
        mSearchIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
            }
        });

        //radio group
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_contact_user) {
                    mContactType = 0;
                    refreshList();
                } else if (checkedId == R.id.rb_contact_group) {
                    mContactType = 1;
                    refreshList();
                }
            }
        });

        //recycler view
        ArrayList<Things> thingsArrayList = new ArrayList<Things>();
        mAdapter = new CommonAdapter<Things>(getHostActivity(), thingsArrayList, R.layout.item_contact_list) {

            @Override
            protected void convert(ViewHolder holder, Things things, int position) {
                TextView avatarTV = holder.getView(R.id.tv_item_contact_avatar);
                TextView nameTV = holder.getView(R.id.tv_item_contact_name);
                String thingsName = DeviceManager.getInstance().getDisplayName(things);
                if (TextUtils.isEmpty(thingsName)) {
                    thingsName = things.getTid();
                }
                nameTV.setText(thingsName);
                avatarTV.setText(thingsName.substring(0, 1));

                if (things.isOnline()) {
                    avatarTV.setBackground(getResources().getDrawable(R.drawable.bg_login_avatar));
                    nameTV.setTextColor(getResources().getColor(R.color.text_title));
                } else {
                    avatarTV.setBackground(getResources().getDrawable(R.drawable.bg_login_avatar_offline));
                    nameTV.setTextColor(getResources().getColor(R.color.text_light));
                }

                //message count
                TextView tipCount = holder.getView(R.id.tv_item_contact_tip);
                int count = MessageCountUtils.getCount(getHostActivity(), things.getTid() + "unreadMessageCount");
                if (count > 0) {
                    tipCount.setVisibility(View.VISIBLE);
                    tipCount.setText("" + count);
                } else {
                    tipCount.setVisibility(View.INVISIBLE);
                }
            }
        };

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));

        //event of recycler view item
        mAdapter.setOnItemClickListener(new MultiAdapter.OnItemClickListener<Things>() {
            @Override
            public void onItemClick(ViewHolder viewHolder, Things things, int position) {
                MessageCountUtils.setCount(getHostActivity(), things.getTid() + "unreadMessageCount", 0);
                getHostActivity().switchFragment(ChatFragment.newInstance(things.getTid()), true);
            }
        });
    }

    /**
     * Refresh the recycler view, filtered by the search text.
     */
    private void refreshList() {

        List<Things> friendsList = new ArrayList<>();
        if (mContactType == 0) {
            friendsList = ThingsManager.getInstance().getThingsCache().getThingsByType("user");
        } else if (mContactType == 1){
            friendsList = ThingsManager.getInstance().getThingsCache().getThingsByType("group");
        }

        String searchStr = mEditText.getText().toString();

        if (!TextUtils.isEmpty(searchStr)) {
            Iterator<Things> iterator = friendsList.iterator();
            while (iterator.hasNext()) {
                Things item = iterator.next();
                if (item != null && DeviceManager.getInstance().getDisplayName(item) != null && !DeviceManager.getInstance().getDisplayName(item).contains(searchStr)) {
                    iterator.remove();
                }
            }
        }

        //recycler view
        mAdapter.clear();
        mAdapter.addItems(friendsList);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshList();

    }

    @Override
    public void onReload() {
        super.onReload();
        refreshList();
    }

    @Nullable
    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected boolean onMessageReceived(Message message) {
        if (getHostActivity() instanceof MainActivity) {
            ((MainActivity) getHostActivity()).onMessageReceived(message);
        }

        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            final String tid = mAdapter.getItem(i).getTid();
            if (tid.equals(message.getTo())) {
                final int index = i;
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Things things = ThingsManager.getInstance().getThingsCache().get(tid);
                        mAdapter.setItem(things, index);
                    }
                });
            }
        }

        return false;
    }


}
