/*
 * Holds an inspection request as fourteen String fields, each with a getter and a setter, with
 * only the default constructor and no checks, so unset fields stay null. It has the same fields as
 * InspectApplyDetail except content and taskNote. It does not implement Serializable, so unlike
 * InspectApplyDetail it cannot go through Java serialization.
 */
package com.welnonor.smartalarm.entity.inspect;

public class InspectRequest {
	private String address;
	private String clientId;
	private String loader;
	private String name;
	private String onDuty;
	private String onDutyTel;
	private String reqNote;
	private String reqPeople;
	/**
	 * Request and review times are plain Strings; nothing parses them, so their format and order
	 * are up to whoever sets them.
	 */
	private String reqTime;
	private String reviewNotes;
	private String reviewTime;
	private String reviewer;
	/**
	 * status accepts any String; nothing here limits it to the TaskType status values.
	 */
	private String status;
	private String title;
	
	
	public String getAddress() {
		return address;
	}
	public String getClientId() {
		return clientId;
	}
	public String getLoader() {
		return loader;
	}
	public String getName() {
		return name;
	}
	public String getOnDuty() {
		return onDuty;
	}
	public String getOnDutyTel() {
		return onDutyTel;
	}
	public String getReqNote() {
		return reqNote;
	}
	public String getReqPeople() {
		return reqPeople;
	}
	public String getReqTime() {
		return reqTime;
	}
	public String getReviewNotes() {
		return reviewNotes;
	}
	public String getReviewTime() {
		return reviewTime;
	}
	public String getReviewer() {
		return reviewer;
	}
	public String getStatus() {
		return status;
	}
	public String getTitle() {
		return title;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	public void setLoader(String loader) {
		this.loader = loader;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOnDuty(String onDuty) {
		this.onDuty = onDuty;
	}
	public void setOnDutyTel(String onDutyTel) {
		this.onDutyTel = onDutyTel;
	}
	public void setReqNote(String reqNote) {
		this.reqNote = reqNote;
	}
	public void setReqPeople(String reqPeople) {
		this.reqPeople = reqPeople;
	}
	public void setReqTime(String reqTime) {
		this.reqTime = reqTime;
	}
	public void setReviewNotes(String reviewNotes) {
		this.reviewNotes = reviewNotes;
	}
	public void setReviewTime(String reviewTime) {
		this.reviewTime = reviewTime;
	}
	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	

}
