package com.rentedex.ctp.util;

import java.util.Date;

/**
 * 一次访问：用户、地址与时间（UrlAccessUtil 记录最近的访问）。
 */
public class UrlInfo {
	private final Long userId;
	private final String url;
	private final Date accessTime;

	public UrlInfo(Long userId, String url, Date accessTime) {
		this.userId = userId;
		this.url = url;
		this.accessTime = accessTime;
	}

	public Long getUserId() {
		return userId;
	}

	public String getUrl() {
		return url;
	}

	public Date getAccessTime() {
		return accessTime;
	}
}
