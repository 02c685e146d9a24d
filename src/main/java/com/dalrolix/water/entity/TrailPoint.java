/*
 * One point of a patrol track: longitude, latitude and the time it was collected.
 */
package com.dalrolix.water.entity;

/**
 * 巡河轨迹点
 */
public class TrailPoint {

	private double lng;
	private double lat;
	/**
	 * A long whose unit and epoch are whatever the caller supplies. Nothing here converts it.
	 */
	private long collectTime;

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public long getCollectTime() {
		return collectTime;
	}

	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}
}
