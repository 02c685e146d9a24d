/*
 * Serializable bean for one suggestion and its reply: title, content, an anonymity flag, creation
 * time, reply text and reply time, plus the reach it concerns, held as a String.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 建议
 */
public class Suggest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	/**
	 * Held as an int rather than a boolean, so whoever fills it decides what each value means. An
	 * unset value is 0.
	 */
	private int isanonymous;
	private Date createtime;
	private String replycontent;
	/**
	 * Stays null until set, as createtime and replycontent do, so readers must handle a suggestion
	 * that has no reply yet.
	 */
	private Date replytime;
	private String reach;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public int getIsanonymous() {
		return isanonymous;
	}

	public void setIsanonymous(int isanonymous) {
		this.isanonymous = isanonymous;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public String getReplycontent() {
		return replycontent;
	}

	public void setReplycontent(String replycontent) {
		this.replycontent = replycontent;
	}

	public Date getReplytime() {
		return replytime;
	}

	public void setReplytime(Date replytime) {
		this.replytime = replytime;
	}

	public String getReach() {
		return reach;
	}

	public void setReach(String reach) {
		this.reach = reach;
	}
}
