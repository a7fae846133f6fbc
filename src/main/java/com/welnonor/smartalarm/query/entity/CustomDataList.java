/*
 * Holds a list of Custom records with a total count and a finish flag; the shape matches
 * CN8060Data, with Custom in place of alarm records.
 */
package com.welnonor.smartalarm.query.entity;

import java.util.List;

public class CustomDataList {

    private int total;
    /**
     * Read through isFinish() and written through setFinish().
     */
    private boolean isFinish;
    private List<Custom> list;

    public List<Custom> getList() {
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

    public void setList(List<Custom> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
