/*
 * Contract for components that return the menus a space owner may see, together with a sort key
 * and the space types each one handles.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.bo.MenuBO;

import java.util.List;
import java.util.Map;

/**
 * 获取空间负责人可看到的菜单
 */
public interface SpaceOwnerMenuSelector {

	List<MenuBO> getSpaceOwnerMenus(Map<String,Object> params) throws BusinessException;
	
	/**
	 * 排序
	 */
	Integer getSortId();

	/**
	 * 处理的空间类型
	 */
	String[] getSpaceType();
}
