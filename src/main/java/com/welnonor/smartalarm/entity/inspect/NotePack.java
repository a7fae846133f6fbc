/*
 * Wraps one UpResult under the name resultdata, the same shape as UpResultData.
 */
package com.welnonor.smartalarm.entity.inspect;

public class NotePack {
    private UpResult resultdata;

    public UpResult getResultdata() {
        return resultdata;
    }

    public void setResultdata(UpResult resultdata) {
        this.resultdata = resultdata;
    }
}
