/*
 * Wraps a set of DetRecord results with a count and from and to strings; it has accessors only and
 * no toString.
 */
package com.welnonor.smartalarm.entity.detector;

import java.util.List;

public class DetRecordResult {


    /**
     * Stored separately from result, so nothing keeps count equal to result.size().
     */
    private int count;
    private String from;
    private List<DetRecord> result;
    private String to;

    public int getCount() {
        return count;
    }

    public String getFrom() {
        return from;
    }

    public List<DetRecord> getResult() {
        return result;
    }

    public String getTo() {
        return to;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setResult(List<DetRecord> result) {
        this.result = result;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
