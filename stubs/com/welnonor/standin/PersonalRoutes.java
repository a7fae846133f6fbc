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

    /** suggestion server: mobile -> the code sent to it; token -> {mobile, name}; token -> its suggestions */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> SUGGEST_USERS = new ConcurrentHashMap<>();
    private static final Map<String, JsonArray> SUGGESTS = new ConcurrentHashMap<>();
    private static final java.util.concurrent.atomic.AtomicInteger NEXT_ID = new java.util.concurrent.atomic.AtomicInteger(1);
    /** chat pictures the server keeps: "chat/<mid>-<n>.jpg" -> bytes */
    private static final Map<String, byte[]> IMAGES = new ConcurrentHashMap<>();
    private static final java.util.Random RANDOM = new java.util.Random();

    private PersonalRoutes() {
    }

    public static void register(StandInHttpServer http) {
        reset();
        http.route("/user/set-profile", PersonalRoutes::setProfile);
        http.route("/user/set-password", PersonalRoutes::setPassword);
        http.route("/cms/status", PersonalRoutes::streamStatus);
        http.route("/api/stats-", PersonalRoutes::stats);
        http.route("/appuser/register", PersonalRoutes::register);
        http.route("/suggest/", PersonalRoutes::suggest);
        http.route("/download/chat/", PersonalRoutes::chatImage);
        http.route("/evaluate/list", PersonalRoutes::evaluations);
    }

    /** Back to the seed (AlarmServer.reset). */
    public static synchronized void reset() {
        try (InputStream in = PersonalRoutes.class.getResourceAsStream(SEED)) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed " + SEED + " unreadable", e);
        }
        PROFILES.clear();
        CODES.clear();
        SUGGEST_USERS.clear();
        SUGGESTS.clear();
        IMAGES.clear();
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

    // ------------------------------------------------------------------ suggestion server

    /** The code the phone-code login sent to a mobile (what the phone would receive), or null. */
    public static String sentCode(String mobile) {
        return CODES.get(mobile);
    }

    /**
     * Phone-code login: ?mobile&name sends a code to the mobile and answers {name}; ?mobile&code
     * answers {token} for the code last sent, 410 for another.
     */
    private static StandInHttpServer.Reply register(StandInHttpServer.Call call) {
        String mobile = call.query.get("mobile");
        if (mobile == null || mobile.isEmpty()) {
            return StandInHttpServer.Reply.json(400, "{\"msg\":\"no mobile\"}");
        }
        String code = call.query.get("code");
        JsonObject answer = new JsonObject();
        if (code == null) {
            String name = call.query.getOrDefault("name", "");
            CODES.put(mobile, String.format(Locale.US, "%06d", RANDOM.nextInt(1_000_000)));
            CODES.put(mobile + "/name", name);
            answer.addProperty("name", name);
            return StandInHttpServer.Reply.json(200, answer.toString());
        }
        if (!code.equals(CODES.get(mobile))) {
            return StandInHttpServer.Reply.json(410, "{\"msg\":\"wrong code\"}");
        }
        CODES.remove(mobile);
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        JsonObject user = new JsonObject();
        user.addProperty("mobile", mobile);
        user.addProperty("name", CODES.getOrDefault(mobile + "/name", mobile));
        SUGGEST_USERS.put(token, user);
        answer.addProperty("token", token);
        return StandInHttpServer.Reply.json(200, answer.toString());
    }

    /** The suggestions kept for a token (a copy). */
    public static synchronized JsonArray suggestionsOf(String token) {
        JsonArray list = SUGGESTS.get(token);
        return list == null ? new JsonArray() : list.deepCopy();
    }

    /** The suggestion server's user with the token: a post by the service desk on their suggestion. */
    public static synchronized void answer(String token, String id, String content) {
        JsonObject s = find(token, id);
        if (s != null) {
            s.getAsJsonArray("post").add(post(content, "Service desk", "desk"));
        }
    }

    private static JsonObject find(String token, String id) {
        JsonArray list = SUGGESTS.get(token);
        if (list != null) {
            for (JsonElement e : list) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject post(String content, String user, String userid) {
        JsonObject p = new JsonObject();
        p.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        p.addProperty("content", content);
        p.addProperty("user", user);
        p.addProperty("userid", userid);
        return p;
    }

    /** /suggest/new, list, reply, close, evaluate for the token's user. */
    private static synchronized StandInHttpServer.Reply suggest(StandInHttpServer.Call call) {
        String token = call.query.get("token");
        JsonObject user = token == null ? null : SUGGEST_USERS.get(token);
        if (user == null) {
            return StandInHttpServer.Reply.json(401, "{\"msg\":\"bad token\"}");
        }
        String op = call.path.substring("/suggest/".length());
        JsonArray list = SUGGESTS.computeIfAbsent(token, t -> new JsonArray());
        JsonObject body = call.body == null || call.body.isEmpty() ? new JsonObject()
                : JsonParser.parseString(call.body).getAsJsonObject();
        if (op.equals("list")) {
            return StandInHttpServer.Reply.json(200, list.toString());
        }
        if (op.equals("new")) {
            if (!body.has("title") || body.get("title").getAsString().trim().isEmpty()) {
                return StandInHttpServer.Reply.json(400, "{\"msg\":\"no title\"}");
            }
            JsonObject s = new JsonObject();
            s.addProperty("id", "s" + NEXT_ID.getAndIncrement());
            s.addProperty("title", body.get("title").getAsString());
            s.addProperty("content", body.has("content") ? body.get("content").getAsString() : "");
            s.addProperty("type", body.has("type") ? body.get("type").getAsString() : "other");
            s.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            s.addProperty("userid", user.get("mobile").getAsString());
            s.addProperty("closed", false);
            s.addProperty("score", 0);
            s.addProperty("evaluate", "");
            s.add("post", new JsonArray());
            list.add(s);
            return StandInHttpServer.Reply.json(200, s.toString());
        }
        JsonObject s = find(token, call.query.getOrDefault("id", ""));
        if (s == null) {
            return StandInHttpServer.Reply.json(404, "{\"msg\":\"no such suggestion\"}");
        }
        switch (op) {
            case "reply":
                if (s.get("closed").getAsBoolean()) {
                    return StandInHttpServer.Reply.json(409, "{\"msg\":\"closed\"}");
                }
                s.getAsJsonArray("post").add(post(body.get("content").getAsString(),
                        user.get("name").getAsString(), user.get("mobile").getAsString()));
                break;
            case "close":
                s.addProperty("closed", true);
                break;
            case "evaluate":
                if (!s.get("closed").getAsBoolean()) {
                    return StandInHttpServer.Reply.json(409, "{\"msg\":\"still open\"}");
                }
                s.addProperty("score", body.get("score").getAsFloat());
                s.addProperty("evaluate", body.has("content") ? body.get("content").getAsString() : "");
                break;
            default:
                return StandInHttpServer.Reply.json(404, "{\"msg\":\"no such path\"}");
        }
        return StandInHttpServer.Reply.json(200, s.toString());
    }

    // ------------------------------------------------------------------ chat history

    /**
     * A pushed picture message ("cim"): the server keeps each jpg and names it in the body's
     * content entry as its url (downloaded as /download/chat/...). The message is passed on as the
     * app sends it, its text only in the body.
     */
    static void keepChatImage(JsonObject m) {
        if (!"cim".equals(m.get("format").getAsString())) {
            return;
        }
        try {
            JsonObject body = JsonParser.parseString(m.get("body").getAsString()).getAsJsonObject();
            int n = 0;
            for (JsonElement e : body.getAsJsonArray("content")) {
                JsonObject c = e.getAsJsonObject();
                if ("jpg".equals(c.get("format").getAsString()) && c.has("data")) {
                    String url = "chat/" + m.get("mid").getAsString() + "-" + (n++) + ".jpg";
                    IMAGES.put(url, java.util.Base64.getMimeDecoder().decode(c.get("data").getAsString()));
                    c.addProperty("url", url);
                }
            }
            m.addProperty("body", body.toString());
            m.remove("content");
        } catch (RuntimeException ignored) {
            // not a picture body: kept as sent
        }
    }

    private static StandInHttpServer.Reply chatImage(StandInHttpServer.Call call) {
        byte[] image = IMAGES.get(call.path.substring("/download/".length()));
        if (image == null || call.query.getOrDefault("sid", "").isEmpty()) {
            return StandInHttpServer.Reply.json(404, "{\"result\":404}");
        }
        return new StandInHttpServer.Reply(200, "image/jpeg", image);
    }

    // ------------------------------------------------------------------ evaluation reports

    /**
     * The evaluated cases and work orders of PoliceRoutes assigned to the account (their tid is
     * the account's), newest evaluation first, 'limit' at a time; subtype filters, endTime pages on
     * (older than that evaluation). A record without a subtype is reported under its type, one
     * without a title under its case title, else its content. The past evaluations seeded there
     * carry a subtype and no type, so the dispatch lists (asked by type) leave them out.
     */
    private static StandInHttpServer.Reply evaluations(StandInHttpServer.Call call) {
        if (call.account == null) {
            return denied();
        }
        int limit = Integer.parseInt(call.query.getOrDefault("limit", "10"));
        String subtype = call.query.get("subtype");
        String end = call.query.get("endTime");
        String tid = AlarmServer.get().userTid(call.account);
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonObject r : PoliceRoutes.evaluated()) {
            if (!r.has("subtype")) {
                r.addProperty("subtype", PoliceRoutes.text(r, "type"));
            }
            if (!r.has("title")) {
                String title = PoliceRoutes.text(r, "case_title");
                r.addProperty("title", title.isEmpty() ? PoliceRoutes.text(r, "content") : title);
            }
            String time = r.get("evaluate_time").getAsString();
            if (tid.equals(PoliceRoutes.text(r, "tid"))
                    && (subtype == null || subtype.equals(r.get("subtype").getAsString()))
                    && (end == null || time.compareTo(end) < 0)) {
                rows.add(r);
            }
        }
        rows.sort((a, b) -> b.get("evaluate_time").getAsString().compareTo(a.get("evaluate_time").getAsString()));
        JsonArray answer = new JsonArray();
        for (int i = 0; i < rows.size() && i < limit; i++) {
            answer.add(rows.get(i));
        }
        return StandInHttpServer.Reply.json(200, answer.toString());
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
