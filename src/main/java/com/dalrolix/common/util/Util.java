/*
 * Small helpers for emoji detection, blocking image download, full-width to half-width conversion
 * and water quality class names for levels 1 to 6.
 */
package com.dalrolix.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

public final class Util {

	private static final String[] WATER_LEVELS = {"Ⅰ类", "Ⅱ类", "Ⅲ类", "Ⅳ类", "Ⅴ类", "劣Ⅴ类"};

	/**
	 * 是否含有表情符号
	 */
	public static boolean isEmoji(String text) {
		if (text == null) return false;
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			// Code points above 0xFFFF, and those from 0x2600 to 0x27BF, count as emoji; advancing
			// by charCount reads a surrogate pair once.
			if (cp > 0xFFFF || (cp >= 0x2600 && cp <= 0x27BF)) return true;
			i += Character.charCount(cp);
		}
		return false;
	}

	/**
	 * 下载图片，失败时返回null
	 */
	public static Bitmap getBitmap(String url) {
		try {
			// Blocking network read; any failure, including a malformed URL, gives null.
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 全角转半角，避免排版错乱
	 */
	public static String ToDBC(String input) {
		if (input == null) return null;
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// The ideographic space, 12288, becomes an ASCII space.
			if (c[i] == 12288) {
				c[i] = ' ';
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 水质类别(1-6)的名称
	 */
	public static String waterLevel(int level) {
		// Level 3 reads index 2; anything outside 1 to 6 gives an empty string instead of
		// throwing.
		return level >= 1 && level <= WATER_LEVELS.length ? WATER_LEVELS[level - 1] : "";
	}
}
