package com.rentedex.ctp.common.po.urlshortener;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

/**
 * A short address (table ctp_short_url): shortUrl stands for url; algorithm and serialNo tell
 * how it was made.
 */
public class CtpShortURL extends BasePO implements Serializable {

	private static final long serialVersionUID = 4713008813170611958L;

	private String url;
	private String shortUrl;
	private Integer algorithm;
	private Integer serialNo;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShortUrl() {
		return shortUrl;
	}

	public void setShortUrl(String shortUrl) {
		this.shortUrl = shortUrl;
	}

	public Integer getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(Integer algorithm) {
		this.algorithm = algorithm;
	}

	public Integer getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(Integer serialNo) {
		this.serialNo = serialNo;
	}
}
