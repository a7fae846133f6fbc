/*
 * Shows alarm devices in a list with two modes: devices held by LocalDeviceRepository, and devices
 * discovered on the local network through DeviceEventBus. Both sources reach the UI through one
 * Handler. A repository load posts message 300, and each raw discovery string from onRawMessage
 * posts message 1000, which is parsed with Gson and appended if its MAC is new. The devices field
 * holds every device of the current mode, while the adapter shows either all of them or a search
 * subset. Search therefore reads from devices and writes only to the adapter. Tapping a row opens
 * LANInfoFragment for that device.
 */
package com.welnonor.smartalarm.lan;

import lib.common.core.thread.BackgroundTaskRunner;
import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.data.LocalDeviceRepository;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.lan.entity.LANDevice;
import com.welnonor.smartalarm.lan.entity.LANInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class LANFragment extends BaseFragment implements DeviceEventBus.DeviceEventListener {
    @BindView(R.id.tb_lan)
    BaseToolBar mToolbar;

    @BindView(R.id.tv_lan_tip)
    TextView mTipTV;

    @BindView(R.id.tv_lan_local_ip)
    TextView mLocalIpTV;

    @BindView(R.id.lv_lan)
    ListView mListView;

    @BindView(R.id.et_lan_search)
    EditText mSearchET;

    /**
     * Full device list of the current mode. searchDevice filters from here, so this list must
     * change together with the adapter whenever devices are added or the mode changes.
     */
    private final List<LANDevice> devices = new ArrayList<>();

    private BaseListAdapter<LANDevice> adapter;

    // 0: own devices, 1: devices found on the local network
    private int mode = 0;

    /**
     * Walks every network interface and each of its addresses, and returns the first non-loopback
     * IPv4 address in enumeration order. Returns null when there is none or when enumeration
     * throws SocketException.
     */
    private String getLocalIp() {
        try {
            for (Enumeration<NetworkInterface> mEnumeration = NetworkInterface
                    .getNetworkInterfaces(); mEnumeration.hasMoreElements(); ) {
                NetworkInterface intf = mEnumeration.nextElement();
                for (Enumeration<InetAddress> enumIPAddr = intf
                        .getInetAddresses(); enumIPAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIPAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onConnectionChanged() {
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Registers for discovery events, which onDestroy unregisters. Attaches an adapter that starts
     * empty and is filled later by the handler or by search.
     */
    private void initListView() {
        DeviceEventBus.getInstance().register(this);
        adapter = new BaseListAdapter<LANDevice>(getHostActivity(), new ArrayList<>(), R.layout.item_lan_device) {
            @Override
            protected void convert(ViewHolder2 holder, LANDevice item,
                                   int position) {
                if (item != null) {
                    String tid = item.getTid();
                    // Row label is the 1-based position plus the name, or the tid when the name is
                    // empty. For example, position 0 with an empty name and tid "T1" gives "1
                    // T1".
                    holder.setText(R.id.tv_item_lan_tid, position + 1 + "  " + (!TextUtils.isEmpty(item.getName()) ? item.getName() : tid));
                    holder.setText(R.id.tv_item_lan_model, item.getModel());
                    holder.setText(R.id.tv_item_lan_address,
                            getString(R.string.lan_device_address) + " " + item.getAddress() + "   " + getString(R.string.lan_device_port) + item.getHttpPort());
                }
            }
        };
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> onDeviceClicked(parent, view, position, id));
    }

    private void onDeviceClicked(AdapterView<?> parent, View view, int position,
                                 long id) {
        // The position indexes the adapter, which may hold only a search subset, so the item is
        // read from the adapter and not from devices.
        LANDevice item = adapter.getItem(position);
        if (item != null) {
            getHostActivity().switchFragment(LANInfoFragment.newInstance(item), true);
        }
    }

    private void onMineClicked(View v) {
        switchToMineMode();
    }

    private void onLocalClicked(View v) {
        switchToLocalMode();
    }

    /**
     * Invoked through BackgroundTaskRunner. The repository result is not applied here but posted
     * as message 300, so both lists change only where the handler runs.
     */
    private void loadLocalDevices() {
        List<LANDevice> localDevices = LocalDeviceRepository.getInstance().getDevices(getActivity());
        Message message = handler.obtainMessage();
        message.obj = localDevices;
        message.what = 300;
        handler.sendMessage(message);
    }

    private void clearDevices() {
        devices.clear();
        adapter.clear();

        // Discovery is restarted after both lists are emptied; each answer arrives later through
        // onRawMessage.
        DeviceEventBus.getInstance().startSearch();
    }

    /**
     * Local mode clears the search text and gives the right toolbar label the theme colour. The
     * list is then rebuilt from scratch by discovery.
     */
    private void switchToLocalMode() {
        mSearchET.setText(null);
        mode = 1;
        mToolbar.getVSLeftTextView().setTextColor(
                getResources().getColor(R.color.text_title));
        mToolbar.getVSRightTextView().setTextColor(
                getResources().getColor(R.color.theme_color));

        clearDevices();
    }

    private void switchToMineMode() {
        mSearchET.setText(null);
        mode = 0;
        mToolbar.getVSLeftTextView().setTextColor(
                getResources().getColor(R.color.theme_color));
        mToolbar.getVSRightTextView().setTextColor(
                getResources().getColor(R.color.text_title));

        // The loading indicator is hidden when message 300 is handled, whatever the mode is by
        // then.
        showLoading();

        BackgroundTaskRunner.getInstance().execute(() -> loadLocalDevices());
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads the own-device list only in mode 0; in local mode the discovered list is kept as
        // it is.
        if (mode == 0) {
            switchToMineMode();
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DeviceEventBus.getInstance().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar's stub views must be inflated before any getVS...TextView call below. The
        // left label selects mode 0 and the right label selects mode 1.
        mToolbar.inflateVsViews();
        mToolbar.getVSCenterTextView().setVisibility(View.GONE);
        mToolbar.getVSLeftTextView().setText(getString(R.string.lan_title_mine));
        mToolbar.getVSRightTextView().setText(getString(R.string.lan_title_local));
        mToolbar.getVSLeftTextView().setOnClickListener(v -> onMineClicked(v));
        mToolbar.getVSRightTextView().setOnClickListener(v -> onLocalClicked(v));

        // Runs after the toolbar setup and needs mListView to be bound already.
        initListView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lan, container, false);
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getLocalIp may return null, which String.format writes as "null".
        mLocalIpTV.setText(String.format("%s %s", getString(R.string.lan_title_ip), getLocalIp()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the own-device list and sets mode back to 0, even if local mode was
        // shown before.
        switchToMineMode();
    }

    @OnClick(R.id.iv_lan_search)
    void searchDevice() {
        String condition = mSearchET.getText().toString();
        // An empty query restores the full list of the current mode by reloading or rediscovering
        // it, not by copying from devices.
        if (TextUtils.isEmpty(condition)) {
            if (mode == 0) {
                switchToMineMode();
            } else if (mode == 1) {
                switchToLocalMode();
            }
        } else {
            List<LANDevice> searchDevices = new ArrayList<>();
            for (LANDevice device : devices) {
                if (device != null) {
                    String model = device.getModel();
                    String tid = device.getTid();
                    // Case-insensitive substring match on model or tid; for example, the query
                    // "ab" matches model "XAB-1". A null field never matches.
                    if ((model != null && model.toUpperCase().contains(condition.toUpperCase())) || (tid != null && tid.toUpperCase().contains(condition.toUpperCase()))) {
                        searchDevices.add(device);
                    }
                }
            }
            adapter.clear();
            adapter.addAll(searchDevices);
        }
        // The count is read from the adapter, so after a search it is the number of matches.
        mTipTV.setText(String.format("%s %d", getString(R.string.lan_device_count), adapter.getCount()));
    }

    /**
     * Created at field initialisation with no explicit Looper, so it uses the looper of the thread
     * that builds the fragment. Repository results and discovery messages are both applied to the
     * lists here.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Discovery messages are dropped unless local mode is active, so answers that arrive
            // after switching to mode 0 never mix into the own-device list.
            if (msg.what == 1000 && mode == 1) {
                try {
                    String raw = (String) msg.obj;
                    LANInfo info = new Gson().fromJson(raw, LANInfo.class);
                    if (info != null && info.getMethod() != null) {
                        if (info.getMethod().equalsIgnoreCase("DeviceInfo") && info.getParam() != null) {
                            // The port test accepts every non-null port except "80". For example,
                            // "2400" and "8080" pass, while "80" is skipped.
                            if (info.getParam().getHttpPort() != null && ("2400".equals(info.getParam().getHttpPort()) || !"80".equals(info.getParam().getHttpPort()))) {
                                boolean found = false;
                                for (LANDevice device : devices) {
                                    // Duplicates are detected by MAC address, so repeated answers
                                    // from one device add it only once.
                                    if (device != null && device.getMac().equals(info.getMac())) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (!found) {
                                    LANDevice localDevice = new LANDevice(info);
                                    devices.add(localDevice);
                                    adapter.add(localDevice);
                                    mTipTV.setText(String.format("%s %d", getString(R.string.lan_device_count), adapter.getCount()));
                                }
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 300) {
                hideLoading();

                // Applied only in mode 0. It replaces both lists with the repository result.
                if (mode == 0) {
                    List<LANDevice> localDevices = (List<LANDevice>) msg.obj;
                    devices.clear();
                    adapter.clear();
                    devices.addAll(localDevices);
                    adapter.addAll(localDevices);
                    mTipTV.setText(String.format("%s %d", getString(R.string.lan_device_count), adapter.getCount()));
                }
            }
            // Returning false also lets the Handler's own handleMessage run.
            return false;
        }
    });

    /**
     * Empty payloads are ignored. Others are posted as message 1000, so parsing and list changes
     * happen on the handler's thread, not on the caller's.
     */
    @Override
    public void onRawMessage(String raw) {
        logger.debug(raw);
        if (TextUtils.isEmpty(raw)) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = 1000;
        message.obj = raw;
        handler.sendMessage(message);
    }
}
