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

	List<V3xOrgAccount> accessableAccounts(Long memberId) throws BusinessException;

	List<V3xOrgAccount> accessableAccountsByUnitId(Long unitId) throws BusinessException;

	/** the members of the department (firstLayer: not of its sub-departments) that the member may see (the unit's level scope) */
	List<V3xOrgMember> canSeMembersByDeptId(Long memberId, Long deptId, Integer levelScope, boolean firstLayer) throws BusinessException;

	boolean canSeSubDept(Long memberId, Long deptId, Integer type, Set<Long> deptIds, Set<Long> memberIds) throws BusinessException;

	List<Long> canSeeLevels(V3xOrgMember member, Integer levelScope, List<V3xOrgLevel> levels, Long accountId, Map<Long, List<MemberPost>> concurrentPosts) throws BusinessException;

	boolean canShowPeopleCard(Long memberId, Long memberId2) throws BusinessException;

	boolean checkLevelScope(Long memberId, Long memberId2) throws BusinessException;

	List<V3xOrgAccount> concurrentAccount(Long memberId) throws BusinessException;

	List<V3xOrgAccount> concurrentAccounts4ChangeAccount(Long memberId) throws BusinessException;

	V3xOrgAccount getAccountById(Long id) throws BusinessException;

	V3xOrgAccount getAccountByLoginName(String loginName) throws BusinessException;

	V3xOrgAccount getAccountByName(String name) throws BusinessException;

	V3xOrgPost getAccountPostByBMPostId(Long postId, Long accountId) throws BusinessException;

	V3xOrgMember getAdministrator(Long accountId);

	Map<Long,String> getAllAccountShortNames() throws BusinessException;

	List<V3xOrgAccount> getAllAccounts() throws BusinessException;

	List<MemberPost> getAllConcurrentPostByAccount(Long accountId) throws BusinessException;

	List<MemberPost> getAllConcurrentPostBydepartment(Long deptId) throws BusinessException;

	List<V3xOrgRole> getAllDepRoles(Long accountId) throws BusinessException;

	List<V3xOrgDepartment> getAllDepartments(Long accountId) throws BusinessException;

	List<V3xOrgDepartment> getAllDepartmentsWidthDisable(Long accountId) throws BusinessException;

	List<V3xOrgDepartment> getAllExtDepartments(Long accountId) throws BusinessException;

	List<V3xOrgMember> getAllExtMembers(Long accountId) throws BusinessException;

	List<V3xOrgLevel> getAllLevels(Long accountId) throws BusinessException;

	List<V3xOrgMember> getAllMembers(Long accountId) throws BusinessException;

	List<V3xOrgMember> getAllMembers(Long accountId, boolean includeConcurrent) throws BusinessException;

	List<V3xOrgMember> getAllMembersByAccountId(Long accountId, Object type, Boolean includeDisabled, Boolean includeConcurrent, String condition, String value, Object flipInfo) throws BusinessException;

	List<V3xOrgMember> getAllMembersByDepartmentId(Long deptId, boolean firstLayer, Object type, boolean includeDisabled, boolean includeConcurrent, Object condition, Object value, Object flipInfo) throws BusinessException;

	List<V3xOrgMember> getAllMembersWithOuter(Long accountId) throws BusinessException;

	List<V3xOrgDepartment> getAllParentDepartments(Long deptId) throws BusinessException;

	List<V3xOrgPost> getAllPosts(Long accountId) throws BusinessException;

	List<V3xOrgRole> getAllRoles(Long accountId) throws BusinessException;

	List<Long> getAllUserDomainIDs(Long memberId) throws BusinessException;

	V3xOrgMember getAuditAdmin() throws BusinessException;

	V3xOrgPost getBMPostByPostId(Long postId) throws BusinessException;

	List<V3xOrgDepartment> getBusinessDeptsByMemberId(Long memberId, Long accountId, boolean firstLayer) throws BusinessException;

	List<V3xOrgAccount> getChildAccount(Long accountId, boolean firstLayer) throws BusinessException;

	List<V3xOrgDepartment> getChildDepartments(Long unitId, boolean firstLayer) throws BusinessException;

	List<V3xOrgDepartment> getChildDepartments(Long unitId, boolean firstLayer, Boolean internal) throws BusinessException;

	List<V3xOrgDepartment> getChildDeptsByAccountId(Long accountId, boolean firstLayer) throws BusinessException;

	Map<Long, List<MemberPost>> getConcurentPostsByMemberId(Long accountId, Long memberId) throws BusinessException;

	List<V3xOrgAccount> getConcurrentAccounts(Long memberId) throws BusinessException;

	V3xOrgDepartment getCurrentDepartment() throws BusinessException;

	V3xOrgDepartment getDepartmentById(Long id) throws BusinessException;

	List<V3xOrgPost> getDepartmentPost(Long deptId) throws BusinessException;

	List<V3xOrgRole> getDepartmentRolesByAccount(Long accountId) throws BusinessException;

	List<V3xOrgDepartment> getDepartmentsByName(String name, Long accountId) throws BusinessException;

	List<V3xOrgDepartment> getDepartmentsByUser(Long memberId) throws BusinessException;

	int getDeptLevel(Long deptId) throws BusinessException;

	List<V3xOrgDepartment> getDeptsByDeptLeader(Long memberId, Long accountId) throws BusinessException;

	List<V3xOrgDepartment> getDeptsByManager(Long memberId, Long accountId) throws BusinessException;

	List<Long> getDomainByRole(Long roleId, Long memberId) throws BusinessException;

	List<V3xOrgEntity> getEntities(String type) throws BusinessException;

	<T extends V3xOrgEntity> List<T> getEntitiesByName(Class<T> clazz, String name, Long accountId) throws BusinessException;

	<T extends V3xOrgEntity> List<T> getEntitiesByNameWithCache(Class<T> clazz, String name, Long accountId) throws BusinessException;

	V3xOrgEntity getEntity(String typeAndId) throws BusinessException;

	V3xOrgEntity getEntity(String type, Long id) throws BusinessException;

	V3xOrgEntity getEntityAnyType(Long id) throws BusinessException;

	<T extends V3xOrgEntity> T getEntityById(Class<T> clazz, Long id) throws BusinessException;

	<T extends V3xOrgEntity> T getEntityByIdNoClone(Class<T> clazz, Long id) throws BusinessException;

	<T extends V3xOrgEntity> List<T> getEntityList(String type, String property, Object value, Long accountId) throws BusinessException;

	<T extends V3xOrgEntity> List<T> getEntityList(String type, String property, Object value, Long accountId, boolean enabledOnly, boolean includeDeleted) throws BusinessException;

	List<V3xOrgEntity> getEntityNoRelation(String type, String property, String value, Long accountId, Boolean enabledOnly, Boolean includeDeleted, Boolean internal) throws BusinessException;

	V3xOrgEntity getEntityOnlyById(Long id) throws BusinessException;

	List<V3xOrgEntity> getEntitysByRole(Object unitId, Long roleId) throws BusinessException;

	List<V3xOrgMember> getExtMembersByDepartment(Long deptId, boolean firstLayer) throws BusinessException;

	List<V3xOrgEntity> getExternalMemberWorkScope(Long memberId, boolean firstLayer) throws BusinessException;

	V3xOrgMember getGroupAdmin();

	String getInitPWD() throws BusinessException;

	V3xOrgLevel getLevelByGroupLevelId(Long groupLevelId, Long accountId) throws BusinessException;

	V3xOrgLevel getLevelById(Long id) throws BusinessException;

	V3xOrgMember getMemberById(Long id) throws BusinessException;

	List<V3xOrgMember> getMemberByIndistinctName(String name) throws BusinessException;

	V3xOrgMember getMemberByLoginName(String loginName) throws BusinessException;

	List<V3xOrgMember> getMemberByName(String name) throws BusinessException;

	List<MemberPost> getMemberConcurrentPosts(Long memberId) throws BusinessException;

	List<MemberPost> getMemberConcurrentPostsByAccountId(Long memberId, Long accountId) throws BusinessException;

	Map<Long, Integer> getMemberNumsMapWithConcurrent() throws BusinessException;

	List<MemberPost> getMemberPostByAccountRoleOfUp(Long accountId, String roleName) throws BusinessException;

	List<MemberPost> getMemberPostByDepartment(Long deptId, boolean firstLayer) throws BusinessException;

	List<MemberPost> getMemberPostByDepartmentPost(Long deptId, Long postId) throws BusinessException;

	List<MemberPost> getMemberPostByDepartmentPostOfDown(Long deptId, Long postId) throws BusinessException;

	List<MemberPost> getMemberPostByDepartmentRole(Long deptId, String roleName) throws BusinessException;

	List<MemberPost> getMemberPostByDepartmentRoleOfUp(Long deptId, String roleName) throws BusinessException;

	List<MemberPost> getMemberPostByMemberPostOfOnlyUp(Long memberId, Long postId, Long accountId) throws BusinessException;

	List<MemberPost> getMemberPostByMemberPostOfUp(Long memberId, Long postId, Long accountId) throws BusinessException;

	List<MemberPost> getMemberPostByPost(Long postId, Long accountId) throws BusinessException;

	List<MemberPost> getMemberPostByPost4Access(Long postId, Long accountId) throws BusinessException;

	List<MemberPost> getMemberPostByRole(Long unitId, Long roleId) throws BusinessException;

	List<MemberPost> getMemberPostByType(String type, String id) throws BusinessException;

	List<MemberPost> getMemberPosts(Long accountId, Long memberId) throws BusinessException;

	List<MemberRole> getMemberRoles(Long memberId, Long accountId) throws BusinessException;

	List<MemberPost> getMemberSecondPosts(Long memberId) throws BusinessException;

	List<V3xOrgMember> getMemberWorkScopeForExternal(Long memberId, boolean firstLayer) throws BusinessException;

	HashMap<Long, UniqueList<V3xOrgMember>> getMemberWorkScopeForExternalForMap(Long memberId) throws BusinessException;

	List<V3xOrgMember> getMembersByAccountRoleOfUp(Long accountId, String roleName) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartment(Long deptId, boolean firstLayer) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartment(Long deptId, boolean firstLayer, OrgConstants.MemberPostType type) throws BusinessException;

	List<V3xOrgMember> getMembersByMemberPostOfUp(Long memberId, Long postId, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartmentPost(Long deptId, Long postId) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartmentPostOfDown(Long deptId, Long postId) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartmentRole(Long deptId, String roleName) throws BusinessException;

	List<V3xOrgMember> getMembersByDepartmentRoleOfUp(Long deptId, String roleName) throws BusinessException;

	List<V3xOrgMember> getMembersByDeptIdWithCheckLevelScope(Long deptId, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByLevel(Long levelId) throws BusinessException;

	List<V3xOrgMember> getMembersByMemberMetadataEnumItemId(Object metadata, Long enumItemId) throws BusinessException;

	List<V3xOrgMember> getMembersByPost(Long postId) throws BusinessException;

	List<V3xOrgMember> getMembersByPost(Long postId, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByPost4Access(Long postId, Long accountId) throws BusinessException;

	List<V3xOrgMember> getMembersByRole(Long unitId, String roleName) throws BusinessException;

	List<V3xOrgMember> getMembersByRole(Long unitId, Long roleId) throws BusinessException;

	List<V3xOrgMember> getMembersByTeam(Long teamId) throws BusinessException;

	List<V3xOrgMember> getMembersByType(String type, Long id) throws BusinessException;

	List<V3xOrgMember> getMembersByType(String type, String id) throws BusinessException;

	Set<V3xOrgMember> getMembersByTypeAndIds(String typeAndIds) throws BusinessException;

	Date getModifiedTimeStamp(Long accountId) throws BusinessException;

	V3xOrgDepartment getParentDepartment(Long deptId) throws BusinessException;

	V3xOrgUnit getParentUnit(V3xOrgAccount account) throws BusinessException;

	V3xOrgUnit getParentUnitById(Long id) throws BusinessException;

	V3xOrgPost getPostById(Long id) throws BusinessException;

	List<V3xOrgRole> getRoleByCode(String code, Long accountId) throws BusinessException;

	V3xOrgRole getRoleById(Long id) throws BusinessException;

	V3xOrgRole getRoleByName(String name, Long accountId) throws BusinessException;

	String getRoleByOtherBenchmarkRole(String role, Long accountId) throws BusinessException;

	V3xOrgAccount getRootAccount() throws BusinessException;

	List<MemberPost> getSecConMemberByDept(Long deptId) throws BusinessException;

	V3xOrgMember getSystemAdmin();

	V3xOrgTeam getTeamById(Long id) throws BusinessException;

	List<V3xOrgTeam> getTeamsByMember(Long memberId, Long accountId) throws BusinessException;

	V3xOrgUnit getUnitById(Long id) throws BusinessException;

	List<Long> getUserDomainIDs(Long memberId, String... types) throws BusinessException;

	List<Long> getUserDomainIDs(Long memberId, Long accountId, String... types) throws BusinessException;

	List<V3xOrgRelationship> getV3xOrgRelationship(OrgConstants.RelationshipType type, Long sourceId, Long accountId, EnumMap<OrgConstants.RelationshipObjectiveName, Object> objectiveIds) throws BusinessException;

	V3xOrgVisitor getVisitorById(Long id) throws BusinessException;

	boolean isAdministrator(String loginName, V3xOrgAccount account) throws BusinessException;

	boolean isAdministratorById(Long memberId, Long accountId) throws BusinessException;

	boolean isAuditAdmin(String loginName) throws BusinessException;

	boolean isGroupAdmin(String loginName, Object account) throws BusinessException;

	boolean isInDepartment(Long memberId, List<String> types, List<Long> deptIds, boolean includeChildren) throws BusinessException;

	boolean isPlatformAdmin(String loginName) throws BusinessException;

	boolean isRole(Long memberId, Long unitId, String roleName, OrgConstants.MemberPostType... types) throws BusinessException;

	boolean isPost(Long memberId, Long postId, OrgConstants.MemberPostType... types) throws BusinessException;

	boolean isSystemAdmin(String loginName) throws BusinessException;

}
