package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 快捷方式菜单校验
 * 
 *
 */
public interface ShortCutMenuAuthCheckManager {

	/**
	 * 批量校验快捷方式菜单
	 * @param typeSet
	 * @param roleMenus
	 * @return
	 * @throws BusinessException
	 */
	public Map<String, ImagePortletLayout> checkMenuAuthBatch(Set<Integer> typeSet, Map<String, List<PrivMenuBO>> roleMenus) throws BusinessException;
}
