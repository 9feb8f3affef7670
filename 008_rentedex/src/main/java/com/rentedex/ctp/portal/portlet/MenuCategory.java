package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.portlet.manager.BaseAbstractPortletCategory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 菜单分类.
 * 
 */
public class MenuCategory extends BaseAbstractPortletCategory {
	private MenuConstants menuConstants;

	public void setMenuConstants(MenuConstants menuConstants) {
		this.menuConstants = menuConstants;
	}

	/**
	 * Returns null rather than an empty list when there are no business menus. A top menu whose
	 * first child has a URL becomes one {id, name} category. Otherwise, each child whose own first
	 * item has a URL becomes a category. Only the first item's URL is checked.
	 */
	public List<String[]> selectPortletCategorys() throws BusinessException {
		List<String[]> menuList = new ArrayList<String[]>();
		List<PortletMenuBO> businessMenus = menuConstants.getBusinessMenus();
		if (CollectionUtils.isEmpty(businessMenus)) {
			return null;
		}
		for (PortletMenuBO menuBO : businessMenus) {
			List<PortletMenuBO> subBOs = menuBO.getItems();
			if (CollectionUtils.isNotEmpty(subBOs) && subBOs.get(0).getUrl() != null) {
				String[] category = { menuBO.getId().toString(), menuBO.getName() };
				menuList.add(category);
			} else {
				for (PortletMenuBO subBO : subBOs) {
					List<PortletMenuBO> bos = subBO.getItems();
					if (CollectionUtils.isEmpty(bos) || bos.get(0).getUrl() == null) {
						continue;
					}
					String[] category = { subBO.getId().toString(), subBO.getName() };
					menuList.add(category);
				}
			}
		}
		return menuList;
	}
}
