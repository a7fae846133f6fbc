/*
 * Serializable holder for one channel: an int key, a name and four flags (audio, ai, ao, online),
 * with plain getters and setters and no checks. Fields stay 0, null or false until set.
 */
package com.welnonor.smartalarm.lan.entity;

import java.io.Serializable;

public class LANChannel implements Serializable {
    /**
     * No uniqueness or range is enforced on key, so any int is accepted.
     */
    private int key;
    private String name;
    private boolean audio;
    private boolean ai;
    private boolean ao;
    private boolean online;

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public boolean isAi() {
        return ai;
    }

    public boolean isAo() {
        return ao;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isOnline() {
        return online;
    }

    public void setAi(boolean ai) {
        this.ai = ai;
    }

    public void setAo(boolean ao) {
        this.ao = ao;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
