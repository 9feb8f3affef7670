package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.OrgConstants.MemberPostType;
import com.rentedex.ctp.organization.OrgConstants.RelationshipObjectiveName;
import com.rentedex.ctp.organization.OrgConstants.RelationshipType;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.OrganizationMessage.MessageStatus;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgRelationship;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.organization.dao.OrgDao;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.event.AddAccountEvent;
import com.rentedex.ctp.organization.event.AddDepartmentEvent;
import com.rentedex.ctp.organization.event.AddBatchMemberEvent;
import com.rentedex.ctp.organization.event.AddLevelEvent;
import com.rentedex.ctp.organization.event.AddMemberEvent;
import com.rentedex.ctp.organization.event.AddPostEvent;
import com.rentedex.ctp.organization.event.DeleteAccountEvent;
import com.rentedex.ctp.organization.event.DeleteDepartmentEvent;
import com.rentedex.ctp.organization.event.DeleteLevelEvent;
import com.rentedex.ctp.organization.event.DeleteMemberEvent;
import com.rentedex.ctp.organization.event.DeletePostEvent;
import com.rentedex.ctp.organization.event.MemberAccountChangeEvent;
import com.rentedex.ctp.organization.event.MemberUpdateDeptEvent;
import com.rentedex.ctp.organization.event.UpdateAccountEvent;
import com.rentedex.ctp.organization.event.UpdateDepartmentEvent;
import com.rentedex.ctp.organization.event.UpdateLevelEvent;
import com.rentedex.ctp.organization.event.UpdateMemberEvent;
import com.rentedex.ctp.organization.event.UpdateMemberRoleEvent;
import com.rentedex.ctp.organization.event.UpdatePostEvent;
import com.rentedex.ctp.organization.po.OrgLevel;
import com.rentedex.ctp.organization.po.OrgMember;
import com.rentedex.ctp.organization.po.OrgPost;
import com.rentedex.ctp.organization.po.OrgPrincipal;
import com.rentedex.ctp.organization.po.OrgRelationship;
import com.rentedex.ctp.organization.po.OrgRole;
import com.rentedex.ctp.organization.po.OrgTeam;
import com.rentedex.ctp.organization.po.OrgUnit;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Changes of the organisation model (Spring bean orgManagerDirect): entities are checked, written
 * to the ORG_* tables through OrgDao and announced with the organisation events. Units get a path
 * of four digits per level below their parent, which orders the tree.
 */
public class OrgManagerDirectImpl implements OrgManagerDirect {

	private OrgDao orgDao;
	private OrgManager orgManager;

	public void setOrgDao(OrgDao orgDao) {
		this.orgDao = orgDao;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	// ---------------------------------------------------------------- BO -> PO

	private static <P> P toPO(V3xOrgEntity bo, P po, String... ignore) {
		bo.setIdIfNew();
		BeanUtils.copyProperties(bo, po, ignore);
		new org.springframework.beans.BeanWrapperImpl(po).setPropertyValue("deleted", Boolean.TRUE.equals(bo.getIsDeleted()));
		return po;
	}

	/** Creation and update times; the update time stays when the thread asked so (OrgHelper.notUpdateModifyTimestampOfCurrentThread). */
	private static void stamp(V3xOrgEntity e, boolean isNew) {
		Date now = new Date();
		if (isNew || e.getCreateTime() == null) {
			e.setCreateTime(now);
		}
		boolean keep = OrgHelper.isNotUpdateModifyTimestamp();
		if (isNew || e.getUpdateTime() == null || !keep) {
			e.setUpdateTime(now);
		}
	}

	private OrgUnit toPO(V3xOrgUnit u) {
		OrgUnit po = toPO(u, new OrgUnit(), "type");
		po.setType(u.getType() == null ? null : u.getType().name());
		return po;
	}

	/** A duplicate among the valid entities of the type: same property value in the account. */
	private boolean duplicated(String type, String property, Object value, Long accountId, Long selfId) throws BusinessException {
		if (value == null || "".equals(value)) {
			return false;
		}
		for (V3xOrgEntity e : orgManager.getEntityList(type, property, value, accountId)) {
			if (!e.getId().equals(selfId)) {
				return true;
			}
		}
		return false;
	}

	/** The next free path below the parent unit (the group path is "0000"). */
	private String nextPath(V3xOrgUnit parent) throws BusinessException {
		String prefix = parent == null ? "" : parent.getPath();
		int max = 0;
		for (OrgUnit u : orgDao.find(OrgUnit.class)) {
			String p = u.getPath();
			if (p != null && p.length() == prefix.length() + 4 && p.startsWith(prefix)) {
				max = Math.max(max, Integer.parseInt(p.substring(prefix.length())));
			}
		}
		return prefix + String.format("%04d", max + 1);
	}

	// ---------------------------------------------------------------- accounts and departments

	/** Adds an account below its superior (the group when none) with its administrator. */
	public OrganizationMessage addAccount(V3xOrgAccount account, V3xOrgMember admin) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		if (duplicated(OrgConstants.ORGENT_TYPE.Account.name(), "name", account.getName(), null, account.getId())) {
			msg.addErrorMsg(account, MessageStatus.REPEAT_NAME);
			return msg;
		}
		if (admin != null && admin.getLoginName() != null && orgManager.getMemberByLoginName(admin.getLoginName()) != null) {
			msg.addErrorMsg(account, MessageStatus.ACCOUNT_REPEAT_ADMIN_NAME);
			return msg;
		}
		account.setIdIfNew();
		account.setOrgAccountId(account.getId());
		if (account.getSuperior() == null && !account.isGroup()) {
			account.setSuperior(OrgConstants.GROUPID);
		}
		account.setPath(nextPath(account.getSuperior() == null ? null : orgManager.getUnitById(account.getSuperior())));
		if (account.getLevelScope() == null) {
			// as the start units: no level limit on who sees whom
			account.setLevelScope(-1);
		}
		stamp(account, true);
		orgDao.save(toPO(account));
		if (admin != null) {
			admin.setOrgAccountId(account.getId());
			admin.setIsAdmin(true);
			OrganizationMessage m = addMember(admin);
			if (!m.isSuccess()) {
				return m;
			}
			V3xOrgRole role = orgManager.getRoleByName(OrgConstants.Role_NAME.AccountAdministrator.name(), account.getId());
			if (role != null) {
				addRole2Entity(role.getId(), account.getId(), admin);
			}
		}
		AddAccountEvent event = new AddAccountEvent(this);
		event.setAccount(account);
		EventDispatcher.fireEvent(event);
		msg.addSuccessMsg(account);
		return msg;
	}

	public OrganizationMessage updateAccount(V3xOrgAccount account) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		if (duplicated(OrgConstants.ORGENT_TYPE.Account.name(), "name", account.getName(), null, account.getId())) {
			msg.addErrorMsg(account, MessageStatus.REPEAT_NAME);
			return msg;
		}
		stamp(account, false);
		orgDao.update(toPO(account));
		UpdateAccountEvent event = new UpdateAccountEvent(this);
		event.setAccount(account);
		EventDispatcher.fireEvent(event);
		msg.addSuccessMsg(account);
		return msg;
	}

	/** Marks the account deleted; an account with departments or members is refused. */
	public OrganizationMessage deleteAccount(V3xOrgAccount account) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		if (!orgManager.getAllDepartments(account.getId()).isEmpty() || !orgManager.getAllMembers(account.getId()).isEmpty()) {
			msg.addErrorMsg(account, MessageStatus.HAS_CHILDREN);
			return msg;
		}
		account.setIsDeleted(true);
		stamp(account, false);
		orgDao.update(toPO(account));
		DeleteAccountEvent event = new DeleteAccountEvent(this);
		event.setAccount(account);
		EventDispatcher.fireEvent(event);
		msg.addSuccessMsg(account);
		return msg;
	}

	/** Adds a department below its superior unit (an account or a department); names are unique among siblings. */
	public OrganizationMessage addDepartment(V3xOrgDepartment dept) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		V3xOrgUnit parent = orgManager.getUnitById(dept.getSuperior() == null ? dept.getOrgAccountId() : dept.getSuperior());
		if (parent == null) {
			msg.addErrorMsg(dept, MessageStatus.NOT_EXIST);
			return msg;
		}
		if (dept.getSuperior() == null) {
			dept.setSuperior(parent.getId());
		}
		for (V3xOrgDepartment sibling : orgManager.getChildDepartments(parent.getId(), true)) {
			if (sibling.getName().equals(dept.getName()) && !sibling.getId().equals(dept.getId())) {
				msg.addErrorMsg(dept, MessageStatus.REPEAT_NAME);
				return msg;
			}
		}
		if (duplicated(OrgConstants.ORGENT_TYPE.Department.name(), "code", dept.getCode(), dept.getOrgAccountId(), dept.getId())) {
			msg.addErrorMsg(dept, MessageStatus.REPEAT_CODE);
			return msg;
		}
		dept.setPath(nextPath(parent));
		stamp(dept, true);
		orgDao.save(toPO(dept));
		AddDepartmentEvent event = new AddDepartmentEvent(this);
		event.setDept(dept);
		EventDispatcher.fireEvent(event);
		msg.addSuccessMsg(dept);
		return msg;
	}

	public OrganizationMessage updateDepartment(V3xOrgDepartment dept) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		V3xOrgDepartment old = orgManager.getDepartmentById(dept.getId());
		if (old == null) {
			msg.addErrorMsg(dept, MessageStatus.NOT_EXIST);
			return msg;
		}
		if (duplicated(OrgConstants.ORGENT_TYPE.Department.name(), "code", dept.getCode(), dept.getOrgAccountId(), dept.getId())) {
			msg.addErrorMsg(dept, MessageStatus.REPEAT_CODE);
			return msg;
		}
		if (dept.getSuperior() != null && !dept.getSuperior().equals(old.getSuperior())) {
			// moved: the department and everything below it get paths below the new parent
			String newPath = nextPath(orgManager.getUnitById(dept.getSuperior()));
			for (V3xOrgDepartment child : orgManager.getChildDepartments(dept.getId(), false)) {
				child.setPath(newPath + child.getPath().substring(old.getPath().length()));
				orgDao.update(toPO(child));
			}
			dept.setPath(newPath);
		}
		stamp(dept, false);
		orgDao.update(toPO(dept));
		UpdateDepartmentEvent event = new UpdateDepartmentEvent(this);
		event.setDept(dept);
		EventDispatcher.fireEvent(event);
		msg.addSuccessMsg(dept);
		return msg;
	}

	/** Marks the department deleted; a department with sub-departments or members is refused. */
	public OrganizationMessage deleteDepartment(V3xOrgDepartment dept) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		if (!orgManager.getChildDepartments(dept.getId(), true).isEmpty()) {
			msg.addErrorMsg(dept, MessageStatus.HAS_CHILDREN);
			return msg;
		}
		if (!orgManager.getMembersByDepartment(dept.getId(), true).isEmpty()) {
			msg.addErrorMsg(dept, MessageStatus.HAS_MEMBERS);
			return msg;
		}
		dept.setIsDeleted(true);
		stamp(dept, false);
		orgDao.update(toPO(dept));
		DeleteDepartmentEvent event = new DeleteDepartmentEvent(this);
		event.setDept(dept);
		EventDispatcher.fireEvent(event);
		msg.addSuccessMsg(dept);
		return msg;
	}

	// ---------------------------------------------------------------- members

	/** Adds a member with its login (principal) and its second and concurrent posts; login names are unique. */
	public OrganizationMessage addMember(V3xOrgMember member) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		if (member.getLoginName() != null && orgManager.getMemberByLoginName(member.getLoginName()) != null) {
			msg.addErrorMsg(member, MessageStatus.REPEAT_LOGIN_NAME);
			return msg;
		}
		if (duplicated(OrgConstants.ORGENT_TYPE.Member.name(), "code", member.getCode(), member.getOrgAccountId(), member.getId())) {
			msg.addErrorMsg(member, MessageStatus.REPEAT_CODE);
			return msg;
		}
		stamp(member, true);
		OrgHelper.spell(member);
		orgDao.save(toPO(member, new OrgMember()));
		savePrincipal(member);
		savePosts(member);
		AddMemberEvent event = new AddMemberEvent(this);
		event.setMember(member);
		EventDispatcher.fireEvent(event);
		msg.addSuccessMsg(member);
		return msg;
	}

	public OrganizationMessage addMembers(List<V3xOrgMember> members) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		List<V3xOrgMember> added = new ArrayList<V3xOrgMember>();
		for (V3xOrgMember m : members) {
			OrganizationMessage one = addMember(m);
			msg.getSuccessMsgs().addAll(one.getSuccessMsgs());
			msg.getErrorMsgs().addAll(one.getErrorMsgs());
			if (one.isSuccess()) {
				added.add(m);
			}
		}
		AddBatchMemberEvent event = new AddBatchMemberEvent(this);
		event.setBatchMembers(added);
		EventDispatcher.fireEvent(event);
		return msg;
	}

	public OrganizationMessage updateMember(V3xOrgMember member) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		V3xOrgMember old = orgManager.getMemberById(member.getId());
		if (old == null) {
			msg.addErrorMsg(member, MessageStatus.NOT_EXIST);
			return msg;
		}
		V3xOrgMember sameLogin = member.getLoginName() == null ? null : orgManager.getMemberByLoginName(member.getLoginName());
		if (sameLogin != null && !sameLogin.getId().equals(member.getId())) {
			msg.addErrorMsg(member, MessageStatus.REPEAT_LOGIN_NAME);
			return msg;
		}
		stamp(member, false);
		OrgHelper.spell(member);
		orgDao.update(toPO(member, new OrgMember()));
		if (member.getV3xOrgPrincipal() != null) {
			savePrincipal(member);
		}
		savePosts(member);
		UpdateMemberEvent event = new UpdateMemberEvent(this);
		event.setMember(member);
		event.setOldMember(old);
		EventDispatcher.fireEvent(event);
		if (member.getOrgAccountId() != null && !member.getOrgAccountId().equals(old.getOrgAccountId())) {
			MemberAccountChangeEvent accountEvent = new MemberAccountChangeEvent(this);
			accountEvent.setMember(member);
			EventDispatcher.fireEvent(accountEvent);
		}
		if (member.getOrgDepartmentId() != null && !member.getOrgDepartmentId().equals(old.getOrgDepartmentId())) {
			MemberUpdateDeptEvent deptEvent = new MemberUpdateDeptEvent(this);
			deptEvent.setMember(member);
			deptEvent.setNewDepartmentId(member.getOrgDepartmentId());
			EventDispatcher.fireEvent(deptEvent);
		}
		msg.addSuccessMsg(member);
		return msg;
	}

	public OrganizationMessage updateMembers(List<V3xOrgMember> members) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		for (V3xOrgMember m : members) {
			OrganizationMessage one = updateMember(m);
			msg.getSuccessMsgs().addAll(one.getSuccessMsgs());
			msg.getErrorMsgs().addAll(one.getErrorMsgs());
		}
		return msg;
	}

	/** Marks the members deleted and removes their logins and relations. */
	public OrganizationMessage deleteMembers(List members) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		for (Object o : members) {
			V3xOrgMember m = o instanceof V3xOrgMember ? (V3xOrgMember) o : orgManager.getMemberById(Long.valueOf(o.toString()));
			if (m == null) {
				continue;
			}
			m.setIsDeleted(true);
			stamp(m, false);
			orgDao.update(toPO(m, new OrgMember()));
			for (OrgPrincipal p : orgDao.find(OrgPrincipal.class, "memberId", m.getId())) {
				orgDao.delete(p);
			}
			orgDao.deleteOrgRelationshipPO(RelationshipType.Member_Post.name(), m.getId(), null, null);
			orgDao.deleteOrgRelationshipPO(RelationshipType.Member_Role.name(), m.getId(), null, null);
			DeleteMemberEvent event = new DeleteMemberEvent(this);
			event.setMember(m);
			EventDispatcher.fireEvent(event);
			msg.addSuccessMsg(m);
		}
		return msg;
	}

	private void savePrincipal(V3xOrgMember member) {
		List<OrgPrincipal> old = orgDao.find(OrgPrincipal.class, "memberId", member.getId());
		if (member.getV3xOrgPrincipal() == null || member.getLoginName() == null) {
			return;
		}
		OrgPrincipal p = old.isEmpty() ? new OrgPrincipal() : old.get(0);
		p.setMemberId(member.getId());
		p.setLoginName(member.getLoginName());
		if (member.getV3xOrgPrincipal().getPassword() != null) {
			p.setCredentialValue(member.getV3xOrgPrincipal().getPassword());
		}
		if (p.getId() == null) {
			p.setId(UUIDLong.longUUID());
			orgDao.save(p);
		} else {
			orgDao.update(p);
		}
	}

	/** Rewrites the second and concurrent posts of the member (the main post is in the member row). */
	private void savePosts(V3xOrgMember member) throws BusinessException {
		orgDao.deleteOrgRelationshipPO(RelationshipType.Member_Post.name(), member.getId(), null, null);
		List<MemberPost> posts = new ArrayList<MemberPost>(member.getSecond_post());
		posts.addAll(member.getConcurrent_post());
		long sort = 0;
		List<OrgRelationship> rels = new ArrayList<OrgRelationship>();
		for (MemberPost p : posts) {
			V3xOrgRelationship r = new V3xOrgRelationship();
			r.setKey(RelationshipType.Member_Post.name());
			r.setSourceId(member.getId());
			r.setObjective0Id(p.getDepId());
			r.setObjective1Id(p.getPostId());
			r.setObjective2Id(p.getLevelId());
			r.setObjective5Id((p.getType() == null ? MemberPostType.Second : p.getType()).name());
			r.setOrgAccountId(p.getOrgAccountId() == null ? member.getOrgAccountId() : p.getOrgAccountId());
			r.setSortId(sort++);
			rels.add(r.toPO());
		}
		orgDao.insertOrgRelationship(rels);
	}

	// ---------------------------------------------------------------- posts, levels, roles

	public OrganizationMessage addPost(V3xOrgPost post) throws BusinessException {
		AddPostEvent event = new AddPostEvent(this);
		event.setPost(post);
		return fired(save(post, new OrgPost(), true), event);
	}

	public OrganizationMessage updatePost(V3xOrgPost post) throws BusinessException {
		UpdatePostEvent event = new UpdatePostEvent(this);
		event.setPost(post);
		return fired(save(post, new OrgPost(), false), event);
	}

	public OrganizationMessage deletePost(V3xOrgPost post) throws BusinessException {
		post.setIsDeleted(true);
		DeletePostEvent event = new DeletePostEvent(this);
		event.setPost(post);
		return fired(save(post, new OrgPost(), false), event);
	}

	public OrganizationMessage addLevel(V3xOrgLevel level) throws BusinessException {
		AddLevelEvent event = new AddLevelEvent(this);
		event.setLevel(level);
		return fired(save(level, new OrgLevel(), true), event);
	}

	public OrganizationMessage updateLevel(V3xOrgLevel level) throws BusinessException {
		UpdateLevelEvent event = new UpdateLevelEvent(this);
		event.setLevel(level);
		return fired(save(level, new OrgLevel(), false), event);
	}

	public OrganizationMessage deleteLevel(V3xOrgLevel level) throws BusinessException {
		level.setIsDeleted(true);
		DeleteLevelEvent event = new DeleteLevelEvent(this);
		event.setLevel(level);
		return fired(save(level, new OrgLevel(), false), event);
	}

	/** Fires the event once the change it tells of is saved. */
	private static OrganizationMessage fired(OrganizationMessage msg, com.rentedex.ctp.event.Event event) {
		if (msg.isSuccess()) {
			EventDispatcher.fireEvent(event);
		}
		return msg;
	}

	/** Tells of the member's roles after a change of them. */
	private void fireMemberRoles(V3xOrgMember member) throws BusinessException {
		UpdateMemberRoleEvent event = new UpdateMemberRoleEvent(this);
		event.setMember(member);
		event.setNewMemberRole(orgManager.getMemberRoles(member.getId(), null));
		EventDispatcher.fireEvent(event);
	}

	public OrganizationMessage addRole(V3xOrgRole role) throws BusinessException {
		return save(role, new OrgRole(), true);
	}

	/** Saves a post, level or role; names are unique among the valid ones of the account. */
	private OrganizationMessage save(V3xOrgEntity e, Object po, boolean isNew) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		if (!Boolean.TRUE.equals(e.getIsDeleted()) && duplicated(e.getEntityType(), "name", e.getName(), e.getOrgAccountId(), e.getId())) {
			msg.addErrorMsg(e, MessageStatus.REPEAT_NAME);
			return msg;
		}
		stamp(e, isNew);
		if (isNew) {
			orgDao.save(toPO(e, po));
		} else {
			orgDao.update(toPO(e, po));
		}
		msg.addSuccessMsg(e);
		return msg;
	}

	/** Gives the role in the unit to the entity (a member, department, post, ...). */
	public OrganizationMessage addRole2Entity(Long roleId, Long unitId, V3xOrgEntity entity) throws BusinessException {
		V3xOrgUnit unit = orgManager.getUnitById(unitId);
		V3xOrgRelationship r = new V3xOrgRelationship();
		r.setKey(RelationshipType.Member_Role.name());
		r.setSourceId(entity.getId());
		r.setObjective0Id(unitId);
		r.setObjective1Id(roleId);
		r.setObjective5Id(entity.getEntityType());
		r.setOrgAccountId(unit == null || unit instanceof V3xOrgAccount ? unitId : unit.getOrgAccountId());
		r.setSortId(0L);
		List<OrgRelationship> rels = new ArrayList<OrgRelationship>();
		rels.add(r.toPO());
		orgDao.insertOrgRelationship(rels);
		if (entity instanceof V3xOrgMember) {
			fireMemberRoles((V3xOrgMember) entity);
		}
		OrganizationMessage msg = new OrganizationMessage();
		msg.addSuccessMsg(entity);
		return msg;
	}

	/** Gives the role to the entities, in the department when deptId is given, else in the account. */
	public OrganizationMessage addRole2Entities(Long roleId, Long accountId, List<V3xOrgEntity> entities, Long deptId) throws BusinessException {
		OrganizationMessage msg = new OrganizationMessage();
		for (V3xOrgEntity e : entities) {
			msg.getSuccessMsgs().addAll(addRole2Entity(roleId, deptId == null ? accountId : deptId, e).getSuccessMsgs());
		}
		return msg;
	}

	/** Takes the role away: from the given members in the unit, or from all holders when members is null. */
	public OrganizationMessage deleteRole2Entity(Long roleId, Long unitId, List<V3xOrgMember> members) throws BusinessException {
		EnumMap<RelationshipObjectiveName, Object> o = new EnumMap<RelationshipObjectiveName, Object>(RelationshipObjectiveName.class);
		o.put(RelationshipObjectiveName.objective0Id, unitId);
		o.put(RelationshipObjectiveName.objective1Id, roleId);
		if (members == null) {
			orgDao.deleteOrgRelationshipPO(RelationshipType.Member_Role.name(), null, null, o);
		} else {
			for (V3xOrgMember m : members) {
				orgDao.deleteOrgRelationshipPO(RelationshipType.Member_Role.name(), m.getId(), null, o);
				fireMemberRoles(m);
			}
		}
		return new OrganizationMessage();
	}

	public OrganizationMessage addOrgRelationships(List<V3xOrgRelationship> rels) throws BusinessException {
		List<OrgRelationship> pos = new ArrayList<OrgRelationship>();
		for (V3xOrgRelationship r : rels) {
			pos.add(r.toPO());
		}
		orgDao.insertOrgRelationship(pos);
		return new OrganizationMessage();
	}

	public OrganizationMessage deleteOrgRelationships(List<V3xOrgRelationship> rels) throws BusinessException {
		for (V3xOrgRelationship r : rels) {
			OrgRelationship po = orgDao.get(OrgRelationship.class, r.getId());
			if (po != null) {
				orgDao.delete(po);
			}
		}
		return new OrganizationMessage();
	}

	/** The posts (V3xOrgPost or ids) become the department's Department_Post relations, in place of its former ones. */
	public OrganizationMessage addDepartmentPost(List posts, Long deptId) throws BusinessException {
		V3xOrgDepartment dept = orgManager.getDepartmentById(deptId);
		orgDao.deleteOrgRelationshipPO(RelationshipType.Department_Post.name(), deptId, null, null);
		List<OrgRelationship> rels = new ArrayList<OrgRelationship>();
		for (Object o : posts) {
			V3xOrgRelationship r = new V3xOrgRelationship();
			r.setKey(RelationshipType.Department_Post.name());
			r.setSourceId(deptId);
			r.setObjective0Id(o instanceof V3xOrgEntity ? ((V3xOrgEntity) o).getId() : Long.valueOf(o.toString()));
			r.setOrgAccountId(dept == null ? null : dept.getOrgAccountId());
			r.setSortId((long) rels.size());
			rels.add(r.toPO());
		}
		orgDao.insertOrgRelationship(rels);
		return new OrganizationMessage();
	}

	// ---------------------------------------------------------------- reading without the validity filter

	public List<V3xOrgDepartment> getAllDepartments(Long accountId, boolean enabledOnly, Boolean internal, Object condition, Object value,
			FlipInfo flipInfo) throws BusinessException {
		List<V3xOrgDepartment> result = new ArrayList<V3xOrgDepartment>();
		for (V3xOrgDepartment d : enabledOnly ? orgManager.getAllDepartments(accountId) : orgManager.getAllDepartmentsWidthDisable(accountId)) {
			if (internal == null || internal.equals(d.getIsInternal())) {
				result.add(d);
			}
		}
		return result;
	}

	/** The unit's members, as OrgManager.getAllMembers (the administrators left out), disabled ones too unless enabledOnly. */
	public List<V3xOrgMember> getAllMembers(Long accountId, boolean enabledOnly) throws BusinessException {
		if (enabledOnly) {
			return orgManager.getAllMembers(accountId);
		}
		List<V3xOrgMember> result = new ArrayList<V3xOrgMember>();
		for (V3xOrgMember m : orgManager.<V3xOrgMember> getEntityList("Member", null, null, accountId, false, false)) {
			if (!Boolean.TRUE.equals(m.getIsAdmin())) {
				result.add(m);
			}
		}
		return result;
	}

	public List<V3xOrgPost> getAllPosts(Long accountId, boolean enabledOnly) throws BusinessException {
		return enabledOnly ? orgManager.getAllPosts(accountId) : orgManager.<V3xOrgPost> getEntityList("Post", null, null, accountId, false, false);
	}

	public List<V3xOrgLevel> getAllLevels(Long accountId, boolean enabledOnly) throws BusinessException {
		return enabledOnly ? orgManager.getAllLevels(accountId) : orgManager.<V3xOrgLevel> getEntityList("Level", null, null, accountId, false, false);
	}

	public List<V3xOrgTeam> getAllTeams(Long accountId, boolean enabledOnly) throws BusinessException {
		return orgManager.<V3xOrgTeam> getEntityList("Team", null, null, accountId, enabledOnly, false);
	}

	public List<V3xOrgEntity> getEntityNoRelationDirect(String type, String property, String value, Long accountId, Object internal) {
		try {
			return orgManager.getEntityList(type.replaceFirst("^V3xOrg", ""), property, value, accountId, false, false);
		} catch (BusinessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Members of the entities of a "Type|id,Type|id" string. */
	public List<V3xOrgMember> getmembersByEntity(String typeAndIds) throws BusinessException {
		return new ArrayList<V3xOrgMember>(orgManager.getMembersByTypeAndIds(typeAndIds));
	}

	/** The highest sort id among the entities of the type in the account. */
	public Integer getMaxSortNum(String type, Long accountId) throws BusinessException {
		long max = 0;
		for (V3xOrgEntity e : orgManager.getEntityList(type.replaceFirst("^V3xOrg", ""), null, null, accountId, false, false)) {
			if (e.getSortId() != null) {
				max = Math.max(max, e.getSortId());
			}
		}
		return (int) max;
	}

	public boolean isPropertyDuplicated(String type, String property, String value) throws BusinessException {
		return duplicated(type.replaceFirst("^V3xOrg", ""), property, value, null, null);
	}

	public String getAccountName() throws BusinessException {
		V3xOrgAccount root = orgManager.getRootAccount();
		return root == null ? null : root.getName();
	}
}
