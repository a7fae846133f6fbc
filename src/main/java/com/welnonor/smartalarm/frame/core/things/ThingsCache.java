package com.welnonor.smartalarm.frame.core.things;

import com.welnonor.smartalarm.frame.service.entity.things.Things;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The things (devices, users, groups) the server sent for the logged-in account, by tid.
 */
public class ThingsCache {
    private final Map<String, Things> things = new LinkedHashMap<>();

    public synchronized Things get(String tid) {
        return tid == null ? null : things.get(tid);
    }

    public synchronized List<Things> getAll() {
        return new ArrayList<>(things.values());
    }

    /**
     * @param type "device", "user" or "group"
     */
    public synchronized List<Things> getThingsByType(String type) {
        List<Things> list = new ArrayList<>();
        for (Things t : things.values()) {
            if (type.equals(t.getType())) {
                list.add(t);
            }
        }
        return list;
    }

    synchronized void put(Things thing) {
        things.put(thing.getTid(), thing);
    }

    synchronized void remove(String tid) {
        things.remove(tid);
    }

    synchronized void clear() {
        things.clear();
    }
}
