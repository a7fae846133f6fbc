/*
 * Stores a stream's playback string, talk flag and track description, and pulls track ids out of
 * that description on demand. The track string is read as segments split on ";", each holding
 * comma-separated items. The audio and video getters run the same scan and differ only in which
 * segment they accept.
 */
package com.welnonor.smartalarm.frame.service.entity.stream;

import java.io.Serializable;

public class Meta implements Serializable {
    private String playback;
    private boolean talk;
    private String track;

    public Meta() {
    }

    /**
     * Returns the id from the first ";" segment that contains "alaw". It takes the first comma
     * item starting with "id" and drops its first three characters, so
     * "id=1,codec=h264;id=2,codec=alaw" yields "2". An item with a leading space does not match. A
     * null track or no match gives null.
     */
    public String getAudioTrackId() {
        if (track != null) {
            String[] tracks = track.split(";");
            for (String track : tracks) {
                if (track != null && track.contains("alaw")) {
                    String[] s = track.split(",");
                    for (String i : s) {
                        if (i.startsWith("id")) {
                            return i.substring(3);
                        }
                    }
                }
            }
        }
        return null;
    }

    public String getPlayback() {
        return this.playback;
    }

    public boolean getTalk() {
        return this.talk;
    }

    public String getTrack() {
        return this.track;
    }

    /**
     * Runs the same scan, but accepts segments containing "264" or "265", so the example above
     * yields "1" from its "codec=h264" segment.
     */
    public String getVideoTrackId() {
        if (track != null) {
            String[] tracks = track.split(";");
            for (String track : tracks) {
                if (track != null && (track.contains("264") || track.contains("265"))) {
                    String[] s = track.split(",");
                    for (String i : s) {
                        if (i.startsWith("id")) {
                            return i.substring(3);
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setPlayback(String playback) {
        this.playback = playback;
    }

    public void setTalk(boolean talk) {
        this.talk = talk;
    }

    public void setTrack(String track) {
        this.track = track;
    }
}
