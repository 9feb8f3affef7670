package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.OrgConstants.MemberPostType;
import com.rentedex.ctp.organization.OrgConstants.RelationshipObjectiveName;
import com.rentedex.ctp.organization.OrgConstants.RelationshipType;
import com.rentedex.ctp.organization.bo.CompareUnitPath;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.MemberRole;
import com.rentedex.ctp.organization.bo.OrgTypeIdBO;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;
import com.rentedex.ctp.organization.bo.V3xOrgRelationship;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.bo.V3xOrgVisitor;
import com.rentedex.ctp.organization.dao.OrgCache;
import com.rentedex.ctp.organization.dao.OrgDao;
import com.rentedex.ctp.organization.po.OrgLevel;
import com.rentedex.ctp.organization.po.OrgMember;
import com.rentedex.ctp.organization.po.OrgPost;
import com.rentedex.ctp.organization.po.OrgPrincipal;
import com.rentedex.ctp.organization.po.OrgRelationship;
import com.rentedex.ctp.organization.po.OrgRole;
import com.rentedex.ctp.organization.po.OrgTeam;
import com.rentedex.ctp.organization.po.OrgUnit;
import com.rentedex.ctp.organization.po.OrgVisitor;
import com.rentedex.ctp.util.UniqueList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeanUtils;

/**
 * The organisation model read from the ORG_* tables through OrgDao (Spring bean orgManager; it is
 * also the bean orgCache). Lists hold valid entities only (enabled, not deleted); the getXxxById
 * methods return disabled entities too, as long as they are not deleted.
 *
 * Relations (ORG_RELATIONSHIP): Member_Post (member -> objective0Id department, objective1Id post,
 * objective2Id level, objective5Id Second/Concurrent; the main post is held in the member row),
 * Member_Role (entity of type objective5Id -> objective0Id unit, objective1Id role), Team_Member
 * (team -> objective0Id member, objective5Id TeamMemberType name).
 */
public class OrgManagerImpl implements OrgManager, OrgCache {

	/** Login names of the administrators that the start data ships. */
	public static final String SYSTEM_ADMIN_LOGIN = "system-admin";
	public static final String GROUP_ADMIN_LOGIN = "group-admin";
	public static final String AUDIT_ADMIN_LOGIN = "audit-admin";
	private static final String INIT_PWD = "123456";

	private OrgDao orgDao;

	public void setOrgDao(OrgDao orgDao) {
		this.orgDao = orgDao;
	}

	public OrgDao getOrgDao() {
		return orgDao;
	}

	// ---------------------------------------------------------------- PO -> BO

	V3xOrgUnit toUnit(OrgUnit po) {
		if (po == null || Boolean.TRUE.equals(po.getDeleted())) {
			return null;
		}
		V3xOrgUnit u = OrgConstants.UnitType.Department.name().equals(po.getType()) ? new V3xOrgDepartment() : new V3xOrgAccount();
		BeanUtils.copyProperties(po, u, "type");
		u.setIsDeleted(po.getDeleted());
		return u;
	}

	V3xOrgMember toMember(OrgMember po) {
		if (po == null || Boolean.TRUE.equals(po.getDeleted())) {
			return null;
		}
		V3xOrgMember m = new V3xOrgMember();
		BeanUtils.copyProperties(po, m);
		m.setIsDeleted(po.getDeleted());
		if (m.getPinyin() == null) {
			// a row saved without the pinyin of its name (the start rows)
			com.rentedex.ctp.organization.dao.OrgHelper.spell(m);
		}
		List<OrgPrincipal> ps = orgDao.find(OrgPrincipal.class, "memberId", po.getId());
		if (!ps.isEmpty()) {
			m.setV3xOrgPrincipal(new V3xOrgPrincipal(po.getId(), ps.get(0).getLoginName(), ps.get(0).getCredentialValue()));
		}
		for (OrgRelationship r : orgDao.getOrgRelationshipPOs(RelationshipType.Member_Post.name(), po.getId(), null, null)) {
			MemberPostType type = MemberPostType.valueOf(r.getObjective5Id());
			MemberPost mp = new MemberPost(po.getId(), r.getObjective0Id(), r.getObjective1Id(), r.getObjective2Id(), r.getOrgAccountId(), type);
			mp.setSortId(r.getSortId());
			(type == MemberPostType.Concurrent ? m.getConcurrent_post() : m.getSecond_post()).add(mp);
		}
		return m;
	}

	private static <E extends V3xOrgEntity> E copy(Object po, E bo, Boolean deleted) {
		if (po == null || Boolean.TRUE.equals(deleted)) {
			return null;
		}
		BeanUtils.copyProperties(po, bo);
		bo.setIsDeleted(deleted);
		return bo;
	}

	V3xOrgPost toPost(OrgPost po) {
		return po == null ? null : copy(po, new V3xOrgPost(), po.getDeleted());
	}

	V3xOrgLevel toLevel(OrgLevel po) {
		return po == null ? null : copy(po, new V3xOrgLevel(), po.getDeleted());
	}

	V3xOrgRole toRole(OrgRole po) {
		return po == null ? null : copy(po, new V3xOrgRole(), po.getDeleted());
	}

	V3xOrgTeam toTeam(OrgTeam po) {
		V3xOrgTeam t = po == null ? null : copy(po, new V3xOrgTeam(), po.getDeleted());
		if (t != null) {
			for (OrgRelationship r : orgDao.getOrgRelationshipPOs(RelationshipType.Team_Member.name(), po.getId(), null, null)) {
				OrgTypeIdBO ref = new OrgTypeIdBO(r.getObjective0Id(), OrgConstants.ORGENT_TYPE.Member.name());
				OrgConstants.TeamMemberType type = OrgConstants.TeamMemberType.valueOf(r.getObjective5Id());
				(type == OrgConstants.TeamMemberType.Leader ? t.getLeaders() : type == OrgConstants.TeamMemberType.SuperVisor ? t.getSupervisors()
						: type == OrgConstants.TeamMemberType.Relative ? t.getRelatives() : t.getMembers()).add(ref);
			}
		}
		return t;
	}

	private static <E extends V3xOrgEntity> List<E> valid(List<E> list) {
		List<E> result = new ArrayList<E>();
		for (E e : list) {
			if (e != null && e.isValid()) {
				result.add(e);
			}
		}
		return result;
	}

	private List<V3xOrgUnit> units(Object... filters) {
		List<V3xOrgUnit> result = new ArrayList<V3xOrgUnit>();
		for (OrgUnit po : orgDao.find(OrgUnit.class, filters)) {
			result.add(toUnit(po));
		}
		return valid(result);
	}

	/** The member lists: the administrators (is_admin, no department or post) are no members of a unit and stay out. */
	private List<V3xOrgMember> members(Object... filters) {
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		for (OrgMember po : orgDao.find(OrgMember.class, filters)) {
			if (!Boolean.TRUE.equals(po.getIsAdmin())) {
				result.add(toMember(po));
			}
		}
		return valid(result);
	}

	@SuppressWarnings("unchecked")
	private <E> List<E> cast(List<?> list) {
		return (List<E>) list;
	}

	// ---------------------------------------------------------------- by id

	public V3xOrgUnit getUnitById(Long id) throws BusinessException {
		return toUnit(orgDao.get(OrgUnit.class, id));
	}

	public V3xOrgAccount getAccountById(Long id) throws BusinessException {
		V3xOrgUnit u = getUnitById(id);
		return u instanceof V3xOrgAccount ? (V3xOrgAccount) u : null;
	}

	public V3xOrgDepartment getDepartmentById(Long id) throws BusinessException {
		V3xOrgUnit u = getUnitById(id);
		return u instanceof V3xOrgDepartment ? (V3xOrgDepartment) u : null;
	}

	public V3xOrgMember getMemberById(Long id) throws BusinessException {
		return toMember(orgDao.get(OrgMember.class, id));
	}

	public V3xOrgPost getPostById(Long id) throws BusinessException {
		return toPost(orgDao.get(OrgPost.class, id));
	}

	public V3xOrgLevel getLevelById(Long id) throws BusinessException {
		return toLevel(orgDao.get(OrgLevel.class, id));
	}

	public V3xOrgRole getRoleById(Long id) throws BusinessException {
		return toRole(orgDao.get(OrgRole.class, id));
	}

	public V3xOrgTeam getTeamById(Long id) throws BusinessException {
		return toTeam(orgDao.get(OrgTeam.class, id));
	}

	public V3xOrgVisitor getVisitorById(Long id) throws BusinessException {
		OrgVisitor po = orgDao.get(OrgVisitor.class, id);
		return po == null ? null : new V3xOrgVisitor(po);
	}

	public V3xOrgPost getBMPostByPostId(Long postId) throws BusinessException {
		return getPostById(postId);
	}

	public V3xOrgPost getAccountPostByBMPostId(Long postId, Long accountId) throws BusinessException {
		V3xOrgPost p = getPostById(postId);
		return p != null && (accountId == null || accountId.equals(p.getOrgAccountId())) ? p : null;
	}

	public V3xOrgLevel getLevelByGroupLevelId(Long groupLevelId, Long accountId) throws BusinessException {
		for (V3xOrgLevel l : getAllLevels(accountId)) {
			if (groupLevelId != null && groupLevelId.equals(l.getGroupLevelId())) {
				return l;
			}
		}
		return null;
	}

	/** The entity of the given ORGENT_TYPE name and id. */
	@SuppressWarnings("unchecked")
	public V3xOrgEntity getEntity(String type, Long id) throws BusinessException {
		if (type == null || id == null) {
			return null;
		}
		switch (OrgConstants.ORGENT_TYPE.valueOf(type)) {
		case Account:
			return getAccountById(id);
		case Department:
			return getDepartmentById(id);
		case Unit:
			return getUnitById(id);
		case Member:
			return getMemberById(id);
		case Post:
			return getPostById(id);
		case Level:
			return getLevelById(id);
		case Role:
			return getRoleById(id);
		case Team:
			return getTeamById(id);
		case Visitor:
			return getVisitorById(id);
		default:
			return null;
		}
	}

	/** The entity of a "Type|id" string. */
	public V3xOrgEntity getEntity(String typeAndId) throws BusinessException {
		String[] p = typeAndId == null ? new String[0] : typeAndId.split("\\|");
		return p.length < 2 ? null : getEntity(p[0], Long.valueOf(p[1].trim()));
	}

	@SuppressWarnings("unchecked")
	public <T extends V3xOrgEntity> T getEntityById(Class<T> clazz, Long id) throws BusinessException {
		return (T) getEntity(clazz.getSimpleName().replaceFirst("^V3xOrg", ""), id);
	}

	public <T extends V3xOrgEntity> T getEntityByIdNoClone(Class<T> clazz, Long id) throws BusinessException {
		return getEntityById(clazz, id);
	}

	public V3xOrgEntity getEntityOnlyById(Long id) throws BusinessException {
		return getEntityAnyType(id);
	}

	public V3xOrgEntity getEntityAnyType(Long id) throws BusinessException {
		for (String type : new String[] { "Unit", "Member", "Post", "Level", "Role", "Team" }) {
			V3xOrgEntity e = getEntity(type, id);
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- accounts

	public V3xOrgAccount getRootAccount() throws BusinessException {
		List<V3xOrgUnit> groups = units("type", OrgConstants.UnitType.Account.name(), "isGroup", Boolean.TRUE);
		if (!groups.isEmpty()) {
			return (V3xOrgAccount) groups.get(0);
		}
		List<V3xOrgAccount> all = getAllAccounts();
		return all.isEmpty() ? null : all.get(0);
	}

	public List<V3xOrgAccount> getAllAccounts() throws BusinessException {
		List<V3xOrgUnit> list = units("type", OrgConstants.UnitType.Account.name());
		Collections.sort(list, CompareUnitPath.getInstance());
		return cast(list);
	}

	public Map<Long, String> getAllAccountShortNames() throws BusinessException {
		Map<Long, String> result = new LinkedHashMap<Long, String>();
		for (V3xOrgAccount a : getAllAccounts()) {
			result.put(a.getId(), a.getShortName() == null ? a.getName() : a.getShortName());
		}
		return result;
	}

	public V3xOrgAccount getAccountByName(String name) throws BusinessException {
		for (V3xOrgAccount a : getAllAccounts()) {
			if (a.getName().equals(name)) {
				return a;
			}
		}
		return null;
	}

	public V3xOrgAccount getAccountByLoginName(String loginName) throws BusinessException {
		V3xOrgMember m = getMemberByLoginName(loginName);
		return m == null ? null : getAccountById(m.getOrgAccountId());
	}

	/** Accounts below the account (all levels unless firstLayer). */
	public List<V3xOrgAccount> getChildAccount(Long accountId, boolean firstLayer) throws BusinessException {
		List<V3xOrgAccount> result = new ArrayList<V3xOrgAccount>();
		V3xOrgUnit parent = getUnitById(accountId);
		for (V3xOrgAccount a : getAllAccounts()) {
			if (parent != null && a.getPath() != null && a.getPath().startsWith(parent.getPath()) && !a.getId().equals(accountId)
					&& (!firstLayer || accountId.equals(a.getSuperior()))) {
				result.add(a);
			}
		}
		return result;
	}

	/** The own account and the accounts of the member's concurrent posts. */
	public List<V3xOrgAccount> concurrentAccount(Long memberId) throws BusinessException {
		List<V3xOrgAccount> result = new ArrayList<V3xOrgAccount>();
		V3xOrgMember m = getMemberById(memberId);
		if (m == null) {
			return result;
		}
		Set<Long> ids = new LinkedHashSet<Long>();
		ids.add(m.getOrgAccountId());
		for (MemberPost p : m.getConcurrent_post()) {
			ids.add(p.getOrgAccountId());
		}
		for (Long id : ids) {
			V3xOrgAccount a = getAccountById(id);
			if (a != null && a.isValid()) {
				result.add(a);
			}
		}
		return result;
	}

	public List<V3xOrgAccount> concurrentAccounts4ChangeAccount(Long memberId) throws BusinessException {
		return concurrentAccount(memberId);
	}

	public List<V3xOrgAccount> getConcurrentAccounts(Long memberId) throws BusinessException {
		List<V3xOrgAccount> result = concurrentAccount(memberId);
		return result.isEmpty() ? result : result.subList(1, result.size());
	}

	/** Accounts a member may reach: all accounts for now (no access restrictions between units). */
	public List<V3xOrgAccount> accessableAccounts(Long memberId) throws BusinessException {
		return getAllAccounts();
	}

	public List<V3xOrgAccount> accessableAccountsByUnitId(Long unitId) throws BusinessException {
		return getAllAccounts();
	}

	public V3xOrgUnit getParentUnit(V3xOrgAccount account) throws BusinessException {
		return account == null || account.getSuperior() == null ? null : getUnitById(account.getSuperior());
	}

	public V3xOrgUnit getParentUnitById(Long id) throws BusinessException {
		V3xOrgUnit u = getUnitById(id);
		return u == null || u.getSuperior() == null ? null : getUnitById(u.getSuperior());
	}

	// ---------------------------------------------------------------- departments

	public List<V3xOrgDepartment> getAllDepartments(Long accountId) throws BusinessException {
		List<V3xOrgUnit> list = units("type", OrgConstants.UnitType.Department.name(), "orgAccountId", accountId);
		Collections.sort(list, CompareUnitPath.getInstance());
		return cast(list);
	}

	public List<V3xOrgDepartment> getAllDepartmentsWidthDisable(Long accountId) throws BusinessException {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		for (OrgUnit po : orgDao.find(OrgUnit.class, "type", OrgConstants.UnitType.Department.name(), "orgAccountId", accountId)) {
			V3xOrgUnit u = toUnit(po);
			if (u != null) {
				result.add((V3xOrgDepartment) u);
			}
		}
		return result;
	}

	public List<V3xOrgDepartment> getAllExtDepartments(Long accountId) throws BusinessException {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		for (V3xOrgDepartment d : getAllDepartments(accountId)) {
			if (Boolean.FALSE.equals(d.getIsInternal())) {
				result.add(d);
			}
		}
		return result;
	}

	/** Departments below the unit: all levels, or only the direct children when firstLayer. */
	public List<V3xOrgDepartment> getChildDepartments(Long unitId, boolean firstLayer) throws BusinessException {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		V3xOrgUnit parent = getUnitById(unitId);
		if (parent == null) {
			return result;
		}
		for (V3xOrgDepartment d : getAllDepartments(parent instanceof V3xOrgAccount ? parent.getId() : parent.getOrgAccountId())) {
			if (firstLayer ? unitId.equals(d.getSuperior()) : d.getPath() != null && d.getPath().startsWith(parent.getPath()) && !d.getId().equals(unitId)) {
				result.add(d);
			}
		}
		return result;
	}

	public List<V3xOrgDepartment> getChildDepartments(Long unitId, boolean firstLayer, Boolean internal) throws BusinessException {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		for (V3xOrgDepartment d : getChildDepartments(unitId, firstLayer)) {
			if (internal == null || internal.equals(d.getIsInternal())) {
				result.add(d);
			}
		}
		return result;
	}

	public List<V3xOrgDepartment> getChildDeptsByAccountId(Long accountId, boolean firstLayer) throws BusinessException {
		return getChildDepartments(accountId, firstLayer);
	}

	public V3xOrgDepartment getParentDepartment(Long deptId) throws BusinessException {
		V3xOrgDepartment d = getDepartmentById(deptId);
		return d == null || d.getSuperior() == null ? null : getDepartmentById(d.getSuperior());
	}

	/** The departments above the department, from the top down. */
	public List<V3xOrgDepartment> getAllParentDepartments(Long deptId) throws BusinessException {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		for (V3xOrgDepartment p = getParentDepartment(deptId); p != null; p = getParentDepartment(p.getId())) {
			result.add(0, p);
		}
		return result;
	}

	/** Depth of the department below its account: 1 for a department directly under the account. */
	public int getDeptLevel(Long deptId) throws BusinessException {
		return getAllParentDepartments(deptId).size() + 1;
	}

	public List<V3xOrgDepartment> getDepartmentsByName(String name, Long accountId) throws BusinessException {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		for (V3xOrgDepartment d : getAllDepartments(accountId)) {
			if (d.getName().equals(name)) {
				result.add(d);
			}
		}
		return result;
	}

	/** The departments of all posts of the member. */
	public List<V3xOrgDepartment> getDepartmentsByUser(Long memberId) throws BusinessException {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		for (MemberPost p : getMemberPosts(null, memberId)) {
			V3xOrgDepartment d = getDepartmentById(p.getDepId());
			if (d != null && !result.contains(d)) {
				result.add(d);
			}
		}
		return result;
	}

	/** The department of the member signed in on this thread. */
	public V3xOrgDepartment getCurrentDepartment() throws BusinessException {
		User user = AppContext.getCurrentUser();
		return user == null || user.getDepartmentId() == null ? null : getDepartmentById(user.getDepartmentId());
	}

	public List<V3xOrgDepartment> getDeptsByManager(Long memberId, Long accountId) throws BusinessException {
		return deptsByRole(memberId, accountId, OrgConstants.Role_NAME.DepManager.name());
	}

	public List<V3xOrgDepartment> getDeptsByDeptLeader(Long memberId, Long accountId) throws BusinessException {
		return deptsByRole(memberId, accountId, OrgConstants.Role_NAME.DepLeader.name());
	}

	private List<V3xOrgDepartment> deptsByRole(Long memberId, Long accountId, String roleName) throws BusinessException {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		for (MemberRole mr : getMemberRoles(memberId, accountId)) {
			if (mr.getDepartment() != null && roleName.equals(mr.getRole().getName())) {
				result.add(mr.getDepartment());
			}
		}
		return result;
	}

	/** The departments of the business (an account) in which the member holds a post. */
	public List<V3xOrgDepartment> getBusinessDeptsByMemberId(Long memberId, Long businessId, boolean firstLayer) throws BusinessException {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		for (V3xOrgDepartment d : getDepartmentsByUser(memberId)) {
			if (businessId == null || businessId.equals(d.getOrgAccountId())) {
				result.add(d);
			}
		}
		return result;
	}

	public boolean isInDepartment(Long memberId, List<String> types, List<Long> deptIds, boolean includeChildren) throws BusinessException {
		for (Long deptId : deptIds) {
			for (V3xOrgMember m : getMembersByDepartment(deptId, !includeChildren)) {
				if (m.getId().equals(memberId)) {
					return true;
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- members

	/** Members of the account; of all accounts for V3xOrgEntity.VIRTUAL_ACCOUNT_ID (-1). */
	public List<V3xOrgMember> getAllMembers(Long accountId) throws BusinessException {
		return V3xOrgEntity.VIRTUAL_ACCOUNT_ID.equals(accountId) ? members() : members("orgAccountId", accountId);
	}

	public List<V3xOrgMember> getAllMembers(Long accountId, boolean includeConcurrent) throws BusinessException {
		List<V3xOrgMember> result = getAllMembers(accountId);
		if (includeConcurrent) {
			for (MemberPost p : getAllConcurrentPostByAccount(accountId)) {
				V3xOrgMember m = getMemberById(p.getMemberId());
				if (m != null && m.isValid() && !result.contains(m)) {
					result.add(m);
				}
			}
		}
		return result;
	}

	public List<V3xOrgMember> getAllMembersWithOuter(Long accountId) throws BusinessException {
		return getAllMembers(accountId);
	}

	public List<V3xOrgMember> getAllExtMembers(Long accountId) throws BusinessException {
		return members("orgAccountId", accountId, "isInternal", Boolean.FALSE);
	}

	/** Members of the account (all accounts when null) whose property condition equals value, when given. */
	public List<V3xOrgMember> getAllMembersByAccountId(Long accountId, Object type, Boolean includeDisabled, Boolean includeConcurrent,
			String condition, String value, Object flipInfo) throws BusinessException {
		List<V3xOrgMember> all = accountId == null ? members() : getAllMembers(accountId, Boolean.TRUE.equals(includeConcurrent));
		if (condition == null || value == null) {
			return all;
		}
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		for (V3xOrgMember m : all) {
			if (value.equals(String.valueOf(new org.springframework.beans.BeanWrapperImpl(m).getPropertyValue(condition)))) {
				result.add(m);
			}
		}
		return result;
	}

	public List<V3xOrgMember> getAllMembersByDepartmentId(Long deptId, boolean firstLayer, Object type, boolean includeDisabled,
			boolean includeConcurrent, Object condition, Object value, Object flipInfo) throws BusinessException {
		return getMembersByDepartment(deptId, firstLayer);
	}

	public V3xOrgMember getMemberByLoginName(String loginName) throws BusinessException {
		List<OrgPrincipal> ps = orgDao.find(OrgPrincipal.class, "loginName", loginName);
		return ps.isEmpty() ? null : getMemberById(ps.get(0).getMemberId());
	}

	public List<V3xOrgMember> getMemberByName(String name) throws BusinessException {
		return members("name", name);
	}

	public List<V3xOrgMember> getMemberByIndistinctName(String name) throws BusinessException {
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		for (V3xOrgMember m : members()) {
			if (name != null && m.getName().contains(name)) {
				result.add(m);
			}
		}
		return result;
	}

	/** Members with a post (main or second) in the department, or also in its sub-departments. */
	public List<V3xOrgMember> getMembersByDepartment(Long deptId, boolean firstLayer) throws BusinessException {
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		for (MemberPost p : getMemberPostByDepartment(deptId, firstLayer)) {
			V3xOrgMember m = getMemberById(p.getMemberId());
			if (m != null && m.isValid() && !result.contains(m)) {
				result.add(m);
			}
		}
		return result;
	}

	public List<V3xOrgMember> getMembersByDepartment(Long deptId, boolean firstLayer, MemberPostType type) throws BusinessException {
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		for (MemberPost p : getMemberPostByDepartment(deptId, firstLayer)) {
			V3xOrgMember m = getMemberById(p.getMemberId());
			if ((type == null || type == p.getType()) && m != null && m.isValid() && !result.contains(m)) {
				result.add(m);
			}
		}
		return result;
	}

	public List<V3xOrgMember> getExtMembersByDepartment(Long deptId, boolean firstLayer) throws BusinessException {
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		for (V3xOrgMember m : getMembersByDepartment(deptId, firstLayer)) {
			if (Boolean.FALSE.equals(m.getIsInternal())) {
				result.add(m);
			}
		}
		return result;
	}

	public List<V3xOrgMember> getMembersByDeptIdWithCheckLevelScope(Long deptId, Long accountId) throws BusinessException {
		return getMembersByDepartment(deptId, true);
	}

	public List<V3xOrgMember> canSeMembersByDeptId(Long memberId, Long deptId, Integer levelScope, boolean firstLayer) throws BusinessException {
		return com.rentedex.ctp.organization.dao.OrgHelper.checkLevelScope(memberId, getMembersByDepartment(deptId, firstLayer));
	}

	public List<V3xOrgMember> getMembersByPost(Long postId) throws BusinessException {
		return membersOf(getMemberPostByPost(postId, null));
	}

	public List<V3xOrgMember> getMembersByPost(Long postId, Long accountId) throws BusinessException {
		return membersOf(getMemberPostByPost(postId, accountId));
	}

	public List<V3xOrgMember> getMembersByPost4Access(Long postId, Long accountId) throws BusinessException {
		return getMembersByPost(postId, accountId);
	}

	public List<V3xOrgMember> getMembersByMemberPostOfUp(Long memberId, Long postId, Long accountId) throws BusinessException {
		return membersOf(getMemberPostByMemberPostOfUp(memberId, postId, accountId));
	}

	public List<V3xOrgMember> getMembersByLevel(Long levelId) throws BusinessException {
		return members("orgLevelId", levelId);
	}

	public List<V3xOrgMember> getMembersByDepartmentPost(Long deptId, Long postId) throws BusinessException {
		return membersOf(getMemberPostByDepartmentPost(deptId, postId));
	}

	public List<V3xOrgMember> getMembersByDepartmentPostOfDown(Long deptId, Long postId) throws BusinessException {
		return membersOf(getMemberPostByDepartmentPostOfDown(deptId, postId));
	}

	public List<V3xOrgMember> getMembersByTeam(Long teamId) throws BusinessException {
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		V3xOrgTeam t = getTeamById(teamId);
		if (t != null) {
			for (List<OrgTypeIdBO> refs : java.util.Arrays.asList(t.getMembers(), t.getLeaders(), t.getSupervisors())) {
				for (OrgTypeIdBO ref : refs) {
					V3xOrgMember m = getMemberById(ref.getId());
					if (m != null && m.isValid() && !result.contains(m)) {
						result.add(m);
					}
				}
			}
		}
		return result;
	}

	/** Members of the entity type (an ORGENT_TYPE name) and id. */
	public List<V3xOrgMember> getMembersByType(String type, Long id) throws BusinessException {
		switch (OrgConstants.ORGENT_TYPE.valueOf(type)) {
		case Member:
			V3xOrgMember m = getMemberById(id);
			return m == null || !m.isValid() ? new ArrayList<V3xOrgMember>() : new ArrayList<V3xOrgMember>(Collections.singletonList(m));
		case Account:
			return getAllMembers(id);
		case Department:
			return getMembersByDepartment(id, false);
		case Post:
			return getMembersByPost(id);
		case Level:
			return getMembersByLevel(id);
		case Team:
			return getMembersByTeam(id);
		case Role:
			return getMembersByRole(null, id);
		default:
			return new ArrayList<V3xOrgMember>();
		}
	}

	/** As getMembersByType(String, Long); Department_Post and Department_Role take "deptId_postId" / "deptId_roleId". */
	public List<V3xOrgMember> getMembersByType(String type, String id) throws BusinessException {
		if (OrgConstants.ORGENT_TYPE.Department_Post.name().equals(type) || OrgConstants.ORGENT_TYPE.Department_Role.name().equals(type)) {
			String[] ids = id.split("_");
			Long deptId = Long.valueOf(ids[0]);
			Long second = Long.valueOf(ids[1]);
			return OrgConstants.ORGENT_TYPE.Department_Post.name().equals(type) ? getMembersByDepartmentPost(deptId, second) : getMembersByRole(deptId, second);
		}
		return getMembersByType(type, Long.valueOf(id));
	}

	/** Members of all entities of a "Type|id,Type|id" string. */
	public Set<V3xOrgMember> getMembersByTypeAndIds(String typeAndIds) throws BusinessException {
		Set<V3xOrgMember> result = new LinkedHashSet<V3xOrgMember>();
		if (typeAndIds != null) {
			for (String s : typeAndIds.split(",")) {
				String[] p = s.trim().split("\\|");
				if (p.length >= 2) {
					result.addAll(getMembersByType(p[0], p[1].trim()));
				}
			}
		}
		return result;
	}

	public List<V3xOrgMember> getMembersByMemberMetadataEnumItemId(Object metadata, Long enumItemId) throws BusinessException {
		return new ArrayList<V3xOrgMember>();
	}

	public List<V3xOrgMember> getMemberWorkScopeForExternal(Long memberId, boolean firstLayer) throws BusinessException {
		V3xOrgMember m = getMemberById(memberId);
		return m == null ? new ArrayList<V3xOrgMember>() : OuterWorkerAuthUtil.getCanAccessMembers(memberId, m.getOrgDepartmentId(), m.getOrgAccountId(), this);
	}

	public HashMap<Long, UniqueList<V3xOrgMember>> getMemberWorkScopeForExternalForMap(Long memberId) throws BusinessException {
		HashMap<Long, UniqueList<V3xOrgMember>> result = new HashMap<Long, UniqueList<V3xOrgMember>>();
		for (V3xOrgMember m : getMemberWorkScopeForExternal(memberId, false)) {
			UniqueList<V3xOrgMember> list = result.get(m.getOrgDepartmentId());
			if (list == null) {
				list = new UniqueList<V3xOrgMember>();
				result.put(m.getOrgDepartmentId(), list);
			}
			list.add(m);
		}
		return result;
	}

	public List<V3xOrgEntity> getExternalMemberWorkScope(Long memberId, boolean firstLayer) throws BusinessException {
		V3xOrgMember m = getMemberById(memberId);
		return m == null ? new ArrayList<V3xOrgEntity>()
				: new ArrayList<V3xOrgEntity>(OuterWorkerAuthUtil.getCanAccessDep(memberId, m.getOrgDepartmentId(), m.getOrgAccountId(), this, !firstLayer));
	}

	/** Number of members of each account, counting members with a concurrent post there. */
	public Map<Long, Integer> getMemberNumsMapWithConcurrent() throws BusinessException {
		Map<Long, Integer> result = new HashMap<Long, Integer>();
		for (V3xOrgAccount a : getAllAccounts()) {
			result.put(a.getId(), getAllMembers(a.getId(), true).size());
		}
		return result;
	}

	/** The card of member2 is shown to the member when the level scope lets it see member2. */
	public boolean canShowPeopleCard(Long memberId, Long memberId2) throws BusinessException {
		return checkLevelScope(memberId, memberId2);
	}

	public boolean checkLevelScope(Long memberId, Long memberId2) throws BusinessException {
		return com.rentedex.ctp.organization.dao.OrgHelper.checkLevelScope(memberId, memberId2);
	}

	public boolean canSeSubDept(Long memberId, Long deptId, Integer type, Set<Long> deptIds, Set<Long> memberIds) throws BusinessException {
		return true;
	}

	/**
	 * Ids (levelId) of the levels whose members the member may see: with a level scope, those at most
	 * levelScope steps above the highest level the member holds in the account; all of them without.
	 */
	public List<Long> canSeeLevels(V3xOrgMember member, Integer levelScope, List<V3xOrgLevel> levels, Long accountId,
			Map<Long, List<MemberPost>> concurrentPosts) throws BusinessException {
		Integer own = null;
		List<Long> levelIds = new ArrayList<Long>();
		if (member.getOrgLevelId() != null) {
			levelIds.add(member.getOrgLevelId());
		}
		List<MemberPost> cps = concurrentPosts == null ? null : concurrentPosts.get(member.getId());
		for (MemberPost p : cps == null ? new ArrayList<MemberPost>() : cps) {
			levelIds.add(p.getLevelId());
		}
		for (V3xOrgLevel l : levels) {
			if (levelIds.contains(l.getId()) && l.getLevelId() != null && (own == null || l.getLevelId() < own)) {
				own = l.getLevelId();
			}
		}
		List<Long> result = new ArrayList<Long>();
		for (V3xOrgLevel l : levels) {
			if (levelScope == null || levelScope < 0 || own == null || l.getLevelId() == null || l.getLevelId() >= own - levelScope) {
				result.add(l.getLevelId() == null ? null : l.getLevelId().longValue());
			}
		}
		return result;
	}

	private List<V3xOrgMember> membersOf(List<MemberPost> posts) throws BusinessException {
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		for (MemberPost p : posts) {
			V3xOrgMember m = getMemberById(p.getMemberId());
			if (m != null && m.isValid() && !result.contains(m)) {
				result.add(m);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- posts of members

	/** All posts of the member (main first), in the account or in all accounts when accountId is null. */
	public List<MemberPost> getMemberPosts(Long accountId, Long memberId) throws BusinessException {
		List<MemberPost> result = new ArrayList<MemberPost>();
		V3xOrgMember m = getMemberById(memberId);
		if (m == null) {
			return result;
		}
		List<MemberPost> all = new ArrayList<MemberPost>();
		if (m.getOrgDepartmentId() != null) {
			all.add(MemberPost.createMainPost(m));
		}
		all.addAll(m.getSecond_post());
		all.addAll(m.getConcurrent_post());
		for (MemberPost p : all) {
			if (accountId == null || accountId.equals(p.getOrgAccountId())) {
				result.add(p);
			}
		}
		return result;
	}

	public List<MemberPost> getMemberSecondPosts(Long memberId) throws BusinessException {
		V3xOrgMember m = getMemberById(memberId);
		return m == null ? new ArrayList<MemberPost>() : m.getSecond_post();
	}

	public List<MemberPost> getMemberConcurrentPosts(Long memberId) throws BusinessException {
		V3xOrgMember m = getMemberById(memberId);
		return m == null ? new ArrayList<MemberPost>() : m.getConcurrent_post();
	}

	public List<MemberPost> getMemberConcurrentPostsByAccountId(Long memberId, Long accountId) throws BusinessException {
		List<MemberPost> result = new ArrayList<MemberPost>();
		for (MemberPost p : getMemberConcurrentPosts(memberId)) {
			if (accountId == null || accountId.equals(p.getOrgAccountId())) {
				result.add(p);
			}
		}
		return result;
	}

	/** Concurrent posts of the member in the account, by member id. */
	public Map<Long, List<MemberPost>> getConcurentPostsByMemberId(Long accountId, Long memberId) throws BusinessException {
		Map<Long, List<MemberPost>> result = new HashMap<Long, List<MemberPost>>();
		List<MemberPost> posts = getMemberConcurrentPostsByAccountId(memberId, accountId);
		if (!posts.isEmpty()) {
			result.put(memberId, posts);
		}
		return result;
	}

	/** Main posts from the member rows plus second and concurrent posts from the relations. */
	private List<MemberPost> allMemberPosts() throws BusinessException {
		List<MemberPost> result = new ArrayList<MemberPost>();
		for (V3xOrgMember m : members()) {
			if (m.getOrgDepartmentId() != null) {
				result.add(MemberPost.createMainPost(m));
			}
		}
		for (OrgRelationship r : orgDao.getOrgRelationshipPOs(RelationshipType.Member_Post.name(), null, null, null)) {
			V3xOrgMember m = getMemberById(r.getSourceId());
			if (m != null && m.isValid()) {
				result.add(new MemberPost(r.getSourceId(), r.getObjective0Id(), r.getObjective1Id(), r.getObjective2Id(), r.getOrgAccountId(),
						MemberPostType.valueOf(r.getObjective5Id())));
			}
		}
		return result;
	}

	public List<MemberPost> getMemberPostByDepartment(Long deptId, boolean firstLayer) throws BusinessException {
		Set<Long> deptIds = new LinkedHashSet<Long>();
		deptIds.add(deptId);
		if (!firstLayer) {
			for (V3xOrgDepartment d : getChildDepartments(deptId, false)) {
				deptIds.add(d.getId());
			}
		}
		List<MemberPost> result = new ArrayList<MemberPost>();
		for (MemberPost p : allMemberPosts()) {
			if (deptIds.contains(p.getDepId())) {
				result.add(p);
			}
		}
		return result;
	}

	public List<MemberPost> getSecConMemberByDept(Long deptId) throws BusinessException {
		List<MemberPost> result = new ArrayList<MemberPost>();
		for (MemberPost p : getMemberPostByDepartment(deptId, true)) {
			if (p.getType() != MemberPostType.Main) {
				result.add(p);
			}
		}
		return result;
	}

	public List<MemberPost> getMemberPostByPost(Long postId, Long accountId) throws BusinessException {
		List<MemberPost> result = new ArrayList<MemberPost>();
		for (MemberPost p : allMemberPosts()) {
			if (postId.equals(p.getPostId()) && (accountId == null || accountId.equals(p.getOrgAccountId()))) {
				result.add(p);
			}
		}
		return result;
	}

	public List<MemberPost> getMemberPostByPost4Access(Long postId, Long accountId) throws BusinessException {
		return getMemberPostByPost(postId, accountId);
	}

	public List<MemberPost> getMemberPostByDepartmentPost(Long deptId, Long postId) throws BusinessException {
		List<MemberPost> result = new ArrayList<MemberPost>();
		for (MemberPost p : getMemberPostByDepartment(deptId, true)) {
			if (postId.equals(p.getPostId())) {
				result.add(p);
			}
		}
		return result;
	}

	public List<MemberPost> getMemberPostByDepartmentPostOfDown(Long deptId, Long postId) throws BusinessException {
		List<MemberPost> result = new ArrayList<MemberPost>();
		for (MemberPost p : getMemberPostByDepartment(deptId, false)) {
			if (postId.equals(p.getPostId())) {
				result.add(p);
			}
		}
		return result;
	}

	public List<MemberPost> getAllConcurrentPostByAccount(Long accountId) throws BusinessException {
		List<MemberPost> result = new ArrayList<MemberPost>();
		for (MemberPost p : allMemberPosts()) {
			if (p.getType() == MemberPostType.Concurrent && (accountId == null || accountId.equals(p.getOrgAccountId()))) {
				result.add(p);
			}
		}
		return result;
	}

	public List<MemberPost> getAllConcurrentPostBydepartment(Long deptId) throws BusinessException {
		List<MemberPost> result = new ArrayList<MemberPost>();
		for (MemberPost p : getMemberPostByDepartment(deptId, true)) {
			if (p.getType() == MemberPostType.Concurrent) {
				result.add(p);
			}
		}
		return result;
	}

	/** Posts of the members of the entity given by type (ORGENT_TYPE name) and id. */
	public List<MemberPost> getMemberPostByType(String type, String id) throws BusinessException {
		List<MemberPost> result = new ArrayList<MemberPost>();
		for (V3xOrgMember m : getMembersByType(type, id)) {
			result.add(MemberPost.createMainPost(m));
		}
		return result;
	}

	public List<MemberPost> getMemberPostByRole(Long unitId, Long roleId) throws BusinessException {
		return mainPosts(getMembersByRole(unitId, roleId));
	}

	public List<MemberPost> getMemberPostByDepartmentRole(Long deptId, String roleName) throws BusinessException {
		return mainPosts(getMembersByDepartmentRole(deptId, roleName));
	}

	public List<MemberPost> getMemberPostByDepartmentRoleOfUp(Long deptId, String roleName) throws BusinessException {
		return mainPosts(getMembersByDepartmentRoleOfUp(deptId, roleName));
	}

	public List<MemberPost> getMemberPostByAccountRoleOfUp(Long accountId, String roleName) throws BusinessException {
		return mainPosts(getMembersByAccountRoleOfUp(accountId, roleName));
	}

	/** Holders of the post in the member's department or, if none, in the nearest parent department with some. */
	public List<MemberPost> getMemberPostByMemberPostOfUp(Long memberId, Long postId, Long accountId) throws BusinessException {
		V3xOrgMember m = getMemberById(memberId);
		return m == null ? new ArrayList<MemberPost>() : postOfUp(m.getOrgDepartmentId(), postId);
	}

	private List<MemberPost> postOfUp(Long deptId, Long postId) throws BusinessException {
		for (Long d = deptId; d != null; ) {
			List<MemberPost> found = getMemberPostByDepartmentPost(d, postId);
			if (!found.isEmpty()) {
				return found;
			}
			V3xOrgDepartment parent = getParentDepartment(d);
			d = parent == null ? null : parent.getId();
		}
		return new ArrayList<MemberPost>();
	}

	/** As getMemberPostByMemberPostOfUp, starting at the parent of the member's department. */
	public List<MemberPost> getMemberPostByMemberPostOfOnlyUp(Long memberId, Long postId, Long accountId) throws BusinessException {
		V3xOrgMember m = getMemberById(memberId);
		V3xOrgDepartment parent = m == null ? null : getParentDepartment(m.getOrgDepartmentId());
		return parent == null ? new ArrayList<MemberPost>() : postOfUp(parent.getId(), postId);
	}

	private static List<MemberPost> mainPosts(List<V3xOrgMember> members) {
		List<MemberPost> result = new ArrayList<MemberPost>();
		for (V3xOrgMember m : members) {
			result.add(MemberPost.createMainPost(m));
		}
		return result;
	}

	// ---------------------------------------------------------------- posts, levels, teams

	public List<V3xOrgPost> getAllPosts(Long accountId) throws BusinessException {
		List<V3xOrgPost> result = new ArrayList<V3xOrgPost>();
		for (OrgPost po : orgDao.find(OrgPost.class, "orgAccountId", accountId)) {
			result.add(toPost(po));
		}
		return valid(result);
	}

	/** The posts the department holds (Department_Post relations), then those its members hold there. */
	public List<V3xOrgPost> getDepartmentPost(Long deptId) throws BusinessException {
		List<V3xOrgPost> result = new ArrayList<V3xOrgPost>();
		for (OrgRelationship r : orgDao.getOrgRelationshipPOs(RelationshipType.Department_Post.name(), deptId, null, null)) {
			V3xOrgPost p = r.getObjective0Id() == null ? null : getPostById(r.getObjective0Id());
			if (p != null && p.isValid() && !result.contains(p)) {
				result.add(p);
			}
		}
		for (MemberPost mp : getMemberPostByDepartment(deptId, true)) {
			V3xOrgPost p = mp.getPostId() == null ? null : getPostById(mp.getPostId());
			if (p != null && p.isValid() && !result.contains(p)) {
				result.add(p);
			}
		}
		return result;
	}

	public List<V3xOrgLevel> getAllLevels(Long accountId) throws BusinessException {
		List<V3xOrgLevel> result = new ArrayList<V3xOrgLevel>();
		for (OrgLevel po : orgDao.find(OrgLevel.class, "orgAccountId", accountId)) {
			result.add(toLevel(po));
		}
		return valid(result);
	}

	public List<V3xOrgTeam> getTeamsByMember(Long memberId, Long accountId) throws BusinessException {
		List<V3xOrgTeam> result = new ArrayList<V3xOrgTeam>();
		EnumMap<RelationshipObjectiveName, Object> o = new EnumMap<RelationshipObjectiveName, Object>(RelationshipObjectiveName.class);
		o.put(RelationshipObjectiveName.objective0Id, memberId);
		for (OrgRelationship r : orgDao.getOrgRelationshipPOs(RelationshipType.Team_Member.name(), null, null, o)) {
			V3xOrgTeam t = getTeamById(r.getSourceId());
			if (t != null && t.isValid() && (accountId == null || accountId.equals(t.getOrgAccountId())) && !result.contains(t)) {
				result.add(t);
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- roles

	public List<V3xOrgRole> getAllRoles(Long accountId) throws BusinessException {
		List<V3xOrgRole> result = new ArrayList<V3xOrgRole>();
		for (OrgRole po : orgDao.find(OrgRole.class, "orgAccountId", accountId)) {
			result.add(toRole(po));
		}
		return valid(result);
	}

	public List<V3xOrgRole> getAllDepRoles(Long accountId) throws BusinessException {
		return getDepartmentRolesByAccount(accountId);
	}

	public List<V3xOrgRole> getDepartmentRolesByAccount(Long accountId) throws BusinessException {
		List<V3xOrgRole> result = new ArrayList<V3xOrgRole>();
		for (V3xOrgRole r : getAllRoles(accountId)) {
			if (r.getBond() != null && r.getBond() == OrgConstants.ROLE_BOND.DEPARTMENT.ordinal()) {
				result.add(r);
			}
		}
		return result;
	}

	/** The role of the name in the account, or the group's role of that name. */
	public V3xOrgRole getRoleByName(String name, Long accountId) throws BusinessException {
		for (Long a : new Long[] { accountId, OrgConstants.GROUPID }) {
			for (V3xOrgRole r : getAllRoles(a)) {
				if (r.getName().equals(name)) {
					return r;
				}
			}
		}
		return null;
	}

	public List<V3xOrgRole> getRoleByCode(String code, Long accountId) throws BusinessException {
		List<V3xOrgRole> result = new ArrayList<V3xOrgRole>();
		for (V3xOrgRole r : accountId == null ? valid(new ArrayList<V3xOrgRole>(rolesAll())) : getAllRoles(accountId)) {
			if (code != null && code.equals(r.getCode())) {
				result.add(r);
			}
		}
		return result;
	}

	private List<V3xOrgRole> rolesAll() {
		List<V3xOrgRole> result = new ArrayList<V3xOrgRole>();
		for (OrgRole po : orgDao.find(OrgRole.class)) {
			result.add(toRole(po));
		}
		return result;
	}

	/** Id (as text) of the role of the account that has the same name as the given role (an id or a name). */
	public String getRoleByOtherBenchmarkRole(String role, Long accountId) throws BusinessException {
		String name = role;
		if (role != null && role.matches("-?\\d+")) {
			V3xOrgRole r = getRoleById(Long.valueOf(role));
			name = r == null ? null : r.getName();
		}
		V3xOrgRole r = name == null ? null : getRoleByName(name, accountId);
		return r == null ? null : String.valueOf(r.getId());
	}

	/** The role relations of the member: roles in units, with the department when given in one. */
	public List<MemberRole> getMemberRoles(Long memberId, Long accountId) throws BusinessException {
		List<MemberRole> result = new ArrayList<MemberRole>();
		for (OrgRelationship r : orgDao.getOrgRelationshipPOs(RelationshipType.Member_Role.name(), memberId, accountId, null)) {
			V3xOrgRole role = getRoleById(r.getObjective1Id());
			if (role == null || !role.isValid()) {
				continue;
			}
			result.add(new MemberRole(memberId, r.getOrgAccountId(), getDepartmentById(r.getObjective0Id()), role));
		}
		return result;
	}

	/** Members holding the role (by id) in the unit, or in any unit when unitId is null. */
	public List<V3xOrgMember> getMembersByRole(Long unitId, Long roleId) throws BusinessException {
		EnumMap<RelationshipObjectiveName, Object> o = new EnumMap<RelationshipObjectiveName, Object>(RelationshipObjectiveName.class);
		o.put(RelationshipObjectiveName.objective0Id, unitId);
		o.put(RelationshipObjectiveName.objective1Id, roleId);
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		for (OrgRelationship r : orgDao.getOrgRelationshipPOs(RelationshipType.Member_Role.name(), null, null, o)) {
			for (V3xOrgMember m : getMembersByType(r.getObjective5Id() == null ? "Member" : r.getObjective5Id(), r.getSourceId())) {
				if (!result.contains(m)) {
					result.add(m);
				}
			}
		}
		return result;
	}

	/** Members holding the role (by name) in the unit. */
	public List<V3xOrgMember> getMembersByRole(Long unitId, String roleName) throws BusinessException {
		V3xOrgUnit unit = getUnitById(unitId);
		V3xOrgRole role = unit == null ? null : getRoleByName(roleName, unit instanceof V3xOrgAccount ? unit.getId() : unit.getOrgAccountId());
		return role == null ? new ArrayList<V3xOrgMember>() : getMembersByRole(unitId, role.getId());
	}

	public List<V3xOrgMember> getMembersByDepartmentRole(Long deptId, String roleName) throws BusinessException {
		return getMembersByRole(deptId, roleName);
	}

	/** The holders of the department role in the department or, if none, in the nearest parent that has some. */
	public List<V3xOrgMember> getMembersByDepartmentRoleOfUp(Long deptId, String roleName) throws BusinessException {
		for (Long d = deptId; d != null; ) {
			List<V3xOrgMember> found = getMembersByRole(d, roleName);
			if (!found.isEmpty()) {
				return found;
			}
			V3xOrgDepartment parent = getParentDepartment(d);
			d = parent == null ? null : parent.getId();
		}
		return new ArrayList<V3xOrgMember>();
	}

	/** The holders of the account role in the account or, if none, in the parent accounts. */
	public List<V3xOrgMember> getMembersByAccountRoleOfUp(Long accountId, String roleName) throws BusinessException {
		for (V3xOrgUnit a = getUnitById(accountId); a != null; a = a.getSuperior() == null ? null : getUnitById(a.getSuperior())) {
			List<V3xOrgMember> found = getMembersByRole(a.getId(), roleName);
			if (!found.isEmpty()) {
				return found;
			}
		}
		return new ArrayList<V3xOrgMember>();
	}

	/** The entities (members, departments, ...) holding the role. */
	public List<V3xOrgEntity> getEntitysByRole(Object unitId, Long roleId) throws BusinessException {
		EnumMap<RelationshipObjectiveName, Object> o = new EnumMap<RelationshipObjectiveName, Object>(RelationshipObjectiveName.class);
		o.put(RelationshipObjectiveName.objective0Id, unitId);
		o.put(RelationshipObjectiveName.objective1Id, roleId);
		List<V3xOrgEntity> result = new ArrayList<V3xOrgEntity>();
		for (OrgRelationship r : orgDao.getOrgRelationshipPOs(RelationshipType.Member_Role.name(), null, null, o)) {
			V3xOrgEntity e = getEntity(r.getObjective5Id() == null ? "Member" : r.getObjective5Id(), r.getSourceId());
			if (e != null && e.isValid()) {
				result.add(e);
			}
		}
		return result;
	}

	/** Ids of the units in which the member holds the role. */
	public List<Long> getDomainByRole(Long roleId, Long memberId) throws BusinessException {
		EnumMap<RelationshipObjectiveName, Object> o = new EnumMap<RelationshipObjectiveName, Object>(RelationshipObjectiveName.class);
		o.put(RelationshipObjectiveName.objective1Id, roleId);
		List<Long> result = new ArrayList<Long>();
		for (OrgRelationship r : orgDao.getOrgRelationshipPOs(RelationshipType.Member_Role.name(), memberId, null, o)) {
			result.add(r.getObjective0Id());
		}
		return result;
	}

	/**
	 * Whether the member holds the role of the name in the unit (an account or a department). For
	 * an account, a role held in one of its departments does not count.
	 */
	public boolean isRole(Long memberId, Long unitId, String roleName, MemberPostType... types) throws BusinessException {
		if (memberId == null || roleName == null) {
			return false;
		}
		for (MemberRole mr : getMemberRoles(memberId, null)) {
			if (!roleName.equals(mr.getRole().getName())) {
				continue;
			}
			Long unit = mr.getDepartment() != null ? mr.getDepartment().getId() : mr.getAccountId();
			if (unitId == null || unitId.equals(unit) || mr.getDepartment() == null && OrgConstants.GROUPID.equals(mr.getAccountId())) {
				return true;
			}
		}
		return false;
	}

	public boolean isPost(Long memberId, Long postId, MemberPostType... types) throws BusinessException {
		for (MemberPost p : getMemberPosts(null, memberId)) {
			if (postId.equals(p.getPostId()) && (types == null || types.length == 0 || java.util.Arrays.asList(types).contains(p.getType()))) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- administrators

	public V3xOrgMember getSystemAdmin() {
		return toMember(orgDao.get(OrgMember.class, OrgConstants.SYSTEM_ADMIN_ID));
	}

	public V3xOrgMember getGroupAdmin() {
		return toMember(orgDao.get(OrgMember.class, OrgConstants.GROUP_ADMIN_ID));
	}

	public V3xOrgMember getAuditAdmin() throws BusinessException {
		return getMemberByLoginName(AUDIT_ADMIN_LOGIN);
	}

	/** The administrator of the account: the first holder of the AccountAdministrator role. */
	public V3xOrgMember getAdministrator(Long accountId) {
		try {
			List<V3xOrgMember> admins = getMembersByRole(accountId, OrgConstants.Role_NAME.AccountAdministrator.name());
			return admins.isEmpty() ? null : admins.get(0);
		} catch (BusinessException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isAdministratorById(Long memberId, Long accountId) throws BusinessException {
		return isRole(memberId, accountId, OrgConstants.Role_NAME.AccountAdministrator.name());
	}

	public boolean isAdministrator(String loginName, V3xOrgAccount account) throws BusinessException {
		V3xOrgMember m = getMemberByLoginName(loginName);
		return m != null && account != null && isAdministratorById(m.getId(), account.getId());
	}

	public boolean isSystemAdmin(String loginName) throws BusinessException {
		V3xOrgMember m = getMemberByLoginName(loginName);
		return m != null && OrgConstants.SYSTEM_ADMIN_ID.equals(m.getId());
	}

	public boolean isGroupAdmin(String loginName, Object account) throws BusinessException {
		V3xOrgMember m = getMemberByLoginName(loginName);
		return m != null && OrgConstants.GROUP_ADMIN_ID.equals(m.getId());
	}

	public boolean isAuditAdmin(String loginName) throws BusinessException {
		return AUDIT_ADMIN_LOGIN.equals(loginName) && getMemberByLoginName(loginName) != null;
	}

	public boolean isPlatformAdmin(String loginName) throws BusinessException {
		return isSystemAdmin(loginName) || isGroupAdmin(loginName, null) || isAuditAdmin(loginName);
	}

	public String getInitPWD() throws BusinessException {
		return INIT_PWD;
	}

	// ---------------------------------------------------------------- domains

	public List<Long> getAllUserDomainIDs(Long memberId) throws BusinessException {
		return getUserDomainIDs(memberId, (Long) null);
	}

	public List<Long> getUserDomainIDs(Long memberId, String... types) throws BusinessException {
		return getUserDomainIDs(memberId, (Long) null, types);
	}

	/**
	 * Ids of the entities the member belongs to: the member itself, its accounts, departments (with
	 * their parents), posts, levels, teams and roles; only those of the given ORGENT_TYPE names when
	 * types are given, and only in the account unless accountId is null or VIRTUAL_ACCOUNT_ID.
	 */
	public List<Long> getUserDomainIDs(Long memberId, Long accountId, String... types) throws BusinessException {
		Set<String> want = new LinkedHashSet<String>(java.util.Arrays.asList(types == null ? new String[0] : types));
		boolean all = want.isEmpty();
		Long acc = V3xOrgEntity.VIRTUAL_ACCOUNT_ID.equals(accountId) ? null : accountId;
		Set<Long> ids = new LinkedHashSet<Long>();
		V3xOrgMember m = getMemberById(memberId);
		if (m == null) {
			return new ArrayList<Long>();
		}
		if (all || want.contains("Member")) {
			ids.add(m.getId());
		}
		for (MemberPost p : getMemberPosts(acc, memberId)) {
			if (all || want.contains("Account")) {
				ids.add(p.getOrgAccountId());
			}
			if ((all || want.contains("Department")) && p.getDepId() != null) {
				ids.add(p.getDepId());
				for (V3xOrgDepartment d : getAllParentDepartments(p.getDepId())) {
					ids.add(d.getId());
				}
			}
			if ((all || want.contains("Post")) && p.getPostId() != null) {
				ids.add(p.getPostId());
			}
			if ((all || want.contains("Level")) && p.getLevelId() != null) {
				ids.add(p.getLevelId());
			}
		}
		if (all || want.contains("Team")) {
			for (V3xOrgTeam t : getTeamsByMember(memberId, acc)) {
				ids.add(t.getId());
			}
		}
		if (all || want.contains("Role")) {
			for (MemberRole r : getMemberRoles(memberId, acc)) {
				ids.add(r.getRole().getId());
			}
		}
		ids.remove(null);
		return new ArrayList<Long>(ids);
	}

	// ---------------------------------------------------------------- generic look-ups

	/** Valid entities of the type whose property equals the value, in the account unless accountId is null. */
	public <T extends V3xOrgEntity> List<T> getEntityList(String type, String property, Object value, Long accountId) throws BusinessException {
		return getEntityList(type, property, value, accountId, true, false);
	}

	public <T extends V3xOrgEntity> List<T> getEntityList(String type, String property, Object value, Long accountId, boolean enabledOnly,
			boolean includeDeleted) throws BusinessException {
		List<V3xOrgEntity> result = new ArrayList<V3xOrgEntity>();
		for (V3xOrgEntity e : allEntities(type)) {
			if (accountId != null && !accountId.equals(e.getOrgAccountId())) {
				continue;
			}
			if (enabledOnly && !e.isValid()) {
				continue;
			}
			Object v = property == null ? null : new org.springframework.beans.BeanWrapperImpl(e).getPropertyValue(property);
			if (property == null || (v == null ? value == null : value != null && v.toString().equals(value.toString()))) {
				result.add(e);
			}
		}
		return cast(result);
	}

	/** As getEntityList; disabled entities count unless enabledOnly is true. */
	public List<V3xOrgEntity> getEntityNoRelation(String type, String property, String value, Long accountId, Boolean enabledOnly,
			Boolean includeDeleted, Boolean internal) throws BusinessException {
		return getEntityList(type, property, value, accountId, Boolean.TRUE.equals(enabledOnly), false);
	}

	/** The entities of a "Type|id,Type|id" string (unknown ones left out), or all valid entities of a type name. */
	public List<V3xOrgEntity> getEntities(String type) throws BusinessException {
		if (type != null && type.contains("|")) {
			List<V3xOrgEntity> result = new ArrayList<V3xOrgEntity>();
			for (String typeAndId : type.split(",")) {
				V3xOrgEntity e = getEntity(typeAndId.trim());
				if (e != null) {
					result.add(e);
				}
			}
			return result;
		}
		return valid(allEntities(type));
	}

	public <T extends V3xOrgEntity> List<T> getEntitiesByName(Class<T> clazz, String name, Long accountId) throws BusinessException {
		return getEntityList(clazz.getSimpleName().replaceFirst("^V3xOrg", ""), "name", name, accountId);
	}

	public <T extends V3xOrgEntity> List<T> getEntitiesByNameWithCache(Class<T> clazz, String name, Long accountId) throws BusinessException {
		return getEntitiesByName(clazz, name, accountId);
	}

	/** All entities of the type (an ORGENT_TYPE name or a V3xOrg class simple name), deleted ones left out. */
	List<V3xOrgEntity> allEntities(String type) throws BusinessException {
		String t = type.replaceFirst("^V3xOrg", "");
		List<V3xOrgEntity> result = new ArrayList<V3xOrgEntity>();
		if ("Account".equals(t) || "Department".equals(t)) {
			for (OrgUnit po : orgDao.find(OrgUnit.class, "type", t)) {
				result.add(toUnit(po));
			}
		} else if ("Member".equals(t)) {
			for (OrgMember po : orgDao.find(OrgMember.class)) {
				result.add(toMember(po));
			}
		} else if ("Post".equals(t)) {
			for (OrgPost po : orgDao.find(OrgPost.class)) {
				result.add(toPost(po));
			}
		} else if ("Level".equals(t)) {
			for (OrgLevel po : orgDao.find(OrgLevel.class)) {
				result.add(toLevel(po));
			}
		} else if ("Role".equals(t)) {
			result.addAll(rolesAll());
		} else if ("Team".equals(t)) {
			for (OrgTeam po : orgDao.find(OrgTeam.class)) {
				result.add(toTeam(po));
			}
		}
		result.removeAll(Collections.singleton(null));
		return result;
	}

	/** Last change of the organisation of the account: the newest update time of its units and members. */
	public Date getModifiedTimeStamp(Long accountId) throws BusinessException {
		Date last = null;
		for (String type : new String[] { "Department", "Member" }) {
			for (V3xOrgEntity e : allEntities(type)) {
				if ((accountId == null || accountId.equals(e.getOrgAccountId())) && e.getUpdateTime() != null && (last == null || e.getUpdateTime().after(last))) {
					last = e.getUpdateTime();
				}
			}
		}
		return last == null ? new Date(0) : last;
	}

	// ---------------------------------------------------------------- relations (OrgCache)

	public List<V3xOrgRelationship> getV3xOrgRelationship(RelationshipType type, Long sourceId, Long accountId,
			EnumMap<RelationshipObjectiveName, Object> objectiveIds) throws BusinessException {
		List<V3xOrgRelationship> result = new ArrayList<V3xOrgRelationship>();
		for (OrgRelationship po : orgDao.getOrgRelationshipPOs(type.name(), sourceId, accountId, objectiveIds)) {
			result.add(new V3xOrgRelationship(po));
		}
		return result;
	}
}
