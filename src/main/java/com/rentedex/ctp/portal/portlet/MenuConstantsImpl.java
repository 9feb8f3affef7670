/*
 * Builds the current user's business menus as top-level entries with nested items. It indexes the
 * cached menus flagged ext21 = 1 by path. Each menu the user holds has its path cut into growing
 * prefixes, and each prefix found is attached under the one before it. Top-level entries left
 * without items are dropped. The manager and cache come in through setters.
 */
package com.rentedex.ctp.portal.portlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.dao.PrivilegeCache;
import com.rentedex.ctp.privilege.manager.PrivilegeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

public class MenuConstantsImpl implements MenuConstants {

	private final static Logger LOGGER = Logger
			.getLogger(MenuConstantsImpl.class);

	private PrivilegeManager privilegeManager;
	private PrivilegeCache privilegeCache;

	public void setPrivilegeManager(PrivilegeManager privilegeManager) {
		this.privilegeManager = privilegeManager;
	}

	public void setPrivilegeCache(PrivilegeCache privilegeCache) {
		this.privilegeCache = privilegeCache;
	}

	@Override
	public List<PortletMenuBO> getBusinessMenus() {
		final User user = AppContext.getCurrentUser();
		final Long userId = user.getId();
		final Long accountId = user.getLoginAccount();

		List<PortletMenuBO> menus = new ArrayList<PortletMenuBO>();
		// 用户拥有的所有菜单
		List<PrivMenuBO> curMenus = new ArrayList<PrivMenuBO>();
		try {
			// On failure the error is only logged and curMenus stays empty, so the method returns
			// an empty list.
			curMenus = privilegeManager.getMenusOfMember(userId, accountId);
		} catch (BusinessException e) {
			LOGGER.error(e);
		}
		// 所有菜单项
		List<PrivMenuBO> allMenus = privilegeCache.getAllMenu();
		Map<String, PortletMenuBO> allMenuMap = new HashMap<String, PortletMenuBO>();
		for (PrivMenuBO pm : allMenus) {
			// Fresh PortletMenuBO objects are made on each call, so the addItem calls below never
			// touch the cached menus.
			if (pm.getExt21() != null && 1L == pm.getExt21().longValue()) {
				PortletMenuBO mbo = new PortletMenuBO(pm);
				mbo.setMenuType(pm.getExt12() == null ? "" : pm.getExt12().toString());
				mbo.setUrl(pm.getResourceNavurl());
				mbo.setResourceCode(pm.getResourceCode());
				allMenuMap.put(pm.getPath(), mbo);
			}
		}

		List<Long> menuIds = new ArrayList<Long>();
		for (PrivMenuBO pm : curMenus) {
			// 父节点数量 三级或四级
			String path = pm.getPath();
			int level = path.length();
			// ext2 acts as the path's depth and level / ext2 as the segment width. Example: a
			// 9-character path with ext2 = 3 gives 3, so i = 3 and sub = 3, and the prefixes are
			// 3, 6 and 9 characters long. For 12 characters with ext2 = 3, sub = 4 and i = 3. A
			// non-numeric ext2 throws NumberFormatException out of the method.
			int ext2 = Integer.parseInt(pm.getExt2());
			int i = 1;
			int sub = 3;
			if ((level / ext2) == 4) {
				i = level / 4;
				sub = 4;
			}
			if ((level / ext2) == 3) {
				i = level / 3;
				sub = 3;
			}

			PortletMenuBO prt = null;
			for (int j = 1; j <= i; j++) {
				String pPath = path.substring(0, j * sub);
				PortletMenuBO tmp = allMenuMap.get(pPath);
				// A missing or unflagged prefix stops the descent, so deeper levels of that path
				// are never attached.
				if (tmp == null) {
					break;
				}
				if (j == 1) {
					// The map returns the same object for a path, so contains keeps each top-level
					// menu once.
					if (!menus.contains(tmp)) {
						menus.add(tmp);
						menuIds.add(tmp.getId());
					}
				} else {
					if (!prt.containsItem(tmp)) {
						prt.addItem(tmp);
					}
				}
				prt = tmp;
			}
		}

		// 过滤没有项的菜单
		List<PortletMenuBO> hasItemMenus = new ArrayList<PortletMenuBO>();
		for (PortletMenuBO mb : menus) {
			// A top-level menu is kept only if some deeper prefix was attached to it.
			if (CollectionUtils.isNotEmpty(mb.getItems())) {
				hasItemMenus.add(mb);
			}
		}
		return hasItemMenus;
	}

}
