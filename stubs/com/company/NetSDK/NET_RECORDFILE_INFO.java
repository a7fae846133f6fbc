// Stand-in for the Dahua NetSDK class of the same name (vendor SDK, not available): only the members the app calls.
package com.company.NetSDK;

import java.io.Serializable;

public class NET_RECORDFILE_INFO implements Serializable {
    public int ch;
    public byte[] filename = new byte[128];
    public int size;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
    public int driveno;
    public int startcluster;
    public byte nRecordFileType;
    public byte bImportantRecID;
    public byte bHint;
    public byte bRecType;
}
