/*
 * Plain bean for the details of one patrol record: a title, text content and a list of photo
 * strings, all stored as given. Unlike several other beans here, it is not Serializable.
 */
package com.dalrolix.water.entity;

import java.util.List;

/**
 * 巡河记录详情
 */
public class PatrolRecord {

	private String title;
	private String content;
	private List<String> photos;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}
}
