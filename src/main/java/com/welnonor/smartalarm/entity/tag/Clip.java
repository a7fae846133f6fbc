/*
 * Describes one clip: its id; the chunk, stream, track and timeline it refers to, each as a
 * string; a from and to timestamp; a fid with its own timestamp; and its list of Tag objects.
 */
package com.welnonor.smartalarm.entity.tag;

import java.util.List;

public class Clip {
    /**
     * chunk and stream are plain strings, not nested objects, while ClipResult keeps Chunk and
     * Stream objects in maps with String keys.
     */
    private String chunk;
    private String fid;
    private String id;
    private String stream;
    /**
     * Tags are nested per clip here, while ClipResult also holds a separate top-level tag list.
     */
    private List<Tag> tags;
    private String timeline;
    private String track;
    /**
     * All timestamps here (ts_fid, ts_from and ts_to) are strings, so sorting or doing arithmetic
     * on them needs parsing first.
     */
    private String ts_fid;
    private String ts_from;
    private String ts_to;

    public String getChunk() {
        return chunk;
    }

    public String getFid() {
        return fid;
    }

    public String getId() {
        return id;
    }

    public String getStream() {
        return stream;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public String getTimeline() {
        return timeline;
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

    public void setChunk(String chunk) {
        this.chunk = chunk;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setTimeline(String timeline) {
        this.timeline = timeline;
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
}
