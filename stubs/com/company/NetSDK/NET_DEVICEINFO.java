// Stand-in for the Dahua NetSDK class of the same name (vendor SDK, not available): only the members the app calls.
package com.company.NetSDK;

public class NET_DEVICEINFO {
    public byte[] sSerialNumber = new byte[48];
    public int byChanNum;
    public int byDVRType;
}
