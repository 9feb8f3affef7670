/*
 * Declares the service that fills code option lists described by a JSON string.
 */
package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.exceptions.BusinessException;

public interface CTPCodeManager {

	/**
	 * 得到数据库中的枚举值
	 * 
	 * @param jsonStr
	 * @return
	 */
	public String selectCode(String jsonStr) throws BusinessException;
}
