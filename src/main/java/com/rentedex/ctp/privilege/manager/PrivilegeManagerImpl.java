package com.rentedex.ctp.privilege.manager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.authenticate.domain.UserPrivilegeCheck;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.organization.bo.MemberRole;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.organization.manager.RoleManager;
import com.rentedex.ctp.organization.po.OrgRole;
import com.rentedex.ctp.portal.manager.PortalManager;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.po.PrivMenu;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

/**
 * The menus (priv_menu) granted to roles (priv_role_menu), and through the roles to members.
 */
public class PrivilegeManagerImpl implements PrivilegeManager, MenuManager, UserPrivilegeCheck {

	private OrgManager orgManager;
	private OrgManagerDirect orgManagerDirect;
	private RoleManager roleManager;

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
		this.orgManagerDirect = orgManagerDirect;
	}

	public void setRoleManager(RoleManager roleManager) {
		this.roleManager = roleManager;
	}

	@Override
	public List<PrivMenuBO> getListByRole(Long[] roleIds) throws BusinessException {
		List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();
		if (roleIds == null || roleIds.length == 0) {
			return result;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("roles", Arrays.asList(roleIds));
		List<Long> ids = new ArrayList<Long>();
		try (JDBCAgent agent = new JDBCAgent()) {
			for (Map<String, Object> row : agent.findNamedSql("select distinct menu_id from priv_role_menu where role_id in (:roles)", params)) {
				ids.add(((Number) row.get("menu_id")).longValue());
			}
		} catch (SQLException e) {
			throw new BusinessException(e);
		}
		if (ids.isEmpty()) {
			return result;
		}
		params.clear();
		params.put("ids", ids);
		for (Object menu : DBAgent.find("from PrivMenu m where m.id in (:ids) order by m.path", params)) {
			PrivMenuBO bo = new PrivMenuBO();
			BeanUtils.copyProperties(menu, bo);
			result.add(bo);
		}
		return result;
	}

	@Override
	public Map<Long, PrivMenuBO> getByMember0(Long memberId, Long accountId) throws BusinessException {
		List<Long> roles = new ArrayList<Long>();
		for (MemberRole r : orgManager.getMemberRoles(memberId, accountId)) {
			roles.add(r.getRole().getId());
		}
		Map<Long, PrivMenuBO> result = new LinkedHashMap<Long, PrivMenuBO>();
		for (PrivMenuBO menu : getListByRole(roles.toArray(new Long[roles.size()]))) {
			result.put(menu.getId(), menu);
		}
		return result;
	}

	@Override
	public List<PrivMenuBO> getMenusOfMember(Long memberId, Long accountId) throws BusinessException {
		return new ArrayList<PrivMenuBO>(getByMember0(memberId, accountId).values());
	}

	@Override
	public void insertMenus(List<PrivMenuBO> menus, V3xOrgRole role, String authorities) throws BusinessException {
		insertMenus(menus, role, authorities, false);
	}

	@Override
	public void insertMenus(List<PrivMenuBO> menus, V3xOrgRole role, String authorities, boolean isUpdate) throws BusinessException {
		try (JDBCAgent agent = new JDBCAgent()) {
			for (PrivMenuBO bo : menus) {
				PrivMenu menu = new PrivMenu();
				BeanUtils.copyProperties(bo, menu);
				if (menu.getId() == null) {
					menu.setId(UUIDLong.longUUID());
					bo.setId(menu.getId());
				}
				if (isUpdate && DBAgent.get(PrivMenu.class, menu.getId()) != null) {
					DBAgent.merge(menu);
				} else {
					DBAgent.save(menu);
				}
				if (role != null) {
					agent.execute("delete from priv_role_menu where role_id = ? and menu_id = ?", role.getId(), menu.getId());
					agent.execute("insert into priv_role_menu (role_id, menu_id) values (?, ?)", role.getId(), menu.getId());
				}
			}
		} catch (SQLException e) {
			throw new BusinessException(e);
		}
		// the callers hand a role they build (or read) and never store: it is kept here, again when a re-grant deleted it
		if (role != null && role.getOrgAccountId() == null) {
			role.setOrgAccountId(AppContext.currentAccountId());
		}
		if (role != null && DBAgent.get(OrgRole.class, role.getId()) == null) {
			orgManagerDirect.addRole(role);
		} else if (role != null) {
			DBAgent.merge(role.toPO());
		}
		if (role != null && Strings.isNotBlank(authorities)) {
			// the business roles are held by each entity in its own unit, as the business imports grant them
			roleManager.batchRole2EntityToEntAccount(role.getId(), authorities);
		}
	}

	@Override
	public List<PrivMenuBO> getAllUseAbleMenus() throws BusinessException {
		List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();
		for (Object menu : DBAgent.find("from PrivMenu m order by m.path")) {
			PrivMenuBO bo = new PrivMenuBO();
			BeanUtils.copyProperties(menu, bo);
			result.add(bo);
		}
		return result;
	}

	/**
	 * Adds the menu menuId to the menu order each member of authorities has saved for his unit (the customization
	 * "menu_order", PortalManager.saveCustomMemberMenu); a member who saved none sees his granted menus as they are.
	 */
	@Override
	public void insertCustomizeMenus(String authorities, Long menuId) throws BusinessException {
		PortalManager portalManager = (PortalManager) AppContext.getBean("portalManager");
		List<String> menuIds = Collections.singletonList(String.valueOf(menuId));
		for (V3xOrgMember member : orgManager.getMembersByTypeAndIds(authorities)) {
			portalManager.saveCustomMemberMenu(member.getId(), member.getOrgAccountId(), menuIds);
		}
	}

	/** The menu menuId and the menus below it (its path as prefix, or its id as parent), with their grants. */
	@Override
	public void cleanFormPrivData(Long menuId) throws BusinessException {
		PrivMenu menu = DBAgent.get(PrivMenu.class, menuId);
		List<Long> ids = new ArrayList<Long>();
		ids.add(menuId);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", menuId);
		StringBuilder hql = new StringBuilder("select m.id from PrivMenu m where m.parentId = :id");
		if (menu != null && Strings.isNotBlank(menu.getPath())) {
			hql.append(" or m.path like :path");
			params.put("path", menu.getPath() + "%");
		}
		for (Object id : DBAgent.find(hql.toString(), params)) {
			if (!ids.contains(id)) {
				ids.add((Long) id);
			}
		}
		try (JDBCAgent agent = new JDBCAgent()) {
			for (Long id : ids) {
				agent.execute("delete from priv_role_menu where menu_id = ?", id);
			}
		} catch (SQLException e) {
			throw new BusinessException(e);
		}
		params.clear();
		params.put("ids", ids);
		DBAgent.bulkUpdate("delete from PrivMenu m where m.id in (:ids)", params);
	}

	/** Whether a menu granted to the current member carries this resource code. */
	@Override
	public boolean hasMenuCode(String code) throws BusinessException {
		User user = AppContext.getCurrentUser();
		if (user == null || code == null) {
			return false;
		}
		for (PrivMenuBO menu : getMenusOfMember(user.getId(), user.getLoginAccount())) {
			if (code.equals(menu.getResourceCode())) {
				return true;
			}
		}
		return false;
	}
}
