package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.OrgConstants.RelationshipType;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgRelationship;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.dao.OrgDao;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.event.AddJoinMemberEvent;
import com.rentedex.ctp.organization.po.OrgRelationship;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanWrapperImpl;

/**
 * The organisation of external (interconnected) units (Spring bean joinOrgManagerDirect). External
 * units are departments of the VJoin account (an account whose external type is not Inner), their
 * external type telling the kind (Interconnect1 units, Interconnect2 accounts, ...). What an external
 * member may see of the inner organisation is kept as External_Access relations (source member,
 * objective5Id the ExternalAccessType, objective6Id the entity type, objective0Id the entity).
 */
public class JoinOrgManagerDirectImpl implements JoinOrgManagerDirect {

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

	/** The VJoin account: the first account that is not inner, or null. */
	public Long getDefaultVjoinAccount(Object user) throws BusinessException {
		for (V3xOrgAccount a : orgManager.getAllAccounts()) {
			if (a.isVJoinExternal()) {
				return a.getId();
			}
		}
		return null;
	}

	private List<V3xOrgDepartment> external(List<V3xOrgDepartment> depts, Integer externalType) {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		for (V3xOrgDepartment d : depts) {
			if (externalType == null ? d.isVJoinExternal() : externalType.equals(d.getExternalType())) {
				result.add(d);
			}
		}
		return result;
	}

	public List<V3xOrgAccount> getAllAccounts() throws BusinessException {
		List<V3xOrgAccount> result = new ArrayList<V3xOrgAccount>();
		for (V3xOrgAccount a : orgManager.getAllAccounts()) {
			if (a.isVJoinExternal()) {
				result.add(a);
			}
		}
		return result;
	}

	public List<V3xOrgDepartment> getAllDepartments(Long accountId, Integer externalType) throws BusinessException {
		return external(orgManager.getAllDepartments(accountId), externalType);
	}

	public List<V3xOrgDepartment> getChildDepartments(Long unitId, boolean firstLayer) throws BusinessException {
		return external(orgManager.getChildDepartments(unitId, firstLayer), null);
	}

	public List<V3xOrgDepartment> getChildDepartments(Long unitId, boolean firstLayer, Integer externalType) throws BusinessException {
		return external(orgManager.getChildDepartments(unitId, firstLayer), externalType);
	}

	/** The external units directly below the unit (all levels unless firstLayer). */
	public List<V3xOrgDepartment> getChildUnits(Long unitId, boolean firstLayer) throws BusinessException {
		return getChildDepartments(unitId, firstLayer);
	}

	public List<V3xOrgDepartment> getAllParentDepartments(Long deptId) throws BusinessException {
		return orgManager.getAllParentDepartments(deptId);
	}

	public List<V3xOrgMember> getAllMembers(Long accountId) throws BusinessException {
		return getAllMembers(accountId, false, null, null);
	}

	/** External members of the account (of the VJoin account when null), with the property condition equal to value when given. */
	public List<V3xOrgMember> getAllMembers(Long accountId, boolean includeDisabled, Object condition, Object value) throws BusinessException {
		Long acc = accountId == null ? getDefaultVjoinAccount(null) : accountId;
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		List<V3xOrgMember> all = acc == null ? new ArrayList<V3xOrgMember>()
				: includeDisabled ? orgManager.<V3xOrgMember> getEntityList("Member", null, null, acc, false, false) : orgManager.getAllMembers(acc);
		for (V3xOrgMember m : all) {
			if (m.isVJoinExternal() && (condition == null || value == null
					|| value.toString().equals(String.valueOf(new BeanWrapperImpl(m).getPropertyValue(condition.toString()))))) {
				result.add(m);
			}
		}
		return result;
	}

	public List<V3xOrgPost> getAllPosts(Long accountId) throws BusinessException {
		List<V3xOrgPost> result = new ArrayList<V3xOrgPost>();
		for (V3xOrgPost p : orgManager.getAllPosts(accountId == null ? getDefaultVjoinAccount(null) : accountId)) {
			if (p.isVJoinExternal()) {
				result.add(p);
			}
		}
		return result;
	}

	/** The roles of the external units (all accounts when accountId is null). */
	public List<V3xOrgRole> getAllRoles(Object accountId, Object bond, Object externalType) throws BusinessException {
		List<V3xOrgRole> result = new ArrayList<V3xOrgRole>();
		List<V3xOrgEntity> roles = orgManager.getEntities("Role");
		for (V3xOrgEntity e : roles) {
			V3xOrgRole r = (V3xOrgRole) e;
			if (r.isVJoinExternal() && (accountId == null || accountId.equals(r.getOrgAccountId())) && (bond == null || bond.equals(r.getBond()))
					&& (externalType == null || externalType.equals(r.getExternalType()))) {
				result.add(r);
			}
		}
		return result;
	}

	public List<V3xOrgRole> getDepartmentRolesByAccount(Long accountId, Integer externalType) throws BusinessException {
		return getAllRoles(accountId, OrgConstants.ROLE_BOND.DEPARTMENT.ordinal(), externalType);
	}

	public V3xOrgRole getRoleByCode(String code, Long accountId) throws BusinessException {
		for (V3xOrgRole r : getAllRoles(accountId, null, null)) {
			if (code != null && code.equals(r.getCode())) {
				return r;
			}
		}
		return null;
	}

	/** The custom fields of external units: none are defined in this model. */
	public List<MetadataColumnBO> getCustomerAccountProperties(Long accountId) throws BusinessException {
		return new ArrayList<MetadataColumnBO>();
	}

	/** The external units where the member holds the role (by name). */
	public List<V3xOrgDepartment> getDepartmentsByVjoinManager(Long memberId, String roleName) throws BusinessException {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		for (com.rentedex.ctp.organization.bo.MemberRole mr : orgManager.getMemberRoles(memberId, null)) {
			if (mr.getDepartment() != null && roleName.equals(mr.getRole().getName())) {
				result.add(mr.getDepartment());
			}
		}
		return result;
	}

	/** Holders of the role, given by id or by name, in the unit. */
	public List<V3xOrgMember> getMembersByRoleNameOrId(Long unitId, String role) throws BusinessException {
		return role != null && role.matches("-?\\d+") ? orgManager.getMembersByRole(unitId, Long.valueOf(role)) : orgManager.getMembersByRole(unitId, role);
	}

	public List<MemberPost> getMemberPostByRoleNameOrId(Long unitId, String role) throws BusinessException {
		List<MemberPost> result = new ArrayList<MemberPost>();
		for (V3xOrgMember m : getMembersByRoleNameOrId(unitId, role)) {
			result.add(MemberPost.createMainPost(m));
		}
		return result;
	}

	public List<MemberPost> getMemberPostByDepartmentRoleOfUp(Long deptId, String roleName) throws BusinessException {
		return orgManager.getMemberPostByDepartmentRoleOfUp(deptId, roleName);
	}

	public List<V3xOrgMember> getMembersByDepartment(Long deptId, boolean firstLayer) throws BusinessException {
		return orgManager.getMembersByDepartment(deptId, firstLayer);
	}

	public List<V3xOrgMember> getMembersByPost(Long postId) throws BusinessException {
		return orgManager.getMembersByPost(postId);
	}

	public List<V3xOrgMember> getMembersByPost(Long postId, Long accountId) throws BusinessException {
		return orgManager.getMembersByPost(postId, accountId);
	}

	public List<V3xOrgMember> getMembersByEnumId(Long enumItemId) throws BusinessException {
		return orgManager.getMembersByMemberMetadataEnumItemId(null, enumItemId);
	}

	public Integer getMaxSortNum(String type, Long accountId, Integer externalType) throws BusinessException {
		long max = 0;
		for (V3xOrgEntity e : orgManager.getEntityList(type.replaceFirst("^V3xOrg", ""), null, null, accountId, false, false)) {
			if (e.getSortId() != null && (externalType == null || externalType.equals(e.getExternalType()))) {
				max = Math.max(max, e.getSortId());
			}
		}
		return (int) max;
	}

	/** Another of the departments (other than dept) has the same property value. */
	public boolean isExistRepeatProperty(List<V3xOrgDepartment> depts, String property, String value, V3xOrgDepartment dept) throws BusinessException {
		for (V3xOrgDepartment d : depts) {
			if (!d.getId().equals(dept.getId()) && value != null && value.equals(String.valueOf(new BeanWrapperImpl(d).getPropertyValue(property)))) {
				return true;
			}
		}
		return false;
	}

	public boolean isPropertyDuplicated(String type, String property, String value, Long accountId) throws BusinessException {
		return value != null && !orgManager.getEntityList(type.replaceFirst("^V3xOrg", ""), property, value, accountId).isEmpty();
	}

	public OrganizationMessage addDepartment(V3xOrgDepartment dept) throws BusinessException {
		return orgManagerDirect.addDepartment(dept);
	}

	public OrganizationMessage updateDepartment(V3xOrgDepartment dept) throws BusinessException {
		return orgManagerDirect.updateDepartment(dept);
	}

	/** Adds an external member through the organisation manager; once added, AddJoinMemberEvent tells the listeners. */
	public OrganizationMessage addMember(V3xOrgMember member) throws BusinessException {
		OrganizationMessage msg = orgManagerDirect.addMember(member);
		if (msg.isSuccess()) {
			AddJoinMemberEvent event = new AddJoinMemberEvent(this);
			event.setMember(member);
			EventDispatcher.fireEvent(event);
		}
		return msg;
	}

	public OrganizationMessage updateMember(V3xOrgMember member) throws BusinessException {
		return orgManagerDirect.updateMember(member);
	}

	// ---------------------------------------------------------------- access between external and inner members

	/**
	 * Sets what the external member may see (ExternalAccessType Access) and who may see it
	 * (BeAccessed): values are "Type|id,Type|id". The former settings of the given kinds are replaced.
	 */
	public void dealExternalAccess(Long memberId, Map<String, String> access, boolean keepOld) throws BusinessException {
		for (OrgConstants.ExternalAccessType type : OrgConstants.ExternalAccessType.values()) {
			String value = access.get(type.name());
			if (value == null) {
				continue;
			}
			if (!keepOld) {
				for (OrgRelationship r : accessRelations(memberId, type)) {
					orgDao.delete(r);
				}
			}
			List<OrgRelationship> rels = new ArrayList<OrgRelationship>();
			for (String s : value.split(",")) {
				String[] p = s.trim().split("\\|");
				if (p.length < 2) {
					continue;
				}
				V3xOrgRelationship r = new V3xOrgRelationship();
				r.setKey(RelationshipType.External_Access.name());
				r.setSourceId(memberId);
				r.setObjective0Id(Long.valueOf(p[1].trim()));
				r.setObjective5Id(type.name());
				r.setObjective6Id(p[0]);
				r.setSortId((long) rels.size());
				rels.add(r.toPO());
			}
			orgDao.insertOrgRelationship(rels);
		}
	}

	private List<OrgRelationship> accessRelations(Long memberId, OrgConstants.ExternalAccessType type) {
		List<OrgRelationship> result = new ArrayList<OrgRelationship>();
		for (OrgRelationship r : orgDao.getOrgRelationshipPOs(RelationshipType.External_Access.name(), memberId, null, null)) {
			if (type.name().equals(r.getObjective5Id())) {
				result.add(r);
			}
		}
		return result;
	}

	/** The inner members the external member may see: those given to it, or all of the allow account. */
	public List<V3xOrgMember> getAccessInnerMembers(Long memberId) throws BusinessException {
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		List<OrgRelationship> rels = accessRelations(memberId, OrgConstants.ExternalAccessType.Access);
		if (rels.isEmpty()) {
			Long allow = OrgHelper.getVJoinAllowAccount();
			for (V3xOrgMember m : allow == null ? new ArrayList<V3xOrgMember>() : orgManager.getAllMembers(allow)) {
				if (!m.isVJoinExternal()) {
					result.add(m);
				}
			}
			return result;
		}
		for (OrgRelationship r : rels) {
			for (V3xOrgMember m : orgManager.getMembersByType(r.getObjective6Id(), r.getObjective0Id())) {
				if (!result.contains(m)) {
					result.add(m);
				}
			}
		}
		return result;
	}

	/** The inner departments of the account that hold members the external member may see. */
	public List<V3xOrgDepartment> getAccessInnerDepts(Long memberId, Long accountId) throws BusinessException {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		for (V3xOrgMember m : getAccessInnerMembers(memberId)) {
			V3xOrgDepartment d = m.getOrgDepartmentId() == null ? null : orgManager.getDepartmentById(m.getOrgDepartmentId());
			if (d != null && (accountId == null || accountId.equals(d.getOrgAccountId())) && !result.contains(d)) {
				result.add(d);
			}
		}
		return result;
	}

	/** External members that may see the inner member: those whose access names it, or all when none are restricted. */
	public List<V3xOrgMember> getAccessExternalMembers(Long memberId) throws BusinessException {
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		for (V3xOrgMember m : getAllMembers(null)) {
			for (V3xOrgMember seen : getAccessInnerMembers(m.getId())) {
				if (seen.getId().equals(memberId)) {
					result.add(m);
					break;
				}
			}
		}
		return result;
	}

	/** The external units an inner member may see: all units of the VJoin account. */
	public List<V3xOrgDepartment> getAccessVjoinDepts(Long memberId, Long accountId) throws BusinessException {
		Long acc = accountId == null ? getDefaultVjoinAccount(null) : accountId;
		return acc == null ? new ArrayList<V3xOrgDepartment>() : getAllDepartments(acc, null);
	}

	public List<V3xOrgDepartment> getVjoinAccessDepartments(Long memberId) throws BusinessException {
		return getAccessVjoinDepts(memberId, null);
	}
}
