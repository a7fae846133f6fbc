/*
 * Holds a list of Police records in result, which stays null until setResult is called.
 */
package com.welnonor.smartalarm.entity.police;

import java.util.List;

public class PoliceRecordResult {
    private List<Police> result;

    public List<Police> getResult() {
        return result;
    }

    public void setResult(List<Police> result) {
        this.result = result;
    }
}
