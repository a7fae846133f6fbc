/*
 * Holds one query reply: an error text, an id, a type tag and a nested QueryResult. Each field has
 * a plain getter and setter with no checks or defaults, so any field stays null until it is set.
 */
package com.welnonor.smartalarm.entity.query;

public class QueryBody {
    private String err;
    private String id;
    private QueryResult result;
    private String type;

    public String getErr() {
        return err;
    }

    public String getId() {
        return id;
    }

    public QueryResult getResult() {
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

    public void setResult(QueryResult result) {
        this.result = result;
    }

    public void setType(String type) {
        this.type = type;
    }
}
