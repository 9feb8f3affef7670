package com.rentedex.ctp.common.service;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

public interface CTPUserPreferenceManager {

	/**
	 * 保存列表展示方式设置
	 * 
	 * @param gridId
	 * @param pref
	 * @throws BusinessException
	 */
	public void saveGridPreference(String gridId, Map pref)
			throws BusinessException;
}
