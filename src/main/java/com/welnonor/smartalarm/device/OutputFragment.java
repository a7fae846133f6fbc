/*
 * Lists a device's outputs with their on or off state and lets the user switch them.
 * onActivityCreated creates the adapter. Each onResume then re-reads the device from the cache,
 * rebuilds the list from synced JSON variables and pushes a status request, and ThingsChange
 * events for the same id rebuild the list again. Switching sends either an action with a time or a
 * reset with a password, each entered in a dialog, then asks for status: once after an action,
 * several times through the shared ProgressTimer after a reset. onStop cancels that timer.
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

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.entity.ThingsChange;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.frame.device.EventTracker;
import com.welnonor.smartalarm.frame.service.entity.output.Output;
import com.welnonor.smartalarm.frame.service.entity.things.Things;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.view.PasswordDialog;
import com.welnonor.smartalarm.util.ProgressTimer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OutputFragment extends BaseFragment {

    @BindView(R.id.tb_output_list)
    BaseToolBar mToolbar;
    @BindView(R.id.tv_output_refresh)
    AppCompatTextView mRefreshTV;
    @BindView(R.id.lv_output_list)
    ListView mListView;
    @BindView(R.id.view_output_list_empty)
    View emptyView;

    /**
     * Created once in initAdapter; refreshOutputList replaces its whole content on every refresh.
     */
    private BaseListAdapter<Output> adapter;
    /**
     * Re-read in onResume and on matching change events; while it is null, commands are refused
     * and the list comes out empty.
     */
    private Things things;
    private String deviceTid;

    /**
     * Refuses when the device is missing or the app permission lacks control; otherwise a state of
     * 0 leads to the time dialog and any other state to the password dialog.
     */
    private void toggleOutput(Output output) {
        if (things == null) {
            showToast(getString(R.string.device_zone_things_null));
            return;
        }

        if (!getAppConfig().getPermission().canControl) {
            showToast(getString(R.string.device_detail_no_permissions));
            return;
        }

        if (output.getStat() == 0) { // 开
            sendCommandWithTime("output-action," + output.getOutput());
        } else {
            sendCommandWithPassword("output-reset," + output.getOutput());
        }
    }

    private void loadOutputs() {
        initAdapter();
    }

    /**
     * Reads one of two JSON shapes chosen by part id. For "1001", "1002" and "1005" the relay
     * variable maps output names to integer states, so {"1":0,"2":1} gives Output("1",0) and
     * Output("2",1). For "2000" the outputs variable maps names to objects parsed as Output, and
     * the key is written into each as its name. Any other part id, or missing JSON, yields an
     * empty list and the empty view.
     */
    private void refreshOutputList() {
        List<Output> outputList = new ArrayList<>();

        if (things != null && (things.getPartId().equals("1001") || things.getPartId().equals("1002") || things.getPartId().equals("1005"))) {
            String outputStr = ThingsSDK.getSyncVar(deviceTid, "sessions.1.runtime.pnl.relay");
            if (!TextUtils.isEmpty(outputStr) && !TextUtils.isEmpty(outputStr)) {
                Gson gson = new Gson();
                Map<String, Integer> outputMap = gson.fromJson(outputStr, new TypeToken<Map<String, Integer>>() {
                }.getType());
                if (outputMap != null) {
                    for (String key : outputMap.keySet()) {
                        int stat = outputMap.get(key);
                        outputList.add(new Output(key, stat));
                    }
                }
            }
        } else if (things != null && things.getPartId().equals("2000")) {
            String outputStr = ThingsSDK.getSyncVar(deviceTid, "sessions.1.runtime.outputs");

            if (!TextUtils.isEmpty(outputStr)) {
                Gson gson = new Gson();
                Map<String, Output> outputMap = gson.fromJson(outputStr, new TypeToken<Map<String, Output>>() {
                }.getType());

                if (outputMap != null) {
                    for (String key : outputMap.keySet()) {
                        Output output = outputMap.get(key);
                        output.setOutput(key);
                        outputList.add(output);
                    }
                }
            }
        }

        // Clearing before adding replaces the rows instead of appending; the adapter must already
        // exist, which onActivityCreated ensures before onResume.
        adapter.clear();
        adapter.addAll(outputList);
    }

    /**
     * The id is stored under "param", the key onCreate reads back.
     */
    public static OutputFragment newInstance(String tid) {
        OutputFragment fragment = new OutputFragment();
        Bundle bundle = new Bundle();
        bundle.putString("param", tid);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Part "2000" is asked with "cmd,get,status,all" and every other part with "cmd,query"; for id
     * "A1" the latter is "A1,,cmd,query".
     */
    private void requestStatus() {
        if (things == null) {
            return;
        }
        if (things.getPartId().equals("2000")) {
            ThingsSDK.pushMessage(deviceTid + ",,cmd,get,status,all", "im");
        } else {
            ThingsSDK.pushMessage(deviceTid + ",,cmd,query", "im");
        }
    }

    /**
     * ProgressTimer runs with period 5000 on the computation scheduler. While the tick value is
     * below 3 each tick pushes a status request, and the first tick at 3 or more cancels the
     * timer. The timer is static and shared, so onStop's cancel also stops it.
     */
    private void pollStatus() {
        ProgressTimer.start(io.reactivex.schedulers.Schedulers.computation(), 5000, new ProgressTimer.TimerListener() {
            @Override
            public void onTick(long second) {
                if (second < 3) {
                    requestStatus();
                } else {
                    ProgressTimer.cancel();
                }
            }
        });
    }

    /**
     * Each row shows "closed" on the away colour with an "open" control when the state is 0, and
     * the reverse otherwise; the control's label names the opposite of the current state.
     */
    private void initAdapter() {
        adapter = new BaseListAdapter<Output>(getHostContext(), new ArrayList<>(), R.layout.item_output_list) {
            @Override
            public void convert(ViewHolder2 holder, Output output, int i) {
                TextView titleTV = (TextView) holder.getView(R.id.tv_item_output_list_title);
                TextView timeTV = (TextView) holder.getView(R.id.tv_item_output_list_time);
                TextView statusTV = (TextView) holder.getView(R.id.tv_item_output_list_status);
                TextView controlTV = (TextView) holder.getView(R.id.tv_item_output_list_control);

                titleTV.setText(String.format("%s%s", getString(R.string.output_refresh_item_title), output.getOutput()));

                if (output.getStat() == 0) { // 关
                    statusTV.setBackgroundColor(getResources().getColor(R.color.device_state_away));
                    statusTV.setText(getString(R.string.output_refresh_item_close));
                    controlTV.setText(getString(R.string.output_refresh_item_open));
                } else {
                    statusTV.setBackgroundColor(getResources().getColor(R.color.device_state_open));
                    statusTV.setText(getString(R.string.output_refresh_item_open));
                    controlTV.setText(getString(R.string.output_refresh_item_close));
                }

                // Set on every bind, because recycled rows must point at the output they now show.
                controlTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleOutput(output);
                    }
                });
            }
        };

        // Links the list to the empty view, so it appears whenever the adapter has no rows.
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(adapter);
    }

    /**
     * Confirm dismisses and sends without checking the input, unlike the time dialog. For id "A1",
     * output "2" and password "1234" the message is "A1,,cmd,output-reset,2,1234", after which
     * status is polled.
     */
    private void sendCommandWithPassword(final String subCmd) {
        new PasswordDialog(getHostContext(),
                true,
                getString(R.string.output_dialog_close_tip))
                .setListener(new PasswordDialog.PasswordDialogListener() {
                    @Override
                    public void onConfirm(PasswordDialog dialog, String password) {
                        dialog.dismiss();
                        ThingsSDK.pushMessage(deviceTid + ",,cmd," + subCmd + "," + password, "im");
                        showToast(getString(R.string.output_cmd_send_succeed));
                        pollStatus();
                    }

                    @Override
                    public void onCancel(PasswordDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * An empty time keeps the dialog open with a toast. Otherwise the message is, for example,
     * "A1,,cmd,output-action,2,30", followed by a single status request and no polling.
     */
    private void sendCommandWithTime(final String subCmd) {
        new PasswordDialog(getHostContext(),
                getString(R.string.output_dialog_input_time_tip),
                false,
                true)
                .setListener(new PasswordDialog.PasswordDialogListener() {
                    @Override
                    public void onConfirm(PasswordDialog dialog, String time) {
                        if (TextUtils.isEmpty(time)) {
                            showToast(getString(R.string.output_dialog_input_empty_tip));
                        } else {
                            dialog.dismiss();
                            ThingsSDK.pushMessage(deviceTid + ",,cmd," + subCmd + "," + time, "im");
                            showToast(getString(R.string.output_cmd_send_succeed));
                            requestStatus();
                        }
                    }

                    @Override
                    public void onCancel(PasswordDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_output, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            deviceTid = getArguments().getString("param");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setToolbarTitle(getString(R.string.output_title));

        loadOutputs();
        EventTracker.getInstance().track(216);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume so a device that was added or changed while the screen was away
        // is picked up.
        things = ThingsManager.getInstance().getThingsCache().get(deviceTid);

        mRefreshTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStatus();
            }
        });

        // Shows the cached state at once, then asks the device for fresh status; the reply path is
        // not handled in this method.
        refreshOutputList();
        requestStatus();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops any status polling once the fragment is no longer visible.
        ProgressTimer.cancel();
    }

    @Override
    public void onEventMain(ThingsChange event) {
        super.onEventMain(event);

        // Ignores changes to other devices and does nothing while deviceTid is null.
        if (deviceTid != null && deviceTid.equals(event.getTid())) {
            things = ThingsManager.getInstance().getThingsCache().get(deviceTid);
            refreshOutputList();
        }
    }
}
