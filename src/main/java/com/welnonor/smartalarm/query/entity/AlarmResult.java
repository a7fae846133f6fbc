/*
 * Holds one alarm query response: an error text, an id, a type and the result rows, each row a map
 * of string keys to string values. The class only stores these values through getters and setters,
 * and setResult keeps the caller's list rather than copying it.
 */
package com.welnonor.smartalarm.query.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AlarmResult implements Serializable {

    private String err;
    private String id;
    private String type;
    private List<Map<String, String>> result;

    public String getErr() {
        return err;
    }

    public String getId() {
        return id;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setResult(List<Map<String, String>> result) {
        this.result = result;
    }

    public void setType(String type) {
        this.type = type;
    }
}
