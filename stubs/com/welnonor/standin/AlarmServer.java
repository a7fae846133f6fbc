package com.welnonor.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the alarm server: a small in-memory model (server address, accounts, things,
 * messages, the published app release, static pages) seeded from alarm-server.json next to this
 * class. Answers are computed from the model and state changes persist for the run. The device
 * connection reaches it through ShadowThingsSDK, the HTTP API through StandInHttpServer.
 */
public class AlarmServer {
    /** onConnect codes the native library reports. */
    public static final int LOGIN_OK = 0;
    public static final int LOGIN_UNREACHABLE = 2;
    public static final int LOGIN_REFUSED = 3;

    /** What a logged-in device connection hears from the server (ShadowThingsSDK implements it). */
    public interface Client {
        /** A message for the account (onThingsPost). */
        void post(String fromTid, String messageJson);

        /** Things list: type 1 the whole list, 2 some things updated (onVarsPost). */
        void vars(int type, String thingsJson);

        /** A thing changed (1) or went away (2) (followedUpdate). */
        void flowed(int type, String tid);
    }

    /** The answer to a login. */
    public static class Login {
        public final int code;
        public final String sessionJson;
        public final String account;

        Login(int code, String sessionJson, String account) {
            this.code = code;
            this.sessionJson = sessionJson;
            this.account = account;
        }
    }

    private static final String SEED = "alarm-server.json";
    private static AlarmServer instance;

    private final Gson gson = new Gson();
    private JsonObject server;
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> things = new ConcurrentHashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private JsonObject release;
    private JsonObject pages;
    /** token -> account user name */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** account user name -> its open device connection */
    private final Map<String, Client> clients = new ConcurrentHashMap<>();
    private final AtomicInteger nextMid = new AtomicInteger(1);
    private volatile boolean answering = true;
    /** The account that logged in last: the caller of HTTP requests that carry no token. */
    private volatile String lastLogin;

    public static synchronized AlarmServer get() {
        if (instance == null) {
            instance = new AlarmServer();
            instance.load();
        }
        return instance;
    }

    /** Back to the seed: a fresh server for a new run. */
    public synchronized void reset() {
        load();
        com.welnonor.standin.lan.LanDevices.resetIfStarted();
        PersonalRoutes.reset();
        VideoRoutes.reset();
    }

    private synchronized void load() {
        JsonObject seed;
        try (InputStream in = AlarmServer.class.getResourceAsStream(SEED)) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed " + SEED + " unreadable", e);
        }
        server = seed.getAsJsonObject("server");
        accounts.clear();
        for (JsonElement a : seed.getAsJsonArray("accounts")) {
            accounts.put(a.getAsJsonObject().get("user").getAsString(), a.getAsJsonObject());
        }
        things.clear();
        for (JsonElement t : seed.getAsJsonArray("things")) {
            things.put(t.getAsJsonObject().get("tid").getAsString(), t.getAsJsonObject());
        }
        messages.clear();
        for (JsonElement m : seed.getAsJsonArray("messages")) {
            messages.add(m.getAsJsonObject());
        }
        nextMid.set(messages.size() + 1);
        release = seed.getAsJsonObject("release");
        pages = seed.getAsJsonObject("pages");
        DeviceRoutes.seed(this);
        tokens.clear();
        lastLogin = null;
        clients.clear();
        answering = true;
        StreamRoutes.reset(this);
        QueryRoutes.reset();
        PoliceRoutes.reset();
        HomeRoutes.reset();
    }

    // ------------------------------------------------------------------ device connection

    /**
     * A login on the device connection. The host is "address[:port]" as the app passes it; an
     * address other than the server's is unreachable. Null while the server does not answer.
     */
    public Login login(String user, String password, String host, Client client) {
        String address = host == null ? "" : host.trim();
        String port = null;
        int colon = address.lastIndexOf(':');
        if (colon >= 0) {
            port = address.substring(colon + 1);
            address = address.substring(0, colon);
        }
        boolean sameHost = address.equals(server.get("host").getAsString())
                || address.equalsIgnoreCase("localhost");
        if (!sameHost || (port != null && !port.equals(server.get("port").getAsString()))) {
            return new Login(LOGIN_UNREACHABLE, null, null);
        }
        if (!answering) {
            return null;
        }
        JsonObject account = user == null ? null : accounts.get(user);
        if (account == null || !account.get("password").getAsString().equals(password)) {
            return new Login(LOGIN_REFUSED, null, null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        clients.put(user, client);
        lastLogin = user;
        JsonObject session = new JsonObject();
        session.addProperty("userName", account.get("name").getAsString());
        session.addProperty("nickName", account.get("name").getAsString());
        session.addProperty("userTid", account.get("tid").getAsString());
        session.addProperty("token", token);
        session.addProperty("sid", "sid-" + token.substring(0, 8));
        session.addProperty("serverHost", StandInHttpServer.HOST);
        session.addProperty("serverPort", StandInHttpServer.get().port());
        session.addProperty("apiPort", String.valueOf(StandInHttpServer.get().port()));
        session.addProperty("streamHost", StandInHttpServer.HOST);
        session.addProperty("streamPort", StandInHttpServer.get().port());
        session.addProperty("police", account.get("police").getAsBoolean());
        session.add("permission", account.get("permission").deepCopy());
        if (account.has("homeConfig")) {
            session.add("homeConfig", account.get("homeConfig").deepCopy());
        }
        PoliceRoutes.addHomeConfig(session, user);
        return new Login(LOGIN_OK, gson.toJson(session), user);
    }

    public String lastLogin() {
        return lastLogin;
    }

    /** Changes an account's password when the old one matches. */
    public synchronized boolean changePassword(String user, String old, String password) {
        JsonObject account = user == null ? null : accounts.get(user);
        if (account == null || !account.get("password").getAsString().equals(old)) {
            return false;
        }
        account.addProperty("password", password);
        return true;
    }

    public void logout(String user) {
        if (user != null) {
            clients.remove(user);
            tokens.values().removeIf(user::equals);
        }
    }

    /**
     * While false the server accepts connections but never answers a login (a hung server).
     */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public String userTid(String user) {
        JsonObject account = user == null ? null : accounts.get(user);
        return account == null ? "" : account.get("tid").getAsString();
    }

    /** The things the account may see, as the JSON array onVarsPost carries. */
    public synchronized String thingsOf(String user) {
        JsonArray list = new JsonArray();
        JsonObject account = user == null ? null : accounts.get(user);
        if (account != null) {
            for (JsonElement tid : account.getAsJsonArray("things")) {
                JsonObject t = things.get(tid.getAsString());
                if (t != null) {
                    list.add(t.deepCopy());
                }
            }
        }
        return gson.toJson(list);
    }

    /**
     * The value at a dotted path in a thing the account may see ("sessions.1.addr"): text for
     * strings, numbers and booleans, JSON for objects; "" when there is none.
     */
    public synchronized String syncVar(String user, String tid, String path) {
        JsonObject account = user == null ? null : accounts.get(user);
        if (account == null || tid == null || path == null || !visible(account, tid)) {
            return "";
        }
        JsonElement node = things.get(tid);
        for (String part : path.split("\\.")) {
            if (node == null || !node.isJsonObject()) {
                return "";
            }
            node = node.getAsJsonObject().get(part);
        }
        if (node == null || node.isJsonNull()) {
            return "";
        }
        return node.isJsonPrimitive() ? node.getAsString().replace("{http}", StandInHttpServer.get().address()) : gson.toJson(node);
    }

    private boolean visible(JsonObject account, String tid) {
        if (tid.equals(account.get("tid").getAsString())) {
            return true;
        }
        for (JsonElement t : account.getAsJsonArray("things")) {
            if (t.getAsString().equals(tid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A message the app pushes: payload "tid,,format,body" on channel "im", "code,json" on
     * channel "e". It is stored; an "im" to a user or group reaches their open connections.
     */
    public synchronized JsonObject push(String user, String payload, String channel) {
        JsonObject account = user == null ? null : accounts.get(user);
        if (account == null || payload == null) {
            return null;
        }
        JsonObject m = new JsonObject();
        m.addProperty("mid", String.valueOf(nextMid.getAndIncrement()));
        m.addProperty("time", now());
        m.addProperty("from", account.get("tid").getAsString());
        m.addProperty("from_name", account.get("name").getAsString());
        m.addProperty("type", channel);
        if ("im".equals(channel)) {
            String[] parts = payload.split(",", 4);
            m.addProperty("to", parts[0]);
            m.addProperty("format", parts.length > 2 ? parts[2] : "text");
            m.addProperty("body", parts.length > 3 ? parts[3] : "");
            m.addProperty("content", parts.length > 3 ? parts[3] : "");
            PersonalRoutes.keepChatImage(m);
            JsonObject to = things.get(parts[0]);
            String type = to == null ? "" : to.get("type").getAsString();
            m.addProperty("target", "group".equals(type) ? 3 : "user".equals(type) ? 2 : 1);
        } else {
            int comma = payload.indexOf(',');
            m.addProperty("code", comma < 0 ? payload : payload.substring(0, comma));
            m.addProperty("body", comma < 0 ? "" : payload.substring(comma + 1));
            m.addProperty("to", account.get("tid").getAsString());
            m.addProperty("target", 4);
        }
        messages.add(m);
        deliver(m);
        DeviceRoutes.command(this, account.get("tid").getAsString(), m);
        return m;
    }

    /** The live JSON of a thing (changes made to it persist for the run), or null. */
    public synchronized JsonObject thing(String tid) {
        return tid == null ? null : things.get(tid);
    }

    /** Adds a thing to the model and to the things the named accounts may see. */
    synchronized void addThing(JsonObject thing, Iterable<JsonElement> users) {
        things.put(thing.get("tid").getAsString(), thing);
        for (JsonElement u : users) {
            accounts.get(u.getAsString()).getAsJsonArray("things").add(thing.get("tid").getAsString());
        }
    }

    /** Stores a message (its mid assigned) without delivering it. */
    synchronized void addMessage(JsonObject m) {
        m.addProperty("mid", String.valueOf(nextMid.getAndIncrement()));
        messages.add(m);
    }

    /** A message a thing sends to an account's tid: stored and delivered. */
    synchronized JsonObject postFromThing(String tid, String toTid, String format, String body, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("time", now());
        m.addProperty("from", tid);
        m.addProperty("to", toTid);
        m.addProperty("type", "im");
        m.addProperty("target", 1);
        m.addProperty("format", format);
        m.addProperty("body", body);
        m.addProperty("content", content);
        addMessage(m);
        deliver(m);
        return m;
    }

    /** Sends a thing's new state to the open connections that may see it (onVarsPost type 2). */
    synchronized void thingChanged(String tid) {
        JsonArray list = new JsonArray();
        list.add(things.get(tid).deepCopy());
        for (Map.Entry<String, Client> e : clients.entrySet()) {
            JsonObject account = accounts.get(e.getKey());
            if (account != null && visible(account, tid)) {
                e.getValue().vars(2, gson.toJson(list));
            }
        }
    }

    /** Sends a message to every open connection of an account that may see its "to" thing. */
    private void deliver(JsonObject m) {
        String to = m.get("to").getAsString();
        String from = m.get("from").getAsString();
        for (Map.Entry<String, Client> e : clients.entrySet()) {
            JsonObject account = accounts.get(e.getKey());
            boolean sender = account != null && account.get("tid").getAsString().equals(from);
            // a chat message also comes back to the sender's connection (its own copy)
            if (account != null && (!sender || "im".equals(m.get("type").getAsString())) && visible(account, to)) {
                e.getValue().post(from, gson.toJson(m));
            }
        }
    }

    /**
     * A message a thing sends (an alarm event): stored with a new mid (and the time, if none) and
     * delivered to the accounts that see its "to" thing.
     */
    public synchronized JsonObject post(JsonObject m) {
        m.addProperty("mid", String.valueOf(nextMid.getAndIncrement()));
        if (!m.has("time")) {
            m.addProperty("time", now());
        }
        messages.add(m);
        deliver(m);
        return m;
    }

    /** Copies of every thing the server keeps. */
    public synchronized List<JsonObject> things() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : things.values()) {
            list.add(t.deepCopy());
        }
        return list;
    }

    public synchronized List<JsonObject> messages() {
        return new ArrayList<>(messages);
    }

    // ------------------------------------------------------------------ HTTP side

    /** The account a token belongs to, or null. */
    public String accountOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The newest release for a model, as the update check answers it. */
    public synchronized JsonObject release() {
        return release.deepCopy();
    }

    /**
     * Publishes a release on the update server: later update checks offer it.
     */
    public synchronized void publishRelease(int versionCode, String name, String description) {
        release.addProperty("version_code", versionCode);
        release.addProperty("name", name);
        release.addProperty("description", description);
        release.addProperty("create_time", now());
    }

    public synchronized String page(String path) {
        JsonElement page = pages.get(path);
        return page == null ? null : page.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
