/*
 * Serves lists, counts and a profile from a JSON model that is read from home.json when first
 * needed and rebuilt by reset. The list routes return copies of the entries marked enabled. The
 * task-count and profile routes answer 401 unless the caller's account is in the model's accounts;
 * otherwise they take the tid from AlarmServer and the counts from PoliceRoutes. The login page is
 * the model's iotPage text, sent as HTML.
 */
package com.welnonor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the alarm server's Home page API (slideshow, news, the counts of new tasks in
 * PoliceRoutes' store, the account's public profile) and for the IoT platform's login page, seeded from home.json next to
 * this class.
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

    /** {result:[{type,count}]}: the account's tasks still new (PoliceRoutes' store), counted by type. */
    private static StandInHttpServer.Reply newTasks(StandInHttpServer.Call call) {
        if (account(call.account) == null) {
            return denied();
        }
        Map<String, Integer> counts = PoliceRoutes.newCounts(AlarmServer.get().userTid(call.account));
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

    /** type=pub: {result:{tid, foreignkey}}. */
    private static StandInHttpServer.Reply getProfile(StandInHttpServer.Call call) {
        JsonObject account = account(call.account);
        if (account == null) {
            return denied();
        }
        JsonObject result = new JsonObject();
        result.addProperty("tid", AlarmServer.get().userTid(call.account));
        result.addProperty("foreignkey", account.get("foreignkey").getAsString());
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return StandInHttpServer.Reply.json(200, answer.toString());
    }
}
