/*
 * Per-region statistics forming a tree: each node has a region name, a sum, a yjm count, progress
 * and rate as text, and child regions of the same class.
 */
package com.dalrolix.water.entity;

import java.util.List;

/**
 * 区域小微水体统计
 */
public class MicroRegionInfo {

	private String regionname;
	private int sum;
	private int yjm;
	/**
	 * progress and rate are stored as text and are not computed from sum and yjm here.
	 */
	private String progress;
	private String rate;
	/**
	 * Null unless set, as for a region with no children.
	 */
	private List<MicroRegionInfo> children;

	public String getRegionname() {
		return regionname;
	}

	public void setRegionname(String regionname) {
		this.regionname = regionname;
	}

	public int getSum() {
		return sum;
	}

	public void setSum(int sum) {
		this.sum = sum;
	}

	public int getYjm() {
		return yjm;
	}

	public void setYjm(int yjm) {
		this.yjm = yjm;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public List<MicroRegionInfo> getChildren() {
		return children;
	}

	public void setChildren(List<MicroRegionInfo> children) {
		this.children = children;
	}
}
