// Stand-in for the devices on the local network (cameras, recorders), which the LAN screens
// find and configure. A device is not rebuilt: each is a small model seeded from
// lan-devices.json beside this file, living on this machine's loopback addresses (127.0.0.x).
//   Discovery (UDP): one socket at 127.0.0.1 (an ephemeral port) stands for the broadcast
//   domain; LanDevices.apply() points the app's setting "lan_discovery_address" at it.
//   {"method":"SEARCH"} is answered by every device that is up with its "DeviceInfo"
//   {"method","mac","param":{"HttpPort","eth0":{mode,address,netmask,gateway,nameserver},
//   "cwcdn":{COS,TID,BRAND,MODEL,VERSION}}}; {"method":"SET_NETWORK","mac","eth0":{...}} and
//   {"method":"REBOOT","mac"} are applied by the device with that mac. Replies go only to
//   loopback senders.
//   HTTP on {address}:7000: /config (header token = md5hex(user + "=" + password), else 401),
//   /record/query-by-time-range?ch=&from=&to= (yyyyMMdd or yyyyMMddHHmmss),
//   /record/download?ch=&file= (a placeholder recording: key=value lines duration, start,
//   size, seekable), /api/device-operation?action=reset-to-default-all (factory settings),
//   and / (the web configuration page).
// State changes last until reset() (hooked into AlarmServer.reset()).
package com.welnonor.standin.lan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welnonor.smartalarm.util.SettingsStore;
import com.welnonor.standin.StandInHttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LanDevices {
    public static final int HTTP_PORT = 7000;
    /** The setting DeviceEventBus reads (DeviceEventBus.KEY_DISCOVERY_ADDRESS). */
    private static final String KEY_DISCOVERY_ADDRESS = "lan_discovery_address";
    private static final String SEED = "lan-devices.json";
    private static final long BOOT_MS = 300;

    private static LanDevices instance;

    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, HttpServer> servers = new HashMap<>();
    private JsonObject factory;
    private DatagramSocket segment;

    /** One device: its network settings, credentials, channels and recordings. */
    public static final class Device {
        public final String mac;
        final String tid;
        final String cos;
        final String brand;
        final String model;
        final String version;
        String mode;
        String address;
        String netmask;
        String gateway;
        String nameserver;
        String user;
        String password;
        final JsonObject videos;
        final JsonObject audios;
        final List<Recording> recordings = new ArrayList<>();
        int boots;
        int resets;
        long downUntil;

        Device(JsonObject o) {
            mac = o.get("mac").getAsString();
            tid = o.get("tid").getAsString();
            cos = o.get("cos").getAsString();
            brand = o.get("brand").getAsString();
            model = o.get("model").getAsString();
            version = o.get("version").getAsString();
            mode = o.get("mode").getAsString();
            address = o.get("address").getAsString();
            netmask = o.get("netmask").getAsString();
            gateway = o.get("gateway").getAsString();
            nameserver = o.get("nameserver").getAsString();
            user = o.get("user").getAsString();
            password = o.get("password").getAsString();
            videos = o.getAsJsonObject("videos");
            audios = o.getAsJsonObject("audios");
            for (JsonElement r : o.getAsJsonArray("records")) {
                recordings.add(new Recording(r.getAsJsonObject()));
            }
        }

        public synchronized String address() {
            return address;
        }

        public synchronized String mode() {
            return mode;
        }

        public synchronized String gateway() {
            return gateway;
        }

        public synchronized String nameserver() {
            return nameserver;
        }

        public synchronized String password() {
            return password;
        }

        public synchronized int boots() {
            return boots;
        }

        public synchronized int resets() {
            return resets;
        }

        /** Answering (not in the middle of a reboot). */
        public synchronized boolean up() {
            return System.currentTimeMillis() >= downUntil;
        }

        synchronized JsonObject info() {
            JsonObject eth0 = new JsonObject();
            eth0.addProperty("mode", mode);
            eth0.addProperty("address", address);
            eth0.addProperty("netmask", netmask);
            eth0.addProperty("gateway", gateway);
            eth0.addProperty("nameserver", nameserver);
            JsonObject cdn = new JsonObject();
            cdn.addProperty("COS", cos);
            cdn.addProperty("TID", tid);
            cdn.addProperty("BRAND", brand);
            cdn.addProperty("MODEL", model);
            cdn.addProperty("VERSION", version);
            JsonObject param = new JsonObject();
            param.addProperty("HttpPort", String.valueOf(HTTP_PORT));
            param.add("eth0", eth0);
            param.add("cwcdn", cdn);
            JsonObject info = new JsonObject();
            info.addProperty("method", "DeviceInfo");
            info.addProperty("mac", mac);
            info.add("param", param);
            return info;
        }

        synchronized String token() {
            return md5(user + "=" + password);
        }
    }

    /** A recording made today at a seeded time of day. */
    static final class Recording {
        final int ch;
        final long start;
        final int duration;
        final long size;
        final String file;

        Recording(JsonObject o) {
            ch = o.get("ch").getAsInt();
            duration = o.get("duration").getAsInt();
            size = o.get("size").getAsLong();
            String[] hms = o.get("at").getAsString().split(":");
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
            c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
            c.set(Calendar.MILLISECOND, 0);
            start = c.getTimeInMillis();
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            file = "ch" + ch + "-" + f.format(start) + "-" + f.format(start + duration * 1000L) + ".cms";
        }
    }

    private LanDevices() {
    }

    /** The devices, started on first use. */
    public static synchronized LanDevices get() {
        if (instance == null) {
            instance = new LanDevices();
            instance.start();
        }
        return instance;
    }

    /** Starts the devices (if needed) and points the app's discovery address at them. */
    public static void apply() {
        SettingsStore.putString(KEY_DISCOVERY_ADDRESS, get().discoveryAddress());
    }

    /** Back to the seed, if the devices were started. */
    public static synchronized void resetIfStarted() {
        if (instance != null) {
            instance.load();
        }
    }

    public String discoveryAddress() {
        return "127.0.0.1:" + segment.getLocalPort();
    }

    public synchronized Device device(String tid) {
        for (Device d : devices.values()) {
            if (d.tid.equals(tid)) {
                return d;
            }
        }
        return null;
    }

    /** The device's token the app sends after asking for user and password. */
    public synchronized String token(String tid) {
        return device(tid).token();
    }

    private void start() {
        try {
            segment = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in LAN cannot listen", e);
        }
        load();
        Thread t = new Thread(this::receive, "stand-in-lan");
        t.setDaemon(true);
        t.start();
    }

    private synchronized void load() {
        JsonObject seed;
        try (InputStream in = LanDevices.class.getResourceAsStream(SEED)) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed " + SEED + " unreadable", e);
        }
        factory = seed.getAsJsonObject("factory");
        devices.clear();
        JsonArray list = seed.getAsJsonArray("devices");
        for (JsonElement e : list) {
            Device d = new Device(e.getAsJsonObject());
            devices.put(d.mac, d);
        }
        for (String address : new ArrayList<>(servers.keySet())) {
            unbindIfUnused(address);
        }
        for (Device d : devices.values()) {
            bind(d.address);
        }
    }

    // ------------------------------------------------------------------ discovery and commands

    private void receive() {
        byte[] buf = new byte[8192];
        while (!segment.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                segment.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (!packet.getAddress().isLoopbackAddress()) {
                continue;
            }
            JsonObject msg;
            try {
                msg = JsonParser.parseString(new String(packet.getData(), packet.getOffset(), packet.getLength(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                continue;
            }
            String method = msg.has("method") ? msg.get("method").getAsString() : "";
            String mac = msg.has("mac") ? msg.get("mac").getAsString() : "";
            if ("SEARCH".equalsIgnoreCase(method)) {
                List<Device> up = new ArrayList<>();
                synchronized (this) {
                    for (Device d : devices.values()) {
                        if (d.up()) {
                            up.add(d);
                        }
                    }
                }
                for (Device d : up) {
                    byte[] data = d.info().toString().getBytes(StandardCharsets.UTF_8);
                    try {
                        segment.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
                    } catch (IOException ignored) {
                        // a lost reply, as on a network
                    }
                }
            } else if ("SET_NETWORK".equalsIgnoreCase(method) && msg.has("eth0")) {
                setNetwork(mac, msg.getAsJsonObject("eth0"));
            } else if ("REBOOT".equalsIgnoreCase(method)) {
                synchronized (this) {
                    Device d = devices.get(mac);
                    if (d != null) {
                        synchronized (d) {
                            d.boots++;
                            d.downUntil = System.currentTimeMillis() + BOOT_MS;
                        }
                    }
                }
            }
        }
    }

    private synchronized void setNetwork(String mac, JsonObject eth0) {
        Device d = devices.get(mac);
        if (d == null) {
            return;
        }
        String old;
        synchronized (d) {
            old = d.address;
            d.mode = text(eth0, "mode", d.mode);
            d.address = text(eth0, "address", d.address);
            d.netmask = text(eth0, "netmask", d.netmask);
            d.gateway = text(eth0, "gateway", d.gateway);
            d.nameserver = text(eth0, "nameserver", d.nameserver);
        }
        if (!old.equals(d.address)) {
            unbindIfUnused(old);
            bind(d.address);
        }
    }

    private static String text(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    // ------------------------------------------------------------------ HTTP

    /** Serves the device API on address:7000; an address off this machine stays unreachable. */
    private void bind(String address) {
        if (servers.containsKey(address) || !address.startsWith("127.")) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 0);
            server.createContext("/", exchange -> serve(address, exchange));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-lan-http");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            servers.put(address, server);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in LAN device cannot listen on " + address + ":" + HTTP_PORT, e);
        }
    }

    private void unbindIfUnused(String address) {
        for (Device d : devices.values()) {
            if (d.address.equals(address)) {
                return;
            }
        }
        HttpServer server = servers.remove(address);
        if (server != null) {
            server.stop(0);
        }
    }

    private synchronized Device at(String address) {
        for (Device d : devices.values()) {
            if (d.address.equals(address)) {
                return d;
            }
        }
        return null;
    }

    private void serve(String address, HttpExchange exchange) throws IOException {
        int code;
        String type = "application/json; charset=utf-8";
        String body;
        Device d = at(address);
        Map<String, String> q = StandInHttpServer.parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        if (d == null || !d.up()) {
            code = 503;
            body = "{\"error\":\"starting\"}";
        } else if (path.equals("/config")) {
            if (d.token().equals(exchange.getRequestHeaders().getFirst("token"))) {
                code = 200;
                body = config(d);
            } else {
                code = 401;
                body = "{\"error\":\"unauthorized\"}";
            }
        } else if (path.equals("/record/query-by-time-range")) {
            code = 200;
            body = records(d, q);
        } else if (path.equals("/record/download")) {
            Recording r = recording(d, q.get("ch"), q.get("file"));
            code = r == null ? 404 : 200;
            type = "text/plain; charset=utf-8";
            body = r == null ? "" : "duration=" + r.duration + "\nstart=" + r.start + "\nsize=" + r.size
                    + "\nseekable=true\n";
        } else if (path.equals("/api/device-operation")) {
            if ("reset-to-default-all".equals(q.get("action"))) {
                factoryReset(d);
                code = 200;
                body = "{\"result\":0}";
            } else {
                code = 400;
                body = "{\"result\":1,\"error\":\"unknown action\"}";
            }
        } else if (path.equals("/")) {
            code = 200;
            type = "text/html; charset=utf-8";
            synchronized (d) {
                body = "<html><body><h1>" + d.model + " " + d.tid + "</h1><p>" + d.mode + " " + d.address
                        + "</p></body></html>";
            }
        } else {
            code = 404;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String config(Device d) {
        JsonObject devs = new JsonObject();
        devs.add("videos", d.videos);
        devs.add("audios", d.audios);
        JsonObject runtime = new JsonObject();
        runtime.add("devs", devs);
        JsonObject root = new JsonObject();
        root.add("runtime", runtime);
        return root.toString();
    }

    private static String records(Device d, Map<String, String> q) {
        long from = time(q.get("from"), false);
        long to = time(q.get("to"), true);
        JsonArray result = new JsonArray();
        for (Recording r : d.recordings) {
            if (String.valueOf(r.ch).equals(q.get("ch")) && r.start <= to && r.start + r.duration * 1000L >= from) {
                JsonObject o = new JsonObject();
                o.addProperty("file", r.file);
                o.addProperty("size", r.size);
                result.add(o);
            }
        }
        JsonObject root = new JsonObject();
        root.addProperty("count", result.size());
        root.addProperty("from", q.get("from"));
        root.addProperty("to", q.get("to"));
        root.add("result", result);
        return root.toString();
    }

    /** yyyyMMdd (the day's start, or its end) or yyyyMMddHHmmss; unreadable: open-ended. */
    private static long time(String s, boolean end) {
        try {
            if (s != null && s.length() == 8) {
                long day = new SimpleDateFormat("yyyyMMdd", Locale.US).parse(s).getTime();
                return end ? day + 24 * 3600 * 1000L - 1 : day;
            }
            if (s != null && s.length() == 14) {
                return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(s).getTime() + (end ? 999 : 0);
            }
        } catch (ParseException ignored) {
            // falls through
        }
        return end ? Long.MAX_VALUE : 0;
    }

    private static Recording recording(Device d, String ch, String file) {
        for (Recording r : d.recordings) {
            if (String.valueOf(r.ch).equals(ch) && r.file.equals(file)) {
                return r;
            }
        }
        return null;
    }

    private void factoryReset(Device d) {
        synchronized (d) {
            d.mode = factory.get("mode").getAsString();
            d.user = factory.get("user").getAsString();
            d.password = factory.get("password").getAsString();
            d.resets++;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
