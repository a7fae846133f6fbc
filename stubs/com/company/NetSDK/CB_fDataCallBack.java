// Stand-in for the Dahua NetSDK class of the same name (vendor SDK, not available): only the members the app calls.
package com.company.NetSDK;

public interface CB_fDataCallBack {
    int invoke(long lRealHandle, int dwDataType, byte[] pBuffer, int dwBufSize);
}
