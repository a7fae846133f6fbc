/*
 * Wraps a single Things value under the name result, which is read and replaced only through its
 * getter and setter.
 */
package com.welnonor.smartalarm.entity;

import com.welnonor.smartalarm.frame.service.entity.things.Things;

public class AlarmThings {
    private Things result;

    public Things getResult() {
        return result;
    }

    public void setResult(Things result) {
        this.result = result;
    }
}
