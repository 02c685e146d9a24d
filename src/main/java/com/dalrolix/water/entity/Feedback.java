/*
 * Feedback entry holding the author's account, text and creation time, plus the reply's user, text
 * and time.
 */
package com.dalrolix.water.entity;

import java.util.Date;

/**
 * 意见反馈及回复
 */
public class Feedback {

	private String account;
	private String content;
	/**
	 * A Date here, while DbFeedBack keeps createTime as text, so copying between the two needs
	 * formatting or parsing.
	 */
	private Date createTime;
	/**
	 * The reply fields stay null until set.
	 */
	private String replyUser;
	private String replyContent;
	private Date replyTime;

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

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getReplyUser() {
		return replyUser;
	}

	public void setReplyUser(String replyUser) {
		this.replyUser = replyUser;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public Date getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(Date replyTime) {
		this.replyTime = replyTime;
	}
}
