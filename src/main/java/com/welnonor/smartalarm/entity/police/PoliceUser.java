/*
 * Holds seven String values: task and case image indexes, an image count, an order, a command, a
 * picture time and a mode. Each has one getter and one setter, and none is parsed or checked here.
 */
package com.welnonor.smartalarm.entity.police;

public class PoliceUser {
    /**
     * Two field names are capitalized, and they are reached through
     * getTaskImageIndex/setTaskImageIndex and getCaseImageIndex/setCaseImageIndex.
     */
    private String TaskImageIndex;
    // 图片个数
    private String img_cnt;
    private String CaseImageIndex;
    private String order;
    private String cmd;
    private String pic_time;
    private String mode;

    public String getCaseImageIndex() {
        return CaseImageIndex;
    }

    public String getCmd() {
        return cmd;
    }

    public String getImg_cnt() {
        return img_cnt;
    }

    public String getMode() {
        return mode;
    }

    public String getOrder() {
        return order;
    }

    public String getPic_time() {
        return pic_time;
    }

    public String getTaskImageIndex() {
        return TaskImageIndex;
    }

    public void setCaseImageIndex(String caseindex) {
        this.CaseImageIndex = caseindex;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setImg_cnt(String img_cnt) {
        this.img_cnt = img_cnt;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPic_time(String pic_time) {
        this.pic_time = pic_time;
    }

    public void setTaskImageIndex(String taskindex) {
        this.TaskImageIndex = taskindex;
    }


}
