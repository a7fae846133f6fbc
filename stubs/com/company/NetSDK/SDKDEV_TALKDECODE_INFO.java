// Stand-in for the Dahua NetSDK class of the same name (vendor SDK, not available): only the members the app calls.
package com.company.NetSDK;

public class SDKDEV_TALKDECODE_INFO {
    public int encodeType;
    public int nAudioBit;
    public int dwSampleRate;
}
