/*
 * Holds one update-version record as plain mutable fields, each with a getter and setter. Nothing
 * is validated or converted, so every value reads back exactly as set, null included.
 */
package com.welnonor.smartalarm.entity;

import java.util.List;

public class UpdateVersion {

	private String brand;
	private String comment;
	private String mdl;
	private String mdlname;
	/**
	 * Kept as a raw string; no parsing or format check happens here.
	 */
	private String time;
	private List<String> urls;
	private String version;

	public String getBrand() {
		return brand;
	}

	public String getComment() {
		return comment;
	}

	public String getMdl() {
		return mdl;
	}

	public String getMdlname() {
		return mdlname;
	}

	public String getTime() {
		return time;
	}

	public List<String> getUrls() {
		return urls;
	}

	public String getVersion() {
		return version;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setMdl(String mdl) {
		this.mdl = mdl;
	}

	public void setMdlname(String mdlname) {
		this.mdlname = mdlname;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Stores the caller's list reference itself, so later changes to that list show through
	 * getUrls.
	 */
	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
