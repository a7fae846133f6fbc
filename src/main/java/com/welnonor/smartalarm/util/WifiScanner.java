package com.welnonor.smartalarm.util;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Wi-Fi scan results.
 */
public final class WifiScanner {

    private WifiScanner() {
    }

    /**
     * Returns the latest scan results, or null when Wi-Fi cannot be read. With rescan, a new scan
     * is also requested so that a later call sees fresher results.
     */
    public static List<ScanResult> getScanResults(WifiManager wifiManager, boolean rescan) {
        if (wifiManager == null) {
            return null;
        }
        try {
            if (rescan && wifiManager.isWifiEnabled()) {
                wifiManager.startScan();
            }
            List<ScanResult> results = wifiManager.getScanResults();
            return results == null ? null : new ArrayList<>(results);
        } catch (SecurityException e) {
            return null;
        }
    }
}
