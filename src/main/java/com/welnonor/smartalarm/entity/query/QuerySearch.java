/*
 * Holds a search reply: an error text, a type tag and a result list of string-to-string maps.
 * Unlike QueryBody, the result here is a flat row list rather than a nested QueryResult.
 */
package com.welnonor.smartalarm.entity.query;

import java.util.List;
import java.util.Map;

public class QuerySearch {
    private String err;
    private List<Map<String, String>> result;
    private String type;

    public String getErr() {
        return err;
    }

    public List<Map<String, String>> getResult() {
        return result;
    }

    public String getType() {
        return type;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setResult(List<Map<String, String>> result) {
        this.result = result;
    }

    public void setType(String type) {
        this.type = type;
    }
}
