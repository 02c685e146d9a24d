/*
 * Fetches a URL body as UTF-8 text with a blocking GET, turning any exception or non-200 status
 * into the text "failure".
 */
package com.dalrolix.common.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ToolUtil {

	/**
	 * 同步GET请求，失败时返回"failure"
	 */
	public static String getWebGetData(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading may each wait up to 30000 ms.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Any status other than 200 stops here before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return "failure";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads in 8192-byte chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "failure";
		}
	}
}
