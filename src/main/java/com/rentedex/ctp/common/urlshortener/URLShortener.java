/*
 * Static entry point for short links. setUrlMapperManager must run before any call, and the mapper
 * must also implement SerialManager for the cast in getShortURL. A new link gets a serial number,
 * encoded by URLGenerator, and the mapping is then stored.
 */
package com.rentedex.ctp.common.urlshortener;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.urlshortener.CtpShortURL;

import org.springframework.util.Assert;

public class URLShortener{

	private static URLMapper urlMapperManager;

	public static final int ALGORITHM = 1;
	
	public static URLMapper getUrlMapper() {
		return urlMapperManager;
	}

	public static void setUrlMapperManager(URLMapper urlMapper) {
		urlMapperManager = urlMapper;
	}

	/**
	 * 获取短连接
	 * @param url 原始连接
	 * @return
	 */
	public static String getShortURL(String url) throws BusinessException {
		Assert.notNull(url);

		// Stripping one leading slash makes "/a/b" and "a/b" share one mapping.
		if (url.startsWith("/")) {
			url = url.substring(1);
		}
		String shortUrl = urlMapperManager.getShortUrl(url);
		if (shortUrl != null)
			return shortUrl;
        CtpShortURL po = new CtpShortURL();
        po.setUrl(url);
        int serialNo = ((SerialManager)urlMapperManager).getNextSerialNo(po);
		po.setSerialNo(serialNo);
		po.setAlgorithm(URLShortener.ALGORITHM);
		shortUrl = URLGenerator.encode(serialNo);
		po.setShortUrl(shortUrl);
		urlMapperManager.mapping(po);
		return shortUrl;
	}

	/**
	 * 获取原始连接
	 * @param shortUrl 短连接
	 * @return
	 * @throws BusinessException
	 */
	public static String getUrl(String shortUrl) throws BusinessException {
		Assert.notNull(shortUrl);

		// Lowercasing works because ALPHABET holds only lowercase letters and digits, so codes
		// typed in mixed case still match.
		return urlMapperManager.getUrl(shortUrl.toLowerCase());
	}

}
