package com.rentedex.ctp.organization.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.config.SystemConfig;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.po.OrgRole;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanUtils;

/**
 * Static helpers of the organisation model for the pages and the other modules: names of entities,
 * the "Type|id" strings of the people selector, the level scope check.
 */
public final class OrgHelper {

	private static final Log LOG = LogFactory.getLog(OrgHelper.class);
	private static final ThreadLocal<Boolean> NOT_UPDATE_MODIFY_TIMESTAMP = new ThreadLocal<Boolean>();

	private OrgHelper() {
	}

	public static OrgManager getOrgManager() {
		return (OrgManager) AppContext.getBean("orgManager");
	}

	public static CustomizeManager getCustomizeManager() {
		return (CustomizeManager) AppContext.getBean("customizeManager");
	}

	/** The entity of the type and id, or null when there is none or it cannot be read. */
	private static V3xOrgEntity entity(String type, Long id) {
		try {
			return id == null ? null : getOrgManager().getEntity(type, id);
		} catch (BusinessException e) {
			LOG.error(e.getMessage(), e);
			return null;
		}
	}

	private static String nameOf(V3xOrgEntity e) {
		return e == null ? "" : e.getName();
	}

	public static V3xOrgMember getMember(Long memberId) {
		return (V3xOrgMember) entity(OrgConstants.ORGENT_TYPE.Member.name(), memberId);
	}

	public static String showMemberName(Long memberId) {
		return nameOf(getMember(memberId));
	}

	public static String showMemberNameOnly(Long memberId) {
		return showMemberName(memberId);
	}

	public static String showDepartmentName(Long deptId) {
		return nameOf(entity(OrgConstants.ORGENT_TYPE.Department.name(), deptId));
	}

	/** Names of the department and its parents, from the top down, joined by "/". */
	public static String showDepartmentFullPath(Long deptId) throws BusinessException {
		V3xOrgDepartment d = deptId == null ? null : getOrgManager().getDepartmentById(deptId);
		if (d == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (V3xOrgDepartment p : getOrgManager().getAllParentDepartments(deptId)) {
			sb.append(p.getName()).append('/');
		}
		return sb.append(d.getName()).toString();
	}

	public static String showOrgAccountName(Long accountId) {
		return nameOf(entity(OrgConstants.ORGENT_TYPE.Account.name(), accountId));
	}

	/** Name of the main post of a member (used for external members too). */
	public static String getExtMemberPriPost(V3xOrgMember member) throws BusinessException {
		V3xOrgPost p = member == null || member.getOrgPostId() == null ? null : getOrgManager().getPostById(member.getOrgPostId());
		return p == null ? "" : p.getName();
	}

	public static String getExtMemberLevel(V3xOrgMember member) throws BusinessException {
		V3xOrgLevel l = member == null || member.getOrgLevelId() == null ? null : getOrgManager().getLevelById(member.getOrgLevelId());
		return l == null ? "" : l.getName();
	}

	public static String getMemberExtAttr(V3xOrgMember member, String name) {
		Object v = member == null ? null : member.getProperty(name);
		return v == null ? "" : v.toString();
	}

	/** The default picture of a member; members have no picture of their own in this model. */
	public static String getAvatarImageUrl(Long memberId) {
		return "/apps_res/v3xmain/images/personal/pic.gif";
	}

	/** A switch of the system settings ("enable"/"disable"). */
	public static String getSystemSwitch(String name) {
		return ((SystemConfig) AppContext.getBean("systemConfig")).get(name);
	}

	/** The account whose internal members external (interconnected) people may see: the first internal unit below the group. */
	public static Long getVJoinAllowAccount() throws BusinessException {
		for (V3xOrgAccount a : getOrgManager().getAllAccounts()) {
			if (!a.isGroup() && !a.isVJoinExternal()) {
				return a.getId();
			}
		}
		return null;
	}

	/** Class of the entity type named as in ORGENT_TYPE (e.g. "Member" gives V3xOrgMember). */
	@SuppressWarnings("unchecked")
	public static Class<? extends V3xOrgEntity> strTobo(String type) {
		try {
			return (Class<? extends V3xOrgEntity>) Class.forName(V3xOrgEntity.class.getPackage().getName() + ".V3xOrg" + type);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Unknown organisation type: " + type, e);
		}
	}

	public static V3xOrgEntity poTobo(OrgRole po) {
		V3xOrgRole role = new V3xOrgRole();
		BeanUtils.copyProperties(po, role);
		role.setIsDeleted(po.getDeleted());
		return role;
	}

	/** "Type|id" of the entity, as the people selector writes it. */
	public static String getSelectPeopleStr(V3xOrgEntity ent) {
		return ent.getEntityType() + "|" + ent.getId();
	}

	public static String getSelectPeopleStr(List<? extends V3xOrgEntity> ents) {
		StringBuilder sb = new StringBuilder();
		for (V3xOrgEntity e : ents) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(getSelectPeopleStr(e));
		}
		return sb.toString();
	}

	/** Names of the entities of a "Type|id,Type|id" string, joined by separator. */
	public static String showOrgEntities(String typeAndIds, String separator) {
		List<String> names = new ArrayList<String>();
		if (typeAndIds != null) {
			for (String s : typeAndIds.split(",")) {
				String[] p = s.trim().split("\\|");
				if (p.length < 2) {
					continue;
				}
				V3xOrgEntity e = entity(p[0], Long.valueOf(p[1].trim()));
				if (e != null) {
					names.add(e.getName());
				}
			}
		}
		return join(names, separator);
	}

	/** Names of the entities of one type given as a list of ids. */
	public static String showOrgEntities(String ids, String type, String separator) {
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (String id : ids.split(",")) {
				if (id.trim().length() > 0) {
					sb.append(sb.length() > 0 ? "," : "").append(type).append('|').append(id.trim());
				}
			}
		}
		return showOrgEntities(sb.toString(), separator);
	}

	private static String join(List<String> names, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(n);
		}
		return sb.toString();
	}

	public static Set<Long> getEntityIds(Collection<? extends V3xOrgEntity> ents) {
		Set<Long> ids = new LinkedHashSet<Long>();
		for (V3xOrgEntity e : ents) {
			ids.add(e.getId());
		}
		return ids;
	}

	public static List<Long> getEntityIds2(Collection<? extends V3xOrgEntity> ents) {
		return new ArrayList<Long>(getEntityIds(ents));
	}

	/** The pinyin of the member's name and its initials (lower case), which the member searches match. */
	public static void spell(V3xOrgMember member) {
		member.setPinyin(com.rentedex.ctp.util.StringUtil.getPingYin(member.getName()));
		member.setPinyinhead(com.rentedex.ctp.rest.util.ChineseToPinYinUtils.getFirstSpell(member.getName()).toLowerCase());
	}

	/**
	 * Whether member may see member2: in an account with a level scope, only members whose level is
	 * at most levelScope steps above the own level are visible (a smaller levelId is a higher level).
	 */
	public static boolean checkLevelScope(Long memberId, Long memberId2) throws BusinessException {
		V3xOrgMember m2 = getMember(memberId2);
		return m2 == null || checkLevelScope(memberId, m2.getOrgAccountId(), memberId2, m2.getOrgAccountId());
	}

	public static boolean checkLevelScope(Long memberId, Long accountId, Long memberId2, Long accountId2) throws BusinessException {
		OrgManager om = getOrgManager();
		V3xOrgMember m1 = getMember(memberId);
		V3xOrgMember m2 = getMember(memberId2);
		V3xOrgAccount account = accountId2 == null ? null : om.getAccountById(accountId2);
		if (m1 == null || m2 == null || account == null || account.getLevelScope() == null || account.getLevelScope() < 0
				|| m1.getId().equals(m2.getId())) {
			return true;
		}
		V3xOrgLevel l1 = m1.getOrgLevelId() == null ? null : om.getLevelById(m1.getOrgLevelId());
		V3xOrgLevel l2 = m2.getOrgLevelId() == null ? null : om.getLevelById(m2.getOrgLevelId());
		if (l1 == null || l2 == null || l1.getLevelId() == null || l2.getLevelId() == null) {
			return true;
		}
		return l2.getLevelId() >= l1.getLevelId() - account.getLevelScope();
	}

	/** The members that the member may see. */
	public static List<V3xOrgMember> checkLevelScope(Long memberId, List<V3xOrgMember> members) throws BusinessException {
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		for (V3xOrgMember m : members) {
			if (checkLevelScope(memberId, m.getId())) {
				result.add(m);
			}
		}
		return result;
	}

	/** True when the member may see every one of the members. */
	public static boolean checkLevelScopes(Long memberId, List<V3xOrgMember> members) throws BusinessException {
		for (V3xOrgMember m : members) {
			if (!checkLevelScope(memberId, m.getId())) {
				return false;
			}
		}
		return true;
	}

	/** The next change made by the current thread leaves the modify timestamp of the organisation as it is. */
	public static void notUpdateModifyTimestampOfCurrentThread() {
		NOT_UPDATE_MODIFY_TIMESTAMP.set(Boolean.TRUE);
	}

	/** Whether the current thread asked to keep the modify timestamp; the request holds for one change and is cleared here. */
	public static boolean isNotUpdateModifyTimestamp() {
		boolean keep = Boolean.TRUE.equals(NOT_UPDATE_MODIFY_TIMESTAMP.get());
		NOT_UPDATE_MODIFY_TIMESTAMP.remove();
		return keep;
	}

	/** Throws the first failure of the message, if any. */
	public static void throwBusinessExceptionTools(OrganizationMessage message) throws BusinessException {
		if (!message.getErrorMsgs().isEmpty()) {
			throw new BusinessException("MessageStatus." + message.getErrorMsgs().get(0).getCode().name());
		}
		if (!message.getErrorMsgInfos().isEmpty()) {
			throw new BusinessException(message.getErrorMsgInfos().get(0).getMsgInfo());
		}
	}

}
