package com.welnonor.standin;

import com.google.gson.JsonObject;

/**
 * Stand-in for the alarm server's work-order side: the filters the work-order lists send to
 * /task/list (reqId, taskId, userId, name, address, contact, surveyor, assignTime).
 */
public final class InspectRoutes {
    private static final String[] FILTERS = {"reqId", "taskId", "userId", "name", "address", "contact", "surveyor", "assignTime"};

    private InspectRoutes() {
    }

    public static void register(StandInHttpServer http) {
    }

    /** Whether the task passes the list's non-empty filters (each a substring of its field). */
    static boolean matches(JsonObject task, StandInHttpServer.Call c) {
        for (String f : FILTERS) {
            String want = c.query.get(f);
            if (want != null && !want.isEmpty() && !PoliceRoutes.text(task, f).contains(want)) {
                return false;
            }
        }
        return true;
    }
}
