/*
 * Static functions that formula evaluation can call to read facts about the logged-in user from
 * the organization model: identity, department, post, job level, unit, member state and type, and
 * sets of department or unit ids. Most lookups fetch the "orgManager" bean from AppContext and
 * load the member for the current user id. When the current account differs from the member's home
 * account, department, post and level come from the concurrent post held in the current account
 * instead of the main assignment. Id sets are comma-separated strings; some entries carry a "|1"
 * suffix, and "IncludeChild" variants expand each department through getChildDepartments. Missing
 * data gives "" in some functions and null in others, so callers must handle both.
 */
package com.rentedex.cap4.form.modules.engin.formula.function;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormulaOrgFunction {

	private static final Log log = LogFactory.getLog(FormulaOrgFunction.class);

	/**
	 * The id is turned into a String by concatenation; null when no user is bound to the context.
	 */
	public static Object org_currentUserId() {
		User currentUser = AppContext.getCurrentUser();
		if (currentUser == null) {
			return null;
		}
		return "" + currentUser.getId();
	}

	/**
	 * Returns "" rather than null when getCurrentDept finds no department.
	 */
	public static Object org_currentUserDepartmentId() throws BusinessException {
		V3xOrgDepartment dept = getCurrentDept();
		String generalString = "";
		if (null != dept) {
			generalString = dept.getId().toString();
		}
		return generalString;
	}

	/**
	 * Picks the department for the account the user is working in. If that is the member's home
	 * account, the main department is used; otherwise the department of the concurrent post in the
	 * current account, or null when no such post exists. getCurrentPost and getCurrentLevel follow
	 * the same branching.
	 */
	private static V3xOrgDepartment getCurrentDept() throws BusinessException {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		if (member == null) {
			return null;
		}
		if (AppContext.currentAccountId() != member.getOrgAccountId().longValue()) {
			MemberPost post = getconcurrentPost(member);
			if (post != null) {
				return orgManager.getDepartmentById(post.getDepId());
			} else {
				return null;
			}
		}
		return orgManager.getDepartmentById(member.getOrgDepartmentId());

	}

	/**
	 * Reverses the concurrent post list in place, then returns the first post whose account equals
	 * the current account, so the last matching post in the original order wins. Example: posts in
	 * accounts [A:p1, B:p2, A:p3] with current account A are reversed to [p3, p2, p1] and p3 is
	 * returned. Null when nothing matches.
	 */
	public static MemberPost getconcurrentPost(V3xOrgMember member) {
		List<MemberPost> concurrentPosts = member.getConcurrent_post();
		MemberPost retVal = null;
		if (concurrentPosts != null && !concurrentPosts.isEmpty())
			Collections.reverse(concurrentPosts);
		for (MemberPost post : concurrentPosts) {
			if (post.getOrgAccountId().longValue() == AppContext.currentAccountId()) {
				retVal = post;
				break;
			}
		}
		return retVal;
	}

	/**
	 * Post name, post code and post id below all resolve the post through getCurrentPost and
	 * return "" when none is found.
	 */
	public static Object org_currentUserPost() throws BusinessException {
		V3xOrgPost post = getCurrentPost();
		String generalString = "";
		if (null != post) {
			generalString = post.getName();
		}
		return generalString;
	}

	public static Object org_currentUserPostCode() throws BusinessException {
		V3xOrgPost post = getCurrentPost();
		String postCode = "";
		if (post != null) {
			postCode = post.getCode();
		}
		return postCode;
	}

	public static Object org_currentUserPostId() throws BusinessException {
		V3xOrgPost post = getCurrentPost();
		String generalString = "";
		if (null != post) {
			generalString = post.getId().toString();
		}
		return generalString;
	}

	/**
	 * Same branching as getCurrentDept: the concurrent post's post id outside the home account,
	 * the member's own post id inside it.
	 */
	private static V3xOrgPost getCurrentPost() throws BusinessException {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		if (member == null) {
			return null;
		}
		if (AppContext.currentAccountId() != member.getOrgAccountId().longValue()) {
			MemberPost post = getconcurrentPost(member);
			if (post != null) {
				return orgManager.getPostById(post.getPostId());
			} else {
				return null;
			}
		}
		return orgManager.getPostById(member.getOrgPostId());

	}

	/**
	 * Level name and level id both come from getCurrentLevel and fall back to "".
	 */
	public static Object org_currentUserJobLevel() throws BusinessException {
		String generalString = "";
		V3xOrgLevel level = getCurrentLevel();
		if (level != null) {
			generalString = level.getName();
		}
		return generalString;
	}

	public static Object org_currentUserJobLevelId() throws BusinessException {
		String generalString = "";
		V3xOrgLevel level = getCurrentLevel();
		if (level != null) {
			generalString = level.getId().toString();
		}
		return generalString;
	}

	/**
	 * Same branching as getCurrentDept, but resolves a job level from either the concurrent post
	 * or the member record.
	 */
	private static V3xOrgLevel getCurrentLevel() throws BusinessException {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		if (member == null) {
			return null;
		}
		if (AppContext.currentAccountId() != member.getOrgAccountId().longValue()) {
			MemberPost post = getconcurrentPost(member);
			if (post != null) {
				return orgManager.getLevelById(post.getLevelId());
			} else {
				return null;
			}
		}
		return orgManager.getLevelById(member.getOrgLevelId());
	}

	public static Object org_currentUserUnit() throws BusinessException {
		V3xOrgAccount account = getCurrentUnit();
		String generalString = "";
		if (account != null) {
			generalString = account.getName();
		}
		return generalString;
	}

	public static Object org_currentUserUnitCode() throws BusinessException {
		V3xOrgAccount account = getCurrentUnit();
		String accountCode = "";
		if (account != null) {
			accountCode = account.getCode();
		}
		return accountCode;
	}

	public static Object org_currentUserUnitId() throws BusinessException {
		V3xOrgAccount account = getCurrentUnit();
		String generalString = "";
		if (account != null) {
			generalString = account.getId().toString();
		}
		return generalString;
	}

	/**
	 * Uses the user's login account rather than the member's home account, so a user working in
	 * another account gets that account. Null when no user is present.
	 */
	private static V3xOrgAccount getCurrentUnit() throws BusinessException {
		User user = AppContext.getCurrentUser();
		if (user == null) {
			return null;
		}
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		return orgManager.getAccountById(user.getLoginAccount());
	}

	/**
	 * Null when there is no user, but "" when the user exists and the member record cannot be
	 * found.
	 */
	public static Object org_currentUserCode() throws BusinessException {
		User currentUser = AppContext.getCurrentUser();
		if (currentUser == null) {
			return null;
		}
		String generalString = "";
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(currentUser.getId());
		if (member != null) {
			generalString = member.getCode();
		}
		return generalString;
	}

	/**
	 * Read straight from the session User, with no organization lookup.
	 */
	public static Object org_currentUserTrueName() {
		User currentUser = AppContext.getCurrentUser();
		if (currentUser == null) {
			return null;
		}
		return currentUser.getName();
	}

	public static Object org_currentUserLoginName() {
		User currentUser = AppContext.getCurrentUser();
		if (currentUser == null) {
			return null;
		}
		return currentUser.getLoginName();
	}

	/**
	 * Looks up the enum item matching the member's state and localizes its show value through
	 * ResourceUtil; "" when no item is found.
	 */
	public static Object org_currentUserState() throws BusinessException {
		String generalString = "";
		CtpEnumItem memberTypeItem = getCurrentOrgMeta("org.metadata.member_state.label");
		if(memberTypeItem != null)
			generalString = ResourceUtil.getString(memberTypeItem.getShowvalue());
		return generalString;
	}

	/**
	 * Same as the state function, but the metadata name makes getCurrentOrgMeta read the member
	 * type.
	 */
	public static Object org_currentUserType() throws BusinessException {
		String generalString = "";
		CtpEnumItem memberTypeItem = getCurrentOrgMeta("org.metadata.member_type.label");
		if(memberTypeItem != null)
			generalString = ResourceUtil.getString(memberTypeItem.getShowvalue());
		return generalString;
	}
	
	/**
	 * metaName does two jobs: it selects the enum bean in the organization category, and a
	 * substring test on it chooses which member field supplies the item value. "type" is tested
	 * before "state", so a name containing both reads the type; a name containing neither uses
	 * "0". Example: "org.metadata.member_state.label" contains "state" but not "type", so the
	 * member state is used.
	 */
	private static CtpEnumItem getCurrentOrgMeta(String metaName) throws BusinessException {
		User user = AppContext.getCurrentUser();
		if (user == null || Strings.isBlank(metaName)) {
			return null;
		}
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		EnumManager enumManager = (EnumManager)AppContext.getBean("enumManagerNew");
		Map<String,CtpEnumBean> orgMeta = enumManager.getEnumMapByCategory(ModuleType.organization);
		String itemValue = "0";
		if(metaName.contains("type")){
			itemValue = orgManager.getMemberById(user.getId()).getType().toString();
		}else if(metaName.contains("state")){
			itemValue = orgManager.getMemberById(user.getId()).getState().toString();
		}
		// The item is looked up by the string form of the chosen member field.
		return orgMeta.get(metaName).getItem(itemValue);
	}

	public static Object org_currentUserDepartment() throws BusinessException {
		V3xOrgDepartment dept = getCurrentDept();
		String generalString = "";
		if (dept != null) {
			generalString = dept.getName();
		}
		return generalString;
	}

	public static Object org_currentUserDepartmentCode() throws BusinessException {
		V3xOrgDepartment dept = getCurrentDept();
		String deptCode = "";
		if (dept != null) {
			deptCode = dept.getCode();
		}
		return deptCode;
	}

	/**
	 * Gives the department and its children as plain ids without "|1", or "" when there is no
	 * current department.
	 */
	public static Object org_currentUserIncludeChildDepartmentId() throws BusinessException {
		String deptStr = null;
		V3xOrgDepartment dept = getCurrentDept();
		if (dept != null) {
			deptStr  = getChildDepartments(dept.getId());
		}else{
			deptStr = "";
		}
		return deptStr;
	}

	/**
	 * Builds the login account id followed by its child accounts, e.g. account 1 with children 5
	 * and 6 gives "1,5,6".
	 */
	public static Object org_currentUserIncludeChildUnitId() throws BusinessException {
		User user = AppContext.getCurrentUser();
		if (user == null) {
			return null;
		}
		V3xOrgAccount account = getCurrentUnit();
		if (account == null) {
			return null;
		}
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		List<V3xOrgAccount> accountList = orgManager.getChildAccount(account.getId(), false);
		StringBuilder accounts = new StringBuilder();
		// The account id and a trailing comma go in first, so the builder is never empty at the
		// check below.
		accounts.append(account.getId()).append(",");
		if (accountList != null) {
			for (V3xOrgAccount v3xOrgAccount : accountList) {
				accounts.append(v3xOrgAccount.getId()).append(",");
			}
		}
		if (accounts.length() > 0) {
			// Drops the trailing comma left by the last append.
			accounts.deleteCharAt(accounts.length() - 1);
			return accounts.toString();
		}
		return null;
	}

	/**
	 * Each managed department becomes "id|1", e.g. ids 7 and 9 give "7|1,9|1". Null when the user
	 * manages none.
	 */
	public static Object org_currentUserManagerDepartmentId() throws BusinessException {
		List<V3xOrgDepartment> deptList = getDeptsByManager();
		StringBuilder depts = new StringBuilder();
		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				depts.append(dept.getId()).append("|1").append(",");
			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}
		return null;
	}

	/**
	 * Concatenates the subtree string of each managed department, without the "|1" suffix; null
	 * when none.
	 */
	public static Object org_currentUserIncludeChildManagerDepartmentId() throws BusinessException {
		List<V3xOrgDepartment> deptList = getDeptsByManager();
		StringBuilder depts = new StringBuilder();
		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				String childs = getChildDepartments(dept.getId());
				if (childs != null) {
					depts.append(childs).append(",");
				}

			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}
		return null;
	}

	/**
	 * Departments the user manages within the login account; null without a user.
	 */
	private static List<V3xOrgDepartment> getDeptsByManager() throws BusinessException {
		User user = AppContext.getCurrentUser();
		if (user == null) {
			return null;
		}
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		return orgManager.getDeptsByManager(user.getId(), user.getLoginAccount());
	}

	/**
	 * Same format as the manager variant, using departments where the user is department leader.
	 */
	public static Object org_currentUserLeaderDepartmentId() throws BusinessException {
		List<V3xOrgDepartment> deptList = getDeptsByLeader();
		StringBuilder depts = new StringBuilder();
		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				depts.append(dept.getId()).append("|1").append(",");
			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}
		return null;
	}

	/**
	 * Leader counterpart of the manager subtree function, joining each department's
	 * getChildDepartments string.
	 */
	public static Object org_currentUserIncludeChildLeaderDepartmentId() throws BusinessException {
		List<V3xOrgDepartment> deptList = getDeptsByLeader();
		StringBuilder depts = new StringBuilder();
		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				String childs = getChildDepartments(dept.getId());
				if (childs != null) {
					depts.append(childs).append(",");
				}

			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}
		return null;
	}

	/**
	 * Departments the user leads within the login account; null without a user.
	 */
	private static List<V3xOrgDepartment> getDeptsByLeader() throws BusinessException {
		User user = AppContext.getCurrentUser();
		if (user == null) {
			return null;
		}
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		return orgManager.getDeptsByDeptLeader(user.getId(), user.getLoginAccount());
	}

	/**
	 * Returns the given id followed by its child department ids, e.g. 10 with children 11 and 12
	 * gives "10,11,12". Null only when id is null and no children are returned.
	 */
	private static String getChildDepartments(Long id) throws BusinessException {
		StringBuilder deptId = new StringBuilder();
		if (id != null) {
			deptId.append(id);
		}
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		List<V3xOrgDepartment> childDepts = orgManager.getChildDepartments(id, false);

		if (childDepts != null) {
			for (V3xOrgDepartment v3xOrgDepartment : childDepts) {
				deptId.append(",").append(v3xOrgDepartment.getId());
			}
		}
		if (deptId.length() > 0) {
			return deptId.toString();
		}
		return null;
	}

	/**
	 * Each deputy post's department becomes "id|1", comma-joined, e.g. "20|1,21|1"; null when
	 * there are no deputy posts.
	 */
	public static Object org_currentUserDeputyPostDepartmentId() throws BusinessException {
		StringBuilder deptId = new StringBuilder();
		List<MemberPost> second_post = getCurrentDeputyPost();
		for (MemberPost post : second_post) {
			deptId.append(post.getDepId().toString()).append("|1").append(",");
		}
		if (deptId.length() > 0) {
			return deptId.substring(0, deptId.length() - 1);
		}
		return null;
	}

	/**
	 * Joins the subtree string of each deputy post's department with commas, without the "|1"
	 * suffix.
	 */
	public static Object org_currentUserIncludeChildDeputyPostDepartmentId() throws BusinessException {
		StringBuilder deptId = new StringBuilder();
		List<MemberPost> second_post = getCurrentDeputyPost();
		for (MemberPost post : second_post) {
			deptId.append(getChildDepartments(post.getDepId())).append(",");
		}
		if (deptId.length() > 0) {
			return deptId.substring(0, deptId.length() - 1);
		}
		return null;
	}

	/**
	 * Puts the main department first, then the deputy departments. Example: department 10 with
	 * deputies 20 and 21 gives "10|1,20|1,21|1"; no department and no deputies give "".
	 */
	public static Object org_currentUserDeptAndDeputyPostDeptId() throws BusinessException {
		StringBuilder deptId = new StringBuilder();
		V3xOrgDepartment dept = getCurrentDept();
		if (dept != null) {
			deptId.append(dept.getId()).append("|1").append(",");
		}
		if (org_currentUserDeputyPostDepartmentId() != null) {
			deptId.append(org_currentUserDeputyPostDepartmentId());
		}
		// When there is no deputy part, the builder still ends with the comma after the main
		// department, which this strips.
		if (deptId.toString().endsWith(",")) {
			return deptId.toString().substring(0, deptId.toString().length() - 1);
		} else {
			return deptId.toString();
		}
	}

	/**
	 * Merges the current department subtree with the deputy-post subtrees. A deputy id is appended
	 * only when it is not already one of the ids in currDept. For example, "10,11" and "11,12" give
	 * "10,11,12".
	 */
	public static Object org_currentUserIncludeChildDeptAndDeputyPostDeptId() throws BusinessException {
		// org_currentUserIncludeChildDepartmentId returns "" when no department exists, so
		// currDept can be empty here.
		String currDept = String.valueOf(org_currentUserIncludeChildDepartmentId());
		String deputyDept = "";
		if (org_currentUserIncludeChildDeputyPostDepartmentId() != null)
			deputyDept = String.valueOf(org_currentUserIncludeChildDeputyPostDepartmentId());
		if (Strings.isBlank(deputyDept))
			return currDept;
		String[] deputyArray = deputyDept.split(",");
		StringBuilder deptId = new StringBuilder();
		deptId.append(currDept);
		// Wrapping the list in commas makes indexOf match whole ids only, so "1" is not found
		// inside "10".
		String currList = "," + currDept + ",";
		for (String one : deputyArray) {
			if (currList.indexOf("," + one + ",") < 0) {
				// Prevents a leading comma when currDept was empty.
				if (deptId.length() > 0) {
					deptId.append(",");
				}
				deptId.append(one);
			}
		}
		return deptId.toString();
	}
	
	/**
	 * Returns second posts when the member has no concurrent posts or is working in the home
	 * account. Otherwise it returns the concurrent posts in the current account, reversed, minus
	 * the first after reversal. That removed entry is the last matching post in list order, the
	 * one getconcurrentPost chooses from a list in that order.
	 */
	public static List<MemberPost> getCurrentDeputyPost() throws BusinessException {
		OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());

		List<MemberPost> concurrentpost = member.getConcurrent_post();
		List<MemberPost> second_post = member.getSecond_post();
		if (concurrentpost.isEmpty()) {
			return second_post;
		} else {
			if (AppContext.currentAccountId() == member.getOrgAccountId().longValue()) {
				return second_post;
			} else {
				// Example: concurrent posts [A:p1, B:p2, A:p3] with current account A filter to
				// [p1, p3], reverse to [p3, p1], and drop p3, leaving [p1].
				List<MemberPost> resultPost = new LinkedList<MemberPost>();
				for (MemberPost post : concurrentpost) {
					if (post.getOrgAccountId().longValue() == AppContext.currentAccountId()) {
						resultPost.add(post);
					}
				}

				Collections.reverse(resultPost);
				if (!resultPost.isEmpty()) {
					resultPost.remove(0); // 去掉第一条信息
				}

				return resultPost;
			}
		}
	}

	/**
	 * A department whose superior is its own account is top-level and is returned as is; otherwise
	 * its parent department is returned.
	 */
	public static V3xOrgDepartment getSuperiorDept() throws BusinessException {
		V3xOrgDepartment dept = getCurrentDept();
		if (dept != null) {
			if (dept.getOrgAccountId().longValue() == dept.getSuperior().longValue()) {
				return dept;
			} else {
				OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
				return orgManager.getParentDepartment(dept.getId());
			}
		}
		return null;
	}

	/**
	 * Returns the Long id itself, not a String as most id functions do; null when there is no
	 * department.
	 */
	public static Object org_currentUserSuperiorDeptId() throws BusinessException {
		V3xOrgDepartment dept = getSuperiorDept();
		if (dept == null) {
			return null;
		}
		return dept.getId();
	}

	/**
	 * Subtree ids of the superior department, or null when there is none.
	 */
	public static Object org_currentUserIncludeChildSuperiorDeptId() throws BusinessException {
		StringBuilder deptId = new StringBuilder();
		V3xOrgDepartment dept = getSuperiorDept();
		if (dept == null) {
			return null;
		}
		deptId.append(getChildDepartments(dept.getId()));
		if (deptId.length() > 0) {
			return deptId.toString();
		}
		return null;
	}

	/**
	 * Name of the superior department; null when there is none.
	 */
	public static Object org_currentUserSuperiorDept() throws BusinessException {
		V3xOrgDepartment dept = getSuperiorDept();
		if (dept == null) {
			return null;
		}
		return dept.getName();
	}

	/**
	 * Climbs from the current department to its top-level ancestor through findFirstDept.
	 */
	public static V3xOrgDepartment getFirstDept() throws BusinessException {
		V3xOrgDepartment dept = getCurrentDept();
		if (dept != null) {
			return findFirstDept(dept);
		}
		return null;
	}

	/**
	 * Recurses one parent lookup per level until a department's superior equals its account id, or
	 * a lookup returns null. Example: 30, whose parent is 20, whose parent is 10, where 10's
	 * superior is the account, resolves to 10.
	 */
	private static V3xOrgDepartment findFirstDept(V3xOrgDepartment dept) throws BusinessException {
		if (dept == null) {
			return null;
		}
		if (dept.getOrgAccountId().longValue() == dept.getSuperior().longValue()) {
			return dept;
		} else {
			OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
			V3xOrgDepartment result = orgManager.getParentDepartment(dept.getId());
			return findFirstDept(result);
		}
	}

	/**
	 * Id of the top-level department as a Long; null when none.
	 */
	public static Object org_currentUserFirstDeptId() throws BusinessException {
		V3xOrgDepartment dept = getFirstDept();
		if (dept != null) {
			return dept.getId();
		}
		return null;
	}

	/**
	 * Subtree of the top-level department.
	 */
	public static Object org_currentUserIncludeChildFirstDeptId() throws BusinessException {
		V3xOrgDepartment dept = getFirstDept();
		if (dept == null) {
			return null;
		}
		StringBuilder deptId = new StringBuilder();
		deptId.append(getChildDepartments(dept.getId()));
		if (deptId.length() > 0) {
			return deptId.toString();
		}
		return null;
	}

	/**
	 * Name of the top-level department; null when none.
	 */
	public static Object org_currentUserFirstDept() throws BusinessException {
		V3xOrgDepartment dept = getFirstDept();
		if (dept != null) {
			return dept.getName();
		}
		return null;
	}
	
	/**
	 * Only VJoin external members get a value, taken from their main department with concurrent
	 * posts ignored; everyone else gets "".
	 */
	public static Object org_currentUserExternalDepartmentId() throws BusinessException {
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		V3xOrgDepartment department =null;
		if(member != null && member.isVJoinExternal()){
			department = orgManager.getDepartmentById(member.getOrgDepartmentId());
		}
		
		String departmentId = "";
		if (department != null) {
			departmentId = department.getId().toString();
		}
		return departmentId;
	}
	
	/**
	 * Parent of the external member's main department, as an id string, or "".
	 */
	public static Object org_currentUserExternalSuperiorDepartmentId() throws BusinessException {
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		V3xOrgDepartment department =null;
		if(member != null && member.isVJoinExternal()){
			department = orgManager.getParentDepartment(member.getOrgDepartmentId());
		}
		
		String departmentId = "";
		if (department != null) {
			departmentId = department.getId().toString();
		}
		return departmentId;
	}
	
	
	
	/**
	 * Departments where the user holds the VjoinAccountManager role, each with "|1". Unlike the
	 * internal manager variant, returns "" rather than null when there are none.
	 */
	public static Object org_currentUserManagerExternalDepartmentId() throws BusinessException {
		JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect)AppContext.getBean("joinOrgManagerDirect");
		List<V3xOrgDepartment> deptList = joinOrgManagerDirect.getDepartmentsByVjoinManager(AppContext.currentUserId(),OrgConstants.Role_NAME.VjoinAccountManager.name());
		StringBuilder depts = new StringBuilder();
		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				depts.append(dept.getId()).append("|1").append(",");
			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}
		return "";
	}
	
	/**
	 * Same format as above, but for the VjoinUnitManager role.
	 */
	public static Object org_currentUserManagerExternalSuperiorDepartmentId() throws BusinessException {
		JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect)AppContext.getBean("joinOrgManagerDirect");
		List<V3xOrgDepartment> deptList = joinOrgManagerDirect.getDepartmentsByVjoinManager(AppContext.currentUserId(),OrgConstants.Role_NAME.VjoinUnitManager.name());
		StringBuilder depts = new StringBuilder();
		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				depts.append(dept.getId()).append("|1").append(",");
			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}
		return "";
	}
	
	/**
	 * Expands each VjoinUnitManager department through getVjoinChildDepartments and returns ""
	 * when nothing is found.
	 */
	public static Object org_currentUserIncludeChildManagerExternalSuperiorDepartmentId() throws BusinessException {
		JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect)AppContext.getBean("joinOrgManagerDirect");
		List<V3xOrgDepartment> deptList = joinOrgManagerDirect.getDepartmentsByVjoinManager(AppContext.currentUserId(),OrgConstants.Role_NAME.VjoinUnitManager.name());
		StringBuilder depts = new StringBuilder();
		if (deptList != null) {
			for (V3xOrgDepartment dept : deptList) {
				String childs = getVjoinChildDepartments(dept.getId());
				if (childs != null) {
					depts.append(childs).append(",");
				}

			}
		}
		if (depts.length() > 0) {
			return depts.deleteCharAt(depts.length() - 1).toString();
		}
		return "";
	}
	
	
	
	/**
	 * Like getChildDepartments, but queries joinOrgManagerDirect with the Interconnect1 external
	 * type ordinal, and skips the lookup entirely when id is null, returning null.
	 */
	private static String getVjoinChildDepartments(Long id) throws BusinessException {
		StringBuilder deptId = new StringBuilder();
		if (id != null) {
			deptId.append(id);
			
			JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect)AppContext.getBean("joinOrgManagerDirect");
			List<V3xOrgDepartment> childDepts = joinOrgManagerDirect.getChildDepartments(id, false,OrgConstants.ExternalType.Interconnect1.ordinal());

			if (childDepts != null) {
				for (V3xOrgDepartment v3xOrgDepartment : childDepts) {
					deptId.append(",").append(v3xOrgDepartment.getId());
				}
			}
		}
		if (deptId.length() > 0) {
			return deptId.toString();
		}
		return null;
	}
	
	
	/**
	 * Name of the external member's main department; "" for non-external members.
	 */
	public static Object org_currentUserExternalDepartment() throws BusinessException {
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		V3xOrgDepartment department =null;
		if(member != null && member.isVJoinExternal()){
			department = orgManager.getDepartmentById(member.getOrgDepartmentId());
		}
		
		String departmentName = "";
		if (department != null) {
			departmentName = department.getName();
		}
		return departmentName;
	}
	
	/**
	 * Name of the parent of the external member's main department; "" when there is none.
	 */
	public static Object org_currentUserExternalSuperiorDepartment() throws BusinessException {
		OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
		V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
		V3xOrgDepartment department =null;
		if(member != null && member.isVJoinExternal()){
			department = orgManager.getParentDepartment(member.getOrgDepartmentId());
		}
		
		String departmentName = "";
		if (department != null) {
			departmentName = department.getName();
		}
		return departmentName;
	}
	
	
	
	
}
