package com.welnonor.smartalarm.query.entity;

/**
 * The answer of /acw/query2: one page of custom records.
 */
public class CustomResult {
    private CustomDataList data;

    public CustomDataList getData() {
        return data;
    }

    public void setData(CustomDataList data) {
        this.data = data;
    }
}
