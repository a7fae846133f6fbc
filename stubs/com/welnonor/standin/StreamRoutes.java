/*
 * Mutable state lives in static maps and lists that are changed under the class lock. reset()
 * parses the seed and rebuilds each recording's start as local midnight today plus "day" days plus
 * the "at" clock time. It posts each seeded alarm "count" times, spaced "every" seconds apart.
 * Every alarm is a message whose body holds an event. A hard alarm carries a fixed clip linkage of
 * 10 seconds before and 30 seconds in total. Any other alarm takes uid and cid from the first rule
 * matching both tid and cid. Clip queries find the event by eid in the message store and derive
 * each clip window from that linkage or from every matching rule. Time bounds are either a whole
 * day (end inclusive to the last millisecond) or a second stamp; anything that cannot be parsed
 * gives 400.
 */
package com.welnonor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnonor.standin.StandInHttpServer.Call;
import com.welnonor.standin.StandInHttpServer.Reply;
import com.welnonor.standin.video.Placeholders;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the stream cameras' HTTP API (reached through their "sessions.1.addr", which the
 * seed points at "{http}/dev/{tid}"), the stream server and the alarm server's alarm side:
 * PTZ, talk requests, the cameras' stored recordings by time range and their download, stream
 * track control, the alarm log, linkage rules, alarm clips (query by tag, download, pictures).
 * Recordings, linkage rules (the alarm server's one store of them, the Device tab's panels'
 * included) and alarms are seeded from stream-server.json; alarms live in
 * AlarmServer's message store as event messages ("e", code 8), so a raised alarm reaches the
 * logged-in app through onThingsPost. State changes last for the run; AlarmServer.reset()
 * reseeds.
 */
public final class StreamRoutes {
    private static final String SEED = "stream-server.json";
    private static final String DAY = "yyyyMMdd";
    private static final String COMPACT = "yyyyMMddHHmmss";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** A recording stored on a camera channel. */
    private static final class Recording {
        String file;
        long start;
        int duration;
        long size;
        final List<Long> alarms = new ArrayList<>();
    }

    private static final Map<String, List<Recording>> RECORDINGS = new LinkedHashMap<>();
    private static final List<JsonObject> RULES = new ArrayList<>();
    /** "tid/ch" -> {pan, tilt, zoom, moving (1/0)} */
    private static final Map<String, int[]> PTZ = new LinkedHashMap<>();
    /** stream id -> talk requests granted */
    private static final Map<String, Integer> TALKS = new LinkedHashMap<>();
    /** stream id -> track id -> "on"|"off" */
    private static final Map<String, Map<String, String>> TRACKS = new LinkedHashMap<>();
    private static final AtomicInteger EIDS = new AtomicInteger(1);

    private StreamRoutes() {
    }

    public static void register(StandInHttpServer server) {
        server.route("/dev/", StreamRoutes::device);
        server.route("/record/download", StreamRoutes::recordDownload);
        server.route("/stream/control", StreamRoutes::streamControl);
        server.route("/message/last-alarm", StreamRoutes::lastAlarm);
        server.route("/als/config/query", StreamRoutes::linkageRules);
        server.route("/cms/query-clip-by-tag", StreamRoutes::clipsByTag);
        server.route("/cms/download", StreamRoutes::clipDownload);
        server.route("/cms/picture", StreamRoutes::clipPicture);
    }

    /** Back to the seed; the seeded alarms go into the alarm server's message store. */
    static synchronized void reset(AlarmServer alarmServer) {
        JsonObject seed;
        try (InputStream in = StreamRoutes.class.getResourceAsStream(SEED)) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed " + SEED + " unreadable", e);
        }
        RECORDINGS.clear();
        PTZ.clear();
        TALKS.clear();
        TRACKS.clear();
        RULES.clear();
        EIDS.set(1);
        long today = startOfToday();
        for (Map.Entry<String, JsonElement> device : seed.getAsJsonObject("recordings").entrySet()) {
            for (Map.Entry<String, JsonElement> channel : device.getValue().getAsJsonObject().entrySet()) {
                List<Recording> list = new ArrayList<>();
                for (JsonElement e : channel.getValue().getAsJsonArray()) {
                    JsonObject r = e.getAsJsonObject();
                    Recording rec = new Recording();
                    String[] at = r.get("at").getAsString().split(":");
                    rec.start = today + r.get("day").getAsInt() * 86_400_000L
                            + (Integer.parseInt(at[0]) * 3600L + Integer.parseInt(at[1]) * 60L + Integer.parseInt(at[2])) * 1000L;
                    rec.duration = r.get("duration").getAsInt();
                    rec.size = r.get("size").getAsLong();
                    for (JsonElement a : r.getAsJsonArray("alarms")) {
                        rec.alarms.add(a.getAsLong());
                    }
                    rec.file = "ch" + channel.getKey() + "-" + format(COMPACT, rec.start) + "-"
                            + format(COMPACT, rec.start + rec.duration * 1000L) + ".cms";
                    list.add(rec);
                }
                list.sort((a, b) -> Long.compare(a.start, b.start));
                RECORDINGS.put(device.getKey() + "/" + channel.getKey(), list);
            }
        }
        for (JsonElement r : seed.getAsJsonArray("rules")) {
            RULES.add(r.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("alarms")) {
            JsonObject a = e.getAsJsonObject();
            long time = parse(DATE_TIME, a.get("time").getAsString());
            int count = a.has("count") ? a.get("count").getAsInt() : 1;
            long every = a.has("every") ? a.get("every").getAsLong() * 1000L : 0;
            for (int i = 0; i < count; i++) {
                alarmServer.post(alarm(a.get("tid").getAsString(), a.has("cid") ? a.get("cid").getAsString() : null,
                        a.get("text").getAsString(), a.has("hard") && a.get("hard").getAsBoolean(),
                        a.has("ch") ? a.get("ch").getAsInt() : 1, time + i * every));
            }
        }
    }

    // ------------------------------------------------------------------ the device side

    /**
     * A device raises an alarm now: a camera (hard) carries its own clip linkage on channel ch; a
     * panel's alarm (cid) is linked to cameras by the server's rules. It is stored and reaches
     * the accounts that see the device.
     */
    public static JsonObject raiseAlarm(String tid, String cid, String text, boolean hard, int ch) {
        return AlarmServer.get().post(alarm(tid, cid, text, hard, ch, System.currentTimeMillis()));
    }

    /** The PTZ state of a camera channel: {pan, tilt, zoom, moving (1/0)}. */
    public static synchronized int[] ptz(String tid, String ch) {
        int[] state = PTZ.get(tid + "/" + ch);
        return state == null ? new int[4] : state.clone();
    }

    /** How many talk requests a stream granted. */
    public static synchronized int talks(String streamId) {
        return TALKS.getOrDefault(streamId, 0);
    }

    /** "on", "off" or null (never switched) for a track of a stream. */
    public static synchronized String track(String streamId, String trackId) {
        Map<String, String> tracks = TRACKS.get(streamId);
        return tracks == null ? null : tracks.get(trackId);
    }

    private static synchronized JsonObject alarm(String tid, String cid, String text, boolean hard, int ch, long time) {
        String eid = "E" + EIDS.getAndIncrement();
        String alarmTime = format(DATE_TIME, time);
        JsonObject msg = new JsonObject();
        msg.addProperty("fmt", "text");
        msg.addProperty("dat", text);
        JsonObject usr = new JsonObject();
        usr.addProperty("tid", tid);
        usr.addProperty("eid", eid);
        usr.addProperty("alarmTime", alarmTime);
        JsonObject event = new JsonObject();
        event.addProperty("flag", "alarm");
        event.add("msg", msg);
        event.add("usr", usr);
        if (hard) {
            JsonObject linkage = new JsonObject();
            linkage.addProperty("ch", ch);
            linkage.addProperty("start", 10);
            linkage.addProperty("duration", 30);
            linkage.addProperty("eid", eid);
            linkage.addProperty("t_alarm", String.valueOf(time));
            JsonObject ext = new JsonObject();
            ext.add("stream-push-info", linkage);
            event.add("ext", ext);
        } else {
            for (JsonObject rule : RULES) {
                if (rule.get("tid").getAsString().equals(tid) && rule.get("cid").getAsString().equals(cid)) {
                    usr.addProperty("uid", rule.get("clientid").getAsString());
                    usr.addProperty("cid", cid);
                    break;
                }
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("time", alarmTime);
        m.addProperty("from", tid);
        m.addProperty("to", tid);
        m.addProperty("type", "e");
        m.addProperty("code", "8");
        m.addProperty("target", 1);
        m.addProperty("format", "text");
        m.addProperty("body", event.toString());
        return m;
    }

    // ------------------------------------------------------------------ camera API (/dev/{tid}/...)

    private static Reply device(Call call) {
        String rest = call.path.substring("/dev/".length());
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return Reply.json(404, "{\"code\":404,\"err\":\"no such path\"}");
        }
        String tid = rest.substring(0, slash);
        String path = rest.substring(slash);
        if (path.startsWith("/ipc/ptz/control/")) {
            return ptzControl(tid, path.substring("/ipc/ptz/control/".length()), call.query);
        } else if (path.equals("/talk/request")) {
            return talk(tid, call.query.get("streamId"));
        } else if (path.equals("/record/query-by-time-range")) {
            return recordQuery(tid, call.query);
        }
        return Reply.json(404, "{\"code\":404,\"err\":\"no such path\"}");
    }

    private static synchronized Reply ptzControl(String tid, String action, Map<String, String> q) {
        String ch = q.get("ch");
        if (ch == null || ch.isEmpty()) {
            return Reply.json(400, "{\"code\":400,\"err\":\"no channel\"}");
        }
        int[] state = PTZ.computeIfAbsent(tid + "/" + ch, k -> new int[4]);
        try {
            switch (action) {
                case "move":
                    state[0] += Integer.parseInt(q.getOrDefault("x", "0"));
                    state[1] += Integer.parseInt(q.getOrDefault("y", "0"));
                    state[3] = 1;
                    break;
                case "zoom":
                    state[2] += Integer.parseInt(q.getOrDefault("zoom", "0"));
                    state[3] = 1;
                    break;
                case "stop":
                    state[3] = 0;
                    break;
                default:
                    return Reply.json(404, "{\"code\":404,\"err\":\"no such action\"}");
            }
        } catch (NumberFormatException e) {
            return Reply.json(400, "{\"code\":400,\"err\":\"bad value\"}");
        }
        return Reply.json(200, "{\"code\":0,\"err\":\"\"}");
    }

    private static Reply talk(String tid, String streamId) {
        if (streamId == null || !streamsOf(tid).contains(streamId)) {
            return Reply.json(200, "{\"code\":404,\"err\":\"no such stream\"}");
        }
        synchronized (StreamRoutes.class) {
            TALKS.merge(streamId, 1, Integer::sum);
        }
        return Reply.json(200, "{\"code\":0,\"err\":\"\"}");
    }

    /** The stream ids of a thing's runtime.streams. */
    private static List<String> streamsOf(String tid) {
        List<String> ids = new ArrayList<>();
        for (JsonObject thing : AlarmServer.get().things()) {
            if (!thing.get("tid").getAsString().equals(tid)) {
                continue;
            }
            try {
                JsonObject streams = thing.getAsJsonObject("sessions").getAsJsonObject("1")
                        .getAsJsonObject("runtime").getAsJsonObject("streams");
                for (Map.Entry<String, JsonElement> e : streams.entrySet()) {
                    ids.add(e.getValue().getAsJsonObject().get("streamid").getAsString());
                }
            } catch (RuntimeException ignored) {
                // a thing without streams has none
            }
        }
        return ids;
    }

    private static List<String> allStreams() {
        List<String> ids = new ArrayList<>();
        for (JsonObject thing : AlarmServer.get().things()) {
            ids.addAll(streamsOf(thing.get("tid").getAsString()));
        }
        return ids;
    }

    private static String nameOf(String tid) {
        for (JsonObject thing : AlarmServer.get().things()) {
            if (thing.get("tid").getAsString().equals(tid)) {
                return thing.get("name").getAsString();
            }
        }
        return tid;
    }

    /** Recordings of channel ch starting within [from, to] (yyyyMMdd: whole days, or yyyyMMddHHmmss). */
    private static synchronized Reply recordQuery(String tid, Map<String, String> q) {
        String from = q.getOrDefault("from", "");
        String to = q.getOrDefault("to", "");
        long fromMs = bound(from, false);
        long toMs = bound(to, true);
        if (fromMs < 0 || toMs < 0) {
            return Reply.json(400, "{\"code\":400,\"err\":\"bad time\"}");
        }
        JsonArray result = new JsonArray();
        for (Recording r : RECORDINGS.getOrDefault(tid + "/" + q.getOrDefault("ch", "1"), new ArrayList<>())) {
            if (r.start >= fromMs && r.start <= toMs) {
                JsonObject o = new JsonObject();
                o.addProperty("file", r.file);
                o.addProperty("size", r.size);
                result.add(o);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", result.size());
        answer.addProperty("from", from);
        answer.addProperty("to", to);
        answer.add("result", result);
        return Reply.json(200, answer.toString());
    }

    private static long bound(String value, boolean end) {
        if (value.length() == DAY.length()) {
            long day = parse(DAY, value);
            return day < 0 ? -1 : end ? day + 86_399_999L : day;
        }
        if (value.length() == COMPACT.length()) {
            long t = parse(COMPACT, value);
            return t < 0 ? -1 : end ? t + 999 : t;
        }
        return -1;
    }

    /** A recording as the player reads it: key=value lines (see lib.media.core.player.StreamPlayer). */
    private static synchronized Reply recordDownload(Call call) {
        String tid = call.query.get("tid");
        String file = call.query.get("file");
        for (Map.Entry<String, List<Recording>> e : RECORDINGS.entrySet()) {
            if (tid == null || !e.getKey().startsWith(tid + "/")) {
                continue;
            }
            for (Recording r : e.getValue()) {
                if (r.file.equals(file)) {
                    StringBuilder text = new StringBuilder();
                    text.append("duration=").append(r.duration).append('\n');
                    text.append("start=").append(r.start).append('\n');
                    text.append("size=").append(r.size).append('\n');
                    text.append("seekable=true\n");
                    for (long offset : r.alarms) {
                        text.append("alarm=").append(offset).append(',').append(r.start + offset).append('\n');
                    }
                    return new Reply(200, "application/octet-stream", text.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return Reply.json(404, "{\"code\":404,\"err\":\"no such file\"}");
    }

    // ------------------------------------------------------------------ stream server

    /** /stream/control?id={stream}&track-{n}=on|off */
    private static Reply streamControl(Call call) {
        String id = call.query.get("id");
        Map<String, String> changes = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : call.query.entrySet()) {
            if (e.getKey().startsWith("track-")) {
                if (!"on".equals(e.getValue()) && !"off".equals(e.getValue())) {
                    return Reply.json(400, "{\"code\":400,\"err\":\"on or off\"}");
                }
                changes.put(e.getKey().substring("track-".length()), e.getValue());
            }
        }
        if (id == null || id.isEmpty() || !allStreams().contains(id) || changes.isEmpty()) {
            return Reply.json(404, "{\"code\":404,\"err\":\"no such stream or track\"}");
        }
        synchronized (StreamRoutes.class) {
            TRACKS.computeIfAbsent(id, k -> new LinkedHashMap<>()).putAll(changes);
        }
        return Reply.json(200, "{\"code\":0,\"err\":\"\"}");
    }

    // ------------------------------------------------------------------ alarms

    /** Alarm events, newest first: limit, dir=before&mid= (older than mid), key (in the text or the sender). */
    private static Reply lastAlarm(Call call) {
        List<JsonObject> all = AlarmServer.get().messages();
        int limit = 100;
        try {
            limit = Integer.parseInt(call.query.getOrDefault("limit", "100"));
        } catch (NumberFormatException ignored) {
            // the default page
        }
        String before = "before".equals(call.query.get("dir")) ? call.query.get("mid") : null;
        String key = call.query.get("key");
        boolean started = before == null;
        JsonArray result = new JsonArray();
        for (int i = all.size() - 1; i >= 0 && result.size() < limit; i--) {
            JsonObject m = all.get(i);
            if (!started) {
                started = m.get("mid").getAsString().equals(before);
                continue;
            }
            if (!"e".equals(m.get("type").getAsString()) || !"8".equals(m.get("code").getAsString())) {
                continue;
            }
            if (key != null && !key.isEmpty() && !m.get("body").getAsString().contains(key)
                    && !m.get("from").getAsString().contains(key)) {
                continue;
            }
            JsonObject copy = m.deepCopy();
            copy.addProperty("from_name", nameOf(m.get("from").getAsString()));
            result.add(copy);
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return Reply.json(200, answer.toString());
    }

    /** Linkage rules of a client and event code: {err, result:{eventcode:[rule]}}. */
    private static synchronized Reply linkageRules(Call call) {
        String client = call.query.get("clientid");
        String cid = call.query.get("cid");
        JsonObject result = new JsonObject();
        for (JsonObject rule : RULES) {
            if (rule.get("clientid").getAsString().equals(client) && rule.get("cid").getAsString().equals(cid)) {
                String code = rule.get("eventcode").getAsString();
                if (!result.has(code)) {
                    result.add(code, new JsonArray());
                }
                JsonObject copy = rule.deepCopy();
                copy.remove("tid");
                copy.remove("cid");
                result.getAsJsonArray(code).add(copy);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("err", "0");
        answer.add("result", result);
        return Reply.json(200, answer.toString());
    }

    /** The alarm event with that eid, or null. */
    private static JsonObject event(String eid) {
        for (JsonObject m : AlarmServer.get().messages()) {
            if (m.has("code") && "8".equals(m.get("code").getAsString()) && m.get("body").getAsString().contains("\"" + eid + "\"")) {
                JsonObject event = JsonParser.parseString(m.get("body").getAsString()).getAsJsonObject();
                if (eid.equals(event.getAsJsonObject("usr").get("eid").getAsString())) {
                    return event;
                }
            }
        }
        return null;
    }

    /** The (camera, channel, seconds before, seconds after) clips an alarm event recorded. */
    private static List<Object[]> clipTargets(JsonObject event) {
        List<Object[]> targets = new ArrayList<>();
        JsonObject usr = event.getAsJsonObject("usr");
        if (event.has("ext")) {
            JsonObject l = event.getAsJsonObject("ext").getAsJsonObject("stream-push-info");
            targets.add(new Object[]{usr.get("tid").getAsString(), l.get("ch").getAsInt(), l.get("start").getAsInt(),
                    l.get("duration").getAsInt() - l.get("start").getAsInt()});
        } else if (usr.has("uid")) {
            synchronized (StreamRoutes.class) {
                for (JsonObject rule : RULES) {
                    if (rule.get("clientid").getAsString().equals(usr.get("uid").getAsString())
                            && rule.get("cid").getAsString().equals(usr.get("cid").getAsString())) {
                        targets.add(new Object[]{rule.get("videotid").getAsString(), rule.get("channel").getAsInt(),
                                rule.get("beforesec").getAsInt(), rule.get("aftersec").getAsInt()});
                    }
                }
            }
        }
        return targets;
    }

    /** Clips tagged with an alarm's eid: {streams:{key:{timeline, meta:{dev:{videos}}}}, clips:[...]}. */
    private static Reply clipsByTag(Call call) {
        if (call.account == null) {
            return Reply.json(401, "{\"err\":\"token\"}");
        }
        JsonObject streams = new JsonObject();
        JsonArray clips = new JsonArray();
        String eid = call.query.get("tag-value");
        JsonObject event = "eid".equals(call.query.get("tag-name")) && eid != null ? event(eid) : null;
        if (event != null) {
            long alarm = parse(DATE_TIME, event.getAsJsonObject("usr").get("alarmTime").getAsString());
            for (Object[] t : clipTargets(event)) {
                String key = "s-" + t[0] + "-ch" + t[1];
                JsonObject dev = new JsonObject();
                dev.addProperty("videos", "ch" + t[1]);
                JsonObject meta = new JsonObject();
                meta.add("dev", dev);
                JsonObject stream = new JsonObject();
                stream.addProperty("id", key);
                stream.addProperty("key", key);
                stream.addProperty("timeline", (String) t[0]);
                stream.add("meta", meta);
                streams.add(key, stream);
                JsonObject clip = new JsonObject();
                clip.addProperty("id", "c-" + eid + "-" + t[0] + "-" + t[1]);
                clip.addProperty("fid", eid + "-" + t[0] + "-" + t[1]);
                clip.addProperty("stream", key);
                clip.addProperty("track", (String) t[0]);
                clip.addProperty("timeline", (String) t[0]);
                clip.addProperty("ts_from", format(DATE_TIME, alarm - (Integer) t[2] * 1000L));
                clip.addProperty("ts_to", format(DATE_TIME, alarm + (Integer) t[3] * 1000L));
                clips.add(clip);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("streams", streams);
        answer.add("clips", clips);
        return Reply.json(200, answer.toString());
    }

    /** An alarm clip "{eid}-{tid}-{ch}" as the player reads it, with a picture a second around the alarm. */
    private static Reply clipDownload(Call call) {
        if (call.account == null) {
            return Reply.json(401, "{\"err\":\"token\"}");
        }
        String fid = call.query.getOrDefault("fid", "");
        String[] parts = fid.split("-");
        JsonObject event = parts.length == 3 ? event(parts[0]) : null;
        if (event == null) {
            return Reply.json(404, "{\"err\":\"no such clip\"}");
        }
        long alarm = parse(DATE_TIME, event.getAsJsonObject("usr").get("alarmTime").getAsString());
        for (Object[] t : clipTargets(event)) {
            if (t[0].equals(parts[1]) && String.valueOf(t[1]).equals(parts[2])) {
                int before = (Integer) t[2];
                long start = alarm - before * 1000L;
                StringBuilder text = new StringBuilder();
                text.append("duration=").append(before + (Integer) t[3]).append('\n');
                text.append("start=").append(start).append('\n');
                text.append("seekable=true\n");
                text.append("alarm=").append(before * 1000L).append(',').append(alarm).append('\n');
                String base = "http://" + StandInHttpServer.get().address() + "/cms/picture?fid=" + fid + "&at=";
                for (int s = before - 1; s <= before + 1; s++) {
                    text.append("image=").append(s * 1000L).append(',').append(base).append(s * 1000L).append('\n');
                }
                return new Reply(200, "application/octet-stream", text.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return Reply.json(404, "{\"err\":\"no such clip\"}");
    }

    private static Reply clipPicture(Call call) {
        return new Reply(200, "image/png", Placeholders.png(64, 36, 0x607D8B));
    }

    // ------------------------------------------------------------------ time

    private static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    private static long parse(String pattern, String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            return f.parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
