/*
 * Records which object changed, by tid, and whether it was updated or removed, using the two type
 * constants.
 */
package com.welnonor.smartalarm.entity;

/**
 * 对象变更对象
 */
public class ThingsChange {
    public static final int TYPE_UPDATE = 1; // 对象变化/更新类型
    public static final int TYPE_REMOVE = 2; // 对象删除类型

    private String tid;
    private int type;

    /**
     * Leaves tid null and type 0, which matches neither constant.
     */
    public ThingsChange(){
    }

    public ThingsChange(String tid, int type) {
        this.tid = tid;
        this.type = type;
    }

    public String getTid() {
        return tid;
    }

    public int getType() {
        return type;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setType(int type) {
        this.type = type;
    }
}
