/*
 * Shows one LAN device's basic and network details in two lists. It lets the user save the device
 * locally or remove it, reboot or reset it, change its IP settings, open its web page, or open the
 * video and record screens. Actions that need the device's channel list go through
 * requestPasswordThen, which uses a saved token or asks for credentials, then fetches the config
 * over HTTP. The handler then parses channels and runs the action carried in msg.arg1. Background
 * repository checks and HTTP callbacks post message codes to the handler instead of touching
 * views. channels stays null until a config fetch succeeds, and while null, actions go back
 * through the password step.
 */
package com.welnonor.smartalarm.lan;

import lib.common.core.thread.BackgroundTaskRunner;
import lib.frame.ui.adapter.list.BaseListAdapter;
import lib.frame.ui.adapter.list.ViewHolder2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;
import com.welnonor.smartalarm.frame.widget.NetworkDialog;
import com.welnonor.smartalarm.frame.widget.PasswordDialog;
import com.welnonor.smartalarm.home.WebFragment;
import com.welnonor.smartalarm.lan.entity.BasicInfo;
import com.welnonor.smartalarm.lan.entity.LANChannel;
import com.welnonor.smartalarm.lan.entity.LANDevice;
import com.welnonor.smartalarm.lan.entity.LANEth;
import com.welnonor.smartalarm.lan.entity.ModifyInfo;
import com.welnonor.smartalarm.data.LocalDeviceRepository;
import com.google.gson.Gson;
import com.drasatia.frame.widget.scroll.ScrollListView;

import http.HttpCall;
import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LANInfoFragment extends BaseFragment {

    /**
     * Posted by checkDeviceAdded once deviceAdded is settled, so the handler can switch the
     * add/remove buttons.
     */
    private static final int DEVICE_CHECKED = 100;

    /**
     * Result codes posted by fetchConfig; VERIFY_FAILED is the 401 case, FETCH_CONFIG_FAILED
     * covers network errors and any other non-200 status.
     */
    private static final int FETCH_CONFIG_FAILED = 301;
    private static final int VERIFY_FAILED = 302;
    private static final int FETCH_CONFIG_SUCCEED = 300;

    /**
     * Result codes posted by sendReset's callback; both only hide loading and show a toast.
     */
    private static final int RESET_REQUEST_FAILED = 1000;
    private static final int RESET_REQUEST_SUCCEED = 1001;

    /**
     * Pending-action codes; fetchConfig carries one in msg.arg1 and handleMenuAction runs it once
     * channels are parsed.
     */
    private static final int ACTION_ADD_DEVICE = 1;
    private static final int ACTION_VIDEO = 2;
    private static final int ACTION_RECORD = 3;
    private static final int ACTION_CONFIG_IP = 4;
    private static final int ACTION_REBOOT = 5;
    private static final int ACTION_RESET = 6;

    @BindView(R.id.ll_lan_info_detail)
    LinearLayout mLinearLayout;

    @BindView(R.id.tb_lan_info)
    BaseToolBar mToolbar;

    @BindView(R.id.lv_lan_info_basic)
    ScrollListView mBasicListView;

    @BindView(R.id.lv_lan_info_network)
    ScrollListView mNetworkListView;

    @BindView(R.id.tv_lan_info_add)
    TextView mAddTV;

    @BindView(R.id.tv_lan_info_remove)
    TextView mRemoveTV;

    private BaseListAdapter<BasicInfo> basicAdapter;
    private BaseListAdapter<BasicInfo> networkAdapter;

    /**
     * Read from the arguments in onCreate; checkDeviceAdded fills its id and token from the saved
     * copy, and fetchConfig sets or clears its token.
     */
    private LANDevice device;
    /**
     * When true, setupLists makes the detail layout invisible.
     */
    private boolean hidden;

    private NetworkDialog networkDialog;

    /**
     * Written on a background thread by checkDeviceAdded and read by the handler after
     * DEVICE_CHECKED arrives.
     */
    private boolean deviceAdded;

    /**
     * Built lazily with 8-second connect and read timeouts by whichever of sendReset or
     * fetchConfig runs first, then shared; onPause cancels its running calls.
     */
    private HttpClient httpClient;

    /**
     * Null means no config has been parsed yet or the last parse failed; an empty list means the
     * config held no "ch" channels.
     */
    private ArrayList<LANChannel> channels;

    /**
     * Built with no Looper, so messages run on the looper of the thread that creates the fragment.
     * Returning false lets Handler's own handleMessage run as well.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {

            if (msg.what == RESET_REQUEST_FAILED) {

                hideLoading();

                showToast(getString(R.string.lan_info_reset_failed));
            } else if (msg.what == RESET_REQUEST_SUCCEED) {

                hideLoading();

                showToast(getString(R.string.lan_info_reset_succeed));

            } else if (msg.what == FETCH_CONFIG_FAILED) {

                hideLoading();
                showToast(getString(R.string.lan_video_get_config_failed));

            } else if (msg.what == VERIFY_FAILED) {

                hideLoading();
                showToast(getString(R.string.lan_video_get_config_verify_failed));

            } else if (msg.what == FETCH_CONFIG_SUCCEED) {

                hideLoading();

                // The raw config body that fetchConfig read on the HTTP thread.
                String jsonStr = (String) msg.obj;

                parseChannels(jsonStr);

                // parseChannels sets channels to null only on a JSONException, so this toast marks
                // a malformed config; a config without channels still runs the action with an
                // empty list.
                if (channels == null) {
                    showToast(getString(R.string.lan_video_get_config_failed));
                } else {
                    handleMenuAction(msg.arg1);
                }

            } else if (msg.what == DEVICE_CHECKED) {

                // Only one of add or remove is shown at a time, matching whether the device is in
                // the local repository.
                if (deviceAdded) {

                    mAddTV.setVisibility(View.GONE);
                    mRemoveTV.setVisibility(View.VISIBLE);

                } else {

                    mAddTV.setVisibility(View.VISIBLE);
                    mRemoveTV.setVisibility(View.GONE);
                }
            }

            return false;
        }
    });

    /**
     * Runs the action that was waiting for a config fetch; by then channels is non-null and the
     * device token has been set.
     */
    private void handleMenuAction(int what) {

        if (what == ACTION_VIDEO) {

            getHostActivity().switchFragment(LANVideoFragment.newInstance(device, channels), true);

        } else if (what == ACTION_RECORD) {

            if (device != null) {

                getHostActivity().switchFragment(LANRecordListFragment.newInstance(device.getAddress(), channels, device.getTid()), true);
            }
        } else if (what == ACTION_REBOOT) {

            sendReboot();

        } else if (what == ACTION_RESET) {

            sendReset();

        } else if (what == ACTION_ADD_DEVICE) {

            // The text field is created here so the positive-button lambda can read the typed
            // name.
            EditText editText = new EditText(getHostActivity());

            editText.setHint(getString(R.string.lan_info_add_dialog_name_hint));

            new AlertDialog.Builder(getHostActivity())
                    .setTitle(getString(R.string.lan_info_add))
                    .setView(editText)
                    .setNegativeButton(getString(R.string.lan_info_add_dialog_cancel), (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setPositiveButton(getString(R.string.lan_info_add_dialog_confirm), (dialog, which) -> {

                        onAddNameConfirm(editText, dialog, which);

                    })
                    .show();

        } else if (what == ACTION_CONFIG_IP) {


            showNetworkDialog();
        }
    }

    /**
     * An empty name only shows the hint toast, and nothing is saved.
     */
    private void onAddNameConfirm(EditText editText, DialogInterface dialog, int which) {

        String name = editText.getText().toString();

        if (TextUtils.isEmpty(name)) {

            showToast(getString(R.string.lan_info_add_dialog_name_hint));

        } else {

            dialog.dismiss();

            // The name is set on the fragment's device object before it is stored, so the saved
            // entry carries this name.
            device.setName(name);

            LocalDeviceRepository.getInstance().add(getActivity(), device);

            // Hides add at once; refreshDeviceAsync then re-reads the repository and shows remove
            // through DEVICE_CHECKED.
            mAddTV.setVisibility(View.GONE);

            showToast(getString(R.string.lan_info_add_succeed));

            refreshDeviceAsync();
        }
    }

    /**
     * Repository reads and deletes run off the main thread; removeDevice then refreshes the
     * buttons itself.
     */
    private void removeDeviceInBackground() {

        BackgroundTaskRunner.getInstance().execute(this::removeDevice);
    }

    private void sendReset() {

        if (device != null) {

            String url = "http://" + device.getAddress() + ":" + device.getHttpPort() + "/api/device-operation?action=reset-to-default-all";

            logger.debug(url);

            HttpRequest httpRequest = new HttpRequest.Builder()
                    .url(url)
                    .get()
                    .build();

            // Lazily created here or in fetchConfig, whichever runs first.
            if (httpClient == null) {

                httpClient = new HttpClient.Builder()
                        .connectTimeout(8, TimeUnit.SECONDS)
                        .readTimeout(8, TimeUnit.SECONDS)
                        .build();
            }

            // Every path of the callback posts RESET_REQUEST_FAILED or RESET_REQUEST_SUCCEED, and
            // both hide this loading.
            showLoading();

            httpClient.newCall(httpRequest).enqueue(new HttpCallback() {
                @Override
                public void onFailure(@NonNull HttpCall call, @NonNull IOException e) {

                    handler.sendEmptyMessage(RESET_REQUEST_FAILED);
                }

                @Override
                public void onResponse(@NonNull HttpCall call, @NonNull HttpResponse response) {

                    // Only the status code is used, so the body is closed before checking it; any
                    // status other than 200 counts as failure.
                    response.close();

                    if (response.code() == 200) {

                        handler.sendEmptyMessage(RESET_REQUEST_SUCCEED);

                    } else {

                        handler.sendEmptyMessage(RESET_REQUEST_FAILED);
                    }
                }
            });
        }
    }

    private void sendReboot() {

        if (device != null) {

            // Built by string concatenation; for MAC value M the message is
            // {"method":"REBOOT","mac":"M"}. It goes over DeviceEventBus, not HTTP, so no loading
            // is shown.
            String json = "{\"method\":\"REBOOT\",\"mac\":\"" + device.getMac() + "\"}";

            DeviceEventBus.getInstance().send(json);

            showToast(getString(R.string.lan_info_cmd_send_tip));
        }
    }

    /**
     * With channels already fetched, the password step is skipped; otherwise reset runs after
     * fetchConfig succeeds, through handleMenuAction.
     */
    private void onResetConfirm(DialogInterface dialog, int which) {

        if (channels == null) {

            requestPasswordThen(ACTION_RESET);

        } else {

            sendReset();
        }
    }

    /**
     * Runs on a background thread from removeDeviceInBackground; devices are matched by tid, and
     * null entries or a null device are skipped.
     */
    private void removeDevice() {

        for (LANDevice d : LocalDeviceRepository.getInstance().getDevices(getActivity())) {

            if (d != null && device != null) {

                if (d.getTid() != null && d.getTid().equals(device.getTid())) {

                    // Deletes the fragment's device object rather than the matched entry d; the
                    // loop stops at the first tid match.
                    LocalDeviceRepository.getInstance().delete(getHostActivity(), device);
                    break;
                }
            }
        }

        // Re-checks the repository so the handler shows the add button again.
        refreshDeviceAsync();
    }

    /**
     * Runs on a background thread; deviceAdded is reset first so a device missing from the
     * repository reads as not added.
     */
    private void checkDeviceAdded() {

        deviceAdded = false;

        for (LANDevice d : LocalDeviceRepository.getInstance().getDevices(getActivity())) {

            if (d != null && device != null) {

                if (d.getTid() != null && d.getTid().equals(device.getTid())) {

                    // Copies the saved id and token onto the shown device; fetchConfig uses the id
                    // to store a new token and requestPasswordThen uses the token to skip the
                    // dialog.
                    device.setId(d.getId());
                    device.setToken(d.getToken());

                    deviceAdded = true;
                    break;
                }
            }
        }

        handler.sendEmptyMessage(DEVICE_CHECKED);
    }

    /* ==============================================
     * 通过Fragment参数初始化Fragment
     * ============================================== */
    public static LANInfoFragment newInstance(LANDevice device) {

        // The "Device" key must match the one read in onCreate.
        LANInfoFragment fragment = new LANInfoFragment();

        Bundle args = new Bundle();
        args.putSerializable("Device", device);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as newInstance but also stores the "hide" flag that setupLists uses to hide the detail
     * layout.
     */
    public static LANInfoFragment newInstanceWithHide(LANDevice device, boolean hide) {

        LANInfoFragment fragment = new LANInfoFragment();

        Bundle args = new Bundle();
        args.putSerializable("Device", device);
        args.putBoolean("hide", hide);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取Fragment传递过来的参数
        if (getArguments() != null) {
            // Both values stay at their defaults, null and false, when no arguments were set.
            device = (LANDevice) getArguments().getSerializable("Device");
            hidden = getArguments().getBoolean("hide");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_lan_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setToolbarTitle(getString(R.string.lan_info_title));

        // Fills both lists from the device passed in the arguments.
        setupLists();
    }

    /**
     * Removal needs no password or config; it only touches the local repository.
     */
    private void onRemoveConfirm(DialogInterface dialog, int which) {

        dialog.dismiss();

        removeDeviceInBackground();
    }

    /**
     * Same routing as onResetConfirm: channels already fetched means reboot is sent directly,
     * otherwise a config fetch comes first.
     */
    private void onRebootConfirm(DialogInterface dialog, int which) {

        if (channels == null) {

            requestPasswordThen(ACTION_REBOOT);

        } else {

            sendReboot();
        }
    }

    /**
     * Any earlier dialog is dismissed and replaced, so a new one always starts from the current
     * device.
     */
    private void showNetworkDialog() {

        if (networkDialog != null) {

            networkDialog.dismiss();
            networkDialog = null;
        }

        networkDialog = new NetworkDialog(getHostActivity(), device);
        networkDialog.setListener(new NetworkDialog.Listener() {
            @Override
            public void onConfirm(NetworkDialog dialog, boolean dhcp, String address, String netmask, String gateway, String server, String server2) {

                // The secondary name server is optional; the dialog stays open with a tip until
                // the other four fields are filled.
                if (TextUtils.isEmpty(address) ||
                        TextUtils.isEmpty(netmask) ||
                        TextUtils.isEmpty(gateway) ||
                        TextUtils.isEmpty(server)) {

                    showToast(getString(R.string.lan_info_modify_tip));

                } else {

                    sendNetworkConfig(dhcp, address, netmask, gateway, server, server2);

                    dialog.dismiss();
                }
            }

            @Override
            public void onCancel(NetworkDialog dialog) {

                dialog.dismiss();
            }
        });
        networkDialog.show();
    }

    /**
     * Builds a SET_NETWORK message with Gson and sends it over DeviceEventBus; the fields are sent
     * as entered even when dhcp is chosen.
     */
    private void sendNetworkConfig(boolean dhcp, String address, String netmask, String gateway, String server, String server2) {

        ModifyInfo modifyInfo = new ModifyInfo();
        LANEth lanEth = new LANEth();

        if (dhcp) {
            lanEth.setMode("dhcp");
        } else {

            lanEth.setMode("static");
        }
        lanEth.setAddress(address);
        lanEth.setGateway(gateway);
        lanEth.setNetmask(netmask);

        // Name servers are joined with a comma, for example "a" and "b" become "a,b", the same
        // form that setupLists splits back apart.
        if (TextUtils.isEmpty(server2)) {

            lanEth.setNameserver(server);

        } else {

            lanEth.setNameserver(server + "," + server2);
        }

        modifyInfo.setEth0(lanEth);
        // A null MAC is sent as an empty string.
        modifyInfo.setMac(device.getMac() == null ? "" : device.getMac());
        modifyInfo.setMethod("SET_NETWORK");

        Gson gson = new Gson();

        String json = gson.toJson(modifyInfo);

        logger.debug(json);

        DeviceEventBus.getInstance().send(json);

        showToast(getString(R.string.lan_info_cmd_send_tip));
    }

    /**
     * Each adapter renders key/value rows with the same item layout; the basic list gets four rows
     * and the network list five to seven, depending on name servers.
     */
    private void setupLists() {

        // INVISIBLE keeps the layout's space while hiding its content.
        if (this.hidden) {

            mLinearLayout.setVisibility(View.INVISIBLE);
        }

        basicAdapter = new BaseListAdapter<BasicInfo>(getHostActivity(), new ArrayList<>(), R.layout.item_lan_info_basic) {
            @Override
            protected void convert(ViewHolder2 holder, BasicInfo item, int position) {

                holder.setText(R.id.tv_item_lan_info_key, item.getKey());
                holder.setText(R.id.tv_item_lan_info_value, item.getValue());
            }
        };
        mBasicListView.setAdapter(basicAdapter);


        networkAdapter = new BaseListAdapter<BasicInfo>(getHostActivity(), new ArrayList<>(), R.layout.item_lan_info_basic) {
            @Override
            protected void convert(ViewHolder2 holder, BasicInfo item, int position) {

                holder.setText(R.id.tv_item_lan_info_key, item.getKey());
                holder.setText(R.id.tv_item_lan_info_value, item.getValue());
            }
        };
        mNetworkListView.setAdapter(networkAdapter);

        // With no device, both lists stay empty.
        if (device != null) {

            basicAdapter.add(new BasicInfo(getString(R.string.lan_info_basic_tid), device.getTid()));
            basicAdapter.add(new BasicInfo(getString(R.string.lan_info_basic_model), device.getModel()));
            basicAdapter.add(new BasicInfo(getString(R.string.lan_info_basic_version), device.getVersion()));
            basicAdapter.add(new BasicInfo(getString(R.string.lan_info_basic_mac), device.getMac()));

            boolean dhcp;

            // The mode is matched ignoring case, so "DHCP" shows on; an empty or null mode shows
            // off.
            if (!TextUtils.isEmpty(device.getMode())) {

                dhcp = device.getMode().equalsIgnoreCase("dhcp");

            } else {

                dhcp = false;
            }

            networkAdapter.add(new BasicInfo(getString(R.string.lan_info_network_dhcp), dhcp ? getString(R.string.lan_info_network_dhcp_on) : getString(R.string.lan_info_network_dhcp_off)));
            networkAdapter.add(new BasicInfo(getString(R.string.lan_info_network_address), device.getAddress()));
            networkAdapter.add(new BasicInfo(getString(R.string.lan_info_network_port), device.getHttpPort()));
            networkAdapter.add(new BasicInfo(getString(R.string.lan_info_network_netmask), device.getNetMask()));
            networkAdapter.add(new BasicInfo(getString(R.string.lan_info_network_gateway), device.getGateway()));

            if (!TextUtils.isEmpty(device.getNameServer())) {

                // For "a,b" this gives two rows; for "a," String.split drops the trailing empty
                // part, so only the first server row appears.
                String[] ns = device.getNameServer().split(",");

                if (ns.length > 0) {

                    networkAdapter.add(new BasicInfo(getString(R.string.lan_info_network_server_1), ns[0]));
                }

                if (ns.length > 1) {

                    networkAdapter.add(new BasicInfo(getString(R.string.lan_info_network_server_2), ns[1]));
                }
            }
        }
    }

    /**
     * Created once on first use and reused through hide and show; onDestroy dismisses it.
     */
    private PasswordDialog passwordDialog;

    // the password dialog is reused, so its listener reads the latest requested action
    private int pendingAction;

    /**
     * A stored token skips the dialog and fetches the config at once; otherwise the credentials
     * entered in the dialog become the token.
     */
    private void requestPasswordThen(int what) {

        if (!TextUtils.isEmpty(device.getToken())) {

            fetchConfig(what, device.getToken());

        } else {

            // Stored before the dialog is shown, because the confirm handler below runs the action
            // later.
            pendingAction = what;

            if (passwordDialog == null) {

                passwordDialog = new PasswordDialog(getHostActivity());
                passwordDialog.setListener(new PasswordDialog.Listener() {
                    @Override
                    public void onConfirm(PasswordDialog dialog, String username, String password) {

                        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {

                            showToast(getString(R.string.lan_video_password_dialog_empty_tip));

                        } else {

                            // hide keeps the dialog for reuse; an empty username or password
                            // leaves it open with a toast.
                            dialog.hide();

                            // The token sent for typed credentials is md5Password's hex digest of
                            // "username=password".
                            fetchConfig(pendingAction, md5Password(username, password));
                        }
                    }

                    @Override
                    public void onCancel(PasswordDialog dialog) {
                        dialog.hide();
                    }
                });
            }

            passwordDialog.show();
        }
    }

    /**
     * Requests the device config with the given token; the outcome reaches the handler as
     * FETCH_CONFIG_SUCCEED, VERIFY_FAILED or FETCH_CONFIG_FAILED.
     */
    private void fetchConfig(int what, final String token) {

        // The config endpoint is on fixed port 7000, unlike reset and the web page, which use the
        // device's HTTP port.
        String url = "http://" + device.getAddress() + ":7000/config";

        logger.debug(url);

        // The token travels in a "token" request header.
        HttpRequest httpRequest = new HttpRequest.Builder()
                .addHeader("token", token)
                .url(url)
                .get()
                .build();

        if (httpClient == null) {

            httpClient = new HttpClient.Builder()
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .readTimeout(8, TimeUnit.SECONDS)
                    .build();
        }

        showLoading();

        httpClient.newCall(httpRequest).enqueue(new HttpCallback() {
            @Override
            public void onFailure(@NonNull HttpCall call, @NonNull IOException e) {
                e.printStackTrace();

                handler.sendEmptyMessage(FETCH_CONFIG_FAILED);
            }

            @Override
            public void onResponse(@NonNull HttpCall call, @NonNull HttpResponse response) throws IOException {

                // A 200 means the token worked, so it is kept on the device for later actions in
                // this fragment.
                if (response.code() == 200) {

                    // Read before setToken, so the repository is written only when the device had
                    // no token before this request.
                    boolean tokenKnown = !TextUtils.isEmpty(device.getToken());

                    device.setToken(token);

                    if (!tokenKnown) {

                        // An id above zero shows checkDeviceAdded found a saved copy; an unsaved
                        // device keeps the token only in memory.
                        if (device.getId() > 0) {

                            LocalDeviceRepository.getInstance().updateToken(getHostActivity(), device.getId(), token);
                        }
                    }

                    if (response.body() != null) {

                        // The body is read on the HTTP callback thread, and only the resulting
                        // string is passed to the handler.
                        String jsonStr = response.body().string();

                        Message msg = handler.obtainMessage();
                        msg.what = FETCH_CONFIG_SUCCEED;
                        msg.obj = jsonStr;
                        // Carries the pending action so the handler can run it after parsing.
                        msg.arg1 = what;

                        handler.sendMessage(msg);
                    }

                } else if (response.code() == 401) {

                    response.close();

                    // A 401 clears the token so the next requestPasswordThen shows the password
                    // dialog instead of reusing it.
                    device.setToken(null);

                    handler.sendEmptyMessage(VERIFY_FAILED);
                } else {

                    response.close();

                    handler.sendEmptyMessage(FETCH_CONFIG_FAILED);
                }
            }
        });
    }


    /**
     * Hashes "name=password" with MD5 into lowercase hex, for example 32 characters for MD5's 16
     * bytes; if MD5 is unavailable, it returns an empty string.
     */
    private String md5Password(String name, String password) {

        String text = name + "=" + password;

        String result;
        byte[] bs = new byte[0];

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes with no argument encodes with the platform default charset.
            bs = md.digest(text.getBytes());

            result = bytesToHex(bs);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Turns each byte into two lowercase hex digits; b & 0xFF makes the byte unsigned, so -1
     * becomes "ff".
     */
    private String bytesToHex(byte[] bS) {

        StringBuilder sb = new StringBuilder();
        String tmp;

        for (byte b : bS) {

            tmp = Integer.toHexString(b & 0xFF);

            // Integer.toHexString drops leading zeros, so byte 10 gives "a", which is padded to
            // "0a" to keep two digits per byte.
            if (tmp.length() == 1) {
                tmp = "0" + tmp;
            }

            sb.append(tmp);
        }

        return sb.toString();
    }

    /**
     * Reads runtime.devs.videos and runtime.devs.audios and adds one LANChannel per key starting
     * with "ch". A missing level yields an empty list, while malformed JSON yields null.
     */
    private void parseChannels(String jsonStr) {

        // The list is replaced, not cleared, so a previous result is dropped even if this parse
        // fails.
        channels = new ArrayList<>();

        try {
            JSONObject object = new JSONObject(jsonStr);

            if (object.has("runtime")) {

                JSONObject runtime = object.getJSONObject("runtime");

                if (runtime.has("devs")) {

                    JSONObject devs = runtime.getJSONObject("devs");

                    if (devs.has("videos")) {

                        JSONObject videos = devs.getJSONObject("videos");

                        // Key order follows the JSONObject iterator, so the channel order is
                        // whatever that iterator yields.
                        for (Iterator<String> it = videos.keys(); it.hasNext(); ) {
                            String key = it.next();

                            if (!TextUtils.isEmpty(key)) {

                                if (key.startsWith("ch")) {

                                    LANChannel channel = new LANChannel();

                                    try {

                                        // replace removes every "ch", so "ch2" gives key 2; a key
                                        // such as "chx" throws, is logged, and the channel is
                                        // still added with its key unset.
                                        channel.setKey(Integer.parseInt(key.replace("ch", "")));

                                    } catch (NumberFormatException e) {

                                        e.printStackTrace();
                                    }

                                    JSONObject videoInfo = videos.getJSONObject(key);

                                    if (videoInfo.has("name")) {

                                        channel.setName(videoInfo.getString("name"));
                                    }

                                    if (videoInfo.has("online")) {

                                        channel.setOnline(videoInfo.getBoolean("online"));
                                    }

                                    channels.add(channel);
                                }
                            }
                        }
                    }

                    // Audio channels go into the same list as video channels and are told apart by
                    // the audio flag set below.
                    if (devs.has("audios")) {

                        JSONObject audios = devs.getJSONObject("audios");

                        for (Iterator<String> it = audios.keys(); it.hasNext(); ) {
                            String key = it.next();

                            if (!TextUtils.isEmpty(key)) {

                                if (key.startsWith("ch")) {

                                    LANChannel channel = new LANChannel();

                                    try {

                                        channel.setKey(Integer.parseInt(key.replace("ch", "")));

                                    } catch (NumberFormatException e) {

                                        e.printStackTrace();
                                    }

                                    JSONObject videoInfo = audios.getJSONObject(key);

                                    if (videoInfo.has("name")) {

                                        channel.setName(videoInfo.getString("name"));
                                    }

                                    if (videoInfo.has("online")) {

                                        channel.setOnline(videoInfo.getBoolean("online"));
                                    }

                                    if (videoInfo.has("ai")) {

                                        channel.setAi(videoInfo.getBoolean("ai"));
                                    }

                                    if (videoInfo.has("ao")) {

                                        channel.setAo(videoInfo.getBoolean("ao"));
                                    }


                                    channel.setAudio(true); //表示是Audio通道

                                    channels.add(channel);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Null on a JSONException, including a wrong type under a present key, tells the
            // handler the fetch failed and later actions fetch again.
            channels = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checks the repository on each resume, so the add/remove buttons follow changes made
        // on other screens.
        refreshDeviceAsync();
    }

    /**
     * The repository is read off the main thread; the result reaches the views through
     * DEVICE_CHECKED.
     */
    private void refreshDeviceAsync() {

        BackgroundTaskRunner.getInstance().execute(this::checkDeviceAdded);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels calls that are still running when the fragment pauses; their callbacks still
        // post to the handler.
        if (httpClient != null) {

            for (HttpCall httpCall : httpClient.dispatcher().runningCalls()) {

                httpCall.cancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The password dialog is reused across actions, so it is released only here.
        if (passwordDialog != null) {

            passwordDialog.dismiss();
            passwordDialog = null;
        }
    }

    @OnClick(R.id.tv_lan_info_add)
    void addDevice() {

        // Saving always goes through the password step, even when channels are already loaded, so
        // the device has a token before it is stored.
        requestPasswordThen(ACTION_ADD_DEVICE);
    }

    @OnClick(R.id.tv_lan_info_config)
    void configWebClick() {

        if (device != null) {

            String url = "http://" + device.getAddress() + ":" + device.getHttpPort();

            getHostActivity()
                    .switchFragment(WebFragment.newInstance(getString(R.string.lan_info_config), url), true);
        }
    }

    @OnClick(R.id.tv_lan_info_record)
    void onRecordClick() {

        // With no channels, the record screen opens after a config fetch through handleMenuAction;
        // with an empty list, only a toast is shown.
        if (channels == null) {

            requestPasswordThen(ACTION_RECORD);

        } else {

            if (channels.size() == 0) {

                showToast(getString(R.string.lan_info_channel_empty_tip));

            } else {

                if (device != null) {

                    getHostActivity().switchFragment(LANRecordListFragment.newInstance(device.getAddress(), channels, device.getTid()), true);
                }
            }
        }
    }

    @OnClick(R.id.tv_lan_info_video)
    void onVideoClick() {

        // Same routing as onRecordClick, but the video screen receives the whole device.
        if (channels == null) {

            requestPasswordThen(ACTION_VIDEO);

        } else {

            if (channels.size() == 0) {

                showToast(getString(R.string.lan_info_channel_empty_tip));

            } else {

                getHostActivity().switchFragment(LANVideoFragment.newInstance(device, channels), true);
            }
        }
    }

    @OnClick(R.id.tv_lan_info_network_update)
    void updateIP() {

        // IP changes always go through the password step, even when channels are loaded, before
        // the network dialog opens.
        requestPasswordThen(ACTION_CONFIG_IP);
    }

    @OnClick(R.id.tv_lan_info_reboot)
    void rebootClick() {

        // Only the confirm button does anything; cancel lets the dialog close.
        new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.lan_info_reboot_dialog_title))
                .setMessage(getString(R.string.lan_info_reboot_dialog_message))
                .setPositiveButton(getString(R.string.lan_info_reboot_dialog_confirm), (dialog, which) -> onRebootConfirm(dialog, which))
                .setNegativeButton(getString(R.string.lan_info_reboot_dialog_cancel), (dialog, which) -> {

                })
                .show();
    }

    @OnClick(R.id.tv_lan_info_remove)
    void removeDeviceClick() {

        // Confirming removal starts the background delete in onRemoveConfirm.
        new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.lan_info_remove_dialog_title))
                .setMessage(getString(R.string.lan_info_remove_dialog_message))
                .setPositiveButton(getString(R.string.lan_info_remove_dialog_confirm), (dialog, which) -> onRemoveConfirm(dialog, which))
                .setNegativeButton(getString(R.string.lan_info_remove_dialog_cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    @OnClick(R.id.tv_lan_info_reset)
    void resetClick() {

        // Reset needs confirming first, and onResetConfirm then decides whether a config fetch
        // must come first.
        new AlertDialog.Builder(getHostActivity())
                .setTitle(getString(R.string.lan_info_reset_dialog_title))
                .setMessage(getString(R.string.lan_info_reset_dialog_message))
                .setPositiveButton(getString(R.string.lan_info_reset_dialog_confirm), (dialog, which) -> onResetConfirm(dialog, which))
                .setNegativeButton(getString(R.string.lan_info_reset_dialog_cancel), (dialog, which) -> {

                })
                .show();
    }
}
