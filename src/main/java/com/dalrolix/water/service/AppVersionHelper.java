/*
 * Static helpers that read the installed version name, compare dotted version strings and check
 * whether external storage is mounted.
 */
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

	/** 按点分开的各段数字比较两个版本(1.10 比 1.9 新)，大于0表示a较新 */
	public static int compareVersion(String a, String b) {
		// The shorter version is padded with zeros, so "1.2" equals "1.2.0". Comparing "1.10" with
		// "1.9" ties on 1, then compares 10 with 9 and returns 1.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(part(x, i), part(y, i));
			if (d != 0) return d;
		}
		return 0;
	}

	private static long part(String[] parts, int i) {
		// Non-digits are stripped from each part, so "2b" counts as 2 and a part with no digits
		// counts as 0.
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	/** 存储卡是否可写 */
	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
