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
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the alarm server's client query API (/acw/...): a store of clients (plain
 * mode: client data with zones, contacts and alarm records) and of custom records (custom
 * mode, for the accounts the seed names), seeded from query-clients.json next to this class.
 * What the app submits (client data, new users, locations, trouble reports) is kept for the run.
 */
public final class QueryRoutes {
    private static final String SEED = "query-clients.json";
    private static final int ALARM_PAGE = 20;

    private static JsonObject seed;
    /** clientid -> {client:{f:v}, zone:[{f:v}], cont:[{f:v}], alarms:[{time,zone,text}]} */
    private static final Map<String, JsonObject> clients = new LinkedHashMap<>();
    /** customId -> custom record (with "alarms") */
    private static final Map<String, JsonObject> customs = new LinkedHashMap<>();

    private QueryRoutes() {
    }

    public static void register(StandInHttpServer server) {
        server.route("/acw/query2-custom", QueryRoutes::custom);
        server.route("/acw/query2-alarm", QueryRoutes::customAlarms);
        server.route("/acw/query2", QueryRoutes::customList);
        server.route("/acw/query", QueryRoutes::query);
        server.route("/acw/report", QueryRoutes::report);
        server.route("/acw/update-custom", QueryRoutes::updateCustom);
    }

    /** Back to the seed. */
    public static synchronized void reset() {
        try (InputStream in = QueryRoutes.class.getResourceAsStream(SEED)) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in seed " + SEED + " unreadable", e);
        }
        clients.clear();
        for (JsonElement e : seed.getAsJsonArray("clients")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.add("alarms", alarms(c.remove("alarmsToday").getAsInt(), c.getAsJsonObject("client").get("name").getAsString()));
            clients.put(c.getAsJsonObject("client").get("clientid").getAsString(), c);
        }
        customs.clear();
        for (JsonElement e : seed.getAsJsonArray("customs")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.add("alarms", alarms(c.remove("alarmsToday").getAsInt(), c.get("name").getAsString()));
            customs.put(c.get("customId").getAsString(), c);
        }
        JsonObject series = seed.getAsJsonObject("customSeries");
        for (int i = 1; i <= series.get("count").getAsInt(); i++) {
            JsonObject c = new JsonObject();
            String id = String.format(Locale.ROOT, "%08d", 1000 + i);
            c.addProperty("customId", id);
            c.addProperty("name", series.get("name").getAsString() + i);
            c.addProperty("address", series.get("address").getAsString() + " " + i);
            c.add("alarms", new JsonArray());
            customs.put(id, c);
        }
    }

    /** n alarms today (one a minute from midnight) and two three days ago. */
    private static JsonArray alarms(int n, String clientName) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_MONTH, -3);
        JsonArray list = new JsonArray();
        for (int i = 0; i < n + 2; i++) {
            String date = day.format(i < n ? new java.util.Date() : earlier.getTime());
            int minute = i < n ? i : i - n;
            JsonObject a = new JsonObject();
            a.addProperty("time", String.format(Locale.ROOT, "%s %02d:%02d:00", date, minute / 60, minute % 60));
            a.addProperty("zone", String.format(Locale.ROOT, "%03d", i % 2 + 1));
            a.addProperty("text", "Burglary alarm " + (i + 1));
            a.addProperty("client", clientName);
            list.add(a);
        }
        return list;
    }

    private static synchronized boolean customMode(StandInHttpServer.Call call) {
        String account = call.account != null ? call.account : AlarmServer.get().lastLogin();
        for (JsonElement e : seed.getAsJsonArray("customAccounts")) {
            if (e.getAsString().equals(account)) {
                return true;
            }
        }
        return false;
    }

    private static String q(StandInHttpServer.Call call, String key) {
        String v = call.query.get(key);
        return v == null ? "" : v;
    }

    private static int num(StandInHttpServer.Call call, String key, int dflt) {
        try {
            return Integer.parseInt(q(call, key));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Alarms in [start, end] (times compare as text), newest first. */
    private static List<JsonObject> alarmsBetween(JsonObject owner, String start, String end) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : owner.getAsJsonArray("alarms")) {
            String t = e.getAsJsonObject().get("time").getAsString();
            if (t.compareTo(start) >= 0 && t.compareTo(end) <= 0) {
                found.add(0, e.getAsJsonObject());
            }
        }
        return found;
    }

    // ------------------------------------------------------------------ plain mode

    private static synchronized StandInHttpServer.Reply query(StandInHttpServer.Call call) {
        String type = q(call, "type");
        if ("searchclient".equals(type)) {
            String name = q(call, "name");
            String addr = q(call, "addr");
            JsonArray result = new JsonArray();
            for (JsonObject c : clients.values()) {
                JsonObject client = c.getAsJsonObject("client");
                if (client.get("name").getAsString().contains(name) && client.get("address").getAsString().contains(addr)) {
                    JsonObject row = new JsonObject();
                    row.addProperty(fieldName("clientFields", "clientid"), client.get("clientid").getAsString());
                    row.addProperty(fieldName("clientFields", "name"), client.get("name").getAsString());
                    row.addProperty(fieldName("clientFields", "address"), client.get("address").getAsString());
                    result.add(row);
                }
            }
            return answer("searchclient", null, result);
        }
        JsonObject c = clients.get(q(call, "id"));
        if (c == null) {
            return StandInHttpServer.Reply.json(410, "{\"err\":\"no such client\"}");
        }
        if ("alarm".equals(type)) {
            List<JsonObject> found = alarmsBetween(c, q(call, "starttime"), q(call, "endtime"));
            int from = num(call, "pageIndex", 0) * ALARM_PAGE;
            JsonArray result = new JsonArray();
            for (int i = from; i < Math.min(found.size(), from + ALARM_PAGE); i++) {
                JsonObject a = found.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("报警时间", a.get("time").getAsString());
                row.addProperty("防区号", a.get("zone").getAsString());
                row.addProperty("报警内容", a.get("text").getAsString());
                result.add(row);
            }
            return answer("alarm", q(call, "id"), result);
        }
        if ("client".equals(type)) {
            // the client's main fields under the names a new work-order application reads
            String[][] names = {{"clientid", "用户编号"}, {"name", "名称"}, {"address", "地址"},
                    {"onduty", "负责人"}, {"ondutytel", "负责人电话"}};
            JsonObject client = c.getAsJsonObject("client");
            JsonObject named = new JsonObject();
            for (String[] n : names) {
                if (client.has(n[0])) {
                    named.add(n[1], client.get(n[0]));
                }
            }
            JsonObject result = new JsonObject();
            result.add("client", named);
            return answer("client", q(call, "id"), result);
        }
        JsonObject result = new JsonObject();
        result.add("client", section("clientFields", List.of(c.getAsJsonObject("client"))));
        if (!q(call, "zone").isEmpty()) {
            result.add("zone", section("zoneFields", objects(c.getAsJsonArray("zone"))));
        }
        if (!q(call, "cont").isEmpty()) {
            result.add("cont", section("contFields", objects(c.getAsJsonArray("cont"))));
        }
        return answer("client", q(call, "id"), result);
    }

    private static StandInHttpServer.Reply answer(String type, String id, JsonElement result) {
        JsonObject a = new JsonObject();
        a.addProperty("type", type);
        a.addProperty("err", "");
        if (id != null) {
            a.addProperty("id", id);
        }
        a.add("result", result);
        return StandInHttpServer.Reply.json(200, a.toString());
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** {fields:[{f,n,t}], data:[{f:v}]}: every key the data holds has a field. */
    private static JsonObject section(String fieldsKey, List<JsonObject> rows) {
        JsonObject s = new JsonObject();
        s.add("fields", seed.getAsJsonArray(fieldsKey).deepCopy());
        JsonArray data = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject d = new JsonObject();
            for (JsonElement f : seed.getAsJsonArray(fieldsKey)) {
                String key = f.getAsJsonObject().get("f").getAsString();
                if (row.has(key)) {
                    d.add(key, row.get(key));
                }
            }
            data.add(d);
        }
        s.add("data", data);
        return s;
    }

    private static String fieldName(String fieldsKey, String key) {
        for (JsonElement f : seed.getAsJsonArray(fieldsKey)) {
            if (f.getAsJsonObject().get("f").getAsString().equals(key)) {
                return f.getAsJsonObject().get("n").getAsString();
            }
        }
        return key;
    }

    /** A submitted map keyed by field names or keys, as {key: value} for the known fields. */
    private static JsonObject byKey(String fieldsKey, JsonObject submitted) {
        JsonObject row = new JsonObject();
        for (Map.Entry<String, JsonElement> e : submitted.entrySet()) {
            for (JsonElement f : seed.getAsJsonArray(fieldsKey)) {
                JsonObject field = f.getAsJsonObject();
                if (e.getKey().equals(field.get("f").getAsString()) || e.getKey().equals(field.get("n").getAsString())) {
                    row.add(field.get("f").getAsString(), e.getValue());
                }
            }
        }
        return row;
    }

    /** Puts each submitted row in place of the stored one with the same id, or adds it. */
    private static void merge(JsonArray stored, JsonArray submitted, String fieldsKey, String idKey) {
        if (submitted == null) {
            return;
        }
        for (JsonElement e : submitted) {
            JsonObject row = byKey(fieldsKey, e.getAsJsonObject());
            String id = row.has(idKey) ? row.get(idKey).getAsString() : "";
            boolean replaced = false;
            for (int i = 0; i < stored.size(); i++) {
                if (stored.get(i).getAsJsonObject().get(idKey).getAsString().equals(id)) {
                    stored.set(i, row);
                    replaced = true;
                }
            }
            if (!replaced) {
                stored.add(row);
            }
        }
    }

    private static synchronized StandInHttpServer.Reply report(StandInHttpServer.Call call) {
        String id = q(call, "id");
        JsonObject c = clients.get(id);
        if ("clientlocation".equals(q(call, "type"))) {
            if (c == null) {
                return StandInHttpServer.Reply.json(410, "{\"err\":\"no such client\"}");
            }
            c.getAsJsonObject("client").addProperty("lat", q(call, "lat"));
            c.getAsJsonObject("client").addProperty("lon", q(call, "lon"));
            return StandInHttpServer.Reply.json(200, "{\"err\":\"\"}");
        }
        if ("clienttrb".equals(q(call, "type"))) {
            if (c == null) {
                return StandInHttpServer.Reply.json(410, "{\"err\":\"no such client\"}");
            }
            // a trouble report {trb, note}, kept on the client with its time
            JsonObject trouble = JsonParser.parseString(q(call, "data")).getAsJsonObject();
            trouble.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new java.util.Date()));
            if (!c.has("troubles")) {
                c.add("troubles", new JsonArray());
            }
            c.getAsJsonArray("troubles").add(trouble);
            return StandInHttpServer.Reply.json(200, "{\"err\":\"\"}");
        }
        if (!"clientdata".equals(q(call, "type"))) {
            return StandInHttpServer.Reply.json(400, "{\"err\":\"unknown type\"}");
        }
        JsonObject data = JsonParser.parseString(q(call, "data")).getAsJsonObject();
        boolean adding = data.has("Req") && "新增".equals(data.getAsJsonObject("Req").get("ReqType").getAsString());
        if (adding == (c != null)) {
            return StandInHttpServer.Reply.json(adding ? 409 : 410, "{\"err\":\"" + (adding ? "id taken" : "no such client") + "\"}");
        }
        if (adding) {
            c = new JsonObject();
            JsonObject client = byKey("clientFields", data.getAsJsonObject("client"));
            client.addProperty("clientid", id);
            c.add("client", client);
            c.add("zone", new JsonArray());
            c.add("cont", new JsonArray());
            c.add("alarms", new JsonArray());
            clients.put(id, c);
        } else if (data.has("client")) {
            JsonObject client = c.getAsJsonObject("client");
            for (Map.Entry<String, JsonElement> e : byKey("clientFields", data.getAsJsonObject("client")).entrySet()) {
                if (!e.getKey().equals("clientid")) {
                    client.add(e.getKey(), e.getValue());
                }
            }
        }
        merge(c.getAsJsonArray("zone"), data.getAsJsonArray("zone"), "zoneFields", "zoneid");
        merge(c.getAsJsonArray("cont"), data.getAsJsonArray("cont"), "contFields", "countid");
        return StandInHttpServer.Reply.json(200, "{\"err\":\"\"}");
    }

    /** The stored client for the id (null if none): its fields as {key: value}. */
    public static synchronized JsonObject client(String id) {
        JsonObject c = clients.get(id);
        return c == null ? null : c.deepCopy();
    }

    // ------------------------------------------------------------------ custom mode

    private static synchronized StandInHttpServer.Reply custom(StandInHttpServer.Call call) {
        if (!customMode(call)) {
            return StandInHttpServer.Reply.json(404, "{\"code\":404,\"msg\":\"no custom query here\"}");
        }
        JsonObject c = customs.get(q(call, "customId"));
        if (c == null) {
            return StandInHttpServer.Reply.json(410, "{\"code\":410,\"msg\":\"no such record\"}");
        }
        JsonObject data = c.deepCopy();
        data.remove("alarms");
        return data(data);
    }

    private static StandInHttpServer.Reply data(JsonObject data) {
        JsonObject a = new JsonObject();
        a.addProperty("code", 200);
        a.add("data", data);
        return StandInHttpServer.Reply.json(200, a.toString());
    }

    private static JsonObject page(List<JsonObject> rows, int offset, int limit) {
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(rows.size(), offset + limit); i++) {
            list.add(rows.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", rows.size());
        page.addProperty("isFinish", offset + limit >= rows.size());
        page.add("list", list);
        return page;
    }

    private static synchronized StandInHttpServer.Reply customList(StandInHttpServer.Call call) {
        if (!customMode(call)) {
            return StandInHttpServer.Reply.json(404, "{\"code\":404}");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : customs.values()) {
            if (c.get("name").getAsString().contains(q(call, "name"))
                    && c.get("address").getAsString().contains(q(call, "address"))) {
                JsonObject row = c.deepCopy();
                row.remove("alarms");
                rows.add(row);
            }
        }
        return data(page(rows, num(call, "offset", 0), num(call, "limit", 100)));
    }

    private static synchronized StandInHttpServer.Reply customAlarms(StandInHttpServer.Call call) {
        JsonObject c = customMode(call) ? customs.get(q(call, "customId")) : null;
        if (c == null) {
            return StandInHttpServer.Reply.json(404, "{\"code\":404}");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : alarmsBetween(c, q(call, "startTime"), q(call, "endTime"))) {
            JsonObject row = new JsonObject();
            row.addProperty("alarmtime", a.get("time").getAsString());
            row.addProperty("clientname", a.get("client").getAsString());
            row.addProperty("zoneid", a.get("zone").getAsString());
            row.addProperty("alarmdetail", a.get("text").getAsString());
            rows.add(row);
        }
        return data(page(rows, num(call, "offset", 0), num(call, "limit", 20)));
    }

    private static synchronized StandInHttpServer.Reply updateCustom(StandInHttpServer.Call call) {
        JsonObject c = customMode(call) ? customs.get(q(call, "customId")) : null;
        if (c == null) {
            return StandInHttpServer.Reply.json(404, "{\"code\":404}");
        }
        JsonObject location = new JsonObject();
        location.addProperty("lat", Double.parseDouble(q(call, "lat")));
        location.addProperty("lon", Double.parseDouble(q(call, "lon")));
        c.add("location", location);
        return StandInHttpServer.Reply.json(200, "{\"code\":200}");
    }

    /** The stored custom record's location (null if none). */
    public static synchronized JsonObject customLocation(String customId) {
        JsonObject c = customs.get(customId);
        return c == null || !c.has("location") ? null : c.getAsJsonObject("location").deepCopy();
    }
}
