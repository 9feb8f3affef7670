/*
 * Evaluates workflow branch conditions for one person, normally the user that getUserId resolves
 * from the EventDataContext held in the thread context. The checks cover unit, department, post,
 * job level and role membership, custom member attributes, text inclusion, and comparisons of
 * single ids, id lists and dates. Each positive predicate looks the person up through the shared
 * static OrgManager and returns false early for a missing or non-internal member, and each
 * isNot/exclude variant returns the inverse of its positive twin. compareField, compareMultiField
 * and compareLevel branch on an operator string and on the organisation entity kind named by the
 * first id, mapping unit posts and levels onto their group counterparts before comparing.
 */
package com.rentedex.ctp.workflow.script;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.event.EventDataContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class WorkFlowFunctions {
	private static Log logger = CtpLogFactory.getLog(WorkFlowFunctions.class);
	/**
	 * Resolved once, when the class is first loaded, from the application context, so the
	 * "orgManager" bean must exist by then; every method here shares this single instance.
	 */
	private static OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");

	/**
	 * 分支匹配：自定义用户属性匹配
	 * 
	 * @param type
	 *            字典表属性类型 0：按枚举匹配 1：日期匹配 2：多人多部门多组织匹配
	 * @param attributeCode
	 *            属性编码
	 * @param operator
	 *            运算表达式
	 * @param value
	 *            匹配值：多个<code>type</code>为0时,多个枚举值用","分隔； <code>type</code>为1时,日期格式yyyy-MM-dd；
	 *            <code>type</code>为2时,多个成员、部门或组织ID用","分隔
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isRelationMemberAttribute(String type, String attributeCode, String operator, String value) throws BusinessException {
		// Stays false unless one of the type branches below sets it, so an unrecognised type
		// returns false.
		boolean result = false;
		// 获取当前节点人员信息
		String userId = WorkFlowFunctions.getUserId();
		// The member is looked up from the id that getUserId resolves, so which person is tested
		// depends on the context's condition base.
		V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));

		// A null attribute value means the attribute is not stored for this member at all, and
		// that fails the match for every operator, including "<>".
		Object relationIdObj = orgManager.getMemberInfoByAttribute(member.getId(), attributeCode);

		if (null == relationIdObj) {
			return false;
		}

		// Only String attribute values are compared; any other value type leaves relationStr
		// empty. The value "-1" is also treated as unset, so it counts as blank in the check
		// below.
		String relationStr = "";
		if (relationIdObj instanceof String) {
			relationStr = (String) relationIdObj;
			if ("-1".equals(relationStr.trim()))
				relationStr = "";
		}
		// 1、属性没有值中类型为0时，不影响可能只有一个
		// 2、属性没有值中类型为1时
		// 3、属性没有值且类型为2时,有可能有多个
		// 存在人员上使用了该属性，但值没有赋
		if (Strings.isBlank(relationStr) && Strings.isBlank(value)) {
			// When both sides are blank, "==" and "in" match and "<>" and "!=" fail. Any other
			// operator falls through to the type branches with both values blank.
			if ("==".equals(operator) || "in".equals(operator)) {
				return true;
			} else if ("<>".equals(operator) || "!=".equals(operator)) {
				return false;
			}
		}

		if ("0".equals(type)) {
			// 0：按枚举匹配
			if ("in".equals(operator)) {
				// in运算表达式,枚举值以“，”分隔
				String[] enumIdArr = value.split(",");
				// The pieces of the comma-separated value are not trimmed, so with value "3, 5"
				// and attribute "5" the piece " 5" does not match; with value "3,5" the second
				// piece matches and the method returns true at once.
				for (String enumId : enumIdArr) {
					if (enumId.equals(relationStr)) {
						result = true;
						return result;
					}
				}
			} else {
				// Any operator other than "in" is handled as an equality test on the trimmed
				// value, and it is inverted only for "<>" and "!=". An operator such as ">"
				// therefore behaves like "==".
				if (relationStr.equals(value.trim())) {
					result = true;
				}
				if ("<>".equals(operator) || "!=".equals(operator)) {
					result = !result;
				}
			}
		} else if ("1".equals(type)) {
			// 1：日期匹配
			if (relationStr.equals(value.trim())) {
				result = true;
			}
			if ("<>".equals(operator) || "!=".equals(operator)) {
				result = !result;
			}
		} else if ("2".equals(type)) {
			// 2：多人多部门多组织匹配
			result = compareMultiField("in", relationStr, value);
			if ("<>".equals(operator) || "!=".equals(operator)) {
				result = !result;
			}
		}
		return result;
	}
    
	public static boolean isAccount(boolean Account, boolean Concurrent_Acunt, String unitId) throws BusinessException {
		// A null or empty unitId skips every check and yields false, which isNotAccount then turns
		// into true.
		if (unitId != null && unitId.length() > 0) {

			String userId = WorkFlowFunctions.getUserId();
			V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
			if (null == member)
				return false;
			// Members that are not internal never belong to any unit for this check.
			if (!member.getIsInternal())
				return false;

			// The account id is compared as its decimal string, so unitId must be the bare numeric
			// id with no padding or spaces.
			String ownerAccountId = String.valueOf(member.getOrgAccountId());
			if (Account && unitId.equals(ownerAccountId)) {
				return true;
			}
			// Only concurrent-type posts are scanned; a main or second post that sits in another
			// unit does not satisfy the concurrent check.
			if (Concurrent_Acunt) {
				// 从人员兼职表bm_emp_post_rel里面获取兼职单位
				List<MemberPost> posts = orgManager.getMemberPosts(null, member.getId());
				if (posts != null && posts.size() > 0) {
					for (MemberPost post : posts) {
						if (OrgConstants.MemberPostType.Concurrent.equals(post.getType())) {
							String accountId = String.valueOf(post.getOrgAccountId());
							boolean result = unitId.equals(accountId);
							if (result) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	public static boolean isNotAccount(boolean Account, boolean Concurrent_Acunt, String unitId) throws BusinessException {
		logger.info("分支匹配：是否不属于某一单位");
		// Every path on which isAccount returns false, including an empty unitId or an external
		// member, becomes true here.
		return !WorkFlowFunctions.isAccount(Account, Concurrent_Acunt, unitId);
	}

	/**
	 * 人员属于哪些部门
	 * 
	 * @param belongDept
	 *            所属部门
	 * @param SecondPst_Dept
	 *            副岗部门
	 * @param Concurrent_Dept
	 *            兼职部门
	 * @param departmentIdstr
	 *            部门集合ID1,ID2
	 * @return
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	public static boolean isDep(boolean belongDept, boolean SecondPst_Dept, boolean Concurrent_Dept, String departmentIdstr) throws BusinessException {
		// departmentIdstr is a comma-separated list of "departmentId|flag" entries, where the flag
		// "true" asks for child departments to be included.
		logger.info("分支匹配 :" + belongDept + "," + SecondPst_Dept + "," + Concurrent_Dept + "," + departmentIdstr);
		if (departmentIdstr != null) {
			// Example: "100|true,200|false" puts 100 into the include-children list and 200 into
			// the exact-match list. An entry without a "|" part is skipped silently, and a
			// non-numeric id before the "|" throws NumberFormatException.
			String[] departmentIds = departmentIdstr.split(",");
			if (null != departmentIds) {
				String userId = WorkFlowFunctions.getUserId();
				long memberId = Long.parseLong(userId);
				V3xOrgMember member = orgManager.getMemberById(memberId);
				if (null == member)
					return false;
				// External members never match, so isNotDep returns true for them.
				if (!member.getIsInternal())
					return false;
				// 获取包含子部门的部门ID集合
				List<Long> depIdListIncludeChild = new ArrayList<Long>();
				// 获取不包含子部门的部门ID集合
				List<Long> depIdListNotIncludeChild = new ArrayList<Long>();

				for (String depIdString : departmentIds) {
					String[] temp = depIdString.split("[|]");
					if (temp != null && temp.length >= 2 && temp[1] != null) {
						if ("true".equals(temp[1].trim())) {
							// 包含子部门
							depIdListIncludeChild.add(Long.parseLong(temp[0]));
						} else {
							// 不包含子部门
							depIdListNotIncludeChild.add(Long.parseLong(temp[0]));
						}
					}
				}
				// 判断人属于哪个部门
				List<String> memberPostTypes = new ArrayList<String>();
				// 判断人员所属部门
				if (belongDept) {
					// The post types are passed as the string form of each MemberPostType
					// constant, in the order main, second, concurrent.
					memberPostTypes.add(OrgConstants.MemberPostType.Main.toString());
				}
				// 判断人员副岗部门
				if (SecondPst_Dept) {
					memberPostTypes.add(OrgConstants.MemberPostType.Second.toString());
				}
				// 判断人员兼岗部门
				if (Concurrent_Dept) {
					memberPostTypes.add(OrgConstants.MemberPostType.Concurrent.toString());
				}

				// When all three post types are selected, null is passed to isInDepartment in
				// place of the full list.
				if (memberPostTypes.size() == 3) {
					memberPostTypes = null;
				}
				boolean resultIncludeChild = false;
				// The two groups need separate calls because the last argument to isInDepartment
				// differs for them; a group with no entries is not queried and counts as false.
				if (depIdListIncludeChild.size() > 0) {
					resultIncludeChild = orgManager.isInDepartment(memberId, memberPostTypes, depIdListIncludeChild, true);
				}
				boolean resultNotIncludeChild = false;
				if (depIdListNotIncludeChild.size() > 0) {
					resultNotIncludeChild = orgManager.isInDepartment(memberId, memberPostTypes, depIdListNotIncludeChild, false);
				}
				// A match in either group is enough. When no entry parsed, both flags stay false
				// and the method returns false.
				return resultIncludeChild || resultNotIncludeChild;
			}
		}
		return false;
	}

	/**
	 * 人员不属于哪些部门
	 * 
	 * @param belongDept
	 *            所属部门
	 * @param SecondPst_Dept
	 *            副岗部门
	 * @param Concurrent_Dept
	 *            兼职部门
	 * @param departmentId
	 *            部门集合ID1,ID2
	 * @return
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	public static boolean isNotDep(boolean belongDept, boolean SecondPst_Dept, boolean Concurrent_Dept, String departmentId) throws BusinessException {
		logger.info("分支匹配：是否不属于某一部门");
		// The negation covers every false case of isDep, so a null id list, a missing member or an
		// external member all make this return true.
		return !WorkFlowFunctions.isDep(belongDept, SecondPst_Dept, Concurrent_Dept, departmentId);
	}

	/**
	 * 岗位类别
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isPost(boolean isStandardPost, boolean Post, boolean Member_Post, boolean Concurrent_Post, String postId) throws BusinessException {
		logger.info("分支匹配 是否是集团基准岗isStandardPost:" + isStandardPost);
		boolean result = false;
		if (postId != null && postId.length() > 0) {
			String userId = WorkFlowFunctions.getUserId();
			long memberId = Long.parseLong(userId);
			V3xOrgMember member = orgManager.getMemberById(memberId);
			if (null == member)
				return false;
			if (!member.getIsInternal())
				return false;
			// The selected flags become an ordered list of post types, and its size chooses which
			// isPost overload of OrgManager is called below.
			List<OrgConstants.MemberPostType> postTypes = new ArrayList<OrgConstants.MemberPostType>();
			// 判断人员主岗位
			if (Post) {
				postTypes.add(OrgConstants.MemberPostType.Main);
			}
			// 判断人员副岗岗位
			if (Member_Post) {
				postTypes.add(OrgConstants.MemberPostType.Second);
			}
			// 判断人员兼岗岗位
			if (Concurrent_Post) {
				postTypes.add(OrgConstants.MemberPostType.Concurrent);
			}
			// 管理岗位
			long postIdLong = Long.parseLong(postId);
			// With no post type selected the method returns false. One or two types are passed to
			// the matching overload, and three types use the overload that takes no type at all.
			if (postTypes != null && postTypes.size() > 0) {
				if (postTypes.size() == 1) {
					// 算上集团
					result = orgManager.isPost(memberId, postIdLong, postTypes.get(0));
				} else if (postTypes.size() == 2) {
					result = orgManager.isPost(memberId, postIdLong, postTypes.get(0), postTypes.get(1));
				} else if (postTypes.size() == 3) {// 三个都勾上
					postTypes = null;
					result = orgManager.isPost(memberId, postIdLong);
				}
			}
		}
		return result;
	}

	public static boolean isNotPost(boolean isStandardPost, boolean Post, boolean Member_Post, boolean Concurrent_Post, String postId) throws BusinessException {

		logger.info("分支匹配：是否不是某一岗位");
		// Any false result of isPost, including an empty postId or an external member, becomes
		// true here.
		return !WorkFlowFunctions.isPost(isStandardPost, Post, Member_Post, Concurrent_Post, postId);
	}

	/**
	 * 职务级别|参照职务级别
	 * 
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isLevel(boolean isGroupLevel, boolean Level, boolean Concurrent_Levl, String levelId) throws BusinessException {
		if (levelId != null && levelId.length() > 0) {
			// The incoming isGroupLevel argument is overwritten: it becomes true only when the
			// level identified by levelId belongs to a group account, and false otherwise,
			// including when the level is not found.
			isGroupLevel = false;
			String userId = WorkFlowFunctions.getUserId();
			V3xOrgLevel levelObj = orgManager.getLevelById(Long.parseLong(levelId));
			if (levelObj != null) {
				V3xOrgAccount account = orgManager.getAccountById(levelObj.getOrgAccountId());
				if (account.isGroup()) {
					isGroupLevel = true;
				}
			}
			V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
			if (null == member)
				return false;
			if (!member.getIsInternal())
				return false;
			// For a group level, the member's main level is translated through its group level id
			// before the comparison; otherwise levelId is compared with the member's own level id
			// as a string.
			V3xOrgLevel level = orgManager.getLevelById(member.getOrgLevelId());
			String currentLevelId = String.valueOf(member.getOrgLevelId());
			// 判断人员主岗位
			if (Level) {
				if (isGroupLevel) {
					if (levelId.equals(String.valueOf(level.getGroupLevelId())))
						return true;
				} else {
					if (levelId.equals(currentLevelId))
						return true;
				}
			}
			// Only concurrent posts that carry a level id are checked. For a group level, each
			// such post level is looked up and its group level id is compared instead of the
			// post's own level id.
			if (Concurrent_Levl) {
				// 从人员兼职表bm_emp_post_rel里面获取兼职级别
				List<MemberPost> posts = orgManager.getMemberPosts(null, member.getId());
				if (posts != null && posts.size() > 0) {
					for (MemberPost post : posts) {
						if (post.getLevelId() != null) {
							String temp = String.valueOf(post.getLevelId());
							if (OrgConstants.MemberPostType.Concurrent.equals(post.getType())) {
								if (isGroupLevel) {
									V3xOrgLevel tempLevel = orgManager.getLevelById(post.getLevelId());
									if (levelId.equals(String.valueOf(tempLevel.getGroupLevelId())))
										return true;
								} else {
									if (levelId.equals(temp))
										return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	public static boolean isNotLevel(boolean isGroupLevel, boolean Level, boolean Concurrent_Levl, String levelId) throws BusinessException {

		logger.info("分支匹配：是否不是某一职务级别");
		// Every false result of isLevel, including an empty levelId, becomes true.
		return !WorkFlowFunctions.isLevel(isGroupLevel, Level, Concurrent_Levl, levelId);
	}

	/**
	 * 角色 当前成员是否属于角色
	 * 
	 * @return
	 */
	public static boolean isRole(String roleId) throws BusinessException {
		if (roleId != null && roleId.length() > 0) {
			// Unlike most checks, this one tests for a missing context explicitly and returns
			// false instead of going on to parse an empty user id.
			EventDataContext context = getContext();
			if (context == null)
				return false;
			String userId = WorkFlowFunctions.getUserId();
			long memberId = Long.parseLong(userId);
			Long baseAccountId = null;
			try {
				// A start account id that is not numeric is turned into null rather than failing,
				// and that null is then passed to the role mapping below.
				baseAccountId = Long.parseLong(context.getStartAccountId());
			} catch (NumberFormatException e) {
				baseAccountId = null;
			}
			// The configured role id is first mapped through getRoleByOtherBenchmarkRole relative
			// to the start account, and the mapped id is then checked for the member with a null
			// account.
			String baseRoleId = orgManager.getRoleByOtherBenchmarkRole(roleId, baseAccountId);
			boolean result = orgManager.isRole(memberId, null, baseRoleId);
			if (result)
				return true;
		}
		return false;
	}

	/**
	 * 角色 是否属于某个角色,带有部门
	 * 
	 * @return
	 */
	public static boolean isRole(String roleId, boolean belongDept, boolean secondPst_Dept, boolean concurrent_Dept) throws BusinessException {
		String userId = WorkFlowFunctions.getUserId();
		long memberId = Long.parseLong(userId);
		// Resolves the node user and delegates to the private overload, which does the work for
		// any member id.
		return isRole(roleId, belongDept, secondPst_Dept, concurrent_Dept, Long.valueOf(memberId));
	}

	private static boolean isRole(String roleId, boolean belongDept, boolean secondPst_Dept, boolean concurrent_Dept, Long memberId) throws BusinessException {
		logger.info("所属部门：" + belongDept + "," + secondPst_Dept + "," + concurrent_Dept);
		boolean result = false;
		if (Strings.isNotBlank(roleId)) {
			EventDataContext context = getContext();
			if (context == null)
				return false;

			{
				Long baseAccountId = null;
				try {
					baseAccountId = Long.parseLong(context.getStartAccountId());
				} catch (NumberFormatException e) {
					baseAccountId = null;
				}

				String baseRoleId = orgManager.getRoleByOtherBenchmarkRole(roleId, baseAccountId);
				V3xOrgMember member = orgManager.getMemberById(memberId);
				if (null == member)
					return false;
				// The department flags become an ordered list of post types, and its size selects
				// the isRole overload of OrgManager.
				List<OrgConstants.MemberPostType> postTypes = new ArrayList<OrgConstants.MemberPostType>();
				// 判断人员所属部门
				if (belongDept) {
					postTypes.add(OrgConstants.MemberPostType.Main);
				}
				// 判断人员副岗部门
				if (secondPst_Dept) {
					postTypes.add(OrgConstants.MemberPostType.Second);
				}
				// 判断人员兼岗部门
				if (concurrent_Dept) {
					postTypes.add(OrgConstants.MemberPostType.Concurrent);
				}
				// With no flag set the result stays false. With all three set, the overload
				// without a post type is used.
				if (postTypes != null && postTypes.size() > 0) {
					if (postTypes.size() == 1) {
						baseAccountId = null;
						result = orgManager.isRole(memberId, baseAccountId, baseRoleId, postTypes.get(0));
					} else if (postTypes.size() == 2) {
						baseAccountId = null;
						result = orgManager.isRole(memberId, baseAccountId, baseRoleId, postTypes.get(0), postTypes.get(1));
					} else if (postTypes.size() == 3) {
						baseAccountId = null;
						postTypes = null;
						result = orgManager.isRole(memberId, baseAccountId, baseRoleId);
					}
				}
			}
		}
		return result;
	}

	/**
	 * 角色 是否不属于某个角色,带有部门
	 * 
	 * @return
	 */
	public static boolean isNotRole(String roleId, boolean belongDept, boolean secondPst_Dept, boolean concurrent_Dept) throws BusinessException {

		// Any false result of the four-flag isRole, including a blank roleId or a missing context,
		// becomes true.
		return !WorkFlowFunctions.isRole(roleId, belongDept, secondPst_Dept, concurrent_Dept);
	}

	/**
	 * 角色 是否不属于某个角色,不带部门
	 * 
	 * @return
	 */
	public static boolean isNotRole(String roleId) throws BusinessException {
		return !WorkFlowFunctions.isRole(roleId);
	}

	/**
	 * 包含
	 * 
	 * @return
	 */
	public static boolean include(String type, String... values) throws BusinessException {
		// The type picks the test: "Team" checks whether the resolved user belongs to any listed
		// team, while the text and field types test whether values[0] contains values[1]. Null or
		// empty values and unknown types leave the result false.
		logger.info("分支匹配include：typeValue:" + type);
		boolean result = false;
		if (values != null && values.length > 0) {
			if ("Team".equalsIgnoreCase(type)) {
				String userId = WorkFlowFunctions.getUserId();
				Long memberId = Long.parseLong(userId);
				V3xOrgMember member = orgManager.getMemberById(memberId);
				if (null == member)
					return false;

				// Each id must be numeric. The outer loop stops at the first team whose member
				// list contains the user.
				for (String teamId : values) {
					List<V3xOrgMember> memberList = orgManager.getMembersByTeam(Long.parseLong(teamId));
					if (memberList != null && memberList.size() > 0) {
						for (V3xOrgMember m : memberList) {
							if (memberId.equals(m.getId())) {
								result = true;
								break;
							}
						}
					}
					if (result)
						break;
				}
			} else if ("text".equalsIgnoreCase(type) || "FormFieldConst".equalsIgnoreCase(type)) {
				// Both strings are lower-cased in place, so the caller's varargs array is
				// modified, and a null entry becomes "". Example: values {"Hello World", "WORLD"}
				// become {"hello world", "world"} and match; a null or empty values[1] always
				// matches.
				if (values != null && values.length >= 2) {
					if (values[0] == null) {
						values[0] = "";
					} else {
						values[0] = values[0].toLowerCase();
					}
					if (values[1] == null) {
						values[1] = "";
					} else {
						values[1] = values[1].toLowerCase();
					}
					if (values[0].indexOf(values[1]) > -1) {
						result = true;
					}
				}
			} else if ("field".equalsIgnoreCase(type) || "FormFieldField".equalsIgnoreCase(type)) {
				// This branch repeats the text-branch logic exactly, so both type groups give the
				// same substring result.
				if (values != null && values.length >= 2) {
					if (values[0] == null) {
						values[0] = "";
					} else {
						values[0] = values[0].toLowerCase();
					}
					if (values[1] == null) {
						values[1] = "";
					} else {
						values[1] = values[1].toLowerCase();
					}
					if (values[0].indexOf(values[1]) > -1) {
						result = true;
					}
				}
			}

		}
		return result;
	}

	/**
	 * 不包含
	 * 
	 * @return
	 */
	public static boolean exclude(String type, String... values) throws BusinessException {
		logger.info("分支匹配：是否不包含哪些值");
		// Because include returns false for unknown types and for fewer than two values, exclude
		// returns true in those cases.
		return !WorkFlowFunctions.include(type, values);
	}

	/**
	 * 单人单部门单组织匹配
	 * 
	 * @return
	 */
	public static boolean compareField(String operator, Object param1, Object param2, boolean isGroup) {

		boolean result = false;

		// The operator is trimmed up front and must not be null, because trim is called on it
		// unconditionally.
		operator = operator.trim();

		if (null != param1) {
			if (param1 instanceof String) {
				param1 = param1.toString().trim();
			}
		}

		if (null != param2) {
			if (param2 instanceof String) {
				param2 = param2.toString().trim();
			}
		}
		// 是否是集团管理岗位、级别
		if (isGroup) {
			// Any blank side skips the group logic and is handled by the three-argument
			// compareField.
			if (param1 == null || param2 == null || "".equals(param1) || "".equals(param2)) {
				return compareField(operator, param1, param2);
			} else {
				Long param1Long = null;
				Long param2Long = null;
				try {
					param1Long = Long.parseLong(param1.toString());
					param2Long = Long.parseLong(param2.toString());
					// 如果是岗位
					V3xOrgPost post1 = orgManager.getPostById(param1Long);
					long groupId = OrgConstants.GROUPID;
					if (post1 != null) {
						V3xOrgPost post2 = orgManager.getPostById(param2Long);
						if (post2 != null) {
							// 如果是同一个人选择二个集团基准岗位时，分支匹配不包含校验
							if (post1.getId().equals(post2.getId())) {
								result = true;
							} else {
								// 岗位应该去除的
								V3xOrgPost post1Group = orgManager.getBMPostByPostId(param1Long);
								V3xOrgPost post2Group = orgManager.getBMPostByPostId(param2Long);
								long postId1 = post1.getId();
								long postId2 = post2.getId();
								if (post1Group != null) {
									postId1 = post1Group.getId();
								}

								if (post2Group != null) {
									postId2 = post2Group.getId();
								}

								// If either side maps to itself, the mapped ids are compared.
								// Example: if post 10 maps to benchmark 5 and post 5 maps to
								// itself or to nothing, comparing 10 with 5 gives postId1 =
								// postId2 = 5 and the result is true. Otherwise the raw ids are
								// compared.
								if (param1Long == postId1 || param2Long == postId2) {
									if (postId1 == postId2) {
										result = true;
									} else {
										result = false;
									}
								} else {
									// 都不需要转集团岗位
									result = (param1Long.longValue() == param2Long.longValue());
								}

							}
						} else {
							result = false;
						}
						// Negation applies to the whole post result, including the case where the
						// second id is not a post.
						if ("!=".equals(operator) || "<>".equals(operator)) {
							result = !result;
						}

					} else {
						V3xOrgLevel level1 = orgManager.getLevelById(param1Long);
						if (level1 != null) {
							V3xOrgLevel level2 = orgManager.getLevelById(param2Long);
							long groupId1 = level1.getId();
							if (level2 != null) {
								long groupId2 = level2.getId();
								boolean is1Group = false;
								boolean is2Group = false;
								// A level counts as a group level when it has no group level id of
								// its own and belongs to the account whose id equals
								// OrgConstants.GROUPID.
								if (level1.getGroupLevelId() == null && level1.getOrgAccountId() == groupId) {
									is1Group = true;
								}

								if (level2.getGroupLevelId() == null && level2.getOrgAccountId() == groupId) {
									is2Group = true;
								}

								// 如果同单位两个都不是集团级别，则按照正常匹配处理
								if ((!is1Group && !is2Group)) {
									// When neither level is a group level, the raw ids must be
									// equal.
									result = (param1Long.longValue() == param2Long.longValue());
								} else if (!is1Group && !is2Group) {
									// 匹配单位内的级别
									if (level2.getOrgAccountId() == groupId && null != level1.getGroupLevelId()
											&& level1.getGroupLevelId().longValue() == level2.getId().longValue()) {
										result = true;
									}
								} else {
									// At least one side is a group level here. The side that is
									// not is replaced by its group level id when it has one.
									// Example: unit level 7 with group level id 3, compared with
									// group level 3, gives 3 == 3 and so true.
									if (!is1Group && level1.getGroupLevelId() != null) {
										groupId1 = level1.getGroupLevelId();
									}

									if (!is2Group && level2.getGroupLevelId() != null) {
										groupId2 = level2.getGroupLevelId();
									}

									// 对于集团级别，如果其中一个是集团岗
									result = (groupId1 == groupId2);
								}
							} else {
								result = false;
							}

							if ("!=".equals(operator) || "<>".equals(operator)) {
								result = !result;
							}

						} else {
							result = compareField(operator, param1, param2);
						}
					}
				} catch (NumberFormatException e) {
					result = false;
					logger.error("compareField匹配失败，param1=" + param1 + ",param2=" + param2, e);
				} catch (BusinessException e) {
					logger.error("compareField匹配失败，查询岗位或职务级别错误，param1=" + param1 + ",param2=" + param2, e);
				}

			}
		} else {
			result = compareField(operator, param1, param2);
		}

		return result;

	}

	/**
	 * 单人单部门单组织匹配
	 * 
	 * @return
	 */
	public static boolean compareField(String operator, Object param1, Object param2) {
		// Starts as true, so paths below that never assign it return a match.
		boolean result = true;

		operator = operator.trim();

		if (null != param1) {
			if (param1 instanceof String) {
				param1 = param1.toString().trim();
			}
		}

		if (null != param2) {
			if (param2 instanceof String) {
				param2 = param2.toString().trim();
			}
		}

		// Blank means null or an empty string after trimming. Both blank matches only for "==",
		// "=" and "in". One side blank yields true for "!=" and "<>" and false otherwise, except
		// that a blank first value with "in" goes on to the list check.
		if (param1 == null || param2 == null || "".equals(param1) || "".equals(param2)) {
			boolean isNull1 = false;
			boolean isNull2 = false;
			if (param1 == null || "".equals(param1)) {
				isNull1 = true;
			}

			if (param2 == null || "".equals(param2)) {
				isNull2 = true;
			}

			if (isNull1 && isNull2) {
				if ("==".equals(operator) || "=".equals(operator) || "in".equals(operator)) {
					result = true;
				} else {
					result = false;
				}
				return result;
			} else if (isNull1 && !isNull2) {
				// 其他运行符全部返回false
				// 参数1为空且运算符为in时，交由下面的逻辑处理
				if (!"in".equals(operator)) {
					if ("!=".equals(operator) || "<>".equals(operator)) {
						result = true;
					} else {
						result = false;
					}
					return result;
				}

			} else if (!isNull1 && isNull2) {
				// 其他运行符全部返回false
				if ("!=".equals(operator) || "<>".equals(operator)) {
					result = true;
				} else {
					result = false;
				}
				return result;
			}

		}

		// A null first value with "in" fails this test and ends at the final return false; an
		// empty string first value goes on.
		if (param1 != null && param2 != null) {

			String param1Value = param1.toString();
			String param2Value = param2.toString();
			// 如果参2是：href：开头的字符串的话
			int index = param2Value.indexOf(":");
			if (index > -1) {
				String enumValue = param2Value.substring(index + 1);
				result = enumValue.equals(param1Value);
				if ("!=".equals(operator) || "<>".equals(operator)) {
					result = !result;
				}
			} else {// 单人或者组织或者属性
				boolean isPostOrLevel = false;
				boolean isDep = false;
				try {
					// The kind of entity that param1 names decides the comparison. A post or level
					// uses the group-aware overload, and a department uses the "id|0" or "id|1"
					// form of param2. A non-numeric param1 is only logged and falls back to string
					// equality.
					Long unknowId = Long.parseLong(param1Value);
					V3xOrgEntity entity = orgManager.getEntityAnyType(unknowId);
					if (null != entity) {
						if (entity instanceof V3xOrgPost || entity instanceof V3xOrgLevel) {
							isPostOrLevel = true;
						} else if (entity instanceof V3xOrgDepartment && (param2Value.matches("^-?\\d+(\\|[01])$"))) {
							isDep = true;
						}
					}
				} catch (NumberFormatException e) {
					logger.error("isPostOrLevelFunction多人多部门多单位匹配失败，param1=" + param1Value + ",param2=" + param2Value, e);
				} catch (BusinessException e) {
					logger.error("compareField多人多部门多单位匹配失败，查询岗位或职务级别错误，param1=" + param1Value + ",param2=" + param2Value, e);
				}
				if (isPostOrLevel) {
					result = compareField(operator, param1Value, param2Value, true);
				} else {
					if (isDep && param1Value.matches("-?\\d+$")) {
						String deptIdStr = param2Value;
						String parentDeptId = deptIdStr;
						boolean isInclude = false;
						String[] deptArr = deptIdStr.split("[|]");
						parentDeptId = deptArr[0];
						// Here the flag "0" means child departments are included, and "1" means an
						// exact match only.
						if ("0".equals(deptArr[1])) {
							isInclude = true;
						}
						result = parentDeptId.equals(param1Value);
						// 需要包含子部门
						if (isInclude && !result) {
							try {
								List<V3xOrgDepartment> depts = orgManager.getChildDepartments(Long.parseLong(parentDeptId), false);
								if (Strings.isNotEmpty(depts)) {
									Long fieldDeptId = Long.parseLong(param1Value);
									for (V3xOrgDepartment d : depts) {
										if (d.getId().equals(fieldDeptId)) {
											result = true;
											break;
										}
									}
								}
							} catch (Throwable e) {
								logger.warn("", e);
							}
						}
					} else {
						result = (param2Value.equals(param1Value));
					}
					// For "in" the result is recomputed from scratch as exact membership in the
					// comma-split param2, which replaces the department or equality result above.
					// Example: param1 "6" and param2 "5,6" give true, and "" matches only when the
					// list has an empty item, as in "5,,6".
					if ("in".equals(operator)) {
						String[] param2ValueArr = param2Value.split(",");
						boolean inResult = false;
						for (String param2ValueTemp : param2ValueArr) {
							if (param2ValueTemp.equals(param1Value)) {
								inResult = true;
								break;
							}
						}
						result = inResult;
						return result;
					} else if ("!=".equals(operator) || "<>".equals(operator)) {
						result = !result;
					}
				}
			}

			return result;
		}
		// Reached only when param1 is null, which after the blank checks means a null first value
		// with the "in" operator.
		return false;
	}

	/**
	 * 多人多部门多组织匹配
	 * 
	 * @return
	 */
	public static boolean compareMultiField(String operator, Object param1, Object param2) {
		// Starts as true so that "include" and "in" succeed unless a missing key is found or the
		// first id cannot be looked up. An operator this method does not handle returns true for
		// non-empty inputs.
		boolean result = true;

		operator = operator.trim();

		if (null != param1) {
			if (param1 instanceof String) {
				param1 = param1.toString().trim();
			}
		}

		if (null != param2) {
			if (param2 instanceof String) {
				param2 = param2.toString().trim();
			}
		}

		// Blank means null or an empty string after trimming. Both blank match for "==", "=",
		// "include" and "in". One blank side gives true only for "!=" and "<>".
		if (param1 == null || param2 == null || "".equals(param1) || "".equals(param2)) {
			boolean isNull1 = false;
			boolean isNull2 = false;
			if (param1 == null || "".equals(param1)) {
				isNull1 = true;
			}

			if (param2 == null || "".equals(param2)) {
				isNull2 = true;
			}

			if (isNull1 && isNull2) {
				if ("==".equals(operator) || "=".equals(operator)) {
					result = true;
				} else if ("include".equals(operator) || "in".equals(operator)) {
					result = true;
				} else {
					result = false;
				}
			} else if (isNull1 && !isNull2) {
				// 其他运行符全部返回false
				if ("include".equals(operator)) {
					result = false;
				} else if ("in".equals(operator)) {
					result = false;
				} else if ("!=".equals(operator) || "<>".equals(operator)) {
					result = true;
				} else {
					result = false;
				}

			} else if (!isNull1 && isNull2) {
				// 其他运行符全部返回false
				if ("include".equals(operator)) {
					result = false;
				} else if ("in".equals(operator)) {
					result = false;
				} else if ("!=".equals(operator) || "<>".equals(operator)) {
					result = true;
				} else {
					result = false;
				}
			}

		} else {

			@SuppressWarnings("unchecked")
			List<Object> tempParam1 = null;
			@SuppressWarnings("unchecked")
			List<Object> tempParam2 = null;
			// Both values become lists: strings are split on commas, lists are copied without null
			// items, and any other object becomes a single item.
			tempParam1 = getList(param1);
			tempParam2 = getList(param2);
			// Equality is positional and order-sensitive: the lists must have the same size and
			// each pair must match. Example: "1,2" against "2,1" compares 1 with 2 first and gives
			// false for "==" and true for "!=".
			if ("==".equals(operator) || "!=".equals(operator) || "<>".equals(operator)) {
				// 如果参数有空值
				if (tempParam1 == null && tempParam2 == null) {
					result = true;
				} else if (tempParam1 != null && tempParam2 != null) {
					if (tempParam1.size() == tempParam2.size()) {

						// Whether group-aware matching applies is decided once, from the first
						// item of the first list, and then used for every pair.
						boolean isPostOrLevel = isPostOrLevelFunction(tempParam1, tempParam2);
						for (int i = 0, len = tempParam1.size(); i < len; i++) {
							Object p1 = tempParam1.get(i);
							Object p2 = tempParam2.get(i);

							boolean temp = false;
							if (isPostOrLevel) {
								temp = compareField("==", p1, p2, true);
							} else {
								temp = compareField("==", p1, p2);
							}
							if (!temp) {
								result = false;
								break;
							}
						}
					} else {
						result = false;
					}
				} else {
					result = false;
				}
				if ("!=".equals(operator) || "<>".equals(operator)) {
					result = !result;
				}
				return result;
			} else if ("include".equals(operator) || "in".equals(operator)) {
				if (tempParam1 == null && tempParam2 == null) {
					result = true;
				} else if ((tempParam1 == null && tempParam2 != null) || (tempParam1 != null && tempParam2 == null)) {
					if ("include".equals(operator)) {
						result = false;
					} else if ("in".equals(operator)) {
						result = false;
					}

				} else if (tempParam1 != null && tempParam2 != null) {
					// Only the first id of param1 is inspected to decide how every id in both
					// lists is keyed in the maps below.
					String idString = tempParam1.get(0).toString();

					boolean isPost = false;
					boolean isLevel = false;
					boolean isAccount = false;
					boolean isDep = false;
					boolean isMem = false;

					Map<Object, String> param1Map = new HashMap<Object, String>();
					Map<Object, String> param2Map = new HashMap<Object, String>();
					try {
						Long unknowId = Long.parseLong(idString);
						V3xOrgEntity entity = orgManager.getEntityAnyType(unknowId);
						if (null != entity) {
							if (entity instanceof V3xOrgMember) {
								isMem = true;
							} else if (entity instanceof V3xOrgPost) {
								isPost = true;
							} else if (entity instanceof V3xOrgLevel) {
								isLevel = true;
							} else if (entity instanceof V3xOrgAccount) {
								isAccount = true;
							} else if (entity instanceof V3xOrgDepartment) {
								isDep = true;
							}
						} else {
							logger.warn("通过实体ID未在组织模型中找到记录，可能实体已经被停用，entityID=" + unknowId);
							isDep = true;// 如果未找到记录默认走部门逻辑
						}

					} catch (NumberFormatException e) {
						result = false;
						logger.error("isPostOrLevelFunction多人多部门多单位匹配失败，param1=" + Arrays.toString(tempParam1.toArray()) + ",param2="
								+ Arrays.toString(tempParam2.toArray()), e);
					} catch (BusinessException e) {
						result = false;
						logger.error("compareField多人多部门多单位匹配失败，查询岗位或职务级别错误，param1=" + Arrays.toString(tempParam1.toArray()) + ",param2="
								+ Arrays.toString(tempParam2.toArray()), e);
					}

					// 集团管理岗位、职务级别专用
					// 是否是集团标识
					String isGroup = "true";
					// 不是集团标识
					String isNotGroup = "false";
					long groupId = OrgConstants.GROUPID;
					// Members and accounts are keyed by their plain id string, so the later checks
					// test simple set containment.
					if (isMem || isAccount) {
						for (Object o : tempParam1) {
							param1Map.put(o.toString(), isNotGroup);
						}
						for (Object o : tempParam2) {
							param2Map.put(o.toString(), isNotGroup);
						}
					} else if (isDep) {
						for (Object o : tempParam1) {
							param1Map.put(o.toString(), isNotGroup);
						}
						for (Object o : tempParam2) {
							// Only entries in param2 are expanded. The suffixes "|0" and "|true"
							// add every child department as a key, while "|1" and "|false" keep
							// only the parent id. Example: "100|true" with children 101 and 102
							// gives the keys 100, 101 and 102.
							String deptIdStr = o.toString();
							String parentDeptId = deptIdStr;
							boolean isInclude = false;
							if (deptIdStr.endsWith("|1") || deptIdStr.endsWith("|0") || deptIdStr.endsWith("|true") || deptIdStr.endsWith("|false")) {

								String[] deptArr = deptIdStr.split("[|]");
								parentDeptId = deptArr[0];
								if ("0".equals(deptArr[1]) || "true".equals(deptArr[1])) {
									isInclude = true;
								}
							}
							param2Map.put(parentDeptId, isNotGroup);
							if (isInclude) {
								try {
									List<V3xOrgDepartment> depts = orgManager.getChildDepartments(Long.parseLong(parentDeptId), false);
									if (null != depts && !depts.isEmpty()) {
										for (V3xOrgDepartment v3xOrgDepartment : depts) {
											param2Map.put(v3xOrgDepartment.getId().toString(), isNotGroup);
										}
									}
								} catch (Throwable e) {
									logger.warn("", e);
								}
							}
						}
					} else if (isPost) {
						// Each post is keyed by its benchmark post id when one is returned. The
						// value is "true|id" when the post is itself that benchmark and "false|id"
						// otherwise, and a post with no benchmark is keyed by its own id with
						// "false". Two posts with the same benchmark share one key, and the later
						// one wins.
						for (Object o : tempParam1) {
							try {
								V3xOrgPost post1Group = orgManager.getBMPostByPostId(Long.parseLong(o.toString()));
								if (post1Group != null) {
									if (post1Group.getId().toString().equals(o.toString())) {
										param1Map.put(post1Group.getId().toString(), isGroup + "|" + o.toString());
									} else {
										param1Map.put(post1Group.getId().toString(), isNotGroup + "|" + o.toString());
									}
								} else {
									param1Map.put(o.toString(), isNotGroup + "|" + o.toString());
								}
							} catch (Exception e) {
								logger.error("", e);
							}
						}
						for (Object o : tempParam2) {
							try {
								V3xOrgPost post1Group = orgManager.getBMPostByPostId(Long.parseLong(o.toString()));
								if (post1Group != null) {
									if (post1Group.getId().toString().equals(o.toString())) {
										param2Map.put(post1Group.getId().toString(), isGroup + "|" + o.toString());
									} else {
										param2Map.put(post1Group.getId().toString(), isNotGroup + "|" + o.toString());
									}
								} else {
									param2Map.put(o.toString(), isNotGroup + "|" + o.toString());
								}
							} catch (Exception e) {
								logger.error("", e);
							}
						}
					} else if (isLevel) {
						// Levels are keyed by their group level id when they have one, marked
						// "false", and otherwise by their own id, marked "true" only when the
						// level belongs to the group account. A level that is not found adds no
						// key.
						for (Object o : tempParam1) {
							try {
								V3xOrgLevel level1 = orgManager.getLevelById(Long.parseLong(o.toString()));
								if (level1 != null) {
									Long groupLevelId = level1.getGroupLevelId();
									if (groupLevelId != null) {
										// 有对应集团职务级别
										param1Map.put(groupLevelId.toString(), isNotGroup + "|" + o.toString());
									} else {
										// 没有对应集团职务级别但是本身也是集团职务级别
										if (level1.getOrgAccountId() == groupId) {
											param1Map.put(o.toString(), isGroup + "|" + o.toString());
										} else {
											// 没有对应集团职务级别
											param1Map.put(o.toString(), isNotGroup + "|" + o.toString());
										}
									}
								}
							} catch (Exception e) {
								logger.error("", e);
							}
						}
						for (Object o : tempParam2) {
							try {
								V3xOrgLevel level1 = orgManager.getLevelById(Long.parseLong(o.toString()));
								if (level1 != null) {
									Long groupLevelId = level1.getGroupLevelId();
									if (groupLevelId != null) {
										// 有对应集团职务级别
										param2Map.put(groupLevelId.toString(), isNotGroup + "|" + o.toString());
									} else {
										// 没有对应集团职务级别但是本身也是集团职务级别
										if (level1.getOrgAccountId() == groupId) {
											param2Map.put(o.toString(), isGroup + "|" + o.toString());
										} else {
											// 没有对应集团职务级别
											param2Map.put(o.toString(), isNotGroup + "|" + o.toString());
										}
									}
								}
							} catch (Exception e) {
								logger.error("", e);
							}
						}
					}
					String[] value;
					String[] value2;
					// "include" requires every key of param2 to be present in param1, so param2
					// must be a subset of param1.
					if ("include".equals(operator)) {

						if (isMem || isAccount || isDep) {
							for (Map.Entry<Object, String> entry : param2Map.entrySet()) {
								Object key = entry.getKey();
								if (!param1Map.containsKey(key)) {
									result = false;
									break;
								}
							}
						} else {
							for (Map.Entry<Object, String> entry : param2Map.entrySet()) {
								Object key = entry.getKey();
								if (param1Map.containsKey(key)) {
									value = entry.getValue().split("[|]");
									value2 = param1Map.get(key).split("[|]");
									// When both entries are unit-level ("false"), the original ids
									// must also be equal. Example: posts 10 and 11 both keyed by
									// benchmark 5 do not match each other, but post 10 matches
									// benchmark 5 itself because that side carries "true".
									if (isNotGroup.equals(value[0]) && isNotGroup.equals(value2[0])) {
										if (!value[1].equals(value2[1])) {
											result = false;
											break;
										}
									}
								} else {
									result = false;
									break;
								}
							}
						}

					} else if ("in".equals(operator)) {
						// "in" runs the same test in the other direction: every key of param1 must
						// appear in param2.
						if (isMem || isAccount || isDep) {
							for (Map.Entry<Object, String> entry : param1Map.entrySet()) {
								Object key = entry.getKey();
								if (!param2Map.containsKey(key)) {
									result = false;
									break;
								}
							}
						} else {
							for (Map.Entry<Object, String> entry : param1Map.entrySet()) {
								Object key = entry.getKey();
								if (param2Map.containsKey(key)) {
									value = entry.getValue().split("[|]");
									value2 = param2Map.get(key).split("[|]");
									if (isNotGroup.equals(value[0]) && isNotGroup.equals(value2[0])) {
										if (!value[1].equals(value2[1])) {
											result = false;
											break;
										}
									}
								} else {
									result = false;
									break;
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static boolean isPostOrLevelFunction(List<Object> tempParam1, List<Object> tempParam2) {
		boolean isPostOrLevel;
		// Only the first item of the first list is looked up, and any lookup or parse failure is
		// logged and yields false.
		String idString = tempParam1.get(0).toString();
		isPostOrLevel = false;
		try {
			V3xOrgEntity entity = orgManager.getEntityAnyType(Long.parseLong(idString));
			if (null != entity) {
				if (entity instanceof V3xOrgPost || entity instanceof V3xOrgLevel) {
					isPostOrLevel = true;
				}
			}
		} catch (NumberFormatException e) {
			logger.error("isPostOrLevelFunction多人多部门多单位匹配失败，param1=" + Arrays.toString(tempParam1.toArray()) + ",param2="
					+ Arrays.toString(tempParam2.toArray()), e);
		} catch (BusinessException e) {
			logger.error("compareField多人多部门多单位匹配失败，查询岗位或职务级别错误，param1=" + Arrays.toString(tempParam1.toArray()) + ",param2="
					+ Arrays.toString(tempParam2.toArray()), e);
		}
		return isPostOrLevel;
	}

	private static List<Object> getList(Object object) {
		List<Object> result = null;
		if (object != null) {

			result = new ArrayList<Object>();
			if (object instanceof String) {
				// Blank pieces are dropped but kept pieces are not trimmed. Example: "1, 2" gives
				// ["1", " 2"], and " 2" then fails to parse as a number in the later lookups.
				String[] ids = object.toString().split(",");
				if (ids != null && ids.length > 0) {
					for (String id : ids) {
						if (id != null && !"".equals(id.trim())) {
							result.add(id);
						}
					}
				}
			} else if (object instanceof List) {
				List temp = (List) object;
				for (Object o : temp) {
					if (o != null) {
						result.add(o);
					}
				}
			} else {
				result.add(object);
			}
		}
		// Returns null only for a null argument; any non-null argument gives a list, which may be
		// empty.
		return result;
	}

	/**
	 * 日期匹配
	 * 
	 * @return
	 */
	public static boolean compareDate(String operator, Object dateObj1, Object dateObj2) {
		boolean result = true;
		// Blank means null or empty after trimming. Both blank match for "==", "=", ">=" and "<=".
		// One blank side gives true only for "!=" and "<>". The operator is not trimmed in this
		// branch.
		if (dateObj1 == null || dateObj2 == null || "".equals(dateObj1.toString().trim()) || "".equals(dateObj2.toString().trim())) {
			boolean isNull1 = false;
			boolean isNull2 = false;
			if (dateObj1 == null || "".equals(dateObj1.toString().trim())) {
				isNull1 = true;
			}

			if (dateObj2 == null || "".equals(dateObj2.toString().trim())) {
				isNull2 = true;
			}

			if (isNull1 && isNull2) {
				if ("==".equals(operator) || "=".equals(operator) || ">=".equals(operator) || "<=".equals(operator)) {
					result = true;
				} else {
					result = false;
				}
			} else if (isNull1 && !isNull2) {
				// 其他运行符全部返回false
				if ("!=".equals(operator) || "<>".equals(operator)) {
					result = true;
				} else {
					result = false;
				}
			} else if (!isNull1 && isNull2) {
				// 其他运行符全部返回false
				if ("!=".equals(operator) || "<>".equals(operator)) {
					result = true;
				} else {
					result = false;
				}
			}

		} else {

			// A value that is neither a String nor a Date becomes the epoch instant, so it
			// compares as the earliest possible time.
			Date date1 = getDateByObj(dateObj1);
			Date date2 = getDateByObj(dateObj2);

			if (operator != null) {
				operator = operator.trim();
			}

			// Comparison is by milliseconds. An operator outside the six listed leaves the result
			// true.
			long dateLong1 = date1.getTime();
			long dateLong2 = date2.getTime();
			if ("==".equals(operator) || "=".equals(operator)) {
				result = (dateLong1 == dateLong2);
			} else if ("!=".equals(operator) || "<>".equals(operator)) {
				result = (dateLong1 != dateLong2);
			} else if (">".equals(operator)) {
				result = (dateLong1 > dateLong2);
			} else if (">=".equals(operator)) {
				result = (dateLong1 >= dateLong2);
			} else if ("<".equals(operator)) {
				result = (dateLong1 < dateLong2);
			} else if ("<=".equals(operator)) {
				result = (dateLong1 <= dateLong2);
			}

		}
		return result;
	}

	/**
	 * 是否不是发起人登录单位
	 * 
	 * @param unitId
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isNotLoginAccount(String unitId) throws BusinessException {
		// Also returns true when no context exists or the start user is not found, because
		// isLoginAccount returns false in those cases.
		return !WorkFlowFunctions.isLoginAccount(unitId);
	}

	/**
	 * 是否是发起人登录单位
	 * 
	 * @param unitId
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isLoginAccount(String unitId) throws BusinessException {
		boolean result = false;
		EventDataContext context = getContext();
		if (context == null)
			return false;
		// The start user is read from the context directly, not through getUserId, and it is used
		// only to confirm that the member exists.
		String userId = context.getStartUserId();
		V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
		if (null == member)
			return false;
		String baseAccountId = context.getStartAccountId();
		// True only when the start account id in the context equals unitId as text; a null unitId
		// never matches.
		if (baseAccountId != null && baseAccountId.equals(unitId)) {
			result = true;
		}
		return result;
	}

	public static boolean isNotPost(boolean isStandardPost, boolean Post, boolean Member_Post, boolean Concurrent_Post, boolean isLoginUnit, String postId)
			throws BusinessException {
		return !WorkFlowFunctions.isPost(isStandardPost, Post, Member_Post, Concurrent_Post, isLoginUnit, postId);
	}

	/**
	 * 判断岗位，是否是发起人登录单位的岗位
	 * 
	 * @param isStandardPost
	 *            岗位是否是集团基准岗
	 * @param Post
	 *            是否是主岗
	 * @param Member_Post
	 *            是否是副岗
	 * @param Concurrent_Post
	 *            是否是兼岗
	 * @param isLoginUnit
	 *            是否是发起人登录单位
	 * @param postId
	 *            岗位ID
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isPost(boolean isStandardPost, boolean Post, boolean Member_Post, boolean Concurrent_Post, boolean isLoginUnit, String postId)
			throws BusinessException {
		// Without the login-unit option, the plain post check is used for the resolved user.
		if (!isLoginUnit) {
			return WorkFlowFunctions.isPost(isStandardPost, Post, Member_Post, Concurrent_Post, postId);
		} else {
			// 参照岗位
			boolean result = false;

			EventDataContext context = getContext();
			if (context == null)
				return false;
			String userId = WorkFlowFunctions.getUserId();
			V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
			if (null == member)
				return false;
			if (!member.getIsInternal())
				return false;

			// 发起者登录单位
			Long baseAccountId = null;
			// A start account id that is not numeric becomes null, which leads to the logged false
			// branch below.
			try {
				baseAccountId = Long.parseLong(context.getStartAccountId());
			} catch (NumberFormatException e) {
				baseAccountId = null;
			}
			if (baseAccountId != null) {
				V3xOrgPost postObj = orgManager.getPostById(Long.parseLong(postId));
				if (postObj != null) {
					V3xOrgAccount account = orgManager.getAccountById(postObj.getOrgAccountId());
					// Only posts owned by a group account are checked here. The user matches when
					// they are among the members holding that post within the start account; a
					// unit post gives false.
					if (account.isGroup()) {
						// 拿到所有包含这个岗位的人员
						List<V3xOrgMember> allPostMembers = orgManager.getMembersByPost(postObj.getId(), baseAccountId);
						if (member != null && allPostMembers != null && allPostMembers.size() > 0) {
							for (V3xOrgMember m : allPostMembers) {
								// 是否包含当前节点人员
								if (m.getId().equals(member.getId())) {
									return true;
								}
							}
						}
					} else {
						logger.info("isLevel(判断当前节点是否属于发起人登录单位职务级别)，职务级别不是集团职务级别");
					}
				}
			} else {
				logger.info("isLevel(判断当前节点是否属于发起人登录单位职务级别)，发起者登录单位的获取值为null");
			}

			return result;
		}
	}

	public static boolean isNotLevel(boolean isGroupLevel, boolean Level, boolean Concurrent_Levl, boolean isLoginUnit, String levelId)
			throws BusinessException {
		// Every false result of the five-argument isLevel becomes true.
		return !WorkFlowFunctions.isLevel(isGroupLevel, Level, Concurrent_Levl, isLoginUnit, levelId);
	}

	/**
	 * 判断是否满足某职务级别，可用于符号运算
	 * 
	 * @param operator
	 *            运算符
	 * @param Level
	 *            是否是主岗
	 * @param Concurrent_Levl
	 *            是否是兼岗
	 * @param isLoginUnit
	 *            是否发起人登录单位
	 * @param levelId
	 *            职务级别ID。用于与节点人员的职务级别进行符号比较。
	 * @return boolean 符合判断，根据运算符计算返回
	 * @throws BusinessException
	 */
	public static boolean compareLevel(String operator, boolean Level, boolean Concurrent_Levl, boolean isLoginUnit, String levelId) throws BusinessException {
		// Without the login-unit option, the member's main and concurrent levels are compared with
		// levelId through the private overload.
		if (!isLoginUnit) {
			return WorkFlowFunctions.compareLevel(operator, Level, Concurrent_Levl, levelId);
		} else {
			// 参照职务级别
			boolean result = false;

			EventDataContext context = getContext();
			if (context == null)
				return false;
			String userId = WorkFlowFunctions.getUserId();
			V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
			if (null == member)
				return false;
			if (!member.getIsInternal())
				return false;

			// 发起者登录单位
			Long baseAccountId = null;
			try {
				baseAccountId = Long.parseLong(context.getStartAccountId());
			} catch (NumberFormatException e) {
				baseAccountId = null;
			}
			if (baseAccountId != null) {
				V3xOrgLevel levelObj = orgManager.getLevelById(Long.parseLong(levelId));
				if (levelObj != null) {
					V3xOrgAccount account = orgManager.getAccountById(levelObj.getOrgAccountId());
					// Only a group level is compared. Each of the member's posts in the start
					// account that carries a level is compared with levelId, whatever its post
					// type, and the loop stops at the first true result.
					if (account.isGroup()) {
						// 从人员兼职表bm_emp_post_rel里面获取兼职级别
						@SuppressWarnings("unchecked")
						List<MemberPost> posts = orgManager.getMemberPosts(baseAccountId, member.getId());
						if (posts != null && posts.size() > 0) {
							for (MemberPost post : posts) {
								if (post.getLevelId() != null) {
									String tempLevelId = String.valueOf(post.getLevelId());
									// The member's level is the first argument, so ">>" is true
									// when the member's level ranks above levelId.
									result = compareLevel(operator, tempLevelId, levelId);
									if (result) {
										break;
									}
								}
							}
						}
					} else {
						logger.info("isLevel(判断当前节点是否属于发起人登录单位职务级别)，职务级别不是集团职务级别");
					}
				}
			} else {
				logger.info("isLevel(判断当前节点是否属于发起人登录单位职务级别)，发起者登录单位的获取值为null");
			}

			return result;
		}
	}

	/**
	 * 判断人员是否属于某职务级别，不可用于符号运算
	 * 
	 * @param operator
	 *            运算符
	 * @param Level
	 *            是否是主岗
	 * @param Concurrent_Levl
	 *            是否是兼岗
	 * @param levelId
	 *            职务级别ID。用于与节点人员的职务级别进行符号比较。
	 * @return boolean 符合判断，根据运算符计算返回
	 * @throws BusinessException
	 */
	private static boolean compareLevel(String operator, boolean Level, boolean Concurrent_Levl, String levelId) throws BusinessException {
		boolean result = false;
		if (levelId != null && levelId.length() > 0) {
			String userId = WorkFlowFunctions.getUserId();
			V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
			if (null == member)
				return false;
			if (!member.getIsInternal())
				return false;

			// 判断人员主岗位
			if (Level) {
				// The main level is tried first, and a match returns at once without looking at
				// concurrent posts.
				result = compareLevel(operator, member.getOrgLevelId().toString(), levelId);
				if (result) {
					return result;
				}
			}
			if (Concurrent_Levl) {
				// 从人员兼职表bm_emp_post_rel里面获取兼职级别
				@SuppressWarnings("unchecked")
				List<MemberPost> posts = orgManager.getMemberPosts(null, member.getId());
				if (posts != null && posts.size() > 0) {
					for (MemberPost post : posts) {
						if (post.getLevelId() != null) {
							String tempLevelId = String.valueOf(post.getLevelId());
							// Only concurrent-type posts with a level are compared, and the first
							// true result ends the loop.
							if (OrgConstants.MemberPostType.Concurrent.equals(post.getType())) {
								result = compareLevel(operator, tempLevelId, levelId);
								if (result) {
									break;
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 判断两个调岗是属于同单位的登高调岗还是平调（同单位同级岗位）、降级调岗 判断为false就是未满足条件(不包括同单位同职务级别的平调)；
	 * 
	 * @param operator
	 *            运算符号 ">>" 表示判断是否是同单位的升职调岗 "<<"表示判断是否是同单位的降级调岗 "--"表示判断是否是同单位的平调
	 * @param levelId1
	 *            A级别Id(>>中levelID1是离开以前的级别岗位,例如A是部长，B是帐号，A升职到B,则原来是部长。"<<"中，A是离开以前的级别岗位,例如L部长，l科长,l是部长，降到科长,则原来是部长)
	 * @param levelId2
	 *            B级别Id(">>"中B是坐上去以后的级别岗位.例如A是部长，B是帐号, A升职到B,则现在是帐号; "<<"中，B是降级以后设置的级别岗位,例如l部长，l科长,l是部长，降到科长,则现在是科长;"--"中，A是离开以前的级别岗位，B是变成以后的级别岗位)
	 * @return boolean true满足各种判断很条件，false表示不满足条件
	 * @throws BusinessException
	 */
	public static boolean compareLevel(String operator, Object levelId1, Object levelId2) throws BusinessException {
		// A null id on either side gives false; otherwise both ids are compared by their string
		// form.
		if (levelId1 == null) {
			return false;
		} else if (levelId2 == null) {
			return false;
		}

		String levelId1String = levelId1.toString();
		String levelId2String = levelId2.toString();

		return compareLevel(operator, levelId1String, levelId2String);
	}

	/**
	 * 判断两个调岗是属于同单位的登高调岗还是平调（同单位同级岗位）、降级调岗 判断为false就是未满足条件(不包括同单位同职务级别的平调)；
	 * 
	 * @param operator
	 *            运算符号 ">>" 表示判断是否是同单位的升职调岗 "<<"表示判断是否是同单位的降级调岗 "--"表示判断是否是同单位的平调
	 * @param levelId1
	 *            A级别Id(>>中levelID1是离开以前的级别岗位,例如A是部长，B是帐号，A升职到B,则原来是部长。"<<"中，A是离开以前的级别岗位,例如L部长，l科长,l是部长，降到科长,则原来是部长)
	 * @param levelId2
	 *            B级别Id(">>"中B是坐上去以后的级别岗位.例如A是部长，B是帐号, A升职到B,则现在是帐号; "<<"中，B是降级以后设置的级别岗位,例如l部长，l科长,l是部长，降到科长,则现在是科长;"--"中，A是离开以前的级别岗位，B是变成以后的级别岗位)
	 * @return boolean true满足各种判断很条件，false表示不满足条件
	 * @throws BusinessException
	 */
	private static boolean compareLevel(String operator, String levelId1, String levelId2) throws BusinessException {
		// A blank operator or id gives false. Ids must be numeric, because they are parsed with
		// Long.parseLong, which throws on other text.
		if (StringUtil.checkNull(operator) || StringUtil.checkNull(levelId1) || StringUtil.checkNull(levelId2)) {
			return false;
		}

		boolean result = false;// 返回结果

		boolean level1IsGroup = false;// levelId1级别是否是集团级别
		boolean level1IsToGroup = false;// levelId1级别是否转了集团级别
		boolean level2IsGroup = false;// levelId2级别是否是集团级别
		boolean level2IsToGroup = false;// levelId2级别是否转了集团级别
		boolean isAAccount = false;// levelId1和levelId2是否是同一个单位

		V3xOrgLevel levelObj1ToGroup = null;// levelId1级别对应的集团级别
		V3xOrgLevel levelObj2ToGroup = null;// levelId2级别对应的集团级别
		V3xOrgLevel levelObj1 = orgManager.getLevelById(Long.parseLong(levelId1));// levelId1对应的职务级别
		Long accountId1 = null;// levelId1级别所属单位
		Long accountId2 = null;// levelId2级别所属单位
		// 获取accountId1 accountId2 level1IsGroup level2IsGroup level1IsToGroup
		// level2IsToGroup
		if (levelObj1 != null) {
			V3xOrgAccount account = orgManager.getAccountById(levelObj1.getOrgAccountId());
			accountId1 = account.getId();
			if (account.isGroup()) {
				level1IsGroup = true;
			}
			// A level that carries a group level id is recorded as mapped to the group, and that
			// group level is loaded so its sort order can replace the unit order when the two
			// levels sit in different accounts.
			if (levelObj1.getGroupLevelId() != null) {
				level1IsToGroup = true;
				levelObj1ToGroup = orgManager.getLevelById(levelObj1.getGroupLevelId());
			}
		}

		V3xOrgLevel levelObj2 = orgManager.getLevelById(Long.parseLong(levelId2));
		if (levelObj2 != null) {
			V3xOrgAccount account = orgManager.getAccountById(levelObj2.getOrgAccountId());
			accountId2 = account.getId();
			if (account.isGroup()) {
				level2IsGroup = true;
			}
			if (levelObj2.getGroupLevelId() != null) {
				level2IsToGroup = true;
				levelObj2ToGroup = orgManager.getLevelById(levelObj2.getGroupLevelId());
			}
		}

		// If either level was not found, its account stays null, so the levels are not treated as
		// being in the same account.
		if (accountId1 != null && accountId2 != null) {
			isAAccount = accountId2.equals(accountId1);
		}

		// 处理比较
		int resultLevel = 0; // 1表示levelId1级别比levelId2级别高 2表示levelId1级别比levelId2级别低 3表示levelId1级别和levelId2级别平级
		// The rank comes from getLevelId, where a smaller number means a higher level, and a
		// missing level or number ranks lowest as Integer.MAX_VALUE.
		int level1Sort = levelObj1 != null && levelObj1.getLevelId() != null ? levelObj1.getLevelId().intValue() : Integer.MAX_VALUE;// levelId1的序号越小，级别越高，都没有序号的情况最后比较
		int level2Sort = levelObj2 != null && levelObj2.getLevelId() != null ? levelObj2.getLevelId().intValue() : Integer.MAX_VALUE;// levelId2的序号越小，级别越高，都没有序号的情况最后比较

		// 获取比较信息result(1表示A级别比B级别高 2表示A级别比B级别低 3表示A级别和B级别平级)
		if (isAAccount || level1IsGroup || level2IsGroup || level1IsToGroup || level2IsToGroup) {// 同单位，或levelId1、levelId2与集团级别有关
			if (isAAccount) {// levelId1和levelId2是同一个单位
				if (level1Sort < level2Sort) {
					resultLevel = 1;// 1表示levelId1级别比levelId2级别高
				} else if (level1Sort > level2Sort) {
					resultLevel = 2;// 2表示levelId1级别比levelId2级别低
				} else {
					resultLevel = 3;// 3表示levelId1级别和levelId2级别平级
				}
			} else {
				// Across accounts, a group level can be compared only with a level that maps to
				// the group, and the mapped side uses its group level's rank. Example: a unit
				// level mapped to group rank 2, compared with a group level of rank 4, gives 2 <
				// 4, so resultLevel is 1 and ">>" is true.
				if (level1IsGroup || level2IsGroup) {
					if (level1IsGroup) {
						if (level2IsToGroup) {
							level2Sort = levelObj2ToGroup.getLevelId() != null ? levelObj2ToGroup.getLevelId().intValue() : Integer.MAX_VALUE;// levelId2的序号越小，级别越高，都没有序号的情况最后比较
						} else {
							return false;
						}
					} else if (level2IsGroup) {
						if (level1IsToGroup) {
							level1Sort = levelObj1ToGroup.getLevelId() != null ? levelObj1ToGroup.getLevelId().intValue() : Integer.MAX_VALUE;// levelId1的序号越小，级别越高，都没有序号的情况最后比较
						} else {
							return false;
						}
					}
					if (level1Sort < level2Sort) {
						resultLevel = 1;// 1表示levelId1级别比levelId2级别高
					} else if (level1Sort > level2Sort) {
						resultLevel = 2;// 2表示levelId1级别比levelId2级别低
					} else {
						resultLevel = 3;// 3表示levelId1级别和levelId2级别平级
					}
				} else if (level1IsToGroup && level2IsToGroup) {
					level1Sort = levelObj1ToGroup.getLevelId() != null ? levelObj1ToGroup.getLevelId().intValue() : Integer.MAX_VALUE;// levelId1的序号越小，级别越高，都没有序号的情况最后比较
					level2Sort = levelObj2ToGroup.getLevelId() != null ? levelObj2ToGroup.getLevelId().intValue() : Integer.MAX_VALUE;// levelId2的序号越小，级别越高，都没有序号的情况最后比较
					if (level1Sort < level2Sort) {
						resultLevel = 1;// 1表示levelId1级别比levelId2级别高
					} else if (level1Sort > level2Sort) {
						resultLevel = 2;// 2表示levelId1级别比levelId2级别低
					} else {
						resultLevel = 3;// 3表示levelId1级别和levelId2级别平级
					}
				} else {
					return false;
				}
			}

		} else {// 不同单位且都与集团级别无关，不能比较
			return false;
		}

		// 获取符号比较运行结果
		if (">>".equals(operator) && resultLevel == 1 || "<<".equals(operator) && resultLevel == 2 || "--".equals(operator) && resultLevel == 3) {
			result = true;
		} else {
			result = false;
		}
		return result;

	}

	/**
	 * 判断是否满足某职务级别
	 * 
	 * @param isGroupLevel
	 *            是否是集团职务级别
	 * @param Level
	 *            是否是主岗
	 * @param Concurrent_Levl
	 *            是否是兼岗
	 * @param isLoginUnit
	 *            是否发起人登录单位
	 * @param levelId
	 *            职务级别ID
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isLevel(boolean isGroupLevel, boolean Level, boolean Concurrent_Levl, boolean isLoginUnit, String levelId) throws BusinessException {
		// Without the login-unit option, the four-argument isLevel decides.
		if (!isLoginUnit) {
			return WorkFlowFunctions.isLevel(isGroupLevel, Level, Concurrent_Levl, levelId);
		} else {
			boolean result = false;

			EventDataContext context = getContext();
			if (context == null)
				return false;
			String userId = WorkFlowFunctions.getUserId();
			V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
			if (null == member)
				return false;
			if (!member.getIsInternal())
				return false;

			// 发起者登录单位
			Long baseAccountId = null;
			try {
				baseAccountId = Long.parseLong(context.getStartAccountId());
			} catch (NumberFormatException e) {
				baseAccountId = null;
			}
			if (baseAccountId != null) {
				V3xOrgLevel levelObj = orgManager.getLevelById(Long.parseLong(levelId));
				if (levelObj != null) {
					V3xOrgAccount account = orgManager.getAccountById(levelObj.getOrgAccountId());
					// Only a group level is checked. The member matches when any post in the start
					// account carries a level whose group level id equals levelId, whatever its
					// post type.
					if (account.isGroup()) {
						// 从人员兼职表bm_emp_post_rel里面获取兼职级别
						@SuppressWarnings("unchecked")
						List<MemberPost> posts = orgManager.getMemberPosts(baseAccountId, member.getId());
						if (posts != null && posts.size() > 0) {
							for (MemberPost post : posts) {
								if (post.getLevelId() != null) {
									V3xOrgLevel tempLevel = orgManager.getLevelById(post.getLevelId());
									if (levelId.equals(String.valueOf(tempLevel.getGroupLevelId())))
										return true;
								}
							}
						}
					} else {
						logger.info("isLevel(判断当前节点是否属于发起人登录单位职务级别)，职务级别不是集团职务级别");
					}

				}

			} else {
				logger.info("isLevel(判断当前节点是否属于发起人登录单位职务级别)，发起者登录单位的获取值为null");
			}
			return result;
		}
	}

	/**
	 * 角色
	 * 
	 * @param roleId
	 *            角色id
	 * @param belongDept
	 *            人员所属部门
	 * @param secondPst_Dept
	 *            人员副岗部门
	 * @param concurrent_Dept
	 *            人员兼岗部门
	 * @param isLoginUnit
	 *            是否发起人登录单位
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isNotRole(String roleId, boolean belongDept, boolean secondPst_Dept, boolean concurrent_Dept, boolean isLoginUnit)
			throws BusinessException {
		// Every false result of the five-argument isRole becomes true.
		return !WorkFlowFunctions.isRole(roleId, belongDept, secondPst_Dept, concurrent_Dept, isLoginUnit);
	}

	/**
	 * 角色
	 * 
	 * @param roleId
	 *            角色id
	 * @param belongDept
	 *            人员所属部门
	 * @param secondPst_Dept
	 *            人员副岗部门
	 * @param concurrent_Dept
	 *            人员兼岗部门
	 * @param isLoginUnit
	 *            是否发起人登录单位
	 * @param formField
	 *            自定义人员输入框
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isNotRole(String roleId, boolean belongDept, boolean secondPst_Dept, boolean concurrent_Dept, boolean isLoginUnit, Object formField)
			throws BusinessException {
		// Also returns true when formField is blank, because the six-argument isRole returns false
		// in that case.
		return !WorkFlowFunctions.isRole(roleId, belongDept, secondPst_Dept, concurrent_Dept, isLoginUnit, formField);
	}

	/**
	 * 角色
	 * 
	 * @param roleId
	 *            角色id
	 * @param belongDept
	 *            人员所属部门
	 * @param secondPst_Dept
	 *            人员副岗部门
	 * @param concurrent_Dept
	 *            人员兼岗部门
	 * @param isLoginUnit
	 *            是否发起人登录单位
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isRole(String roleId, boolean belongDept, boolean secondPst_Dept, boolean concurrent_Dept, boolean isLoginUnit) throws BusinessException {

		// Without the login-unit option, the four-flag department-based role check is used.
		if (!isLoginUnit) {
			return WorkFlowFunctions.isRole(roleId, belongDept, secondPst_Dept, concurrent_Dept);
		} else {
			// 参照岗位
			boolean result = false;

			EventDataContext context = getContext();
			if (context == null)
				return false;
			String userId = WorkFlowFunctions.getUserId();

			V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
			if (null == member)
				return false;
			if (!member.getIsInternal())
				return false;

			// 发起者登录单位
			Long baseAccountId = null;
			try {
				baseAccountId = Long.parseLong(context.getStartAccountId());
			} catch (NumberFormatException e) {
				baseAccountId = null;
			}
			if (baseAccountId != null) {

				if (roleId != null && roleId.length() > 0) {
					long memberId = Long.parseLong(userId);
					// The role id is mapped relative to the start account, and membership is then
					// checked within that same account, unlike the non-login path, which checks
					// with a null account.
					String baseRoleId = orgManager.getRoleByOtherBenchmarkRole(roleId, baseAccountId);
					result = orgManager.isRole(memberId, baseAccountId, baseRoleId);
					if (result)
						return true;
				}
			} else {
				logger.info("isRole(判断当前节点是否属于发起人登录单位职务级别)，发起者登录单位的获取值为null");
			}

			return result;
		}
	}

	/**
	 * 角色
	 * 
	 * @param roleId
	 *            角色id
	 * @param belongDept
	 *            人员所属部门
	 * @param secondPst_Dept
	 *            人员副岗部门
	 * @param concurrent_Dept
	 *            人员兼岗部门
	 * @param isLoginUnit
	 *            是否发起人登录单位
	 * @param formField
	 *            自定义人员输入框
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isRole(String roleId, boolean belongDept, boolean secondPst_Dept, boolean concurrent_Dept, boolean isLoginUnit, Object formField)
			throws BusinessException {

		// The person tested is the member id held in formField, not the node user, and a null or
		// empty field returns false. The field must hold a numeric id, because Long.valueOf throws
		// on other text.
		if (formField != null && !"".equals(formField)) {
			long memberId = Long.valueOf(formField.toString());

			V3xOrgMember member = orgManager.getMemberById(memberId);
			if (null == member)
				return false;
			// On the non-login path the private role check runs for the field's member, and that
			// path does not test whether the member is internal.
			if (!isLoginUnit) {
				return WorkFlowFunctions.isRole(roleId, belongDept, secondPst_Dept, concurrent_Dept, Long.valueOf(memberId));
			} else {
				// 参照岗位
				boolean result = false;
				EventDataContext context = getContext();
				if (context == null)
					return false;

				// The internal-member test applies only on the login-unit path.
				if (!member.getIsInternal())
					return false;

				// 发起者登录单位
				Long baseAccountId = null;
				try {
					baseAccountId = Long.parseLong(context.getStartAccountId());
				} catch (NumberFormatException e) {
					baseAccountId = null;
				}
				if (baseAccountId != null) {

					if (roleId != null && roleId.length() > 0) {
						String baseRoleId = orgManager.getRoleByOtherBenchmarkRole(roleId, baseAccountId);
						result = orgManager.isRole(memberId, baseAccountId, baseRoleId);
						if (result)
							return true;
					}
				} else {
					logger.info("isRole(判断当前节点是否属于发起人登录单位职务级别)，发起者登录单位的获取值为null");
				}

				return result;
			}
		} else {
			return false;
		}

	}

	private static Date getDateByObj(Object dateObj) {
		// The epoch default is what a value that is neither a String nor a Date ends up as.
		Date date = new Date(0);
		if (dateObj instanceof String) {
			date = parseDate((String) dateObj);
		} else if (dateObj instanceof Date) {
			date = (Date) dateObj;
		}

		return date;
	}

	private static Date parseDate(String dateString) {
		Date date = null;
		if (dateString != null) {
			// Dates of 10, 13 or 16 characters are padded to 19 characters, so a bare 10-character
			// date gets " 00:00:00" and means midnight. Strings of any other length are passed on
			// unchanged.
			if (dateString.length() == 10) {
				dateString += " 00:00:00";
			} else if (dateString.length() == 13) {
				dateString += ":00:00";
			} else if (dateString.length() == 16) {
				dateString += ":00";
			}

			date = DateUtil.getByStandard19DateAndTime(dateString);
		}

		return date;
	}

	private static EventDataContext getContext() {
		// Returns the context only when the object stored under this key is an EventDataContext;
		// anything else yields null.
		Object contextObj = AppContext.getThreadContext("workflow_condition_groovy");
		if (contextObj != null && contextObj instanceof EventDataContext) {
			return (EventDataContext) contextObj;
		} else {
			return null;
		}
	}

	private static String getUserId() {
		EventDataContext context = getContext();
		// Without a context the id is empty, and callers that parse it with Long.parseLong then
		// throw NumberFormatException.
		if (context == null)
			return "";
		String userId = "";
		// The default is the session user when session user info is present in the thread context,
		// and otherwise the context's current user.
		if (null != AppContext.getThreadContext("SESSION_CONTEXT_USERINFO_KEY")) {
			userId = String.valueOf(AppContext.currentUserId());
		} else if (null != context) {
			userId = context.getCurrentUserId();
		}
		if (context != null) {
			// The condition base overrides the default: "currentNode" selects the current node
			// user, while "CurrentSender" and "start" both select the start user. Any other value
			// keeps the default chosen above.
			if ("currentNode".equals(context.getConditionBase())) {
				userId = context.getCurrentUserId();
			} else if ("CurrentSender".equals(context.getConditionBase())) {
				userId = context.getStartUserId();
			} else if ("start".equals(context.getConditionBase())) {
				userId = context.getStartUserId();
			}
		}

		return userId;
	}
}
