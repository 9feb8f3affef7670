/*
 * Reads and updates portal spaces (PortalSpaceFix rows) by building HQL text at run time,
 * collecting named parameters in a map and running both through DBAgent. Most queries start from
 * the same joins: a space is tied to its page by path, and to a portal (PortalSet) through a
 * PortalRelationShip row with reltype 'portal_space'. Filters are then appended according to the
 * current user from AppContext, the portal, and a pc or mobile category. Permission and category
 * fragments come from PortalCommonUtil, which writes its own parameters into the same map, so that
 * map must be the one passed to DBAgent.
 */
package com.rentedex.ctp.portal.space.dao;

import com.rentedex.apps.taskmanage.util.ProductEditionUtil;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceMenu;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.portal.util.PortalCommonUtil;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Apart from the two injected managers it keeps no state; each method builds a fresh query string
 * and parameter map per call.
 */
public class SpaceDaoImpl implements SpaceDao {

	/**
	 * Used to load member records for permission fragments and to list all accounts; it must be
	 * injected before selectSpace, getSpaceFixCountByOptions, getSpaceForNav or
	 * getAccessSpaceForFrontCustom run.
	 */
	private OrgManager orgManager;
	private PortalCacheManager portalCacheManager;
  
	public PortalCacheManager getPortalCacheManager() {
        return portalCacheManager;
    }

    public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
        this.portalCacheManager = portalCacheManager;
    }

    public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

    @Override
    public PortalSpaceFix selectSpaceFix(String pagePath) {
		Map params = new HashMap();
		params.put("path", pagePath);
		List<PortalSpaceFix> list = DBAgent
				.findByNamedQuery("space_findSpaceByPath", params);
		if (CollectionUtils.isNotEmpty(list)) {
			return list.get(0);
		}
		return null;
	}
    
	@Override
    public List<Map> selectSpace(FlipInfo fi, Map params) throws BusinessException {
		// Only the value "1" turns on the security filter below; any other value, or a missing
		// one, takes the account branch instead.
		Object securityType = params.get("securityType");
		String openFrom = params.get("openFrom") == null ? "" : params.get(
				"openFrom").toString();// 门户访问来源 adminManage -
										// 当前空间列表入口｜｜portalManage - 空间管理入口
		String fromPage = params.get("fromPage") == null ? "" : params.get(
				"fromPage").toString();// 门户访问来源 copySpace - 门户复制空间选择
		User user = AppContext.getCurrentUser();
		Long portalId = null;
		String portalIdStr = "";
		Object portalIdObj = params.get("portalId");
		if(null!=portalIdObj){
			portalIdStr = portalIdObj.toString();
		}
		// A portalId that is absent or not all digits leaves portalId null, so the portal-type
		// fallbacks further down apply instead of a direct portal match.
		if (Strings.isDigits(portalIdStr)) {
			portalId = Long.parseLong(portalIdStr);
		}
		StringBuilder sql = new StringBuilder();
		Map p = new HashMap();
		// The FROM list stays in its own builder because the security branch may still add
		// PortalSpaceSecurity to it. The WHERE builder opens a parenthesis that is closed just
		// before the order by, so every appended condition stays grouped when the text is
		// combined.
		sql
				.append("select distinct new map(psf.id as id, psf.spacename as spacename,ps.portalName as portalName, psp.pageName as pageName, psf.state as state, psf.sortId as sortId,"
						+ "psf.parentId as parentId, psf.defaultspace as defaultspace, psf.type as spaceType) from PortalSpaceFix psf, PortalSpacePage psp "
						+ ", PortalRelationShip prs , PortalSet ps ");
		// 注意：有些地方为了方便调用，是采用的查询组合，请注意加上括号
		StringBuilder where = new StringBuilder(
				" where (psf.path = psp.path ");
		// G6版本额外排除类型21的空间
		if(ProductEditionUtil.isG6Verson(ProductEditionEnum.getCurrentProductEditionEnum().getKey()+"")){
			where.append(" and psf.type != 26 and psf.type != 21 ");
		}else{
			where.append(" and psf.type != 26 ");
		}
		where.append(" and prs.reltype = 'portal_space' and psf.id = prs.objectiveId and ps.id = prs.sourceId and psf.parentId is null ");
		// A group administrator never sees type 14 spaces, whatever other filters apply.
		if (AppContext.getCurrentUser().isGroupAdmin()) {
			where.append(" and psf.type != 14 ");
		}
		// Non-admin users asking for securityType 1 get the security table joined in; admins, and
		// any other securityType, are limited to the account given in params instead.
		if (securityType != null
				&& Strings.isNotBlank(securityType.toString())
				&& "1".equals(securityType.toString()) && !user.isAdmin()) {
			sql.append(" ,PortalSpaceSecurity sec ");

			V3xOrgMember member = orgManager.getMemberById(user.getId());
			// 取得权限过滤条件
			String filterByDomainIdSql = PortalCommonUtil.filterByDomainIds(
					member, user.getLoginAccount(), p, "sec", "psf");
			// When a domain filter exists, a space qualifies if it matches that filter and has a
			// security row of the requested type, or if the user created it (entityId equals the
			// user id).
			if (Strings.isNotBlank(filterByDomainIdSql)) {
				// 所有空间（自己有权限的 + 自己创建的）
				where.append(" and (");
				
				where.append(" ( (");

				where.append(filterByDomainIdSql);
				where
						.append(" ) and sec.spaceId=psf.id and sec.securityType=:securityType ");
				// The value is parsed again as an int because the security column is compared as a
				// number; it can only be 1 here.
				p.put("securityType", Integer.parseInt(securityType.toString()));

				where.append(" ) or (");

				where.append(" psf.entityId = :entityId)");

				where.append(" )");
				// Binds the current user id for the creator alternative of the OR group above.
				p.put("entityId", user.getId());
			} else if (Strings.isNotBlank(openFrom)
					&& "portalManage".equals(openFrom)) {
				// 所有空间（自己创建的）
				where.append(" and (");

				where.append(" psf.entityId = :entityId ");

				where.append(" )");
				// With no domain filter, the space manager entry (openFrom portalManage) is
				// limited to spaces the user created.
				p.put("entityId", user.getId());
			}
		} else{
			
			where.append(" and psf.accountId = :accountId ");
			// On this branch params must hold accountId as a digit String; a missing value or
			// another type makes the conversion throw before any query runs.
			p.put("accountId", Long.valueOf((String)params.get("accountId")));
		}

		// 移动端门户空间过滤
		Object category = params.get("spaceCategory");
		String spaceCategory = "";
		if (category != null) {
			spaceCategory = category.toString();
		}
		// Portal selection is checked in order. An explicit portal id wins. Otherwise a mobile
		// category selects portalType 1. Any page except copySpace selects portalType 0. copySpace
		// for an admin excludes portal types 4 and 5. copySpace for a non-admin adds no portal
		// restriction.
		if (null != portalId) {
			p.put("portalId", portalId);
			where.append(" and prs.sourceId = :portalId");
		} else if ("mobile".equals(spaceCategory)) {
			where.append(" and (ps.portalType=1)");
		} else if (!"copySpace".equals(fromPage)) {
			where.append(" and (ps.portalType=0)");
		} else if ("copySpace".equals(fromPage) && user.isAdmin()) {
			// 复制空间的空间列表排除门户类型4和5
			where.append(" and (ps.portalType!=4 and ps.portalType!=5)");
		}
		// 空间状态过滤
		if (params.get("state") != null) {
			where.append(" and psf.state=:state");
			// state must be a numeric String in params; it is converted to Integer so it binds
			// like the column.
			p.put("state", Integer.valueOf((String) params.get("state")));
		}
		// A pc or empty category removes mobile spaces and adds the product and plugin
		// restriction. Any other category value is handed to the mobile fragment builder below.
		if ("pc".equals(spaceCategory) || "".equals(spaceCategory)) {
			String filterMobileSpaceSql = PortalCommonUtil.filterMobileSpace(
					"psf", p);
			if (Strings.isNotBlank(filterMobileSpaceSql)) {
				where.append(" and (");
				where.append(filterMobileSpaceSql);
				where.append(" )");
			}
			//PC端需要增加产品版本过滤
			String filterSpaceByProductIdAndPluginId = PortalCommonUtil.getFilterSpaceByProductIdAndPluginIdSql("psf");
			if (Strings.isNotBlank(filterSpaceByProductIdAndPluginId)) {
				where.append(" and (");
				where.append(filterSpaceByProductIdAndPluginId);
				where.append(" )");
			}
		} else {
			// For a mobile or other category, the fragment and its parameters come from
			// PortalCommonUtil; a blank fragment adds no condition.
			String getMobileSpaceSql = PortalCommonUtil.getMobileSpaceSql(
					"psf", spaceCategory, p);
			if (Strings.isNotBlank(getMobileSpaceSql)) {
				where.append(" and (");
				where.append(getMobileSpaceSql);
				where.append(" )");
			}
		}
		where.append(" ) ");
		where.append(" order by psf.sortId asc,psf.id ");

		// The WHERE text is appended only now, after the FROM list may have gained the security
		// table at the securityType step.
		sql.append(where);
		List<Map> lst = DBAgent.find(sql.toString(), p);
		return lst;

	}
	
	/**
	 * Returns top-level spaces filtered by portal, type and account, all read as Strings from
	 * params. With a portalId, spaces of the extra portal ids in otherAccountSystemPortalIdList
	 * are included too. Without one, the account filter applies.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public List<PortalSpaceFix> getSpaceByPrames(Map<String, String> params,List<Long> otherAccountSystemPortalIdList)
			throws BusinessException {
		StringBuffer hql = new StringBuffer("select psf from PortalSpaceFix psf, PortalSpacePage psp "
				+ ", PortalRelationShip prs , PortalSet ps " +
				"where psf.path = psp.path and psf.parentId is null and prs.reltype = 'portal_space' and psf.id = prs.objectiveId and ps.id = prs.sourceId");
		Map<String,Object> p = new HashMap<String,Object>();
		//按门户id进行过滤
		if (Strings.isNotBlank(params.get("portalId"))) {
			hql.append(" and ");
			Long portalId = Long.parseLong(params.get("portalId"));
			
			// Extra portal ids are turned into one or more IN clauses by the shared utility and
			// OR-ed with the main portal, all inside one parenthesis so they do not loosen the
			// other conditions.
			if(null!=otherAccountSystemPortalIdList && Strings.isNotEmpty(otherAccountSystemPortalIdList)){
				StringBuilder sb=new StringBuilder();
				PortalCommonUtil.getHqlByRecursion(otherAccountSystemPortalIdList, "portalIds", "prs.sourceId", sb, p, 0);
				String portalIdsSql=sb.toString();
				
				hql.append(" ( prs.sourceId = :portalId  or "+portalIdsSql+" )");
			}
			else{
				hql.append(" prs.sourceId = :portalId ");
			}

			p.put("portalId", portalId);
		}
		//按照类型过滤 
		String spaceType = params.get("spaceType");
		// A blank spaceType means "every type below 19"; otherwise the String must parse as an int
		// and only that exact type matches.
		if(Strings.isBlank(spaceType)){
			p.put("type", 19);
			hql.append(" and psf.type < :type ");
		}
		else{
			p.put("type", Integer.parseInt(spaceType));
			hql.append(" and psf.type = :type ");
		}
	
		//未指定门户时按单位过滤
		if (Strings.isNotBlank(params.get("accountId"))&& Strings.isBlank(params.get("portalId"))) {
			
			p.put("accountId", Long.parseLong(params.get("accountId")));
			hql.append(" and psf.accountId = :accountId");
		}
		return DBAgent.find(hql.toString(), p);		
	}
	
	/**
	 * Returns one space joined with its page as a map of space and page fields (flags,
	 * extAttributes, pageId, entityId).
	 */
	@SuppressWarnings("unchecked")
    @Override
	public Map selectSpaceById(long spaceId) {
		StringBuffer sql = new StringBuffer();
		sql
				.append("select new map(psf.id as id, psf.spaceIcon as spaceIcon, psf.path as path, psf.spacename as spacename,psf.type as type, "
						+ "psf.state as state, psf.sortId as sortId, psf.defaultspace as defaultspace, "
						+ "psf.spaceMenuEnable as spaceMenuEnable, psf.spacePubinfoEnable as spacePubinfoEnable, "
						+ "psp.pageName as pageName, psp.canshare as canshare, psp.canmanage as canmanage, psp.canpush as canpush, psp.canpersonal as canpersonal,"
					    + "psp.canusemenu as canusemenu,psf.extAttributes as extAttributes,psp.id as pageId,psf.entityId as entityId)");
		sql.append(" from PortalSpaceFix psf, PortalSpacePage psp where psf.path = psp.path and psf.id=:id");
		Map params = new HashMap();
		params.put("id", spaceId);
		List list = DBAgent.find(sql.toString(), params);
		// Null is returned both when no row matches and when the path join yields more than one
		// row.
		if (list != null && list.size() == 1) {
			return (Map) list.get(0);
		}
		return null;
	}

	/**
	 * Reports whether another top-level space in the same scope already shows the given name.
	 * Scope is any row whose entityId or accountId equals accountId. The space with spaceId itself
	 * is skipped so renaming to the same name is allowed, and the listed types are left out of the
	 * check.
	 */
	@Override
	public boolean checkDuplicateName(String spacename, Long spaceId,
			Long accountId) {
		// 不参与重名校验的空间类型
		List<Integer> typeList = new ArrayList<Integer>();
		typeList.add(31);
		typeList.add(32);
		typeList.add(33);
		typeList.add(34);
		typeList.add(35);
		typeList.add(36);
		typeList.add(37);
		typeList.add(38);
		typeList.add(42);
		StringBuffer sql = new StringBuffer();
		// Only names are compared in Java, so every candidate row of the scope is loaded and
		// checked one by one.
		sql
				.append(" from PortalSpaceFix where id != :spaceId and (entityId = :accountId or accountId = :accountId ) and parentId is null  and type not in (:types)");
		Map params = new HashMap();
		params.put("spaceId", spaceId);
		params.put("accountId", accountId);
		params.put("types", typeList);
		List<PortalSpaceFix> list = DBAgent.find(sql.toString(), params);
		// 比较表中名称是否有重复
		if (CollectionUtils.isNotEmpty(list)) {
			for (PortalSpaceFix fix : list) {
				String name = fix.getSpacename();
				// Stored names go through ResourceUtil.getString before comparing, so a stored
				// resource key counts as a duplicate when its resolved text equals the input. A
				// null spacename never matches, so the method then returns false.
				if (spacename != null
						&& spacename.equals(ResourceUtil.getString(name))) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same duplicate check as checkDuplicateName, but only spaces whose type is in the given list
	 * take part, instead of excluding a fixed list.
	 */
	@Override
	public boolean checkDuplicateNameByType(String spacename, Long spaceId,
			Long accountId, List<Integer> types) {
		StringBuffer sql = new StringBuffer();
		sql
				.append(" from PortalSpaceFix where id != :spaceId and (entityId = :accountId or accountId=:accountId) "
						+ " and parentId is null and type in (:types)");
		Map params = new HashMap();
		params.put("spaceId", spaceId);
		params.put("accountId", accountId);
		params.put("types", types);
		List<PortalSpaceFix> list = DBAgent.find(sql.toString(), params);
		// 比较表中名称是否有重复
		if (CollectionUtils.isNotEmpty(list)) {
			for (PortalSpaceFix fix : list) {
				String name = fix.getSpacename();
				if (spacename != null
						&& spacename.equals(ResourceUtil.getString(name))) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public PortalSpaceFix getSpaceFixById(Long spaceId) {
		return DBAgent.get(PortalSpaceFix.class, spaceId);
	}

	/**
	 * Returns the child spaces whose parentId equals the given id, in no defined order.
	 */
	@Override
	public List<PortalSpaceFix> getSpacesByParentId(Long parentId)
			throws BusinessException {
		String hql = " from " + PortalSpaceFix.class.getName()
				+ " where parentId = :parentId";
		Map params = new HashMap();
		params.put("parentId", parentId);
		List<PortalSpaceFix> list = DBAgent.find(hql, params);
		return list;
	}

	/**
	 * Sets the state of every child of the given parent in one update statement; the parent row
	 * itself is not changed.
	 */
	@Override
	public void updateSpaceStateByParentId(Long parentId, Integer state)
			throws BusinessException {
		String hql = " update " + PortalSpaceFix.class.getName()
				+ " set state = :state  where parentId = :parentId ";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("state", state);
		params.put("parentId", parentId);
		DBAgent.bulkUpdate(hql, params);
	}

	/**
	 * Loads every PortalSpaceFix row with no filter, including child spaces.
	 */
	@Override
	public List<PortalSpaceFix> selectAllPageFix() throws BusinessException {
		String hql = " from " + PortalSpaceFix.class.getName() + " ";
		return DBAgent.find(hql);
	}

	@Override
	public List<PortalSpaceMenu> selectAllPortalSpaceMenu()
			throws BusinessException {
		String hql = " from " + PortalSpaceMenu.class.getName() + " ";
		return DBAgent.find(hql);
	}

	/**
	 * Returns normal-state spaces of the five m3mobile types that have at least one security row
	 * for the given domain ids. Results are ordered by sortId then id.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSpaceFix> getMobileSpace(Long accountId,
			List<Long> domainIds) throws BusinessException {
		StringBuffer hql = new StringBuffer(
				"select distinct fix from PortalSpaceFix as fix, PortalSpaceSecurity as sec where fix.id = sec.spaceId and fix.state = :state");
		Map<String, Object> params = new HashMap<String, Object>();
		// Space states and types are stored as enum ordinals, so each constant is bound through
		// ordinal() rather than by name.
		params.put("state", Constants.SpaceState.normal.ordinal());
		hql
				.append(" and (fix.type = :type5 or fix.type = :type6 or fix.type = :type7 or fix.type = :type8 or fix.type = :type9) ");
		params.put("type5", Constants.SpaceType.m3mobile.ordinal());
		params.put("type6", Constants.SpaceType.m3mobile_custom.ordinal());
		params.put("type7", Constants.SpaceType.m3mobile_leader.ordinal());
		params.put("type8", Constants.SpaceType.m3mobile_leader_custom.ordinal());
		params.put("type9", Constants.SpaceType.m3mobile_corporation.ordinal());
		
		StringBuffer sb=new StringBuffer();
		// The domain ids may exceed a thousand, so they are split into several IN lists by the
		// helper below. An empty list adds no clause at all, leaving only the state and type
		// filters.
		getHqlByRecursion(domainIds, "domainIds", "sec.entityId", sb, params, 0);
		String domainIdsSql=sb.toString();
		
		if (Strings.isNotBlank(domainIdsSql)) {
			hql.append(" and (");
			hql.append(domainIdsSql);
			hql.append(" )");
		}
		hql.append(" order by fix.sortId,fix.id ");

		List<PortalSpaceFix> spaces = DBAgent.find(hql.toString(), params);
		// An empty result is returned as null, not as an empty list, so callers must null-check.
		if (CollectionUtils.isEmpty(spaces)) {
			return null;
		}
		return spaces;
	}
	
	// 按每组不超过999个拆分 in 条件，用 or 连接
	private String getHqlByRecursion(List<Long> li,String argPrefix,String field,StringBuffer sb,Map<String,Object> params,int index){
		// A list under 1000 ids becomes one "field in (:prefixN)" clause, joined to earlier
		// clauses with " or ". Example: 2500 domain ids give domainIds0 (999 ids), domainIds1
		// (999) and domainIds2 (502), and the returned text is those three IN clauses joined by
		// or.
		if(Strings.isNotEmpty(li) && li.size()<1000){
			String arg=argPrefix+index;
			
			if(Strings.isNotBlank(sb.toString())){
				sb.append(" or ");
			}else{
				sb.append(" ");
			}
			sb.append(field);
			sb.append(" in (:");
			sb.append(arg).append(") ");
			
			params.put(arg, li);
		}else if(Strings.isNotEmpty(li) && li.size()>=1000){
			// The first 999 ids are bound with the current index and the rest recurses with the
			// next index; the right side keeps splitting until a piece is under 1000.
			List<Long> li1=li.subList(0, 999);
			getHqlByRecursion(li1, argPrefix, field, sb, params, index++);
			List<Long> li2=li.subList(999, li.size());
			getHqlByRecursion(li2, argPrefix, field, sb, params, index++);
		}
		return sb.toString();
	}

	/**
	 * Returns the normal-state spaces a member can open in a portal or category. Permitted spaces
	 * come from security rows matched against the member's domain filter. Department spaces with
	 * no security rows at all are then added for the given departments. The member must be
	 * non-null, since its guest and internal flags are read.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSpaceFix> getAccessSpace(Long accountId,
			V3xOrgMember member, Long portalId, List<Long> otherAccountSystemPortalIdList, 
			String spaceCategory, List<Long> domainIds, List<Long> departmentIds)
			throws BusinessException {
		Map<String,Object> params = new HashMap<String,Object>();
		StringBuilder hql = new StringBuilder("");
		hql.append(" select distinct fix ");
		hql.append(" from ");
		hql
				.append(" PortalSpaceFix as fix, PortalSpaceSecurity as sec ,PortalRelationShip as prs ");
		hql.append(" where ");
		// With a portal id, its spaces and those of other account portals are allowed; without
		// one, the query covers every portal linked to the space.
		if (null != portalId) {
			if(null!=otherAccountSystemPortalIdList && Strings.isNotEmpty(otherAccountSystemPortalIdList)){
				StringBuilder sb=new StringBuilder();
				PortalCommonUtil.getHqlByRecursion(otherAccountSystemPortalIdList, "portalIds", "prs.sourceId", sb, params, 0);
				String portalIdsSql=sb.toString();
				
				hql.append(" ( prs.sourceId = :portalId  or "+portalIdsSql+" )");
			}
			else{
				hql.append(" prs.sourceId = :portalId ");
			}
			
			hql.append(" and ");
			params.put("portalId", portalId);
		}
		
		hql.append(" prs.reltype = 'portal_space' ");
		hql.append(" and ");
		hql.append(" fix.id = prs.objectiveId ");
		hql.append(" and ");
		hql.append(" fix.id = sec.spaceId ");
		hql.append(" and ");
		hql.append(" fix.state = :state ");
		
		// On pc, non-guest members only get types below 19 plus type 41; guest members skip this
		// type limit.
		if (Strings.isNotBlank(spaceCategory)
				&& "pc".equalsIgnoreCase(spaceCategory)
				&& !member.isScreenGuest() && !member.isDefaultGuest()) {
			hql.append(" and ");
			hql.append(" (fix.type < 19 or fix.type=41)");
		}
		// Internal members lose types 14 and 16, external members lose types 0 and 5, so each
		// group only sees its own kind of spaces.
		if (member.getIsInternal()) {// 内部员工排除类型14、16的空间
			hql.append(" and fix.type != 14 and fix.type != 16");
		} else {
			hql.append(" and fix.type !=0 and fix.type !=5 ");
		}
		// 移动端门户空间过滤
		if (Strings.isNotBlank(spaceCategory) && "mobile".equalsIgnoreCase(spaceCategory)) {
			String getMobileSpaceSql = PortalCommonUtil.				getMobileSpaceSql("fix", spaceCategory, params);
			if (Strings.isNotBlank(getMobileSpaceSql)) {
				hql.append(" and (");
				hql.append(getMobileSpaceSql);
				hql.append(" )");
			}
		} else if (Strings.isNotBlank(spaceCategory) && "pc".equalsIgnoreCase(spaceCategory)) {
			String filterMobileSpaceSql = PortalCommonUtil.filterMobileSpace("fix", params);
			if (Strings.isNotBlank(filterMobileSpaceSql)) {
				hql.append(" and (");
				hql.append(filterMobileSpaceSql);
				hql.append(" )");
			}
		} else {
			// A category other than mobile or pc makes the main query return nothing, although
			// department spaces are still added afterwards.
			hql.append(" and 1=2 ");
		}
		
		
		// Binding state after the clause is fine because parameters are only resolved when the
		// query runs.
		params.put("state", Constants.SpaceState.normal.ordinal());

		// 取得权限过滤
		String filterByDomainIdSql = PortalCommonUtil.filterByDomainIds(member,
				accountId, params, "sec", "fix");
		if (Strings.isNotBlank(filterByDomainIdSql)) {
			hql.append(" and (");
			hql.append(filterByDomainIdSql);
			hql.append(" )");
		}
		hql.append(" order by fix.sortId asc,fix.id ");

		List<PortalSpaceFix> spaces = DBAgent.find(hql.toString(), params);
		// 部门空间没有权限设置，但是自己是部门成员，应给其显示
		List<PortalSpaceFix> departmentSpaces = getDepartmentSpaces(false,departmentIds, portalId);
		
		// Department spaces have no security rows while the main query requires one, so the two
		// result sets cannot overlap and appending them adds no duplicates.
		if (CollectionUtils.isNotEmpty(departmentSpaces)) {
			spaces.addAll(departmentSpaces);
		}
		// Returns null when neither query found a space.
		if (CollectionUtils.isEmpty(spaces)) {
			return null;
		}

		return spaces;
	}

	/**
	 * Finds normal-state spaces of types 1 or 6 that have no security rows and belong (entityId)
	 * to one of the given departments. The old query form ignores portalId. The new form joins the
	 * portal relationship and filters by portal when one is given.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSpaceFix> getDepartmentSpaces(boolean oldQuery,List<Long> departmentIds, Long portalId) {
		List<PortalSpaceFix> departmentSpaces = new ArrayList<PortalSpaceFix>();
		if (CollectionUtils.isNotEmpty(departmentIds)) {
			StringBuffer findDepartmentSpaces = null;
			Map<String,Object> param = new HashMap<String,Object>();
			// oldQuery skips the relationship join, so it returns matching spaces from any portal.
			if(oldQuery){
				findDepartmentSpaces = new StringBuffer(
						"select fix from PortalSpaceFix as fix where "
								+ " fix.id not in ( select sec.spaceId from PortalSpaceSecurity as sec) and fix.state = :state "
								+ " and ( fix.type = 1 or fix.type = 6 ) and fix.entityId in (:departmentIds)");
				param.put("state", Constants.SpaceState.normal.ordinal());
				param.put("departmentIds", departmentIds);
			}
			else {
				findDepartmentSpaces = new StringBuffer("");
				findDepartmentSpaces.append(" select fix ");
				findDepartmentSpaces.append(" from ");				
				findDepartmentSpaces.append(" PortalSpaceFix as fix ,PortalRelationShip as prs ");
				findDepartmentSpaces.append(" where ");
				// The portal clause and its parameter are only added together when portalId is not
				// null, so the map never carries an unused name.
				if (null != portalId) {
					findDepartmentSpaces.append(" prs.sourceId = :portalId ");
					findDepartmentSpaces.append(" and ");
				}	

				findDepartmentSpaces.append(" prs.reltype = 'portal_space' ");
				findDepartmentSpaces.append(" and ");
				findDepartmentSpaces.append(" fix.id = prs.objectiveId ");
				findDepartmentSpaces.append(" and ");
				findDepartmentSpaces.append(" fix.id not in ");
				findDepartmentSpaces.append(" (select sec.spaceId from PortalSpaceSecurity as sec ) ");
				findDepartmentSpaces.append(" and ");
				findDepartmentSpaces.append(" fix.state = :state ");
				findDepartmentSpaces.append(" and ");
				findDepartmentSpaces.append(" ( fix.type = 1 or fix.type = 6 ) ");
				findDepartmentSpaces.append(" and ");
				findDepartmentSpaces.append(" fix.entityId in (:departmentIds) ");
				
				param.put("state", Constants.SpaceState.normal.ordinal());
				param.put("departmentIds", departmentIds);
				if(null!=portalId){
					param.put("portalId", portalId);
				}
						
			}

			departmentSpaces = DBAgent.find(findDepartmentSpaces.toString(), param);
			return departmentSpaces;
		}
		// With no department ids the method returns an empty list, never null.
		return departmentSpaces;
	}

	/**
	 * Counts active spaces (state 0) for an admin and adds fixed extra amounts for the pc or
	 * mobile case; any non-admin gets 0. The count is limited to the listed space types and to the
	 * admin's accounts.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public int getSpaceFixCountByOptions(boolean isMobile) throws BusinessException {
		User user = AppContext.getCurrentUser();
		int themeNum = 0;
		int ortherNum = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("select count(psf) from PortalSpaceFix psf where psf.state = 0");
		Map p = new HashMap();

		if (user.isAdmin()) {
			// A group admin counts spaces across every account returned by orgManager.
			if (user.isGroupAdmin()) {
				sql.append(" and accountId in (:accountId)");
				List<V3xOrgAccount> allAccounts = orgManager.getAllAccounts();
				List<Long> ids = new ArrayList<Long>();
				for (V3xOrgAccount account : allAccounts) {
					ids.add(account.getId());
				}
				p.put("accountId", ids);
			}
			// An account administrator counts only spaces of the login account.
			if (user.isAdministrator()) {
				sql.append(" and accountId = :accountId");
				p.put("accountId", user.getLoginAccount());
			}
			// The mobile count covers the two custom m3mobile types and adds 2 to the result.
			if (isMobile) {
				sql.append(" and (    psf.type = "
						+ Constants.SpaceType.m3mobile_custom.ordinal()
						+ " or psf.type = "
						+ Constants.SpaceType.m3mobile_leader_custom.ordinal()
						+ " )");
				ortherNum = 2;
			} else {
				sql.append(" and (    psf.type = " + Constants.SpaceType.group.ordinal()
						+ " or psf.type = "
						+ Constants.SpaceType.public_custom_group.ordinal()// 集团自定义空间
						+ " or psf.type = "
						+ Constants.SpaceType.corporation.ordinal()
						+ " or psf.type = "
						+ Constants.SpaceType.public_custom.ordinal()// 单位自定义空间
						+ " or psf.type = "
						+ Constants.SpaceType.Default_department.ordinal()
						+ " or psf.type = " + Constants.SpaceType.department.ordinal()// 部门自定义空间
						+ " or psf.type = " + Constants.SpaceType.custom.ordinal()
						+ " or psf.type = " + Constants.SpaceType.v_report.ordinal()
						+ " or psf.type = " +Constants.SpaceType.personal_custom.ordinal()// 个人自定义空间
						+ " )");
				// The pc count starts by adding 6 and 3 to the row count; the product and plugin
				// checks below can lower these.
				themeNum = 6;
				ortherNum = 3;
			
				// system.ProductId must be set, since it is unboxed when compared with the edition
				// ordinals.
				Integer productId = SystemProperties.getInstance().getIntegerProperty("system.ProductId");
				if(ProductEditionEnum.enterprise.ordinal()!=productId 
						&& ProductEditionEnum.entgroup.ordinal()!=productId){
					// Editions other than enterprise and entgroup add 2 instead of 3.
					ortherNum = 2;
				}
				
				// On a6 and a6s nothing is added for themeNum. Other editions lose one for each
				// missing plugin group: edoc, meeting, the analysis plugins, and the
				// project/task/plan/calendar plugins.
				if(ProductEditionEnum.a6.ordinal()==productId 
						|| ProductEditionEnum.a6s.ordinal()==productId){
					themeNum = 0;
				} else {
					if (!AppContext.hasPlugin("edoc")) {
						themeNum--;
					}
					if (!AppContext.hasPlugin("meeting")) {
						themeNum--;
					}
					if (!AppContext.hasPlugin("performanceReport")
							&& !AppContext.hasPlugin("behavioranalysis")
							&& !AppContext.hasPlugin("wfanalysis")) {
						themeNum--;
					}
					if (!AppContext.hasPlugin("project")
							&& !AppContext.hasPlugin("taskmanage")
							&& !AppContext.hasPlugin("plan")
							&& !AppContext.hasPlugin("calendar")) {
						themeNum--;
					}
				}
			}

			// Example: an enterprise edition with 10 matching rows and no edoc or meeting plugin
			// returns 10 + 4 + 3 = 17.
			return DBAgent.count(sql.toString(), p) + themeNum + ortherNum;
		}
		return 0;
	}

	/**
	 * Returns the account's vjoin mobile or vjoin pc spaces (base and custom types), ordered by
	 * sortId, in any state.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSpaceFix> getSpaceFixForVjoin(Long accountId,
			String nameSearch, boolean isMobile) {
		Map p = new HashMap();
		StringBuffer sql = new StringBuffer();
		sql.append("select psf from PortalSpaceFix psf ");
		sql.append("where accountId = :accountId ");
		p.put("accountId", accountId);
		if (isMobile) {
			sql.append(" and (    psf.type = "
					+ Constants.SpaceType.vjoinmobile.ordinal() + " or psf.type = "
					+ Constants.SpaceType.vjoinmobile_custom.ordinal() + " )");
		} else {
			sql.append(" and (    psf.type = " + Constants.SpaceType.vjoinpc.ordinal()
					+ " or psf.type = " + Constants.SpaceType.vjoinpc_custom.ordinal()
					+ " )");
		}
		sql.append(" order by psf.sortId");
		return DBAgent.find(sql.toString(), p);
	}

	/**
	 * Lists top-level spaces of the account or the group account for mobile administration,
	 * optionally limited to one portal and always excluding type 26.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public List<PortalSpaceFix> getMobileSpace4Admin(Long accoutId,
			String spaceCategory, String portalId) {
		Map<String,Object> p = new HashMap<String,Object>();
		StringBuffer sql = new StringBuffer();
		sql
				.append(
				"select distinct psf from PortalSpaceFix psf, PortalSpacePage psp "
				+ ", PortalRelationShip prs , PortalSet ps ");
		sql
				.append(
				" where psf.path = psp.path and (psf.accountId = :accountId or psf.accountId=:groupAccountId) "
				+ " and psf.type != 26 and prs.reltype = 'portal_space' and psf.id = prs.objectiveId and ps.id = prs.sourceId and psf.parentId is null");
		p.put("accountId", accoutId);
		p.put("groupAccountId", OrgConstants.GROUPID);
		if (Strings.isNotBlank(portalId)) {
			sql.append(" and prs.sourceId = :portalId ");
			p.put("portalId", Long.parseLong(portalId));
		}
		// Only the mobile category returns rows, with four m3mobile types; any other category adds
		// 1=2 so the list is empty.
		if ("mobile".equals(spaceCategory)) {
			sql
					.append(" and (psf.type = "
							+ Constants.SpaceType.m3mobile.ordinal() + " or psf.type = "
							+ Constants.SpaceType.m3mobile_custom.ordinal()
							+ " or psf.type = "
							+ Constants.SpaceType.m3mobile_corporation.ordinal()
							+ " or psf.type = "
							+ Constants.SpaceType.m3mobile_leader.ordinal() + " )");
		} else {
			sql.append(" and 1=2");
		}
		sql.append(" order by psf.sortId,psf.id ");
		return DBAgent.find(sql.toString(), p);
	}
	
	/**
	 * Builds the navigation list of normal-state spaces for the current user and excludes a fixed
	 * set of types. Admins are filtered by portal and account without security checks. Other users
	 * are filtered by portal, internal or external type and their security rows.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSpaceFix> getSpaceForNav(Long portalId,boolean isMasterPortal,int portalType,List<Long> domainIds) throws BusinessException {
		User user = AppContext.getCurrentUser();
		// The group-version flag decides below whether account administrators also see group
		// spaces.
		boolean isGroupVer = (Boolean)SysFlag.sys_isGroupVer.getFlag();
		
		Map<String,Object> map = new HashMap<String,Object>();
		StringBuilder sb = new StringBuilder();		
		sb.append("select distinct psf from PortalSpaceFix psf, PortalSpacePage psp "
				+ ", PortalRelationShip prs , PortalSet ps ");
		StringBuilder where = new StringBuilder();
		where.append("where psf.path = psp.path and prs.reltype = 'portal_space' and psf.id = prs.objectiveId and ps.id = prs.sourceId "
				+"and psf.state = :state  and psf.type!=19 and psf.type!=20 and psf.type!=21 and psf.type!=22 and psf.type!=23 and psf.type!=25 and psf.type!=26 ");
		// Types 39 and 40 are only kept for portal types 2 and 3.
		if(portalType !=2 && portalType !=3){
			// 门户类型为2或3时才显示类型39、40的空间
			where.append("and psf.type!=39 and psf.type!=40");
		}
		
		String filterMobileSpaceSql = PortalCommonUtil.filterMobileSpace(
				"psf", map);
		if (Strings.isNotBlank(filterMobileSpaceSql)) {
			where.append(" and (");
			where.append(filterMobileSpaceSql);
			where.append(" )");
		}
		map.put("state", Constants.SpaceState.normal.ordinal());
		
		// 管理员不按空间权限过滤
		if (user.isAdmin()){
			// Admins always include the group account; the WHERE text is fixed here, and further
			// conditions are appended after it.
			sb.append(where+" and psf.parentId is null");
			map.put("accountId", OrgConstants.GROUPID);
			// This branch covers admins who are not group admins, when the group version is on or
			// when they are neither account administrator nor system administrator; they see group
			// and login-account spaces.
			if(!user.isGroupAdmin() && (isGroupVer || !(user.isAdministrator() || user.isSystemAdmin()))){		
				
				if(portalId!=null && isMasterPortal){
					// For the master portal, spaces of portal 1 are included along with the
					// requested portal.
					sb.append(" and (prs.sourceId=:portalId or prs.sourceId=1) ");
					map.put("portalId", portalId);
				}else if(portalId!=null){
					sb.append(" and prs.sourceId=:portalId ");
					map.put("portalId", portalId);
				}
				map.put("accountId1", user.getLoginAccount());
				sb.append(" and ((psf.accountId=:accountId) or (psf.accountId=:accountId1)) " );
				
			}else{
				if(portalId!=null){
					sb.append(" and prs.sourceId=:portalId");
					map.put("portalId", portalId);
				}

				// Outside the group version, account and system administrators see group and
				// login-account spaces; otherwise, such as for a group admin, only group-account
				// spaces are listed.
				if(!isGroupVer && (user.isAdministrator() || user.isSystemAdmin())){
					sb.append(" and ((psf.accountId=:accountId) or (psf.accountId=:accountId1)) ");
					map.put("accountId1", user.getLoginAccount());
				}else{
					sb.append(" and psf.accountId=:accountId ");
				}
			}
			
			sb.append(" order by psf.sortId");

		}
		//普通用户只能看见有权限的空间
		else {
			where.append(" and psf.parentId is null");
			// Internal users lose the external personal and outer types, external users lose the
			// personal types, so each group sees its own personal space.
			if(user.isInternal()){//用户的内部用户和外部用户得区分开
				where.append(" and psf.type != :DefaultOutPersonal and psf.type != :Outer ");
				map.put("DefaultOutPersonal", Constants.SpaceType.Default_out_personal.ordinal());
				map.put("Outer", Constants.SpaceType.outer.ordinal());
			}else{
				where.append(" and psf.type != :Personal and psf.type != :DefaultPersonal ");
				map.put("Personal", Constants.SpaceType.personal.ordinal());
				map.put("DefaultPersonal", Constants.SpaceType.Default_personal.ordinal());
			}

			// 主门户时同时包含门户1的空间
			if(portalId!=null && isMasterPortal){
				where.append(" and (prs.sourceId=:portalId or prs.sourceId=1)");
				map.put("portalId", portalId);
			}else if(portalId!=null){
				where.append(" and prs.sourceId=:portalId ");
				map.put("portalId", portalId);
			}
			
			// Ordinary users must have a security row on the space, further narrowed by their
			// domain filter.
			sb.append(", PortalSpaceSecurity sec ");
			where.append(" and psf.id=sec.spaceId ");
			
			V3xOrgMember member = orgManager.getMemberById(user.getId());
			// 取得权限过滤条件
			String filterByDomainIdSql = PortalCommonUtil
					.filterByDomainIds(member, user.getLoginAccount(), map, "sec", "psf");
			
			if (Strings.isNotBlank(filterByDomainIdSql)) {
				where.append(" and (");
				where.append(filterByDomainIdSql);
				where.append(" )");
			}
			
			sb.append(where);
			sb.append(" order by psf.sortId");
		}
		
		// The result is returned as DBAgent gives it; an empty result is not turned into null
		// here.
		List<PortalSpaceFix> spaces = DBAgent.find(sb.toString(), map);
		
		return spaces;
	}
	
	/**
	 * 根据类型获取一个只是这个类型的一个空间信息
	 * @param type
	 * @return
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public PortalSpaceFix getSpaceByType(int type,long accountId)throws BusinessException{
		// The account id is matched against entityId, not accountId, and when several rows match,
		// the first row of an unordered query is returned.
		String hql = "from PortalSpaceFix where type=:type and entityId=:accountId";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("type", type);
		map.put("accountId",accountId);
		List<PortalSpaceFix> list = DBAgent.find(hql,map);
		if(list!=null&&list.size()>0){
			return list.get(0);
		}else{
			return null;
		}
	}
	
	/**
	 * 通过userId判断该用户有没有空间管理的权限，如果有返回true，否则返回false
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public boolean haveManagementSpace(Long userId) throws BusinessException{
		// True when the user holds a security row of type 1 on an active space in a portal whose
		// type is not 4 or 5. Type 35 counts only as a top-level space, and the other listed types
		// never count.
		String hql = "select fix.id from PortalSpaceFix fix,PortalSpaceSecurity sec,PortalRelationShip as prs , PortalSet as ps where fix.id=prs.objectiveId and prs.reltype='portal_space' and ps.id=prs.sourceId and ps.portalType!=5 and ps.portalType!=4 and  fix.state=0 and fix.id=sec.spaceId and sec.securityType=:securityType and sec.entityId=:userId and ( (fix.type!=0 and fix.type!=16 and fix.type!=39 and fix.type!=40 and fix.type!=41 and fix.type!=15 "
				+ "\t\tand fix.type!=26 and fix.type!=12 and fix.type!=35) or ( fix.type=35 and fix.parentId is null ))" ;
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("securityType", 1);
		map.put("userId", userId);
		boolean exists = DBAgent.exists(hql, map);
		return exists;
	}
	
	
	@Override
	public boolean haveManagementSpace(Long userId,String pcOrMobile) throws BusinessException{
		// Same check as the other overload, but only portal type 5 is excluded and the type filter
		// depends on pcOrMobile.
		String hql = "select fix.id from PortalSpaceFix fix,PortalSpaceSecurity sec,PortalRelationShip as prs , PortalSet as ps where fix.id=prs.objectiveId and prs.reltype='portal_space' and ps.id=prs.sourceId and ps.portalType!=5 and  fix.state=0 and fix.id=sec.spaceId and sec.securityType=:securityType and sec.entityId=:userId" ;
		// For pc, types 35 and 36 are excluded along with the other listed types.
		if("pc".equals(pcOrMobile)){
			hql = hql + " and " + " (fix.type!=0 and fix.type!=16 and fix.type!=39 and fix.type!=40 and fix.type!=41 and fix.type!=15 "
				+ "\t\tand fix.type!=26 and fix.type!=12 and fix.type!=35 and fix.type!=36)";
		}else if("mobile".equals(pcOrMobile)){
			// For mobile, only types 35 and 36 count; any other pcOrMobile value applies no type
			// filter.
			hql = hql + " and ( fix.type=35 or fix.type=36)" ;
		}
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("securityType", 1);
		map.put("userId", userId);
		boolean exists = DBAgent.exists(hql, map);
		return exists;
	}


	/**
	 * Returns maps of space fields for a member's front-end customization list, restricted by
	 * portal or portal type, account or group account, state, security rows and category. For
	 * external members on pc, an outer space map is placed first and theme space maps are
	 * appended. A null memberId returns null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Map> getAccessSpaceForFrontCustom(Long memberId,
			Long portalId,Long accountId,String spaceCategory ,String state,String portalType) throws BusinessException {
		if(memberId==null)
		{
			return null;
		}
		Map params = new HashMap();
		V3xOrgMember member = orgManager.getMemberById(memberId);
		StringBuilder hql = new StringBuilder("");
		hql.append("select new map(fix.id as id, fix.spacename as spacename,ps.portalName as portalName, psp.pageName as pageName, ");
		hql.append(" fix.state as state, fix.sortId as sortId,fix.parentId as parentId,fix.entityId as entityId,");
		hql.append(" fix.defaultspace as defaultspace, fix.type as spaceType,fix.extAttributes as extAttributes)  ");
		hql.append(" from PortalSpaceFix as fix, PortalSpacePage psp, ");
		hql.append(" PortalSpaceSecurity as sec ,");
		hql.append(" PortalRelationShip as prs , PortalSet as ps where ");
		// With no portal id, a given portalType (numeric String) is matched exactly; otherwise
		// portal types 0 and 5 are used.
		if (portalId != null) {
			params.put("portalId", portalId);
			hql.append(" prs.sourceId = :portalId and");
		}else
		{
			//根据门户类型过滤
			if(Strings.isNotBlank(portalType))
			{
				hql.append(" ps.portalType=:portalType and ");
				params.put("portalType", Integer.parseInt(portalType));
			}
			else
			{
				hql.append(" (ps.portalType=0 or ps.portalType=5) and ");
			}

		}
		hql.append(" fix.path = psp.path and ");
		hql.append(" fix.id = sec.spaceId ");
		hql.append(" and prs.reltype = 'portal_space' and fix.id = prs.objectiveId  ");
		hql.append(" and ps.id = prs.sourceId and fix.state = :state ");
		// Both categories add the same account condition: the given account or the group account.
		if("mobile".equals(spaceCategory)){
			hql.append(" and (fix.accountId=:accountId or fix.accountId = :accountId2) ");
			params.put("accountId", accountId);
			params.put("accountId2", OrgConstants.GROUPID);			
		}else {
			hql.append(" and (fix.accountId=:accountId or fix.accountId = :accountId2) ");
			params.put("accountId", accountId);
			params.put("accountId2", OrgConstants.GROUPID);			
		}
		
		params.put("state", Constants.SpaceState.normal.ordinal());
		
		// 取得权限过滤条件
		String filterByDomainIdSql = "";
			filterByDomainIdSql = PortalCommonUtil.filterByDomainIds(member,
					accountId, params, "sec", "fix");
		if (Strings.isNotBlank(filterByDomainIdSql)) {
			hql.append(" and (");
			hql.append(filterByDomainIdSql);
			hql.append(" )");
		}
		// A given state adds a second clause on the same :state parameter and replaces the normal
		// default. Example: state "1" binds 1, so both clauses require state 1.
		if (Strings.isNotBlank(state)) {
			hql.append(" and fix.state=:state ");
			params.put("state", Integer.valueOf(state));
		}
		//移动端门户空间过滤
		spaceCategory = Strings.isBlank(spaceCategory) ? "" : spaceCategory;
		boolean isPcPortal = false;
		// A blank category is treated as pc. Any value other than pc uses the front-customization
		// mobile fragment.
		if (!"pc".equals(spaceCategory) && !"".equals(spaceCategory)) {
			String getMobileSpaceSql = PortalCommonUtil
					.getMobileSpaceSqlForFrontCustom("fix", spaceCategory, params);
			if (Strings.isNotBlank(getMobileSpaceSql)) {
				hql.append(" and (");
				hql.append(getMobileSpaceSql);
				hql.append(" )");
			}
		} else {
			isPcPortal = true;
			String filterSql = PortalCommonUtil
			.filterPcSpaceForCommonUser("fix", params, member);
		if (Strings.isNotBlank(filterSql)) {
			hql.append(" and (").append(filterSql).append(") ");
		}
			String filterMobileSpaceSql = PortalCommonUtil.filterMobileSpace("fix", params);
			if (Strings.isNotBlank(filterMobileSpaceSql)) {
				hql.append(" and (");
				hql.append(filterMobileSpaceSql);
				hql.append(" )");
			}
			//PC端需要增加产品版本过滤
			String filterSpaceByProductIdAndPluginId = PortalCommonUtil.getFilterSpaceByProductIdAndPluginIdSql("fix");
			if (Strings.isNotBlank(filterSpaceByProductIdAndPluginId)) {
				hql.append(" and (");
				hql.append(filterSpaceByProductIdAndPluginId);
				hql.append(" )");
			}
		}
		
		hql.append(" order by fix.sortId ");
		
		List<Map> spaces = DBAgent.find(hql.toString(), params);
		// Only external members on pc get the extra maps; the outer space goes to index 0 so it
		// comes before the queried rows.
		if(!member.getIsInternal() && isPcPortal){
			Map outerSpace = PortalCommonUtil.getOuterSpaceMap(accountId);
			if(null != outerSpace){
				if(null == spaces){
					spaces = new ArrayList<Map>();
				}
				spaces.add(0, outerSpace);
			}
			List<Map> themeSpaces = PortalCommonUtil.getThemeSpaces();
			if(null != themeSpaces && !themeSpaces.isEmpty()){
				spaces.addAll(themeSpaces);
			}
		}
		return spaces;
	}

	/**
	 * Deletes all given space rows through DBAgent in one call.
	 */
	@Override
	public void batchDeleteSpace(List<PortalSpaceFix> spaces)
			throws BusinessException {
		DBAgent.deleteAll(spaces);
	}

	/**
	 * Counts normal-state custom m3mobile spaces whose entityId and accountId both equal the
	 * current user's login account.
	 */
	@Override
	public int getMobileCustomSpaceCount() throws BusinessException {
		User user = AppContext.getCurrentUser();
		String sql = "select id from PortalSpaceFix where entityId=:entityId and accountId=:accountId and state=:state and type=:type";
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("entityId", user.getLoginAccount());
		map.put("accountId", user.getLoginAccount());
		map.put("type", Constants.SpaceType.m3mobile_custom.ordinal());
		map.put("state", Constants.SpaceState.normal.ordinal());
		return DBAgent.count(sql, map);
	}
	

}
