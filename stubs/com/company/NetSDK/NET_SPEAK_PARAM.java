// Stand-in for the Dahua NetSDK class of the same name (vendor SDK, not available): only the members the app calls.
package com.company.NetSDK;

public class NET_SPEAK_PARAM {
    public int nMode;
    public int nSpeakerChannel;
}
