/*
 * Holds two row lists, data and fields, where each row is a map from string key to string value.
 * The setters store the list reference they are given without copying it.
 */
package com.welnonor.smartalarm.entity.query;

import java.util.List;
import java.util.Map;

public class QueryInfo {
    private List<Map<String, String>> data;
    private List<Map<String, String>> fields;

    public List<Map<String, String>> getData() {
        return data;
    }

    public List<Map<String, String>> getFields() {
        return fields;
    }

    public void setData(List<Map<String, String>> data) {
        this.data = data;
    }

    public void setFields(List<Map<String, String>> fields) {
        this.fields = fields;
    }
}
