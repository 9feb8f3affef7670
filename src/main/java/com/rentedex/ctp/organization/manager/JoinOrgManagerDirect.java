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

	OrganizationMessage addDepartment(V3xOrgDepartment dept) throws BusinessException;

	OrganizationMessage addMember(V3xOrgMember member) throws BusinessException;

	void dealExternalAccess(Long memberId, Map<String,String> access, boolean keepOld) throws BusinessException;

	List<V3xOrgMember> getAccessExternalMembers(Long memberId) throws BusinessException;

	List<V3xOrgDepartment> getAccessInnerDepts(Long memberId, Long accountId) throws BusinessException;

	List<V3xOrgMember> getAccessInnerMembers(Long memberId) throws BusinessException;

	List<V3xOrgDepartment> getAccessVjoinDepts(Long memberId, Long accountId) throws BusinessException;

	List<V3xOrgAccount> getAllAccounts() throws BusinessException;

	List<V3xOrgMember> getAllMembers(Long accountId) throws BusinessException;

	List<V3xOrgMember> getAllMembers(Long accountId, boolean includeDisabled, Object condition, Object value) throws BusinessException;

	List<V3xOrgDepartment> getAllParentDepartments(Long deptId) throws BusinessException;

	List<V3xOrgPost> getAllPosts(Long accountId) throws BusinessException;

	List<V3xOrgRole> getAllRoles(Object accountId, Object bond, Object externalType) throws BusinessException;

	List<V3xOrgDepartment> getChildDepartments(Long unitId, boolean firstLayer) throws BusinessException;

	List<V3xOrgDepartment> getChildDepartments(Long unitId, boolean firstLayer, Integer externalType) throws BusinessException;

	List<V3xOrgDepartment> getAllDepartments(Long accountId, Integer externalType) throws BusinessException;

	List<V3xOrgDepartment> getChildUnits(Long unitId, boolean firstLayer) throws BusinessException;

	List<MetadataColumnBO> getCustomerAccountProperties(Long accountId) throws BusinessException;

	Long getDefaultVjoinAccount(Object user) throws BusinessException;

	List<V3xOrgRole> getDepartmentRolesByAccount(Long accountId, Integer externalType) throws BusinessException;

	List<V3xOrgDepartment> getDepartmentsByVjoinManager(Long memberId, String roleName) throws BusinessException;

	Integer getMaxSortNum(String type, Long accountId, Integer externalType) throws BusinessException;

	List<MemberPost> getMemberPostByDepartmentRoleOfUp(Long deptId, String roleName) throws BusinessException;

	List<MemberPost> getMemberPostByRoleNameOrId(Long unitId, String role) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartment(Long deptId, boolean firstLayer) throws BusinessException;

	List<V3xOrgMember> getMembersByEnumId(Long enumItemId) throws BusinessException;

	List<V3xOrgMember> getMembersByPost(Long postId) throws BusinessException;

	List<V3xOrgMember> getMembersByPost(Long postId, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByRoleNameOrId(Long unitId, String role) throws BusinessException;

	V3xOrgRole getRoleByCode(String code, Long accountId) throws BusinessException;

	List<V3xOrgDepartment> getVjoinAccessDepartments(Long memberId) throws BusinessException;

	boolean isExistRepeatProperty(List<V3xOrgDepartment> depts, String property, String value, V3xOrgDepartment dept) throws BusinessException;

	boolean isPropertyDuplicated(String type, String property, String value, Long accountId) throws BusinessException;

	OrganizationMessage updateDepartment(V3xOrgDepartment dept) throws BusinessException;

	OrganizationMessage updateMember(V3xOrgMember member) throws BusinessException;

}
