/*
 * Pairs a result string with a list of UpPSId entries; both are stored by reference and stay null
 * until set.
 */
package com.welnonor.smartalarm.entity.inspect;

import java.util.List;

public class UpResult {
    private String result;
    private List<UpPSId> PSIDData;

    public List<UpPSId> getPSIDData() {
        return PSIDData;
    }

    public String getResult() {
        return result;
    }

    public void setPSIDData(List<UpPSId> PSIDData) {
        this.PSIDData = PSIDData;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
