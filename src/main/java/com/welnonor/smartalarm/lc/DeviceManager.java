/*
 * Wraps the platform calls the LC screens need: the device list, cloud and card recordings, and
 * PTZ moves. Each request method copies its listener and builds its params on the calling thread,
 * then runs call on one background thread, so requests go out one at a time in the order they were
 * made; when a listener is set, the result is posted to it on the main thread. The token and
 * default device id are read when the params are built, so the setters must run before the
 * request; changing a listener afterwards does not redirect a request already queued. A failed
 * call gives null data, which each caller turns into null, false or an empty list.
 */
package com.welnonor.smartalarm.lc;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welnonor.smartalarm.entity.lc.DeviceInfo;
import com.welnonor.smartalarm.entity.lc.LCDevice;
import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.lc.model.PtzCommand;
import com.welnonor.smartalarm.lc.model.VideoRecord;
import com.welnonor.smartalarm.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The LeChange open platform (cloud) calls of the LC screens: the account's devices, cloud and
 * card recordings of a channel, and PTZ. Each call POSTs {"system":{...},"params":{...},"id"} to
 * the platform's method URL with the access token, and answers its listener on the main thread.
 */
public class DeviceManager {

    public interface DeviceLoadCallback {
        void onLoaded(List<DeviceInfo> devices);
    }

    public interface ControlCallback {
        void onControlResult(boolean success, String message);
    }

    public interface OnCloudRecordsListener {
        void onRecordsLoaded(List<VideoRecord> records);
    }

    public interface OnCardRecordsListener {
        void onRecordsLoaded(List<VideoRecord> records);
    }

    /** The open platform's base URL; the method name follows it. */
    private static final String BASE_URL = "http://openapi.vendor.example/openapi/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily by the synchronized getInstance, so all screens share one token, device id
     * and set of listeners.
     */
    private static DeviceManager instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * One worker thread: calls never overlap and finish in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * Sent as "token" in every call; null is sent as an empty string.
     */
    private String accessToken;
    /**
     * Default deviceId put into every call's params; calls that take their own device id replace
     * it, since adding the same property again overwrites it.
     */
    private String deviceId;
    private DeviceLoadCallback deviceLoadCallback;
    private ControlCallback controlCallback;
    private OnCloudRecordsListener cloudRecordsListener;
    private OnCardRecordsListener cardRecordsListener;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public DeviceManager setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public DeviceManager setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public DeviceManager setDeviceLoadCallback(DeviceLoadCallback callback) {
        this.deviceLoadCallback = callback;
        return this;
    }

    public DeviceManager setControlCallback(ControlCallback callback) {
        this.controlCallback = callback;
        return this;
    }

    public DeviceManager setOnCloudRecordsListener(OnCloudRecordsListener listener) {
        this.cloudRecordsListener = listener;
        return this;
    }

    public DeviceManager setOnCardRecordsListener(OnCardRecordsListener listener) {
        this.cardRecordsListener = listener;
        return this;
    }

    /** The account's devices (with their channels and abilities). */
    public void loadDevices() {
        // Captured now, so the result goes to the callback that was set when the call was made.
        final DeviceLoadCallback callback = deviceLoadCallback;
        // One params object is reused for every page; only queryRange changes between requests.
        final JsonObject params = tokenParams();
        executor.execute(() -> {
            List<DeviceInfo> devices = null;
            // Pages of ten, by 1-based ranges: "1-10", then "11-20", and so on.
            int from = 1;
            while (true) {
                params.addProperty("queryRange", from + "-" + (from + 9));
                JsonObject data = call("deviceList", params);
                // A failed page or an answer without devices ends the loop; if that is the first
                // page the callback gets null, otherwise it gets the devices gathered so far.
                if (data == null || !data.has("devices")) {
                    break;
                }
                if (devices == null) {
                    devices = new ArrayList<>();
                }
                JsonArray page = data.getAsJsonArray("devices");
                for (JsonElement e : page) {
                    devices.add(new DeviceInfo(gson.fromJson(e, LCDevice.class)));
                }
                // A page shorter than ten is the last: 23 devices take three requests, the third
                // returning 3, while exactly 20 take a third request that returns fewer.
                if (page.size() < 10) {
                    break;
                }
                from += 10;
            }
            final List<DeviceInfo> result = devices;
            if (callback != null) {
                main.post(() -> callback.onLoaded(result));
            }
        });
    }

    /** One PTZ move of the device's channel. */
    public void controlPtz(String deviceId, int channel, PtzCommand command) {
        final ControlCallback callback = controlCallback;
        final JsonObject params = tokenParams();
        params.addProperty("deviceId", deviceId);
        params.addProperty("channelId", String.valueOf(channel));
        params.addProperty("operation", operation(command));
        // The duration comes from the command's speed and is sent as text, like the channel.
        params.addProperty("duration", String.valueOf(command.getSpeed().getDuration()));
        executor.execute(() -> {
            JsonObject data = call("controlMovePTZ", params);
            if (callback != null) {
                // Success only means the platform answered with code 0; the message is then "0",
                // and "failed" otherwise.
                final boolean ok = data != null;
                main.post(() -> callback.onControlResult(ok, ok ? "0" : "failed"));
            }
        });
    }

    /**
     * Platform operation code for a command: a stop is "10" whatever the direction; Up, Down,
     * Left, Right and ZoomIn give "0", "1", "2", "3" and "8", and ZoomOut or any other direction
     * gives "9".
     */
    private static String operation(PtzCommand command) {
        if (command.getAction() == PtzCommand.PtzAction.Stop) {
            return "10";
        }
        switch (command.getDirection()) {
            case Up:
                return "0";
            case Down:
                return "1";
            case Left:
                return "2";
            case Right:
                return "3";
            case ZoomIn:
                return "8";
            case ZoomOut:
            default:
                return "9";
        }
    }

    /** Cloud recordings of the device's channel between begin and end ("yyyy-MM-dd HH:mm:ss"), rows from..to. */
    public void queryCloudRecords(int channel, String deviceId, String begin, String end, int from, int to) {
        final OnCloudRecordsListener listener = cloudRecordsListener;
        final JsonObject params = recordParams(channel, deviceId, begin, end, from, to);
        executor.execute(() -> {
            // A failed call and a day without recordings both reach the listener as an empty list.
            final List<VideoRecord> records = records(call("queryCloudRecords", params), VideoRecord.StorageType.PublicCloud);
            if (listener != null) {
                main.post(() -> listener.onRecordsLoaded(records));
            }
        });
    }

    /** Card recordings of the device's channel between begin and end, rows from..to. */
    public void queryCardRecords(int channel, String deviceId, String begin, String end, int from, int to) {
        final OnCardRecordsListener listener = cardRecordsListener;
        final JsonObject params = recordParams(channel, deviceId, begin, end, from, to);
        executor.execute(() -> {
            final List<VideoRecord> records = records(call("queryLocalRecords", params), VideoRecord.StorageType.Local);
            if (listener != null) {
                main.post(() -> listener.onRecordsLoaded(records));
            }
        });
    }

    private JsonObject recordParams(int channel, String deviceId, String begin, String end, int from, int to) {
        JsonObject params = tokenParams();
        params.addProperty("deviceId", deviceId);
        params.addProperty("channelId", String.valueOf(channel));
        params.addProperty("beginTime", begin);
        params.addProperty("endTime", end);
        // from and to are sent as "from-to", so 1 and 100 give "1-100".
        params.addProperty("queryRange", from + "-" + to);
        return params;
    }

    /**
     * Turns each entry of "records" into a VideoRecord of the given storage type; a missing or
     * non-array "records" gives an empty list.
     */
    private static List<VideoRecord> records(JsonObject data, VideoRecord.StorageType type) {
        List<VideoRecord> out = new ArrayList<>();
        if (data == null || !data.has("records") || !data.get("records").isJsonArray()) {
            return out;
        }
        JsonArray list = data.getAsJsonArray("records");
        for (JsonElement e : list) {
            JsonObject r = e.getAsJsonObject();
            VideoRecord record = new VideoRecord();
            record.setStorageType(type);
            record.setBeginTime(TimeUtils.parseTime(text(r, "beginTime")));
            record.setEndTime(TimeUtils.parseTime(text(r, "endTime")));
            // The same "recordId" goes to the cloud id or to the device id, depending on where the
            // recording is kept.
            if (type == VideoRecord.StorageType.PublicCloud) {
                record.setCloudRecordId(text(r, "recordId"));
            } else {
                record.setDeviceRecordId(text(r, "recordId"));
            }
            out.add(record);
        }
        return out;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing keys and JSON null both read as an empty string, which for the times is what
        // goes on to TimeUtils.parseTime.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject tokenParams() {
        JsonObject params = new JsonObject();
        params.addProperty("token", accessToken == null ? "" : accessToken);
        if (deviceId != null) {
            params.addProperty("deviceId", deviceId);
        }
        return params;
    }

    /** The "data" of the platform's answer, or null when the call fails or the answer says so. */
    private JsonObject call(String method, JsonObject params) {
        // The system block carries a version, the current time in whole seconds and a random
        // nonce, built fresh for each request.
        JsonObject system = new JsonObject();
        system.addProperty("ver", "1.0");
        system.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        system.addProperty("nonce", UUID.randomUUID().toString());
        JsonObject body = new JsonObject();
        body.add("system", system);
        body.add("params", params);
        body.addProperty("id", String.valueOf(System.nanoTime()));
        Request request = new Request.Builder()
                .url(ApiRequest.resolve(BASE_URL + method))
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        // Runs synchronously on the worker thread; try-with-resources closes the response on every
        // path.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            JsonObject result = answer.getAsJsonObject("result");
            // Only a "code" of "0" inside "result" counts as success; a missing result or any
            // other code gives null.
            if (result == null || !"0".equals(text(result, "code"))) {
                return null;
            }
            JsonElement data = result.get("data");
            // A success without an object "data" gives an empty object, so callers still see
            // success; a PTZ move, for example, counts as done.
            return data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        } catch (IOException | RuntimeException e) {
            // Network errors and malformed answers, such as a body that is not a JSON object, all
            // end here as null.
            return null;
        }
    }
}
