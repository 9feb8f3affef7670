/*
 * Stores and queries portal records (PortalSet) through DBAgent HQL strings with named parameters,
 * together with their PortalSetSecurity grants and PortalRelationShip links. Deleting a portal
 * through deletePortalSet keeps the row and sets isdelete to 1, and most reads filter such rows
 * out with isdelete != 1 or isdelete = 0. Visibility is worked out from the current user in
 * AppContext. Admins are matched on the entityId and accountId of the portal. Other users reach
 * portals only through a PortalSetSecurity join whose entityId condition
 * PortalCommonUtil.getHqlByRecursion builds from a list of domain ids, receiving the same
 * parameter map. save and deletePortalSet fire ModifyPortalEvent or DeletePortalEvent after the
 * database write.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.event.DeletePortalEvent;
import com.rentedex.ctp.portal.event.ModifyPortalEvent;
import com.rentedex.ctp.portal.po.PortalRelationShip;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSetSecurity;
import com.rentedex.ctp.portal.util.PortalCommonUtil;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalSetDaoImpl implements PortalSetDao {
	/**
	 * Set through setOrgManager; findPortalByUser and findPortalByMemberId use it to load the
	 * member and resolve domain ids, so it must be set before they run.
	 */
	private OrgManager orgManager;

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	/**
	 * 修改或保存PortalSet
	 * 
	 * @param portal
	 */
	@Override
	public void save(PortalSet portal) throws BusinessException {
		// The event is built first but fired only after saveOrUpdate returns, so a failing write
		// throws before any listener is told.
		ModifyPortalEvent event = new ModifyPortalEvent(this);
		event.setPortalSet(portal);
		// Forcing isdelete to 0 means saving a previously deleted portal makes it visible again to
		// every query that filters on isdelete.
		portal.setIsdelete(0);// 标记为存在的状态
		DBAgent.saveOrUpdate(portal);
		EventDispatcher.fireEvent(event);
	}

	/**
	 * 查询门户空间
	 * 
	 * @param fi
	 * @throws BusinessException
	 */
	@Override
	public FlipInfo findPortals(FlipInfo fi, Map conditions) throws BusinessException {
		// With no paging info the first page of 15 rows is used; fi is handed to DBAgent.find and
		// returned as the result.
		if (fi == null) {
			fi = new FlipInfo(1, 15);
		}
		String spaceCategory = (String) conditions.get("spaceCategory");
		int portalType = 0;
		// portalType defaults to 0; going through toString lets callers pass either a number or a
		// numeric string, while a non-numeric value throws NumberFormatException.
		if (null != conditions.get("portalType")) {
			portalType = Integer.parseInt(conditions.get("portalType").toString());
		}

		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder sb = new StringBuilder();
		User currentUser = AppContext.getCurrentUser();
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		// Admins query PortalSet directly; everyone else sees only portals that have a
		// PortalSetSecurity row with securityType 1 naming their own user id.
		if (currentUser.isAdmin()) {
			sb.append("from PortalSet where isdelete != :isdelete");
			// Trace: a group admin takes the else branch and also gets rows with entityId and
			// accountId both 0; an admin in the group version who is not group admin gets only
			// their login account's rows; outside the group version an administrator or system
			// admin also gets the 0 rows, any other admin only their own.
			if (!currentUser.isGroupAdmin() // 单位 不是集团管理员或者单位管理员都要增加 空间类型过滤
					&& (isGroupVer || (!currentUser.isAdministrator() && !currentUser.isSystemAdmin()))) {
				params.put("entityId", currentUser.getLoginAccount());
				params.put("accountId", currentUser.getLoginAccount());
				sb.append(" and (entityId = :entityId and accountId=:accountId) ");
			} else {
				params.put("entityId", currentUser.getLoginAccount());
				params.put("accountId", currentUser.getLoginAccount());
				sb.append(
						" and ((entityId = :entityId and accountId=:accountId) or ( entityId=0 and accountId=0)) ");
			}
			// Both branches filter on the same portalType value; only the parameter name differs.
			if (portalType == 0) {
				sb.append(" and (portalType=:portalType1 )");
				params.put("portalType1", Integer.valueOf(portalType));
			} else {
				sb.append(" and portalType=:portalType ");
				params.put("portalType", Integer.valueOf(portalType));
			}

			sb.append(" order by sortId");
		} else {
			sb.append(
					" select ps from PortalSet ps,PortalSetSecurity pss  where ps.id = pss.portalId and pss.entityId=:entityId and pss.securityType=1 and ps.isdelete != :isdelete");
			params.put("entityId", AppContext.currentUserId());

			if (portalType == 0) {
				sb.append(" and (ps.portalType=:portalType1 )");
				params.put("portalType1", Integer.valueOf(portalType));
			} else {
				sb.append(" and ps.portalType=:portalType ");
				params.put("portalType", Integer.valueOf(portalType));
			}

			sb.append(" order by ps.sortId");
		}
		// Bound once here because both query strings refer to :isdelete.
		params.put("isdelete", Integer.valueOf(1));
		DBAgent.find(sb.toString(), params, fi);
		return fi;
	}

	@Override
	public FlipInfo findPortalByUser(FlipInfo fi, Map conditions) throws BusinessException {
		StringBuilder hql = new StringBuilder();
		// Matches portals joined to any security row whose entityId is among the member's domain
		// ids, limited to portals owned by the user, by the login account, or by the group.
		hql.append("select p from PortalSet p,PortalSetSecurity s where s.portalId=p.id and p.isdelete != :isdelete");
		// A missing securityType counts as "0", which adds no filter; only "1" restricts the join
		// to securityType 1.
		String securityType = conditions.get("securityType") == null ? "0" : conditions.get("securityType").toString();
		Map<String, Object> map = new HashMap<String, Object>();
		hql.append(
				" and ((p.entityId = :entityId and p.accountId=:accountId) or ( p.entityId = :entityId1 and p.accountId=:accountId1) or ( p.entityId = :entityId2 and p.accountId=:accountId2)) ");
		if ("1".equals(securityType)) {
			hql.append(" and s.securityType=:securityType ");
			map.put("securityType", Integer.valueOf(1));
		}
		long memberId = AppContext.currentUserId();
		V3xOrgMember member = orgManager.getMemberById(memberId);
		List<Long> domainIds = new ArrayList<Long>();
		// Internal members use every domain id they belong to; external members are limited to the
		// current account and the Member, Department and Team kinds.
		if (member.getIsInternal()) {
			domainIds = orgManager.getAllUserDomainIDs(memberId);
		} else {
			domainIds = orgManager.getUserDomainIDs(Long.valueOf(memberId), Long.valueOf(AppContext.currentAccountId()),
					new String[] { "Member", "Department", "Team" });
		}
		// The parameters the condition needs are put into map by this call, so map must be the one
		// later passed to DBAgent.find.
		String insql = PortalCommonUtil.getHqlByRecursion(domainIds, "domainIds", "s.entityId", new StringBuilder(), map,
				0);
		hql.append(" and " + insql);
		int portalType = 0;
		if (null != conditions.get("portalType")) {
			portalType = Integer.parseInt(conditions.get("portalType").toString());
		}
		// The type filter always applies, with 0 when none is given, and the order by closes the
		// HQL, so everything after this only binds parameters.
		hql.append(" and p.portalType=:portalType order by p.sortId");
		map.put("portalType", Integer.valueOf(portalType));
		User currentUser = AppContext.getCurrentUser();
		// The three owner pairs become (user id, login account), (login account, login account)
		// and (GROUPID, GROUPID).
		map.put("entityId", AppContext.currentUserId());
		map.put("accountId", currentUser.getLoginAccount());
		map.put("entityId1", currentUser.getLoginAccount());
		map.put("accountId1", currentUser.getLoginAccount());
		map.put("entityId2", OrgConstants.GROUPID);
		map.put("accountId2", OrgConstants.GROUPID);
		map.put("isdelete", Integer.valueOf(1));
		DBAgent.find(hql.toString(), map, fi);
		return fi;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSet> findPortalByMemberId(Long accountId, Integer portalType, Long memberId)
			throws BusinessException {
		StringBuilder hql = new StringBuilder();
		Map<String, Object> map = new HashMap<String, Object>();
		hql.append(
				"select p from PortalSet p,PortalSetSecurity s where s.portalId=p.id and p.isdelete != :isdelete ");
		map.put("isdelete", Integer.valueOf(1));
		// A null accountId adds no account restriction.
		if (accountId != null) {
			hql.append(" and p.accountId=:accountId");
			map.put("accountId", accountId);
		}
		hql.append(" and s.securityType=:securityType ");
		map.put("securityType", Integer.valueOf(1));
		// Domain ids come from the memberId argument, not the current user, and are resolved the
		// same way for internal and external members.
		List<Long> domainIds = orgManager.getAllUserDomainIDs(memberId);
		String insql = PortalCommonUtil.getHqlByRecursion(domainIds, "domainIds", "s.entityId", new StringBuilder(), map,
				0);
		hql.append(" and " + insql);
		// With a null portalType there is neither a type filter nor an order by, so row order is
		// left to the database.
		if (portalType != null) {
			hql.append(" and p.portalType=:portalType order by p.sortId");
			map.put("portalType", portalType);
		}
		return DBAgent.find(hql.toString(), map);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean canManagerPortal(Long portalId, Long userId, Long accountId) throws BusinessException {
		StringBuilder hql = new StringBuilder();
		// True when a non-deleted portal with this id has a securityType 1 security row naming
		// userId.
		hql.append(
				"select p.id from PortalSet p,PortalSetSecurity s where s.portalId=p.id and p.isdelete != :isdelete and s.portalId=:portalId and s.securityType=:securityType and s.entityId=:userId");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isdelete", Integer.valueOf(1));
		map.put("portalId", portalId);
		map.put("securityType", Integer.valueOf(1));
		map.put("userId", userId);
		return DBAgent.exists(hql.toString(), map);
	}

	@Override
	public PortalSet getPortalById(Long id) throws BusinessException {
		// Loads by primary key with no isdelete check, so a deleted portal is still returned.
		return DBAgent.get(PortalSet.class, id);
	}

	/**
	 * 获取最大的sortId
	 * 
	 * @param portalType
	 * @throws BusinessException
	 */
	@Override
	public Integer getMaxSort(Integer portalType) throws BusinessException {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("portalType", portalType);
		String hql = "select max(sortId) from PortalSet where portalType=:portalType";

		List<Integer> result = null;
		// max yields one row holding null when no portal has this type, mapped to 0; with sortIds
		// 3 and 7 the result is 7.
		result = DBAgent.find(hql, map);

		if (result != null && result.size() != 0) {
			Integer maxSort = result.get(0);
			if (maxSort == null) {
				return Integer.valueOf(0);
			}
			return maxSort;
		}

		return Integer.valueOf(0);
	}

	/**
	 * 删除门户
	 * 
	 * @param id
	 * @throws BusinessException
	 */
	@Override
	public void deletePortalSet(Long id) throws BusinessException {
		// The row is kept and only marked with isdelete 1; deletePortalSetByParentId is the method
		// that removes rows.
		String hql = " update PortalSet set isdelete=:isdelete where id=:id";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isdelete", Integer.valueOf(1));
		map.put("id", id);
		DeletePortalEvent event = new DeletePortalEvent(this);
		event.setPortalId(id);
		// The update runs before the event fires, so an exception from bulkUpdate means no
		// DeletePortalEvent.
		DBAgent.bulkUpdate(hql, map);
		EventDispatcher.fireEvent(event);
	}

	/**
	 * 获取在某个单位下的所有空间
	 * 
	 * @param portalAccountId
	 * @return 空间列表
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSet> findAllPortals(Long portalAccountId) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		String hql = "from PortalSet where isdelete != :isdelete";

		User currentUser = AppContext.getCurrentUser();
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		// 集团管理员或非集团版时，同时包含系统预置空间
		if (currentUser != null && (currentUser.isGroupAdmin() || !isGroupVer)) {
			params.put("entityId", currentUser.getLoginAccount());
			params.put("accountId", currentUser.getLoginAccount());
			hql += " and ((entityId = :entityId and accountId=:accountId) or ( entityId=0 and accountId=0)) ";
		} else {
			if (null != portalAccountId) {
				// An account id of 0 is replaced by GROUPID in the group version or ACCOUNTID
				// otherwise, and rows with both ids 0 are added as well.
				if (portalAccountId == 0L) {
					if (isGroupVer) {
						portalAccountId = OrgConstants.GROUPID;
					} else {
						portalAccountId = OrgConstants.ACCOUNTID;
					}
					hql += " and ((entityId = :entityId and accountId=:accountId) or ( entityId=0 and accountId=0)) ";
				} else {
					// Any other account id returns only rows owned by that same id in both
					// columns.
					hql += " and (entityId = :entityId and accountId=:accountId) ";
				}
				params.put("entityId", portalAccountId);
				params.put("accountId", portalAccountId);
			} else {
				// Without an account id the login account is used.
				params.put("entityId", currentUser.getLoginAccount());
				params.put("accountId", currentUser.getLoginAccount());
				hql += " and (entityId = :entityId and accountId=:accountId) ";
			}
		}

		hql += " order by sortId";
		params.put("isdelete", Integer.valueOf(1));
		List portals = DBAgent.find(hql, params);
		return portals;
	}

	@SuppressWarnings("unchecked")
	@Override
	public PortalRelationShip getPortalRelationShipBySpaceId(Long spaceFixId) throws BusinessException {
		String hql = "from PortalRelationShip where objectiveId=:spaceFixId and reltype = 'portal_space'";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("spaceFixId", spaceFixId);
		List rels = DBAgent.find(hql, params);
		// Only the first of any matching rows is returned; null when there are none.
		if (null != rels && !rels.isEmpty()) {
			return (PortalRelationShip) rels.get(0);
		} else {
			return null;
		}
	}

	@Override
	public void savePortalRelationShip(PortalRelationShip portalRelationShip) throws BusinessException {
		DBAgent.save(portalRelationShip);
	}

	@Override
	public void updatePortalRelationShip(PortalRelationShip portalRelationShip) throws BusinessException {
		DBAgent.update(portalRelationShip);
	}

	@Override
	public void savePortalSetSecurity(PortalSetSecurity portalSecurity) throws BusinessException {
		DBAgent.save(portalSecurity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean existsSameName(String name, String portalType) throws BusinessException {
		// Only live portals in the current account count as duplicates.
		String hql = " from PortalSet where portalType=:portalType and portalName = :portalName and isdelete=:isdelete and accountId=:accountId";
		Map<String, Object> params = new HashMap<String, Object>();
		// portalType arrives as a string and must be numeric, or parseInt throws.
		params.put("portalType", Integer.parseInt(portalType));
		params.put("portalName", name);
		params.put("isdelete", Integer.valueOf(0));
		params.put("accountId", AppContext.currentAccountId());
		List<PortalSet> list = DBAgent.find(hql, params);
		if (null != list && !list.isEmpty()) {
			for (PortalSet portalSet : list) {
				String portalName = portalSet.getPortalName();
				// A row counts only if its stored name, passed through ResourceUtil.getString,
				// also equals name; since the query already matched portalName to name, both the
				// stored value and its resolved text must equal it.
				if ((name != null) && (name.equals(ResourceUtil.getString(portalName)))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void update(PortalSet defaultPortalSet) throws BusinessException {
		DBAgent.update(defaultPortalSet);
	}

	/**
	 * 获取空间
	 * 
	 * @param currentUser
	 * @param spaceCategory
	 * @param domainIds
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSet> getPortalSets(User currentUser, String spaceCategory, List<Long> domainIds)
			throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuilder pssSql = new StringBuilder();
		// 查询启用的 而且不是删除状态的
		pssSql.append(
				" select distinct ps from PortalSet ps,PortalSetSecurity pss  where ps.state=1 and ps.isdelete != 1  and ps.id=pss.portalId ");
		// "mobile" adds no category clause here, "pc" requires pcPortal=1, and a blank or any
		// other category adds 1=2 so the query returns nothing.
		if (Strings.isNotBlank(spaceCategory)) {// 空间类型
			if (!"mobile".equalsIgnoreCase(spaceCategory)) {// 非移动空间
				if ("pc".equalsIgnoreCase(spaceCategory)) {
					/**
					 * pcPortal 为1，表示pc空间
					 */
					pssSql.append(" and ps.pcPortal=1 ");
				} else {
					// 其它空间类型不返回任何空间
					pssSql.append(" and 1=2 ");
				}

			}
		} else {
			// 无空间类型的情况 直接返回空
			pssSql.append(" and 1=2 ");
		}
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		// let holds the portal type used on the pc path: 0 by default, or 2 or 3 for Interconnect2
		// external users.
		Integer let = 0;
		if (Strings.isNotBlank(spaceCategory)) {
			// 移动空间
			if ("mobile".equalsIgnoreCase(spaceCategory)) {
				// 集团版且不是集团管理员
				if (!currentUser.isGroupAdmin() && isGroupVer) {
					if (currentUser.isAdministrator()) {// 单位管理员
						pssSql.append(" and ((ps.entityId = :entityId and ps.accountId=:accountId) ");
						pssSql.append(" or ( ps.entityId=0 and ps.accountId=0)");
						pssSql.append(" or ( ps.entityId=:entityId1 and ps.accountId=:accountId1))");
						params.put("entityId", currentUser.getLoginAccount());
						params.put("accountId", currentUser.getLoginAccount());
						params.put("entityId1", OrgConstants.GROUPID);
						params.put("accountId1", OrgConstants.GROUPID);
					} else if (!currentUser.isAdmin()) {
					}
				} else {
					pssSql.append(" and ((ps.entityId = :entityId and ps.accountId=:accountId) ");
					pssSql.append(" or ( ps.entityId=0 and ps.accountId=0)");
					pssSql.append(" or ( ps.entityId=:entityId1 and ps.accountId=:accountId1))");
					params.put("entityId", currentUser.getLoginAccount());
					params.put("accountId", currentUser.getLoginAccount());
					params.put("entityId1", OrgConstants.GROUPID);
					params.put("accountId1", OrgConstants.GROUPID);
				}
				// 类型为1的空间，或类型为5且mobilePortal为1的空间
				pssSql.append(
						" and (ps.portalType =:portalType or (ps.portalType =:portalType1 and ps.mobilePortal=1) )");
				params.put("portalType", 1);
				params.put("portalType1", 5);

			} else if ("pc".equalsIgnoreCase(spaceCategory)) {

				/* 交互用户没有默认空间 */
				if(OrgConstants.ExternalType.Interconnect2.ordinal()==currentUser.getExternalType()){
					if(OrgConstants.GUEST_ID.equals(currentUser.getId())){
						let = 3;
					}else{
						let = 2; //无默认空间
					}
				}
				// Matches children of portal 1 owned by the login account, or top-level portals
				// other than 1; group admins and non-group versions also get rows with both ids 0,
				// and an administrator is further held to their own account.
				if(let!=2 && let!=3){
					// 默认空间/系统默认空间
					pssSql.append(
							" and ( ( (ps.parentId=1 and ps.entityId = :entityId and ps.accountId=:accountId) or ( ps.parentId is null and ps.id!=1 ) ) ");

					if (currentUser.isGroupAdmin() || !isGroupVer) {
						pssSql.append(" or ( ps.entityId=0 and ps.accountId=0)");
					}
					pssSql.append(")");
					// 只有管理员才增加此条件
					if (currentUser.isAdministrator()) {
						pssSql.append(" and ps.entityId = :entityId and ps.accountId=:accountId");
					}
					params.put("entityId", currentUser.getLoginAccount());
					params.put("accountId", currentUser.getLoginAccount());
					// 同时包含portalType为5的空间
					pssSql.append(" and (ps.portalType =:portalType or ps.portalType =:portalType1)");
					params.put("portalType", 0);
					params.put("portalType1", 5);
				}else{
					pssSql.append(" and ps.portalType =:portalType ");
				}
				// portalType is rebound to let on both paths: 0 on the default path, so types 0
				// and 5 match, or 2 or 3 on the interconnect path.
				params.put("portalType", let);
			}
		}

		// Users who are neither administrator nor group admin are limited to portals granted to
		// one of their domain ids; if the built condition is blank no limit is added.
		if (!currentUser.isAdministrator() && !currentUser.isGroupAdmin()) {
			// 添加资源访问的控制
			StringBuilder sb = new StringBuilder();
			PortalCommonUtil.getHqlByRecursion(domainIds, "domainIds", "pss.entityId", sb, params, 0);
			String domainIdsSql = sb.toString();
			if (Strings.isNotBlank(domainIdsSql)) {
				pssSql.append(" and (" + domainIdsSql + " ) ");
			}
		}

		pssSql.append(" order by ps.sortId asc ");

		List<PortalSet> list = DBAgent.find(pssSql.toString(), params);
		return list;
	}

	/**
	 * 获取所有门户空间
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSet> getAllPortalSets() throws BusinessException {
		// Returns every row, deleted ones included, in no set order.
		String pssSql = " from PortalSet ";
		List<PortalSet> list = DBAgent.find(pssSql);
		return list;
	}

	/**
	 * 获取单位下的所有空间
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSet> getPortalSetsByAccountId(Long accountId) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuffer sb = new StringBuffer();
		// No isdelete filter applies here, so deleted portals of the account are listed too,
		// ordered by sortId.
		sb.append(" from PortalSet where accountId =:accountId order by sortId");
		params.put("accountId", accountId);
		return DBAgent.find(sb.toString(), params);
	}

	/**
	 * 根据类型统计空间数量，非管理员返回0
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int getPortalSetCountByOptions(Integer portalType) throws BusinessException {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuffer sb = new StringBuffer();
		User user = AppContext.getCurrentUser();
		if (user.isAdmin()) {
			sb.append("select id from PortalSet as p where portalType =:portalType and isdelete = 0 and state = 1 ");
			// portalType is unboxed here, so null throws NullPointerException; type 0 excludes
			// portal 1 and its children.
			if (portalType == 0) {
				sb.append(" and id!=1 and parentId is null");
			}
			if (portalType == 1) {
				// Type 1 counts only rows with sysinit 0.
				sb.append(" and sysinit=:notsysinit");// 只统计自定义空间
				params.put("notsysinit", Integer.valueOf(0));
			}
			params.put("portalType", portalType);

			// Type 3 and group admins are counted across all owners; other admins only within
			// their login account.
			if (portalType != 3 && !user.isGroupAdmin()) {
				// 单位和集团需要进行过滤空间的创建者，而集团管理员则不需要
				params.put("entityId", user.getLoginAccount());
				params.put("accountId", user.getLoginAccount());
				sb.append(" and (entityId = :entityId and accountId=:accountId) ");
			}
			return DBAgent.count(sb.toString(), params);
		} else {
			return 0;
		}
	}

	/**
	 * 获取某一单位下的默认空间
	 * 
	 * @param accountId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public PortalSet getAccountDefaultSet(Long accountId) {
		Map<String, Object> params = new HashMap<String, Object>();
		StringBuffer sb = new StringBuffer();
		// Takes the first child of portal 1 in the account, or null; deleted rows are not filtered
		// out.
		sb.append(" from PortalSet where accountId =:accountId and parentId=1");
		params.put("accountId", accountId);
		List<PortalSet> list = DBAgent.find(sb.toString(), params);
		if (null != list && !list.isEmpty()) {
			return list.get(0);
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSet> getPortalsForNav(List<Long> domainIds) throws BusinessException {
		User user = AppContext.getCurrentUser();
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		StringBuilder sb = new StringBuilder();
		Map<String, Object> map = new HashMap<String, Object>();
		if (user.isAdmin()) {
			sb.append(
					"from  PortalSet where parentId is null and id!=1 and state=1 and isdelete=0 and pcPortal=1 and portalType != 2 and portalType != 3 and portalType != 4 ");// 不查询默认和矫正空间，不查询移动端空间
			// Same admin test as in findPortals, choosing between a wider group-and-account view
			// and the login account plus rows with both ids 0.
			if (!user.isGroupAdmin() && (isGroupVer || (!user.isAdministrator() && !user.isSystemAdmin()))) {
				/**
				 * 非集团管理员：同时看到集团的空间和本单位的空间
				 */
				map.put("entityId", OrgConstants.GROUPID);
				map.put("accountId", OrgConstants.GROUPID);
				map.put("entityId1", user.getLoginAccount());
				map.put("accountId1", user.getLoginAccount());
				// The group pair is matched with or, so a row with either id equal to GROUPID
				// passes.
				sb.append(
						" and id != 1 and ((entityId = :entityId or accountId=:accountId) or ( entityId=0 and accountId=0) or (entityId = :entityId1 and accountId=:accountId1)) ");
			} else {
				map.put("entityId", user.getLoginAccount());
				map.put("accountId", user.getLoginAccount());
				sb.append(
						" and ((entityId = :entityId and accountId=:accountId) or ( entityId=0 and accountId=0)) ");
			}
			sb.append(" order by sortId");
		} else {
			// distinct keeps a portal once when several of its security rows match the user's
			// domain ids.
			sb.append(
					"select distinct p from PortalSet p,PortalSetSecurity s where p.id!=1 and p.parentId is null and p.state=1 and p.isdelete=0 and p.pcPortal=1 and p.id=s.portalId and p.portalType != 2 and p.portalType != 3 and p.portalType != 4 ");// 不查询默认和矫正空间，不查询移动端空间
			String domainSql = PortalCommonUtil.getHqlByRecursion(domainIds, "domainIds", "s.entityId",
					new StringBuilder(), map, 0);
			sb.append(" and " + domainSql);
			sb.append(" order by p.sortId");
		}
		return DBAgent.find(sb.toString(), map);
	}

	/**
	 * 根据可访问资源 的Id获取空间
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSet> getPortalSetByDomainIds(List<Long> domainIds) throws BusinessException {
		// If the domain condition is blank, every active, undeleted portal with at least one
		// security row is returned.
		String hql = "select distinct p from PortalSet p,PortalSetSecurity s where p.id=s.portalId and p.state=1 and p.isdelete=0";

		Map<String, Object> map = new HashMap<String, Object>();
		String domainSql = PortalCommonUtil.getHqlByRecursion(domainIds, "domainIds", "s.entityId", new StringBuilder(),
				map, 0);
		if (Strings.isNotBlank(domainSql)) {
			hql += " and" + domainSql;
		}
		return DBAgent.find(hql, map);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSet> getGroupAndUnitPortalNoMaster(Long groupId, Long accountId, List<Long> domainIds)
			throws BusinessException {
		String hql = "select distinct p from PortalSet p";
		String where = " where p.id!=1 and p.isdelete=0 and p.portalType!=2 and p.portalType!=3 and p.pcPortal=1 and p.parentId is null";
		Map<String, Object> map = new HashMap<String, Object>();
		// Admins skip the security join and see all matching portals; others need a grant to one
		// of their domain ids.
		if (!AppContext.isAdmin()) {
			hql += ",PortalSetSecurity s ";
			where += " and p.id=s.portalId ";
			String domainSql = PortalCommonUtil.getHqlByRecursion(domainIds, "domainIds", "s.entityId",
					new StringBuilder(), map, 0);
			if (Strings.isNotBlank(domainSql)) {
				where += " and" + domainSql;
			}
		}
		hql += where + " order by p.sortId";
		return DBAgent.find(hql, map);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean haveManagementPortal(Long userId, int portalType) throws BusinessException {
		// Ownership accepts the current account, the group, 0 or null, and the user must hold a
		// securityType 1 row on the portal.
		String hql = "select p.id from PortalSet p,PortalSetSecurity s where p.id=s.portalId  and s.securityType=:securityType and p.isdelete=:isdelete and (p.accountId=:accountId or p.accountId=:accountId1 or p.accountId=0 or p.accountId is null) and s.entityId=:userId";

		Map<String, Object> map = new HashMap<String, Object>();
		// -1 stands for any of types 0 to 3.
		if (portalType == -1) {
			hql += " and (p.portalType=:portalType or p.portalType=:portalType1 or p.portalType=:portalType2 or p.portalType=:portalType3)";
			map.put("portalType", Integer.valueOf(0));
			map.put("portalType1", Integer.valueOf(1));
			map.put("portalType2", Integer.valueOf(2));
			map.put("portalType3", Integer.valueOf(3));
		} else {
			hql += " and p.portalType=:portalType ";
			map.put("portalType", Integer.valueOf(portalType));
		}
		map.put("securityType", Integer.valueOf(1));
		map.put("isdelete", Integer.valueOf(0));
		map.put("accountId", AppContext.currentAccountId());
		map.put("accountId1", OrgConstants.GROUPID);

		map.put("userId", userId);
		return DBAgent.exists(hql, map);
	}

	@Override
	public void updateAll(List<PortalSet> childPortalSets) throws BusinessException {
		// Writes every child in one DBAgent call, as used after loading them with
		// getPortalSetsByParentId.
		DBAgent.updateAll(childPortalSets);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSet> getPortalSetsByParentId(Long parentId) throws BusinessException {
		// No isdelete filter, so deleted children are returned as well.
		String hql = " from PortalSet where parentId=:parentId ";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("parentId", parentId);
		List<PortalSet> childPortalSets = DBAgent.find(hql, map);
		return childPortalSets;
	}

	@Override
	public void deletePortalSetByParentId(long parentId) {
		// Removes the child rows outright, unlike the isdelete marking in deletePortalSet, and
		// fires no event.
		String hql = " delete from PortalSet where parentId=:parentId ";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("parentId", parentId);
		DBAgent.bulkUpdate(hql, map);
	}

}
