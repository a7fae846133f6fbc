package com.welnonor.standin;

import com.welnonor.smartalarm.frame.net.request.ApiRequest;
import com.welnonor.smartalarm.util.SettingsStore;

/**
 * The one setting that points the fixed hosts the code names (*.example, 203.0.113.2: update
 * check and download, web pages, statistics, suggestions) at this machine: ApiRequest's
 * KEY_FIXED_HOST = the stand-in HTTP server's "127.0.0.1:port". Written when the stand-in starts.
 */
public final class FixedHostSetting {
    private FixedHostSetting() {
    }

    public static void apply() {
        SettingsStore.putString(ApiRequest.KEY_FIXED_HOST, StandInHttpServer.get().address());
    }
}
