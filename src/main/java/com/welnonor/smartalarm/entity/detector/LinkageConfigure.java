/*
 * Holds an err string and a map from string keys to lists of Configure entries. The accessors pass
 * the map reference through as is, so callers share it and may change it.
 */
package com.welnonor.smartalarm.entity.detector;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class LinkageConfigure implements Serializable {


    private String err;
    private Map<String, List<Configure>> result;

    public String getErr() {
        return err;
    }

    public Map<String, List<Configure>> getResult() {
        return result;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public void setResult(Map<String, List<Configure>> result) {
        this.result = result;
    }

    /**
     * Prints the map, with each Configure rendered by its own toString.
     */
    @Override
    public String toString() {
        return "LinkageConfigure{" +
                "err='" + err + '\'' +
                ", result=" + result +
                '}';
    }
}
