/*
 * Represents a user by tid and name plus an online status string, which isOnline tests against the
 * ONLINE constant.
 */
package com.welnonor.smartalarm.entity.inspect;

public class TransferUser {

	private String tid;
	private String full_name;
	private String online;

	public static final String ONLINE = "连接";
	public static final String OFFLINE = "断开";

	/**
	 * Leaves online null, so isOnline returns false until setOnline supplies a matching value.
	 */
	public TransferUser(String tid, String full_name) {
		this.tid = tid;
		this.full_name = full_name;
	}

	public TransferUser(String tid, String full_name, String online) {
		this.tid = tid;
		this.full_name = full_name;
		this.online = online;
	}

	public String getName() {
		return full_name;
	}

	public String getOnline() {
		return online;
	}

	public String getTid() {
		return tid;
	}

	/**
	 * Null, or any string other than ONLINE compared without regard to case, counts as offline.
	 */
	public boolean isOnline() {
		if (online != null && online.equalsIgnoreCase(ONLINE)) {
			return true;
		}
		return false;
	}

	public void setName(String full_name) {
		this.full_name = full_name;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

}
