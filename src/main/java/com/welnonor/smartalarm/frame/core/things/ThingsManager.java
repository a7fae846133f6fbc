package com.welnonor.smartalarm.frame.core.things;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welnonor.sdk.ThingsImp;
import com.welnonor.sdk.ThingsSDK;
import com.welnonor.smartalarm.App;
import com.welnonor.smartalarm.entity.ThingsChange;
import com.welnonor.smartalarm.entity.UserInfo;
import com.welnonor.smartalarm.frame.core.session.UserSession;
import com.welnonor.smartalarm.frame.core.util.MessageCountUtils;
import com.welnonor.smartalarm.frame.service.entity.Message;
import com.welnonor.smartalarm.frame.service.entity.things.Things;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The app's side of the alarm server connection (ThingsSDK's listener): logs in, keeps the
 * session and the things the server sends, and posts pushed Messages and ThingsChange events on
 * the EventBus.
 */
public class ThingsManager implements ThingsImp {
    /**
     * onConnect codes: 0 logged in, 2 the server can't be reached, 3 the server refused the
     * login information.
     */
    public static final int CONNECT_OK = 0;
    /**
     * onVarsPost types: 1 the whole things list, 2 some things updated.
     */
    public static final int VARS_THINGS = 1;
    public static final int VARS_THINGS_UPDATE = 2;

    public interface ConnectListener {
        void onConnected();

        /**
         * @param code 2 cannot connect, 3 the server refused the login information
         */
        void onConnectFailed(int code);
    }

    private static ThingsManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final ThingsCache thingsCache = new ThingsCache();
    private UserSession session = new UserSession();
    private UserInfo connectingUser;
    private ConnectListener connectListener;
    /** The pushed message an open page (its chat or device detail) took in, so it is not unread. */
    private Message taken;

    public static synchronized ThingsManager getInstance() {
        if (instance == null) {
            instance = new ThingsManager();
            ThingsSDK.init();
            ThingsSDK.setThingsImp(instance);
        }
        return instance;
    }

    /**
     * Logs in with a saved account; the listener hears the result on the main thread.
     */
    public void connect(UserInfo user, ConnectListener listener) {
        connectingUser = user;
        connectListener = listener;
        String host = user.isDomainLogin() || user.getPort() == null || user.getPort().isEmpty()
                ? user.getServerAddress() : user.getServerAddress() + ":" + user.getPort();
        ThingsSDK.setLoginInfo(user.getUserName(), user.getPasswordName(), host);
        ThingsSDK.connectServer();
    }

    /**
     * Stops a login in progress or drops the connection; the session and things are forgotten.
     */
    public void disconnect() {
        connectListener = null;
        connectingUser = null;
        ThingsSDK.cancelConnectServer();
        session = new UserSession();
        thingsCache.clear();
    }

    /**
     * Logs the account out.
     */
    public void clearAccount() {
        disconnect();
    }

    /**
     * Asks the server to send the things list again.
     */
    public void refresh() {
        if (session.getUser() != null) {
            ThingsSDK.syncVar("things");
        }
    }

    public UserSession getSession() {
        return session;
    }

    /**
     * The session's server addresses and account password (stream server LAN/WAN).
     */
    public UserSession getConfig() {
        return session;
    }

    public ThingsCache getThingsCache() {
        return thingsCache;
    }

    /**
     * The logged-in account's private profile (IoT settings), kept with its session.
     */
    public com.welnonor.smartalarm.frame.core.session.UserProfile getUserProfile() {
        return session.getUserProfile();
    }

    @Override
    public void onConnect(int code, byte[] message) {
        String text = message == null ? "" : new String(message, StandardCharsets.UTF_8);
        main.post(() -> {
            ConnectListener listener = connectListener;
            connectListener = null;
            if (code == CONNECT_OK) {
                UserSession newSession = null;
                try {
                    newSession = gson.fromJson(text, UserSession.class);
                } catch (JsonSyntaxException ignored) {
                }
                if (newSession == null) {
                    if (listener != null) {
                        listener.onConnectFailed(3);
                    }
                    return;
                }
                newSession.setUser(connectingUser);
                session = newSession;
                if (listener != null) {
                    listener.onConnected();
                }
            } else if (listener != null) {
                listener.onConnectFailed(code);
            }
        });
    }

    @Override
    public void onConnectImmediately(int code) {
    }

    @Override
    public void onResponse(int tag, int code, byte[] thingId, byte[] data) {
    }

    @Override
    public void onVarsPost(int type, byte[] payload) {
        List<Things> list;
        try {
            list = gson.fromJson(new String(payload, StandardCharsets.UTF_8),
                    new TypeToken<List<Things>>() {
                    }.getType());
        } catch (JsonSyntaxException e) {
            return;
        }
        if (list == null) {
            return;
        }
        main.post(() -> {
            for (Things thing : list) {
                // the control password the user chose to save stays with the thing
                Things old = thingsCache.get(thing.getTid());
                if (old != null && thing.getCmdPassword() == null) {
                    thing.setCmdPassword(old.getCmdPassword());
                }
            }
            if (type == VARS_THINGS) {
                thingsCache.clear();
            }
            for (Things thing : list) {
                thingsCache.put(thing);
                EventBus.getDefault().post(new ThingsChange(thing.getTid(), ThingsChange.TYPE_UPDATE));
            }
        });
    }

    @Override
    public void onFlowedUpdate(int type, String thingId) {
        main.post(() -> {
            if (type == ThingsChange.TYPE_REMOVE) {
                thingsCache.remove(thingId);
            }
            EventBus.getDefault().post(new ThingsChange(thingId, type));
        });
    }

    @Override
    public void onThingsPost(byte[] thingId, byte[] payload) {
        Message message;
        try {
            message = gson.fromJson(new String(payload, StandardCharsets.UTF_8), Message.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        // the sender as the server gives it: transform swaps a device's reply to read as sent to it
        String sender = message == null ? null : message.getFrom();
        if (message == null || !message.transform(App.getInstance())) {
            return;
        }
        main.post(() -> {
            taken = null;
            EventBus.getDefault().post(message);
            if (taken != message) {
                countUnread(message, sender);
            }
        });
    }

    /**
     * An open page that shows the pushed message (its chat, its device detail) tells so here.
     */
    public void onMessageTaken(Message message) {
        taken = message;
    }

    /**
     * Counts a message this account did not send as unread for its thing: a device's or group's
     * by "to", a person's chat by its sender.
     */
    private void countUnread(Message message, String sender) {
        if (sender == null || sender.equals(session.getUserTid())) {
            return;
        }
        String tid;
        if (message.getTarget() == Message.USER) {
            tid = sender;
        } else if (message.getTarget() == Message.DEVICE || message.getTarget() == Message.GROUP) {
            tid = message.getTo();
        } else {
            return;
        }
        String key = tid + "unreadMessageCount";
        MessageCountUtils.setCount(App.getInstance(), key, MessageCountUtils.getCount(App.getInstance(), key) + 1);
        EventBus.getDefault().post(new ThingsChange(tid, ThingsChange.TYPE_UPDATE));
    }
}
