package com.welnonor.smartalarm.query.entity;

import java.io.Serializable;

/**
 * The answer of /acw/query2-custom: one custom record.
 */
public class CustomData implements Serializable {
    private Custom data;

    public Custom getData() {
        return data;
    }

    public void setData(Custom data) {
        this.data = data;
    }
}
