package com.welnonor.smartalarm.lan;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Builds the text of the device configuration QR codes. A payload is "CFG1:" followed by the
 * Base64 (UTF-8) of the fields joined by '|', where the first field is the kind of configuration
 * (1 Wi-Fi; 2 or 3 network, as passed in; 4 or 5 center, as passed in) and any '|' or '\' inside
 * a field is escaped with '\'. Example: encryptWifiConfig("home", "pw") encodes "1|home|pw".
 */
public final class ConfigEncryptor {

    public static final String PREFIX = "CFG1:";

    /** Kind of a Wi-Fi configuration. */
    public static final int KIND_WIFI = 1;

    private ConfigEncryptor() {
    }

    /**
     * Wi-Fi: kind 1, SSID, password (empty when none).
     */
    public static String encryptWifiConfig(String ssid, String password) {
        return pack(KIND_WIFI, ssid, password);
    }

    /**
     * Network: kind network (2 or 3), mode (2 DHCP, 1 static), ip, netmask, gateway.
     */
    public static String encryptNetworkConfig(int network, int mode, String ip, String mask, String gateway) {
        return pack(network, String.valueOf(mode), ip, mask, gateway);
    }

    /**
     * Center: kind id (4 or 5), connection type (3, 2 or 1), server ip and port, stream server ip
     * and port, user id.
     */
    public static String encrypt(int id, int type, String ip, String port, String streamIp, String streamPort, String userId) {
        return pack(id, String.valueOf(type), ip, port, streamIp, streamPort, userId);
    }

    private static String pack(int kind, String... fields) {
        StringBuilder sb = new StringBuilder().append(kind);
        for (String f : fields) {
            sb.append('|');
            if (f != null) {
                sb.append(f.replace("\\", "\\\\").replace("|", "\\|"));
            }
        }
        return PREFIX + Base64.getEncoder().encodeToString(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
