/*
 * Each load of AlarmServer also reads device-panels.json, adds each panel thing for the accounts
 * it grants, stores the seed's messages without delivering them, clears captured pictures and
 * turns the message API back on. AlarmServer.push passes every pushed message to command, which
 * acts only on "im" messages of format "cmd" to an online thing. The comma-split body picks the
 * action and changes state under sessions.1.runtime. Unless the code was wrong or the command was
 * reboot, the new state goes out through thingChanged, and then the thing replies with a "cim"
 * message. A capture instead stores a generated JPEG under a pic/ name, which /download/pic/
 * serves, and replies with that picture. Both history routes share one walk back from the newest
 * message, or from just before the given mid, keeping up to the limit (20 by default) of either
 * the chat with a person or every message to or from the thing. Calls with no account get 401.
 * When the thing keeps no code, codeOk accepts any non-empty one.
 */
package com.welnonor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the alarm panels and cameras behind the alarm server, and for its message-history
 * HTTP API: seeds the panels of device-panels.json into AlarmServer, acts on the commands the app
 * pushes ("tid,,cmd,away|open|bypass|unbypass|output-action|output-reset|reboot|capture|get,status,
 * all|query,...") by changing the thing's state (sent again through onVarsPost) and answering with
 * a message from the thing, and answers /message/last and /get_msg_of (a device's or group's
 * history, or the chat with a person) and the captured pictures under /download/pic/. The linkage
 * rules (/als/config/query) are kept in one store, StreamRoutes', seeded from stream-server.json.
 */
public final class DeviceRoutes {
    private static final String SEED = "device-panels.json";
    /** Pictures the cameras took: name -> JPEG. */
    private static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>();
    /** False: the server predates /message/last and answers it with 503. */
    private static volatile boolean messageApi = true;

    private DeviceRoutes() {
    }

    /** The panels and their messages, added to the model at each (re)load. */
    static void seed(AlarmServer server) {
        JsonObject seed;
        try (InputStream in = DeviceRoutes.class.getResourceAsStream(SEED)) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("stand-in seed " + SEED + " unreadable", e);
        }
        for (JsonElement t : seed.getAsJsonArray("things")) {
            server.addThing(t.getAsJsonObject().getAsJsonObject("thing"), t.getAsJsonObject().getAsJsonArray("grant"));
        }
        for (JsonElement m : seed.getAsJsonArray("messages")) {
            server.addMessage(m.getAsJsonObject());
        }
        PICTURES.clear();
        messageApi = true;
    }

    /** While false, /message/last answers 503 and the app must use /get_msg_of. */
    public static void setMessageApi(boolean available) {
        messageApi = available;
    }

    static void register(StandInHttpServer http) {
        http.route("/message/last", DeviceRoutes::messageLast);
        http.route("/get_msg_of", DeviceRoutes::getMsgOf);
        http.route("/download/pic/", DeviceRoutes::picture);
    }

    // ------------------------------------------------------------------ HTTP

    private static StandInHttpServer.Reply messageLast(StandInHttpServer.Call call) {
        if (!messageApi) {
            return StandInHttpServer.Reply.json(503, "{\"result\":503}");
        }
        return history(call, call.query.get("of"), call.query.get("limit"), call.query.get("mid"));
    }

    private static StandInHttpServer.Reply getMsgOf(StandInHttpServer.Call call) {
        String mid = "before".equals(call.query.get("mode")) ? call.query.get("mid") : null;
        return history(call, call.query.get("tid"), call.query.get("cnt"), mid);
    }

    /**
     * {result:[message]}, newest first, older than mid when given: of a device or group, every
     * message from or to it (its events, replies and commands); of a person, the chat messages
     * between the caller and them.
     */
    private static StandInHttpServer.Reply history(StandInHttpServer.Call call, String tid, String limit, String beforeMid) {
        if (call.account == null) {
            return StandInHttpServer.Reply.json(401, "{\"result\":401,\"msg\":\"not logged in\"}");
        }
        String me = AlarmServer.get().userTid(call.account);
        JsonObject of = AlarmServer.get().thing(tid);
        boolean person = of != null && of.has("type") && "user".equals(of.get("type").getAsString());
        List<JsonObject> all = AlarmServer.get().messages();
        int end = all.size();
        if (beforeMid != null && !beforeMid.isEmpty()) {
            for (int i = 0; i < all.size(); i++) {
                if (beforeMid.equals(all.get(i).get("mid").getAsString())) {
                    end = i;
                }
            }
        }
        int max = limit == null ? 20 : Integer.parseInt(limit);
        JsonArray result = new JsonArray();
        for (int i = end - 1; i >= 0 && result.size() < max; i--) {
            JsonObject m = all.get(i);
            String from = m.get("from").getAsString();
            String to = m.get("to").getAsString();
            boolean belongs = person
                    ? "im".equals(m.get("type").getAsString())
                        && (from.equals(me) && to.equals(tid) || from.equals(tid) && to.equals(me))
                    : tid != null && (tid.equals(from) || tid.equals(to));
            if (belongs) {
                result.add(m);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return StandInHttpServer.Reply.json(200, answer.toString());
    }

    private static StandInHttpServer.Reply picture(StandInHttpServer.Call call) {
        byte[] jpeg = PICTURES.get(call.path.substring("/download/".length()));
        return jpeg == null ? StandInHttpServer.Reply.json(404, "{\"result\":404}")
                : new StandInHttpServer.Reply(200, "image/jpeg", jpeg);
    }

    // ------------------------------------------------------------------ the devices

    /** A pushed message: a command ("cmd" on "im") to an online device is carried out. */
    static void command(AlarmServer server, String userTid, JsonObject m) {
        if (!"im".equals(m.get("type").getAsString()) || !m.has("format") || !"cmd".equals(m.get("format").getAsString())) {
            return;
        }
        String tid = m.get("to").getAsString();
        JsonObject thing = server.thing(tid);
        if (thing == null || !thing.get("online").getAsBoolean()) {
            return;
        }
        JsonObject runtime = thing.getAsJsonObject("sessions").getAsJsonObject("1").getAsJsonObject("runtime");
        String[] a = m.get("body").getAsString().split(",", -1);
        String reply;
        boolean changed = true;
        switch (a[0]) {
            case "away":
            case "open":
                if (!codeOk(thing, arg(a, 1))) {
                    reply = "Wrong password, command refused";
                    changed = false;
                    break;
                }
                String area = arg(a, 2);
                List<String> done = new ArrayList<>();
                for (Map.Entry<String, JsonElement> e : obj(runtime, "areas").entrySet()) {
                    if (area.isEmpty() || area.equals(e.getKey())) {
                        e.getValue().getAsJsonObject().addProperty("stat", a[0]);
                        done.add(e.getValue().getAsJsonObject().get("name").getAsString());
                    }
                }
                reply = String.join(", ", done) + ("away".equals(a[0]) ? " armed" : " disarmed");
                break;
            case "bypass":
            case "unbypass":
                if (!codeOk(thing, arg(a, 1))) {
                    reply = "Wrong password, command refused";
                    changed = false;
                    break;
                }
                String stat = "bypass".equals(a[0]) ? "bypass" : "normal";
                JsonObject zone = obj(runtime, "zones").getAsJsonObject(arg(a, 2));
                if (zone != null) {
                    zone.addProperty("stat", stat);
                }
                JsonObject z = obj(runtime, "z").getAsJsonObject(arg(a, 2));
                if (z != null) {
                    z.addProperty("s", stat);
                }
                reply = "Zone " + arg(a, 2) + ("bypass".equals(a[0]) ? " bypassed" : " restored");
                break;
            case "output-action":
            case "output-reset":
                int value = "output-action".equals(a[0]) ? 1 : 0;
                JsonObject pnl = obj(runtime, "pnl");
                if (pnl.has("relay")) {
                    pnl.getAsJsonObject("relay").addProperty(arg(a, 1), value);
                }
                JsonElement output = obj(runtime, "outputs").get(arg(a, 1));
                if (output != null && output.isJsonObject()) {
                    output.getAsJsonObject().addProperty("stat", value);
                }
                reply = "Output " + arg(a, 1) + (value == 1 ? " on" : " off");
                break;
            case "reboot":
                reply = "Rebooting";
                changed = false;
                break;
            case "capture":
                capture(server, tid, userTid, arg(a, 2));
                return;
            case "get":
            case "query":
                reply = "Status sent";
                break;
            default:
                reply = "Unknown command " + a[0];
                break;
        }
        if (changed) {
            server.thingChanged(tid);
        }
        server.postFromThing(tid, userTid, "cim", cim(null, reply), reply);
    }

    /** A picture from the channel ("*.chN"), sent as a jpg message whose url /download/ serves. */
    private static void capture(AlarmServer server, String tid, String userTid, String channel) {
        String ch = channel.replace("*.", "");
        byte[] jpeg = picture(ch);
        String name = "pic/" + tid + "-" + ch + "-" + (PICTURES.size() + 1) + ".jpg";
        PICTURES.put(name, jpeg);
        JsonObject picture = new JsonObject();
        picture.addProperty("format", "jpg");
        picture.addProperty("data", Base64.getEncoder().encodeToString(jpeg));
        picture.addProperty("url", name);
        String text = "Capture " + ch;
        server.postFromThing(tid, userTid, "cim", cim(picture, text), text);
    }

    private static byte[] picture(String ch) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40, 90, 40 + 40 * Math.abs(ch.hashCode() % 5)));
        g.fillRect(0, 0, 64, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String cim(JsonObject picture, String text) {
        JsonArray content = new JsonArray();
        if (picture != null) {
            content.add(picture);
        }
        JsonObject t = new JsonObject();
        t.addProperty("format", "text");
        t.addProperty("data", text);
        content.add(t);
        JsonObject body = new JsonObject();
        body.add("content", content);
        return body.toString();
    }

    /** The panel's user code: its own, else the control password the server keeps for it. */
    private static boolean codeOk(JsonObject thing, String code) {
        String key = thing.has("panelCode") ? "panelCode" : "cmdPassword";
        return !code.isEmpty() && (!thing.has(key) || thing.get(key).getAsString().equals(code));
    }

    private static String arg(String[] a, int i) {
        return i < a.length ? a[i] : "";
    }

    private static JsonObject obj(JsonObject parent, String name) {
        JsonObject o = parent.getAsJsonObject(name);
        return o == null ? new JsonObject() : o;
    }
}
