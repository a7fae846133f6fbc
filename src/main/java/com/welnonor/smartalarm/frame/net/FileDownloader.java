package com.welnonor.smartalarm.frame.net;

import android.os.Handler;
import android.os.Looper;

import com.welnonor.smartalarm.frame.net.request.ApiRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file on a worker thread, reporting start, progress in percent, and the
 * result on the main thread.
 */
public class FileDownloader {
    public interface DownloadListener {
        default void onStart() {
        }

        default void onProgress(int progress) {
        }

        default void onSuccess(String path) {
        }

        default void onFailure(String error) {
        }
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String path;
    private final String url;
    private final DownloadListener listener;
    private volatile Call call;

    public FileDownloader(String path, String url, DownloadListener listener) {
        this.path = path;
        this.url = url;
        this.listener = listener;
    }

    public void start() {
        main.post(listener::onStart);
        call = CLIENT.newCall(new Request.Builder().url(ApiRequest.resolve(url)).build());
        new Thread(this::download, "FileDownloader").start();
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    private void download() {
        File file = new File(path);
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long total = body.contentLength();
            long done = 0;
            int reported = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != reported) {
                        reported = percent;
                        main.post(() -> listener.onProgress(percent));
                    }
                }
            }
            main.post(() -> listener.onSuccess(file.getAbsolutePath()));
        } catch (IOException e) {
            main.post(() -> listener.onFailure(e.getMessage()));
        }
    }
}
