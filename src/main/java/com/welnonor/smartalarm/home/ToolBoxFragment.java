/*
 * Shows the toolbox screen. It inflates fragment_tool_box and, once the activity exists, sets the
 * toolbar title and runs initViews; onResume and onStart only pass through to the base class.
 */
package com.welnonor.smartalarm.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;

/**
 * 工具箱
 */
public class ToolBoxFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tool_box, container, false);
    }

    /**
     * The title and views are set after super.onActivityCreated, so the base class's setup runs
     * first.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setToolbarTitle("工具箱");

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews() {

    }
}
