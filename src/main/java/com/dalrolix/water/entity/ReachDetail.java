/*
 * Serializable bean with the full detail of one river reach: identity, level and region, start and
 * end points, length, a combined lnglat string, goal and task text, a document link, water level,
 * cn and a child flag. Unlike Reach, it carries no table annotations.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;

/**
 * 河道详情
 */
public class ReachDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int level;
	private String region;
	private String startPoint;
	private String endPoint;
	/**
	 * Length is kept as text, so any unit or formatting comes from the source and is never parsed
	 * here.
	 */
	private String length;
	/**
	 * Longitude and latitude share one String field. Nothing in this class splits or parses it.
	 */
	private String lnglat;
	private String goal;
	private String task;
	private String docUrl;
	private String waterLevel;
	/**
	 * Defaults to 0 when never set, as level does. hasChild defaults to false.
	 */
	private int cn;
	private boolean hasChild;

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

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}

	public String getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getLnglat() {
		return lnglat;
	}

	public void setLnglat(String lnglat) {
		this.lnglat = lnglat;
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public String getTask() {
		return task;
	}

	public void setTask(String task) {
		this.task = task;
	}

	public String getDocUrl() {
		return docUrl;
	}

	public void setDocUrl(String docUrl) {
		this.docUrl = docUrl;
	}

	public String getWaterLevel() {
		return waterLevel;
	}

	public void setWaterLevel(String waterLevel) {
		this.waterLevel = waterLevel;
	}

	public int getCn() {
		return cn;
	}

	public void setCn(int cn) {
		this.cn = cn;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
}
