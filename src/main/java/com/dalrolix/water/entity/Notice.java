/*
 * Holds one notice as a plain serializable bean: title, publisher, text content and publication
 * date, each read and written through its own getter and setter with no checks.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 通知公告
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String publisher;
	private String content;
	/**
	 * The setter keeps the Date reference it is given; it does not copy it.
	 */
	private Date pubdate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getPubdate() {
		return pubdate;
	}

	public void setPubdate(Date pubdate) {
		this.pubdate = pubdate;
	}
}
