package com.welnonor.smartalarm.entity.statistics;

/**
 * One row of api/stats-phone: a phone brand and how many devices of it were seen.
 */
public class Brand {
    private String brand;
    private String count;

    public String getBrand() {
        return brand;
    }

    public String getCount() {
        return count;
    }
}
