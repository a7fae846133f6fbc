/*
 * Describes one session of a thing: local, remote and plain addresses and ports, a by field,
 * connected and lost_sync flags, a t_connection string, a sid, and the Runtime data carried with
 * it. A Things object holds these in its sessions map, so the data path runs from Things to
 * Session, to Runtime, to Stream and Meta.
 */
package com.welnonor.smartalarm.frame.service.entity.things;

import java.io.Serializable;

public class Session implements Serializable {
    private String addr;
    private String by;
    /**
     * connected and lost_sync are false on a freshly built Session until their setters run.
     */
    private boolean connected;
    private String laddr;
    private boolean lost_sync;
    /**
     * Ports are kept as strings, so they are stored unparsed and unchecked; any numeric use needs
     * parsing by the reader.
     */
    private String lport;
    private String raddr;
    private String rport;
    /**
     * runtime is null until set, so a chain such as getRuntime().getStreams() needs a null check
     * at both levels.
     */
    private Runtime runtime;
    private String sid;
    private String t_connection;

    public Session() {
    }

    public String getAddr() {
        return this.addr;
    }

    public String getBy() {
        return this.by;
    }

    public String getLaddr() {
        return this.laddr;
    }

    public String getLport() {
        return this.lport;
    }

    public String getRaddr() {
        return this.raddr;
    }

    public String getRport() {
        return this.rport;
    }

    public Runtime getRuntime() {
        return this.runtime;
    }

    public String getSid() {
        return this.sid;
    }

    public String getT_connection() {
        return this.t_connection;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public boolean isLost_sync() {
        return this.lost_sync;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setLaddr(String laddr) {
        this.laddr = laddr;
    }

    public void setLost_sync(boolean lost_sync) {
        this.lost_sync = lost_sync;
    }

    public void setLport(String lport) {
        this.lport = lport;
    }

    public void setRaddr(String raddr) {
        this.raddr = raddr;
    }

    public void setRport(String rport) {
        this.rport = rport;
    }

    public void setRuntime(Runtime runtime) {
        this.runtime = runtime;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setT_connection(String t_connection) {
        this.t_connection = t_connection;
    }
}
