/*
 * Row of the local DBCityChange table holding a region and a city name.
 */
package com.dalrolix.water.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 本地保存的可选区域
 */
@Table(name = "DBCityChange")
public class DBCityChange {

	/**
	 * NoAutoIncrement means the long id must be set before saving; rows saved without one all keep
	 * 0 and clash on the key.
	 */
	@Id @NoAutoIncrement
	private long id;
	private String region;
	private String cityname;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
}
