/*
 * Bundles a PoliceUser, a list of PoliceData entries and a task id String, each held by reference
 * through plain accessors.
 */
package com.welnonor.smartalarm.entity.police;

import java.util.List;

public class PoliceRoot {
    private PoliceUser user;
    private List<PoliceData> content;
    /**
     * The field name starts with a capital T. getTaskId and setTaskId read and write it.
     */
    private String TaskId;

    public List<PoliceData> getContent() {
        return content;
    }

    public String getTaskId() {
        return TaskId;
    }

    public PoliceUser getUser() {
        return user;
    }

    public void setContent(List<PoliceData> content) {
        this.content = content;
    }

    public void setTaskId(String taskid) {
        this.TaskId = taskid;
    }

    public void setUser(PoliceUser user) {
        this.user = user;
    }

}
