package com.welnonor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Personal tab's servers: the alarm server's account profile and password calls
 * (/user/set-profile, /user/set-password), the stream server's /cms/status, and the statistics
 * server's /api/stats-* (counts computed from the app sessions seeded in personal-stand-in.json
 * for the asked date range and package).
 */
public final class PersonalRoutes {
    private static final String SEED = "personal-stand-in.json";
    private static JsonObject seed;
    /** account -> profile key -> value, as /user/set-profile stored them */
    private static final Map<String, Map<String, String>> PROFILES = new ConcurrentHashMap<>();

    private PersonalRoutes() {
    }

    public static void register(StandInHttpServer http) {
        reset();
        http.route("/user/set-profile", PersonalRoutes::setProfile);
        http.route("/user/set-password", PersonalRoutes::setPassword);
        http.route("/cms/status", PersonalRoutes::streamStatus);
        http.route("/api/stats-", PersonalRoutes::stats);
    }

    /** Back to the seed (AlarmServer.reset). */
    public static synchronized void reset() {
        try (InputStream in = PersonalRoutes.class.getResourceAsStream(SEED)) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed " + SEED + " unreadable", e);
        }
        PROFILES.clear();
    }

    /** The profile value an account stored under the key, or null. */
    public static String profile(String account, String key) {
        Map<String, String> profile = PROFILES.get(account);
        return profile == null ? null : profile.get(key);
    }

    private static StandInHttpServer.Reply denied() {
        return StandInHttpServer.Reply.json(401, "{\"result\":401,\"msg\":\"not logged in\"}");
    }

    private static StandInHttpServer.Reply setProfile(StandInHttpServer.Call call) {
        String key = call.query.get("key");
        if (call.account == null) {
            return denied();
        }
        if (key == null || key.isEmpty()) {
            return StandInHttpServer.Reply.json(400, "{\"result\":400,\"msg\":\"no key\"}");
        }
        PROFILES.computeIfAbsent(call.account, a -> new ConcurrentHashMap<>())
                .put(key, call.query.getOrDefault("value", ""));
        return StandInHttpServer.Reply.json(200, "{\"result\":200}");
    }

    private static StandInHttpServer.Reply setPassword(StandInHttpServer.Call call) {
        if (call.account == null) {
            return denied();
        }
        String old = call.query.getOrDefault("old", "");
        String next = call.query.getOrDefault("new", "");
        if (next.isEmpty()) {
            return StandInHttpServer.Reply.json(400, "{\"result\":400,\"msg\":\"empty password\"}");
        }
        if (!AlarmServer.get().changePassword(call.account, old, next)) {
            return StandInHttpServer.Reply.json(403, "{\"result\":403,\"msg\":\"wrong password\"}");
        }
        return StandInHttpServer.Reply.json(200, "{\"result\":200}");
    }

    private static synchronized StandInHttpServer.Reply streamStatus(StandInHttpServer.Call call) {
        if (call.account == null) {
            return denied();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", seed.get("streamStatus").getAsString());
        return StandInHttpServer.Reply.json(200, answer.toString());
    }

    /** Seeds the stream server's state (normal, paused or fault). */
    public static synchronized void setStreamStatus(String status) {
        seed.addProperty("streamStatus", status);
    }

    // ------------------------------------------------------------------ statistics

    private static Date parseTime(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text.trim());
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        return null;
    }

    private static synchronized StandInHttpServer.Reply stats(StandInHttpServer.Call call) {
        Date start = parseTime(call.query.get("startTime"));
        Date end = parseTime(call.query.get("endTime"));
        if (start == null || end == null) {
            return StandInHttpServer.Reply.json(400, "{\"msg\":\"bad time range\"}");
        }
        String pkg = call.query.get("packageName");
        String what = call.path.substring("/api/".length());
        Map<String, Integer> counts = new TreeMap<>();
        Map<String, Boolean> devices = new LinkedHashMap<>();
        int sessions = 0;
        int sum = 0;
        int max = 0;
        for (JsonElement e : seed.getAsJsonArray("appSessions")) {
            JsonObject s = e.getAsJsonObject();
            Date time = parseTime(s.get("time").getAsString());
            if (time.before(start) || time.after(end)
                    || (!"stats-phone".equals(what) && !s.get("package").getAsString().equals(pkg))) {
                continue;
            }
            String key;
            switch (what) {
                case "stats-version":
                    key = s.get("verName").getAsString();
                    break;
                case "stats-phone-system":
                    key = s.get("system").getAsString();
                    break;
                case "stats-phone":
                    key = s.get("brand").getAsString();
                    break;
                default:
                    key = "";
            }
            counts.merge(key, 1, Integer::sum);
            devices.put(s.get("device").getAsString(), true);
            sessions++;
            int seconds = s.get("seconds").getAsInt();
            sum += seconds;
            max = Math.max(max, seconds);
        }
        JsonArray answer = new JsonArray();
        switch (what) {
            case "stats-active-user": {
                JsonObject row = new JsonObject();
                row.addProperty("count", String.valueOf(devices.size()));
                answer.add(row);
                break;
            }
            case "stats-user-duration": {
                JsonObject row = new JsonObject();
                row.add("avg", duration(sessions == 0 ? 0 : sum / sessions));
                row.add("max", duration(max));
                row.add("sum", duration(sum));
                row.addProperty("count", String.valueOf(sessions));
                answer.add(row);
                break;
            }
            case "stats-version":
            case "stats-phone-system":
            case "stats-phone": {
                String name = what.equals("stats-version") ? "verName" : what.equals("stats-phone") ? "brand" : "system";
                for (Map.Entry<String, Integer> c : counts.entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty(name, c.getKey());
                    row.addProperty("count", String.valueOf(c.getValue()));
                    answer.add(row);
                }
                break;
            }
            default:
                return StandInHttpServer.Reply.json(404, "{\"msg\":\"no such statistic\"}");
        }
        return StandInHttpServer.Reply.json(200, answer.toString());
    }

    private static JsonObject duration(int seconds) {
        JsonObject d = new JsonObject();
        d.addProperty("minutes", seconds / 60);
        d.addProperty("seconds", seconds % 60);
        return d;
    }
}
