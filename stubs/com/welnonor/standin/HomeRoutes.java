package com.welnonor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the alarm server's Home page API (slideshow, news, the counts of new tasks, the
 * public and private account profile, the custom-number query) and for the IoT platform's login
 * page, seeded from home.json next to this class. The login answer carries each account's Home
 * settings ("homeConfig") and private profile ("profile"); a profile saved with /user/set-profile
 * persists for the run.
 */
public final class HomeRoutes {
    private static final String SEED = "home.json";
    private static JsonObject model;

    private HomeRoutes() {
    }

    public static void register(StandInHttpServer server) {
        server.route("/get_slideshow_info", call -> list("slides"));
        server.route("/get_news_info", call -> list("news"));
        server.route("/task/newlist", HomeRoutes::newTasks);
        server.route("/sys/get-profile", HomeRoutes::getProfile);
        server.route("/user/set-profile", HomeRoutes::setProfile);
        server.route("/acw/query2-custom", HomeRoutes::customQuery);
        server.route("/app-login.html", call -> new StandInHttpServer.Reply(200, "text/html; charset=utf-8",
                model().get("iotPage").getAsString().getBytes(StandardCharsets.UTF_8)));
    }

    /** Back to the seed (AlarmServer.reset). */
    static synchronized void reset() {
        try (InputStream in = HomeRoutes.class.getResourceAsStream(SEED)) {
            model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed " + SEED + " unreadable", e);
        }
    }

    private static synchronized JsonObject model() {
        if (model == null) {
            reset();
        }
        return model;
    }

    /** Adds the account's Home settings and private profile to its login answer. */
    static synchronized void addToSession(String user, JsonObject session) {
        JsonObject account = account(user);
        if (account != null) {
            session.add("homeConfig", account.get("homeConfig").deepCopy());
            session.add("profile", account.get("profile").deepCopy());
        }
    }

    private static JsonObject account(String user) {
        JsonElement account = user == null ? null : model().getAsJsonObject("accounts").get(user);
        return account == null ? null : account.getAsJsonObject();
    }

    private static StandInHttpServer.Reply denied() {
        return StandInHttpServer.Reply.json(401, "{\"result\":401,\"msg\":\"not logged in\"}");
    }

    /** The enabled entries of a list, as a plain JSON list. */
    private static synchronized StandInHttpServer.Reply list(String name) {
        JsonArray list = new JsonArray();
        for (JsonElement e : model().getAsJsonArray(name)) {
            if (e.getAsJsonObject().get("enabled").getAsBoolean()) {
                list.add(e.deepCopy());
            }
        }
        return StandInHttpServer.Reply.json(200, list.toString());
    }

    /** {result:[{type,count}]}: the account's tasks still new, counted by type. */
    private static synchronized StandInHttpServer.Reply newTasks(StandInHttpServer.Call call) {
        if (account(call.account) == null) {
            return denied();
        }
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement e : model().getAsJsonArray("tasks")) {
            JsonObject task = e.getAsJsonObject();
            if (call.account.equals(task.get("owner").getAsString()) && "new".equals(task.get("state").getAsString())) {
                counts.merge(task.get("type").getAsString(), 1, Integer::sum);
            }
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, Integer> c : counts.entrySet()) {
            JsonObject number = new JsonObject();
            number.addProperty("type", c.getKey());
            number.addProperty("count", c.getValue());
            result.add(number);
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return StandInHttpServer.Reply.json(200, answer.toString());
    }

    /** type=pub: {result:{tid, foreignkey}}; type=priv: {result:<private profile>}. */
    private static synchronized StandInHttpServer.Reply getProfile(StandInHttpServer.Call call) {
        JsonObject account = account(call.account);
        if (account == null) {
            return denied();
        }
        JsonObject result;
        if ("priv".equals(call.query.get("type"))) {
            result = account.getAsJsonObject("profile").deepCopy();
        } else {
            result = new JsonObject();
            result.addProperty("tid", AlarmServer.get().userTid(call.account));
            result.addProperty("foreignkey", account.get("foreignkey").getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return StandInHttpServer.Reply.json(200, answer.toString());
    }

    /** location=priv&key=K&value=V stores V (JSON or text) under K; type=NULL removes K. */
    private static synchronized StandInHttpServer.Reply setProfile(StandInHttpServer.Call call) {
        JsonObject account = account(call.account);
        if (account == null) {
            return denied();
        }
        String key = call.query.get("key");
        if (!"priv".equals(call.query.get("location")) || key == null || key.isEmpty()) {
            return StandInHttpServer.Reply.json(400, "{\"result\":400,\"msg\":\"bad profile key\"}");
        }
        JsonObject profile = account.getAsJsonObject("profile");
        String value = call.query.get("value");
        if ("NULL".equals(call.query.get("type")) || value == null) {
            profile.remove(key);
        } else {
            JsonElement parsed;
            try {
                parsed = JsonParser.parseString(value);
            } catch (JsonSyntaxException e) {
                parsed = new JsonPrimitive(value);
            }
            profile.add(key, parsed.isJsonNull() ? new JsonPrimitive(value) : parsed);
        }
        return StandInHttpServer.Reply.json(200, "{\"result\":0}");
    }

    /**
     * Custom-number query: an account in plain mode has none (404); otherwise {result: the
     * customer with that number (zero-padded to 8), or null}.
     */
    private static synchronized StandInHttpServer.Reply customQuery(StandInHttpServer.Call call) {
        JsonObject account = account(call.account);
        if (account == null) {
            return denied();
        }
        if (!account.get("customQuery").getAsBoolean()) {
            return StandInHttpServer.Reply.json(404, "{\"result\":404,\"msg\":\"no custom query\"}");
        }
        StringBuilder id = new StringBuilder(call.query.getOrDefault("customId", ""));
        while (id.length() < 8) {
            id.insert(0, '0');
        }
        JsonObject answer = new JsonObject();
        answer.add("result", null);
        for (JsonElement e : model().getAsJsonArray("customers")) {
            if (id.toString().equals(e.getAsJsonObject().get("customId").getAsString())) {
                answer.add("result", e.deepCopy());
            }
        }
        return StandInHttpServer.Reply.json(200, answer.toString());
    }
}
