/*
 * Wraps a list of TaskUnreadyNumber under a result field; the list stays null until setResult is
 * called.
 */
package com.welnonor.smartalarm.entity;

import java.util.List;

public class TaskUnreadyNumberPack {
    private List<TaskUnreadyNumber> result;

    public List<TaskUnreadyNumber> getResult() {
        return result;
    }

    public void setResult(List<TaskUnreadyNumber> result) {
        this.result = result;
    }
}
