package com.welnonor.smartalarm.frame.net.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.welnonor.smartalarm.frame.core.session.UserSession;
import com.welnonor.smartalarm.frame.core.things.ThingsManager;
import com.welnonor.smartalarm.util.SettingsStore;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request to the alarm server's API. The url is a path relative to the logged-in
 * account's API server, an absolute URL, or (with two arguments and execute()) a device address
 * "host:port" and a path on it; with post() the second argument is the JSON body. The answer's
 * JSON is parsed into the type argument of the (anonymous) subclass. Callbacks run on the main
 * thread.
 */
public class ApiRequest<T> {
    /**
     * Setting "host:port" that points the fixed hosts the code names (*.example, 203.0.113.2) at
     * another server; empty means as written.
     */
    public static final String KEY_FIXED_HOST = "fixed_host_override";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String second;

    public ApiRequest(String url) {
        this(url, null);
    }

    public ApiRequest(String url, String second) {
        this.url = url;
        this.second = second;
    }

    /**
     * GET the url, or the path (second argument) on the address (first argument).
     */
    public void execute() {
        String target = second == null ? url : "http://" + url + second;
        HttpUrl address = address(target);
        if (address != null) {
            send(new Request.Builder().url(address).get().build());
        }
    }

    /**
     * POST the JSON body (second argument) to the url.
     */
    public void post() {
        HttpUrl address = address(url);
        if (address != null) {
            send(new Request.Builder().url(address)
                    .post(RequestBody.create(JSON, second == null ? "" : second)).build());
        }
    }

    /**
     * The request's address; one that can't be an address (no session any more, a bad device
     * address) fails the request as an unreachable server does.
     */
    private HttpUrl address(String url) {
        HttpUrl parsed = null;
        try {
            parsed = HttpUrl.get(resolve(url));
        } catch (IllegalArgumentException e) {
            MAIN.post(() -> {
                onFailure(-1, e.getMessage());
                onFinish();
            });
        }
        return parsed;
    }

    /**
     * Relative paths go to the logged-in account's API server; the fixed hosts follow the
     * setting KEY_FIXED_HOST.
     */
    public static String resolve(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            UserSession session = ThingsManager.getInstance().getSession();
            return "http://" + session.getServerHost() + ":" + session.getServerPort()
                    + (url.startsWith("/") ? url : "/" + url);
        }
        String override = SettingsStore.getString(KEY_FIXED_HOST);
        HttpUrl parsed = HttpUrl.parse(url);
        if (!TextUtils.isEmpty(override) && parsed != null
                && (parsed.host().endsWith(".example") || parsed.host().equals("203.0.113.2"))) {
            return "http://" + override + url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }
        return url;
    }

    private void send(Request request) {
        UserSession session = ThingsManager.getInstance().getSession();
        if (session.getToken() != null && request.url().host().equals(session.getServerHost())
                && request.url().port() == session.getServerPort()) {
            request = request.newBuilder().header("token", session.getToken()).build();
        }
        MAIN.post(this::onStart);
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> {
                    ApiRequest.this.onFailure(-1, e.getMessage());
                    onFinish();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                String message = response.message();
                String body;
                try {
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                MAIN.post(() -> deliver(code, message, body));
            }
        });
    }

    private void deliver(int code, String message, String body) {
        try {
            onResponse(code, message, body);
            if (code >= 200 && code < 300) {
                T result;
                try {
                    result = parse(body);
                } catch (RuntimeException e) {
                    onFailure(code, e.getMessage(), body);
                    return;
                }
                onSuccess(result);
            } else {
                onFailure(code, message, body);
            }
        } finally {
            onFinish();
        }
    }

    @SuppressWarnings("unchecked")
    private T parse(String body) {
        Type type = Object.class;
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            type = ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        if (type == String.class) {
            return (T) body;
        }
        return new Gson().fromJson(body, type);
    }

    protected void onStart() {
    }

    protected void onFinish() {
    }

    /**
     * Every HTTP answer, before onSuccess or onFailure.
     */
    protected void onResponse(int code, String message, String data) {
    }

    protected void onSuccess(T result) {
    }

    /**
     * An HTTP error answer with its body; by default the same as onFailure(code, message).
     */
    protected void onFailure(int code, String message, String data) {
        onFailure(code, message);
    }

    /**
     * An HTTP error (code) or no answer at all (code -1).
     */
    protected void onFailure(int code, String message) {
    }
}
