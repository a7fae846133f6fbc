package com.welnonor.smartalarm.entity;

/**
 * The stream server's /cms/status answer: status is normal, paused or fault.
 */
public class StreamNetworkStatus {
    private String status;

    public String getStatus() {
        return status;
    }
}
