/*
 * Serializable bean that holds the address string of one photo, set and read as is.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;

/**
 * 随手拍照片
 */
public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
