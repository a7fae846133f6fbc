// Stand-in for the LeChange open platform (http://openapi.vendor.example/openapi/<method>), the
// video cloud that lc.DeviceManager calls: an account's devices by access token, cloud and card
// recordings of a channel computed for the asked time range (the device records at fixed hours each
// day, 20 minutes each), and PTZ moves, which the device keeps in its log. Seeded from
// video-cloud.json beside this file; reset() goes back to the seed.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class VideoRoutes {
    private static final String SEED = "video-cloud.json";
    private static final String PREFIX = "/openapi/";
    private static JsonObject model;
    private static final List<String> PTZ = new ArrayList<>();

    private VideoRoutes() {
    }

    public static void register(StandInHttpServer server) {
        server.route(PREFIX, call -> {
            JsonObject body = JsonParser.parseString(call.body == null || call.body.isEmpty() ? "{}" : call.body)
                    .getAsJsonObject();
            JsonObject params = body.has("params") ? body.getAsJsonObject("params") : new JsonObject();
            return StandInHttpServer.Reply.json(200, answer(call.path.substring(PREFIX.length()), params).toString());
        });
    }

    /** Back to the seed. */
    public static synchronized void reset() {
        try (InputStream in = VideoRoutes.class.getResourceAsStream(SEED)) {
            model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed " + SEED + " unreadable", e);
        }
        PTZ.clear();
    }

    /** The PTZ moves the devices took, as "deviceId:channel:operation", oldest first. */
    public static synchronized List<String> ptzLog() {
        return new ArrayList<>(PTZ);
    }

    private static synchronized JsonObject answer(String method, JsonObject params) {
        if (model == null) {
            reset();
        }
        JsonArray devices = devicesOf(text(params, "token"));
        if (devices == null) {
            return result("TK1002", null);
        }
        switch (method) {
            case "deviceList": {
                // queryRange "a-b" pages the list (1-based, both ends included); none gives all.
                String[] bounds = String.valueOf(text(params, "queryRange")).split("-");
                int first = bounds.length == 2 ? Integer.parseInt(bounds[0].trim()) : 1;
                int last = bounds.length == 2 ? Integer.parseInt(bounds[1].trim()) : devices.size();
                JsonArray page = new JsonArray();
                for (int i = first; i <= Math.min(last, devices.size()); i++) {
                    page.add(devices.get(i - 1).deepCopy());
                }
                JsonObject data = new JsonObject();
                data.add("devices", page);
                return result("0", data);
            }
            case "queryCloudRecords":
            case "queryLocalRecords": {
                JsonObject device = find(devices, text(params, "deviceId"));
                if (device == null) {
                    return result("DV1002", null);
                }
                JsonObject data = new JsonObject();
                data.add("records", records(device, method.equals("queryCloudRecords") ? "cloudHours" : "cardHours",
                        text(params, "channelId"), text(params, "beginTime"), text(params, "endTime"),
                        text(params, "queryRange")));
                return result("0", data);
            }
            case "controlMovePTZ": {
                if (find(devices, text(params, "deviceId")) == null) {
                    return result("DV1002", null);
                }
                // The real platform turns the camera on a PTZ call, but here the move is only
                // appended to the log that ptzLog returns, and nothing else about the device
                // changes.
                PTZ.add(text(params, "deviceId") + ":" + text(params, "channelId") + ":" + text(params, "operation"));
                return result("0", new JsonObject());
            }
            default:
                return result("OP1009", null);
        }
    }

    private static JsonArray records(JsonObject device, String hoursKey, String channel, String begin, String end,
                                     String range) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JsonArray out = new JsonArray();
        Date from;
        Date to;
        try {
            from = format.parse(begin);
            to = format.parse(end);
        } catch (ParseException e) {
            return out;
        }
        int first = 1;
        int last = Integer.MAX_VALUE;
        String[] bounds = range.split("-");
        if (bounds.length == 2) {
            first = Integer.parseInt(bounds[0].trim());
            last = Integer.parseInt(bounds[1].trim());
        }
        Calendar day = Calendar.getInstance();
        day.setTime(from);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        int n = 0;
        while (!day.getTime().after(to)) {
            // The real platform lists recordings that were actually stored, but these are made up
            // from the device's seeded hours, each one exactly 20 minutes long.
            for (JsonElement h : device.getAsJsonArray(hoursKey)) {
                Calendar s = (Calendar) day.clone();
                s.set(Calendar.HOUR_OF_DAY, h.getAsInt());
                if (s.getTime().before(from) || s.getTime().after(to)) {
                    continue;
                }
                n++;
                if (n < first || n > last) {
                    continue;
                }
                Calendar e = (Calendar) s.clone();
                e.add(Calendar.MINUTE, 20);
                JsonObject r = new JsonObject();
                r.addProperty("recordId", device.get("deviceId").getAsString() + "-" + channel + "-" + s.getTimeInMillis());
                r.addProperty("channelId", channel);
                r.addProperty("beginTime", format.format(s.getTime()));
                r.addProperty("endTime", format.format(e.getTime()));
                out.add(r);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    private static JsonArray devicesOf(String token) {
        for (JsonElement a : model.getAsJsonArray("lcAccounts")) {
            if (a.getAsJsonObject().get("token").getAsString().equals(token)) {
                return a.getAsJsonObject().getAsJsonArray("devices");
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray devices, String deviceId) {
        for (JsonElement d : devices) {
            if (d.getAsJsonObject().get("deviceId").getAsString().equals(deviceId)) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject result(String code, JsonObject data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", "0".equals(code) ? "ok" : "refused");
        if (data != null) {
            result.add("data", data);
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
