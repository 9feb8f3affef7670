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

	OrganizationMessage addAccount(V3xOrgAccount account, V3xOrgMember member) throws BusinessException;

	OrganizationMessage addDepartment(V3xOrgDepartment department) throws BusinessException;

	OrganizationMessage addDepartmentPost(List list, Long accountId) throws BusinessException;

	OrganizationMessage addLevel(V3xOrgLevel level) throws BusinessException;

	OrganizationMessage addMember(V3xOrgMember member) throws BusinessException;

	OrganizationMessage addMembers(List<V3xOrgMember> list) throws BusinessException;

	OrganizationMessage addOrgRelationships(List<V3xOrgRelationship> list) throws BusinessException;

	OrganizationMessage addPost(V3xOrgPost post) throws BusinessException;

	OrganizationMessage addRole(V3xOrgRole role) throws BusinessException;

	OrganizationMessage addRole2Entities(Long id, Long accountId, List<V3xOrgEntity> list, Long accountId2) throws BusinessException;

	OrganizationMessage addRole2Entity(Long id, Long accountId, V3xOrgEntity entity) throws BusinessException;

	OrganizationMessage deleteAccount(V3xOrgAccount account) throws BusinessException;

	OrganizationMessage deleteDepartment(V3xOrgDepartment department) throws BusinessException;

	OrganizationMessage deleteLevel(V3xOrgLevel level) throws BusinessException;

	OrganizationMessage deleteMembers(List list) throws BusinessException;

	OrganizationMessage deleteOrgRelationships(List<V3xOrgRelationship> list) throws BusinessException;

	OrganizationMessage deletePost(V3xOrgPost post) throws BusinessException;

	OrganizationMessage deleteRole2Entity(Long id, Long accountId, List<V3xOrgMember> list) throws BusinessException;

	String getAccountName() throws BusinessException;

	List<V3xOrgDepartment> getAllDepartments(Long id, boolean includeChildren, Boolean includeChildren2, Object value, Object value2, FlipInfo flipInfo) throws BusinessException;

	List<V3xOrgLevel> getAllLevels(Long id, boolean flag) throws BusinessException;

	List<V3xOrgMember> getAllMembers(Long id, boolean flag) throws BusinessException;

	List<V3xOrgPost> getAllPosts(Long id, boolean flag) throws BusinessException;

	List<V3xOrgTeam> getAllTeams(Long id, boolean flag) throws BusinessException;

	List<V3xOrgEntity> getEntityNoRelationDirect(String entityType, String name, String name2, Object value, Object value2) throws BusinessException;

	Integer getMaxSortNum(String name, Long accountId) throws BusinessException;

	List<V3xOrgMember> getmembersByEntity(String entityType) throws BusinessException;

	boolean isPropertyDuplicated(String name, String name2, String name3) throws BusinessException;

	OrganizationMessage updateAccount(V3xOrgAccount account) throws BusinessException;

	OrganizationMessage updateDepartment(V3xOrgDepartment department) throws BusinessException;

	OrganizationMessage updateLevel(V3xOrgLevel level) throws BusinessException;

	OrganizationMessage updateMember(V3xOrgMember member) throws BusinessException;

	OrganizationMessage updateMembers(List<V3xOrgMember> list) throws BusinessException;

	OrganizationMessage updatePost(V3xOrgPost post) throws BusinessException;

}
