/*
 * Describes one media stream: identity fields, a mode int, a Dev, and a Meta whose track string is
 * parsed on demand for frame width and for picture detection. Both derived getters read through
 * getMeta().getTrack() and fall back to a default when either step is null.
 */
package com.welnonor.smartalarm.frame.service.entity.stream;

import com.welnonor.smartalarm.entity.Stream.Dev;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Stream implements Serializable {
    /**
     * These are mode constants; getMode returns whatever int was set, and nothing in this class
     * checks it against these values.
     */
    public static final int HD = 2;
    public static final int PICTURE = 3;
    public static final int SD = 1;
    public static final int TALK = 4;
    private Dev dev;
    private String format;
    private String key;
    private Meta meta;
    private int mode;
    private String name;
    private String streamid;

    public Stream() {
    }

    public Dev getDev() {
        return this.dev;
    }

    public String getFormat() {
        return this.format;
    }

    public String getKey() {
        return this.key;
    }

    public Meta getMeta() {
        return this.meta;
    }

    public int getMode() {
        return this.mode;
    }

    public String getName() {
        return this.name;
    }

    public String getStreamId() {
        return this.streamid;
    }

    /**
     * Takes the first "width=<digits>" match in the track string and parses the digits, so
     * "codec=h264,width=1280,height=720" gives 1280. It returns 0 when meta or track is null or no
     * width appears. A digit run too long for an int makes parseInt throw NumberFormatException,
     * which is not caught here.
     */
    public int getVideoWidth() {
        if ((getMeta() != null))
        {
            String meta = getMeta().getTrack();
            if (meta != null)
            {
                Matcher mh = Pattern.compile("width=\\d+").matcher(meta);
                if (mh.find())
                {
                    String a[] = mh.group().split("=");
                    if (a.length > 1)
                    {
                        return Integer.parseInt(a[1]);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns true only when the track string contains the exact text "codec=jpg"; a null meta or
     * track counts as not a picture.
     */
    public boolean isPicture() {
        if (getMeta() != null) {
            String meta = getMeta().getTrack();
            if (meta != null && meta.contains("codec=jpg")) {
                return true;
            }
        }
        return false;
    }

    public void setDev(Dev dev) {
        this.dev = dev;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStreamId(String streamid) {
        this.streamid = streamid;
    }
}
