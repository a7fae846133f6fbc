package com.welnonor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the alarm server's work-order side (acm): applications with their pictures and
 * every order's process log, seeded from police-inspect.json (the orders themselves are tasks in
 * PoliceRoutes). Answers /acm/req-dev-list, /acm/req-dev-new, /acm/req-list-detail,
 * /acm/image-query, /acm/log-query, /acm/status-change and /acm/finish, and filters /task/list
 * by the work-order fields.
 */
public final class InspectRoutes {
    private static final String[] FILTERS = {"reqId", "taskId", "userId", "name", "address", "contact", "surveyor", "assignTime"};
    private static final String[] APPLY_FILTERS = {"status", "reqTime", "userId", "name", "address", "contact"};
    private static final List<JsonObject> applications = new ArrayList<>();
    /** loadId (application id or reqId) -> process log */
    private static final Map<String, JsonArray> logs = new LinkedHashMap<>();

    private InspectRoutes() {
    }

    static void register(StandInHttpServer http) {
        route(http, "/acm/req-dev-list", InspectRoutes::applyList);
        route(http, "/acm/req-list-detail", InspectRoutes::detail);
        route(http, "/acm/image-query", InspectRoutes::images);
        route(http, "/acm/log-query", c -> PoliceRoutes.ok(log(c.query.get("loadId")).deepCopy()));
        route(http, "/acm/status-change", InspectRoutes::statusChange);
        route(http, "/acm/finish", InspectRoutes::finish);
        route(http, "/acm/req-dev-new", InspectRoutes::apply);
    }

    /** The orders are PoliceRoutes' tasks: each call holds its lock first, as its own calls and reset do. */
    private static void route(StandInHttpServer http, String path, StandInHttpServer.Route route) {
        http.route(path, c -> {
            synchronized (PoliceRoutes.class) {
                return route.handle(c);
            }
        });
    }

    static synchronized void reset(JsonObject seed) {
        applications.clear();
        for (JsonElement a : seed.getAsJsonArray("applications")) {
            applications.add(a.getAsJsonObject());
        }
        logs.clear();
        JsonObject seeded = seed.getAsJsonObject("logs");
        for (String id : seeded.keySet()) {
            logs.put(id, seeded.getAsJsonArray(id).deepCopy());
        }
    }

    /** A copy of the application with the id, or null. */
    public static synchronized JsonObject applicationOf(String id) {
        JsonObject a = application(id);
        return a == null ? null : a.deepCopy();
    }

    /** The process log of an application or order (a copy). */
    public static synchronized JsonArray processLog(String loadId) {
        return log(loadId).deepCopy();
    }

    private static synchronized JsonArray log(String loadId) {
        return logs.computeIfAbsent(loadId == null ? "" : loadId, k -> new JsonArray());
    }

    /** Whether the task passes the list's non-empty filters (each a substring of its field). */
    static boolean matches(JsonObject task, StandInHttpServer.Call c) {
        return matches(task, c, FILTERS, FILTERS);
    }

    private static boolean matches(JsonObject o, StandInHttpServer.Call c, String[] params, String[] fields) {
        for (int i = 0; i < params.length; i++) {
            String want = c.query.get(params[i]);
            if (want != null && !want.isEmpty() && !PoliceRoutes.text(o, fields[i]).contains(want)) {
                return false;
            }
        }
        return true;
    }

    private static synchronized JsonObject application(String id) {
        for (JsonObject a : applications) {
            if (PoliceRoutes.text(a, "id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The applications of a process (type), filtered by the search fields. */
    private static synchronized StandInHttpServer.Reply applyList(StandInHttpServer.Call c) {
        JsonArray result = new JsonArray();
        String reqId = c.query.getOrDefault("reqId", "");
        for (JsonObject a : applications) {
            if (PoliceRoutes.text(a, "type").equals(c.query.get("type"))
                    && PoliceRoutes.text(a, "id").contains(reqId)
                    && matches(a, c, APPLY_FILTERS, APPLY_FILTERS)) {
                result.add(a.deepCopy());
            }
        }
        return PoliceRoutes.ok(result);
    }

    /** An application; a work order's reqId names the application it came from. */
    private static synchronized StandInHttpServer.Reply detail(StandInHttpServer.Call c) {
        JsonObject found = application(c.query.get("loadId"));
        return found == null ? PoliceRoutes.missing() : PoliceRoutes.ok(found.deepCopy());
    }

    /**
     * {images: "[{PSId}]"} for the pictures stored with the application (process "申请") or with
     * the order of that reqId (its own process).
     */
    private static synchronized StandInHttpServer.Reply images(StandInHttpServer.Call c) {
        String id = c.query.get("loadId");
        JsonObject owner = "申请".equals(c.query.get("processName")) ? application(id) : PoliceRoutes.find("reqId", id);
        JsonArray ids = new JsonArray();
        if (owner != null && owner.has("images")) {
            for (JsonElement fid : owner.getAsJsonArray("images")) {
                JsonObject p = new JsonObject();
                p.addProperty("PSId", fid.getAsString());
                ids.add(p);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("images", ids.toString());
        return PoliceRoutes.ok(answer);
    }

    /** Logs a step of an order: {time, operator: user, name: status}. */
    private static synchronized StandInHttpServer.Reply statusChange(StandInHttpServer.Call c) {
        JsonObject order = PoliceRoutes.find("reqId", c.query.get("key"));
        if (order == null) {
            return PoliceRoutes.missing();
        }
        JsonObject step = new JsonObject();
        step.addProperty("time", PoliceRoutes.now());
        step.addProperty("operator", c.query.getOrDefault("user", ""));
        step.addProperty("name", c.query.getOrDefault("status", ""));
        step.addProperty("state", c.query.getOrDefault("state", ""));
        log(c.query.get("key")).add(step);
        return PoliceRoutes.ok(new JsonObject());
    }

    /** Keeps an order's result: its pictures ({PSId} list) join the order's, with the signature. */
    private static synchronized StandInHttpServer.Reply finish(StandInHttpServer.Call c) {
        JsonObject order = PoliceRoutes.find("reqId", c.query.get("key"));
        if (order == null) {
            return PoliceRoutes.missing();
        }
        if (!order.has("images")) {
            order.add("images", new JsonArray());
        }
        String image = c.query.getOrDefault("image", "");
        if (!image.isEmpty()) {
            for (JsonElement p : JsonParser.parseString(image).getAsJsonArray()) {
                order.getAsJsonArray("images").add(p.getAsJsonObject().get("PSId").getAsString());
            }
        }
        order.addProperty("acmResult", c.query.getOrDefault("result", ""));
        if (c.query.containsKey("sign")) {
            order.addProperty("sign", c.query.get("sign"));
        }
        return PoliceRoutes.ok(new JsonObject());
    }

    /** A new application of a process (type) as sent, with its pictures (fids), submitted now. */
    private static synchronized StandInHttpServer.Reply apply(StandInHttpServer.Call c) {
        String type = c.query.getOrDefault("type", "");
        if (type.isEmpty()) {
            return StandInHttpServer.Reply.json(400, "{\"result\":400,\"msg\":\"no type\"}");
        }
        JsonObject a = new JsonObject();
        for (String key : c.query.keySet()) {
            a.addProperty(key, c.query.get(key));
        }
        String id = "A" + (1001 + applications.size());
        a.addProperty("id", id);
        a.addProperty("status", "submitted");
        a.addProperty("userId", c.query.getOrDefault("clientId", ""));
        a.addProperty("onDuty", c.query.getOrDefault("contact", ""));
        a.addProperty("onDutyTel", c.query.getOrDefault("contactNumber", ""));
        a.addProperty("reqPeople", c.query.getOrDefault("username", ""));
        a.addProperty("content", c.query.getOrDefault("note", ""));
        String now = PoliceRoutes.now();
        a.addProperty("reqTime", now);
        JsonArray images = new JsonArray();
        for (JsonElement fid : JsonParser.parseString(c.query.getOrDefault("fids", "[]")).getAsJsonArray()) {
            images.add(fid.getAsString());
        }
        a.add("images", images);
        a.remove("fids");
        applications.add(a);
        JsonObject step = new JsonObject();
        step.addProperty("time", now);
        step.addProperty("operator", c.query.getOrDefault("username", ""));
        step.addProperty("name", "申请提交");
        log(id).add(step);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return PoliceRoutes.ok(answer);
    }
}
