/*
 * Serializable record of a small water body: a name, a place split into city, county, town and
 * village, a contact user and phone, and two int codes named state and control.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;

/**
 * 小微水体
 */
public class Micro implements Serializable {

	/**
	 * Fixed at 1; changing it breaks loading of copies serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * The name and place fields are plain text, null until set.
	 */
	private String name;
	private String city;
	private String county;
	private String town;
	private String village;
	private String username;
	private String cellphone;
	/**
	 * state and control default to 0 when never set; this class gives their values no meaning.
	 */
	private int state;
	private int control;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getVillage() {
		return village;
	}

	public void setVillage(String village) {
		this.village = village;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getControl() {
		return control;
	}

	public void setControl(int control) {
		this.control = control;
	}
}
