/*
 * Keeps the selected city name and city code in a private SharedPreferences file. init has to run
 * before getInstance or any getter or setter, because it creates the preferences and their editor
 * and registers this object as the static instance. Until a value is saved, the getters fall back
 * to the first entries of AppData.cityNames and AppData.regionCodes.
 */
package com.dalrolix.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrolix.water.config.AppData;

public class AppConfig {
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private static AppConfig instance;

	public void init(Context context, String sharedPreference){
		this.sharedPreferences = context.getSharedPreferences(sharedPreference,Context.MODE_PRIVATE);
		this.editor= sharedPreferences.edit();
		instance = this;

	}
	public static AppConfig getInstance(){
		return instance;
	}

	private static final String CITYNAME = "city_name";
	public String getCityName() {
		return sharedPreferences.getString(CITYNAME,AppData.cityNames[0]);
	}

	public void setCityName(String cityname) {
		// commit writes synchronously, so the value is stored by the time the call returns.
		editor.putString(CITYNAME,cityname).commit();
	}
	private  String CITYCODE = "city_code";
	public long getCityCode() {
		return sharedPreferences.getLong(CITYCODE, AppData.regionCodes[0]);
	}

	public void setCityCode(long cityCode) {
		editor.putLong(CITYCODE,cityCode).commit();
	}
}
