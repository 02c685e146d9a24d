/*
 * Shrinks image files in two stages. The file is first decoded for its bounds only,
 * calculateInSampleSize turns those bounds into a subsampling factor against a 480 by 800 target,
 * and the file is decoded again at that reduced size. The bitmap is then JPEG-compressed at
 * falling quality until it fits within 200 KB and decoded back from those bytes.
 * zoomOutBitmapAndOutput does the same and also writes the result to a target file.
 */
package com.dalrolix.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class Bitmaps {

	/**
	 * @description 原生，缩小相机拍摄图片
	 * @param source
	 * @return 图片
	 */
	public static Bitmap zoomOutBitmap(String source) {
		ByteArrayInputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight without
		// allocating pixels, which is all calculateInSampleSize needs.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		Bitmap bitmapResource = BitmapFactory.decodeFile(source, options);
		// A missing or undecodable file gives null here.
		if (bitmapResource == null)
			return null;
		try {
			int option = 100;
			outputStream = new ByteArrayOutputStream();
			bitmapResource.compress(Bitmap.CompressFormat.JPEG, 100,
					outputStream);
			// 判断如果图片大于200K,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			while (outputStream.toByteArray().length / 1024 > 200) {
				outputStream.reset();
				option -= 10;
				bitmapResource.compress(Bitmap.CompressFormat.JPEG, option,
						outputStream);
			}
			inputStream = new ByteArrayInputStream(outputStream.toByteArray());
			// The returned bitmap is the one decoded from the compressed bytes, so it carries the
			// JPEG quality loss.
			bitmapResource = BitmapFactory.decodeStream(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmapResource;
	}

	/**
	 * @param source
	 * @param target
	 * @return bitmap
	 */
	public static Bitmap zoomOutBitmapAndOutput(String source, String target) {
		ByteArrayInputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		FileOutputStream fos = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(source, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(source, options);
		if (bitmap == null)
			return null;
		try {
			int option = 100;
			outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			// 判断如果图片大于200K,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			while (outputStream.toByteArray().length / 1024 > 200) {
				outputStream.reset();
				option -= 10;
				bitmap.compress(Bitmap.CompressFormat.JPEG, option,
						outputStream);
			}
			inputStream = new ByteArrayInputStream(outputStream.toByteArray());
			bitmap = BitmapFactory.decodeStream(inputStream);
			fos = new FileOutputStream(new File(target));
			// The file is written at quality 100 from the already reduced bitmap, so its size is
			// not held to the 200 KB limit used in memory.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed in its own try, so a failed close does not stop the others
			// from closing.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return 压缩倍数
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Images within 480 by 800 keep factor 1. Example: 3000 wide by 4000 high gives
		// round(6.25) = 6 and round(5.0) = 5, and the larger, 6, is used.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			// 选择宽和高中最大的比率作为inSampleSize的值
			inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}
}
