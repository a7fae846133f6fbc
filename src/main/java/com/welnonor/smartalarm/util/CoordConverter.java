package com.welnonor.smartalarm.util;

/**
 * Coordinates between the server (BD-09) and the AMap map (GCJ-02). Results are {lat, lon}.
 */
public class CoordConverter {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * Server (BD-09) to map (GCJ-02).
     */
    public static double[] convert(double lat, double lon) {
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /**
     * Map (GCJ-02) to server (BD-09).
     */
    public static double[] fromMapCoords(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
