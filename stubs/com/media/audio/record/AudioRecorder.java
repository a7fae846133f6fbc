// Stand-in for the outside audio library's com.media.audio.record.AudioRecorder (not on Maven
// Central): records 16-bit mono PCM with Android's AudioRecord into a WAV file at the chosen
// sample rate and plays the last file back with MediaPlayer.
package com.media.audio.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AudioRecorder {

    /**
     * Told when recording or playback starts and stops (recording from its own thread).
     */
    public interface AudioRecorderListener {
        void onRecordStateChanged(boolean started);

        void onPlaybackStateChanged(boolean started);
    }

    private final Context context;
    private AudioRecorderListener listener;
    private int sampleRate = 8000;
    private volatile boolean recording;
    private Thread recordThread;
    private MediaPlayer player;
    private String filePath;

    public AudioRecorder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setListener(AudioRecorderListener listener) {
        this.listener = listener;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * The file of the last recording, null before one.
     */
    public String getFilePath() {
        return filePath;
    }

    public synchronized void startRecord() {
        if (recording) {
            return;
        }
        File dir = context.getExternalFilesDir("record");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "record");
        }
        dir.mkdirs();
        final File file = new File(dir, "record_" + sampleRate + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".wav");
        final int rate = sampleRate;
        int minBuffer = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final int bufferSize = Math.max(minBuffer, rate / 5 * 2);
        final AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            return;
        }
        filePath = file.getAbsolutePath();
        recording = true;
        recordThread = new Thread(() -> {
            if (listener != null) {
                listener.onRecordStateChanged(true);
            }
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(0);
                out.write(new byte[44]);
                byte[] buffer = new byte[bufferSize];
                long dataLength = 0;
                while (recording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        out.write(buffer, 0, read);
                        dataLength += read;
                    } else if (read < 0) {
                        break;
                    }
                }
                out.seek(0);
                out.write(wavHeader(dataLength, rate));
            } catch (IOException ignored) {
            } finally {
                try {
                    audioRecord.stop();
                } catch (RuntimeException ignored) {
                }
                audioRecord.release();
                recording = false;
                if (listener != null) {
                    listener.onRecordStateChanged(false);
                }
            }
        }, "AudioRecorder");
        recordThread.start();
    }

    public void stopRecord() {
        recording = false;
        Thread thread = recordThread;
        recordThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public synchronized void play() {
        if (filePath == null || !new File(filePath).exists()) {
            return;
        }
        stopPlay();
        player = new MediaPlayer();
        try {
            player.setDataSource(filePath);
            player.setOnCompletionListener(mp -> stopPlay());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            player.release();
            player = null;
            return;
        }
        if (listener != null) {
            listener.onPlaybackStateChanged(true);
        }
    }

    public synchronized void stopPlay() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (RuntimeException ignored) {
        }
        player.release();
        player = null;
        if (listener != null) {
            listener.onPlaybackStateChanged(false);
        }
    }

    public synchronized boolean isPlaying() {
        return player != null;
    }

    private static byte[] wavHeader(long dataLength, int rate) {
        int channels = 1, bits = 16;
        long byteRate = (long) rate * channels * bits / 8;
        long riffLength = dataLength + 36;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        le(h, 4, riffLength, 4);
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        le(h, 16, 16, 4);
        le(h, 20, 1, 2);
        le(h, 22, channels, 2);
        le(h, 24, rate, 4);
        le(h, 28, byteRate, 4);
        le(h, 32, channels * bits / 8, 2);
        le(h, 34, bits, 2);
        put(h, 36, "data");
        le(h, 40, dataLength, 4);
        return h;
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void le(byte[] b, int at, long v, int n) {
        for (int i = 0; i < n; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
