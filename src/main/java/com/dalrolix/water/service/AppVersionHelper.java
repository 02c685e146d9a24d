package com.dalrolix.water.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * 应用版本与存储卡状态
 */
public final class AppVersionHelper {

	/** 当前安装的版本名称(versionName)，取不到时为"" */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 存储卡是否可写 */
	public static boolean isSdkAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
