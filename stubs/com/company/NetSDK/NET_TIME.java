// Stand-in for the Dahua NetSDK class of the same name (vendor SDK, not available): only the members the app calls.
package com.company.NetSDK;

import java.io.Serializable;
import java.util.Locale;

public class NET_TIME implements Serializable {
    public int dwYear;
    public int dwMonth;
    public int dwDay;
    public int dwHour;
    public int dwMinute;
    public int dwSecond;

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", dwYear, dwMonth, dwDay, dwHour, dwMinute, dwSecond);
    }
}
