package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.IOException;
import java.util.Locale;

/**
 * 菜单基本信息设置 
 *
 */
public interface MenuBasicSettingManager {
	/**
	 * 创建或修改菜单名称
	 * @param id
	 * @param menuname
	 * @param modId
	 * @param resourceKey
	 * @throws BusinessException
	 */
	public boolean updateMenuname(String id, String menuname,String modId,String resourceKey) throws BusinessException;
 
	/**
	 * 保存菜单资源
	 * @param locale
	 * @param resourceKey
	 * @param resourceValue
	 * @throws BusinessException
	 * @throws IOException
	 */
	public void saveMenuResource(Locale locale,String resourceKey,String resourceValue) throws BusinessException,IOException;
	
	/**
	 * 获取所有的系统预设菜单 
	 */
	public  String getAllSysPresetMenu() throws BusinessException;
	
	/**
	 * 还原系统预设名称
	 * @throws BusinessException
	 */
	public boolean collBackMenuResource() throws BusinessException;
}
