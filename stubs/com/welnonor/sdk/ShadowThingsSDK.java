/*
 * Robolectric shadow methods keep the login details, connection state and locally set vars in
 * static fields, and run logins, pushes, logouts and every callback on one daemon thread, so
 * callbacks reach ThingsSDK in the order they were queued and never on the caller's thread. Both
 * connectServer and cancelConnectServer bump ATTEMPT, and a login or server push whose attempt no
 * longer matches is dropped; a superseded successful login is logged out with no callback.
 * Callbacks are found by name and parameter types through reflection, so a renamed or re-typed
 * ThingsSDK callback makes the queued task fail with IllegalStateException. Locally set vars are
 * read ahead of the server's and are cleared on cancel.
 */
package com.welnonor.sdk;

import com.welnonor.standin.AlarmServer;
import com.welnonor.standin.FixedHostSetting;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for ThingsSDK's native library (jySdk, not available): a Robolectric shadow,
 * registered in robolectric.properties, that talks to the AlarmServer model and calls ThingsSDK's
 * private static callbacks from its own thread, as the native side does. It follows the callers'
 * argument order: getSyncVar(thingId, path) and pushMessage(payload, channel).
 */
@Implements(value = ThingsSDK.class, isInAndroidSdk = false)
public class ShadowThingsSDK {
    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_CONNECTING = 2;

    private static final ExecutorService NATIVE = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "jySdk");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger TAGS = new AtomicInteger(1);
    private static final Map<String, String> LOCAL_VARS = new ConcurrentHashMap<>();

    private static volatile String user;
    private static volatile String password;
    private static volatile String host;
    private static volatile int state = STATE_IDLE;
    /** The account of the open connection, null when none. */
    private static volatile String account;
    /** Bumped by every connect and cancel, so a stale attempt stays silent. */
    private static final AtomicInteger ATTEMPT = new AtomicInteger();

    @Implementation
    protected static void init() {
        AlarmServer.get();
        FixedHostSetting.apply();
    }

    @Implementation
    protected static int getConnectState() {
        return state;
    }

    @Implementation
    protected static void setLoginInfo(String username, String pass, String address) {
        user = username;
        password = pass;
        host = address;
    }

    @Implementation
    protected static void connectServer() {
        final int attempt = ATTEMPT.incrementAndGet();
        final String u = user;
        final String p = password;
        final String h = host;
        state = STATE_CONNECTING;
        NATIVE.execute(() -> {
            AlarmServer server = AlarmServer.get();
            AlarmServer.Login login = server.login(u, p, h, new Connection(attempt));
            if (login == null) {
                return; // the server took the connection but never answers
            }
            if (attempt != ATTEMPT.get()) {
                server.logout(login.account);
                return;
            }
            if (login.code != AlarmServer.LOGIN_OK) {
                state = STATE_IDLE;
                callback("onConnect", new Class<?>[]{int.class, byte[].class}, login.code, new byte[0]);
                return;
            }
            account = login.account;
            state = STATE_CONNECTED;
            callback("onConnect", new Class<?>[]{int.class, byte[].class}, AlarmServer.LOGIN_OK,
                    login.sessionJson.getBytes(StandardCharsets.UTF_8));
            callback("onVarsPost", new Class<?>[]{int.class, byte[].class}, 1,
                    server.thingsOf(login.account).getBytes(StandardCharsets.UTF_8));
        });
    }

    @Implementation
    protected static void cancelConnectServer() {
        ATTEMPT.incrementAndGet();
        String old = account;
        account = null;
        state = STATE_IDLE;
        LOCAL_VARS.clear();
        NATIVE.execute(() -> AlarmServer.get().logout(old));
    }

    @Implementation
    protected static void pushMessage(String payload, String channel) {
        String a = account;
        NATIVE.execute(() -> AlarmServer.get().push(a, payload, channel));
    }

    /**
     * No request function exists in the app yet: every request is answered with code 404.
     */
    @Implementation
    protected static int request(String things, String func, String data) {
        int tag = TAGS.getAndIncrement();
        NATIVE.execute(() -> callback("onResponse", new Class<?>[]{int.class, int.class, byte[].class, byte[].class},
                tag, 404, things == null ? new byte[0] : things.getBytes(StandardCharsets.UTF_8), new byte[0]));
        return tag;
    }

    @Implementation
    protected static String getUserTid() {
        return AlarmServer.get().userTid(account);
    }

    @Implementation
    protected static String getSyncVar(String thingId, String path) {
        String local = LOCAL_VARS.get(thingId + "/" + path);
        return local != null ? local : AlarmServer.get().syncVar(account, thingId, path);
    }

    @Implementation
    protected static void syncVar(String varName) {
        String a = account;
        if ("things".equals(varName) && a != null) {
            NATIVE.execute(() -> callback("onVarsPost", new Class<?>[]{int.class, byte[].class}, 1,
                    AlarmServer.get().thingsOf(a).getBytes(StandardCharsets.UTF_8)));
        }
    }

    @Implementation
    protected static int setLocalVars(String things, String data) {
        LOCAL_VARS.put(String.valueOf(things), String.valueOf(data));
        return 0;
    }

    @Implementation
    protected static int newThing() {
        return 0;
    }

    @Implementation
    protected static void releaseThing() {
    }

    @Implementation
    protected static void setDebug(boolean isDebug) {
    }

    /** Calls one of ThingsSDK's private static callbacks, as the native side does. */
    private static void callback(String name, Class<?>[] types, Object... args) {
        try {
            Method m = ThingsSDK.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            m.invoke(null, args);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The open connection's side of the server's pushes. */
    private static class Connection implements AlarmServer.Client {
        private final int attempt;

        Connection(int attempt) {
            this.attempt = attempt;
        }

        private boolean live() {
            return attempt == ATTEMPT.get();
        }

        @Override
        public void post(String fromTid, String messageJson) {
            NATIVE.execute(() -> {
                if (live()) {
                    callback("onThingsPost", new Class<?>[]{byte[].class, byte[].class},
                            fromTid.getBytes(StandardCharsets.UTF_8), messageJson.getBytes(StandardCharsets.UTF_8));
                }
            });
        }

        @Override
        public void vars(int type, String thingsJson) {
            NATIVE.execute(() -> {
                if (live()) {
                    callback("onVarsPost", new Class<?>[]{int.class, byte[].class}, type,
                            thingsJson.getBytes(StandardCharsets.UTF_8));
                }
            });
        }

        @Override
        public void flowed(int type, String tid) {
            NATIVE.execute(() -> {
                if (live()) {
                    callback("followedUpdate", new Class<?>[]{int.class, String.class}, type, tid);
                }
            });
        }
    }
}
