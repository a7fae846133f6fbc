/*
 * Gathers a list of Clip objects, a list of Tag objects, and maps from string key to Chunk and to
 * Stream. Clips hold their chunk and stream only as strings, so these maps are where the full
 * Chunk and Stream objects sit alongside them.
 */
package com.welnonor.smartalarm.entity.tag;

import com.welnonor.smartalarm.entity.Stream;

import java.util.List;
import java.util.Map;

public class ClipResult {
    private Map<String,Chunk> chunks;
    private List<Clip> clips;
    private Map<String, Stream> streams;
    private List<Tag> tags;

    public Map<String, Chunk> getChunks() {
        return chunks;
    }

    public List<Clip> getClips() {
        return clips;
    }

    public Map<String, Stream> getStreams() {
        return streams;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setChunks(Map<String, Chunk> chunks) {
        this.chunks = chunks;
    }

    public void setClips(List<Clip> clips) {
        this.clips = clips;
    }

    public void setStreams(Map<String, Stream> streams) {
        this.streams = streams;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
