/*
 * Describes one chunk of a stream: its id, the stream it belongs to, and a from and to timestamp
 * kept as strings. It also has a meta value typed as Object, so callers must cast or inspect it
 * before use.
 */
package com.welnonor.smartalarm.entity.tag;

public class Chunk {
    private String id;
    private Object meta;
    private String stream;
    private String ts_from;
    private String ts_to;

    public String getId() {
        return id;
    }

    public Object getMeta() {
        return meta;
    }

    public String getStream() {
        return stream;
    }

    public String getTs_from() {
        return ts_from;
    }

    public String getTs_to() {
        return ts_to;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMeta(Object meta) {
        this.meta = meta;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public void setTs_from(String ts_from) {
        this.ts_from = ts_from;
    }

    public void setTs_to(String ts_to) {
        this.ts_to = ts_to;
    }
}
