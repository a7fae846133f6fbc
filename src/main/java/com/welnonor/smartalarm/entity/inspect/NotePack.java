package com.welnonor.smartalarm.entity.inspect;

/**
 * Wraps one InspectResult under resultdata, which is null until set.
 */
public class NotePack {
    private InspectResult resultdata;

    public InspectResult getResultdata() {
        return resultdata;
    }

    public void setResultdata(InspectResult resultdata) {
        this.resultdata = resultdata;
    }
}
