/*
 * Groups a Stream, its StreamTimeline and its list of Chunk objects. Accessors pass values through
 * unchanged. toString nests the timeline and every chunk, and each chunk prints its clips.
 */
package com.welnonor.smartalarm.entity.detector;

import com.welnonor.smartalarm.entity.Stream;

import java.io.Serializable;
import java.util.List;

public class StreamBody implements Serializable {


    private Stream stream;
    private StreamTimeline timeline;
    /**
     * getChunks returns this same list reference, so changes made through it affect this body.
     */
    private List<Chunk> chunks;

    public List<Chunk> getChunks() {
        return chunks;
    }

    public Stream getStream() {
        return stream;
    }

    public StreamTimeline getTimeline() {
        return timeline;
    }

    public void setChunks(List<Chunk> chunks) {
        this.chunks = chunks;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    public void setTimeline(StreamTimeline timeline) {
        this.timeline = timeline;
    }


    @Override
    public String toString() {
        return "StreamBody{" +
                "stream=" + stream +
                ", timeline=" + timeline +
                ", chunks=" + chunks +
                '}';
    }
}
