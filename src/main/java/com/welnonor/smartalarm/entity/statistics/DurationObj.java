/*
 * Holds an aggregate over Duration values: the average, maximum and sum as Duration objects, and
 * the count as a string. Any arithmetic on the count needs the caller to parse it first.
 */
package com.welnonor.smartalarm.entity.statistics;

public class DurationObj {
    private Duration avg;
    private String count;
    private Duration max;
    private Duration sum;

    public Duration getAvg() {
        return avg;
    }

    public String getCount() {
        return count;
    }

    public Duration getMax() {
        return max;
    }

    public Duration getSum() {
        return sum;
    }

    public void setAvg(Duration avg) {
        this.avg = avg;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setMax(Duration max) {
        this.max = max;
    }

    public void setSum(Duration sum) {
        this.sum = sum;
    }
}
