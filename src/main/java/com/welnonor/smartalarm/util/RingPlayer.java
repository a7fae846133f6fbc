/*
 * Plays one alarm sound at a time through a shared instance. play() first stops any current sound,
 * then holds either the default notification ringtone or a ToneGenerator, and sound() repeats it
 * through a main-thread Handler. stop() cancels pending repeats and releases whichever player is
 * held.
 */
package com.welnonor.smartalarm.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.welnonor.smartalarm.R;

/**
 * The alarm notification sounds the user picks from (setting "default_ring"): index 0 is the
 * phone's default notification sound, 1 to 11 are tones of their own.
 */
public class RingPlayer {
    /** Tones for indexes 1..11. */
    private static final int[] TONES = {
            ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_BEEP2, ToneGenerator.TONE_PROP_ACK,
            ToneGenerator.TONE_PROP_PROMPT, ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,
            ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE, ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK,
            ToneGenerator.TONE_CDMA_HIGH_L, ToneGenerator.TONE_CDMA_MED_PBX_SS,
            ToneGenerator.TONE_SUP_RADIO_ACK, ToneGenerator.TONE_CDMA_ABBR_ALERT};
    /**
     * Each tone lasts this long; repeats are posted TONE_MS + 300 ms apart, leaving a 300 ms gap.
     */
    private static final int TONE_MS = 1500;

    private static RingPlayer instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ToneGenerator generator;
    private Ringtone ringtone;

    public static synchronized RingPlayer getInstance() {
        if (instance == null) {
            instance = new RingPlayer();
        }
        return instance;
    }

    public String getRingName(int index, Context context) {
        String[] names = context.getResources().getStringArray(R.array.personal_ring_names);
        // An out-of-range index falls back to the number itself, so 15 shows as "15".
        return index >= 0 && index < names.length ? names[index] : String.valueOf(index);
    }

    /**
     * Plays ring index; repeat is how many times more it sounds (0: once).
     */
    public void play(int index, Context context, int repeat) {
        stop();
        // Index 0, negatives and anything past 11 all use the default notification sound.
        if (index <= 0 || index > TONES.length) {
            ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } else {
            try {
                generator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            } catch (RuntimeException e) {
                return;
            }
        }
        // A negative repeat count is treated as 0, a single play.
        sound(index, Math.max(0, repeat));
    }

    private void sound(final int index, final int remaining) {
        if (generator != null) {
            // Index 1 maps to TONES[0]; generator is only set for 1 to 11, so the subtraction
            // stays in range.
            generator.startTone(TONES[index - 1], TONE_MS);
        } else if (ringtone != null) {
            ringtone.play();
        } else {
            return;
        }
        if (remaining > 0) {
            // With repeat 2 the sound starts at 0, 1800 and 3600 ms.
            main.postDelayed(() -> sound(index, remaining - 1), TONE_MS + 300);
        }
    }

    public void stop() {
        main.removeCallbacksAndMessages(null);
        if (generator != null) {
            generator.release();
            generator = null;
        }
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }
}
