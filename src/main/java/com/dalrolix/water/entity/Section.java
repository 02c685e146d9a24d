/*
 * Serializable bean for one water-quality section: id, name, region, level and water level, all
 * held as Strings.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;

/**
 * 水质断面
 */
public class Section implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String region;
	/**
	 * Level is a String here, but Reach and ReachDetail hold it as an int, so values from these
	 * types need converting before they can be compared.
	 */
	private String level;
	private String waterLevel;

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

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getWaterLevel() {
		return waterLevel;
	}

	public void setWaterLevel(String waterLevel) {
		this.waterLevel = waterLevel;
	}
}
