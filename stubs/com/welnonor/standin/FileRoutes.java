/*
 * Keeps uploaded files in memory for the run. An upload finds the boundary named in the
 * Content-Type and walks the body's parts byte by byte. Each part with a filename is stored under
 * the next number of a shared counter, together with its own content type, and the reply lists
 * their names and fids. A download looks up the text after "/file/" and answers 404 when nothing
 * is stored.
 */
package com.welnonor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the server's file store: a multipart POST to /file/upload keeps each file part as
 * sent and answers [{name, fid}] in the order of the parts; GET /file/<fid> gives the file back.
 * Files last for the run.
 */
public final class FileRoutes {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, String> TYPES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_FID = new AtomicInteger(1);

    private FileRoutes() {
    }

    static void register(StandInHttpServer http) {
        http.route("/file/upload", FileRoutes::upload);
        http.route("/file/", FileRoutes::download);
    }

    /** A stored file's bytes, or null. */
    public static byte[] file(String fid) {
        return FILES.get(fid);
    }

    private static StandInHttpServer.Reply upload(StandInHttpServer.Call call) {
        String type = call.contentType == null ? "" : call.contentType;
        int at = type.indexOf("boundary=");
        if (!"POST".equals(call.method) || !type.startsWith("multipart/") || at < 0) {
            return StandInHttpServer.Reply.json(400, "{\"result\":400,\"msg\":\"multipart upload expected\"}");
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.bytes;
        JsonArray answer = new JsonArray();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(body, boundary, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "filename");
            if (name != null) {
                String fid = String.valueOf(NEXT_FID.getAndIncrement());
                // the part's data ends before the CRLF that precedes the next boundary
                FILES.put(fid, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                TYPES.put(fid, partType(headers));
                JsonObject file = new JsonObject();
                file.addProperty("name", name);
                file.addProperty("fid", fid);
                answer.add(file);
            }
            start = next;
        }
        return StandInHttpServer.Reply.json(200, answer.toString());
    }

    private static StandInHttpServer.Reply download(StandInHttpServer.Call call) {
        String fid = call.path.substring("/file/".length());
        byte[] file = FILES.get(fid);
        if (file == null) {
            return StandInHttpServer.Reply.json(404, "{\"result\":404,\"msg\":\"no such file\"}");
        }
        return new StandInHttpServer.Reply(200, TYPES.get(fid), file);
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(name + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 2;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static String partType(String headers) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-type:")) {
                return line.substring("content-type:".length()).trim();
            }
        }
        return "application/octet-stream";
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
