package com.rentedex.ctp.portal.plugin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

/***
 * 功能视图的设置
 * 
 * 
 */
public interface FunctionalModuleManager {

	/**
	 * 修改功能模块状态
	 * 
	 * @param map
	 * @return
	 * @throws BusinessException
	 */
	Long updateMenu(Map map) throws BusinessException;

	/**
	 * 显示功能模块
	 * 
	 * @return
	 * @throws BusinessException
	 */
	Map showList() throws BusinessException;

}
