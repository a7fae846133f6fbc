/*
 * Describes one checklist entry with a head title, an item title, a normal flag and a count. Each
 * entry can nest a list of further entries, which forms a tree of any depth.
 */
package com.welnonor.smartalarm.entity.police;

import java.io.Serializable;
import java.util.List;

public class PoliceCheck implements Serializable {
    private String headTitle;
    private List<PoliceCheck> list;
    private String title;
    private boolean normal;
    private int number;

    /**
     * This stays alongside the one-argument constructor, because declaring that constructor
     * removes Java's implicit no-argument one. normal starts false and number starts 0.
     */
    public PoliceCheck() {
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public List<PoliceCheck> getList() {
        return list;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNormal() {
        return normal;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public void setList(List<PoliceCheck> list) {
        this.list = list;
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PoliceCheck(String headTitle) {
        super();
        this.headTitle = headTitle;
    }
}
