/*
 * Serializable event record. It covers the report (serial number, address, content, region, user,
 * time, images, audio and video URLs) and its closing (content, time, images, status). It also
 * holds a reply status, satisfaction, evaluation, a password and coordinates. Being Serializable
 * lets a whole event, with its lists and dates, go into an intent extra or bundle.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 事件
 */
public class Event implements Serializable {

	/**
	 * Fixed at 1; changing it makes copies serialized earlier fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * serialNo is a separate text value from id.
	 */
	private String serialNo;
	/**
	 * status and statusCode are separate fields, and nothing here keeps them in step.
	 */
	private String status;
	private String statusCode;
	private String reportAddress;
	private String reportContent;
	private String reportRegion;
	private String reportUser;
	/**
	 * reportTime and closeTime are null until set, so callers must check them before formatting.
	 */
	private Date reportTime;
	/**
	 * Each List field is serialized with the event, which requires the list object to be
	 * serializable; a null list is written as null.
	 */
	private List<String> reportImages;
	private List<String> audioUrl;
	private List<String> videoUrl;
	private String closeContent;
	private Date closeTime;
	private List<String> closeImages;
	/**
	 * closeStatus and replyStatus default to 0, so an unset status reads the same as 0.
	 */
	private int closeStatus;
	private int replyStatus;
	/**
	 * satisfaction is kept as text, not a number.
	 */
	private String satisfaction;
	private String evaluation;
	private String password;
	/**
	 * Coordinates default to 0.0, so an unset location reads as 0,0.
	 */
	private double longitude;
	private double latitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getReportAddress() {
		return reportAddress;
	}

	public void setReportAddress(String reportAddress) {
		this.reportAddress = reportAddress;
	}

	public String getReportContent() {
		return reportContent;
	}

	public void setReportContent(String reportContent) {
		this.reportContent = reportContent;
	}

	public String getReportRegion() {
		return reportRegion;
	}

	public void setReportRegion(String reportRegion) {
		this.reportRegion = reportRegion;
	}

	public String getReportUser() {
		return reportUser;
	}

	public void setReportUser(String reportUser) {
		this.reportUser = reportUser;
	}

	public Date getReportTime() {
		return reportTime;
	}

	public void setReportTime(Date reportTime) {
		this.reportTime = reportTime;
	}

	/**
	 * Returns the stored list itself; changes made through it change this event.
	 */
	public List<String> getReportImages() {
		return reportImages;
	}

	public void setReportImages(List<String> reportImages) {
		this.reportImages = reportImages;
	}

	public List<String> getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(List<String> audioUrl) {
		this.audioUrl = audioUrl;
	}

	public List<String> getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(List<String> videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getCloseContent() {
		return closeContent;
	}

	public void setCloseContent(String closeContent) {
		this.closeContent = closeContent;
	}

	public Date getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(Date closeTime) {
		this.closeTime = closeTime;
	}

	public List<String> getCloseImages() {
		return closeImages;
	}

	public void setCloseImages(List<String> closeImages) {
		this.closeImages = closeImages;
	}

	public int getCloseStatus() {
		return closeStatus;
	}

	public void setCloseStatus(int closeStatus) {
		this.closeStatus = closeStatus;
	}

	public int getReplyStatus() {
		return replyStatus;
	}

	public void setReplyStatus(int replyStatus) {
		this.replyStatus = replyStatus;
	}

	public String getSatisfaction() {
		return satisfaction;
	}

	public void setSatisfaction(String satisfaction) {
		this.satisfaction = satisfaction;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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
