package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgRelationship;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.util.FlipInfo;
import java.util.List;

/**
 * Writing side of the organisation model: adds, updates and deletes entities and their relations,
 * and reads them without the enabled/deleted filters of OrgManager. Spring bean: orgManagerDirect.
 */
public interface OrgManagerDirect {

	OrganizationMessage addAccount(V3xOrgAccount account, V3xOrgMember admin) throws BusinessException;

	OrganizationMessage addDepartment(V3xOrgDepartment dept) throws BusinessException;

	OrganizationMessage addDepartmentPost(List posts, Long deptId) throws BusinessException;

	OrganizationMessage addLevel(V3xOrgLevel level) throws BusinessException;

	OrganizationMessage addMember(V3xOrgMember member) throws BusinessException;

	OrganizationMessage addMembers(List<V3xOrgMember> members) throws BusinessException;

	OrganizationMessage addOrgRelationships(List<V3xOrgRelationship> rels) throws BusinessException;

	OrganizationMessage addPost(V3xOrgPost post) throws BusinessException;

	OrganizationMessage addRole(V3xOrgRole role) throws BusinessException;

	OrganizationMessage addRole2Entities(Long roleId, Long accountId, List<V3xOrgEntity> entities, Long deptId) throws BusinessException;

	OrganizationMessage addRole2Entity(Long roleId, Long unitId, V3xOrgEntity entity) throws BusinessException;

	OrganizationMessage deleteAccount(V3xOrgAccount account) throws BusinessException;

	OrganizationMessage deleteDepartment(V3xOrgDepartment dept) throws BusinessException;

	OrganizationMessage deleteLevel(V3xOrgLevel level) throws BusinessException;

	OrganizationMessage deleteMembers(List members) throws BusinessException;

	OrganizationMessage deleteOrgRelationships(List<V3xOrgRelationship> rels) throws BusinessException;

	OrganizationMessage deletePost(V3xOrgPost post) throws BusinessException;

	OrganizationMessage deleteRole2Entity(Long roleId, Long unitId, List<V3xOrgMember> members) throws BusinessException;

	String getAccountName() throws BusinessException;

	List<V3xOrgDepartment> getAllDepartments(Long accountId, boolean enabledOnly, Boolean internal, Object condition, Object value, FlipInfo flipInfo) throws BusinessException;

	List<V3xOrgLevel> getAllLevels(Long accountId, boolean enabledOnly) throws BusinessException;

	List<V3xOrgMember> getAllMembers(Long accountId, boolean enabledOnly) throws BusinessException;

	List<V3xOrgPost> getAllPosts(Long accountId, boolean enabledOnly) throws BusinessException;

	List<V3xOrgTeam> getAllTeams(Long accountId, boolean enabledOnly) throws BusinessException;

	List<V3xOrgEntity> getEntityNoRelationDirect(String type, String property, String value, Long accountId, Object internal);

	Integer getMaxSortNum(String type, Long accountId) throws BusinessException;

	List<V3xOrgMember> getmembersByEntity(String typeAndIds) throws BusinessException;

	boolean isPropertyDuplicated(String type, String property, String value) throws BusinessException;

	OrganizationMessage updateAccount(V3xOrgAccount account) throws BusinessException;

	OrganizationMessage updateDepartment(V3xOrgDepartment dept) throws BusinessException;

	OrganizationMessage updateLevel(V3xOrgLevel level) throws BusinessException;

	OrganizationMessage updateMember(V3xOrgMember member) throws BusinessException;

	OrganizationMessage updateMembers(List<V3xOrgMember> members) throws BusinessException;

	OrganizationMessage updatePost(V3xOrgPost post) throws BusinessException;

}
