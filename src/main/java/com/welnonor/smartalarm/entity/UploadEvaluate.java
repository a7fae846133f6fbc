/*
 * Plain holder for an evaluation upload: three int values (attitude, quality, speed), a note and a
 * signature_fid string. The setters store values as given with no range check, so unset ints stay
 * 0 and unset strings stay null.
 */
package com.welnonor.smartalarm.entity;

public class UploadEvaluate {
	private int attitude;
	private String note;
	private int quality;
	private String signature_fid;
	private int speed;

	public int getAttitude() {
		return attitude;
	}

	public String getNote() {
		return note;
	}

	public int getQuality() {
		return quality;
	}

	public String getSignature_fid() {
		return signature_fid;
	}

	public int getSpeed() {
		return speed;
	}

	public void setAttitude(int attitude) {
		this.attitude = attitude;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void setSignature_fid(String signature_fid) {
		this.signature_fid = signature_fid;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}
}
