/*
 * Hosts three config pages, for Wi-Fi, network and center, in a ViewPager2 under a tab indicator,
 * and keeps the selected tab and page in step both ways. initTabs runs from onActivityCreated; it
 * builds the tab labels and a fixed list of page fragments that the adapter hands out by position.
 * On resume, if fine-location permission is missing and no helper exists yet, it requests the
 * permission through a helper kept in a field, so onRequestPermissionsResult can forward the
 * answer.
 */
package com.welnonor.smartalarm.lan;

import lib.common.base.permission.PermissionCallback;
import lib.common.base.permission.PermissionHelper;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.drasatia.frame.widget.TabIndicatorView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigDeviceFragment extends BaseFragment {

    @BindView(R.id.tb_config_device)
    BaseToolBar mToolbar;
    @BindView(R.id.vp_config_device)
    ViewPager2 mViewPager;
    @BindView(R.id.tab_config_device)
    TabIndicatorView<String> mTabIndicatorView;

    /**
     * Created at most once per fragment instance, by onResume.
     */
    private PermissionHelper permissionRequester;

    private void initTabs() {
        // The label order must match the fragment order below, because a tab's index is used as
        // the page index.
        List<String> labels = Arrays.asList(
                getString(R.string.config_device_tab_wifi),
                getString(R.string.config_device_tab_network),
                getString(R.string.config_device_tab_center)
        );
        mTabIndicatorView.setTabs(labels);
        mTabIndicatorView.setOnItemClickListener(new TabIndicatorView.OnTabSelectListener<String>() {
            @Override
            public String getItemText(String text) {
                return text;
            }

            @Override
            public void onItemClick(int position, String s) {
                // Tab click moves the pager; the page callback below moves the tab back, so both
                // stay on the same index.
                mViewPager.setCurrentItem(position);
            }
        });

        // The page instances are made once here, and the adapter returns these same objects rather
        // than creating new ones.
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new ConfigWifiFragment());
        fragments.add(new ConfigNetworkFragment());
        fragments.add(new ConfigCenterFragment());
        // The adapter is built on this fragment's child manager, so the pages go with this fragment.
        FragmentStateAdapter adapter = new ConfigFragmentAdapter(this, fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Also updates the tab when the user swipes, not only when a tab is tapped.
                mTabIndicatorView.setChecked(position);
            }
        });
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setToolbarTitle(getString(R.string.config_device_title));
        initTabs();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_config_device, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once a helper exists, later resumes with the permission still missing do not ask again.
        if (!PermissionHelper.hasPermission(this.getHostActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (permissionRequester == null) {
                permissionRequester = new PermissionHelper(this);
                permissionRequester
                        .setCallback(new PermissionCallback() {
                            @Override
                            public String getPermission() {
                                return Manifest.permission.ACCESS_FINE_LOCATION;
                            }

                            @Override
                            public void onResult(boolean isSucceed) {
                                // A denial only shows a hint; a grant needs no further action
                                // here.
                                if (!isSucceed) {
                                    showToast(getString(R.string.config_device_local_permission_tip));
                                }
                            }
                        })
                        .request(this.getHostActivity());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester != null) {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }


    /**
     * Serves the prebuilt page list by position; getItemCount is the list size (three here), so
     * the pager never asks for a position past the list.
     */
    private static class ConfigFragmentAdapter extends FragmentStateAdapter {

        private List<BaseFragment> fragments;

        public ConfigFragmentAdapter(@NonNull FragmentActivity fragmentActivity, List<BaseFragment> fragmentList) {
            super(fragmentActivity);
            this.fragments = fragmentList;
        }

        public ConfigFragmentAdapter(@NonNull Fragment fragment, List<BaseFragment> fragmentList) {
            super(fragment);
            this.fragments = fragmentList;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the same instance for a position on every call, taken from the list passed
            // in.
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
