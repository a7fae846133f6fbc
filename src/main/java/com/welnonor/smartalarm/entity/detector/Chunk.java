/*
 * Describes one chunk of a stream: an id, a Meta, start and end timestamps kept as strings, and
 * the list of Clip objects it contains. Accessors store and return values as given, and toString
 * nests each clip's own toString.
 */
package com.welnonor.smartalarm.entity.detector;

import com.welnonor.smartalarm.frame.service.entity.stream.Meta;

import java.io.Serializable;
import java.util.List;

public class Chunk implements Serializable {


    private List<Clip> clips;
    private String     id;
    private Meta       meta;
    /**
     * Both bounds are raw strings; nothing here parses them or checks that ts_from precedes ts_to.
     */
    private String     ts_from;
    private String     ts_to;

    public List<Clip> getClips() {
        return clips;
    }

    public String getId() {
        return id;
    }

    public Meta getMeta() {
        return meta;
    }

    public String getTs_from() {
        return ts_from;
    }

    public String getTs_to() {
        return ts_to;
    }

    public void setClips(List<Clip> clips) {
        this.clips = clips;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public void setTs_from(String ts_from) {
        this.ts_from = ts_from;
    }

    public void setTs_to(String ts_to) {
        this.ts_to = ts_to;
    }

    @Override
    public String toString() {
        return "Chunk{" +
                "id='" + id + '\'' +
                ", ts_from='" + ts_from + '\'' +
                ", ts_to='" + ts_to + '\'' +
                ", meta=" + meta +
                ", clips=" + clips +
                '}';
    }
}
