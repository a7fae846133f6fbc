/*
 * Holds the data for an upload: one client map plus lists of cont and zone maps, all keyed by
 * string. Unlike QueryResult, client is a single row here, while cont and zone may each hold many
 * rows.
 */
package com.welnonor.smartalarm.entity.query;

import java.util.List;
import java.util.Map;

public class UploadBody {
    private Map<String, String> client;
    private List<Map<String, String>> cont;
    private List<Map<String, String>> zone;

    public Map<String, String> getClient() {
        return client;
    }

    public List<Map<String, String>> getCont() {
        return cont;
    }

    public List<Map<String, String>> getZone() {
        return zone;
    }

    public void setClient(Map<String, String> client) {
        this.client = client;
    }

    public void setCont(List<Map<String, String>> cont) {
        this.cont = cont;
    }

    public void setZone(List<Map<String, String>> zone) {
        this.zone = zone;
    }
}
