// Stand-in for the Dahua NetSDK class of the same name (vendor SDK, not available): only the members the app calls.
package com.company.NetSDK;

public class NET_PARAM {
    public int nWaittime;
    public int nConnectTime;
    public int nConnectTryNum;
    public int nSubConnectSpaceTime;
    public int nGetDevInfoTime;
    public int nConnectBufSize;
    public int nGetConnInfoTime;
    public int nSearchRecordTime;
}
