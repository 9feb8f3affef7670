/*
 * Reads a space's permission records through the DAO and checks them with a direct query.
 * selectSecurityBOBySpaceId splits the records by security type: type 0 goes to the share group
 * and any other type to the manage group. Each group is built as comma-joined
 * "entityType|entityId" tokens, then turned by Functions into a value string and a display text.
 * isExitInSecurity asks whether any of the given entities has a record for the space.
 */
package com.rentedex.ctp.portal.space.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;
import com.rentedex.ctp.portal.space.dao.SpaceSecurityDao;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.PageContext;

import org.springframework.util.CollectionUtils;

public class SpaceSecurityManagerImpl implements SpaceSecurityManager {

	private SpaceSecurityDao spaceSecurityDao;

	public void setSpaceSecurityDao(SpaceSecurityDao spaceSecurityDao) {
		this.spaceSecurityDao = spaceSecurityDao;
	}

	public void deleteSecurityBySpaceId(long id) {
		spaceSecurityDao.deleteSecurityBySpaceId(id);

	}

	public List selectSecurityBySpaceId(long id) {
		return spaceSecurityDao.selectSecurityBySpaceId(id);
	}

	/**
	 * Always returns four strings in this order: share value, share text, manage value, manage
	 * text. With no records all four are empty, so callers can still read positions 0 to 3.
	 */
	@CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.AccountAdministrator,OrgConstants.Role_NAME.GroupAdmin,OrgConstants.Role_NAME.NULL})
	public List<String> selectSecurityBOBySpaceId(final Long id) throws BusinessException {
		List<String> params = new ArrayList<String>();
		List<PortalSpaceSecurity> ss = this.selectSecurityBySpaceId(id);
		if (CollectionUtils.isEmpty(ss)) {
			params.add("");
			params.add("");
			params.add("");
			params.add("");
			return params;
		}
		String canshareText = "";
		String canshareValue = "";
		String canmanageText = "";
		String canmanageValue = "";

		StringBuilder canshareParam = new StringBuilder();
		StringBuilder canmanageParam = new StringBuilder();

		for (PortalSpaceSecurity sec : ss) {
			// For example, entity type T and id 5 give the token T|5, and two share records give
			// "T|5,T|6," before trimming.
			String param = sec.getEntityType() + "|" + sec.getEntityId();
			if (sec.getSecurityType() == 0) {
				canshareParam.append(param).append(",");
			} else {
				canmanageParam.append(param).append(",");
			}
		}

		//去除最后的逗号分隔符
		if (canshareParam.length() > 0) {
			// This checks for an empty builder first, because deleteCharAt(-1) would throw
			// StringIndexOutOfBoundsException.
			canshareParam = canshareParam.deleteCharAt(canshareParam.length() - 1);
		}
		if (canmanageParam.length() > 0) {
			canmanageParam = canmanageParam.deleteCharAt(canmanageParam.length() - 1);
		}

		canshareValue = Functions.parseElements(canshareParam.toString());
		canshareText = Functions.showOrgEntities(canshareParam.toString(), (PageContext) null);
		canmanageValue = Functions.parseElements(canmanageParam.toString());
		canmanageText = Functions.showOrgEntities(canmanageParam.toString(), (PageContext) null);

        params.add(canshareValue);
        params.add(canshareText);
        params.add(canmanageValue);
        params.add(canmanageText);

		return params;
	}

	public boolean isExitInSecurity(Long spaceId, List<Long> entityIds) throws BusinessException {
		//通过实体类拼SQL语句
		final String sql = " from PortalSpaceSecurity where spaceId = :spaceId and entityId in ( :entityIds )";
		

		// An empty or null id list returns false before any query is built, so the IN clause is
		// never empty.
		if (CollectionUtils.isEmpty(entityIds)) {
			return false;
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("spaceId", spaceId);
		map.put("entityIds", entityIds);
		
		List<PortalSpaceSecurity> list = DBAgent.find(sql, map);

		// Any matching row is enough to return true; the row count and contents are not used.
		if (CollectionUtils.isEmpty(list)){
			return false;
		} else {
			return true;
		}
	}
	
}
