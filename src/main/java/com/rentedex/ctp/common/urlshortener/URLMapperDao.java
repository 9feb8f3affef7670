/*
 * Data access contract for short-URL records: finding a record by its original URL or by its short
 * code, and allocating the next serial number for a record.
 */
package com.rentedex.ctp.common.urlshortener;

import com.rentedex.ctp.common.dao.CTPBaseDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.urlshortener.CtpShortURL;

public interface URLMapperDao extends CTPBaseDao<CtpShortURL>{

	public CtpShortURL findByUrl(String url) throws BusinessException;
	
	public CtpShortURL findByShortUrl(String shortUrl) throws BusinessException;
	
	/**
	 * 获取下一个序号
	 * @param po
	 * @return
	 * @throws BusinessException
	 */
	public int getNextSerialNo(CtpShortURL po) throws BusinessException;
}
