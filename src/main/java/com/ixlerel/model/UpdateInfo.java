/*
 * Holds the latest client version and its download url as read by fromJSON;
 * CheckUpdateService.isNewer compares this version with the current one number by number.
 */
package com.ixlerel.model;

import com.ixlerel.android.utils.json.SimpleJson;

/**
 * 客户端的最新版本
 */
public class UpdateInfo implements ApiModel<SimpleJson>, IxlerelModel {

	private String version;
	private String url;

	public UpdateInfo fromJSON(SimpleJson json) {
		this.version = json.getString("version");
		this.url = json.getString("url");
		return this;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * @return the download link of this version
	 */
	public String getUrl() {
		return url;
	}
}
