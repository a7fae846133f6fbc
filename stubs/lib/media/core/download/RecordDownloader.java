// Stand-in for the vendor stream-player SDK's recording downloader (not available). It fetches a
// recording from the stream server over HTTP, as the stand-in StreamPlayer does, and writes it as
// "{now ms}.mp4" into StorageUtils.getRecordDir (the tid's folder, or "download" without a tid),
// reporting start, progress in percent, complete or error on the main looper.
//   download(server, tid, file):  GET {server}/record/download?tid={tid}&file={file}
//   start(server, file, ch):      GET {server}/record/download?ch={ch}&file={file}
package lib.media.core.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import lib.media.core.storage.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RecordDownloader {
    private static final int ERROR_CONNECT_FAILED = 10930;
    private static final int ERROR_READ_STREAM = 10931;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private Thread worker;

    public RecordDownloader(Context context) {
        this.context = context;
    }

    public void download(String server, String tid, String file, DownloadCallback callback) {
        run(server + "/record/download?tid=" + enc(tid) + "&file=" + enc(file), tid, callback);
    }

    public void start(String server, String file, int channel, DownloadCallback callback) {
        run(server + "/record/download?ch=" + channel + "&file=" + enc(file), null, callback);
    }

    private void run(String url, String tid, DownloadCallback callback) {
        cancelled = false;
        worker = new Thread(() -> {
            post(callback::onStart);
            File target = null;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                if (c.getResponseCode() != 200) {
                    post(() -> callback.onError(ERROR_CONNECT_FAILED));
                    return;
                }
                long total = c.getContentLengthLong();
                File dir = new File(StorageUtils.getRecordDir(context, tid != null ? tid : "download"));
                dir.mkdirs();
                target = new File(dir, System.currentTimeMillis() + ".mp4");
                long done = 0;
                int last = -1;
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        if (cancelled) break;
                        out.write(buf, 0, n);
                        done += n;
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != last) {
                            last = percent;
                            final int p = percent;
                            post(() -> callback.onProgress(p));
                        }
                    }
                }
                if (cancelled) {
                    target.delete();
                    return;
                }
                if (last != 100) post(() -> callback.onProgress(100));
                post(callback::onComplete);
            } catch (IOException e) {
                if (target != null) target.delete();
                post(() -> callback.onError(ERROR_READ_STREAM));
            }
        });
        worker.start();
    }

    private void post(Runnable r) {
        main.post(() -> {
            if (!cancelled) r.run();
        });
    }

    public void cancel() {
        cancelled = true;
    }

    public void release() {
        cancelled = true;
        worker = null;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }
}
