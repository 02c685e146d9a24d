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

	/** 按数字逐段比较版本名，如"1.10"比"1.9"新；返回正数表示version较新 */
	public static int compareVersion(String version, String other) {
		String[] a = version.split("\\."), b = other.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].replaceAll("\\D", "0")) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].replaceAll("\\D", "0")) : 0;
			if (x != y) return x - y;
		}
		return 0;
	}

	/** 存储卡是否可写 */
	public static boolean isSdkAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
