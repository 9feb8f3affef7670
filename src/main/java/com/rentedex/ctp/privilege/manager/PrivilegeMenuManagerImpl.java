package com.rentedex.ctp.privilege.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.po.PrivMenu;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeanUtils;

/**
 * 菜单 (priv_menu)，经 DBAgent 读取。菜单的 path 由各级的编码相连而成，ext2 是菜单的级数。
 * 按角色、人员取菜单经 PrivilegeManager (角色与菜单的关系 priv_role_menu)。
 */
public class PrivilegeMenuManagerImpl implements PrivilegeMenuManager, MenuCacheManager {

	private static PrivMenuBO toBO(PrivMenu menu) {
		if (menu == null) {
			return null;
		}
		PrivMenuBO bo = new PrivMenuBO();
		BeanUtils.copyProperties(menu, bo);
		return bo;
	}

	@Override
	public PrivMenuBO findById(Long menuId) throws BusinessException {
		return toBO(DBAgent.get(PrivMenu.class, menuId));
	}

	/** 属性等于给定值的菜单，按 path 排序 */
	@Override
	public List<PrivMenuBO> findMenus(Map<String, Object> conditions) throws BusinessException {
		StringBuilder hql = new StringBuilder("from PrivMenu m where 1 = 1");
		Map<String, Object> params = new HashMap<String, Object>();
		if (conditions != null) {
			int i = 0;
			for (Map.Entry<String, Object> c : conditions.entrySet()) {
				hql.append(" and m.").append(c.getKey()).append(" = :p").append(i);
				params.put("p" + i++, c.getValue());
			}
		}
		hql.append(" order by m.path");
		List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();
		for (Object menu : DBAgent.find(hql.toString(), params)) {
			result.add(toBO((PrivMenu) menu));
		}
		return result;
	}

	/**
	 * 该级 (ext2) 的下一个空闲 path：给了 parentPath 时在它下面。该级已有菜单时把其中最大的 path
	 * 的最后一段加一 (位数不变)；没有时在 parentPath 后接 1，段宽取自 parentPath 或已有的菜单
	 * (path 长度 / 级数)，都没有时为 4 位。
	 */
	@Override
	public String getMaxPath(String parentPath, Integer level) throws BusinessException {
		String parent = parentPath == null ? "" : parentPath;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("level", String.valueOf(level));
		params.put("parent", parent + "%");
		List<String> max = DBAgent.find("select max(m.path) from PrivMenu m where m.ext2 = :level and m.path like :parent", params);
		if (!max.isEmpty() && max.get(0) != null) {
			String last = max.get(0);
			String next = String.valueOf(Long.parseLong(last.substring(parent.length())) + 1);
			return parent + String.format("%" + (last.length() - parent.length()) + "s", next).replace(' ', '0');
		}
		int width = 4;
		if (parent.length() > 0 && level > 1) {
			width = parent.length() / (level - 1);
		} else {
			List<PrivMenu> any = DBAgent.find("from PrivMenu m where m.ext2 is not null and m.path is not null");
			if (!any.isEmpty()) {
				width = any.get(0).getPath().length() / Integer.parseInt(any.get(0).getExt2());
			}
		}
		return parent + String.format("%" + width + "s", "1").replace(' ', '0');
	}

	/** 该级 (ext2) 菜单中还没有这个 path 时为 true，即这个 path 可以用 */
	@Override
	public Boolean verifyPath(String path, Integer level) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("level", String.valueOf(level));
		params.put("path", path);
		return !DBAgent.exists("select m.id from PrivMenu m where m.ext2 = :level and m.path = :path", params);
	}

	/** 授予这些角色的菜单 (priv_role_menu)；业务配置的角色 id 即其菜单 id */
	@Override
	public List<PrivMenuBO> getListByRole(Long[] roleIds) throws BusinessException {
		return ((MenuManager) AppContext.getBean("privilegeManager")).getListByRole(roleIds);
	}

	@Override
	public List<PrivMenuBO> getListByRole(Long[] roleIds, Long parentMenuId) throws BusinessException {
		List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();
		for (PrivMenuBO menu : getListByRole(roleIds)) {
			if (parentMenuId != null && parentMenuId.equals(menu.getParentId())) {
				result.add(menu);
			}
		}
		return result;
	}

	/**
	 * 人员在单位中可用的菜单 (PrivilegeManager.getMenusOfMember) 中属于业务配置 (CtpBizConfig) 的：
	 * 业务的菜单 (menuId) 和授予业务角色 (id 同菜单) 的菜单。
	 */
	@Override
	public List<PrivMenuBO> getBusinessMenuByMember(Long memberId, Long accountId) throws BusinessException {
		List<Long> bizMenuIds = bizMenuIds();
		Set<Long> ids = new HashSet<Long>(bizMenuIds);
		if (!bizMenuIds.isEmpty()) {
			for (PrivMenuBO menu : getListByRole(bizMenuIds.toArray(new Long[bizMenuIds.size()]))) {
				ids.add(menu.getId());
			}
		}
		List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();
		for (PrivMenuBO menu : privilegeManager().getMenusOfMember(memberId, accountId)) {
			if (ids.contains(menu.getId())) {
				result.add(menu);
			}
		}
		return result;
	}

	/** 所有业务配置的菜单 (第一级) */
	@Override
	public Set<PrivMenuBO> getAllBusinessMenusFirstLevel() throws BusinessException {
		Set<PrivMenuBO> result = new LinkedHashSet<PrivMenuBO>();
		for (Long id : bizMenuIds()) {
			PrivMenuBO menu = findById(id);
			if (menu != null) {
				result.add(menu);
			}
		}
		return result;
	}

	@Override
	public Set<PrivMenuBO> getMemberBusinessMenusFirstLevel(String menuName) throws BusinessException {
		User user = AppContext.getCurrentUser();
		List<Long> bizMenuIds = bizMenuIds();
		Set<PrivMenuBO> result = new LinkedHashSet<PrivMenuBO>();
		for (PrivMenuBO menu : getBusinessMenuByMember(user.getId(), user.getLoginAccount())) {
			if (bizMenuIds.contains(menu.getId()) && (Strings.isBlank(menuName) || (menu.getName() != null && menu.getName().contains(menuName)))) {
				result.add(menu);
			}
		}
		return result;
	}

	private static List<Long> bizMenuIds() {
		return DBAgent.find("select c.menuId from CtpBizConfig c where c.menuId is not null");
	}

	private static PrivilegeManager privilegeManager() {
		return (PrivilegeManager) AppContext.getBean("privilegeManager");
	}

	/**
	 * 业务配置、菜单排序保存后更新缓存中的菜单 (BusinessManagerImpl、PortalSYSMenuManagerImpl 调用；作为 menuCacheManager
	 * 由报表模板、业务地图、表单升级调用)：这里的菜单
	 * 每次都从 priv_menu 读，没有缓存，保存后即已是新的，没有要重读的。
	 */
	@Override
	public void updateBiz() {
	}

}
