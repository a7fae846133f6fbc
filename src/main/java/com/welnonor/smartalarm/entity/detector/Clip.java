/*
 * Describes one clip inside a Chunk: an id, a track string, a Meta, from and to timestamps, and
 * ts_fid and fid strings. Every accessor only stores or returns its field. toString prints all
 * seven fields, rendering meta through its own toString.
 */
package com.welnonor.smartalarm.entity.detector;

import com.welnonor.smartalarm.frame.service.entity.stream.Meta;

import java.io.Serializable;

public class Clip implements Serializable {



    private String id;
    private String track;
    /**
     * Same Meta type as Chunk and StreamTimeline use, so all three levels carry metadata of one
     * shape.
     */
    private Meta   meta;
    /**
     * Timestamps stay as strings with no parsing, ordering or null check, so a caller comparing
     * clips must convert them itself.
     */
    private String ts_from;
    private String ts_to;
    private String ts_fid;
    private String fid;

    public String getFid() {
        return fid;
    }

    public String getId() {
        return id;
    }

    public Meta getMeta() {
        return meta;
    }

    public String getTrack() {
        return track;
    }

    public String getTs_fid() {
        return ts_fid;
    }

    public String getTs_from() {
        return ts_from;
    }

    public String getTs_to() {
        return ts_to;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public void setTs_fid(String ts_fid) {
        this.ts_fid = ts_fid;
    }

    public void setTs_from(String ts_from) {
        this.ts_from = ts_from;
    }

    public void setTs_to(String ts_to) {
        this.ts_to = ts_to;
    }

    @Override
    public String toString() {
        return "Clip{" +
                "id='" + id + '\'' +
                ", track='" + track + '\'' +
                ", meta=" + meta +
                ", ts_from='" + ts_from + '\'' +
                ", ts_to='" + ts_to + '\'' +
                ", ts_fid='" + ts_fid + '\'' +
                ", fid='" + fid + '\'' +
                '}';
    }
}
