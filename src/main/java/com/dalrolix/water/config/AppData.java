/*
 * Holds shared constants: region codes and names, menu and drawer labels, level names indexed by
 * level minus one, and one mutable flag.
 */
package com.dalrolix.water.config;

/**
 * 应用数据
 *
 */
public final class AppData {

	/**
	 * Computed once when the class loads, so every read in the same process gets the same file
	 * name.
	 */
	public final static String timestampPhotoPath = AppPaths.rootPath + "/" + System.currentTimeMillis() + ".jpg";
	
	public final static Long[] regionCodes = {320282000000l, 320200000000l, 320000000000l};
	
	public final static String[] cityNames = {"宜兴市"};
	
	public final static String[] regionNames = {"全流域", "全杭州市", "全绍兴市", "全金华市", "全衢州市", "全丽水市"};
	
	public final static String[] menuItems = {"我的投诉建议", "我的设置", "版本信息"};

	/** 主页侧滑菜单，与其图标和点击处理一一对应 */
	public final static String[] drawerItems = {"我的投诉", "我的建议", "我的收藏", "我的设置", "版本信息"};
	
	/**
	 * Indexed by level - 1: levels run from 1 (省级) to 5 (村级).
	 */
	public final static String[] levelNames = {"省级", "市级", "县级", "镇级" , "村级"};
	
	public final static String[] controlLevelNames = {"省控", "市控", "县控" , "镇控", "村控",  "国控"};
		
	public final static String[] activityNames = {"美丽河道活动", "清三河活动"};
	
	public final static String[] numberLabels = { "1", "2", "3", "4", "5", "6"};
	
	/**
	 * Mutable and shared by every reader of AppData.
	 */
	public static boolean flag = false;
}
