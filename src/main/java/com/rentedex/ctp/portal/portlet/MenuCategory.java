/*
 * Exposes business menus as portlet categories. selectPortletCategorys walks the business menus
 * held by the injected MenuConstants and builds id/name pairs, and getSubCategory wraps those
 * pairs in a SubCategory. A top menu whose first child carries a URL becomes one category;
 * otherwise each of its children whose own first child carries a URL becomes one. menuConstants
 * must be set before either call.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.portlet.manager.BaseAbstractPortletCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

	/** the category the business menus' layouts carry (MenuCategoryUtil: menu id|sub-category|BusinessAppCategory) */
	public String getCategoryId() {
		return "BusinessAppCategory";
	}

	/** the business menus holding layouts, as selectPortletCategorys lists them */
	public SubCategory getSubCategory(Map<String, Object> param) {
		SubCategory sub = new SubCategory();
		try {
			List<String[]> categorys = selectPortletCategorys();
			// A null result means there are no business menus, and sub then keeps whatever
			// sub-categories it starts with.
			if (categorys != null) {
				sub.setSubCategorys(categorys);
			}
		} catch (BusinessException e) {
			// Wraps the checked exception so that callers see an unchecked one.
			throw new IllegalStateException(e);
		}
		return sub;
	}

	public List<String[]> selectPortletCategorys() throws BusinessException {
		List<String[]> menuList = new ArrayList<String[]>();
		List<PortletMenuBO> businessMenus = menuConstants.getBusinessMenus();
		if (CollectionUtils.isEmpty(businessMenus)) {
			return null;
		}
		for (PortletMenuBO menuBO : businessMenus) {
			List<PortletMenuBO> subBOs = menuBO.getItems();
			// Only the first child's URL is tested: menu A with items [X(url), Y(no url)] yields
			// just the pair for A.
			if (CollectionUtils.isNotEmpty(subBOs) && subBOs.get(0).getUrl() != null) {
				String[] category = { menuBO.getId().toString(), menuBO.getName() };
				menuList.add(category);
			} else {
				for (PortletMenuBO subBO : subBOs) {
					List<PortletMenuBO> bos = subBO.getItems();
					// A second-level menu with no children, or whose first child lacks a URL, adds
					// no category.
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
