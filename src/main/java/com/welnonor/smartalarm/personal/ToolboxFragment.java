/*
 * Network diagnostics screen: the user enters a host, and also a port for telnet. Ping runs the
 * system ping command and streams each output line into the log view, while telnet tries a TCP
 * connect and reports success or failure. Both run on new threads and hand results to logHandler,
 * which alone touches the views. The two workers share requestTime: each new request stamps it, a
 * running ping stops forwarding output once the stamp changes, and onDestroyView zeroes it and
 * destroys the ping process.
 */
package com.welnonor.smartalarm.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.welnonor.smartalarm.R;
import com.welnonor.smartalarm.frame.base.BaseFragment;
import com.welnonor.smartalarm.frame.view.BaseToolBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.net.telnet.TelnetClient;

public class ToolboxFragment extends BaseFragment {
    @BindView(R.id.tb_toolbox)
    BaseToolBar mToolbar;

    @BindView(R.id.et_toolbox_ip)
    EditText mTpET;

    @BindView(R.id.et_toolbox_port)
    EditText mPortET;

    @BindView(R.id.tv_toolbox_log)
    TextView mLogTV;

    /**
     * Start stamp of the latest request; it is volatile because it is written on worker and UI
     * threads and read in the ping loop.
     */
    private volatile long requestTime;
    /**
     * The most recent ping process, held so onDestroyView can kill it from the UI thread.
     */
    private volatile Process pingProcess;
    /**
     * Created lazily by telnet() and reused for every later request; telnetHost synchronizes on it
     * so two workers never connect through it at once.
     */
    private TelnetClient telnetClient;
    /**
     * Message codes: 100 carries one ping output line in obj, 101 means telnet connected, and 102
     * means telnet failed. Any other code is ignored.
     */
    private Handler logHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Output that arrives after the user left the screen has nothing to show on.
            if (!isAdded()) {
                return false;
            }
            switch (msg.what) {
                case 100:
                    mLogTV.append("\n" + msg.obj);
                    break;
                case 101:
                    mLogTV.append("\n" + getString(R.string.personal_toolbox_telnet_succeed));
                    break;
                case 102:
                    mLogTV.append("\n" + getString(R.string.personal_toolbox_telnet_failed));
                    break;
            }
            return false;
        }
    });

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

        setToolbarTitle(getString(R.string.personal_item_toolbox));

        init();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tool_box, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Ends a running ping: destroying its process also ends a read that waits for a host that
        // never answers.
        requestTime = 0;
        // Read into a local once, since a worker thread may replace pingProcess between the null
        // check and destroy.
        Process process = pingProcess;
        if (process != null) {
            process.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public BaseToolBar getToolBar() {
        return mToolbar;
    }

    private void init() {

    }

    private void pingHost(String host) {
        Process process = null;
        BufferedReader reader = null;
        try {
            // With no count option the command keeps printing replies, so output ends only when
            // the process is destroyed or the stamp check below stops the loop.
            process = Runtime.getRuntime().exec("ping " + host);
            pingProcess = process;
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            long startTime = System.currentTimeMillis();
            // Example: a ping stamps t1, then a telnet stamps t2. After its next readLine returns,
            // this loop sees t2 != t1 and exits. A ping waiting on a silent host exits only when
            // another line arrives or the process is destroyed.
            requestTime = startTime;
            // A newer ping or telnet request changes requestTime and ends this output loop
            while ((line = reader.readLine()) != null && requestTime == startTime) {
                Message message = logHandler.obtainMessage();
                message.what = 100;
                message.obj = line;
                logHandler.sendMessage(message);
            }
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also runs when exec or reading throws, so a failed request never leaves a process
            // behind.
            if (process != null) {
                process.destroy();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void telnetHost(String host, String port) {
        try {
            // Stamped before connecting so that any running ping stops forwarding output right
            // away.
            requestTime = System.currentTimeMillis();
            synchronized (telnetClient) {
                telnetClient.setConnectTimeout(5000);
                // A non-numeric or out-of-range port throws here and is reported through code 102,
                // the same as an unreachable host.
                telnetClient.connect(host, Integer.parseInt(port));
                // Success is reported before disconnect, so if disconnect throws, the log shows
                // both the success and the failure lines.
                logHandler.sendEmptyMessage(101);
                telnetClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logHandler.sendEmptyMessage(102);
        }
    }

    @OnClick(R.id.tv_toolbox_ping)
    void ping() {
        String host = mTpET.getText().toString().trim();
        if (TextUtils.isEmpty(host)) {
            showToast(getString(R.string.personal_toolbox_ip_empty_tip));
            return;
        }
        // Each request starts the log over; the handler then appends lines below this header.
        mLogTV.setText(String.format("ping %s ...", host));
        // Process start and blocking reads stay off the main thread.
        new Thread(() -> {
            pingHost(host);
        }).start();
    }

    @OnClick(R.id.tv_toolbox_telnet)
    void telnet() {
        if (telnetClient == null) {
            telnetClient = new TelnetClient();
        }
        String host = mTpET.getText().toString().trim();
        String port = mPortET.getText().toString().trim();
        if (TextUtils.isEmpty(host)) {
            showToast(getString(R.string.personal_toolbox_ip_empty_tip));
            return;
        }
        if (TextUtils.isEmpty(port)) {
            showToast(getString(R.string.personal_toolbox_port_empty_tip));
            return;
        }
        // The header shows the raw port text; it is validated only when telnetHost parses it.
        mLogTV.setText(String.format("Telnet %s:%s ...", host, port));
        new Thread(() -> {
            telnetHost(host, port);
        }).start();
    }
}
