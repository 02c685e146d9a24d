/*
 * Holds the version string, change message and download URL read from the update file, and can be
 * passed between components as a Parcelable.
 */
package com.dalrolix.water.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 版本信息
 * 
 */
public class VersionInfo implements Parcelable {

	// 版本号
	private String version;
	// 升级提示信息
	private String message;
	// 升级文件下载地址
	private String url;

	/**
	 * Rebuilds an instance by reading the three strings in the same order writeToParcel writes
	 * them; changing either order swaps field values.
	 */
	public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {

		@Override
		public VersionInfo createFromParcel(Parcel source) {
			VersionInfo versionInfo = new VersionInfo();
			versionInfo.version = source.readString();
			versionInfo.message = source.readString();
			versionInfo.url = source.readString();

			return versionInfo;
		}

		@Override
		public VersionInfo[] newArray(int count) {
			return new VersionInfo[count];
		}
	};

	@Override
	public int describeContents() {
		// Zero reports that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(version);
		dest.writeString(message);
		dest.writeString(url);
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
