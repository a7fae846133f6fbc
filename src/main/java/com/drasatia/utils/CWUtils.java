package com.drasatia.utils;

/**
 * Helpers for messages the app pushes to the alarm server.
 */
public final class CWUtils {

    private CWUtils() {
    }

    /**
     * Event id of a report sent with the given login token: the token and the send time in
     * milliseconds, so two reports of one session get different ids.
     */
    public static String eidConstructor(String token) {
        return token + "-" + System.currentTimeMillis();
    }
}
