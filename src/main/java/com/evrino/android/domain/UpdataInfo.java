/*
 * Holds the update details read from the server, an integer version code, a description and the
 * package download address; UpdataInfoService's parser fills them and leaves 0 or null for any
 * that are missing.
 */
package com.evrino.android.domain;

/**
 * 服务器上的版本更新信息。
 */
public class UpdataInfo {
	private int versionCode;
	private String description;
	private String apkUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}
}
