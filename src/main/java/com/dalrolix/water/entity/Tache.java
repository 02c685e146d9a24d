/*
 * Plain bean for one processing step of an event: when it was created, who handled it, the result
 * text and a status string.
 */
package com.dalrolix.water.entity;

import java.util.Date;

/**
 * 事件处理环节
 */
public class Tache {

	private Date createtime;
	private String username;
	private String result;
	/**
	 * Status is free text. This class enforces no set of allowed values.
	 */
	private String status;

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
