/*
 * Wraps a record-file info object from the NetSDK package and exposes its fields through getters,
 * alongside a separate isShowImage flag. Every getter except isShowImage reads the wrapped info
 * directly, and no setter replaces it. A Record made with the no-arg constructor therefore throws
 * NullPointerException from those getters.
 */
package com.welnonor.smartalarm.entity;

import com.company.NetSDK.NET_RECORDFILE_INFO;

import java.io.Serializable;

/**
 * The info field is not transient, so serializing a Record also serializes info, and that object
 * must be serializable as well.
 */
public class Record implements Serializable {
    private NET_RECORDFILE_INFO info;
    /**
     * Independent of info and false by default; only setShowImage changes it.
     */
    private boolean isShowImage;

    public Record() {
    }

    public int getCh() {
        return info.ch;
    }

    public int getDriveNo() {
        return info.driveno;
    }

    public String getEndTime() {
        return info.endtime.toString();
    }

    public byte getHint() {
        return info.bHint;
    }

    public byte getImportantRecID() {
        return info.bImportantRecID;
    }

    public NET_RECORDFILE_INFO getInfo() {
        return info;
    }

    public byte getRecType() {
        return info.bRecType;
    }

    public byte getRecordFileType() {
        return info.nRecordFileType;
    }

    public double getSize() {
        return info.size;
    }

    public int getStartCluster() {
        return info.startcluster;
    }

    public String getStartTime() {
        return info.starttime.toString();
    }

    /**
     * Joins the start and end times' own toString forms with " - ", giving "A - B" for start A and
     * end B.
     */
    public String getTime() {
        return info.starttime.toString() + " - " + info.endtime.toString();
    }

    public boolean isShowImage() {
        return isShowImage;
    }

    public void setShowImage(boolean showImage) {
        isShowImage = showImage;
    }

    public Record(NET_RECORDFILE_INFO info) {

        this.info = info;
    }
}
