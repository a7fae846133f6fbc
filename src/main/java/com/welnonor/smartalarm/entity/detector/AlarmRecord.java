package com.welnonor.smartalarm.entity.detector;

import com.welnonor.smartalarm.frame.service.entity.Message;

import java.util.List;

/**
 * The answer of "/message/last-alarm": the alarm messages, newest first.
 */
public class AlarmRecord {
    private List<Message> result;

    public List<Message> getResult() {
        return result;
    }

    public void setResult(List<Message> result) {
        this.result = result;
    }
}
