/*
 * Reads one value from the application's manifest meta-data by key, returning null when the
 * context or key is null, the package lookup fails, or no meta-data bundle exists.
 */
package com.dalrolix.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class Apps {

	private Apps() {
	}

	/**
	 * @param context
	 * @param metaKey 一些基本信息放在AndroidManifest.xml文件中
	 * @return 返回可选基本信息
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return apiKey;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				// String.valueOf turns an absent key into the text "null" rather than null, and
				// numeric or boolean values into their text.
				apiKey = String.valueOf(metaData.get(metaKey));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return apiKey;
	}
}
