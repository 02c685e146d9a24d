/*
 * Patrol record with an id, date, user name and a lnglat string, all kept as text.
 */
package com.dalrolix.water.entity;

/**
 * 巡河记录
 */
public class LocusRecord {

	private String id;
	private String date;
	private String userName;
	/**
	 * A single string; any splitting into numbers is left to callers.
	 */
	private String lnglat;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getLnglat() {
		return lnglat;
	}

	public void setLnglat(String lnglat) {
		this.lnglat = lnglat;
	}
}
