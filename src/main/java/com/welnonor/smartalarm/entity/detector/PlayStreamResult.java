/*
 * Holds an int code and an err string with plain accessors; a fresh instance reads code 0 and err
 * null.
 */
package com.welnonor.smartalarm.entity.detector;

public class PlayStreamResult {


    private int code;
    private String err;

    public int getCode() {
        return code;
    }

    public String getErr() {
        return err;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setErr(String err) {
        this.err = err;
    }
}
