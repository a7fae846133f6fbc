package com.welnonor.smartalarm.lan;

import android.text.TextUtils;

import com.welnonor.smartalarm.util.Logger;
import com.welnonor.smartalarm.util.SettingsStore;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Talks to devices on the local network over UDP. A search request ({"method":"SEARCH"}) goes
 * to the discovery address; every device answers with its "DeviceInfo" JSON. Commands
 * ("SET_NETWORK", "REBOOT") go to the same address and carry the target device's mac, so each
 * device applies only its own. Listener callbacks run on the receiving thread.
 */
public class DeviceEventBus {

    /**
     * Default discovery address: the limited broadcast address on the discovery port.
     */
    public static final String DEFAULT_ADDRESS = "255.255.255.255";
    public static final int DEFAULT_PORT = 7001;

    /**
     * Setting "host" or "host:port" that replaces the default discovery address.
     */
    public static final String KEY_DISCOVERY_ADDRESS = "lan_discovery_address";

    /**
     * How long one search waits for replies before onDiscoverEnd.
     */
    private static final long SEARCH_WINDOW_MS = 3000;
    /**
     * UDP may lose packets, so a search request is sent this many times, SEARCH_INTERVAL_MS apart.
     */
    private static final int SEARCH_TRIES = 3;
    private static final long SEARCH_INTERVAL_MS = 500;

    private static final Logger logger = new Logger("DeviceEventBus", 2);

    private static volatile DeviceEventBus instance;

    private final List<DeviceEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile DeviceEventListener listener;

    private DatagramSocket socket;
    private Thread receiver;
    private Thread searcher;

    public static DeviceEventBus getInstance() {
        if (instance == null) {
            synchronized (DeviceEventBus.class) {
                if (instance == null) {
                    instance = new DeviceEventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Adds a listener that stays registered; registering the same one twice has no effect.
     */
    public void register(DeviceEventListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void unregister(DeviceEventListener l) {
        listeners.remove(l);
    }

    /**
     * Sets the single listener used with startSearch(); stop() clears it.
     */
    public DeviceEventBus setListener(DeviceEventListener l) {
        this.listener = l;
        return this;
    }

    public synchronized void startSearch() {
        if (!open()) {
            for (DeviceEventListener l : all()) {
                l.onDiscoverFailed();
            }
            return;
        }
        if (searcher != null) {
            searcher.interrupt();
        }
        for (DeviceEventListener l : all()) {
            l.onRefresh();
        }
        final Thread t = new Thread(() -> runSearch(Thread.currentThread()), "lan-search");
        searcher = t;
        t.start();
    }

    private void runSearch(Thread self) {
        try {
            for (int i = 0; i < SEARCH_TRIES; i++) {
                if (!sendRaw("{\"method\":\"SEARCH\"}")) {
                    for (DeviceEventListener l : all()) {
                        l.onDiscoverFailed();
                    }
                    return;
                }
                Thread.sleep(SEARCH_INTERVAL_MS);
            }
            Thread.sleep(SEARCH_WINDOW_MS - SEARCH_TRIES * SEARCH_INTERVAL_MS);
            if (searcher == self) {
                for (DeviceEventListener l : all()) {
                    l.onDiscoverEnd();
                }
            }
        } catch (InterruptedException ignored) {
            // a newer search or stop() took over
        }
    }

    /**
     * Sends a command JSON to the devices.
     */
    public void send(String json) {
        if (open()) {
            new Thread(() -> sendRaw(json), "lan-send").start();
        }
    }

    /**
     * Ends the search, closes the socket and drops the listener set with setListener.
     */
    public synchronized void stop() {
        listener = null;
        if (searcher != null) {
            searcher.interrupt();
            searcher = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
            for (DeviceEventListener l : all()) {
                l.onConnectionChanged();
            }
        }
        receiver = null;
    }

    private List<DeviceEventListener> all() {
        List<DeviceEventListener> result = new CopyOnWriteArrayList<>(listeners);
        DeviceEventListener l = listener;
        if (l != null && !result.contains(l)) {
            result.add(l);
        }
        return result;
    }

    private synchronized boolean open() {
        if (socket != null && !socket.isClosed()) {
            return true;
        }
        try {
            DatagramSocket s = new DatagramSocket();
            s.setBroadcast(true);
            socket = s;
        } catch (SocketException e) {
            logger.error("socket: " + e);
            return false;
        }
        final DatagramSocket s = socket;
        receiver = new Thread(() -> receive(s), "lan-receive");
        receiver.setDaemon(true);
        receiver.start();
        for (DeviceEventListener l : all()) {
            l.onConnectionChanged();
        }
        return true;
    }

    private boolean sendRaw(String json) {
        DatagramSocket s = socket;
        if (s == null) {
            return false;
        }
        String host = DEFAULT_ADDRESS;
        int port = DEFAULT_PORT;
        String setting = SettingsStore.getString(KEY_DISCOVERY_ADDRESS);
        if (!TextUtils.isEmpty(setting)) {
            int colon = setting.lastIndexOf(':');
            if (colon > 0) {
                host = setting.substring(0, colon);
                try {
                    port = Integer.parseInt(setting.substring(colon + 1));
                } catch (NumberFormatException ignored) {
                }
            } else {
                host = setting;
            }
        }
        try {
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            s.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            return true;
        } catch (IOException e) {
            logger.error("send: " + e);
            return false;
        }
    }

    private void receive(DatagramSocket s) {
        byte[] buf = new byte[8192];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                break;
            }
            String raw = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
            String method = null;
            try {
                method = new JSONObject(raw).optString("method", null);
            } catch (Exception ignored) {
            }
            for (DeviceEventListener l : all()) {
                l.onRawMessage(raw);
                if ("DeviceInfo".equalsIgnoreCase(method)) {
                    l.onDeviceInfo(raw);
                }
            }
        }
    }

    /**
     * Callbacks of the bus; implement the ones needed.
     */
    public interface DeviceEventListener {
        /** A reply whose method is "DeviceInfo". */
        default void onDeviceInfo(String response) {
        }

        /** The search could not be sent. */
        default void onDiscoverFailed() {
        }

        /** The search window has passed. */
        default void onDiscoverEnd() {
        }

        /** The socket was opened or closed. */
        default void onConnectionChanged() {
        }

        /** A new search has started. */
        default void onRefresh() {
        }

        /** Every message received, as text. */
        default void onRawMessage(String raw) {
        }
    }
}
