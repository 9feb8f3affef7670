/*
 * Reads and writes PortalSetSecurity rows through DBAgent using HQL with named parameters. Rows
 * are saved as a batch, deleted or listed by portal id, or listed by a set of entity ids. For the
 * entity-id lookup, PortalCommonUtil.getHqlByRecursion writes the condition text into a
 * StringBuilder and the bound values into a parameter map. Both are then used to build and run the
 * query.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalSetSecurity;
import com.rentedex.ctp.portal.util.PortalCommonUtil;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title       : PortalSetSecurityDaoImpl</p>
 */
public class PortalSetSecurityDaoImpl implements PortalSetSecurityDao {
	/**
	 * 保存
	 * @param portalSetSecuritys
	 * @throws BusinessException
	 */
	@Override
	public void saveSecuritys(List<PortalSetSecurity> portalSetSecuritys) throws BusinessException {
		// The whole list goes to DBAgent.saveAll in one call, so the caller builds and fills every
		// PortalSetSecurity beforehand.
		DBAgent.saveAll(portalSetSecuritys);
	}
	
	/**
	 * 根据Portalid删除
	 * @param portalId
	 * @throws BusinessException
	 */
	@Override
	public void deleteSecurityByPortalId(Long portalId) throws BusinessException {
		// A bulk HQL delete removes every security row with this portalId in one statement.
		String hql = "delete from PortalSetSecurity where portalId=:portalId";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("portalId", portalId);
		DBAgent.bulkUpdate(hql, map);
	}
	
	/**
	 * 根据PortalId查询
	 * @param portalId
	 * @return List<PortalSetSecurity>
	 * @throws BusinessException
	 */
	@Override
	public List<PortalSetSecurity> getSecurityByPortalId(Long portalId) throws BusinessException {
		Map<String, Long> params = new HashMap<String, Long>();
		params.put("portalId", portalId);
		return DBAgent.find("from PortalSetSecurity where portalId = :portalId", params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSetSecurity> getPortalSetSecurityListByDomainIds(List<Long> domainIds)
			throws BusinessException {
		String pssSql = " from PortalSetSecurity pss ";
		Map<String,Object> params = new HashMap<String,Object>();
		StringBuilder sb = new StringBuilder();
		// The helper fills sb with a condition on pss.entityId for the given domainIds and adds
		// the values it binds to params. Both are read back below, so they must start empty here.
		PortalCommonUtil.getHqlByRecursion(domainIds,"domainIds", "pss.entityId", sb, params, 0);
		String domainIdsSql = sb.toString();
		// When no condition was produced, no PortalSetSecurity row matches and none is returned.
		if(Strings.isNotBlank(domainIdsSql)) {
			// The generated condition is wrapped in parentheses so it stays one group after
			// "where".
			pssSql += " where (" + domainIdsSql + " ) ";
		} else {
			return new ArrayList<PortalSetSecurity>();
		}
		// params holds exactly the names the helper wrote into the condition, so the two stay
		// matched.
		return DBAgent.find(pssSql, params);
	}
}
