/*
 * Holds a batch of CustomAlarmRecord items together with a total count and a finish flag; there
 * are only getters and setters, with no checks.
 */
package com.welnonor.smartalarm.query.entity;

import java.util.List;

public class CN8060Data {

    /**
     * Read through isFinish() and written through setFinish(), whose names drop the is prefix of
     * the field.
     */
    private boolean isFinish;

    private int total;
    private List<CustomAlarmRecord> list;

    public List<CustomAlarmRecord> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public void setList(List<CustomAlarmRecord> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
