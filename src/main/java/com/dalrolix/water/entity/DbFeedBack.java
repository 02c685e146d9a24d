/*
 * Row of the local DbFeedBack table with an account, content, a creation time as text and a reply
 * id.
 */
package com.dalrolix.water.entity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 本地保存的意见反馈
 */
@Table(name = "DbFeedBack")
public class DbFeedBack {

	/**
	 * An int key without NoAutoIncrement, so xUtils generates it on save.
	 */
	@Id
	private int id;
	private String account;
	private String content;
	/**
	 * Text rather than Date, so any formatting happens before storing.
	 */
	private String createTime;
	private String replyId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}
}
