/*
 * Plain mutable bean for an audio entry: a channel kept as a String, a name, a protocol and two
 * flags, ai and ao. The Strings start null and the flags false until a setter runs, and no method
 * checks or converts the values.
 */
package com.welnonor.smartalarm.frame.service.entity.audio;

public class Audio {

    private String channel;
    private String name;
    private String protocol;
    private boolean ao;
    private boolean ai;

    public String getChannel() {
        return channel;
    }

    public String getName() {
        return name;
    }

    public String getProtocol() {
        return protocol;
    }

    public boolean isAi() {
        return ai;
    }

    public boolean isAo() {
        return ao;
    }

    public void setAi(boolean ai) {
        this.ai = ai;
    }

    public void setAo(boolean ao) {
        this.ao = ao;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
