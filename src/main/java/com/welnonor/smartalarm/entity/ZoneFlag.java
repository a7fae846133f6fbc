/*
 * Holds an alarm flag and two int values, title and background; nothing here checks or interprets
 * the ints.
 */
package com.welnonor.smartalarm.entity;

public class ZoneFlag {

	private boolean isAlarm;
	private int title;
	private int background;

	public int getBackground() {
		return background;
	}

	public int getTitle() {
		return title;
	}

	public boolean isAlarm() {
		return isAlarm;
	}

	public void setAlarm(boolean isAlarm) {
		this.isAlarm = isAlarm;
	}

	public void setBackground(int background) {
		this.background = background;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public ZoneFlag() {
		super();
	}

	/**
	 * Leaves isAlarm false; use the three-argument constructor or setAlarm to mark an alarm state.
	 */
	public ZoneFlag(int title, int background) {
		super();
		this.title = title;
		this.background = background;
	}

	public ZoneFlag(boolean isAlarm, int title, int background) {
		super();
		this.isAlarm = isAlarm;
		this.title = title;
		this.background = background;
	}
}
