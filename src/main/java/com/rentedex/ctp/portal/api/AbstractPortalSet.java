/*
 * Supplies defaults for every PortalSetInterface method, so a subclass overrides only what it
 * needs: portal type "0" and null for all other results.
 */
package com.rentedex.ctp.portal.api;

import com.rentedex.ctp.login.bo.MenuBO;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;

import java.util.List;

/**
 * 门户自定义栏目接口默认实现.
 */
public abstract class AbstractPortalSet implements PortalSetInterface {
	
	@Override public String getPortalType() {
		return "0";
	}

	/**
	 * This gives null rather than an empty array, so any caller must check for null before reading
	 * the result.
	 */
	@Override public String[] getUseAuthArr(String id) {
		return null;
	}

	@Override public String[] getManageAuthArr(String id) {
		return null;
	}

	@Override public List<MenuBO> getMenus(String portalId) {
		return null;
	}

	@Override public String getUrl(String portalId) {
		return null;
	}

	@Override
	public List<PortalNavBo> getPortalNavOptional() {
		return null;
	}

	@Override public String getNavSelectCategoryName() {
		return null;
	}

	@Override public List<PortalNavBo> getAllMobilePortalNav() {
		return null;
	}
}
