/*
 * Row of the local DbEvent table holding a saved event: author, content, region, address, images
 * as one string, password, date and coordinates, under an id the caller chooses.
 */
package com.dalrolix.water.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import java.util.Date;

/**
 * 本地保存的已上报事件
 */
@Table(name = "DbEvent")
public class DbEvent {

	/**
	 * String key with NoAutoIncrement: it must be set before saving, and a second row with the
	 * same id clashes on the key.
	 */
	@Id @NoAutoIncrement
	private String id;
	private String user;
	private String content;
	private String region;
	private String address;
	/**
	 * A single text column, so the writer must pack several images into it.
	 */
	private String images;
	private String password;
	private Date date;
	/**
	 * Longitude and latitude default to 0.0, so an unset position reads as 0,0.
	 */
	private double longitude;
	private double latitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
