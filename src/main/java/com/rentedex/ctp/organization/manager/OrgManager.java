package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.MemberRole;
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
import com.rentedex.ctp.organization.bo.V3xOrgVisitor;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.util.UniqueList;
import java.util.Date;
import java.util.HashMap;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reading side of the organisation model: accounts, departments, members, posts, levels, roles and teams with their relations. The Spring bean is orgManager (OrgManagerImpl).
 */
public interface OrgManager {

	List<V3xOrgAccount> accessableAccounts(Long id) throws BusinessException;

	List<V3xOrgAccount> accessableAccountsByUnitId(Long unitId) throws BusinessException;

	List<V3xOrgMember> canSeMembersByDeptId(Long deptId, Long accountId, Integer type, boolean flag) throws BusinessException;

	boolean canSeSubDept(Long id, Long accountId, Integer type, Set<Long> set, Set<Long> set2) throws BusinessException;

	boolean canSeeLevels(V3xOrgMember member, Integer type, List<V3xOrgLevel> list, Long accountId, Map<Long,List<MemberPost>> params) throws BusinessException;

	boolean canShowPeopleCard(Long id, Long accountId) throws BusinessException;

	boolean checkLevelScope(Long id, Long accountId) throws BusinessException;

	List<V3xOrgAccount> concurrentAccount(Long id) throws BusinessException;

	List<V3xOrgAccount> concurrentAccounts4ChangeAccount(Long id) throws BusinessException;

	V3xOrgAccount getAccountById(Long id) throws BusinessException;

	V3xOrgAccount getAccountByLoginName(String loginName) throws BusinessException;

	V3xOrgAccount getAccountByName(String name) throws BusinessException;

	V3xOrgPost getAccountPostByBMPostId(Long bMPostId, Long accountId) throws BusinessException;

	V3xOrgMember getAdministrator(Long id) throws BusinessException;

	Map<Long,String> getAllAccountShortNames() throws BusinessException;

	List<V3xOrgAccount> getAllAccounts() throws BusinessException;

	List<MemberPost> getAllConcurrentPostByAccount(Long accountId) throws BusinessException;

	List<MemberPost> getAllConcurrentPostBydepartment(Long id) throws BusinessException;

	List<V3xOrgRole> getAllDepRoles(Long id) throws BusinessException;

	List<V3xOrgDepartment> getAllDepartments(Long id) throws BusinessException;

	List<V3xOrgDepartment> getAllDepartmentsWidthDisable(Long id) throws BusinessException;

	List<V3xOrgDepartment> getAllExtDepartments(Long id) throws BusinessException;

	List<V3xOrgMember> getAllExtMembers(Long id) throws BusinessException;

	List<V3xOrgLevel> getAllLevels(Long id) throws BusinessException;

	List<V3xOrgMember> getAllMembers(Long id) throws BusinessException;

	List<V3xOrgMember> getAllMembers(Long id, boolean flag) throws BusinessException;

	List<V3xOrgMember> getAllMembersByAccountId(Long accountId, Object value, boolean flag, boolean flag2, String name, String name2, Object value2) throws BusinessException;

	List<V3xOrgMember> getAllMembersByDepartmentId(Long departmentId, boolean includeChildren, Object value, boolean includeChildren2, boolean includeChildren3, Object value2, Object value3, Object value4) throws BusinessException;

	List<V3xOrgMember> getAllMembersWithOuter(Long id) throws BusinessException;

	List<V3xOrgDepartment> getAllParentDepartments(Long id) throws BusinessException;

	List<V3xOrgPost> getAllPosts(Long id) throws BusinessException;

	List<V3xOrgRole> getAllRoles(Long id) throws BusinessException;

	List<Long> getAllUserDomainIDs(Long id) throws BusinessException;

	V3xOrgMember getAuditAdmin() throws BusinessException;

	V3xOrgPost getBMPostByPostId(Long postId) throws BusinessException;

	List<V3xOrgDepartment> getBusinessDeptsByMemberId(Long memberId, Long accountId, boolean flag) throws BusinessException;

	List<V3xOrgAccount> getChildAccount(Long id, boolean includeChildren) throws BusinessException;

	List<V3xOrgDepartment> getChildDepartments(Long id, boolean includeChildren) throws BusinessException;

	List<V3xOrgDepartment> getChildDepartments(Long id, boolean includeChildren, Boolean includeChildren2) throws BusinessException;

	List<V3xOrgDepartment> getChildDeptsByAccountId(Long accountId, boolean includeChildren) throws BusinessException;

	Map<Long, List<MemberPost>> getConcurentPostsByMemberId(Long memberId, Long accountId) throws BusinessException;

	List<V3xOrgAccount> getConcurrentAccounts(Long id) throws BusinessException;

	V3xOrgDepartment getCurrentDepartment() throws BusinessException;

	V3xOrgDepartment getDepartmentById(Long id) throws BusinessException;

	List<V3xOrgPost> getDepartmentPost(Long id) throws BusinessException;

	List<V3xOrgRole> getDepartmentRolesByAccount(Long accountId) throws BusinessException;

	List<V3xOrgDepartment> getDepartmentsByName(String name, Long accountId) throws BusinessException;

	List<V3xOrgDepartment> getDepartmentsByUser(Long userId) throws BusinessException;

	int getDeptLevel(Long id) throws BusinessException;

	List<V3xOrgDepartment> getDeptsByDeptLeader(Long deptLeaderId, Long accountId) throws BusinessException;

	List<V3xOrgDepartment> getDeptsByManager(Long managerId, Long accountId) throws BusinessException;

	List<Long> getDomainByRole(Long roleId, Long accountId) throws BusinessException;

	List<V3xOrgEntity> getEntities(String entityType) throws BusinessException;

	<T extends V3xOrgEntity> List<T> getEntitiesByName(Class<T> clazz, String name, Long accountId) throws BusinessException;

	<T extends V3xOrgEntity> List<T> getEntitiesByNameWithCache(Class<T> clazz, String name, Long accountId) throws BusinessException;

	V3xOrgEntity getEntity(String entityType) throws BusinessException;

	V3xOrgEntity getEntity(String entityType, Long accountId) throws BusinessException;

	V3xOrgEntity getEntityAnyType(Long id) throws BusinessException;

	<T extends V3xOrgEntity> T getEntityById(Class<T> clazz, Long id) throws BusinessException;

	List<V3xOrgEntity> getEntityList(String entityType, String property, Object value, Long accountId) throws BusinessException;

	List<V3xOrgEntity> getEntityList(String entityType, String property, Object value, Long accountId, boolean enabled, boolean includeDisabled) throws BusinessException;

	List<V3xOrgEntity> getEntityNoRelation(String entityType, String name, String name2, Object value, boolean flag, boolean flag2, boolean flag3) throws BusinessException;

	V3xOrgEntity getEntityOnlyById(Long id) throws BusinessException;

	List<V3xOrgEntity> getEntitysByRole(Object value, Long accountId) throws BusinessException;

	List<V3xOrgMember> getExtMembersByDepartment(Long departmentId, boolean includeChildren) throws BusinessException;

	List<V3xOrgEntity> getExternalMemberWorkScope(Long id, boolean flag) throws BusinessException;

	V3xOrgMember getGroupAdmin() throws BusinessException;

	String getInitPWD() throws BusinessException;

	V3xOrgLevel getLevelByGroupLevelId(Long groupLevelId, Long accountId) throws BusinessException;

	V3xOrgLevel getLevelById(Long id) throws BusinessException;

	V3xOrgMember getMemberById(Long id) throws BusinessException;

	V3xOrgMember getMemberByIndistinctName(String name) throws BusinessException;

	V3xOrgMember getMemberByLoginName(String loginName) throws BusinessException;

	List<V3xOrgMember> getMemberByName(String name) throws BusinessException;

	List<MemberPost> getMemberConcurrentPosts(Long id) throws BusinessException;

	List<MemberPost> getMemberConcurrentPostsByAccountId(Long accountId, Long accountId2) throws BusinessException;

	Map<Long, Integer> getMemberNumsMapWithConcurrent() throws BusinessException;

	List<MemberPost> getMemberPostByAccountRoleOfUp(Long accountRoleId, String roleName) throws BusinessException;

	List<MemberPost> getMemberPostByDepartment(Long departmentId, boolean includeChildren) throws BusinessException;

	List<MemberPost> getMemberPostByDepartmentPost(Long departmentPostId, Long accountId) throws BusinessException;

	List<MemberPost> getMemberPostByDepartmentPostOfDown(Long departmentPostId, Long accountId) throws BusinessException;

	List<MemberPost> getMemberPostByDepartmentRole(Long departmentRoleId, String roleName) throws BusinessException;

	List<MemberPost> getMemberPostByDepartmentRoleOfUp(Long departmentRoleId, String roleName) throws BusinessException;

	List<MemberPost> getMemberPostByMemberPostOfOnlyUp(Long memberPostId, Long accountId, Long accountId2) throws BusinessException;

	List<MemberPost> getMemberPostByMemberPostOfUp(Long memberPostId, Long accountId, Long accountId2) throws BusinessException;

	List<MemberPost> getMemberPostByPost(Long postId, Long accountId) throws BusinessException;

	List<MemberPost> getMemberPostByPost4Access(Long postId, Long accountId) throws BusinessException;

	List<MemberPost> getMemberPostByRole(Long roleId, Long accountId) throws BusinessException;

	List<MemberPost> getMemberPostByType(String type, String name) throws BusinessException;

	List<MemberPost> getMemberPosts(Long id, Long accountId) throws BusinessException;

	List<MemberRole> getMemberRoles(Long id, Long accountId) throws BusinessException;

	List<MemberPost> getMemberSecondPosts(Long id) throws BusinessException;

	List<V3xOrgMember> getMemberWorkScopeForExternal(Long id, boolean flag) throws BusinessException;

	HashMap<Long, UniqueList<V3xOrgMember>> getMemberWorkScopeForExternalForMap(Long id) throws BusinessException;

	List<V3xOrgMember> getMembersByAccountRoleOfUp(Long accountRoleId, String roleName) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartment(Long departmentId, boolean includeChildren) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartment(Long departmentId, boolean includeChildren, OrgConstants.MemberPostType memberPostType) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartmentPost(Long departmentPostId, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartmentPostOfDown(Long departmentPostId, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartmentRole(Long departmentRoleId, String roleName) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartmentRoleOfUp(Long departmentRoleId, String roleName) throws BusinessException;

	List<V3xOrgMember> getMembersByDeptIdWithCheckLevelScope(Long deptIdWithCheckLevelScopeId, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByLevel(Long levelId) throws BusinessException;

	List<V3xOrgMember> getMembersByMemberMetadataEnumItemId(Object value, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByPost(Long postId) throws BusinessException;

	List<V3xOrgMember> getMembersByPost(Long postId, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByPost4Access(Long postId, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByRole(Long roleId, String roleName) throws BusinessException;

	List<V3xOrgMember> getMembersByRole(Long roleId, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByTeam(Long teamId) throws BusinessException;

	List<V3xOrgMember> getMembersByType(String type, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByType(String type, String name) throws BusinessException;

	Set<V3xOrgMember> getMembersByTypeAndIds(String name) throws BusinessException;

	Date getModifiedTimeStamp(Long id) throws BusinessException;

	V3xOrgDepartment getParentDepartment(Long id) throws BusinessException;

	V3xOrgUnit getParentUnit(V3xOrgAccount account) throws BusinessException;

	V3xOrgUnit getParentUnitById(Long id) throws BusinessException;

	V3xOrgPost getPostById(Long id) throws BusinessException;

	List<V3xOrgRole> getRoleByCode(String code, Long accountId) throws BusinessException;

	V3xOrgRole getRoleById(Long id) throws BusinessException;

	V3xOrgRole getRoleByName(String name, Long accountId) throws BusinessException;

	String getRoleByOtherBenchmarkRole(String roleName, Long accountId) throws BusinessException;

	V3xOrgEntity getRootAccount() throws BusinessException;

	List<MemberPost> getSecConMemberByDept(Long deptId) throws BusinessException;

	V3xOrgMember getSystemAdmin() throws BusinessException;

	V3xOrgTeam getTeamById(Long id) throws BusinessException;

	List<V3xOrgTeam> getTeamsByMember(Long memberId, Long accountId) throws BusinessException;

	V3xOrgUnit getUnitById(Long id) throws BusinessException;

	List<Long> getUserDomainIDs(Long id, String... types) throws BusinessException;

	List<Long> getUserDomainIDs(Long id, Long accountId, String... types) throws BusinessException;

	List<V3xOrgRelationship> getV3xOrgRelationship(OrgConstants.RelationshipType relationshipType, Long accountId, Long accountId2, EnumMap<OrgConstants.RelationshipObjectiveName, Object> enumMap) throws BusinessException;

	V3xOrgVisitor getVisitorById(Long id) throws BusinessException;

	boolean isAdministrator(String name, V3xOrgAccount account) throws BusinessException;

	boolean isAdministratorById(Long id, Long accountId) throws BusinessException;

	boolean isAuditAdmin(String name) throws BusinessException;

	boolean isGroupAdmin(String name, Object value) throws BusinessException;

	boolean isInDepartment(Long id, List<String> list, List<Long> list2, boolean includeChildren) throws BusinessException;

	boolean isPlatformAdmin(String name) throws BusinessException;

	boolean isRole(Long memberId, Long accountId, String roleName, OrgConstants.MemberPostType... types) throws BusinessException;

	boolean isPost(Long memberId, Long postId, OrgConstants.MemberPostType... types) throws BusinessException;

	boolean isSystemAdmin(String name) throws BusinessException;

}
