/*
 * Represents one thing with its identity strings (tid, type, tag, foreignkey, part_id), a name,
 * online and selection flags, a command password, a lastMid, and a map of sessions keyed by
 * string. Each Session can carry a Runtime with areas, zones and streams, so this class is the top
 * of that chain. It also declares status int constants and part code string constants. No method
 * of this class reads those constants or validates any field.
 */
package com.welnonor.smartalarm.frame.service.entity.things;

import java.io.Serializable;
import java.util.HashMap;

public class Things implements Serializable {
    /**
     * These status constants are distinct ints from 1 to 5. Nothing in this class stores or checks
     * them; they exist for callers to compare against.
     */
    public static final int DEVICE_STATUS_AWAY = 1;
    public static final int DEVICE_STATUS_NK_OFF = 5;
    public static final int DEVICE_STATUS_NK_ON = 4;
    public static final int DEVICE_STATUS_NR = 3;
    public static final int DEVICE_STATUS_OPEN = 2;
    /**
     * The part codes are strings of the same type as part_id. Because == on strings compares
     * references, callers must compare them with equals.
     */
    public static final String PART_CASE_GROUP = "41";
    public static final String PART_CENTER_DATA_BACKGROUND_SERVER = "108";
    public static final String PART_CENTER_INTERFACE = "100";
    public static final String PART_CENTER_INTERFACE_CASE = "200";
    public static final String PART_CENTER_INTERFACE_SERVER = "104";
    public static final String PART_CENTER_LINKAGE_SERVER = "109";
    public static final String PART_DEVICE_GENERAL = "1100";
    public static final String PART_DEVICE_VIDEO = "2000";
    public static final String PART_GENERAL_GROUP = "40";
    public static final String PART_IPR = "101";
    public static final String PART_NOTHING = "0";
    public static final String PART_SERVER = "10";
    public static final String PART_SERVER_NVS = "103";
    public static final String PART_SERVER_PICTURE = "102";
    public static final String PART_THIRD_LOCK_SERVER = "105";
    public static final String PART_THIRD_PARTY_SERVER = "106";
    public static final String PART_USER = "20";
    public static final String PART_VIRTUAL_BYPASS = "1002";
    public static final String PART_VIRTUAL_DEFENSE = "1001";
    public static final String PART_VIRTUAL_MSG = "1000";
    public static final String PART_VIRTUAL_RECEIVER = "1005";
    private String cmdPassword;
    private String foreignkey;
    /**
     * huaMaiTreeID is a plain int, so it is 0 until setHuaMaiTreeID runs.
     */
    private int huaMaiTreeID;
    /**
     * The selection flag is read through isSelected and written through setSelected. It is not
     * transient, so it is serialized with the rest of the object.
     */
    private boolean isSelected;
    private String lastMid;
    private String name;
    private boolean online;
    private String part_id;
    /**
     * sessions stays null until setSessions runs, and the stored reference is the caller's own
     * map.
     */
    private HashMap<String, Session> sessions;
    private String t_on_off_line;
    private String tag;
    private String tid;
    private String type;

    public Things() {
    }

    public String getCmdPassword() {
        return this.cmdPassword;
    }

    public String getForeignkey() {
        return this.foreignkey;
    }

    public int getHuaMaiTreeID() {
        return this.huaMaiTreeID;
    }

    public String getLastMid() {
        return this.lastMid;
    }

    /**
     * The name field has no getName accessor: it is written by setName and read back unchanged
     * through getOriginName.
     */
    public String getOriginName() {
        return this.name;
    }

    public String getPartId() {
        return this.part_id;
    }

    public HashMap<String, Session> getSessions() {
        return this.sessions;
    }

    public String getTag() {
        return this.tag;
    }

    public String getTid() {
        return this.tid;
    }

    /**
     * Returns t_on_off_line exactly as stored; it is never parsed, so its format is whatever the
     * caller set.
     */
    public String getTimeOnOffLine() {
        return this.t_on_off_line;
    }

    public String getType() {
        return this.type;
    }

    public boolean isOnline() {
        return this.online;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setCmdPassword(String cmdPassword) {
        this.cmdPassword = cmdPassword;
    }

    public void setForeignkey(String foreignkey) {
        this.foreignkey = foreignkey;
    }

    public void setHuaMaiTreeID(int huaMaiTreeID) {
        this.huaMaiTreeID = huaMaiTreeID;
    }

    public void setLastMid(String lastMid) {
        this.lastMid = lastMid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPart_id(String part_id) {
        this.part_id = part_id;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setSessions(HashMap<String, Session> sessions) {
        this.sessions = sessions;
    }

    public void setT_on_off_line(String t_on_off_line) {
        this.t_on_off_line = t_on_off_line;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
