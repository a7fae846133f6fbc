package com.welnonor.smartalarm.query.entity;

/**
 * The answer of /acw/query2-alarm: one page of a custom record's alarm records.
 */
public class ResultCN8060 {
    private CN8060Data data;

    public CN8060Data getData() {
        return data;
    }

    public void setData(CN8060Data data) {
        this.data = data;
    }
}
