/*
 * Swaps the built-in server addresses in a URL for the water.host system property when that
 * property is set.
 */
package com.dalrolix.water.config;

/**
 * 服务器地址设置：系统属性water.host给出时，代码里写定的服务器地址都换成它
 */
public final class ServerHost {

	private static final String HOST = System.getProperty("water.host");

	public static String url(String url) {
		// The longer address is replaced first because the shorter one is its prefix.
		return HOST == null ? url : url.replace("203.0.113.10", HOST).replace("203.0.113.1", HOST);
	}
}
