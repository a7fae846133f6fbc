/*
 * Wraps a list of Police entries as result, stored and returned by reference.
 */
package com.welnonor.smartalarm.entity.inspect;

import com.welnonor.smartalarm.entity.police.Police;

import java.util.List;

public class PoliceResult {
    private List<Police> result;

    public List<Police> getResult() {
        return result;
    }

    public void setResult(List<Police> result) {
        this.result = result;
    }
}
