/*
 * A serializable holder with the same shape as MicroRegionData, except that updatetime is a long
 * rather than a Date. It has plain accessors and a toString only.
 */
package com.dalrolix.water.entity;

import java.io.Serializable;
import java.util.List;

public class MicroRegionDataMy implements Serializable {

	public static final long serialVersionUID = 1L;

	private long updatetime;
	private int nolanglat;
	private List<Micro> data;
	public long getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(long updatetime) {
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
	/**
	 * The text is labelled MicroRegionData, so in logs it looks the same as the other holder.
	 */
	@Override
	public String toString() {
		return "MicroRegionData [updatetime=" + updatetime + ", nolanglat="
				+ nolanglat + ", data=" + data + "]";
	}

}
