/*
 * A serializable data holder that extends Micro with basin and river identifiers and names,
 * category, factor and reason texts, a plan, two completion dates, a remark, and two lists of
 * picture strings. It has no logic beyond plain getters and setters and a toString that lists its
 * own fields first and then appends Micro's toString. Setters store the given references and
 * getters return them, so a caller who edits a returned list or Date changes this object too.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MicroDetail extends Micro implements Serializable {

	/**
	 * A fixed value keeps earlier serialized instances readable as long as the field set stays
	 * compatible.
	 */
	public static final long serialVersionUID = 1L;

	private String basinid;            // 流域 ID
	private String basinname;        // 所在流域
	private String riverid;            // 所在河流ID
	private String rivername;        // 所在河流
	private String category;        // 受纳污水体引用分类
	private String factor;            // 未达功能区引用要素
	private String reason;            // 原因分类
	private String plan;            // 限期完成计划
	/**
	 * A plain java.util.Date, so any timezone or format comes from whoever builds or parses the
	 * object.
	 */
	private Date complete;            // 计划新增监测断面完成时间
	private Date donetime;            // 实际新增加测断面完成时间
	private String remark;            // 推进情况表备注（推进情况|备注）
	/**
	 * This list and the one below are stored exactly as passed in, including null.
	 */
	private List<String> wjm;        // 未建监测断面图片
	private List<String> yjm;        // 已建监测断面图片
	public String getBasinid() {
		return basinid;
	}
	public void setBasinid(String basinid) {
		this.basinid = basinid;
	}
	public String getBasinname() {
		return basinname;
	}
	public void setBasinname(String basinname) {
		this.basinname = basinname;
	}
	public String getRiverid() {
		return riverid;
	}
	public void setRiverid(String riverid) {
		this.riverid = riverid;
	}
	public String getRivername() {
		return rivername;
	}
	public void setRivername(String rivername) {
		this.rivername = rivername;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getFactor() {
		return factor;
	}
	public void setFactor(String factor) {
		this.factor = factor;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getPlan() {
		return plan;
	}
	public void setPlan(String plan) {
		this.plan = plan;
	}
	public Date getComplete() {
		return complete;
	}
	public void setComplete(Date complete) {
		this.complete = complete;
	}
	public Date getDonetime() {
		return donetime;
	}
	public void setDonetime(Date donetime) {
		this.donetime = donetime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public List<String> getWjm() {
		return wjm;
	}
	public void setWjm(List<String> wjm) {
		this.wjm = wjm;
	}
	public List<String> getYjm() {
		return yjm;
	}
	public void setYjm(List<String> yjm) {
		this.yjm = yjm;
	}

	/**
	 * The subclass fields come first, and super.toString adds the fields of Micro after the
	 * closing brace.
	 */
	@Override
	public String toString() {
		return "MicroDetail{" +
				"basinid='" + basinid + '\'' +
				", basinname='" + basinname + '\'' +
				", riverid='" + riverid + '\'' +
				", rivername='" + rivername + '\'' +
				", category='" + category + '\'' +
				", factor='" + factor + '\'' +
				", reason='" + reason + '\'' +
				", plan='" + plan + '\'' +
				", complete=" + complete +
				", donetime=" + donetime +
				", remark='" + remark + '\'' +
				", wjm=" + wjm +
				", yjm=" + yjm +
				"} " + super.toString();
	}
}
