package com.welnonor.smartalarm.util;

import android.text.TextUtils;

public class IpUtils {

    /**
     * "a.b.c.d" as the number a*2^24 + b*2^16 + c*2^8 + d; -1 when it is not an IPv4 address.
     */
    public static long ipToLong(String ip) {
        if (TextUtils.isEmpty(ip)) {
            return -1;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long result = 0;
        try {
            for (String part : parts) {
                int value = Integer.parseInt(part);
                if (value < 0 || value > 255) {
                    return -1;
                }
                result = (result << 8) | value;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return result;
    }

    /**
     * The kind of a Contact ID event: the full form is account(4) + "18" + qualifier(1) +
     * event(3) + group(2) + zone(3); a short form may start at the qualifier or at the event.
     * 1xx events give 1 (alarm), 5xx give 5 (bypass), 4xx give 8 (armed, qualifier 3) or 9
     * (disarmed, qualifier 1); any other event gives its first digit, and 0 when it cannot be
     * read.
     */
    public static int getCidType(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return 0;
        }
        cid = cid.trim();
        char qualifier = '1';
        String event;
        if (cid.length() >= 10) {
            qualifier = cid.charAt(6);
            event = cid.substring(7, 10);
        } else if (cid.length() == 8) {
            event = cid.substring(0, 3);
        } else if (cid.length() >= 4) {
            qualifier = cid.charAt(0);
            event = cid.substring(1, 4);
        } else {
            event = cid;
        }
        int kind = Character.digit(event.charAt(0), 10);
        if (kind < 0) {
            return 0;
        }
        if (kind == 4) {
            return qualifier == '3' ? 8 : 9;
        }
        return kind;
    }
}
