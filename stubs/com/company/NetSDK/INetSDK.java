// Stand-in for the Dahua NetSDK entry class INetSDK (vendor SDK with native code, not available).
// A plain device: logins are checked against the video access blocks of the stand-in alarm
// server's seed (user and password; a wrong password gives 0), live play and talk hand out
// handles, live play delivers small data blocks to the data callback, PTZ and device modes say
// true, and QueryRecordFile fills the caller's array with a few recordings per day of the asked
// range. Only the members the app calls.
package com.company.NetSDK;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnonor.standin.AlarmServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class INetSDK {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1000);
    /** login handle -> "ip:port" */
    private static final Map<Long, String> LOGINS = new ConcurrentHashMap<>();
    /** real play handle -> login handle */
    private static final Map<Long, Long> REAL_PLAYS = new ConcurrentHashMap<>();
    private static final Map<Long, Long> TALKS = new ConcurrentHashMap<>();
    private static CB_fDisConnect disConnect;
    private static CB_fHaveReConnect haveReConnect;
    private static volatile String lastLogin;
    /** Start hours of the recordings the device keeps each day (30 minutes each). */
    private static final int[] RECORD_HOURS = {8, 12, 18};

    public static boolean Init(CB_fDisConnect cbDisConnect) {
        disConnect = cbDisConnect;
        return true;
    }

    public static void Cleanup() {
        LOGINS.clear();
        REAL_PLAYS.clear();
        TALKS.clear();
    }

    public static void SetAutoReconnect(CB_fHaveReConnect cbAutoConnect) {
        haveReConnect = cbAutoConnect;
    }

    public static void SetConnectTime(int nWaitTime, int nTryTimes) {
    }

    public static void SetNetworkParam(NET_PARAM netParam) {
    }

    public static long LoginEx(String ip, int port, String user, String password, int specCap,
                               Object capParam, NET_DEVICEINFO deviceInfo, Integer error) {
        lastLogin = ip + ":" + port + ":" + specCap;
        if (!accepts(ip, port, user, password)) {
            return 0;
        }
        if (deviceInfo != null) {
            deviceInfo.byChanNum = 4;
        }
        long handle = NEXT_HANDLE.incrementAndGet();
        LOGINS.put(handle, ip + ":" + port);
        return handle;
    }

    public static boolean Logout(long loginId) {
        REAL_PLAYS.values().removeIf(l -> l == loginId);
        TALKS.values().removeIf(l -> l == loginId);
        return LOGINS.remove(loginId) != null;
    }

    public static long RealPlayEx(long loginId, int channel, int type) {
        if (!LOGINS.containsKey(loginId)) {
            return 0;
        }
        long handle = NEXT_HANDLE.incrementAndGet();
        REAL_PLAYS.put(handle, loginId);
        return handle;
    }

    public static boolean SetRealDataCallBackEx(long realHandle, CB_fRealDataCallBackEx callback, int flag) {
        if (!REAL_PLAYS.containsKey(realHandle) || callback == null) {
            return false;
        }
        Thread feeder = new Thread(() -> {
            byte[] block = new byte[256];
            while (REAL_PLAYS.containsKey(realHandle)) {
                callback.invoke(realHandle, 0, block, block.length, flag);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "netsdk-realdata");
        feeder.setDaemon(true);
        feeder.start();
        return true;
    }

    public static boolean StopRealPlayEx(long realHandle) {
        return stopPlay(realHandle);
    }

    public static boolean StopRealPlay(long realHandle) {
        return stopPlay(realHandle);
    }

    private static boolean stopPlay(long handle) {
        if (REAL_PLAYS.remove(handle) != null) {
            return true;
        }
        // a login handle: everything it plays stops
        return REAL_PLAYS.values().removeIf(l -> l == handle);
    }

    /** A running playback: position and length in seconds of the file, paused flag. */
    private static final class Playback {
        volatile int position;
        volatile int length;
        volatile boolean paused;
    }

    private static final Map<Long, Playback> PLAYBACKS = new ConcurrentHashMap<>();

    /**
     * Plays a record file: every 100 ms one second of the file goes to the data callback and the
     * position (of the file's length in seconds) to the position callback, until the end or
     * StopPlayBack.
     */
    public static long PlayBackByRecordFileEx(long loginId, NET_RECORDFILE_INFO file, Object hWnd,
                                              CB_fDownLoadPosCallBack posCallback, CB_fDataCallBack dataCallback) {
        if (!LOGINS.containsKey(loginId) || file == null) {
            return 0;
        }
        long handle = NEXT_HANDLE.incrementAndGet();
        Playback p = new Playback();
        long seconds = (toCalendar(file.endtime).getTimeInMillis() - toCalendar(file.starttime).getTimeInMillis()) / 1000;
        p.length = (int) Math.max(1, seconds);
        PLAYBACKS.put(handle, p);
        Thread t = new Thread(() -> {
            byte[] block = new byte[256];
            while (PLAYBACKS.get(handle) == p && p.position < p.length) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                if (p.paused || PLAYBACKS.get(handle) != p) {
                    continue;
                }
                if (dataCallback != null) {
                    dataCallback.invoke(handle, 0, block, block.length);
                }
                p.position = Math.min(p.length, p.position + 1);
                if (posCallback != null) {
                    posCallback.invoke(handle, p.length, p.position);
                }
            }
        }, "netsdk-playback");
        t.setDaemon(true);
        t.start();
        return handle;
    }

    /** Seeks to offsetTime seconds, or (offsetTime -1) to offsetByte as a position in seconds. */
    public static boolean SeekPlayBack(long playHandle, int offsetTime, int offsetByte) {
        Playback p = PLAYBACKS.get(playHandle);
        if (p == null) {
            return false;
        }
        int to = offsetTime >= 0 ? offsetTime : offsetByte;
        p.position = Math.max(0, Math.min(p.length, to));
        return true;
    }

    public static boolean PausePlayBack(long playHandle, boolean pause) {
        Playback p = PLAYBACKS.get(playHandle);
        if (p == null) {
            return false;
        }
        p.paused = pause;
        return true;
    }

    public static boolean StopPlayBack(long handle) {
        return PLAYBACKS.remove(handle) != null;
    }

    public static boolean StopSaveRealData(long handle) {
        return true;
    }

    /** PTZ commands the devices took, as "channel:command:stop" (channel from 0). */
    private static final List<String> PTZ = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static boolean PTZControl(long loginId, int channel, int command, int step, boolean stop) {
        if (!LOGINS.containsKey(loginId)) {
            return false;
        }
        PTZ.add(channel + ":" + command + ":" + stop);
        return true;
    }

    /** The PTZ commands taken so far, oldest first (the stand-in device's log). */
    public static List<String> ptzLog() {
        return new ArrayList<>(PTZ);
    }

    /** The last login asked for, as "ip:port:specCap" (the device's connection log). */
    public static String lastLogin() {
        return lastLogin;
    }

    /** Talk sessions open now. */
    public static int openTalks() {
        return TALKS.size();
    }

    public static boolean SetDeviceMode(long loginId, int mode, Object value) {
        return LOGINS.containsKey(loginId);
    }

    public static long StartTalkEx(long loginId, CB_pfAudioDataCallBack callback) {
        if (!LOGINS.containsKey(loginId)) {
            return 0;
        }
        long handle = NEXT_HANDLE.incrementAndGet();
        TALKS.put(handle, loginId);
        return handle;
    }

    public static boolean StopTalkEx(long talkHandle) {
        if (TALKS.remove(talkHandle) != null) {
            return true;
        }
        return TALKS.values().removeIf(l -> l == talkHandle);
    }

    public static boolean RecordStop() {
        return true;
    }

    /**
     * Fills records with the device's recordings that start inside [start, end], in order. The
     * count can't come back through an Integer: the filled entries are those whose start year
     * is set.
     */
    public static boolean QueryRecordFile(long loginId, int channel, int recordFileType, NET_TIME start,
                                          NET_TIME end, String cardId, NET_RECORDFILE_INFO[] records,
                                          Integer count, int waitTime, boolean byTime) {
        if (!LOGINS.containsKey(loginId) || start == null || end == null || records == null) {
            return false;
        }
        Calendar from = toCalendar(start);
        Calendar to = toCalendar(end);
        Calendar day = (Calendar) from.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        int n = 0;
        while (!day.after(to) && n < records.length) {
            for (int hour : RECORD_HOURS) {
                Calendar s = (Calendar) day.clone();
                s.set(Calendar.HOUR_OF_DAY, hour);
                if (s.before(from) || s.after(to) || n >= records.length) {
                    continue;
                }
                Calendar e = (Calendar) s.clone();
                e.add(Calendar.MINUTE, 30);
                NET_RECORDFILE_INFO info = records[n] == null ? (records[n] = new NET_RECORDFILE_INFO()) : records[n];
                info.ch = channel;
                info.starttime = toNetTime(s);
                info.endtime = toNetTime(e);
                info.size = 30 * 60 * 64;
                info.driveno = 0;
                info.startcluster = n;
                n++;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return true;
    }

    private static Calendar toCalendar(NET_TIME t) {
        Calendar c = Calendar.getInstance();
        c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static NET_TIME toNetTime(Calendar c) {
        NET_TIME t = new NET_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    /**
     * The device at ip:port (or, for a P2P-mapped local port, any stand-in device) accepts the
     * user and password of its access block; an offline device accepts none.
     */
    private static boolean accepts(String ip, int port, String user, String password) {
        List<JsonObject> blocks = accessBlocks();
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject a : blocks) {
            if (text(a, "ip").equals(ip) && (text(a, "port").equals(String.valueOf(port))
                    || text(a, "upnp-port").equals(String.valueOf(port)))) {
                matching.add(a);
            }
        }
        if (matching.isEmpty()) {
            matching = blocks;
        }
        for (JsonObject a : matching) {
            if (text(a, "user").equals(user) && text(a, "pass").equals(password)) {
                return true;
            }
        }
        return false;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static List<JsonObject> accessBlocks() {
        List<JsonObject> out = new ArrayList<>();
        try (InputStream in = AlarmServer.class.getResourceAsStream("alarm-server.json")) {
            if (in == null) {
                return out;
            }
            collect(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)), out);
        } catch (Exception ignored) {
        }
        return out;
    }

    private static void collect(JsonElement e, List<JsonObject> out) {
        if (e.isJsonObject() && e.getAsJsonObject().has("online") && e.getAsJsonObject().get("online").isJsonPrimitive()
                && !e.getAsJsonObject().get("online").getAsBoolean()) {
            return; // an offline device answers no login
        }
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if ("access".equals(en.getKey()) && en.getValue().isJsonObject()) {
                    out.add(en.getValue().getAsJsonObject());
                } else {
                    collect(en.getValue(), out);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                collect(x, out);
            }
        }
    }
}
