/*
 * A callback whose only method has an empty default body, so implementers override it only if
 * needed.
 */
package com.dalrolix.water.callback;

public interface OnCityChooseListener {

	/**
	 * 选择的城市改变
	 */
	default void onCityChanged(long cityCode, String cityName, long parentCode, String parentName) {
	}
}
