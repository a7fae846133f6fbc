package com.welnonor.smartalarm.entity;

/**
 * One entry of the unread-task counts: the task type ("alarm", "inspect"...) and its count.
 */
public class TaskUnreadyNumber {
    private String type;
    private int count;

    public int getCount() {
        return count;
    }

    public String getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setType(String type) {
        this.type = type;
    }
}
