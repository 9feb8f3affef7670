/*
 * Gives out the next serial number for a short-URL record; URLShortener encodes that number as the
 * short code.
 */
package com.rentedex.ctp.common.urlshortener;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.urlshortener.CtpShortURL;

public interface SerialManager {
	/**
	 * 获取下一个序号
	 * @param po
	 * @return
	 * @throws BusinessException
	 */
	public int getNextSerialNo(CtpShortURL po) throws BusinessException;
}
