package com.rentedex.ctp.common.urlshortener;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.urlshortener.CtpShortURL;

/**
 * 连接映射接口<br>
 * <i>将URL地址映射为符号化地址或将将符号化地址转换为原始URL</i>
 */
public interface URLMapper {
	
	/**
	 * 获取短连接
	 * @param url
	 * @return
	 * @throws BusinessException
	 */
	public String getShortUrl(String url) throws BusinessException;
	
	
	/**
	 * 获取原始查询连接
	 * @param shortUrl
	 * @return
	 * @throws BusinessException
	 */
	public String getUrl(String shortUrl) throws BusinessException;
	
	/**
	 * 将原始URL映射为短连接
	 * @param po
	 * @throws BusinessException
	 */
	public void mapping(CtpShortURL po) throws BusinessException;
	
}
