/*
 * A serializable holder for a list of Micro records, along with their update time as a Date and an
 * int nolanglat count. It has plain accessors and a toString only.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MicroRegionData implements Serializable {

	public static final long serialVersionUID = 1L;

	private Date updatetime;
	private int nolanglat;
	/**
	 * The list reference is stored and returned as is, so it may be null.
	 */
	private List<Micro> data;

	public Date getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

	public int getNolanglat() {
		return nolanglat;
	}

	public void setNolanglat(int nolanglat) {
		this.nolanglat = nolanglat;
	}

	public List<Micro> getData() {
		return data;
	}

	public void setData(List<Micro> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "MicroRegionData{" +
				"updatetime=" + updatetime +
				", nolanglat=" + nolanglat +
				", data=" + data +
				'}';
	}
}
