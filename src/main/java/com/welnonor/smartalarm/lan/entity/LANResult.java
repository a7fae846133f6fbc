/*
 * Wraps a list of DetRecord under the name result. The list may be null and is returned as held.
 */
package com.welnonor.smartalarm.lan.entity;

import com.welnonor.smartalarm.entity.detector.DetRecord;

import java.util.List;

public class LANResult {
    private List<DetRecord> result;

    public List<DetRecord> getResult() {
        return result;
    }

    public void setResult(List<DetRecord> result) {
        this.result = result;
    }
}
