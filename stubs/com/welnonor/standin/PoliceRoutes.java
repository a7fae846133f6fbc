package com.welnonor.standin;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the alarm server's dispatch API: cases and tasks (alarm, trouble, inspect and the
 * work-order kinds) with their status, nearby users and the messages sent about them, seeded from
 * police-inspect.json. Answers /task/list|accept|get|arrive|transfer|note|finish|query,
 * /case/get|arrive|transfer|note|query, /user/list-nearby and /message/send.
 * /task|case/evaluate keep an evaluation on the record as its evaluate_* fields. The account a
 * task is handed to, and the one whose record is evaluated, is told by a message.
 */
public final class PoliceRoutes {
    private static final String SEED = "police-inspect.json";
    private static JsonObject seed;
    private static final List<JsonObject> tasks = new ArrayList<>();
    private static final List<JsonObject> sent = new ArrayList<>();
    private static int nextTask = 1;

    private PoliceRoutes() {
    }

    public static void register(StandInHttpServer http) {
        http.route("/task/list", c -> ok(list(c.query.get("type"), c)));
        http.route("/task/query", c -> ok(query(c)));
        http.route("/case/query", c -> ok(query(c)));
        http.route("/task/get", c -> detail(find("task_id", c.query.get("key"))));
        http.route("/case/get", c -> detail(find("case_id", c.query.get("key"))));
        http.route("/task/accept", c -> change(find("task_id", c.query.get("key")), "accept", c));
        http.route("/task/arrive", c -> change(find("task_id", c.query.get("key")), "arrive", c));
        http.route("/case/arrive", c -> change(find("case_id", c.query.get("key")), "arrive", c));
        http.route("/task/transfer", c -> change(find("task_id", c.query.get("key")), "transfer", c));
        http.route("/case/transfer", c -> change(find("case_id", c.query.get("key")), "transfer", c));
        http.route("/task/note", c -> change(find("task_id", c.query.get("key")), "note", c));
        http.route("/case/note", c -> change(find("case_id", c.query.get("key")), "note", c));
        http.route("/task/finish", c -> change(find("task_id", c.query.get("key")), "finish", c));
        http.route("/user/list-nearby", PoliceRoutes::nearby);
        http.route("/message/send", PoliceRoutes::send);
        http.route("/task/evaluate", c -> evaluate(find("task_id", c.query.get("taskid")), c));
        http.route("/case/evaluate", c -> evaluate(find("case_id", c.query.get("caseid")), c));
        InspectRoutes.register(http);
    }

    /** Back to the seed (AlarmServer.reset). */
    public static synchronized void reset() {
        try (InputStream in = PoliceRoutes.class.getResourceAsStream(SEED)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("@today", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
            seed = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed " + SEED + " unreadable", e);
        }
        tasks.clear();
        for (JsonElement t : seed.getAsJsonArray("tasks")) {
            tasks.add(t.getAsJsonObject());
        }
        sent.clear();
        nextTask = 1;
        InspectRoutes.reset(seed);
    }

    private static synchronized JsonObject seed() {
        if (seed == null) {
            reset();
        }
        return seed;
    }

    /**
     * Adds the account's Home tile settings (functionSettings, historyConfig) and work-order
     * permissions to its login answer.
     */
    public static void addHomeConfig(JsonObject session, String user) {
        merge(session, "homeConfig", seed().getAsJsonObject("homeConfig").getAsJsonObject(user));
        JsonObject permission = seed().getAsJsonObject("permission").getAsJsonObject(user);
        if (permission != null) {
            JsonObject wrapped = new JsonObject();
            wrapped.add("permission", permission);
            merge(session, null, wrapped);
        }
    }

    private static void merge(JsonObject session, String name, JsonObject config) {
        if (config == null) {
            return;
        }
        JsonObject home = session;
        if (name != null) {
            if (!session.has(name)) {
                session.add(name, new JsonObject());
            }
            home = session.getAsJsonObject(name);
        }
        for (String part : config.keySet()) {
            if (!home.has(part)) {
                home.add(part, new JsonObject());
            }
            for (String key : config.getAsJsonObject(part).keySet()) {
                home.getAsJsonObject(part).add(key, config.getAsJsonObject(part).get(key));
            }
        }
    }

    /** A copy of the task with the key, or null. */
    public static synchronized JsonObject task(String taskId) {
        JsonObject t = find("task_id", taskId);
        return t == null ? null : t.deepCopy();
    }

    /** Messages the app sent with /message/send, oldest first. */
    public static synchronized List<JsonObject> sent() {
        return new ArrayList<>(sent);
    }

    static synchronized JsonObject find(String field, String key) {
        seed();
        JsonObject found = null;
        for (JsonObject t : tasks) {
            if (key != null && key.equals(text(t, field))) {
                found = t;
            }
        }
        return found;
    }

    static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static StandInHttpServer.Reply ok(JsonElement body) {
        return StandInHttpServer.Reply.json(200, body.toString());
    }

    static StandInHttpServer.Reply missing() {
        return StandInHttpServer.Reply.json(404, "{\"result\":404,\"msg\":\"no such task\"}");
    }

    /** Tasks of a type, filtered by the list's query parameters, as {result:[...]}. */
    static synchronized JsonObject list(String type, StandInHttpServer.Call c) {
        seed();
        String status = c.query.get("status");
        String client = c.query.get("clientid");
        JsonArray result = new JsonArray();
        for (JsonObject t : tasks) {
            if (type != null && !type.equals(text(t, "type"))) {
                continue;
            }
            if (status != null && !status.isEmpty() && !("," + status + ",").contains("," + text(t, "status") + ",")) {
                continue;
            }
            if (client != null && !client.isEmpty() && !text(t, "clientid").contains(client)
                    && !text(t, "case_title").contains(client) && !text(t, "content").contains(client)) {
                continue;
            }
            if (!InspectRoutes.matches(t, c)) {
                continue;
            }
            result.add(t.deepCopy());
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    /** Records of a type whose time lies in [stime, etime], oldest first. */
    private static synchronized JsonObject query(StandInHttpServer.Call c) {
        seed();
        String type = c.query.get("type");
        String from = c.query.getOrDefault("stime", "");
        String to = c.query.getOrDefault("etime", "\uffff");
        JsonArray result = new JsonArray();
        for (JsonObject t : tasks) {
            String time = text(t, "time");
            if (type.equals(text(t, "type")) && time.compareTo(from) >= 0 && time.compareTo(to) <= 0) {
                result.add(t.deepCopy());
            }
        }
        List<JsonElement> sorted = new ArrayList<>(result.asList());
        sorted.sort((a, b) -> text(a.getAsJsonObject(), "time").compareTo(text(b.getAsJsonObject(), "time")));
        JsonArray inOrder = new JsonArray();
        sorted.forEach(inOrder::add);
        JsonObject answer = new JsonObject();
        answer.add("result", inOrder);
        return answer;
    }

    /** {basic, tasks, messages}: the task and every task of its case. */
    private static synchronized StandInHttpServer.Reply detail(JsonObject task) {
        if (task == null) {
            return missing();
        }
        JsonArray all = new JsonArray();
        for (JsonObject t : tasks) {
            if (t == task || (!text(task, "case_id").isEmpty() && text(task, "case_id").equals(text(t, "case_id")))) {
                all.add(t.deepCopy());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("basic", task.deepCopy());
        answer.add("tasks", all);
        answer.add("messages", new JsonArray());
        return ok(answer);
    }

    private static synchronized StandInHttpServer.Reply change(JsonObject t, String verb, StandInHttpServer.Call c) {
        if (t == null) {
            return missing();
        }
        String now = now();
        switch (verb) {
            case "accept":
                if (!"assigned".equals(text(t, "status"))) {
                    return StandInHttpServer.Reply.json(409, "{\"result\":409,\"msg\":\"not assigned\"}");
                }
                t.addProperty("status", "accepted");
                t.addProperty("incharge_time", now);
                t.addProperty("acceptTime", now);
                t.addProperty("time_accept", now);
                break;
            case "arrive":
                t.addProperty("arrive_time", now);
                break;
            case "transfer": {
                String to = c.query.getOrDefault("to", "");
                String name = userName(to);
                JsonObject next = t.deepCopy();
                t.addProperty("status", "finished");
                t.addProperty("note", "任务转移至" + name);
                next.addProperty("task_id", text(t, "task_id") + "-" + nextTask++);
                if (next.has("taskId")) {
                    next.addProperty("taskId", text(next, "task_id"));
                }
                next.addProperty("tid", to);
                next.addProperty("status", "assigned");
                next.addProperty("incharge_name", name);
                next.addProperty("acceptName", name);
                next.addProperty("assign_time", now);
                next.addProperty("time_assign", now);
                next.remove("arrive_time");
                tasks.add(next);
                String kind = text(next, "type").isEmpty() ? text(next, "subtype") : text(next, "type");
                JsonObject m = tell(next, 4, text(t, "tid"));
                m.addProperty("type", kind);
                m.addProperty("taskType", kind);
                m.addProperty("content", text(next, "case_title").isEmpty() ? text(next, "name") : text(next, "case_title"));
                AlarmServer.get().post(m);
                break;
            }
            case "note":
                t.addProperty("note", c.query.getOrDefault("note", ""));
                t.addProperty("result", c.query.getOrDefault("note", ""));
                if (c.query.containsKey("task")) {
                    t.addProperty("task", c.query.get("task"));
                }
                break;
            case "finish":
                t.addProperty("status", "finished");
                t.addProperty("close_time", now);
                t.addProperty("time_finish", now);
                if (c.query.containsKey("result")) {
                    t.addProperty("finish_result", c.query.get("result"));
                }
                break;
            default:
                break;
        }
        JsonObject log = new JsonObject();
        log.addProperty("verb", verb);
        log.addProperty("time", now);
        if (!t.has("log")) {
            t.add("log", new JsonArray());
        }
        t.getAsJsonArray("log").add(log);
        return ok(JsonParser.parseString("{\"result\":0,\"code\":200}"));
    }

    /**
     * The evaluation (JSON {attitude, quality, speed, note, signature_fid}) stored on the record with
     * the evaluating account's tid and the time; a record is evaluated once.
     */
    private static synchronized StandInHttpServer.Reply evaluate(JsonObject t, StandInHttpServer.Call c) {
        if (t == null) {
            return missing();
        }
        if (!text(t, "evaluate_tid").isEmpty()) {
            return StandInHttpServer.Reply.json(409, "{\"result\":409,\"msg\":\"already evaluated\"}");
        }
        JsonObject e = JsonParser.parseString(c.query.getOrDefault("evaluate", "{}")).getAsJsonObject();
        for (String key : new String[]{"attitude", "quality", "speed", "note", "signature_fid"}) {
            if (e.has(key)) {
                t.add("evaluate_" + key, e.get(key));
            }
        }
        t.addProperty("evaluate_tid", AlarmServer.get().userTid(c.account));
        t.addProperty("evaluate_time", now());
        // the record's account is told, as a chat line of format "evaluate"
        JsonObject lines = new JsonObject();
        lines.addProperty("firstLine", text(t, "case_title").isEmpty() ? text(t, "name") : text(t, "case_title"));
        lines.addProperty("secondLine", "attitude " + text(t, "evaluate_attitude") + ", quality "
                + text(t, "evaluate_quality") + ", speed " + text(t, "evaluate_speed"));
        lines.addProperty("thirdLine", text(t, "evaluate_note"));
        JsonObject m = tell(t, 5, text(t, "evaluate_tid"));
        m.addProperty("type", "im");
        m.addProperty("format", "evaluate");
        m.addProperty("body", lines.toString());
        AlarmServer.get().post(m);
        return ok(JsonParser.parseString("{\"result\":0}"));
    }

    /** A message from an account to the one a record is assigned to, about the record. */
    private static JsonObject tell(JsonObject t, int target, String from) {
        JsonObject m = new JsonObject();
        m.addProperty("from", from);
        m.addProperty("to", text(t, "tid"));
        m.addProperty("target", target);
        return m;
    }

    /** Another account hands the task on to a tid, as its app's /task/transfer does. */
    public static void transfer(String account, String taskId, String to) {
        change(find("task_id", taskId), "transfer", new StandInHttpServer.Call("GET", "/task/transfer",
                Map.of("key", taskId, "to", to), new byte[0], null, account));
    }

    /** Another account evaluates the task (JSON {attitude, ...}), as its app's /task/evaluate does. */
    public static void evaluate(String account, String taskId, String evaluation) {
        evaluate(find("task_id", taskId), new StandInHttpServer.Call("GET", "/task/evaluate",
                Map.of("taskid", taskId, "evaluate", evaluation), new byte[0], null, account));
    }

    private static String userName(String tid) {
        for (JsonElement e : JsonParser.parseString(AlarmServer.get().thingsOf("police")).getAsJsonArray()) {
            if (tid.equals(text(e.getAsJsonObject(), "tid"))) {
                return text(e.getAsJsonObject(), "name");
            }
        }
        return tid;
    }

    /** Users of the asked roles, online or (with offline=true) not. */
    private static synchronized StandInHttpServer.Reply nearby(StandInHttpServer.Call c) {
        String roles = "," + c.query.getOrDefault("role", "") + ",";
        boolean offline = "true".equals(c.query.get("offline"));
        JsonArray result = new JsonArray();
        for (JsonElement e : seed().getAsJsonArray("nearby")) {
            JsonObject u = e.getAsJsonObject();
            if (roles.contains("," + text(u, "role") + ",") && (offline || u.get("online").getAsBoolean())) {
                result.add(u.deepCopy());
            }
        }
        return ok(result);
    }

    private static synchronized StandInHttpServer.Reply send(StandInHttpServer.Call c) {
        if (c.query.getOrDefault("to", "").isEmpty()) {
            return StandInHttpServer.Reply.json(400, "{\"result\":400,\"msg\":\"no receiver\"}");
        }
        JsonObject m = new JsonObject();
        for (String key : c.query.keySet()) {
            m.addProperty(key, c.query.get(key));
        }
        m.addProperty("time", now());
        sent.add(m);
        return ok(JsonParser.parseString("{\"result\":0}"));
    }

    // ------------------------------------------------------------------ evaluation reports

    /** Copies of the evaluated records (those with an evaluate_time), for /evaluate/list. */
    public static synchronized List<JsonObject> evaluated() {
        seed();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : tasks) {
            if (!text(t, "evaluate_time").isEmpty()) {
                found.add(t.deepCopy());
            }
        }
        return found;
    }

    /** The user's tasks still waiting to be accepted ("assigned"), counted by type. */
    public static synchronized Map<String, Integer> newCounts(String tid) {
        seed();
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject t : tasks) {
            if (text(t, "tid").equals(tid) && "assigned".equals(text(t, "status"))) {
                counts.merge(text(t, "type"), 1, Integer::sum);
            }
        }
        return counts;
    }
}
