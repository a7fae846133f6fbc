/*
 * Runs one lazily created HTTP server per process, built on the JDK's com.sun.net.httpserver. Each
 * request's body is read in full, and its token is taken from the query or else from a "token"
 * header and resolved to an account through AlarmServer. The request then goes to the route with
 * the longest matching path prefix. If no prefix matches, it answers 404 JSON; if a route throws a
 * RuntimeException, it answers 500 JSON naming the exception class. The routing table is read and
 * written under the instance lock, so route() can add entries while requests are being served. An
 * empty reply body is sent with length -1, which means no body. The release download is made by
 * repeating the bytes of the file name up to the seeded size.
 */
package com.welnonor.standin;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the alarm server's HTTP side and for the fixed hosts the app names (update
 * server and the app's QR code, web pages): one HTTP server on 127.0.0.1 at an ephemeral port,
 * answering from AlarmServer's model. The login answer carries its address, and FixedHostSetting
 * points the fixed hosts at it. Routes are matched by path prefix; later parts add theirs with
 * route().
 */
public class StandInHttpServer {
    public static final String HOST = "127.0.0.1";

    /** One HTTP answer. */
    public static class Reply {
        final int code;
        final String type;
        final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int code, String json) {
            return new Reply(code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A request: method, path, decoded query, body (as UTF-8 text and as sent), its content type,
     * and the account of its token (or null).
     */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        public final byte[] bytes;
        public final String contentType;
        public final String account;

        Call(String method, String path, Map<String, String> query, byte[] bytes, String contentType, String account) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            this.bytes = bytes;
            this.contentType = contentType;
            this.account = account;
        }
    }

    public interface Route {
        Reply handle(Call call) throws IOException;
    }

    private static StandInHttpServer instance;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer server;

    public static synchronized StandInHttpServer get() {
        if (instance == null) {
            instance = new StandInHttpServer();
            instance.start();
        }
        return instance;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "127.0.0.1:port" */
    public String address() {
        return HOST + ":" + port();
    }

    public synchronized void route(String pathPrefix, Route route) {
        routes.put(pathPrefix, route);
    }

    private void start() {
        route("/api/get-last-version", this::lastVersion);
        route("/download/", this::download);
        route("/app/qr-code.png", this::qrCode);
        route("/apple/", this::page);
        DeviceRoutes.register(this);
        StreamRoutes.register(this);
        QueryRoutes.register(this);
        PersonalRoutes.register(this);
        PoliceRoutes.register(this);
        VideoRoutes.register(this);
        HomeRoutes.register(this);
        FileRoutes.register(this);
        try {
            server = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in HTTP server cannot listen", e);
        }
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String token = query.get("token");
            if (token == null) {
                token = exchange.getRequestHeaders().getFirst("token");
            }
            Call call = new Call(exchange.getRequestMethod(), path, query, body,
                    exchange.getRequestHeaders().getFirst("Content-Type"),
                    AlarmServer.get().accountOfToken(token));
            Route route = null;
            int longest = -1;
            synchronized (this) {
                for (Map.Entry<String, Route> e : routes.entrySet()) {
                    if (path.startsWith(e.getKey()) && e.getKey().length() > longest) {
                        route = e.getValue();
                        longest = e.getKey().length();
                    }
                }
            }
            reply = route == null ? Reply.json(404, "{\"result\":404,\"msg\":\"no such path\"}") : route.handle(call);
        } catch (RuntimeException e) {
            reply = Reply.json(500, "{\"result\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** A raw query string, decoded. */
    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    // ------------------------------------------------------------------ update server

    /** The newest release: {result:0, data:{model, name, durl, create_time, version_code, description}}. */
    private Reply lastVersion(Call call) {
        JsonObject release = AlarmServer.get().release();
        String model = call.query.get("model");
        if (model != null && !model.equals(release.get("model").getAsString())) {
            return Reply.json(200, "{\"result\":1,\"msg\":\"unknown model\"}");
        }
        JsonObject data = new JsonObject();
        data.addProperty("model", release.get("model").getAsString());
        data.addProperty("name", release.get("name").getAsString());
        data.addProperty("durl", downloadUrl(release));
        data.addProperty("create_time", release.get("create_time").getAsString());
        data.addProperty("version_code", release.get("version_code").getAsInt());
        data.addProperty("description", release.get("description").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 0);
        answer.add("data", data);
        return Reply.json(200, answer.toString());
    }

    private String downloadUrl(JsonObject release) {
        return "http://" + address() + "/download/" + apkName(release);
    }

    private static String apkName(JsonObject release) {
        return release.get("model").getAsString() + "-" + release.get("version_code").getAsInt() + ".apk";
    }

    /** The release's package file: its size from the model, its bytes derived from its name. */
    private Reply download(Call call) {
        JsonObject release = AlarmServer.get().release();
        String name = call.path.substring("/download/".length());
        if (!name.equals(apkName(release))) {
            return Reply.json(404, "{\"result\":404}");
        }
        byte[] body = new byte[release.get("size").getAsInt()];
        byte[] seed = name.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < body.length; i++) {
            body[i] = seed[i % seed.length];
        }
        return new Reply(200, "application/vnd.android.package-archive", body);
    }

    /** The app's QR code: the release's download address, encoded by zxing, as a PNG. */
    private Reply qrCode(Call call) throws IOException {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(downloadUrl(AlarmServer.get().release()), BarcodeFormat.QR_CODE, 300, 300);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, "image/png", png.toByteArray());
    }

    private Reply page(Call call) {
        String html = AlarmServer.get().page(call.path);
        return html == null ? Reply.json(404, "{\"result\":404}")
                : new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
