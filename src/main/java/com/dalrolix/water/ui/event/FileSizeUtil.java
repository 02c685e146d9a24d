/*
 * Measures a single file, or sums a directory tree recursively, in bytes. getFileSize chooses
 * between the file path and the directory path, then hands the byte count to formatSize.
 * formatSize converts the count to bytes, KB, MB or GB, rounded to two decimals.
 */
package com.dalrolix.water.ui.event;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtil {
	
	/***
	 * 
	 * @param filePath 文件地址
	 * @param sizeType 整个转化为int类型，比如B:1    KB:2   MB:3   GB:4
	 */
	public static double getFileSize(String filePath,int sizeType){
		File file=new File(filePath);
		long blockSize=0;
		try {	
			if(file.isDirectory()){
				blockSize = getDirectorySize(file);
			}else{
				blockSize = getFileLength(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小","获取失败!");
		}
		// If measuring throws, the byte count stays 0, so the returned size is 0.
		return formatSize(blockSize, sizeType);
	}
	
	/**
	 * 大文件只能返回大概，单位：byte
	 */
	private static long getFileLength(File file) throws IOException{
		long size = 0 ;
		if(file.exists()){
			FileInputStream fis = null;  
            fis = new FileInputStream(file);  
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
		}else{
			file.createNewFile(); 
			Log.e("获取文件大小","文件不存在!"); 
		}
		return size;
	}

	private static long getDirectorySize(File file) throws IOException{
		File flist[] = file.listFiles();
		long size = 0;
		// Adds every entry, recursing into subdirectories, so the total covers the whole tree.
		for(int i =0;i<flist.length;i++){
			if(flist[i].isDirectory()){
				size = size + getDirectorySize(flist[i]);
			}else{
				size = size + getFileLength(flist[i]);
			}
		}
		return size;
	}
	
	private static double formatSize(long blockSize,int sizeType){
		double fileSize=0;
		//b:1    kb:2   mb:3   gb:4
		DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));//设置保留位数，小数点为"."
		// The divisors are powers of 1024: for example, 1536 bytes with sizeType 2 gives 1.5,
		// formatted as "1.50" and parsed back to 1.5. Any sizeType outside 1 to 4 returns 0.
		switch (sizeType) {
		case 1:
			fileSize=Double.valueOf(df.format((double) blockSize));
			break;
		case 2:
			fileSize=Double.valueOf(df.format((double) blockSize/1024));
			break;
		case 3:
			fileSize=Double.valueOf(df.format((double) blockSize/1048576));
			break;
		case 4:
			fileSize=Double.valueOf(df.format((double) blockSize/1073741824));
			break;
		default:
			break;
		}
		return fileSize;
    }

}
