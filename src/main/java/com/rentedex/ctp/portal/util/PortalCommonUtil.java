/*
 * Static helpers for the portal: they build HQL where-fragments that exclude or select space types
 * and limit spaces to a member's organisation domains, work out which entity id, account and type
 * own a user's spaces, fill section property maps and flatten section references into plain maps
 * for the front end, assemble the outer and theme space lists, and repack and redeploy the M3
 * mobile portal package. Several fragment builders write their named parameters into a map the
 * caller passes in, and that same map must be bound when the query runs. filterByDomainIds and its
 * mobile twin gather ids through getDomainIds or getDomainIdsForMobile plus getDeptsByManager,
 * then split them with getHqlByRecursion. Services are fetched from AppContext by bean name on
 * each call. getMobileResourceZip produces the archive that deployMobileResourceToCMP installs and
 * rebuilds.
 */
package com.rentedex.ctp.portal.util;

import com.rentedex.apps.m3.api.M3Api;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ProductEditionEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.po.PortalPagePortlet;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpacePage;
import com.rentedex.ctp.portal.section.BaseSection;
import com.rentedex.ctp.portal.section.SectionExtraDataSelect;
import com.rentedex.ctp.portal.section.SectionReference;
import com.rentedex.ctp.portal.section.SectionReferenceValueRange;
import com.rentedex.ctp.portal.section.SectionReferenceValueRangeExtraSelect;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.ZipUtil;

import com.rentedex.ctp.common.file.model.CtpLocalFile;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The class keeps no mutable state of its own; the logger is its single field.
 */
public class PortalCommonUtil {
	/**
	 * Written to only by deployMobileResourceToCMP, to record build time.
	 */
	private static final Log logger = LogFactory.getLog(PortalCommonUtil.class);

	/**
	 * Hibernate一个IN范围最多1000个参数处理
	 * 
	 * @param li ID集合（domainIds）
	 * @param argPrefix 参数前缀（domainIds）
	 * @param field 字段名称（entityId）
	 * @param sb StringBuilder 必须为同一个不然多次调用会被覆盖
	 * @param params 一定要处理，包含参数和里面查询处理
	 * @param index 递归计数器
	 */
	public static String getHqlByRecursion(List<Long> li, String argPrefix, String field, StringBuilder sb, Map<String, Object> params, int index) {
		// Each list of fewer than 1000 ids becomes one "field in (:prefixN)" term, with the list
		// bound in params under prefixN; a larger list is split into a head of 999 and a tail, and
		// each part goes through this same method again.
		if (Strings.isNotEmpty(li) && li.size() < 1000) {
			String arg = argPrefix + index;
			// The first term in an empty builder gets a leading space and later ones are joined
			// with " or ", which is why every chunk for one field must share the same sb.
			if (Strings.isNotBlank(sb.toString())) {
				sb.append(" or ");
			} else {
				sb.append(" ");
			}
			sb.append(field);
			sb.append(" in (:");
			sb.append(arg).append(") ");
			// The bound value is li itself, and for split lists a subList view of the caller's
			// list, so that list must stay unmodified until the query has run.
			params.put(arg, li);
		} else if (Strings.isNotEmpty(li) && li.size() >= 1000) {//参数大于等于1000
			// 截取前999个参数
			List<Long> li1 = li.subList(0, 999);
			// index++ passes the current index and then bumps it, so the head takes index and the
			// tail starts at index+1. Tracing 2500 ids from index 0: the head of 999 binds
			// prefix0, the tail of 1501 recurses and binds its 999 as prefix1 and the last 502 as
			// prefix2, giving " f in (:prefix0)  or f in (:prefix1)  or f in (:prefix2) ".
			getHqlByRecursion(li1, argPrefix, field, sb, params, index++);
			// 剩余部分继续递归，参数下标往后移
			List<Long> li2 = li.subList(999, li.size());
			getHqlByRecursion(li2, argPrefix, field, sb, params, index++);
		}
		// The return value is sb's whole content, including text appended before this call; a list
		// that Strings.isNotEmpty rejects appends nothing.
		return sb.toString();
	}

	/**
	 * 获取标签
	 * 
	 * @param sectionMgr
	 * @param spaceId
	 * @param spaceType
	 * @param ownerId
	 * @param childPortlet
	 * @param mySingleBoardId
	 * @param width
	 * @param sectionIndex
	 * @param sectionNames
	 * @param sectionProperties
	 * @return
	 */
	public static String getSectionLabel(BaseSection sectionMgr, String spaceId, String spaceType, String ownerId, PortalPagePortlet childPortlet, String mySingleBoardId,
			String width, int sectionIndex, String[] sectionNames, Map<String, String> sectionProperties) {
		// Layout and context values go into the caller's sectionProperties before the section is
		// asked for its name, so doGetName sees them and the caller keeps them; x takes the
		// portlet's layout row, y its layout column, and isNarrow is derived from width by
		// SectionUtils.isNarrow.
		sectionProperties.put(PortletPropertyContants.PropertyName.singleBoardId.name(), mySingleBoardId);
		sectionProperties.put(PortletPropertyContants.PropertyName.spaceType.name(), spaceType);
		sectionProperties.put(PortletPropertyContants.PropertyName.x.name(), childPortlet.getLayoutRow() + "");
		sectionProperties.put(PortletPropertyContants.PropertyName.y.name(), childPortlet.getLayoutColumn() + "");
		sectionProperties.put(PortletPropertyContants.PropertyName.width.name(), width);
		sectionProperties.put(PortletPropertyContants.PropertyName.isNarrow.name(), Boolean.toString(SectionUtils.isNarrow(width)));

		sectionProperties.put(PortletPropertyContants.PropertyName.entityId.name(), childPortlet.getId() + "");
		sectionProperties.put(PortletPropertyContants.PropertyName.ordinal.name(), sectionIndex + "");
		// ownerId and spaceId are written only when present, so when one map is reused across
		// calls a blank or null value leaves the earlier entry in place.
		if (Strings.isNotBlank(ownerId)) {
			sectionProperties.put(PortletPropertyContants.PropertyName.ownerId.name(), ownerId);
		}
		if (spaceId != null) {
			sectionProperties.put(PortletPropertyContants.PropertyName.spaceId.name(), spaceId);
		}

		// The configured name at sectionIndex is used only when doGetName returns null; an empty
		// string from the section is kept, and sectionIndex must lie inside sectionNames or the
		// array access throws.
		String label = sectionMgr.doGetName(sectionProperties);

		//标签
		if (label == null && null != sectionNames) {
			label = sectionNames[sectionIndex];
		}
		return label;
	}

	/**
	 * 返回空间所属的编号 1、单位管理员（admin和securityadmin的单位管理员都是此主体）：公共和单位空间对应为此单位id 2、分级管理员-集团：只能获取集团空间 3、分级管理员-单位：等同单位空间管理员
	 * 
	 * @param user
	 * @return
	 */
	public static Long getEntityId(User user) {
		// A null argument falls back to the session user from AppContext; if that is also null the
		// group id is returned.
		if (user == null) {
			user = AppContext.getCurrentUser();
		}
		Long entityId = OrgConstants.GROUPID;
		boolean isGroupVer = (boolean) SysFlag.sys_isGroupVer.getFlag();
		if (user != null) {
			// Ordinary members own their spaces by their own id. Group admins map to the group id
			// first; otherwise administrators, and in the non-group edition also system admins,
			// map to their login account. Example: a system admin in the group edition is not an
			// administrator, so keeps user.getId().
			entityId = user.getId();
			if(user.isGroupAdmin()){//只是GroupAdmin
				entityId = OrgConstants.GROUPID;
			} else {
				if (!isGroupVer && (user.isAdministrator() || user.isSystemAdmin())) {//单位版直接返回单位
					entityId = user.getLoginAccount();
				} else if (user.isAdministrator()) {
					entityId = user.getLoginAccount();
				}			
			}
		}
		return entityId;
	}

	/**
	 * 返回空间所属的单位id，集团管理员返回集团id
	 * 
	 * @param user
	 * @return
	 */
	public static Long getAccountId(User user) {
		if (user == null) {
			user = AppContext.getCurrentUser();
		}
		// Without any user the group id is returned. Every user except a group admin ends up with
		// the login account, since the two later branches assign the same value as the line before
		// them; only isGroupAdmin changes the result.
		Long accountId = OrgConstants.GROUPID;
		if (user != null) {
			accountId = user.getLoginAccount();
			boolean isGroupVer = (boolean) SysFlag.sys_isGroupVer.getFlag();
			if (user.isGroupAdmin()) {//只是GroupAdmin
				accountId = OrgConstants.GROUPID;
			} else if (!isGroupVer && (user.isAdministrator() || user.isSystemAdmin())) {// 单位版
				accountId = user.getLoginAccount();
			} else if (user.isAdministrator()) {
				accountId = user.getLoginAccount();
			}
		}
		return accountId;
	}

	/**
	 * <p>
	 * Title: getEntityType
	 * </p>
	 * <p>
	 * Description: 获取空间类型 <br>
	 * 1、group: 集团管理员 <br>
	 * 2、account: 单位管理员 <br>
	 * 3、member: 其他用户
	 * </p>
	 * 
	 * @param user
	 * @return
	 */
	public static String getEntityType(User user) {
		// isGroupAdmin is tested first, so a user who is both group admin and administrator is
		// typed "group"; with no argument and no session user the result stays "member".
		if (user == null) {
			user = AppContext.getCurrentUser();
		}
		String type = "member";
		if (user != null) {
			if(user.isGroupAdmin()){
				type = "group";
			} else if (user.isAdministrator()) {
				type = "account";
			} else {
				type = "member";
			}
		}
		return type;
	}

	/**
	 * 把转换过的html特殊字符转回成特殊字符。
	 * 
	 * @param str
	 * @return
	 */
	public static String unescapeHtml(String str) {
		// Replacements run in sequence with &amp; first, so an input of &amp;quot; becomes &quot;
		// and then a double quote. Only these four entities are handled, and a null str throws
		// NullPointerException.
		return str.replace("&amp;", "&").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&#039;", "'");
	}

	/**
	 * 公文待办，看待办板块的区块属性是否为空。只在第一次展现时采用。 superviseSection和templeteSection不做公文来源的补充
	 * 
	 * @param sectionId 区块Id
	 * @param propertyMap 区块属性
	 * @return 区块属性增项个数
	 */
	public static int compareEdocSectionProperties(String sectionId, Map<String, String> propertyMap) {
		// Returns how many injected keys were blank before being set; each key is overwritten
		// either way, so propertyMap is changed in place.
		int incSize = 0;
		// 公文待办，看待办板块的区块属性是否为空。只在第一次展现时采用。
		if (!("superviseSection".equals(sectionId) || "templeteSection".equals(sectionId)) && "catagory_edoc".equals(propertyMap.get("track_catagory_value"))
				&& (Strings.isBlank(propertyMap.get("panel")) || "track_catagory".equals(propertyMap.get("panel")))) {
			// This branch runs for edoc tracking sections other than supervise and template
			// sections, only while panel is still blank or "track_catagory". Example: a map
			// holding only track_catagory_value=catagory_edoc and panel=track_catagory gets seven
			// keys written and, since panel was already set, returns 6.
			if (Strings.isBlank(propertyMap.get("panel"))) {
				++incSize;
			}
			// Setting panel to "sources" means a later call on the same map returns 0, because
			// neither branch's condition holds once panel is "sources".
			propertyMap.put("panel", "sources");

			if (Strings.isBlank(propertyMap.get("sources_relation_name"))) {
				++incSize;
			}
			propertyMap.put("sources_relation_name", "relation");

			if (Strings.isBlank(propertyMap.get("sources_track_catagory"))) {
				++incSize;
			}
			propertyMap.put("sources_track_catagory", "name,value");

			if (Strings.isBlank(propertyMap.get("sources_track_catagory_name"))) {
				++incSize;
			}
			propertyMap.put("sources_track_catagory_name", "track_catagory");

			if (Strings.isBlank(propertyMap.get("sources_track_catagory_value"))) {
				++incSize;
			}
			propertyMap.put("sources_track_catagory_value", "catagory_edoc");

			if (Strings.isBlank(propertyMap.get("sources_relation"))) {
				++incSize;
			}
			propertyMap.put("sources_relation", "name,select");

			if (Strings.isBlank(propertyMap.get("sources_name"))) {
				++incSize;
			}
			propertyMap.put("sources_name", "组合来源");

			return incSize;
		}

		// 政务待办，看待办板块的区块属性是否为空。只在第一次展现时采用。
		if ("Policy".equals(propertyMap.get("panel")) && "A___30".equals(propertyMap.get("Policy_value"))) {
			// This branch turns a "Policy" panel whose Policy_value is A___30 into the same
			// "sources" layout, with Policy in place of track_catagory in the key names; it does
			// not look at sectionId.
			if (Strings.isBlank(propertyMap.get("panel"))) {
				++incSize;
			}
			propertyMap.put("panel", "sources");

			if (Strings.isBlank(propertyMap.get("sources_relation_name"))) {
				++incSize;
			}
			propertyMap.put("sources_relation_name", "relation");

			if (Strings.isBlank(propertyMap.get("sources_Policy"))) {
				++incSize;
			}
			propertyMap.put("sources_Policy", "name,value");

			if (Strings.isBlank(propertyMap.get("sources_Policy_name"))) {
				++incSize;
			}
			propertyMap.put("sources_Policy_name", "Policy");

			if (Strings.isBlank(propertyMap.get("sources_Policy_value"))) {
				++incSize;
			}
			propertyMap.put("sources_Policy_value", "A___30");

			if (Strings.isBlank(propertyMap.get("sources_relation"))) {
				++incSize;
			}
			propertyMap.put("sources_relation", "name,select");

			if (Strings.isBlank(propertyMap.get("sources_name"))) {
				++incSize;
			}
			propertyMap.put("sources_name", "组合来源");

			return incSize;

		}

		// Any other map is left untouched and 0 is returned.
		return incSize;
	}

	/**
	 * 获取当前人的关联岗位及部门.
	 * 
	 * @param member
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public static List<Long> getDomainIds(V3xOrgMember member, Long accountId) throws BusinessException {
		List<Long> domainIds = new ArrayList<Long>();
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		Long memberId = member.getId();
		// Internal members get every domain id orgManager holds for them, whatever accountId is;
		// external members are limited to member, department and team ids within accountId.
		if (member.getIsInternal()) {// 内部用户
			domainIds = orgManager.getAllUserDomainIDs(memberId);
		} else {// 外部用户
			// 成员、部门、组
			domainIds = orgManager.getUserDomainIDs(memberId, accountId, new String[] { "Member", "Department", "Team" });
		}
		return domainIds;
	}

	/**
	 * 获取当前人的所有关联单位、部门、岗位、职务级别、成员、组、角色，用于移动端
	 * 
	 * @param member
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public static List<Long> getDomainIdsForMobile(V3xOrgMember member, Long accountId) throws BusinessException {
		List<Long> domainIds = new ArrayList<Long>();
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		Long memberId = member.getId();

		// Unlike getDomainIds, internal members here are limited to accountId and to seven entity
		// types, account through role; external members get the same three types as in
		// getDomainIds.
		if (member.getIsInternal()) {// 内部用户
			// 单位、部门、岗位、职务级别、成员、组、角色
			domainIds = orgManager.getUserDomainIDs(memberId, accountId, new String[] { OrgConstants.ORGENT_TYPE.Account.name(),
					OrgConstants.ORGENT_TYPE.Department.name(), OrgConstants.ORGENT_TYPE.Post.name(), OrgConstants.ORGENT_TYPE.Level.name(),
					OrgConstants.ORGENT_TYPE.Member.name(), OrgConstants.ORGENT_TYPE.Team.name(), OrgConstants.ORGENT_TYPE.Role.name() });
		} else {// 外部用户
			// 成员、部门、组
			domainIds = orgManager.getUserDomainIDs(memberId, accountId, new String[] { "Member", "Department", "Team" });
		}
		return domainIds;
	}

	/**
	 * 获取当前登陆人在指定单位下的直接主管部门列表*.
	 * 
	 * @param memberId
	 * @param accountId
	 * @return
	 * @throws BusinessException
	 */
	public static List<Long> getDeptsByManager(Long memberId, Long accountId) throws BusinessException {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		List<Long> departmentIds = new ArrayList<Long>();
		List<V3xOrgDepartment> dm = orgManager.getDeptsByManager(memberId, accountId);
		// A null or empty manager list yields an empty list rather than null, so callers can test
		// isEmpty directly.
		if (dm != null && !dm.isEmpty()) {
			for (V3xOrgDepartment department : dm) {
				departmentIds.add(department.getId());
			}
		}
		return departmentIds;
	}

	/**
	 * 排除M3等移动端的空间*.
	 * 
	 * @param alias
	 * @param map
	 * @return
	 */
	public static String filterMobileSpace(String alias, Map map) {
		// Builds nine conditions joined by "and", each excluding one WeChat or M3 mobile space
		// type by its enum ordinal bound as mobileType1 to mobileType9; there is no leading "and",
		// so the caller supplies the joining operator.
		StringBuilder sql = new StringBuilder("");
		sql.append(" " + alias + ".type != :mobileType1");// 微信的移动空间
		sql.append(" and " + alias + ".type != :mobileType2");//微信的自定义移动空间
		sql.append(" and " + alias + ".type != :mobileType3");//微信的领导桌面
		sql.append(" and " + alias + ".type != :mobileType4");//微信的自定义领导桌面
		sql.append(" and " + alias + ".type != :mobileType5");//M3的移动空间
		sql.append(" and " + alias + ".type != :mobileType6");//M3的自定义空间
		sql.append(" and " + alias + ".type != :mobileType7");//M3的领导桌面
		sql.append(" and " + alias + ".type != :mobileType8");//M3的自定义领导桌面
		sql.append(" and " + alias + ".type != :mobileType9");//M3的单位移动空间
		// When map is null the values go into a new local map the caller never receives, so a
		// caller must pass its own map for these named parameters to be bound.
		if (map == null) {
			map = new HashMap<String, Object>();
		}
		map.put("mobileType1", Constants.SpaceType.weixinmobile.ordinal());
		map.put("mobileType2", Constants.SpaceType.weixinmobile_custom.ordinal());
		map.put("mobileType3", Constants.SpaceType.weixinmobile_leader.ordinal());
		map.put("mobileType4", Constants.SpaceType.weixinmobile_leader_custom.ordinal());
		map.put("mobileType5", Constants.SpaceType.m3mobile.ordinal());
		map.put("mobileType6", Constants.SpaceType.m3mobile_custom.ordinal());
		map.put("mobileType7", Constants.SpaceType.m3mobile_leader.ordinal());
		map.put("mobileType8", Constants.SpaceType.m3mobile_leader_custom.ordinal());
		map.put("mobileType9", Constants.SpaceType.m3mobile_corporation.ordinal());
		return sql.toString();
	}

	/**
	 * PC端用于一般用户获取自己的所有空间：排除公共类空间及按内外部用户排除对应的个人空间
	 * 
	 * @param alias
	 * @param params
	 * @param member
	 * @return
	 */
	public static String filterPcSpaceForCommonUser(String alias, Map params, V3xOrgMember member) {
		// Eleven shared space types are excluded for every member, then two more chosen by whether
		// the member is internal.
		StringBuilder hql = new StringBuilder("");
		hql.append(" " + alias + ".type != :unitSpaceType and ");// 单位共有空间
		hql.append(" " + alias + ".type != :groupSpaceType and ");// 集团共有空间
		hql.append(" " + alias + ".type != :unitSpaceCustom and ");// 单位共有空间自定义
		hql.append(" " + alias + ".type != :groupSpaceCustom and ");// 集团共有空间自定义
		hql.append(" " + alias + ".type != :projectSpaceType and");// 相关项目
		hql.append(" " + alias + ".type != :bigScreen and ");// 大屏空间
		hql.append(" " + alias + ".type != :beforeLogin and ");// 登陆前空间
		hql.append(" " + alias + ".type != :vReport and ");//报表
		hql.append(" " + alias + ".type != :department and ");//部门
		hql.append(" " + alias + ".type != :custom and ");//自定义空间
		hql.append(" " + alias + ".type != :edoc_manage ");//公文管理
		
		// Space types are bound as enum ordinals, so the stored type column and these values both
		// follow the declaration order of Constants.SpaceType.
		params.put("unitSpaceType", Constants.SpaceType.corporation.ordinal());
		params.put("groupSpaceType", Constants.SpaceType.group.ordinal());
		params.put("unitSpaceCustom", Constants.SpaceType.public_custom.ordinal());
		params.put("groupSpaceCustom", Constants.SpaceType.public_custom_group.ordinal());
		params.put("projectSpaceType", Constants.SpaceType.related_project_space.ordinal());
		params.put("bigScreen", Constants.SpaceType.big_screen.ordinal());
		params.put("beforeLogin", Constants.SpaceType.before_login.ordinal());
		params.put("vReport", Constants.SpaceType.v_report.ordinal());
		params.put("department", Constants.SpaceType.department.ordinal());
		params.put("custom", Constants.SpaceType.custom.ordinal());
		params.put("edoc_manage", Constants.SpaceType.edoc_manage.ordinal());
		
		// Internal members lose the default outer personal and outer spaces, external members lose
		// the two personal space types; params is written to directly, so it must not be null.
		if (member.getIsInternal()) {
			// 内部用户排除默认外部协作个人空间和外部人员空间
			hql.append(" and " + alias + ".type != :DefaultOutPersonal and " + alias + ".type != :Outer ");
			params.put("DefaultOutPersonal", Constants.SpaceType.Default_out_personal.ordinal());
			params.put("Outer", Constants.SpaceType.outer.ordinal());
		} else {
			// 外部用户排除默认个人和自定义个人空间
			hql.append(" and " + alias + ".type != :Personal and " + alias + ".type != :DefaultPersonal ");
			params.put("Personal", Constants.SpaceType.personal.ordinal());
			params.put("DefaultPersonal", Constants.SpaceType.Default_personal.ordinal());
			
		}
		return hql.toString();
	}

	/**
	 * 必须经过关联联查，且基于此id（例如关联sec或者fix）
	 * 
	 * @param member
	 * @param accountId
	 * @param params
	 * @param secAlias
	 * @param fixAlias
	 * @return
	 * @throws BusinessException
	 */
	public static String filterByDomainIds(V3xOrgMember member, Long accountId, Map params, String secAlias, String fixAlias) throws BusinessException {
		// Combines the member's domain ids, matched on secAlias.entityId, and the departments they
		// manage, matched on fixAlias.entityId, into one "or" fragment, or returns an empty string
		// when both lists are empty.
		List<Long> domainIds = getDomainIds(member, accountId); // 当前人的岗位信息
		List<Long> departmentIds = getDeptsByManager(member.getId(), accountId);
		StringBuilder sb = new StringBuilder("");
		if (null != domainIds && !domainIds.isEmpty() || null != departmentIds && !departmentIds.isEmpty()) {
			StringBuilder sb1 = new StringBuilder();
			// The two lists use different prefixes, domainIds and departmentIds, so both can start
			// at index 0 in the same params map without a name clash.
			getHqlByRecursion(domainIds, "domainIds", secAlias + ".entityId", sb1, params, 0);
			String domainIdsSql = sb1.toString();

			StringBuilder sb2 = new StringBuilder();
			getHqlByRecursion(departmentIds, "departmentIds", fixAlias + ".entityId", sb2, params, 0);
			String departmentIdsSql = sb2.toString();

			// The result is bare "or" terms without parentheses, so a caller adding other "and"
			// conditions must wrap it.
			if (Strings.isNotBlank(domainIdsSql) && Strings.isNotBlank(departmentIdsSql)) {
				sb.append(domainIdsSql);
				sb.append(" or ");
				sb.append(departmentIdsSql);
			} else if (Strings.isNotBlank(domainIdsSql)) {
				sb.append(domainIdsSql);
			} else if (Strings.isNotBlank(departmentIdsSql)) {
				sb.append(departmentIdsSql);
			}
		}
		return sb.toString();
	}

	/**
	 * 必须经过关联联查，且基于此id（例如关联sec或者fix）
	 * 
	 * @param member
	 * @param accountId
	 * @param params
	 * @param secAlias
	 * @param fixAlias
	 * @return
	 * @throws BusinessException
	 */
	public static String filterByDomainIdsForMobile(V3xOrgMember member, Long accountId, Map params, String secAlias, String fixAlias) throws BusinessException {
		// Same assembly as filterByDomainIds, but the sec side uses getDomainIdsForMobile, which
		// limits internal members to accountId.
		List<Long> domainIds = getDomainIdsForMobile(member, accountId); // 当前人的岗位信息
		List<Long> departmentIds = getDeptsByManager(member.getId(), accountId);
		StringBuilder sb = new StringBuilder("");
		if (null != domainIds && !domainIds.isEmpty() || null != departmentIds && !departmentIds.isEmpty()) {
			StringBuilder sb1 = new StringBuilder();
			getHqlByRecursion(domainIds, "domainIds", secAlias + ".entityId", sb1, params, 0);
			String domainIdsSql = sb1.toString();

			StringBuilder sb2 = new StringBuilder();
			getHqlByRecursion(departmentIds, "departmentIds", fixAlias + ".entityId", sb2, params, 0);
			String departmentIdsSql = sb2.toString();

			if (Strings.isNotBlank(domainIdsSql) && Strings.isNotBlank(departmentIdsSql)) {
				sb.append(domainIdsSql);
				sb.append(" or ");
				sb.append(departmentIdsSql);
			} else if (Strings.isNotBlank(domainIdsSql)) {
				sb.append(domainIdsSql);
			} else if (Strings.isNotBlank(departmentIdsSql)) {
				sb.append(departmentIdsSql);
			}
		}
		return sb.toString();
	}

	/**
	 * 不需要单位ID和部门ID
	 * 
	 * @param alias
	 * @param spaceCategory
	 * @return
	 */
	public static String getMobileSpaceSql(String alias, String spaceCategory, Map params) {
		// For "mobile" the four M3 space types are written into the string as literal ordinals
		// joined by "or", not as bound parameters; the caller must parenthesise them before adding
		// other conditions.
		StringBuilder hql = new StringBuilder("");
		if ("mobile".equals(spaceCategory)) {
			hql.append(" " + alias + ".type = " + Constants.SpaceType.m3mobile.ordinal());
			hql.append(" or " + alias + ".type = " + Constants.SpaceType.m3mobile_custom.ordinal());
			hql.append(" or " + alias + ".type = " + Constants.SpaceType.m3mobile_leader.ordinal());
			hql.append(" or " + alias + ".type = " + Constants.SpaceType.m3mobile_corporation.ordinal() + " ");
			hql.append(" ");
		} else {
			// Any other category, null included, yields " 1=2 ", which keeps the clause
			// well-formed while matching no row.
			hql.append(" 1=2 ");
		}
		return hql.toString();
	}

	/**
	 * 不需要单位ID和部门ID
	 * 
	 * @param alias
	 * @param spaceCategory
	 * @return
	 */
	public static String getMobileSpaceSqlForFrontCustom(String alias, String spaceCategory, Map params) {
		StringBuilder hql = new StringBuilder("");
		// Same as getMobileSpaceSql but without m3mobile_corporation, leaving three M3 types.
		if ("mobile".equals(spaceCategory)) {
			hql.append(" " + alias + ".type = " + Constants.SpaceType.m3mobile.ordinal());
			hql.append(" or " + alias + ".type = " + Constants.SpaceType.m3mobile_custom.ordinal());
			hql.append(" or " + alias + ".type = " + Constants.SpaceType.m3mobile_leader.ordinal() + "  ");
			hql.append(" ");
		} else {
			hql.append(" 1=2 ");
		}
		return hql.toString();
	}
	
	/**
	 * 按产品版本和插件有效性过滤空间类型
	 */
	public static String getFilterSpaceByProductIdAndPluginIdSql(String alias){
		String sql = "";
		// productId is an Integer compared with int ordinals and is unboxed, so a null property
		// value throws NullPointerException here.
		Integer productId  = SystemProperties.getInstance().getIntegerProperty("system.ProductId");
		// Editions other than a6 and a6s exclude a theme space type only when the plugins behind
		// it are absent, while a6 and a6s always exclude the six fixed types. The result can be
		// empty, for example when every listed plugin is installed, so callers must check before
		// appending it.
		if(ProductEditionEnum.a6.ordinal() != productId && ProductEditionEnum.a6s.ordinal() != productId){
			if(!AppContext.hasPlugin("edoc")){//公文插件
				if (Strings.isNotBlank(sql)) {
					sql = sql + " and ";
				}
				sql = " " + alias + ".type != " + Constants.SpaceType.edoc_manage.ordinal();
			}
			
			if(!AppContext.hasPlugin("meeting")){//会议插件
				if (Strings.isNotBlank(sql)) {
					sql = sql + " and ";
				}
				sql = sql + " " + alias + ".type != " + Constants.SpaceType.meeting_manage.ordinal();
			}
			
			// The performance space is kept if any one of its three plugins is present, and the
			// objective space below if any one of its four is. Example: with only the meeting
			// plugin missing the result is " alias.type != " followed by meeting_manage's ordinal.
			if(!AppContext.hasPlugin("performanceReport")  && !AppContext.hasPlugin("behavioranalysis") && !AppContext.hasPlugin("wfanalysis")){//绩效管理
				if (Strings.isNotBlank(sql)) {
					sql = sql + " and ";
				}
				sql = sql + " " + alias + ".type != " + Constants.SpaceType.performance_analysis.ordinal();;
			}
			
			if(!AppContext.hasPlugin("project") && !AppContext.hasPlugin("taskmanage") && !AppContext.hasPlugin("plan") && !AppContext.hasPlugin("calendar")){//定目标计划
				if (Strings.isNotBlank(sql)) {
					sql = sql + " and ";
				}
				sql = sql + " " + alias + ".type != " + Constants.SpaceType.objective_manage.ordinal();;
			}
			
		} else {
			sql = "  " + alias + ".type != " + Constants.SpaceType.cooperation_work.ordinal();
			sql = sql + " and " + alias + ".type != " + Constants.SpaceType.form_application.ordinal();
			sql = sql + " and " + alias + ".type != " + Constants.SpaceType.edoc_manage.ordinal();
			sql = sql + " and " + alias + ".type != " + Constants.SpaceType.objective_manage.ordinal();
			sql = sql + " and " + alias + ".type != " + Constants.SpaceType.meeting_manage.ordinal();
			sql = sql + " and " + alias + ".type != " + Constants.SpaceType.performance_analysis.ordinal();
		}
		  			
		return sql;
	}

	/**
	 * Title: getOuterSpaceMap
	 * </p>
	 * <p>
	 * Description: 获取前端的外部空间</p>
	 * 
	 * @return
	 * @throws BusinessException
	 */
	@SuppressWarnings("rawtypes")
	public static Map getOuterSpaceMap(Long accountId) throws BusinessException {
		SpaceManager spaceManager = (SpaceManager) AppContext.getBean("spaceManager");
		PortalCacheManager portalCacheManager = (PortalCacheManager) AppContext.getBean("portalCacheManager");
		
		// spaceManager is always asked for the default outer space of accountId; the map is built
		// only when that space exists and is in the normal state, otherwise null is returned.
		PortalSpaceFix outerSpace = spaceManager.transCreateDefaultOuterSpace(accountId);
		
		User user = AppContext.getCurrentUser();
		// The cached main portal id is parsed with Long.parseLong, so a null or non-numeric id
		// throws NumberFormatException, and this happens before the state check.
		String masterPortalId = portalCacheManager.getUserAcessMainPortalIdFromCache(user);
		
		// 获取主版本门户
		PortalSet mainPortalSet = portalCacheManager.getPortalSetFromCache(Long.parseLong(masterPortalId));
		if (null != outerSpace && Constants.SpaceState.normal.ordinal() == outerSpace.getState()) {

			// 给个默认值
			String pageName = outerSpace.getSpacename();
			// The page name defaults to the space name and is replaced by the cached page's name
			// when a page is cached under the space's path.
			PortalSpacePage page = portalCacheManager.getPageCacheByKey(outerSpace.getPath());
			if (null != page) {
				pageName = page.getPageName();
			}
			// The keys match the maps built in getThemeSpaces, but here parentId and spaceType are
			// stored as the entity returns them rather than converted to strings.
			Map map = new HashMap();
			map.put("id", outerSpace.getId());
			map.put("spacename", outerSpace.getSpacename());
			map.put("portalName", mainPortalSet.getPortalName());
			map.put("pageName", pageName);
			map.put("state", outerSpace.getState());
			map.put("sortId", outerSpace.getSortId());
			map.put("parentId", outerSpace.getParentId());
			map.put("entityId", outerSpace.getEntityId());
			map.put("defaultspace", outerSpace.getDefaultspace());
			map.put("spaceType", outerSpace.getType());
			map.put("extAttributes", outerSpace.getExtAttributes());
			return map;
		}
		return null;
	}

	/**
	 * 手机端icon进行处理
	 * 
	 * @param icon
	 */
	public static String convertNavIcon(String icon) {
		// Only uploaded icons, those containing fileUpload.do, that lack showType=small get the
		// small-size parameters appended; "/x/fileUpload.do?fileId=7" becomes
		// "/x/fileUpload.do?fileId=7&showType=small&smallPX=50". Blank and other icons come back
		// unchanged, and the append relies on the URL already having a query string.
		String newIcon = icon;
		if (Strings.isNotBlank(icon)) {
			boolean isUploadIconAndNoCompress = icon.indexOf("fileUpload.do") > -1 && icon.indexOf("showType=small") < 0;
			if (isUploadIconAndNoCompress) {
				newIcon = icon + "&showType=small&smallPX=50";
			}
		}
		return newIcon;
	}

	/**
	 * 获取导航图标：纯数字时转为上传文件地址，去掉"vp-"前缀
	 * 
	 * @param icon
	 * @return
	 */
	public static String getNavIcon(String icon) {
		// Blank values, null included, are returned as given.
		if (Strings.isBlank(icon)) {
			return icon;
		}
		// 主题空间icon
		if (Strings.isDigits(icon)) {
			// An all-digit icon is treated as an uploaded file id, so "42" becomes a showRTE URL
			// ending "fileId=42&type=image"; that URL never starts with "vp-", so the next step
			// affects only named icons.
			icon = "/rentedex/fileUpload.do?method=showRTE&showType=small&smallPX=50&fileId=" + icon + "&type=image";
		}
		// A "vp-" prefix is dropped, so "vp-home" becomes "home".
		if (icon.startsWith("vp-")) {
			icon = icon.substring(3);
		}

		return icon;
	}


	/**
	 * Title: getThemeSpaces
	 * </p>
	 * <p>
	 * Description: 获取当前用户的主题空间</p>
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static List<Map> getThemeSpaces() throws BusinessException {
		// Nothing is queried unless the system property portal.themSpaceFlag is exactly "true";
		// otherwise an empty list is returned.
		List<Map> resultList = new ArrayList<Map>();
		String themSpaceFlag = SystemProperties.getInstance().getProperty("portal.themSpaceFlag");
		if("true".equals(themSpaceFlag)) {
			User user = AppContext.getCurrentUser();
			Long memberId = user.getId();
			Long accountId = user.getLoginAccount();
			
			//查询出全部的主题空间
			List<Long> entityIds = new ArrayList<Long>();
			entityIds.add(memberId);
			entityIds.add(accountId);

			// Candidates are normal-state spaces of the login account with type at or above 19
			// owned by either the member or the account, sorted by sortId ascending.
			String hql = " from " + PortalSpaceFix.class.getName() + " where accountId = :accountId and state = :state and type >= 19 and entityId in (:entityIds) order by sortId";
			Map params = new HashMap();
			params.put("accountId", accountId);
			params.put("state", Constants.SpaceState.normal.ordinal());
			params.put("entityIds", entityIds);

			List<PortalSpaceFix> themSpaces = (List<PortalSpaceFix>) DBAgent.find(hql, params);
			// 主题空间为空 直接返回
			if (CollectionUtils.isEmpty(themSpaces)) {
				return resultList;
			}

			// Any candidate that another candidate names as its parent is skipped below, so only
			// child spaces are listed; if B has parentId A, A is dropped and B is kept under the
			// name portalCacheManager returns for A.
			List<Long> removeSpaceIds = new ArrayList<Long>();
			for (PortalSpaceFix space : themSpaces) {
				Long parentSpaceId = space.getParentId();
				if (parentSpaceId != null) {
					removeSpaceIds.add(parentSpaceId);
				}
			}

			// As in getOuterSpaceMap, the cached main portal id must parse as a long.
			PortalCacheManager portalCacheManager = (PortalCacheManager) AppContext.getBean("portalCacheManager");

			// 获取当前用户默认门户
			String masterPortalId = portalCacheManager.getUserAcessMainPortalIdFromCache(user);
			// 获取主版本门户
			PortalSet mainPortalSet = portalCacheManager.getPortalSetFromCache(Long.parseLong(masterPortalId));

			// 有个顺序特性 1.个人协作空间、2.表单管理空间、3.公文管理空间、4.事项管理空间、5.会议管理空间、6.绩效考核空间
			Map cooperation_work_space = null;
			Map form_application_space = null;
			Map edoc_manage_space = null;
			Map objective_manage_space = null;
			Map meeting_manage_space = null;
			Map performance_analysis_space = null;//绩效

			// 封装成map
			for (PortalSpaceFix space : themSpaces) {
				// 非二级主题空间
				if (!removeSpaceIds.contains(space.getId())) {

					Long sortId = space.getSortId();
					String sort = "0";
					if (sortId != null) {
						sort = String.valueOf(sortId);
					}

					// 获取主题空间名称
					String spaceName = ResourceUtil.getString(space.getSpacename());
					String parentId = null;
					// 替换主题空间及二级主题空间名称
					if (space.getParentId() != null) {

						parentId = String.valueOf(space.getParentId());

						String _name = portalCacheManager.getParentSpaceName(space.getParentId());
						if (null != _name) {
							spaceName = _name;
						}
					}
					//CMP或者M3终端使用
					String spaceType = space.getType().toString();
					Map map = new HashMap();
					map.put("id", space.getId());
					map.put("spacename", spaceName);
					map.put("portalName", mainPortalSet.getPortalName());
					map.put("pageName", spaceName);
					map.put("state", space.getState());
					map.put("sortId", space.getSortId());
					map.put("parentId", parentId);
					map.put("entityId", space.getEntityId());
					map.put("defaultspace", space.getDefaultspace());
					map.put("spaceType",spaceType);
					map.put("extAttributes",space.getExtAttributes());

					// Each theme type has one slot, and candidates arrive in sortId order, so a
					// later space of the same type overwrites an earlier one. A space is kept only
					// if the user holds the matching T03 resource code, edoc and meeting spaces
					// also need their plugin, and types outside these six are dropped.
					if (String.valueOf(Constants.SpaceType.cooperation_work.ordinal()).equals(spaceType) && user.hasResourceCode("T03_cooperation_work")) {
						cooperation_work_space = map;
					} else if (String.valueOf(Constants.SpaceType.form_application.ordinal()).equals(spaceType) && user.hasResourceCode("T03_form_application")) {
						form_application_space = map;
					} else if (AppContext.hasPlugin("edoc") && String.valueOf(Constants.SpaceType.edoc_manage.ordinal()).equals(spaceType) && user.hasResourceCode("T03_edoc_manage")) {
						edoc_manage_space = map;
					} else if (String.valueOf(Constants.SpaceType.objective_manage.ordinal()).equals(spaceType) && user.hasResourceCode("T03_objective_manage")) {
						objective_manage_space = map;
					} else if (AppContext.hasPlugin("meeting") && String.valueOf(Constants.SpaceType.meeting_manage.ordinal()).equals(spaceType) && user.hasResourceCode("T03_meeting_manage")) {
						meeting_manage_space = map;
					} else if (String.valueOf(Constants.SpaceType.performance_analysis.ordinal()).equals(spaceType) && user.hasResourceCode("T03_performance_analysis") ) {
						 performance_analysis_space = map;
					} 
				}
			}
			//按个人协作空间，表单管理空间，公文管理空间，定目标空间，会议管理空间，绩效空间排序
			if (cooperation_work_space != null) {
				// Slots are emitted in this fixed order regardless of sortId, so the list holds at
				// most six maps.
				resultList.add(cooperation_work_space);
			}
			if (form_application_space != null) {
				resultList.add(form_application_space);
			}
			if (edoc_manage_space != null) {
				resultList.add(edoc_manage_space);
			}
			if (objective_manage_space != null) {
				resultList.add(objective_manage_space);
			}
			if (meeting_manage_space != null) {
				resultList.add(meeting_manage_space);
			}
			if (performance_analysis_space != null ) {
				resultList.add( performance_analysis_space );
			}
			
			
		}
		return resultList;
	}

	/**
	 * 转换前端改的html 结构
	 * 
	 * @param params
	 * @return
	 */
	public static Map<String, String> transSectionPropertyMap(Map<String, Object> params) {
		Map<String, String> map = new HashMap<String, String>();
		Set<String> keySet = params.keySet();
		for (String key : keySet) {
			Object valueObj = params.get(key);
			// Only entries whose key ends in ":0" and whose value is a String survive, with the
			// two-character suffix removed; {"panel:0"="sources", "panel:1"="x", "count:0"=3}
			// yields {"panel"="sources"}.
			if (valueObj != null && valueObj instanceof String && key.endsWith(":0")) {
				String newkey = key.substring(0, key.length() - 2);
				map.put(newkey, valueObj.toString());
			}
		}
		return map;
	}

	/**
	 * <p>Title           :transtoSectionPropertyMap </p>
	 * <p>Description     :填充前端该显示的元素属性， {@link PortalCommonUtil#transSectionPropertyMap(Map)} 为旧格式，
	 *                   不适合新版reference格式，所以新做了这个方法。</p>
	 *@param refs
	 *@param spaceType
	 *@return
	 */
	public static Map<String, Object> transtoSectionPropertyMap(SectionReference refs, String spaceType) {

		// Flattens the reference into nested maps of plain values for the front end: subject,
		// defaultValue and the range and extra-select subjects are resolved through ResourceUtil,
		// and string fields that are null become empty strings.
		Map<String, Object> refsMap = new HashMap<String, Object>();

		String name = refs.getName();
		refsMap.put("name", name);
		boolean readOnly = refs.isReadOnly();
		refsMap.put("readOnly", readOnly);
		String subject = ResourceUtil.getString(refs.getSubject());
		refsMap.put("subject", subject);

		// 判断ValueType类型
		int valueType = refs.getValueTypeEnum().ordinal();
		// valueType is the enum ordinal as a string, so it follows the declaration order of the
		// value-type enum.
		refsMap.put("valueType", String.valueOf(valueType));

		//默认值，按国际化资源取值
		String defaultValue = "";
		if (Strings.isBlank(defaultValue) && refs.getDefaultValue() != null) {
			defaultValue = ResourceUtil.getString(refs.getDefaultValue());
		}
		refsMap.put("defaultValue", defaultValue);

		// 判断validate
		String validate = "";
		if (Strings.isBlank(validate) && refs.getValidate() != null) {
			validate = refs.getValidate();
		}
		String validateStr = "";
		if (Strings.isBlank(validateStr) && refs.getValidateValue() != null) {
			validateStr = refs.getValidateValue();
		}
		refsMap.put("validate", validate);
		refsMap.put("validateValue", validateStr);

		String onChange = refs.getOnChange() == null ? "" : refs.getOnChange();
		refsMap.put("onChange", onChange);

		String changeValue = refs.getChangeValue() == null ? "" : refs.getChangeValue();
		refsMap.put("changeValue", changeValue);

		String onBack = refs.getOnBack() == null ? "" : refs.getOnBack();
		refsMap.put("onBack", onBack);

		String helpType = refs.getHelpType() == null ? "" : refs.getHelpType();
		refsMap.put("helpType", helpType);

		String helpValue = refs.getHelpValue() == null ? "" : refs.getHelpValue();
		// A help value starting with "@" under helpType "2" clears both help fields, overriding
		// the helpType put just above.
		if (helpValue.indexOf("@") == 0 && "2".equals(helpType)) {
			refsMap.put("helpType", "");
			refsMap.put("helpValue", "");
		} else {
			refsMap.put("helpValue", helpValue);
		}

		// 判断Range值
		List<Map<String, Object>> rangeList = new ArrayList<Map<String, Object>>();
		// Each range becomes a map holding its extra selects, each of which holds its select
		// options; null collections become empty lists, so the range, rangeExtraSelect and
		// extraDataSelect keys are always present.
		if (refs.getValueRanges() != null) {
			for (SectionReferenceValueRange range : refs.getValueRanges()) {
				Map<String, Object> rangeMap = new HashMap<String, Object>();

				String rangeSubject = ResourceUtil.getString(range.getSubject());
				rangeMap.put("subject", rangeSubject);
				rangeMap.put("value", range.getValue());
				rangeMap.put("panelValue", range.getPanelValue());
				rangeMap.put("panelSetUrl", range.getPanelSetUrl());

				List<Map<String, Object>> rangeExtraSelectList = new ArrayList<Map<String, Object>>();
				if (range.getValueRangeExtraSelects() != null) {

					for (SectionReferenceValueRangeExtraSelect rangeExtraSelect : range.getValueRangeExtraSelects()) {
						Map<String, Object> rangeExtraSelectMap = new HashMap<String, Object>();

						String rangeExtraSelectSubject = ResourceUtil.getString(rangeExtraSelect.getSubject());
						rangeExtraSelectMap.put("subject", rangeExtraSelectSubject);
						rangeExtraSelectMap.put("value", rangeExtraSelect.getValue());
						rangeExtraSelectMap.put("panelSetUrl", rangeExtraSelect.getPanelSetUrl());

						// Range中的Select
						List<Map<String, Object>> extraDataSelectList = new ArrayList<Map<String, Object>>();
						if (rangeExtraSelect.getSelect() != null) {
							for (SectionExtraDataSelect extraDataSelect : rangeExtraSelect.getSelect()) {
								Map<String, Object> extraDataSelectMap = new HashMap<String, Object>();
								// Unlike the other subjects, an option's subject is stored as
								// given, not resolved through ResourceUtil.
								extraDataSelectMap.put("key", extraDataSelect.getKey());
								extraDataSelectMap.put("value", extraDataSelect.getValue());
								extraDataSelectMap.put("subject", extraDataSelect.getSubject());
								extraDataSelectList.add(extraDataSelectMap);
							}
						}
						rangeExtraSelectMap.put("extraDataSelect", extraDataSelectList);
						rangeExtraSelectList.add(rangeExtraSelectMap);
					}
				}
				rangeMap.put("rangeExtraSelect", rangeExtraSelectList);
				rangeList.add(rangeMap);
			}
		}
		refsMap.put("range", rangeList);
		return refsMap;
	}

	/**
	 * 将手机端布局、区块模板和字体资源复制进M3门户包并重新打包，返回临时目录下的新压缩包
	 */
	@SuppressWarnings("resource")
	public static File getMobileResourceZip() throws Exception{
		// Working folders sit under vportal/mobiledeploy in the system temp folder, each named by
		// the current time in milliseconds.
		String mobileTemp = SystemEnvironment.getSystemTempFolder() + File.separator + "vportal" + File.separator + "mobiledeploy";
		String portalM3Folder = SystemEnvironment.getApplicationFolder() + File.separator + "m3files/v5/65.zip";
		String portalWXFolder = SystemEnvironment.getApplicationFolder() + File.separator + "m3/apps/v5/portal";
		String pageLayoutHtmlFolder =SystemEnvironment.getApplicationFolder() + File.separator + "portal/pagelayout/layout_mobile";
		String pageLayoutElementFolder =SystemEnvironment.getApplicationFolder() + File.separator + "portal/pagelayout/element_mobile";
		String pageLayoutCssFolder =SystemEnvironment.getApplicationFolder() + File.separator + "portal/pagelayout/skin_mobile";
		
		String sectionHtmlFolder =SystemEnvironment.getApplicationFolder() + File.separator + "portal/sections/tpl_mobile";
		String sectionSkinFolder =SystemEnvironment.getApplicationFolder() + File.separator + "portal/sections/skin_mobile";
		String fontsFolder =SystemEnvironment.getApplicationFolder() + File.separator + "portal/icons/default/fonts";
		
		String tempDir = mobileTemp + File.separator + System.currentTimeMillis(); 
		String portalHome = tempDir + File.separator + "portal" + File.separator + "pagelayout";
		String sectionHome = tempDir + File.separator + "portal" + File.separator + "sections";
		String iconsHome = tempDir + File.separator + "portal" + File.separator + "icons";
		File portalHomeDir = new File(portalHome);
		if(!portalHomeDir.exists()){
			portalHomeDir.mkdirs();
		}
		File sectionHomeDir = new File(sectionHome);
		if(!sectionHomeDir.exists()){
			sectionHomeDir.mkdirs();
		}
		File iconsHomeDir = new File(iconsHome);
		FileUtils.copyDirectoryToDirectory(new File(pageLayoutHtmlFolder), portalHomeDir);
		FileUtils.copyDirectoryToDirectory(new File(pageLayoutElementFolder), portalHomeDir);
		FileUtils.copyDirectoryToDirectory(new File(pageLayoutCssFolder), portalHomeDir);
		
		FileUtils.copyDirectoryToDirectory(new File(sectionHtmlFolder), sectionHomeDir);
		FileUtils.copyDirectoryToDirectory(new File(sectionSkinFolder), sectionHomeDir);
		FileUtils.copyDirectoryToDirectory(new File(fontsFolder), iconsHomeDir);
		
		String tempDir2 = mobileTemp + File.separator + System.currentTimeMillis();
		// The installed M3 package 65.zip is unpacked and the mobile layout, element, skin,
		// section template, section skin and font folders are copied into its localFile/portal
		// tree, so the new archive carries the server's current copies.
		ZipUtil.unzip(new CtpLocalFile(portalM3Folder), new CtpLocalFile(tempDir2));
		FileUtils.copyDirectoryToDirectory(new File(pageLayoutHtmlFolder), new File(tempDir2 + File.separator  + "localFile/portal/pagelayout"));
		FileUtils.copyDirectoryToDirectory(new File(pageLayoutElementFolder), new File(tempDir2 + File.separator  + "localFile/portal/pagelayout"));
		FileUtils.copyDirectoryToDirectory(new File(pageLayoutCssFolder), new File(tempDir2 + File.separator  + "localFile/portal/pagelayout"));
		FileUtils.copyDirectoryToDirectory(new File(sectionHtmlFolder), new File(tempDir2 + File.separator  + "localFile/portal/sections"));
		FileUtils.copyDirectoryToDirectory(new File(sectionSkinFolder), new File(tempDir2 + File.separator  + "localFile/portal/sections"));
		FileUtils.copyDirectoryToDirectory(new File(fontsFolder), new File(tempDir2 + File.separator  + "localFile/portal/icons/default"));

		String tempDir3 = mobileTemp + File.separator + System.currentTimeMillis();
		File tempDir3File = new File(tempDir3);
		if(!tempDir3File.exists()){
			tempDir3File.mkdirs();
		}
		// The repacked archive keeps the name 65.zip inside its own timestamped folder;
		// deployMobileResourceToCMP takes such a file and copies it over the installed package.
		File newPortalZip = new File(tempDir3 + File.separator  + "65.zip");
		ZipUtil.zip(new CtpLocalFile(tempDir2), new CtpLocalFile(newPortalZip), false);
		return newPortalZip;
		  
	}
	
	public static void deployMobileResourceToCMP(File newPortalZip) throws Exception{
		// The zip is copied over m3files/v5/65.zip before hotBuildApp runs, so the build uses the
		// new package; that same file is also what getMobileResourceZip unpacks next time.
		String portalM3Folder = SystemEnvironment.getApplicationFolder() + File.separator + "m3files/v5/65.zip";
		long buildStartTime = System.currentTimeMillis();
		FileUtils.copyFile(newPortalZip, new File(portalM3Folder)); 
		M3Api m3Api = (M3Api) AppContext.getBean("m3Api");
		m3Api.hotBuildApp();
		// The logged time covers both the copy and the build.
		logger.info("buildPortalMobileApp build use time:" + (System.currentTimeMillis() - buildStartTime) + " MS");
	} 

	

}
