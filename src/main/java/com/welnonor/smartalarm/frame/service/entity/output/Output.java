/*
 * Holds a text result paired with an int status code. It is a plain mutable pair, filled either
 * through the two-argument constructor or through the setters.
 */
package com.welnonor.smartalarm.frame.service.entity.output;

public class Output {
    private String output;
    private int stat;

    public Output() {
    }

    public String getOutput() {
        return this.output;
    }

    public int getStat() {
        return this.stat;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public Output(String output, int stat) {
        this.output = output;
        this.stat = stat;
    }
}
