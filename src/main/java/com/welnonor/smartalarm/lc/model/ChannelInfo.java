package com.welnonor.smartalarm.lc.model;

import java.io.Serializable;

/**
 * One channel of a cloud camera. encrypt is 1 when the channel's video is encrypted.
 */
public class ChannelInfo implements Serializable {
    private int encrypt;

    public int getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }
}
