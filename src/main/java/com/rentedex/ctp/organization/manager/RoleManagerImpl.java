package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.dao.OrgDao;
import com.rentedex.ctp.organization.po.OrgRole;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Role administration (Spring bean roleManager): roles live in ORG_ROLE, their holders are
 * Member_Role relations written through OrgManagerDirect.
 */
public class RoleManagerImpl implements RoleManager {

	private OrgDao orgDao;
	private OrgManager orgManager;
	private OrgManagerDirect orgManagerDirect;

	public void setOrgDao(OrgDao orgDao) {
		this.orgDao = orgDao;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
		this.orgManagerDirect = orgManagerDirect;
	}

	public V3xOrgRole findById(Long id) throws BusinessException {
		return orgManager.getRoleById(id);
	}

	/** Another role of the same account has the name. */
	public boolean checkDulipName(V3xOrgRole role) throws BusinessException {
		for (V3xOrgRole r : orgManager.getAllRoles(role.getOrgAccountId())) {
			if (r.getName().equals(role.getName()) && !r.getId().equals(role.getId())) {
				return true;
			}
		}
		return false;
	}

	/** Another role of the same account has the code. */
	public boolean checkDulipCode(V3xOrgRole role) throws BusinessException {
		for (V3xOrgRole r : orgManager.getAllRoles(role.getOrgAccountId())) {
			if (role.getCode() != null && role.getCode().equals(r.getCode()) && !r.getId().equals(role.getId())) {
				return true;
			}
		}
		return false;
	}

	/** A role added to the group is copied to every account that has no role of that name. */
	public void SycGroupRoleAdd(V3xOrgRole role) throws BusinessException {
		if (!OrgConstants.GROUPID.equals(role.getOrgAccountId())) {
			return;
		}
		List<OrgRole> copies = new ArrayList<OrgRole>();
		for (V3xOrgAccount a : orgManager.getAllAccounts()) {
			if (a.isGroup() || a.getId().equals(role.getOrgAccountId())) {
				continue;
			}
			boolean exists = false;
			for (V3xOrgRole r : orgManager.getAllRoles(a.getId())) {
				exists |= r.getName().equals(role.getName());
			}
			if (!exists) {
				OrgRole po = role.toPO();
				po.setId(null);
				po.setIdIfNew();
				po.setOrgAccountId(a.getId());
				copies.add(po);
			}
		}
		orgDao.insertOrgRole(copies);
	}

	private void setEnabled(Long[] ids, boolean enabled) throws BusinessException {
		for (Long id : ids) {
			OrgRole po = orgDao.get(OrgRole.class, id);
			if (po != null) {
				po.setEnabled(enabled);
				orgDao.update(po);
			}
		}
	}

	public void enableRole(Long[] ids) throws BusinessException {
		setEnabled(ids, true);
	}

	public void disenableRole(Long[] ids) throws BusinessException {
		setEnabled(ids, false);
	}

	/** Marks the roles deleted and takes them from all holders. */
	public void deleteRole(Long[] ids) throws BusinessException {
		for (Long id : ids) {
			OrgRole po = orgDao.get(OrgRole.class, id);
			if (po != null) {
				po.setDeleted(true);
				orgDao.update(po);
				orgManagerDirect.deleteRole2Entity(id, null, null);
			}
		}
	}

	/**
	 * Sets the holders of the role in a unit: entities is "Type|id,Type|id^unitId" (the unit after
	 * "^"; without it, the role's account). The former holders in that unit lose the role.
	 */
	public void batchRole2Entity(Long roleId, String entities) throws BusinessException {
		String[] parts = entities == null ? new String[] { "" } : entities.split("\\^", -1);
		V3xOrgRole role = orgManager.getRoleById(roleId);
		Long unitId = parts.length > 1 && parts[1].trim().length() > 0 ? Long.valueOf(parts[1].trim()) : role == null ? null : role.getOrgAccountId();
		orgManagerDirect.deleteRole2Entity(roleId, unitId, null);
		for (String s : parts[0].split(",")) {
			V3xOrgEntity e = s.trim().length() == 0 ? null : orgManager.getEntity(s.trim());
			if (e != null) {
				orgManagerDirect.addRole2Entity(roleId, unitId, e);
			}
		}
	}

	/** Gives the role to the entities ("Type|id,Type|id"), each in its own account. */
	public void batchRole2EntityToEntAccount(Long roleId, String entities) throws BusinessException {
		for (String s : entities == null ? new String[0] : entities.split(",")) {
			V3xOrgEntity e = s.trim().length() == 0 ? null : orgManager.getEntity(s.trim());
			if (e != null) {
				Long unit = e instanceof V3xOrgUnit && e instanceof V3xOrgAccount ? e.getId() : e.getOrgAccountId();
				orgManagerDirect.addRole2Entity(roleId, unit, e);
			}
		}
	}

	/** Takes the role of the name in the account from the entity ("Type|id"). */
	public void delRole2Entity(String roleName, Long accountId, String entity) throws BusinessException {
		V3xOrgRole role = orgManager.getRoleByName(roleName, accountId);
		V3xOrgEntity e = orgManager.getEntity(entity);
		if (role == null || e == null) {
			return;
		}
		EnumMap<OrgConstants.RelationshipObjectiveName, Object> o = new EnumMap<OrgConstants.RelationshipObjectiveName, Object>(
				OrgConstants.RelationshipObjectiveName.class);
		o.put(OrgConstants.RelationshipObjectiveName.objective1Id, role.getId());
		orgDao.deleteOrgRelationshipPO(OrgConstants.RelationshipType.Member_Role.name(), e.getId(), accountId, o);
	}
}
