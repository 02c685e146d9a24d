/*
 * Serializable bean for one subordinate chairman and the reach assigned to them: the person's id,
 * name, level and phone, then the reach's id, name and level.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;

/**
 * 下级河长
 */
public class SubChairman implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int level;
	private String phone;
	/**
	 * These reach fields repeat values that also exist on Reach. Nothing here keeps them in step
	 * with a stored Reach.
	 */
	private String reachId;
	private String reachName;
	private int reachLevel;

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

	public String getReachId() {
		return reachId;
	}

	public void setReachId(String reachId) {
		this.reachId = reachId;
	}

	public String getReachName() {
		return reachName;
	}

	public void setReachName(String reachName) {
		this.reachName = reachName;
	}

	public int getReachLevel() {
		return reachLevel;
	}

	public void setReachLevel(int reachLevel) {
		this.reachLevel = reachLevel;
	}
}
