package com.welnonor.smartalarm.repair;

/**
 * The answer of /acw/report?type=clienttrb: an error text, empty when the report was taken.
 */
public class RepairResult {
    private String err;

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }
}
