package com.dalrolix.water.callback;

/**
 * 定位成功回调
 */
public interface OnLocationSuccess {

	/**
	 * 定位成功
	 * @param latitude			纬度 
	 * @param longitude			经度
	 * @param province			所属省
	 * @param city				市
	 * @param district			区
	 * @param address			地址
	 */
	void onLocationSuccess(double latitude, double longitude, String province,
			String city, String district, String address);

}
