/*
 * Static boolean predicates that workflow branch conditions call to test the current user's unit,
 * department, post, job level, role and team membership, and to compare field values, multi-value
 * lists, dates and level order. Most membership tests resolve the user through getUserId, load the
 * member from the shared static orgManager, and return false for an unknown or non-internal
 * member. The team test and the role tests without an isLoginUnit flag skip the internal-member
 * check. Each isNot* method and exclude negates its positive twin. The overloads taking
 * isLoginUnit restrict the test to the starter's login account from the thread's EventDataContext,
 * and delegate to the plain overload when the flag is false.
 */
package com.rentedex.ctp.workflow.script;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.OrgConstants.MemberPostType;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.workflow.event.EventDataContext;
import com.rentedex.ctp.workflow.util.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkFlowFunctions {

	private static Log logger = LogFactory.getLog(WorkFlowFunctions.class);
	
	/**
	 * Shared by every predicate. It is set once in the static block below.
	 */
	private static OrgManager orgManager;
	
	static
    {
        // The lookup happens when the class is initialised, so the "orgManager" bean must be
        // registered in AppContext before any predicate here is first called.
        orgManager = (OrgManager)AppContext.getBean("orgManager");
    }
	
	/**
	 * 判断当前用户是否属于某一单位<br/>
	 * 1、Account为true时，所属单位匹配则为true<br/>
     * 2、Concurrent_Acunt为true时，兼职单位匹配则为true<br/>
	 * @param Account
	 * @param Concurrent_Acunt
	 * @param unitId
	 * @return
	 */
	public static boolean isAccount(boolean Account,boolean Concurrent_Acunt,String unitId) throws BusinessException{
		// A null or empty unitId gives false whatever the flags are.
		if(unitId != null && unitId.length() > 0){
            // getUserId can return "" or a null id from the context; Long.parseLong then throws
            // NumberFormatException, and this method does not catch it.
            String userId = getUserId();
            V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
            if(member == null) {
                return false;
            }
            if(!member.getIsInternal()) {
            	return false;
            }
            // Ids are compared as text, so unitId must be the plain decimal form of the account
            // id: "123" matches account 123, but " 123" does not.
            String ownerAccountId = String.valueOf(member.getOrgAccountId());
            if(Account){
                if(unitId.equals(ownerAccountId)){
                    return true;
                }
            }
            
            if(Concurrent_Acunt){
                // Only entries whose type is Concurrent are examined. The member's own account is
                // handled by the Account branch above, so with both flags false the result is
                // always false.
                List<MemberPost> posts = orgManager.getMemberPosts(null, member.getId());
                if(posts != null && posts.size() > 0){
                    for(MemberPost post:posts){
                        if(OrgConstants.MemberPostType.Concurrent.equals(post.getType())){
                        	String accountId = String.valueOf(post.getOrgAccountId());
                            boolean result = unitId.equals(accountId);
                            if(result){
                                return true;
                            }
                        }
                    }
                }
            }
        }
		return false;
	}

	/**
	 * 判断当前用户是否不属于某一单位
	 * @param Account
	 * @param Concurrent_Acunt
	 * @param unitId
	 * @return
	 */
	public static boolean isNotAccount(boolean Account, boolean Concurrent_Acunt,String unitId) throws BusinessException {
		logger.info("分支匹配：是否不属于某一单位");
		// isAccount returns false for an empty unitId or an unknown or non-internal member, so
		// this returns true in those cases as well.
		return !isAccount(Account,Concurrent_Acunt,unitId);
	}
	
	/**
	 * departmentIdstr is a comma list of id|flag pairs. For example, "10|true,20|false" checks
	 * department 10 together with its child departments, and department 20 alone. The three flags
	 * choose which of the member's assignments count: main, second or concurrent. A null string
	 * gives false.
	 */
	public static boolean isDep(boolean belongDept, boolean SecondPst_Dept, boolean Concurrent_Dept, String departmentIdstr) throws BusinessException{		
		logger.info("分支匹配 belongDept:" + belongDept);
		logger.info("分支匹配 SecondPst_Dept:" + SecondPst_Dept);
		logger.info("分支匹配 Concurrent_Dept:" + Concurrent_Dept);
		logger.info("分支匹配 departmentIdstr:" + departmentIdstr);
		
		if(departmentIdstr != null){
			String[] departmentIds = departmentIdstr.split(",");
			if(departmentIds != null){
				String userId = getUserId();
				long memberId = Long.parseLong(userId);
				V3xOrgMember member = orgManager.getMemberById(memberId);
				if(member == null) {
					return false;
				}
				if(!member.getIsInternal()) {
	            	return false;
	            }
				List<Long> depIdListIncludeChild = new ArrayList<Long>();
                List<Long> depIdListNotIncludeChild = new ArrayList<Long>();
                for(String depIdString : departmentIds){
                	// split takes a regular expression, so the pipe is written as a character
                	// class. Entries without a second part are skipped silently. temp[0] must
                	// parse as a long, or NumberFormatException escapes.
                	String[] temp = depIdString.split("[|]");
                	if(temp != null && temp.length >= 2 && temp[1] != null){
                		// Only the exact text "true", after trimming, includes child departments.
                		// Any other flag, such as "1" or "TRUE", puts the id in the group without
                		// children.
                		if("true".equals(temp[1].trim())){
                			depIdListIncludeChild.add(Long.parseLong(temp[0]));
                		}else{
                			depIdListNotIncludeChild.add(Long.parseLong(temp[0]));
                		}
                	}
                }
                
                List<String> memberPostTypes = new ArrayList<String>();
	            if(belongDept){
	                memberPostTypes.add(OrgConstants.MemberPostType.Main.toString());
	            }
	            
	            if(SecondPst_Dept){
	                memberPostTypes.add(OrgConstants.MemberPostType.Second.toString());
	            }
	            
	            if(Concurrent_Dept){
	                memberPostTypes.add(OrgConstants.MemberPostType.Concurrent.toString());
	            }
	            
	            // If no flag is set, an empty list goes to isInDepartment. If all three are set,
	            // null goes instead of the full list.
	            if(memberPostTypes.size() == 3){
	                memberPostTypes = null;
	            }
	            
                boolean resultIncludeChild = false;
                boolean resultNotIncludeChild = false;
                // Each group is queried only when it is non-empty, and the last argument tells
                // isInDepartment whether children count. A hit in either group is enough.
                if(depIdListIncludeChild.size() > 0){
                    resultIncludeChild = orgManager.isInDepartment(memberId, memberPostTypes, depIdListIncludeChild, true);
                }
                if(depIdListNotIncludeChild.size() > 0){
                    resultNotIncludeChild = orgManager.isInDepartment(memberId, memberPostTypes, depIdListNotIncludeChild, false);
                }

                if(resultIncludeChild || resultNotIncludeChild){
                    return true;
                }
			}
		}
		return false;
	}
	
	/**
	 * 判断当前用户是否不属于某一部门
	 * @param belongDept
	 * @param SecondPst_Dept
	 * @param Concurrent_Dept
	 * @param departmentId
	 * @return
	 */
	public static boolean isNotDep(boolean belongDept, boolean SecondPst_Dept, boolean Concurrent_Dept, String departmentId) throws BusinessException {
		logger.info("分支匹配：是否不属于某一部门");
		// isDep gives false for a null department string or an unknown member, so this gives true
		// for them.
		return !isDep(belongDept,SecondPst_Dept,Concurrent_Dept,departmentId);
	}
	
	/**
	 * postId is one numeric post id. Main, second and concurrent assignments are selected by Post,
	 * Member_Post and Concurrent_Post. A null or empty postId gives false.
	 */
	public static boolean isPost(boolean isStandardPost,boolean Post, boolean Member_Post, boolean Concurrent_Post,String postId) throws BusinessException {
		logger.info("分支匹配 是否是集团基准岗isStandardPost:" + isStandardPost);
		
		//当前登录人是否属于此岗位
        boolean result = false;
        
		if(postId != null && postId.length() > 0){
			
			String userId = getUserId();
			long memberId = Long.parseLong(userId);
			V3xOrgMember member = orgManager.getMemberById(memberId);
			if(member == null) {
				return false;
			}
			if(!member.getIsInternal()) {
            	return false;
            }
			
			List<MemberPostType> postTypes = new ArrayList<MemberPostType>();
			
			if(Post){
                postTypes.add(MemberPostType.Main);
            }
			
            if(Member_Post){
                postTypes.add(MemberPostType.Second);
            }
            
            if(Concurrent_Post){
                postTypes.add(MemberPostType.Concurrent);
            }

            // A non-numeric postId throws NumberFormatException from here. This happens after the
            // member checks, so an unknown member still returns false first.
            long postIdLong = Long.parseLong(postId);
            // With no flag set the list is empty and result stays false, so isNotPost returns
            // true.
            if(postTypes != null && postTypes.size() > 0){
                // The number of selected types picks the OrgManager.isPost overload: one type, two
                // types, or the overload with no type when all three are selected.
                if(postTypes.size() == 1){
                	//主岗或者副岗或者兼职
                    result = orgManager.isPost(memberId, postIdLong, postTypes.get(0));
                } else if(postTypes.size() == 2){
                	//主副，或者主兼或者副兼
                    result = orgManager.isPost(memberId, postIdLong, postTypes.get(0), postTypes.get(1));
                } else if(postTypes.size() == 3){
                	//主副兼
                    postTypes = null;                    
                    result = orgManager.isPost(memberId, postIdLong);
                }
            }
		}
		return result;
	}

	/**
	 * 判断当前用户是否不属于某一岗位
	 * @param Post
	 * @param Member_Post
	 * @param Concurrent_Post
	 * @param postId
	 * @return
	 */
	public static boolean isNotPost(boolean isStandardPost,boolean Post, boolean Member_Post, boolean Concurrent_Post,String postId) throws BusinessException {
		logger.info("分支匹配：是否不是某一岗位");
		return !isPost(isStandardPost,Post,Member_Post,Concurrent_Post,postId);
	}
	
	/**
	 * The isGroupLevel argument is overwritten at once. It becomes true only when levelId names a
	 * level whose account is a group account, so the value the caller passes has no effect. For a
	 * group level, the member's level is mapped to its group level before comparing. Otherwise the
	 * level ids are compared directly.
	 */
	public static boolean isLevel(boolean isGroupLevel,boolean Level, boolean Concurrent_Levl, String levelId)throws BusinessException {
		if(levelId != null && levelId.length() > 0){
			isGroupLevel = false;
			String userId = getUserId();	    		
    		// An unknown levelId leaves isGroupLevel false, and the plain id comparison follows.
    		V3xOrgLevel levelObj = orgManager.getLevelById(Long.parseLong(levelId));
    		if(levelObj != null){
    			V3xOrgAccount account = orgManager.getAccountById(levelObj.getOrgAccountId());
    			if(account.isGroup()){
    				isGroupLevel = true;
    			}
    		}
			
    		V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
    		if(member == null) {
    			return false;
    		}
    		if(!member.getIsInternal()) {
            	return false;
            }
			// Example: levelId "500" is a group level and the member's level 42 has groupLevelId
			// 500, so the Level branch returns true. In the non-group case, "42" must equal
			// levelId exactly.
			V3xOrgLevel level = orgManager.getLevelById(member.getOrgLevelId());
        	String currentLevelId = String.valueOf(member.getOrgLevelId());
            if(Level){
            	if(isGroupLevel){
            		if(levelId.equals(String.valueOf(level.getGroupLevelId()))){
            			return true;
            		}
            	}else{
            		if(levelId.equals(currentLevelId)){
                		return true;
                	}
            	}
            }
        	
        	// Only concurrent posts that carry a level are examined. In the group case each post's
        	// level is fetched and its group level id is compared, so a level without a group
        	// level never matches there.
        	if(Concurrent_Levl){
        		List<MemberPost> posts = orgManager.getMemberPosts(null, member.getId());
        		if(posts != null && posts.size() > 0){
                    for(MemberPost post:posts){
                    	if(post.getLevelId() == null){
                    		continue;
                    	}
                    	String temp = String.valueOf(post.getLevelId());
                        if(OrgConstants.MemberPostType.Concurrent.equals(post.getType())){
                        	if(isGroupLevel){
        	            		V3xOrgLevel tempLevel = orgManager.getLevelById(post.getLevelId());
                        		if(levelId.equals(String.valueOf(tempLevel.getGroupLevelId()))){
                        			return true;
                        		}
        	            	}else{
        	            		if(levelId.equals(temp)){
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

	/**
	 * 判断当前用户是否不是某一职务级别
	 * @return
	 */
	public static boolean isNotLevel(boolean isGroupLevel,boolean Level, boolean Concurrent_Levl, String levelId) throws BusinessException {
		logger.info("分支匹配：是否不是某一职务级别");
		return !isLevel(isGroupLevel,Level,Concurrent_Levl,levelId);
	}
	
	
	/**
	 * Passes null as the account and never loads the member, so a non-internal or unknown user id
	 * goes straight to OrgManager.isRole.
	 */
	public static boolean isRole(String roleId) throws BusinessException{
		if(roleId != null && roleId.length() > 0){
		    String userId = getUserId();
			long memberId = Long.parseLong(userId);
			
            boolean result = orgManager.isRole(memberId, null, roleId);
            if(result){
                return true;
            }
		}
		return false;
	}
	
    /**
     * Uses the same dispatch by number of types as isPost. One, two or three selected types pick
     * the matching OrgManager.isRole overload, always with a null account. With no type selected,
     * result stays false.
     */
    public static boolean isRole(String roleId, boolean belongDept, boolean secondPst_Dept,boolean concurrent_Dept) throws BusinessException {
        logger.info("所属部门：" + belongDept);
        logger.info("副岗部门：" + secondPst_Dept);
        logger.info("兼职部门：" + concurrent_Dept);
        
        boolean result = false;
        if(Strings.isNotBlank(roleId)){
            String userId = getUserId();
            long memberId = Long.parseLong(userId);
            V3xOrgMember member = orgManager.getMemberById(memberId);
            if(member == null){
                return false;
            }

            List<MemberPostType> postTypes = new ArrayList<MemberPostType>();
            if(belongDept){
                postTypes.add(MemberPostType.Main);
            }
            
            if(secondPst_Dept){
                postTypes.add(MemberPostType.Second);
            }
            
            if(concurrent_Dept){
                postTypes.add(MemberPostType.Concurrent);
            }
            
            if(postTypes != null && postTypes.size() > 0){
                Long baseAccountId = null;
                if(postTypes.size() == 1){
                	//主岗或者副岗或者兼职
                    result = orgManager.isRole(memberId, baseAccountId, roleId, postTypes.get(0));
                } else if(postTypes.size() == 2){
                	//主副，或者主兼或者副兼
                    
                    result = orgManager.isRole(memberId, baseAccountId, roleId, postTypes.get(0), postTypes.get(1));
                } else if(postTypes.size() == 3){
                	//主副兼
                    postTypes = null;
                    
                    result = orgManager.isRole(memberId, baseAccountId, roleId);
                }
            }
        }
        return result;
    }
    
    /**
	 * 判断当前用户是否不属于某一人员角色
	 * @param roleId
	 * @return
	 * @throws BusinessException
	 */
    public static boolean isNotRole(String roleId, boolean belongDept, boolean secondPst_Dept,boolean concurrent_Dept) throws BusinessException {
		return !isRole(roleId,belongDept,secondPst_Dept,concurrent_Dept);
	}

    /**
	 * 判断当前用户是否不属于某一人员角色
	 * @param roleId
	 * @return
	 * @throws BusinessException
	 */
    public static boolean isNotRole(String roleId) throws BusinessException {
		return !isRole(roleId);
	}
	
	/**
	 * @param type 
	 *        <li>Team:表示组
	 *        <li>field 或者 FormFieldField:表示表单字段的值
	 *        <li>text 或者 FormFieldConst:表示表单的固定常量
	 * @param values 
	 *        <li>type是Team：组的id
	 *        <li>其他type：要判断的值与需要包含的值。
	 * @return
	 * @throws BusinessException
	 */
	public static boolean include(String type,String... values) throws BusinessException{		
		logger.info("分支匹配include：typeValue:" + type);
		boolean result = false;
		// Null or empty values give false for every type, so exclude then gives true.
		if(values != null && values.length > 0){
			// The type name is matched without regard to case. For Team, values are team ids. The
			// loop returns on the first team whose member list contains the current user. A
			// non-numeric team id throws NumberFormatException.
			if("Team".equalsIgnoreCase(type)){
				String userId = getUserId();
				Long memberId = Long.parseLong(userId);
				V3xOrgMember member1 = orgManager.getMemberById(memberId);
				if(member1 == null) {
					return false;
				}
				for(String teamId : values){
					List<V3xOrgMember> memberList = orgManager.getMembersByTeam(Long.parseLong(teamId));
					if(memberList != null && memberList.size() > 0){
		    			for(V3xOrgMember member:memberList){
		    				if(memberId.equals(member.getId())){
		    					result = true;
		    					break;
		    				}
		    			}
	    			}
					if(result){
						return result;
					}
				}
			}else if("text".equalsIgnoreCase(type) || "FormFieldConst".equalsIgnoreCase(type)){
				// Substring test ignoring case: true when values[0] contains values[1], with null
				// counted as "". A null or empty second value therefore always matches, and ("Head
				// Office", "office") is true. The lowercased strings are written back into the
				// caller's array. Fewer than two values give false.
				if(values != null && values.length >= 2){
					if(values[0] == null){
						values[0] = "";
					}else{
						values[0] = values[0].toLowerCase();
					}
					if(values[1] == null){
						values[1] = "";
					}else{
						values[1] = values[1].toLowerCase();
					}
					if(values[0].indexOf(values[1]) > -1){
						result = true;
					}
				}
			}else if("field".equalsIgnoreCase(type) || "FormFieldField".equalsIgnoreCase(type)){
				// The field types follow the same substring rule as the constant types. Any other
				// type name leaves result false.
				if(values != null && values.length >= 2){
					if(values[0] == null){
						values[0] = "";
					}else{
						values[0] = values[0].toLowerCase();
					}
					if(values[1] == null){
						values[1] = "";
					}else{
						values[1] = values[1].toLowerCase();
					}
					if(values[0].indexOf(values[1]) > -1){
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 返回不包含
	 * @param type 值的类型，同include
	 * @param values
	 * @return
	 * @throws BusinessException
	 */
	public static boolean exclude(String type,String... values) throws BusinessException {
		logger.info("分支匹配：是否不包含哪些值");
		return !include(type,values);
	}
	
	/**
	 * With isGroup set, both values are read as post or level ids and matched through their group
	 * counterparts: the post from getBMPostByPostId, or the level's group level. Without it, or
	 * when either side is null or "", the plain three-argument comparison decides.
	 */
	public static boolean compareField(String operator,Object param1,Object param2,boolean isGroup) {
		boolean result = false;
		operator = operator.trim();
		if(isGroup){
			//将岗位或者职务级别根据集团相互转换一下进行判断
			if(param1 == null || param2 == null || "".equals(param1) || "".equals(param2)){
				return compareField(operator,param1,param2);
			}
			Long param1Long = null;
			Long param2Long = null;
			try {
				param1Long = Long.parseLong(param1.toString());
				param2Long = Long.parseLong(param2.toString());
				// param1 is tried as a post first. It is tried as a level only when no post has
				// that id. When it is neither, the plain comparison decides.
				V3xOrgPost post1 = orgManager.getPostById(param1Long);
                Long groupIdLong = OrgConstants.GROUPID; 
                long groupId = groupIdLong.longValue();
				if(post1 != null){
					V3xOrgPost post2 = orgManager.getPostById(param2Long);
					if(post2 != null){
						if(post1.getId().equals(post2.getId())){
							//所选的就是当前岗位
							result = true;
						}else{
							// Each post is replaced by its getBMPostByPostId counterpart when one
							// exists. Example: param1 is post 11, whose counterpart is 7, and
							// param2 is 7 itself. Since 7 equals its own counterpart, the
							// counterparts are compared, 7 == 7, and the result is true. When
							// neither side is its own counterpart, the raw ids decide.
							V3xOrgPost post1Group = orgManager.getBMPostByPostId(param1Long);
							V3xOrgPost post2Group = orgManager.getBMPostByPostId(param2Long);
							long postId1 = post1.getId();
							long postId2 = post2.getId();
							if(post1Group != null){
								postId1 = post1Group.getId();
							}
							if(post2Group != null){
								postId2 = post2Group.getId();
							}
							if(param1Long.longValue() == postId1 || param2Long.longValue() == postId2){
								if(postId1 == postId2){
									result = true;
								}else{
									result = false;
								}
							}else{
								result = param1Long.longValue() == param2Long.longValue();
							}
						}
					}else{
						result = false;
					}
					
					// Only "!=" and "<>" negate. Any other operator text is treated as equality.
					if("!=".equals(operator) || "<>".equals(operator)){
						result = !result;
					}
				}else{
					// Levels are compared by group level id when either side has one, and by raw
					// id otherwise. Example: level 30 with groupLevelId 5 against level 5, which
					// has none, gives groupId1 = 5 and groupId2 = 5, so the result is true. A
					// missing param2 level gives false before any negation.
					V3xOrgLevel level1 = orgManager.getLevelById(param1Long);
					if(level1 != null){
						V3xOrgLevel level2 = orgManager.getLevelById(param2Long);
						long groupId1 = level1.getId();
						
						if(level2 != null){
							long groupId2 = level2.getId();
							boolean is1Group = false;
							boolean is2Group = false;
							if(level1.getGroupLevelId() != null){
								is1Group = true;
								groupId1 = level1.getGroupLevelId();
							}
							if(level2.getGroupLevelId() != null){
								is2Group = true;
								groupId2 = level2.getGroupLevelId();
							}
							if(is1Group || is2Group){
								if(is1Group || is2Group){
									result = groupId1 == groupId2;
								}else if(level2.getOrgAccountId().longValue() == groupId
										&& (level1.getGroupLevelId() != null && (level1.getGroupLevelId().longValue() == level2.getId().longValue()))){
									result = true;
								}
							}else{
								result = param1Long.longValue() == param2Long.longValue();
							}
							
						}else{
							result = false;
						}
						
						if("!=".equals(operator) || "<>".equals(operator)){
							result = !result;
						}
					}else{
						result = compareField(operator,param1,param2);
					}
				}
			} catch (NumberFormatException e) {
				result = false;
				logger.error("compareField匹配失败，param1=" + param1 + ",param2=" + param2,e);
			} catch (BusinessException e) {
				logger.error("compareField匹配失败，查询岗位或者职务级别错误，param1=" + param1 + ",param2=" + param2,e);
			}
		}else{
			result = compareField(operator,param1,param2);
		}
		return result;
	}
	
	/**
	 * 比较两个参数的值，可以是分支条件中已经定义好的字符串，也可以是流程表单里面相对应的值
	 * @param operator 操作符:包含：==、=、!=、<>
	 * @param param1 参数一的值
	 * @param param2 参数二的值
	 * @return 是否匹配
	 */
	public static boolean compareField(String operator,Object param1,Object param2){
		// Empty means null or the empty string, and a non-String object is never treated as empty.
		// Two empty sides match only "==" or "=". One empty side matches only "!=" or "<>".
		boolean result = true;
		operator = operator.trim();
		if(param1 == null || param2 == null || "".equals(param1) || "".equals(param2)){
			boolean isNull1 = false;
			boolean isNull2 = false;
			if(param1 == null || "".equals(param1)){
				isNull1 = true;
			}
			if(param2 == null || "".equals(param2)){
				isNull2 = true;
			}
			if(isNull1 && isNull2){
				if("==".equals(operator) || "=".equals(operator)){
					result = true;
				}else{
					result = false;
				}
			}else{
				if("!=".equals(operator) || "<>".equals(operator)){
					result = true;
				}else{
					result = false;
				}
			}
		}else{
			String param1Value = param1.toString();
	        String param2Value = param2.toString();
	        // A colon in param2 marks an enumerated value. Only the text after the first colon is
	        // compared with param1, so param1 "2" and param2 "sex:2" are equal.
	        int index = param2Value.indexOf(":");
	        if(index > -1){
	            //枚举
	            String enumValue = param2Value.substring(index + 1);
	            result = enumValue.equals(param1Value);
	            if("!=".equals(operator) || "<>".equals(operator)){
					result = !result;
				}
	        } else {
	        	// Both lookups run for every numeric param1. A non-numeric param1 logs an error on
	        	// each call and is then compared as plain text.
	        	boolean isPostOrLevel = false;
	        	try {
	                Long unknowId = Long.parseLong(param1Value);
	                V3xOrgPost post1 = orgManager.getPostById(unknowId);
	                V3xOrgLevel level1 = orgManager.getLevelById(unknowId);
	                if (post1 != null || level1 != null) {
	                    isPostOrLevel = true;
	                }
	            } catch (NumberFormatException e) {
	                logger.error("isPostOrLevelFunction多人多部门多单位匹配失败，param1=" + param1Value + ",param2=" + param2Value,e);
	            } catch (BusinessException e) {
	            	logger.error("compareField多人多部门多单位匹配失败，查询岗位或者职务级别错误，param1=" + param1Value + ",param2=" + param2Value,e);
				}
	            
	        	// When param1 names a post or level, the group-aware overload decides, and it
	        	// applies the operator itself.
	        	if(isPostOrLevel){
	        		//岗位或者职务级别判断
	        		result = compareField(operator,param1Value,param2Value,true);
	        	}else{
	                // Plain values use exact, case-sensitive equality of their toString text.
	                result = param2Value.equals(param1Value);
	                if("!=".equals(operator) || "<>".equals(operator)){
						result = !result;
					}
	        	}
	        }
		}
		return result;
	}
	
	/**
	 * 比较多人多部门是否匹配
	 * @param operator 操作符:包含：==、!=、<>、include、in
	 * @param param1
	 * @param param2
	 * @return
	 */
	public static boolean compareMultiField(String operator,Object param1,Object param2){
		// Each side is a comma list or a List, turned into a list by getList. "==", "!=" and "<>"
		// compare elements pairwise in order. "include" requires every param2 value to occur in
		// param1. "in" requires every param1 value to occur in param2.
		boolean result = true;

		operator = operator.trim();
		// For empty sides: two empty sides match "==", "=", "include" and "in"; one empty side
		// matches only "!=" and "<>".
		if(param1 == null || param2 == null || "".equals(param1) || "".equals(param2)){
			boolean isNull1 = false;
			boolean isNull2 = false;
			if(param1 == null || "".equals(param1)){
				isNull1 = true;
			}
			if(param2 == null || "".equals(param2)){
				isNull2 = true;
			}
			if(isNull1 && isNull2){
				if("==".equals(operator) || "=".equals(operator)){
					result = true;
				}else if("include".equals(operator) || "in".equals(operator)){
					result = true;
				}else{
					result = false;
				}
			}else{
				if("include".equals(operator)){
					result = false;
				}else if("in".equals(operator)){
					result = false;
				}else if("!=".equals(operator) || "<>".equals(operator)){
					result = true;
				}else{
					result = false;
				}
			}
		}else{
			result = true;
			List<Object> tempParam1 = null;
			List<Object> tempParam2 = null;
			
			tempParam1 = getList(param1);
			tempParam2 = getList(param2);
			
			if("==".equals(operator) || "!=".equals(operator)
					|| "<>".equals(operator)) {
				if(tempParam1 == null && tempParam2 == null){
					result = true;
				} else if(tempParam1 != null && tempParam2 != null){
					// Lists must have the same length and match in order, so "1,2" against "2,1"
					// is not equal. Lists that are both empty compare equal.
					if(tempParam1.size() == tempParam2.size()){
						// Only the first element of param1 decides whether every pair goes through
						// the group-aware comparison.
						boolean isPostOrLevel = isPostOrLevelFunction(tempParam1, tempParam2);
						//循环比较每个值
						int len = tempParam1.size();
						for(int i = 0; i < len; i++){
							Object p1 = tempParam1.get(i);
							Object p2 = tempParam2.get(i);
							boolean temp = false;
							
							if (isPostOrLevel) {
								temp = compareField("==", p1, p2, true);
							} else {
								temp = compareField("==", p1, p2);
							}
							
							if(!temp){
								result = false;
								break;
							}
						}
					}else{
						result = false;
					}
				}else{
					result = false;
				}
				
				if("!=".equals(operator) || "<>".equals(operator)){
					result = !result;
				}
			} else if("include".equals(operator) || "in".equals(operator)) {
				if(tempParam1 == null && tempParam2 == null){
					result = true;
				}else if(tempParam1 != null && tempParam2 != null){
					// The kind of every element on both sides is decided from the first element of
					// param1 alone, trying member, post, level, account and department in that
					// order, so a mixed list is treated as that one kind. If the first element is
					// not a number or its lookup fails, result is false; if it matches none of
					// these, both maps stay empty and include and in leave result true.
					String idString = tempParam1.get(0).toString();
					boolean isPost = false;
					boolean isLevel = false;
					boolean isAccount = false;
					boolean isDep = false;//包含部门子部门
					boolean isMem = false;
					
					Map<Object,String> param1Map = new HashMap<Object,String>();
					Map<Object,String> param2Map = new HashMap<Object,String>();
					try {
		                Long unknowId = Long.parseLong(idString);
		                
		                // All five lookups run for the first id, even when an earlier one already
		                // found something.
		                V3xOrgMember member1 = orgManager.getMemberById(unknowId);
		                V3xOrgPost post1 = orgManager.getPostById(unknowId);
		                V3xOrgLevel level1 = orgManager.getLevelById(unknowId);
		                V3xOrgAccount account1 = orgManager.getAccountById(unknowId);
		                V3xOrgDepartment dep1 = orgManager.getDepartmentById(unknowId);
		                if(member1 != null){
	                		isMem = true;
	                	}else if(post1 != null){
		                	isPost = true;
		                }else if (level1 != null) {
		                    isLevel = true;
		                }else if(account1 != null){
		                	isAccount = true;
		                }else if(dep1 != null){
		                	isDep = true;
		                }
		            } catch (NumberFormatException e) {
		            	result = false;
		            	logger.error("isPostOrLevelFunction多人多部门多单位匹配失败，param1=" + Arrays.toString(tempParam1.toArray()) + ",param2=" + Arrays.toString(tempParam2.toArray()),e);
		            } catch (BusinessException e) {
		            	result = false;
		            	logger.error("compareField多人多部门多单位匹配失败，查询岗位或者职务级别错误，param1=" + Arrays.toString(tempParam1.toArray()) + ",param2=" + Arrays.toString(tempParam2.toArray()),e);
					}
		                
		            // Map keys hold the id used for matching. For posts and levels, values hold
		            // "flag|original id", where the flag tells whether the id is itself the group
		            // counterpart.
		            String isGroup = "true";
		            String isNotGroup = "false";
		            
		            long groupId = OrgConstants.GROUPID.longValue();
		            
	                // Members and accounts are matched by their own id text, and param1 entries
	                // are used exactly as given.
	                if(isMem || isAccount){
	                	for(Object o : tempParam1){
	                		param1Map.put(o.toString(), isNotGroup);
	                	}
	                	for(Object o : tempParam2){
	                		param2Map.put(o.toString(), isNotGroup);
	                	}
	                }else if(isDep){
	                	for(Object o : tempParam1){
	                		param1Map.put(o.toString(), isNotGroup);
	                	}
	                	for(Object o : tempParam2){
	                		String deptIdStr = o.toString();
	                		String parentDeptId = deptIdStr;
	                		boolean isInclude = false;
	                		// A param2 department may end in "|0", which adds its child
	                		// departments from getChildDepartments as extra keys, or in "|1",
	                		// which adds the department alone. Example: "8|0" with child 9 gives
	                		// keys 8 and 9. With "include", param1 must then hold both 8 and 9.
	                		// With "in", a param1 of 9 alone matches.
	                		if(deptIdStr.endsWith("|1") || deptIdStr.endsWith("|0")){ 
		                		 String[] deptArr = deptIdStr.split("[|]");
		                		 parentDeptId = deptArr[0];
		                		 if("0".equals(deptArr[1])){
		                			 isInclude = true;
		                		 }
	                		}
	                		param2Map.put(parentDeptId, isNotGroup);
	                		if(isInclude){
	                			try {
	                				List<V3xOrgDepartment> depts = orgManager.getChildDepartments(Long.parseLong(parentDeptId), false);
		                			if(depts != null && !depts.isEmpty()){
		                				for(V3xOrgDepartment v3xOrgDepartment : depts){
			                				param2Map.put(v3xOrgDepartment.getId().toString(), isNotGroup);
		                				}
		                			}
		                		}catch (Throwable e) {
		                			logger.warn("", e);
		                		}
	                		}
	                	}
	                }else if (isPost){
	                	// Posts are keyed by their getBMPostByPostId counterpart when one exists,
	                	// so posts sharing a counterpart land on one key and the later one
	                	// replaces the earlier. Ids that fail to parse or load are logged and left
	                	// out of the map.
	                	for(Object o : tempParam1){
	                		try {
		                		V3xOrgPost post1Group = orgManager.getBMPostByPostId(Long.parseLong(o.toString()));
		                		if(post1Group != null){
		                			if(post1Group.getId().toString().equals(o.toString())){
		                				param1Map.put(post1Group.getId().toString(), isGroup + "|" + o.toString());
		                			}else{
		                				param1Map.put(post1Group.getId().toString(), isNotGroup + "|" + o.toString());
		                			}
		                		}else{
		                			param1Map.put(o.toString(), isNotGroup + "|" + o.toString());
		                		}
	                		}catch (Exception e) {
	                			logger.error("",e);
							}
	                	}
	                	for(Object o : tempParam2){
	                		try {
		                		V3xOrgPost post1Group = orgManager.getBMPostByPostId(Long.parseLong(o.toString()));
		                		if(post1Group != null){
		                			if(post1Group.getId().toString().equals(o.toString())){
		                				param2Map.put(post1Group.getId().toString(), isGroup + "|" + o.toString());
		                			}else{
		                				param2Map.put(post1Group.getId().toString(), isNotGroup + "|" + o.toString());
		                			}
		                		}else{
		                			param2Map.put(o.toString(), isNotGroup + "|" + o.toString());
		                		}
	                		}catch (Exception e) {
	                			logger.error("",e);
							}
	                	}
	                }else if(isLevel){
	                	// A level with a group level is keyed by that group level id and flagged
	                	// false. A level without one keeps its own id, flagged true only when its
	                	// account id equals OrgConstants.GROUPID. Levels that are not found are
	                	// left out.
	                	for(Object o : tempParam1){
	                		try {
		                		V3xOrgLevel level1 = orgManager.getLevelById(Long.parseLong(o.toString()));
		                		if(level1 != null){
		                			Long groupLevelId = level1.getGroupLevelId();
		                    		if(groupLevelId != null){
		                    			param1Map.put(groupLevelId.toString(), isNotGroup + "|" + o.toString());
		                    		}else{
		                    			if(level1.getOrgAccountId().longValue() == groupId){
		                    				param1Map.put(o.toString(), isGroup + "|" + o.toString());
		                    			}else{
		                    				param1Map.put(o.toString(), isNotGroup + "|" + o.toString());
		                    			}
		                    		}
		                		}
	                		}catch (Exception e) {
	                			logger.error("",e);
							}
	                	}
	                	for(Object o : tempParam2){
	                		try {
		                		V3xOrgLevel level1 = orgManager.getLevelById(Long.parseLong(o.toString()));
		                		if(level1 != null){
		                			Long groupLevelId = level1.getGroupLevelId();
		                    		if(groupLevelId != null){
		                    			param2Map.put(groupLevelId.toString(), isNotGroup + "|" + o.toString());
		                    		}else{
		                    			if(level1.getOrgAccountId().longValue() == groupId){
		                    				param2Map.put(o.toString(), isGroup + "|" + o.toString());
		                    			}else{
		                    				param2Map.put(o.toString(), isNotGroup + "|" + o.toString());
		                    			}
		                    		}
		                		}
	                		}catch (Exception e) {
	                			logger.error("",e);
							}
	                	}
	                }
	                
	                if("include".equals(operator)){
	        			if(isMem || isAccount || isDep){
	        				//人员、单位和部门判断
		                	
		                	Map.Entry<Object,String> entry;
		                	for (Iterator<Entry<Object, String>> entries = param2Map.entrySet().iterator(); entries.hasNext(); ) {
		        			    entry = entries.next();
		        			    Object key = entry.getKey();
		        			    // Every param2 key must appear in param1. Missing keys return
		        			    // false at once.
		        			    if(!param1Map.containsKey(key)){
		        			    	result = false; 
		        			    	return result;
		        			    }
		        			}
	        			}else{
	        				//兼容岗位、职务级别匹配替换
	        				Map.Entry<Object, String> entry;
	        				String[] value;
	        				// A key found on both sides is enough when either side is the
	        				// counterpart itself. When both flags are false, the original ids must
	        				// also be equal. Example: posts 11 and 12 both mapping to 7 do not
	        				// match each other, but post 7 matches post 11.
	        				for(Iterator<Entry<Object, String>> iterator = param2Map.entrySet().iterator(); iterator.hasNext(); ){
	        					entry = iterator.next();
	        					Object key = entry.getKey();
	        					value = entry.getValue().split("[|]");
	        					if(!param1Map.containsKey(key)){
	        						result = false;
	        						break;
	        					}else{
	        						String[] value2 = param1Map.get(key).split("[|]");
	        						if(isNotGroup.equals(value[0]) && isNotGroup.equals(value2[0])){
	        							if(!value[1].equals(value2[1])){
		        							result = false;
		        							break;
	        							}
	        						}
	        					}
	        				}
	        			}
	                }else if("in".equals(operator)){
	        			// Mirrors "include" with the two sides swapped: every param1 key must
	        			// appear in param2.
	        			if(isMem || isAccount || isDep){
	        				//人员、单位和部门判断
		                	
		                	Map.Entry<Object,String> entry;
		                	for (Iterator<Entry<Object, String>> entries = param1Map.entrySet().iterator(); entries.hasNext(); ) {
		        			    entry = entries.next();
		        			    Object key = entry.getKey();
		        			    if(!param2Map.containsKey(key)){
		        			    	result = false; 
		        			    	return result;
		        			    }
		        			}
	        			}else{
	        				//兼容岗位、职务级别匹配替换
	        				Map.Entry<Object, String> entry;
	        				String[] value;
	        				for(Iterator<Entry<Object, String>> iterator = param1Map.entrySet().iterator(); iterator.hasNext(); ){
	        					entry = iterator.next();
	        					Object key = entry.getKey();
	        					value = entry.getValue().split("[|]");
	        					if(!param2Map.containsKey(key)){
	        						result = false;
	        						break;
	        					}else{
	        						String[] value2 = param2Map.get(key).split("[|]");
	        						if(isNotGroup.equals(value[0]) && isNotGroup.equals(value2[0])){
	        							if(!value[1].equals(value2[1])){
		        							result = false;
		        							break;
	        							}
	        						}
	        					}
	        				}
	        			}
	                }
				}else{
					//一侧为空，一侧不为空
					if("include".equals(operator)){
						result = false;
					}else if("in".equals(operator)){
						result = false;
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Decides from the first element of tempParam1 alone, looking for a post before a level. A
	 * non-numeric element or a failed lookup is logged and gives false. tempParam1 must be
	 * non-empty. tempParam2 appears only in the log messages.
	 */
	private static boolean isPostOrLevelFunction(List<Object> tempParam1,
			List<Object> tempParam2) {
		String idString = tempParam1.get(0).toString();
		
		boolean isPostOrLevel = false;
		try {
			V3xOrgPost post1 = orgManager.getPostById(Long.parseLong(idString));
			if (post1 == null) {
				V3xOrgLevel level1 = orgManager.getLevelById(Long.parseLong(idString));
				if (level1 != null) {
					isPostOrLevel = true;
				}
			} else {
				isPostOrLevel = true;
			}
		} catch (NumberFormatException e) {
			logger.error("isPostOrLevelFunction多人多部门多单位匹配失败，param1=" + Arrays.toString(tempParam1.toArray()) + ",param2=" + Arrays.toString(tempParam2.toArray()),e);
		} catch (BusinessException e) {
			logger.error("compareField多人多部门多单位匹配失败，查询岗位或者职务级别错误，param1=" + Arrays.toString(tempParam1.toArray()) + ",param2=" + Arrays.toString(tempParam2.toArray()),e);
		}
		
		return isPostOrLevel;
	}
	
	/**
	 * 将逗号分隔的字符串转换成List，或者将Object转换成List
	 * @param object
	 * @return
	 */
	private static List<Object> getList(Object object){
		// null gives null. A String is split on commas and blank parts are dropped, but the kept
		// parts are not trimmed: "1, 2,,3" gives "1", " 2" and "3". null elements are dropped from
		// a List. Any other object becomes a one-element list.
		List<Object> result = null;
		if(object != null){
			result = new ArrayList<Object>();
			if(object instanceof String){
				String[] ids = object.toString().split(",");
				if(ids != null && ids.length > 0){
					for(String id:ids){//过滤掉空值
						if(id != null && !"".equals(id.trim())){
							result.add(id);
						}
					}
				}
			}else if(object instanceof List){
				List temp = (List)object;
				for(Object o : temp){//过滤掉空值
					if(o != null){
						result.add(o);
					}
				}
			}else{
				result.add(object);
			}
		}
		return result;
	}

	/**
	 * 比较两个日期之间的值，可以是分支条件中已经定义好的日期字符串，也可以是流程表单里面相对应的值
	 * @param operator 操作符:包含：==、=、!=、<>、<、>、<=、>=
	 * @param dateObj1 参数一的值
	 * @param dateObj2 参数二的值
	 * @return 是否匹配
	 */
	public static boolean compareDate(String operator,Object dateObj1,Object dateObj2){
		boolean result = true;
		// Empty means null or blank after trimming. Two empty sides match "==", "=", ">=" and
		// "<="; one empty side matches only "!=" and "<>".
		if(dateObj1 == null || dateObj2 == null || "".equals(dateObj1.toString().trim()) || "".equals(dateObj2.toString().trim())){
			boolean isNull1 = false;
			boolean isNull2 = false;
			if(dateObj1 == null || "".equals(dateObj1.toString().trim())){
				isNull1 = true;
			}
			if(dateObj2 == null || "".equals(dateObj2.toString().trim())){
				isNull2 = true;
			}
			if(isNull1 && isNull2){
				if("==".equals(operator) || "=".equals(operator) || ">=".equals(operator) || "<=".equals(operator)){
					result = true;
				}else{
					result = false;
				}
			}else{
				if("!=".equals(operator) || "<>".equals(operator)){
					result = true;
				}else{
					result = false;
				}
			}
		}else{
			
			// A String is parsed by parseDate and a Date is used as is. Any other object becomes
			// the epoch, new Date(0).
			Date date1 = getDateByObj(dateObj1);
			Date date2 = getDateByObj(dateObj2);
			
			if(operator != null){
				operator = operator.trim();
			}
			
			long dateLong1 = date1.getTime();
			long dateLong2 = date2.getTime();

			// Dates are compared as millisecond values. An operator outside the listed set leaves
			// result true.
			if("==".equals(operator) || "=".equals(operator)){
				result = dateLong1 == dateLong2;
			}else if("!=".equals(operator) || "<>".equals(operator)){
				result = dateLong1 != dateLong2;
			}else if(">".equals(operator)){
				result = dateLong1 > dateLong2;
			}else if(">=".equals(operator)){
				result = dateLong1 >= dateLong2;
			}else if("<".equals(operator)){
				result = dateLong1 < dateLong2;
			}else if("<=".equals(operator)){
				result = dateLong1 <= dateLong2;
			}
		}
		return result;
	}
	
	/**
	 * 判断发起者登录单位是否不是某一单位
	 * @param unitId 单位ID
	 * @return
	 */
	public static boolean isNotLoginAccount(String unitId) throws BusinessException {
		return !isLoginAccount(unitId);
	}
	
	/**
	 * 判断发起者登录单位是否是某一单位
	 * @param unitId 单位ID
	 * @return
	 */
	public static boolean isLoginAccount(String unitId) throws BusinessException {
		// The member lookup only decides whether the test runs: an unknown or non-internal member
		// gives false.
		boolean result = false;
		EventDataContext context = getContext();
		
		String userId = getUserId();
		V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
		if(member == null) {
			return false;
		}
		if(!member.getIsInternal()) {
        	return false;
        }
		String baseAccountId = context.getStartAccountId();
		// The starter's login account id is compared with unitId as text, so both must have the
		// same decimal form.
		if(baseAccountId != null && baseAccountId.equals(unitId)){
			result = true;
		}
		return result;
	}
	
	/**
	 * 判断当前用户是否不属于发起者登录单位的某一岗位
	 * @param isStandardPost
	 * @param Post
	 * @param Member_Post
	 * @param Concurrent_Post
	 * @param isLoginUnit
	 * @param postId
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isNotPost(boolean isStandardPost,boolean Post, boolean Member_Post, boolean Concurrent_Post,boolean isLoginUnit,String postId) throws BusinessException {
		return !isPost(isStandardPost,Post,Member_Post,Concurrent_Post,isLoginUnit,postId);
	}
	
	/**
	 * 判断当前用户是否属于发起者登录单位的某一岗位
	 * @param Post
	 * @param Member_Post
	 * @param Concurrent_Post
	 * @param isLoginUnit
	 * @param postId
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isPost(boolean isStandardPost,boolean Post, boolean Member_Post, boolean Concurrent_Post,boolean isLoginUnit,String postId) throws BusinessException {
		// When isLoginUnit is true, the post-type flags are not consulted. Only a post owned by a
		// group account is tested, by listing that post's members within the starter's login
		// account. A post of a non-group account gives false.
		if(!isLoginUnit){
			return isPost(isStandardPost,Post,Member_Post,Concurrent_Post,postId);
		}
		boolean result = false;
		EventDataContext context = getContext();
		String userId = getUserId();
		V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
		if(member == null) {
			return false;
		}
		if(!member.getIsInternal()) {
        	return false;
        }
		Long baseAccountId = null;
		try {
			// A missing or non-numeric start account id is caught and treated as null, so the
			// method logs and returns false.
			baseAccountId = Long.parseLong(context.getStartAccountId());
		} catch (NumberFormatException e) {
			baseAccountId = null;
		}
		if(baseAccountId != null){
			V3xOrgPost postObj = orgManager.getPostById(Long.parseLong(postId));
			if(postObj != null){
				V3xOrgAccount account = orgManager.getAccountById(postObj.getOrgAccountId());
				if(account.isGroup()){
					List<V3xOrgMember> allPostMembers = orgManager.getMembersByPost(postObj.getId(), baseAccountId);
					if(member != null && (allPostMembers != null) &&(!allPostMembers.isEmpty())){
						for(V3xOrgMember m : allPostMembers){
							if(m.getId().equals(member.getId())){
								return true;
							}
						}
					}
				}else{
					logger.info("isLevel(判断当前节点是否属于发起人登录单位职务级别)，职务级别不是集团职务级别");
				}
			}
		}else{
			logger.info("isLevel(判断当前节点是否属于发起人登录单位职务级别)，发起者登录单位的获取值为null");
		}
		return result;
	}
	
	/**
	 * 判断当前用户是否不属于发起者登录单位的某一职务级别
	 * @param Level
	 * @param Concurrent_Levl
	 * @param isLoginUnit
	 * @param levelId
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isNotLevel(boolean isGroupLevel,boolean Level, boolean Concurrent_Levl, boolean isLoginUnit, String levelId) throws BusinessException {
		return !isLevel(isGroupLevel,Level, Concurrent_Levl, isLoginUnit, levelId);
	}
	
	/**
	 * 比较当前用户的职务级别与某一职务级别
	 * @param operator
	 * @param Level
	 * @param Concurrent_Levl
	 * @param isLoginUnit
	 * @param levelId
	 * @return
	 * @throws BusinessException
	 */
	public static boolean compareLevel(String operator, boolean Level, boolean Concurrent_Levl, boolean isLoginUnit, String levelId) throws BusinessException{
		// When isLoginUnit is true, Level and Concurrent_Levl are not consulted. The level must
		// belong to a group account. Each post the member holds in the starter's login account
		// that carries a level is compared with the ordering overload, and the first match returns
		// true.
		if(!isLoginUnit){
			return compareLevel(operator, Level, Concurrent_Levl,levelId);
		}
		boolean result = false;
		
		EventDataContext context = getContext();
		
		String userId = getUserId();
		V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
		if(member == null) {
			return false;
		}
		if(!member.getIsInternal()) {
        	return false;
        }
		Long baseAccountId = null;
		try {
			baseAccountId = Long.parseLong(context.getStartAccountId());
		} catch (NumberFormatException e) {
			baseAccountId = null;
		}
		
		if(baseAccountId != null){
			V3xOrgLevel levelObj = orgManager.getLevelById(Long.parseLong(levelId));
			if(levelObj != null){
				V3xOrgAccount account = orgManager.getAccountById(levelObj.getOrgAccountId());
				if(account.isGroup()){
					List<MemberPost> posts = orgManager.getMemberPosts(baseAccountId, member.getId());
	        		if(posts != null && posts.size() > 0){
	                    for(MemberPost post:posts){
	                    	if(post.getLevelId() != null){
	                    		String tempLevelId = String.valueOf(post.getLevelId());
		                        result = compareLevel(operator,tempLevelId,levelId);
		                        if(result){
		                            return result;
		                        }
	                    	}
	                    }
	                }
				}else{
					logger.info("isLevel(判断当前节点是否属于发起人登录单位职务级别)，职务级别不是集团职务级别");
				}
			}
		}else{
			logger.info("isLevel(判断当前节点是否属于发起人登录单位职务级别)，发起者登录单位的获取值为null");
		}
		
		return result;
	}
	
	/**
	 * 比较当前用户的职务级别与某一职务级别
	 * @param operator
	 * @param Level
	 * @param Concurrent_Levl
	 * @param levelId
	 * @return
	 * @throws BusinessException
	 */
	private static boolean compareLevel(String operator, boolean Level, boolean Concurrent_Levl, String levelId) throws BusinessException {
		// The main level is compared first when Level is set. After that, each concurrent post's
		// level is compared when Concurrent_Levl is set. The first comparison that holds returns
		// true.
		boolean result = false;
		if(levelId != null && levelId.length() > 0){
			String userId = getUserId();
			V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
			if(member == null) {
				return false;
			}
			if(!member.getIsInternal()) {
	        	return false;
	        }
            if(Level){
            	result = compareLevel(operator, member.getOrgLevelId().toString(), levelId);
            	if(result){
                    return result;
                }
            }
        	
        	if(Concurrent_Levl){
        		List<MemberPost> posts = orgManager.getMemberPosts(null, member.getId());
        		if(posts != null && posts.size() > 0){
                    for(MemberPost post:posts){
                    	if(post.getLevelId() != null){
                    		String tempLevelId = String.valueOf(post.getLevelId());
	                        if(OrgConstants.MemberPostType.Concurrent.equals(post.getType())){
	                            result = compareLevel(operator,tempLevelId,levelId);
	                            if(result){
	                                return result;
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
	 * 按序号比较职务级别
	 * @param operator
	 * @param levelId1
	 * @param levelId2
	 * @return
	 * @throws BusinessException
	 */
	public static boolean compareLevel(String operator, Object levelId1, Object levelId2) throws BusinessException{
		// A null on either side gives false. Otherwise both are compared by their toString text.
		if(levelId1 == null){
			return false;
		}
		if(levelId2 == null){
			return false;
		}

		String levelId1String = levelId1.toString();
		String levelId2String = levelId2.toString();
		return compareLevel(operator, levelId1String, levelId2String);
	}
	
	/**
	 * A null operator or level id gives false. Each level's account decides whether it is a group
	 * level, and its groupLevelId, when present, loads the group level that is used when the two
	 * accounts differ.
	 */
	private static boolean compareLevel(String operator, String levelId1, String levelId2) throws BusinessException{
		if(StringUtil.checkNull(operator) || StringUtil.checkNull(levelId1) || StringUtil.checkNull(levelId2)){
			return false;
		}
		
		boolean result = false;
		
		boolean level1IsGroup = false;
		boolean level1IsToGroup = false;
		boolean level2IsGroup = false;
		boolean level2IsToGroup = false;
		boolean isAAccount = false;
		V3xOrgLevel levelObj1ToGroup = null;
		V3xOrgLevel levelObj2ToGroup = null;
		
		V3xOrgLevel levelObj1 = orgManager.getLevelById(Long.parseLong(levelId1));
		Long accountId1 = null;
		Long accountId2 = null;
		if(levelObj1 != null){
			V3xOrgAccount account = orgManager.getAccountById(levelObj1.getOrgAccountId());
			accountId1 = account.getId();
			if(account.isGroup()){
				level1IsGroup = true;
			}
			
			if(levelObj1.getGroupLevelId() != null){
				level1IsToGroup = true;
				levelObj1ToGroup = orgManager.getLevelById(levelObj1.getGroupLevelId());
			}
		}
		
		V3xOrgLevel levelObj2 = orgManager.getLevelById(Long.parseLong(levelId2));
		if(levelObj2 != null){
			V3xOrgAccount account = orgManager.getAccountById(levelObj2.getOrgAccountId());
			accountId2 = account.getId();
			if(account.isGroup()){
				level2IsGroup = true;
			}
			
			if(levelObj2.getGroupLevelId() != null){
				level2IsToGroup = true;
				levelObj2ToGroup = orgManager.getLevelById(levelObj2.getGroupLevelId());
			}
		}
		
		if(accountId1 != null && accountId2 != null){
			isAAccount = accountId2.equals(accountId1);
		}
		
		int resultLevel = 0;
		
		// If either level is not found, the result is false, even though both lookups have already
		// run.
		if(levelObj1 == null || levelObj2 == null){
			return false;
		}
		
		// The ordering number comes from getLevelId, and a missing value counts as
		// Integer.MAX_VALUE, which sorts after every real number.
		int level1Sort = levelObj1.getLevelId() != null ? levelObj1.getLevelId().intValue() : Integer.MAX_VALUE;
		int level2Sort = levelObj2.getLevelId() != null ? levelObj2.getLevelId().intValue() : Integer.MAX_VALUE;
		
		if(isAAccount || level1IsGroup || level2IsGroup || level1IsToGroup || level2IsToGroup){
			// Levels of the same account compare their own numbers. Example: numbers 2 and 5 give
			// resultLevel 1.
			if(isAAccount){
				if(level1Sort < level2Sort){
					resultLevel = 1;
				}else if(level1Sort > level2Sort){
					resultLevel = 2;
				}else{
					resultLevel = 3;
				}
			}else{
				// A group level against a level of another account uses that level's group level
				// number, and gives false when it has none.
				if(level1IsGroup || level2IsGroup){
					if(level1IsGroup){
						if(level2IsToGroup){
							level2Sort = levelObj2ToGroup.getLevelId() != null ? levelObj2ToGroup.getLevelId().intValue() : Integer.MAX_VALUE;
						}else{
							return false;
						}
					}else if(level2IsGroup){
						if(level1IsToGroup){
							level1Sort = levelObj1ToGroup.getLevelId() != null ? levelObj1ToGroup.getLevelId().intValue() : Integer.MAX_VALUE;
						}else{
							return false;
						}
					}
					if(level1Sort < level2Sort){
						resultLevel = 1;
					}else if(level1Sort > level2Sort){
						resultLevel = 2;
					}else{
						resultLevel = 3;
					}
				}else if(level1IsToGroup && level2IsToGroup){
					level1Sort = levelObj1ToGroup.getLevelId() != null ? levelObj1ToGroup.getLevelId().intValue() : Integer.MAX_VALUE;
					level2Sort = levelObj2ToGroup.getLevelId() != null ? levelObj2ToGroup.getLevelId().intValue() : Integer.MAX_VALUE;
					if(level1Sort < level2Sort){
						resultLevel = 1;
					}else if(level1Sort > level2Sort){
						resultLevel = 2;
					}else{
						resultLevel = 3;
					}
				}else{
					return false;
				}
			}
		}else{
			return false;
		}
		
		// resultLevel 1 means level1's number is smaller, 2 larger, 3 equal. ">>" needs 1, "<<"
		// needs 2, "--" needs 3, and any other operator gives false.
		if(">>".equals(operator) && resultLevel == 1){
			//level1 小于 level2
			result = true;
		}else if("<<".equals(operator) && resultLevel == 2){
			//level1 大于 level2
			result = true;
		}else if("--".equals(operator) && resultLevel == 3){
			//level1 等于 level2
			result = true;
		}else{
			result = false;
		}
		
		return result;
	}
	 
	 /**
	 * 判断当前用户是否是某一职务级别
	 * @param Level
	 * @param Concurrent_Levl
	 * @param isLoginUnit
	 * @param levelId
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isLevel(boolean isGroupLevel,boolean Level, boolean Concurrent_Levl, boolean isLoginUnit, String levelId) throws BusinessException{
		// When isLoginUnit is true, isGroupLevel, Level and Concurrent_Levl are not consulted.
		// Only a level of a group account is tested: the level of each post the member holds in
		// the starter's login account is mapped to its group level id and compared with levelId as
		// text.
		if(!isLoginUnit){
			return isLevel(isGroupLevel,Level,Concurrent_Levl,levelId);
		}
        boolean result = false;

		EventDataContext context = getContext();
		
		String userId = getUserId();
		V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
		if(member == null) {
			return false;
		}
		if(!member.getIsInternal()) {
        	return false;
        }
		Long baseAccountId = null;
		try {
			baseAccountId = Long.parseLong(context.getStartAccountId());
		} catch (NumberFormatException e) {
			baseAccountId = null;
		}
	
		if(baseAccountId != null){
			V3xOrgLevel levelObj = orgManager.getLevelById(Long.parseLong(levelId));
			if(levelObj != null){
				V3xOrgAccount account = orgManager.getAccountById(levelObj.getOrgAccountId());
				if(account.isGroup()){
					List<MemberPost> posts = orgManager.getMemberPosts(baseAccountId, member.getId());
	        		if(posts != null && posts.size() > 0){
	                    for(MemberPost post:posts){
	                    	if(post.getLevelId() == null){
	                    		continue;
	                    	}
	                    	V3xOrgLevel tempLevel = orgManager.getLevelById(post.getLevelId());
	                        if(levelId.equals(String.valueOf(tempLevel.getGroupLevelId()))){
	                            return true;
	                        }
	                    }
	                }
				}else{
					logger.info("isLevel(判断当前节点是否属于发起人登录单位职务级别)，职务级别不是集团职务级别");
				}
			}
		}else{
			logger.info("isLevel(判断当前节点是否属于发起人登录单位职务级别)，发起者登录单位的获取值为null");
		}
		return result;
       
	}
	
	/**
	 * 判断当前用户是否不是某一人员角色
	 * @param roleId
	 * @param belongDept
	 * @param secondPst_Dept
	 * @param concurrent_Dept
	 * @param isLoginUnit
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isNotRole(String roleId, boolean belongDept, boolean secondPst_Dept,boolean concurrent_Dept, boolean isLoginUnit) throws BusinessException {
		return !isRole(roleId,belongDept,secondPst_Dept,concurrent_Dept,isLoginUnit);
	}
     
    /**
	 * 判断当前用户是否是某一人员角色
	 * @param roleId
	 * @param belongDept
	 * @param secondPst_Dept
	 * @param concurrent_Dept
	 * @param isLoginUnit
	 * @return
	 * @throws BusinessException
	 */
	public static boolean isRole(String roleId, boolean belongDept, boolean secondPst_Dept,boolean concurrent_Dept, boolean isLoginUnit) throws BusinessException {
		// When isLoginUnit is true, the post-type flags are not consulted. The role is checked
		// within the starter's login account, and a missing or non-numeric start account id gives
		// false.
		if(!isLoginUnit){
			return isRole(roleId,belongDept,secondPst_Dept,concurrent_Dept);
		}
		boolean result = false;
		EventDataContext context = getContext();
		String userId = getUserId();
		V3xOrgMember member = orgManager.getMemberById(Long.parseLong(userId));
		if(member == null) {
			return false;
		}
		if(!member.getIsInternal()) {
        	return false;
        }
		Long baseAccountId = null;
		try {
			baseAccountId = Long.parseLong(context.getStartAccountId());
		} catch (NumberFormatException e) {
			baseAccountId = null;
		}
		
		if(baseAccountId != null){
			if(roleId != null && roleId.length() > 0){
			    long memberId = Long.parseLong(userId);
				
	            result = orgManager.isRole(memberId, baseAccountId, roleId);
	            if(result){
	                return true;
	            }
			}
		}else{
			logger.info("isRole(判断当前节点是否属于发起人登录单位职务级别)，发起者登录单位的获取值为null");
		}
		return result;
    }
	
	private static Date getDateByObj(Object dateObj){
		Date date = new Date(0);
		if(dateObj instanceof String){
			date = parseDate((String)dateObj);
		}else if(dateObj instanceof Date){
			date = (Date)dateObj;
		}
		return date;
	}
    
	/**
	 * Pads a shorter string to the 19-character "yyyy-MM-dd HH:mm:ss" form before parsing. Length
	 * 10 gets " 00:00:00", length 13 gets ":00:00", and length 16 gets ":00". Other lengths go to
	 * DateUtil unchanged.
	 */
	private static Date parseDate(String dateString){
		Date date = null;
		if(dateString != null){
			if(dateString.length() == 10){
				dateString = dateString + " 00:00:00";
			}else if(dateString.length() == 13){
				dateString = dateString + ":00:00";
			}else if(dateString.length() == 16){
				dateString = dateString + ":00";
			}
			date = DateUtil.getByStandard19DateAndTime(dateString);
		}
		return date;
	}
	
	/**
	 * 用于获取上下文数据对象
	 * @return
	 */
	private static EventDataContext getContext(){
		// Returns the EventDataContext stored in the thread context under
		// "workflow_condition_groovy", or null when nothing is stored or the object is of another
		// type.
		Object contextObj = AppContext.getThreadContext("workflow_condition_groovy");
		if(contextObj!=null && contextObj instanceof EventDataContext){
			return (EventDataContext)contextObj;
		}
		return null;
	}
	
	/**
	 * Starts from the session user when session info is present in the thread context, and
	 * otherwise from the context's current user. The context's condition base then overrides that
	 * choice: "currentNode" picks the current user, while "CurrentSender" and "start" pick the
	 * starter. With neither session nor context, "" is returned.
	 */
	private static String getUserId(){
		EventDataContext context = getContext();
		String userId = "";
		if(AppContext.getThreadContext("SESSION_CONTEXT_USERINFO_KEY")!=null){
			userId = String.valueOf(AppContext.currentUserId());
		}else if(context!=null){
			userId = context.getCurrentUserId();
		}
		if(context != null){
            if("currentNode".equals(context.getConditionBase())){
            	userId = context.getCurrentUserId();
            }else if("CurrentSender".equals(context.getConditionBase())){
            	userId = context.getStartUserId();
            }else if("start".equals(context.getConditionBase())){
            	userId = context.getStartUserId();
            }
        }
		return userId;
	}
}
