/*
 * Serializable record of a river chief with level, phone, police contact, unit contact and a list
 * of sub-chairmen, so a chairman and its list can go into a bundle or intent extra together.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 河长
 */
public class Chairman implements Serializable {

	/**
	 * Fixed at 1; changing it makes copies serialized earlier fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Defaults to 0 when never set.
	 */
	private int level;
	private String phone;
	private String policeName;
	private String policePhone;
	private String unitMan;
	private String unitName;
	private String unitPhone;
	/**
	 * Serialized along with the chairman, so the list object and its elements must be
	 * serializable; a null list is written as null.
	 */
	private List<SubChairman> subChairmans;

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

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPoliceName() {
		return policeName;
	}

	public void setPoliceName(String policeName) {
		this.policeName = policeName;
	}

	public String getPolicePhone() {
		return policePhone;
	}

	public void setPolicePhone(String policePhone) {
		this.policePhone = policePhone;
	}

	public String getUnitMan() {
		return unitMan;
	}

	public void setUnitMan(String unitMan) {
		this.unitMan = unitMan;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getUnitPhone() {
		return unitPhone;
	}

	public void setUnitPhone(String unitPhone) {
		this.unitPhone = unitPhone;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<SubChairman> getSubChairmans() {
		return subChairmans;
	}

	public void setSubChairmans(List<SubChairman> subChairmans) {
		this.subChairmans = subChairmans;
	}
}
