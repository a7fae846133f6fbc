// Stand-in for the vendor stream-player SDK's player (not available). It renders nothing: it
// reports to its listener on the main looper what a player reports (started, prepared, duration,
// progress once a second, complete), writes a placeholder picture for a capture and a
// placeholder recording for startRecord/stopRecord (in StorageUtils.getRecordDir), and gives
// the alarm markers and images of the file it plays.
//
// Files are placeholder recordings: text lines "key=value" with duration (seconds), start
// (epoch ms of the first frame), size (bytes), seekable (true|false), and any number of
// alarm=<offset ms>,<epoch ms> and image=<url> or image=<offset ms>,<url> (fetched into the cache
// as "{offset}.jpg"). A local file is read from disk; a server file
// is fetched over HTTP from the stream server:
//   play(file) after setTid(tid):  GET {server}/record/download?tid={tid}&file={file}
//   playRecord(file, ch):          GET {server}/record/download?ch={ch}&file={file}
//   play(fid, start, duration):    GET {cacheServer}/cms/download?fid={fid}&token={token}
// Live streams (playStream, playP2p, startRealPlay, play(streamId) without a tid) just start.
package lib.media.core.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import lib.media.core.model.AlarmLogItem;
import lib.media.core.storage.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StreamPlayer {
    public static final int ERROR_PLAY_WINDOW_IS_NULL = 10910;
    public static final int ERROR_SERVER_IS_NULL = 10911;
    public static final int ERROR_STREAM_IS_NULL = 10912;
    public static final int ERROR_P2P_DEVICE_ID_IS_NULL = 10915;
    public static final int ERROR_CONNECT_FAILED = 10930;
    public static final int ERROR_READ_STREAM = 10931;
    public static final int ERROR_CAPTURE_ENABLE = 10946;

    private final Handler main = new Handler(Looper.getMainLooper());
    private PlayerListener listener;
    private FrameLayout view;
    private String server;
    private String cacheServer;
    private String token;
    private String device;
    private String streamService;
    private String tid;
    private String recordTid;
    private float speed = 1f;

    /** Bumped by stop/reset/release: events of an earlier play are dropped. */
    private int generation;
    private boolean playing;
    private boolean paused;
    private boolean fileMode;
    private int position;
    private int duration;
    private long recordStart;
    private final List<AlarmLogItem> alarms = new ArrayList<>();
    private final ArrayList<String> images = new ArrayList<>();

    // ---- configuration

    public void init() {
    }

    public void prepare() {
    }

    public void setPlayView(FrameLayout view) {
        this.view = view;
    }

    public void setContainer(FrameLayout view) {
        this.view = view;
    }

    public void attachTo(FrameLayout view) {
        this.view = view;
    }

    public void attachView(FrameLayout view) {
        this.view = view;
    }

    public void setServerUrl(String url) {
        this.server = url;
    }

    public void setServer(String url) {
        this.server = url;
    }

    public void addCacheServer(String url) {
        this.cacheServer = url;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setStreamService(String service) {
        this.streamService = service;
    }

    public void setTid(String tid) {
        this.tid = tid;
        this.recordTid = tid;
    }

    public void setRecordTid(String tid) {
        this.recordTid = tid;
    }

    public void setRecordName(String tid) {
        this.recordTid = tid;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setEventListener(PlayerEventListener listener) {
        if (this.listener == null) this.listener = listener;
    }

    public void setHostListener(PlaybackHost listener) {
        if (this.listener == null) this.listener = listener;
    }

    // ---- live streams

    public void playStream(String streamId) {
        startLive(streamId == null || streamId.isEmpty() ? ERROR_STREAM_IS_NULL : 0, 2);
    }

    public void playP2p(String pid, int channel, int mode) {
        startLive(pid == null || pid.isEmpty() ? ERROR_P2P_DEVICE_ID_IS_NULL : 0, 0);
    }

    public void startRealPlay(int key, int mode) {
        startLive(0, 1);
    }

    private void startLive(int error, int protocol) {
        stopInternal();
        if (error == 0 && view == null) error = ERROR_PLAY_WINDOW_IS_NULL;
        if (error == 0 && server == null && streamService == null) error = ERROR_SERVER_IS_NULL;
        final int gen = generation;
        if (error != 0) {
            final int err = error;
            post(gen, () -> listener.onError(err));
            return;
        }
        fileMode = false;
        playing = true;
        final long now = System.currentTimeMillis();
        post(gen, () -> {
            listener.onPlayStart(true, protocol, now);
            listener.onStreamStart(true, protocol, now);
            listener.onStarted(true, 0, 0);
            listener.onStatusChanged(1);
        });
    }

    // ---- files

    /** A local file path plays that file; after setTid a server recording; else a live stream. */
    public void play(String pathOrId) {
        if (pathOrId != null && new File(pathOrId).isFile()) {
            stopInternal();
            final int gen = generation;
            new Thread(() -> {
                try {
                    String text = new String(Files.readAllBytes(new File(pathOrId).toPath()), StandardCharsets.UTF_8);
                    opened(gen, text, true);
                } catch (IOException e) {
                    post(gen, () -> listener.onError(ERROR_READ_STREAM));
                }
            }).start();
        } else if (tid != null) {
            fetch("/record/download?tid=" + enc(tid) + "&file=" + enc(pathOrId), server, true);
        } else {
            startLive(pathOrId == null || pathOrId.isEmpty() ? ERROR_STREAM_IS_NULL : 0, 2);
        }
    }

    public void playRecord(String file, int channel) {
        fetch("/record/download?ch=" + channel + "&file=" + enc(file), server, true);
    }

    public void play(String fid, int start, int duration) {
        fetch("/cms/download?fid=" + enc(fid) + "&token=" + enc(token), cacheServer != null ? cacheServer : server, false);
    }

    private void fetch(String path, String base, boolean startNow) {
        stopInternal();
        final int gen = generation;
        if (base == null) {
            post(gen, () -> listener.onError(ERROR_SERVER_IS_NULL));
            return;
        }
        post(gen, () -> listener.onLoading(true));
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                if (c.getResponseCode() != 200) {
                    post(gen, () -> listener.onError(ERROR_CONNECT_FAILED));
                    return;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                }
                opened(gen, out.toString("UTF-8"), startNow);
            } catch (IOException e) {
                post(gen, () -> listener.onError(ERROR_CONNECT_FAILED));
            }
        }).start();
    }

    /** Reads a placeholder recording and starts playing it (called off the main thread). */
    private void opened(int gen, String text, boolean seekableDefault) {
        int dur = 0;
        long start = 0;
        long size = text.length();
        Boolean seekable = null;
        List<AlarmLogItem> marks = new ArrayList<>();
        List<String> pics = new ArrayList<>();
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String key = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            try {
                switch (key) {
                    case "duration": dur = Integer.parseInt(value); break;
                    case "start": start = Long.parseLong(value); break;
                    case "size": size = Long.parseLong(value); break;
                    case "seekable": seekable = Boolean.parseBoolean(value); break;
                    case "image": pics.add(image(value)); break;
                    case "alarm": {
                        String[] parts = value.split(",");
                        AlarmLogItem item = new AlarmLogItem();
                        item.alarm = true;
                        item.highlighted = true;
                        item.offset = parts[0].trim();
                        item.timeMillis = item.offset;
                        item.timestamp = parts.length > 1 ? parts[1].trim() : String.valueOf(start + Long.parseLong(item.offset));
                        marks.add(item);
                        break;
                    }
                    default: break;
                }
            } catch (RuntimeException ignored) {
                // a malformed line is skipped, as a player skips a bad index entry
            }
        }
        final int fDur = Math.max(dur, 1);
        final long fStart = start;
        final long fSize = size;
        final boolean fSeekable = seekable != null ? seekable : (pics.isEmpty() && seekableDefault);
        post(gen, () -> {
            alarms.clear();
            alarms.addAll(marks);
            images.clear();
            images.addAll(pics);
            fileMode = true;
            playing = true;
            paused = false;
            position = 0;
            duration = fDur;
            listener.onLoading(false);
            listener.onFileInfo(false, fDur, fSize);
            listener.onPrepared(true, fDur, fSize);
            listener.onReady(fSeekable, view != null ? view.getWidth() : 0, fStart);
            listener.onDuration(fDur);
            listener.onStarted(true, fDur, 0);
            listener.onPrepared();
            listener.onIndexLoaded();
            listener.onBufferProgress(100);
            listener.onSpeedChanged((int) (fSize / fDur));
            listener.onFullDisplay(true);
            if (fSeekable) listener.onCached();
            reportPosition();
            scheduleTick(gen);
        });
    }

    /**
     * "offset ms,url": the picture is fetched into the cache as "{offset}.jpg" and its path given,
     * as the player caches a clip's pictures; a plain url is given as it is.
     */
    private String image(String value) {
        int comma = value.indexOf(',');
        FrameLayout v = view;
        if (comma < 0 || v == null) return value;
        File dir = new File(v.getContext().getCacheDir(), "stream-images/" + Integer.toHexString(value.substring(comma + 1).hashCode()));
        dir.mkdirs();
        File file = new File(dir, Long.parseLong(value.substring(0, comma).trim()) + ".jpg");
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(value.substring(comma + 1).trim()).openConnection();
            try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return value;
        }
    }

    private void scheduleTick(int gen) {
        main.postDelayed(() -> {
            if (gen != generation || !playing) return;
            if (!paused) {
                position++;
                if (position >= duration) {
                    position = duration;
                    reportPosition();
                    playing = false;
                    listener.onComplete();
                    return;
                }
                reportPosition();
            }
            scheduleTick(gen);
        }, (long) (1000 / (speed > 0 ? speed : 1f)));
    }

    private void reportPosition() {
        if (listener == null) return;
        listener.onProgress(position);
        listener.onPlayProgress(position);
        listener.onProgressChanged(position);
        listener.onPosition(position);
        listener.onBuffering(position);
    }

    public void seek(int seconds) {
        seekTo(seconds);
    }

    public void seekTo(int seconds) {
        if (!fileMode) return;
        position = Math.max(0, Math.min(seconds, duration));
        paused = false;
        final int gen = generation;
        if (!playing) {
            playing = true;
            scheduleTick(gen);
        }
        post(gen, this::reportPosition);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (!fileMode) return;
        paused = false;
        if (!playing && position < duration) {
            playing = true;
            scheduleTick(generation);
        } else if (!playing) {
            // resuming at the end plays the file again
            position = 0;
            playing = true;
            post(generation, this::reportPosition);
            scheduleTick(generation);
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public List<AlarmLogItem> getAlarmList() {
        return new ArrayList<>(alarms);
    }

    public List<AlarmLogItem> getAlarmMarkers() {
        return new ArrayList<>(alarms);
    }

    public ArrayList<String> getImageList() {
        return new ArrayList<>(images);
    }

    // ---- stop

    private void stopInternal() {
        generation++;
        main.removeCallbacksAndMessages(null);
        if (recordStart != 0) stopRecord();
        playing = false;
        paused = false;
        fileMode = false;
        position = 0;
    }

    public void stop() {
        boolean was = playing;
        stopInternal();
        if (was) {
            post(generation, () -> {
                listener.onStopped();
                listener.onStreamStop();
                listener.onStatusChanged(0);
            });
        }
    }

    public void reset() {
        stopInternal();
        alarms.clear();
        images.clear();
    }

    public void release() {
        stopInternal();
        listener = null;
        view = null;
    }

    // ---- audio

    public void openVoice() {
        voice(true);
    }

    public void closeVoice() {
        voice(false);
    }

    public void openAudio() {
        voice(true);
    }

    public void closeAudio() {
        voice(false);
    }

    public void unmute() {
        voice(true);
    }

    public void mute() {
        voice(false);
    }

    public void startListen() {
        voice(true);
    }

    public void stopListen() {
        voice(false);
    }

    public void startAudio() {
        voice(true);
    }

    public void stopAudio() {
        voice(false);
    }

    private void voice(boolean open) {
        post(generation, () -> {
            listener.onVoiceChanged(open);
            listener.onAudioStateChanged(open);
        });
    }

    public void startTalk() {
        talk(true);
    }

    public void startTalk(int key) {
        talk(true);
    }

    public void stopTalk() {
        talk(false);
    }

    private void talk(boolean on) {
        post(generation, () -> {
            listener.onTalkChanged(on);
            listener.onTalkState(on);
        });
    }

    // ---- record and capture

    /** Starts a recording (and the microphone, where the player is an intercom). */
    public void startRecord() {
        recordStart = System.currentTimeMillis();
        post(generation, () -> listener.onMuteChanged(false));
    }

    /** Ends a recording: a placeholder recording "{start ms}.mp4" in the tid's record folder. */
    public void stopRecord() {
        long start = recordStart;
        recordStart = 0;
        post(generation, () -> listener.onMuteChanged(true));
        Context context = view != null ? view.getContext() : null;
        if (start == 0 || context == null || recordTid == null) return;
        File dir = new File(StorageUtils.getRecordDir(context, recordTid));
        dir.mkdirs();
        long seconds = Math.max(1, (System.currentTimeMillis() - start) / 1000);
        StringBuilder text = new StringBuilder("duration=" + seconds + "\nstart=" + start + "\n");
        try (FileOutputStream out = new FileOutputStream(new File(dir, start + ".mp4"))) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // an unwritable folder leaves no recording, as with the real player
        }
    }

    /** Saves a placeholder picture: into dirOrPath if it names a .jpg/.png file, else into that folder. */
    public void capture(String dirOrPath, CaptureCallback callback) {
        final int gen = generation;
        if (!playing) {
            main.post(() -> callback.onCapture(false, null, ERROR_CAPTURE_ENABLE));
            return;
        }
        File file;
        String lower = dirOrPath.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
            file = new File(dirOrPath);
        } else {
            file = new File(dirOrPath, System.currentTimeMillis() + ".jpg");
        }
        boolean ok = false;
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0x45, 0x5A, 0x64));
        try (FileOutputStream out = new FileOutputStream(file)) {
            ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException ignored) {
            ok = false;
        }
        final boolean fOk = ok;
        final String path = file.getAbsolutePath();
        main.post(() -> callback.onCapture(fOk, fOk ? path : null, fOk ? 0 : 10945));
    }

    // ---- helpers

    private void post(int gen, Runnable event) {
        main.post(() -> {
            if (gen == generation && listener != null) event.run();
        });
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }
}
