/*
 * Names nine directions: none, plus four straight and four diagonal ones.
 */
package com.welnonor.smartalarm.entity;

/**
 * 方向
 */

public enum Direction {

    none,
    left,
    up,
    rigth,
    down,
    left_up,
    rigth_up,
    left_down,
    rigth_down
}
