/*
 * Groups the streams of one video channel under a channel string such as "ch3", together with its
 * number, name, online flag and ordering fields. Channels sort numerically by the digits after the
 * two-character prefix. The stream list can stay null until one of the add methods creates it.
 */
package com.welnonor.smartalarm.frame.service.entity.stream;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class VideoChannel implements Comparable<VideoChannel> {
    private String channel;
    private int channelNumber;
    private int compare;
    private String name;
    private boolean online;
    private List<Stream> streamList;
    private int thingsIndex;

    public VideoChannel() {
    }

    /**
     * Creates the list on first use, so callers can add without a null check. If a list was passed
     * to the constructor or to setStreamList, that same list is appended to in place.
     */
    public void addStreamChannel(Stream stream) {
        if (this.streamList == null) {
            this.streamList = new ArrayList();
        }
        this.streamList.add(stream);
    }

    public String getChannel() {
        return this.channel;
    }

    public int getChannelNumber() {
        return this.channelNumber;
    }

    public int getCompare() {
        return this.compare;
    }

    public String getName() {
        return this.name;
    }

    public List<Stream> getStreamList() {
        return this.streamList;
    }

    public int getThingsIndex() {
        return this.thingsIndex;
    }

    public boolean isOnline() {
        return this.online;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setCompare(int compare) {
        this.compare = compare;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setStreamList(List<Stream> streamList) {
        this.streamList = streamList;
    }

    public void setThingsIndex(int thingsIndex) {
        this.thingsIndex = thingsIndex;
    }

    /**
     * Derives channelNumber by removing every "ch" and parsing what is left, so "ch3" gives 3. An
     * empty channel keeps channelNumber at 0. Unparsable text such as "cam1" also leaves it at 0,
     * after the stack trace is printed.
     */
    public VideoChannel(String channel, List<Stream> streamList) {
        this.channel = channel;
        this.streamList = streamList;
        if (!TextUtils.isEmpty(channel)) {
            try {
                channelNumber = Integer.parseInt(channel.replace("ch", ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders by the integer after the first two characters, so "ch10" sorts after "ch2" (10 - 2 =
     * 8), unlike string order. A null channel or a non-numeric suffix is caught and reported as
     * equal (0).
     */
    public int compareTo(@NonNull VideoChannel videoChannel) {
        int s = 0;
        try {
            int playA = Integer.parseInt(this.getChannel().substring(2));
            int playB = Integer.parseInt(((videoChannel).getChannel()).substring(2));
            s = playA - playB;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Inserts at the given position and shifts later streams back; an index outside 0..size throws
     * IndexOutOfBoundsException.
     */
    public void addStreamChannel(int index, Stream stream) {
        if (this.streamList == null) {
            this.streamList = new ArrayList();
        }
        this.streamList.add(index, stream);
    }
}
