/*
 * Static helpers that look up organization data (accounts, departments, posts, members, levels)
 * through an OrgManager, and resolve the current user's department, its parent and its topmost
 * department. The class keeps two static manager references that are filled on first use.
 * getCurrentDept feeds getSuperiorDept and getRootDepartment. When the user's member record
 * belongs to another account than the current one, it uses the concurrent post held in the current
 * account instead. Other helpers collect department ids for a member, turn a location value into
 * its enum name, or reduce entity lists to id lists.
 */
package com.rentedex.ctp.common.formula;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.UniqueList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserVariables {

	/**
	 * Filled on the first getOrgManager call. getSuperiorDept, findFirstDept and getCurrentDept
	 * look up their own OrgManager from AppContext rather than reading this field.
	 */
	private static OrgManager orgManager = null;
	
	private static EnumManager enumManager = null;
	
	/**
	 * Looks up the bean named enumManagerNew on the first call, then reuses the stored reference.
	 */
	public static EnumManager getEnumManager() {
		if(enumManager == null){
			enumManager = (EnumManager)AppContext.getBean("enumManagerNew");
		}
		return enumManager;
	}
	
	private static OrgManager getOrgManager() {
		if(orgManager == null){
			orgManager = (OrgManager)AppContext.getBean("orgManager");
		}
		return orgManager;
	}
	
	/**
	 * This lookup and the four below pass the id straight to the organization manager and return
	 * its result unchanged.
	 */
	public static V3xOrgAccount getOrgAccount(long id) throws BusinessException {
		return getOrgManager().getAccountById(id);
	}
	
	public static V3xOrgDepartment getOrgDepartment(long id) throws BusinessException {
		return getOrgManager().getDepartmentById(id);
	}
	
	public static V3xOrgPost getOrgPost(long id) throws BusinessException {
		return getOrgManager().getPostById(id);
	}

	public static V3xOrgMember getOrgMember(long id) throws BusinessException {
		return getOrgManager().getMemberById(id);
	}
	
	public static V3xOrgLevel getOrgLevel(long id) throws BusinessException {
		return getOrgManager().getLevelById(id);
	}
	
	/************************************************************************************************
	 * 获取父部门 
	 ************************************************************************************************/
	public static V3xOrgDepartment getParentDepartment(long id) throws BusinessException {
		return getOrgManager().getParentDepartment(id);
	}

	/************************************************************************************************
	 * 获取上级联系部门 
	 ************************************************************************************************/
	public static V3xOrgDepartment getSuperiorDept() throws BusinessException {
		// The department is null when the current user has no member record, or has no concurrent
		// post in the current account; this method then returns null.
		V3xOrgDepartment dept = getCurrentDept();
		if(dept != null){
			// 如果本身就是集团级部门，则该部门即为最高级部门。
			if(dept.getOrgAccountId().longValue() == dept.getSuperior().longValue()){
				return dept;
			}
			
			OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
			// Goes up one level only; getRootDepartment climbs all the way to the top.
			return orgManager.getParentDepartment(dept.getId());
		}
		return null;
	}
	
	/************************************************************************************************
	 * 获取根部门 
	 ************************************************************************************************/
	public static V3xOrgDepartment getRootDepartment() throws BusinessException {
		V3xOrgDepartment dept = getCurrentDept();
		if(dept != null){
			return findFirstDept(dept);
		}
		return null;
	}
	
	
	/**
	 * Climbs parent by parent until it reaches a department whose superior is its own account. For
	 * example, C under B under A, where A's superior equals the account id: C, then B, then A,
	 * which is returned. A null parent ends the climb with null.
	 */
	private static V3xOrgDepartment findFirstDept(V3xOrgDepartment dept) throws BusinessException{
		if(dept == null){
			return null;
		}
		
		// 如果本身就是集团级部门，则该部门即为最高级部门
		if(dept.getOrgAccountId().longValue() == dept.getSuperior().longValue()){
			return dept;
		}
		
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		V3xOrgDepartment result = orgManager.getParentDepartment(dept.getId());
	
		return findFirstDept(result);
	}
	
	/************************************************************************************************
	 * @param memberId 人员id
	 * @param accountId 
	 ************************************************************************************************/	
	public static List<V3xOrgDepartment> getDeptsByManager(Long memberId, Long accountId) throws BusinessException {
		return getOrgManager().getDeptsByManager(memberId, accountId);
	}
	
	/************************************************************************************************
	 * 获得用户的工作地点
	 ************************************************************************************************/
	public static String getMemberWorkplace(Long memberId) throws BusinessException {
		// An unknown member gives null. A null location is returned as is, and any other stored
		// value is turned into its enum name.
		V3xOrgMember member = getOrgManager().getMemberById(memberId);
		if(member == null){
			return null;
		}
		String location =  member.getLocation();
		if(location==null){
			return location;
		}else{
			return getEnumManager().parseToName(location);
		}
	}
	
	/************************************************************************************************
	 * @param memberId 人员id
	 * @param accountId 
	 ************************************************************************************************/	
	public static List<V3xOrgDepartment> getDeptsByDeptLeader(Long memberId, Long accountId) throws BusinessException {
		return getOrgManager().getDeptsByDeptLeader(memberId, accountId);
	}
	
	/************************************************************************************************
	 * @param memberId 人员id
	 ************************************************************************************************/	
	public static List<Long> getMemberConcurrentDepartmentIds(Long memberId) throws BusinessException {
		// Department ids are added in the order of the member's concurrent posts.
		List<Long> result = new UniqueList<Long>();
		// 兼岗部门
		List<MemberPost> memberPosts = getOrgManager().getMemberConcurrentPosts(memberId);
		for(MemberPost mp : memberPosts){
			result.add(mp.getDepId());
		}
		return result;
	}

	/************************************************************************************************
	 * 人员的所有部门（兼岗、副岗）
	 * @param memberId 人员id
	 ************************************************************************************************/	
	public static List<Long> getMemberAllDepartmentIds(Long memberId) throws BusinessException {
		// Main department first, then second-post departments, then concurrent-post departments.
		List<Long> result = new UniqueList<Long>();
		// 主岗部门
		V3xOrgMember member = getOrgManager().getMemberById(memberId);
		// The main department is added only when the member exists and has a department id.
		if(member != null && member.getOrgDepartmentId() != null){
			result.add(member.getOrgDepartmentId());
		}
		// 副岗部门
		for(MemberPost mp : getOrgManager().getMemberSecondPosts(memberId)){
			result.add(mp.getDepId());
		}
		// 兼岗部门
		List<MemberPost> memberPosts = getOrgManager().getMemberConcurrentPosts(memberId);
		for(MemberPost mp : memberPosts){
			result.add(mp.getDepId());
		}
		return result;
	}
	
	/**
	 * A null list gives null. Elements that are not V3xOrgEntity are skipped, so [dept, "x",
	 * member] gives two ids.
	 */
	public static List<Long> toIdList(List entities){
		if(entities == null){
			return null;
		}
		
		List<Long> result = new ArrayList<Long>();
		for(Object o : entities){
			if(o instanceof V3xOrgEntity){
				V3xOrgEntity entity = (V3xOrgEntity)o;
				result.add(entity.getId());
			}
		}
		return result;
	}
	
	/************************************************************************************************
	 * 获得当前用户所在的部门
	 ************************************************************************************************/
	private static V3xOrgDepartment getCurrentDept() throws BusinessException{
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		if(member == null){
			return null;
		}
		// The member's home account is not the current one, so the department comes from the
		// concurrent post held in the current account.
		if (AppContext.currentAccountId() != member.getOrgAccountId()) {
			MemberPost post = getconcurrentPost(member);
			if (post != null) {
				return orgManager.getDepartmentById(post.getDepId());
			}
			return null;
		}
		return orgManager.getDepartmentById(member.getOrgDepartmentId());
	}
	
	/**
	 * The list is reversed before the search, so the last post in the member's order whose account
	 * is the current one wins. For example, posts P1 (account 5), P2 (account 7) and P3 (account
	 * 5) with current account 5 give P3. A null list or no match gives null.
	 */
	public static MemberPost getconcurrentPost(V3xOrgMember member){
		List<MemberPost> concurrentPosts=member.getConcurrent_post();
		MemberPost retVal = null;
		if(concurrentPosts!=null&&!concurrentPosts.isEmpty()){
			Collections.reverse(concurrentPosts);
		}
		if(concurrentPosts!=null){
			for(MemberPost post:concurrentPosts){
				if(post.getOrgAccountId().longValue()==AppContext.currentAccountId()){
					retVal = post;
					break;
				}
			}
		}
		return retVal;
	}
}
