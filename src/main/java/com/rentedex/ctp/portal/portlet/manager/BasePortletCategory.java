/*
 * Declares what a portlet category provides: its id, name and order, a usage check, its
 * subcategory, the layouts for a subcategory key, single portlet properties and unread tip counts.
 * It also covers per-user mobile portlets grouped under string keys, and a batch authorization
 * check that takes the customize-menu parameter and returns layouts keyed by string.
 */
package com.rentedex.ctp.portal.portlet.manager;

import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.SubCategory;
import com.rentedex.ctp.portal.space.bo.PortalCustomizeMenuParam;

import java.util.List;
import java.util.Map;

public interface BasePortletCategory{
	
	public String getCategoryId();

	public String getCategoryName();

	public Integer getCategoryOrder();

	public boolean isAllowUsed(Map<String,Object> param);

	public SubCategory getSubCategory(Map<String, Object> param);

	public List<ImagePortletLayout> getPortletDeskDatas(
			String subCategoryKey, Map<String, Object> param);
	
	// 获取栏目相关具体属性
	public ImagePortletLayout getPortletProperty(Map<String, Object> param);
	//桌面栏目上的未读数字提醒，由应用给出取数字的方法。
	public int getPortletTipNumber(String subCategoryKey);
	
	public int getPortletTipNumber(Map<String, Object> param);
	
	//获取移动端栏目数据
	public Map<String, List<ImagePortletLayout>> getMobilePortlets(String userId);
	
	public Map<String, ImagePortletLayout> doBatchAuthCheck(PortalCustomizeMenuParam authParam);
	
}
