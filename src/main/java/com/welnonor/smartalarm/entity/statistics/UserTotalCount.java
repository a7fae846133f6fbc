package com.welnonor.smartalarm.entity.statistics;

/**
 * The single row of api/stats-active-user (and of the counts the statistics page sums): a count.
 */
public class UserTotalCount {
    private String count;

    public String getCount() {
        return count;
    }
}
