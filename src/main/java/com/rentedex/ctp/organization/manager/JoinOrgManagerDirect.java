package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import java.util.List;
import java.util.Map;

/**
 * The organisation of external (interconnected) units and their members. Spring bean:
 * joinOrgManagerDirect.
 */
public interface JoinOrgManagerDirect {

	OrganizationMessage addDepartment(V3xOrgDepartment department) throws BusinessException;

	OrganizationMessage addMember(V3xOrgMember member) throws BusinessException;

	void dealExternalAccess(Long id, Map<String,String> params, boolean flag) throws BusinessException;

	List<V3xOrgMember> getAccessExternalMembers(Long id) throws BusinessException;

	List<V3xOrgDepartment> getAccessInnerDepts(Long id, Long accountId) throws BusinessException;

	List<V3xOrgMember> getAccessInnerMembers(Long id) throws BusinessException;

	List<V3xOrgDepartment> getAccessVjoinDepts(Long id, Long accountId) throws BusinessException;

	List<V3xOrgAccount> getAllAccounts() throws BusinessException;

	List<V3xOrgMember> getAllMembers(Object value, boolean flag, Object value2, Object value3) throws BusinessException;

	List<V3xOrgDepartment> getAllParentDepartments(Long id) throws BusinessException;

	List<V3xOrgPost> getAllPosts(Long id) throws BusinessException;

	List<V3xOrgRole> getAllRoles(Object value, Object value2, Object value3) throws BusinessException;

	List<V3xOrgDepartment> getChildDepartments(Long id, boolean includeChildren, Integer type) throws BusinessException;

	List<V3xOrgDepartment> getChildUnits(Long id, boolean includeChildren) throws BusinessException;

	List<MetadataColumnBO> getCustomerAccountProperties(Long id) throws BusinessException;

	Long getDefaultVjoinAccount(Object value) throws BusinessException;

	List<V3xOrgRole> getDepartmentRolesByAccount(Long accountId, Integer type) throws BusinessException;

	List<V3xOrgDepartment> getDepartmentsByVjoinManager(Long vjoinManagerId, String name) throws BusinessException;

	Integer getMaxSortNum(String name, Long accountId, Integer type) throws BusinessException;

	List<MemberPost> getMemberPostByDepartmentRoleOfUp(Long departmentRoleId, String roleName) throws BusinessException;

	List<MemberPost> getMemberPostByRoleNameOrId(Long roleNameOrId, String roleName) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartment(Long departmentId, boolean includeChildren) throws BusinessException;

	List<V3xOrgMember> getMembersByEnumId(Long enumId) throws BusinessException;

	List<V3xOrgMember> getMembersByPost(Long postId) throws BusinessException;

	List<V3xOrgMember> getMembersByPost(Long postId, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByRoleNameOrId(Long roleNameOrId, String roleName) throws BusinessException;

	V3xOrgRole getRoleByCode(String code, Long accountId) throws BusinessException;

	List<V3xOrgDepartment> getVjoinAccessDepartments(Long id) throws BusinessException;

	boolean isExistRepeatProperty(List<V3xOrgDepartment> list, String name, String name2, V3xOrgDepartment department) throws BusinessException;

	boolean isPropertyDuplicated(String name, String name2, String name3, Long accountId) throws BusinessException;

	OrganizationMessage updateDepartment(V3xOrgDepartment department) throws BusinessException;

	OrganizationMessage updateMember(V3xOrgMember member) throws BusinessException;

}
