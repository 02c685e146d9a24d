/*
 * Serializable bean for one snapshot report: its description, region and category names, upload
 * date and the list of Photo objects attached to it.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 随手拍
 */
public class Photograph implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private String regionName;
	private String tagName;
	private Date uploadDate;
	/**
	 * Photo is itself Serializable, so a Photograph and its list can be passed as one serializable
	 * extra, provided the list implementation is serializable too.
	 */
	private List<Photo> photos;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}
}
