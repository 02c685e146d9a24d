/*
 * Turns a Uri from a picker into a filesystem path, returning null for a null or unresolvable Uri.
 * File Uris give their path directly, and document Uris are resolved from their document id.
 * Anything else is looked up through the content resolver's DATA column.
 */
package com.dalrolix.water.ui.event;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 由图库等返回的Uri取得文件路径
 */
public final class UriFiles {

	public static String getPath(Context context, Uri uri) {
		if (uri == null) return null;
		if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids have the form type:rest. "primary:DCIM/a.jpg" gives the relative path
			// "DCIM/a.jpg" for external storage; "image:42" gives type "image" and _id "42".
			String[] idParts = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return android.os.Environment.getExternalStorageDirectory() + "/" + idParts[1];
			}
			// Any type other than "video" is looked up in the images table.
			Uri table = idParts[0].equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			return query(context, table, "_id=?", new String[]{idParts[idParts.length - 1]});
		}
		return query(context, uri, null, null);
	}

	private static String query(Context context, Uri uri, String selection, String[] args) {
		// Only the DATA column is requested. Try-with-resources closes the cursor, and a query
		// that throws falls through to null.
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
			if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
		} catch (RuntimeException e) {
			// 无法读取的Uri
		}
		return null;
	}
}
