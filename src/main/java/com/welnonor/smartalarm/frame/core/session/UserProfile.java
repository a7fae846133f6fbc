package com.welnonor.smartalarm.frame.core.session;

import com.google.gson.annotations.SerializedName;
import com.welnonor.smartalarm.entity.iot.NBConfig;

/**
 * The account's private profile on the alarm server, as the login answer carries it ("profile");
 * pages that save a profile key with /user/set-profile update the copy here.
 */
public class UserProfile {
    @SerializedName("NBConfig")
    private NBConfig nbConfig;

    /**
     * The IoT settings, or null when the account has none.
     */
    public NBConfig getNBConfig() {
        return nbConfig;
    }

    public void setNBConfig(NBConfig nbConfig) {
        this.nbConfig = nbConfig;
    }
}
