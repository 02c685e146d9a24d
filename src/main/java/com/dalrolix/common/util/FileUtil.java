/*
 * Copies one file's bytes to another through a 1 KB buffer, creating or overwriting the
 * destination; errors are printed and not thrown, so the method returns normally either way and
 * the caller gets no signal.
 */
package com.dalrolix.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	private FileUtil() {
	}

	public static void copyFile(File src, File des) {
		FileInputStream ins = null;
		FileOutputStream ous = null;
		try {
			ins = new FileInputStream(src);
			ous = new FileOutputStream(des);
			byte[] bytes = new byte[1024];
			int len = -1;
			// read returns -1 only at end of file, and len bounds each write so the last, partly
			// filled buffer adds no leftover bytes.
			while ((len = ins.read(bytes)) != -1) {
				ous.write(bytes, 0, len);
			}
			ous.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (ous != null) {
				try {
					ous.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
