/*
 * Derives app storage paths under a public external storage folder named water, and lists the
 * contact columns used for phone queries.
 */
package com.dalrolix.water.config;

import android.os.Environment;
import android.provider.ContactsContract;

public final class AppPaths {

	public static final String rootPath = Environment.getExternalStoragePublicDirectory("water").getAbsolutePath();

	/**
	 * The folder paths end in a slash so a file name can be appended directly, while tmpPhotoFile
	 * is a full file path.
	 */
	public static final String photoPath = rootPath + "/photo/";

	public static final String tempPath = rootPath + "/temp/";
	
	public static final String audioPath = rootPath + "/audio/";
	
	public static final String videoPath = rootPath + "/video/";
	
	public static final String tmpPhotoFile = rootPath + "/tmp.jpg";
	
	public static final String[] contactProjection = new String[] { 
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
}
