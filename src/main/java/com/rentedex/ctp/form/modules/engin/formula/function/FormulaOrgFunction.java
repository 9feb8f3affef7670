/*
 * Resolves attributes of the logged-in user for a form formula engine: ids, codes and names of the
 * user, department, post, job level and account, localized member type and state labels, and
 * comma-joined id lists of related departments and accounts. Every public org_ method reads the
 * session through AppContext and fetches the "orgManager" or "joinOrgManagerDirect" bean on each
 * call, so no state is kept between calls. The getCurrentDept, getCurrentPost and getCurrentLevel
 * helpers switch to a concurrent post when the user is logged into an account other than their
 * home account. List results are comma-joined, and some entries carry a "|1" suffix. Absent values
 * come back as "" from some methods and as null from others.
 */
package com.rentedex.ctp.form.modules.engin.formula.function;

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
     * 获取当前用户ID
     */
    public static Object org_currentUserId(){
        // Returns the id as a String by concatenation, for example 123L becomes "123", and null
        // when no user is in the session.
        User currentUser = AppContext.getCurrentUser();
        if(currentUser == null){
            return null;
        }
        return currentUser.getId()+"";
    }
    
    /**
     * 获取当前用户的部门id
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserDepartmentId() throws BusinessException{
        // Yields "" rather than null when no department can be resolved, so formula callers see an
        // empty string.
        V3xOrgDepartment dept = getCurrentDept();
        String deptId = "";
        if(dept != null)
            deptId = dept.getId().toString();
        return deptId;
    }
    
    /**
     * Loads the member by the current user id. When the current login account differs from the
     * member's home account, the department comes from the member's concurrent post in that
     * account. Otherwise it is the home department. Returns null when the member is missing or no
     * concurrent post matches the current account.
     */
    private static V3xOrgDepartment getCurrentDept() throws BusinessException{
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        if(member == null)
            return null;
        // longValue unboxes the Long so the comparison is between primitive longs.
        if (AppContext.currentAccountId() != member.getOrgAccountId().longValue()) {
            MemberPost post = getconcurrentPost(member);
            if(post != null)
                return orgManager.getDepartmentById(post.getDepId());
            else
                return null;
        }
        return orgManager.getDepartmentById(member.getOrgDepartmentId());
    }
    
    /**
     * Reverses the concurrent post list, then takes the first post whose account equals the
     * current account, so among several matches the one listed last wins. Example: posts [A1, B1,
     * A2] with current account A become [A2, B1, A1] and A2 is returned. Returns null for a null
     * list or when nothing matches.
     */
    public static MemberPost getconcurrentPost(V3xOrgMember member) {
        List<MemberPost> concurrentPosts = member.getConcurrent_post();
        MemberPost retVal = null;
                
            // The emptiness check only guards the reverse; a null list is handled by the return
            // below.
            if(concurrentPosts!=null && !concurrentPosts.isEmpty()){
                Collections.reverse(concurrentPosts);
            }
            if(concurrentPosts == null){
                return retVal;
            }
            for(MemberPost post : concurrentPosts){
                if(post.getOrgAccountId().longValue() == AppContext.currentAccountId()){
                    retVal = post;
                    break;
                }
            }
            return retVal;
    
    }

    /**
     * 获取当前用户的岗位
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserPost() throws BusinessException{
        // Returns the post name from getCurrentPost, or "" when no post is resolved.
        V3xOrgPost post = getCurrentPost();
        String postName ="";
        if(null != post)
            postName = post.getName();
        return postName;
    }
    
    /**
     * 获取当前用户的岗位编码
     * @return
     * @throws BusinessException
     */
    public static Object org_currentUserPostCode() throws BusinessException{
        // Same resolution as the post name, but returns the post code, with "" as the fallback.
        V3xOrgPost post = getCurrentPost();
        String postCode ="";
        if(post != null)
            postCode = post.getCode();
        return postCode;
    }
    
    /**
     * 获取当前用户的岗位id
     * @return
     * @throws BusinessException
     */
    public static Object org_currentUserPostId() throws BusinessException{
        V3xOrgPost post = getCurrentPost();
        String postId ="";
        if(null != post)
            postId = post.getId().toString();
        return postId;
    }
    
    /**
     * Uses the same home-versus-concurrent account switch as getCurrentDept, but looks up the post
     * by the post id of the matching concurrent post or by the member's home post id.
     */
    private static V3xOrgPost getCurrentPost() throws BusinessException{
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        if(member == null)
            return null;
        if (AppContext.currentAccountId() != member.getOrgAccountId().longValue()) {
            MemberPost post = getconcurrentPost(member);
            if(post != null)
                return orgManager.getPostById(post.getPostId());
            else
                return null;
        }
        return orgManager.getPostById(member.getOrgPostId());
    }
    
    /**
     * 获取当前用户的职务级别
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserJobLevel() throws BusinessException{
        // Returns the job level name, or "" when getCurrentLevel finds none.
        String levelName = "";
        V3xOrgLevel level = getCurrentLevel();
        if(level != null)
            levelName = level.getName();
        return levelName;
    }
    
    public static Object org_currentUserJobLevelId() throws BusinessException{
        String levelId = "";
        V3xOrgLevel level = getCurrentLevel();
        if(level != null)
            levelId = level.getId().toString();
        return levelId;
    }
    
    /**
     * Same account switch again, this time resolving the level id of the concurrent post or of the
     * member's home level.
     */
    private static V3xOrgLevel getCurrentLevel() throws BusinessException{
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        if(member == null)
            return null;
        if (AppContext.currentAccountId() != member.getOrgAccountId().longValue()) {
            MemberPost post = getconcurrentPost(member);
            if(post != null)
                return orgManager.getLevelById(post.getLevelId());
            return null;
        }
        return orgManager.getLevelById(member.getOrgLevelId());
    }
    
    /**
     * 获取当前用户的单位
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserUnit() throws BusinessException{
        V3xOrgAccount account = getCurrentUnit();
        String accountName = "";
        if(account != null)
            accountName = account.getName();
        return accountName;
    }
    
    /**
     * 获取当前用户所属单位的编码
     * @return
     * @throws BusinessException
     */
    public static Object org_currentUserUnitCode() throws BusinessException{
        V3xOrgAccount account = getCurrentUnit();
        String accountCode = "";
        if(account != null)
            accountCode = account.getCode();
        return accountCode;
    }
    
    public static Object org_currentUserUnitId() throws BusinessException{
        V3xOrgAccount account = getCurrentUnit();
        String accountId = "";
        if(account != null)
            accountId = account.getId().toString();
        return accountId;
    }
    
    /**
     * Takes the account from the user's login account rather than the member's home account, so a
     * user logged into a concurrent account gets that account here. No member lookup is made.
     */
    private static V3xOrgAccount getCurrentUnit() throws BusinessException{
        User user = AppContext.getCurrentUser();
        if(user == null){
            return null;
        }
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        return orgManager.getAccountById(user.getLoginAccount());
    }
    
    /**
     * 获取当前用户编号
     * @return
     * @throws BusinessException
     */
    public static Object org_currentUserCode() throws BusinessException{
        // Returns null when there is no session user, but "" when the member record cannot be
        // found.
        User currentUser = AppContext.getCurrentUser();
        if(currentUser == null){
            return null;
        }
        String memberCode = "";
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(currentUser.getId());
        if(member != null)
            memberCode = member.getCode();
        return memberCode;
    }

    /**
     * 获取当前用户姓名
     * @return
     */
    public static Object org_currentUserTrueName(){
        User currentUser = AppContext.getCurrentUser();
        if(currentUser == null){
            return null;
        }
        return currentUser.getName();
    }
    
    /**
     * 获取当前登录名称
     * @return
     */
    public static Object org_currentUserLoginName(){
        User currentUser = AppContext.getCurrentUser();
        if(currentUser == null){
            return null;
        }
        return currentUser.getLoginName();
    }
    
    /**
     * 获取当前用户状态
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserState() throws BusinessException{
        String memberState = "";
        // Passes the enum label key; getCurrentOrgMeta reads the member state because the key
        // contains "state". The item's show value is then resolved through ResourceUtil.getString
        // into display text.
        CtpEnumItem memberTypeItem = getCurrentOrgMeta("org.metadata.member_state.label");
        if(memberTypeItem != null)
            memberState = ResourceUtil.getString(memberTypeItem.getShowvalue());
        return memberState;
    }
    
    /**
     * 获取当前用户类型
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserType() throws BusinessException{

        String memberType = "";
        // The key contains "type", so getCurrentOrgMeta reads the member type instead of the
        // state.
        CtpEnumItem memberTypeItem = getCurrentOrgMeta("org.metadata.member_type.label");
        if(memberTypeItem != null)
            memberType = ResourceUtil.getString(memberTypeItem.getShowvalue());
        return memberType;
    }
    
    /**
     * Fetches the organization enum beans as a map keyed by meta name, then picks one item from
     * the bean stored under metaName. The item value comes from the member type when the name
     * contains "type", from the member state when it contains "state", and is "0" otherwise.
     * Example: key "org.metadata.member_type.label" with member type 1 selects item "1" of that
     * enum.
     */
    private static CtpEnumItem getCurrentOrgMeta(String metaName) throws BusinessException{
         User user = AppContext.getCurrentUser();
         if(user == null || Strings.isBlank(metaName)){
             return null;
         }
         
         OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
         EnumManager enumManager = (EnumManager)AppContext.getBean("enumManagerNew");
         Map<String, CtpEnumBean> orgMeta = enumManager.getEnumMapByCategory(ModuleType.organization);
         String itemValue = "0";
         // "type" is tested before "state", so a name containing both reads the member type.
         if( metaName.contains("type")){
             itemValue = orgManager.getMemberById(user.getId()).getType().toString();
         }else if(metaName.contains("state")){
             itemValue = orgManager.getMemberById(user.getId()).getState().toString();
         }
         return orgMeta.get(metaName).getItem(itemValue);
     }
    
    /**
     * 获取当前用户的部门
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserDepartment() throws BusinessException{
        String deptName = "";
        V3xOrgDepartment dept = getCurrentDept();
        if(dept != null)
            deptName = dept.getName();
      return deptName;
    }
    
    /**
     * 获取当前用户所属部门的编码
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserDepartmentCode() throws BusinessException{
        
        String deptCode = "";
        V3xOrgDepartment dept = getCurrentDept();
        if(dept != null)
            deptCode = dept.getCode();
        return deptCode;
    }
    
    /**
     * 获取当前用户包含子部门的部门
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserIncludeChildDepartmentId() throws BusinessException{
        
        // Builds the user's own department id followed by all its children, for example
        // "10,11,12", and "" when no department is resolved.
        String deptStr = null;
        V3xOrgDepartment dept = getCurrentDept();
        if(dept != null)
            deptStr = getChildDepartments(dept.getId());
        else
            deptStr = "";
        return deptStr;
    }
    
    
    
    /**
     * 获取当前用户包含子单位的单位
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserIncludeChildUnitId() throws BusinessException{
        // Returns null without a session user. Otherwise it returns the login account id followed
        // by its child account ids, for example account 1 with children 2 and 3 gives "1,2,3".
        User user = AppContext.getCurrentUser();
        if(user == null){
            return null;
        }
        StringBuilder accounts = new StringBuilder();
        V3xOrgAccount account = getCurrentUnit();
        if(account != null){
            OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
            List<V3xOrgAccount> accountList = orgManager.getChildAccount(account.getId(), false);
            accounts.append(account.getId()).append(",");
            if(accountList != null){
                for(V3xOrgAccount v3xOrgAccount : accountList){
                    accounts.append(v3xOrgAccount.getId()).append(",");
                }
            }
        }
        
        // Removes the trailing comma. An empty builder means no account was found, and the method
        // returns null.
        if(accounts.length()>0){
            accounts.deleteCharAt(accounts.length()-1);
            return accounts.toString();
        }
        return null;
    }
    
    
    
    /**
     * 获取当前用户管理部门
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserManagerDepartmentId() throws BusinessException{
        // Each managed department id gets the "|1" suffix and the ids are comma-joined, for
        // example departments 10 and 20 give "10|1,20|1". Returns null when there are none.
        List<V3xOrgDepartment> deptList = getDeptsByManager();
        StringBuilder depts = new StringBuilder();
        if(deptList != null){
            for(V3xOrgDepartment dept : deptList){
                depts.append(dept.getId()).append("|1").append(",");
            }
        }
        if(depts.length()>0)
            return depts.deleteCharAt(depts.length()-1).toString();
        return null;
    }
    
    /**
     * 获取当前用户管理部门及其子部门
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserIncludeChildManagerDepartmentId() throws BusinessException{
        // Expands every managed department into itself plus its children, without the "|1" suffix.
        // The lists are concatenated without removing repeats.
        List<V3xOrgDepartment> deptList = getDeptsByManager();
        StringBuilder depts = new StringBuilder();
        if(deptList != null){
            for(V3xOrgDepartment dept : deptList){
                String childs = getChildDepartments(dept.getId());
                if(childs != null)
                    depts.append(childs).append(",");
            }
        }
        if(depts.length()>0)
            return depts.deleteCharAt(depts.length()-1).toString();
        return null;
    }
    
    /**
     * Queries departments managed by the user within the login account, or returns null without a
     * session user.
     */
    private static List<V3xOrgDepartment> getDeptsByManager() throws BusinessException{
        User user = AppContext.getCurrentUser();
        if(user == null)
            return null;
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        return orgManager.getDeptsByManager(user.getId(),user.getLoginAccount());
    }
    
    /**
     * 获取当前用户负责部门
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserLeaderDepartmentId() throws BusinessException{
        // Same output format as the managed-department variant, but built from the departments the
        // user leads.
        List<V3xOrgDepartment> deptList = getDeptsByLeader();
        StringBuilder depts = new StringBuilder();
        if(deptList != null){
            for(V3xOrgDepartment dept : deptList){
                depts.append(dept.getId()).append("|1").append(",");
            }
        }
        if(depts.length()>0)
            return depts.deleteCharAt(depts.length()-1).toString();
        
        return null;
    }
    
    /**
     * 获取当前用户负责部门及其子部门
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserIncludeChildLeaderDepartmentId() throws BusinessException{
        // Expands each led department into itself plus its children, joining the results with
        // commas and no suffix.
        List<V3xOrgDepartment> deptList = getDeptsByLeader();
        StringBuilder depts = new StringBuilder();
        if(deptList != null){
            for(V3xOrgDepartment dept : deptList){
                String childs = getChildDepartments(dept.getId());
                if(childs != null)
                    depts.append(childs).append(",");
            }
        }
        if(depts.length()>0)
            return depts.deleteCharAt(depts.length()-1).toString();
        return null;
    }
    
    /**
     * Queries departments led by the user within the login account, or returns null without a
     * session user.
     */
    private static List<V3xOrgDepartment> getDeptsByLeader() throws BusinessException{
        User user = AppContext.getCurrentUser();
        if(user == null)
            return null;
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        return orgManager.getDeptsByDeptLeader(user.getId(),user.getLoginAccount());
    }
    
    /**
     * Puts the id first and then each child id after a comma, for example 5 with children 6 and 7
     * gives "5,6,7". Children are looked up even for a null id. The method returns null only when
     * nothing was appended.
     */
    private static String getChildDepartments(Long id) throws BusinessException{
        StringBuilder deptId = new StringBuilder();
        if(id != null)
            deptId.append(id);
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        List<V3xOrgDepartment> childDepts = orgManager.getChildDepartments(id, false);
        if(childDepts != null){
            for(V3xOrgDepartment v3xOrgDepartment : childDepts){
                deptId.append(",").append(v3xOrgDepartment.getId());
            }
        }
        if(deptId.length()>0)
            return deptId.toString();
        return null;
    }
    
    /**
     * 获取当前用户兼职岗位的部门
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserDeputyPostDepartmentId() throws BusinessException{
        // Each deputy-post department id gets the "|1" suffix. The substring drops the trailing
        // comma, and the result is null when there are no deputy posts.
        StringBuilder deptId = new StringBuilder();
        List<MemberPost> second_post = getCurrentDeputyPost();
        for(MemberPost post : second_post){
            deptId.append(post.getDepId().toString()).append("|1").append(",");
        }
        if(deptId.length()>0)
            return deptId.substring(0, deptId.length()-1);
        return null;
    }
    
    /**
     * 获取当前用户兼职岗位部门及其子部门
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserIncludeChildDeputyPostDepartmentId() throws BusinessException{
        // Appends the department subtree of each deputy post, then strips the final comma with
        // substring.
        StringBuilder deptId = new StringBuilder();
        List<MemberPost> second_post = getCurrentDeputyPost();
        for(MemberPost post : second_post){
            deptId.append(getChildDepartments(post.getDepId())).append(",");
        }
        if(deptId.length()>0)
            return deptId.substring(0, deptId.length()-1);
        return null;
    }
    
    /**
     * 获取当前用户本部门及兼职部门
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserDeptAndDeputyPostDeptId() throws BusinessException{
        // Combines the home or concurrent department with the deputy-post departments. Example:
        // department 10 and deputies 20 and 30 give "10|1,20|1,30|1". The deputy method is called
        // twice, and each call recomputes the list.
        StringBuilder deptId = new StringBuilder();
        V3xOrgDepartment dept = getCurrentDept();
        if(dept != null)
            deptId.append(dept.getId()).append("|1").append(",");
        if(org_currentUserDeputyPostDepartmentId() != null)
            deptId.append(org_currentUserDeputyPostDepartmentId());
        // A trailing comma remains only when a department was found and there are no deputies.
        // With neither, the result is "".
        if(deptId.toString().endsWith(","))
        {
            return deptId.toString().substring(0,deptId.toString().length()-1);
        } else {
            return deptId.toString();
        }
    }
    
    /**
     * 获取当前用户本部门及兼职部门的所有子部门
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserIncludeChildDeptAndDeputyPostDeptId() throws BusinessException{
        // String.valueOf turns the returned Object into text. The current department subtree comes
        // first and deputy ids are added after it.
        String currDept = String.valueOf(org_currentUserIncludeChildDepartmentId());
        String deputyDept = "";
        if(org_currentUserIncludeChildDeputyPostDepartmentId() != null){
            deputyDept = String.valueOf(org_currentUserIncludeChildDeputyPostDepartmentId());
        }
        if(Strings.isBlank(deputyDept))
            return currDept;
        String[] deputyArray = deputyDept.split(",");
        StringBuilder deptId = new StringBuilder();
        deptId.append(currDept);
        // Wrapping both sides in commas matches whole entries only. Example: currDept "10,11" and
        // deputy "20,11,1" give "10,11,20,1", because ",10,11," contains ",11," but not ",1,".
        for(String one : deputyArray){
            // Deputy ids that already occur as an entry of currDept are skipped.
            if(("," + currDept + ",").indexOf("," + one + ",")<0){
                deptId.append(",").append(one);
            }
        }
        return deptId.toString();
    }
    
    
    /**
     * 获取当前用户在当前登录单位下的副岗；在兼职单位登录时，
     * 返回该单位的兼职岗位中除去作为主岗使用的那一个
     */
    public static List<MemberPost> getCurrentDeputyPost() throws BusinessException{
        // Returns the member's second posts when there are no concurrent posts or the user is in
        // the home account. Otherwise it returns the concurrent posts of the current account minus
        // the one used as the main post.
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        
        List<MemberPost> concurrentpost = member.getConcurrent_post();
        List<MemberPost> second_post = member.getSecond_post();
        
        if(concurrentpost.isEmpty()){
            return second_post;
        }else{
            if (AppContext.currentAccountId() == member.getOrgAccountId().longValue()) {
                return second_post;
            }
            List<MemberPost> resultPost = new LinkedList<MemberPost>();
            for(MemberPost post : concurrentpost){
                if(post.getOrgAccountId().longValue() == AppContext.currentAccountId()){
                    resultPost.add(post);
                }
            }
            // Reversing and then removing index 0 drops the last matching post in list order,
            // which is the same post getconcurrentPost picks as the main post. Example: matches
            // P1, P2, P3 leave [P2, P1].
            Collections.reverse(resultPost);
            if(!resultPost.isEmpty())
                resultPost.remove(0);
            return resultPost;
        }
        
    }

    /**
     * A department whose superior id equals its account id sits at top level, and that department
     * itself is returned. Otherwise its parent is returned from orgManager. Null when no current
     * department exists.
     */
    public static V3xOrgDepartment getSuperiorDept()  throws BusinessException{
        V3xOrgDepartment dept = getCurrentDept();
        if(dept != null){
            if(dept.getOrgAccountId().longValue() == dept.getSuperior().longValue())
                return dept;
            else{
                OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
                return orgManager.getParentDepartment(dept.getId());
            }
        }
        return null;
    }
    
    /**
     * 获取当前用户上级部门的id
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserSuperiorDeptId() throws BusinessException{
        // Returns the Long id itself rather than a String, and null when no superior department is
        // resolved.
        V3xOrgDepartment dept = getSuperiorDept();
        if(dept == null)
            return null;
        return dept.getId();    
    }
    
    /**
     * 获取当前用户上级部门及其子部门 用“，”分隔
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserIncludeChildSuperiorDeptId() throws BusinessException{
        // Returns the superior department id followed by its children, or null when there is no
        // superior.
        StringBuilder deptId = new StringBuilder();
        V3xOrgDepartment dept = getSuperiorDept();
        if(dept == null)
            return null;
        deptId.append(getChildDepartments(dept.getId()));
        if(deptId.length()>0)
            return deptId.toString();
        return null;
    }
    
    /**
     * 获取当前用户上级部门的名称
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserSuperiorDept() throws BusinessException{
        V3xOrgDepartment dept = getSuperiorDept();
        if(dept == null)
            return null;
        return dept.getName();
    }

    /**
     * 获取当前用户所在一级部门
     */
    public static V3xOrgDepartment getFirstDept() throws BusinessException{
        // Starts from the home or concurrent department and climbs to its top-level ancestor.
        V3xOrgDepartment dept = getCurrentDept();
        if(dept!= null)
            return findFirstDept(dept);
        return null;
    }
    
    /**
     * Recurses one getParentDepartment call per level until the superior id equals the account id.
     * A null parent ends the climb with null. Example: chain 30 to 20 to 10, where 10's superior
     * is the account, returns 10.
     */
    private static V3xOrgDepartment findFirstDept(V3xOrgDepartment dept) throws BusinessException{
        if(dept == null)
            return null;
        if(dept.getOrgAccountId().longValue() == dept.getSuperior().longValue())
            return dept;
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        
        V3xOrgDepartment result = orgManager.getParentDepartment(dept.getId());
        return findFirstDept(result);
            
    }

    /**
     * 获取当前用户所在一级部门Id
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserFirstDeptId() throws BusinessException{
        // Returns the Long id, or null when no top-level department is found.
        V3xOrgDepartment dept = getFirstDept();
        if(dept != null)
            return dept.getId();
        
        return null;
    }
    
    /**
     * 获取当前用户所在一级部门及其子部门 用 “，” 分隔
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserIncludeChildFirstDeptId() throws BusinessException{
        // Returns the top-level department id plus its children, or null when none is found.
        V3xOrgDepartment dept = getFirstDept();
        if(null != dept){
            StringBuilder deptId = new StringBuilder();
            deptId.append(getChildDepartments(dept.getId()));
            if(deptId.length()>0)
                return deptId.toString();
            return null;
        }
        
        return null;
    }
    
    /**
     * 获取当前用户所在一级部门名称
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserFirstDept() throws BusinessException{
        // Returns the top-level department name, or null when none is found.
        V3xOrgDepartment dept = getFirstDept();
        if(dept != null)
            return dept.getName();
        return null;
    }
    
    /**
     * 获取当前用户外部部门id
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserExternalDepartmentId() throws BusinessException{
        // Applies only to members flagged isVJoinExternal and reads the member's own department
        // id, with no concurrent-post switch. Returns "" otherwise.
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        V3xOrgDepartment department = null;
        if(member!=null&&member.isVJoinExternal()){
            department = orgManager.getDepartmentById(member.getOrgDepartmentId());
        }
        String departmentId = "";
        if(department != null)
            departmentId = department.getId().toString();
        return departmentId;
    }
    
    /**
     * 获取当前用户外部上级部门id
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserExternalSuperiorDepartmentId() throws BusinessException{
        // Returns the parent of an external member's department, or "" when the member is not
        // external or has no parent.
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        V3xOrgDepartment department = null;
        if(member!=null&&member.isVJoinExternal()){
            department = orgManager.getParentDepartment(member.getOrgDepartmentId());
        }
        String departmentId ="";
        if(department != null)
            departmentId = department.getId().toString();
        return departmentId;
    }
    
    /**
     * 获取当前用户管理外部部门（单位）
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserManagerExternalDepartmentId() throws BusinessException
    {
        // Lists departments where the user holds the VjoinAccountManager role, each formatted as
        // "id|1". Returns "" rather than null when there are none, unlike the internal
        // counterparts.
        JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect) AppContext.getBean("joinOrgManagerDirect");
        List<V3xOrgDepartment> deptList = joinOrgManagerDirect.getDepartmentsByVjoinManager(
                AppContext.currentUserId(),
                OrgConstants.Role_NAME.VjoinAccountManager.name());
        StringBuilder depts = new StringBuilder();
        if(deptList != null){
            for(V3xOrgDepartment dept : deptList){
                depts.append(dept.getId()).append("|1").append(",");
            }
        }
        if(depts.length()>0)
            return depts.deleteCharAt(depts.length()-1).toString();
        
        return "";
    }
    
    /**
     * 获取当前用户管理外部上级部门（单位）
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserManagerExternalSuperiorDepartmentId() throws BusinessException
    {
        // Same format as the previous method, but keyed on the VjoinUnitManager role.
        JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect) AppContext.getBean("joinOrgManagerDirect");
        List<V3xOrgDepartment> deptList = joinOrgManagerDirect.getDepartmentsByVjoinManager(
                AppContext.currentUserId(),
                OrgConstants.Role_NAME.VjoinUnitManager.name());
        StringBuilder depts = new StringBuilder();
        if(deptList != null){
            for(V3xOrgDepartment dept : deptList){
                depts.append(dept.getId()).append("|1").append(",");
            }
        }
        if(depts.length()>0)
            return depts.deleteCharAt(depts.length()-1).toString();
        
        return "";
    }

    /**
     * 获取当前用户管理外部上级部门（单位）包括子部门（单位）
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserIncludeChildManagerExternalSuperiorDepartmentId() throws BusinessException
    {
        // Expands each VjoinUnitManager department through getVjoinChildDepartments, without
        // suffixes, and returns "" when the list is empty.
        JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect) AppContext.getBean("joinOrgManagerDirect");
        List<V3xOrgDepartment> deptList = joinOrgManagerDirect.getDepartmentsByVjoinManager(
                AppContext.currentUserId(),
                OrgConstants.Role_NAME.VjoinUnitManager.name());
        StringBuilder depts = new StringBuilder();
        if(deptList != null){
            for(V3xOrgDepartment dept : deptList){
                String childs = getVjoinChildDepartments(dept.getId());
                if(childs != null)
                    depts.append(childs).append(",");
            }
        }
        if(depts.length()>0)
            return depts.deleteCharAt(depts.length()-1).toString();
        
        return "";
    }
    
    /**
     * Unlike getChildDepartments, skips the child lookup when the id is null. The ordinal of
     * ExternalType.Interconnect1 is passed as the third argument. The format is the same: id
     * first, then each child after a comma.
     */
    private static String getVjoinChildDepartments(Long id) throws BusinessException{
        StringBuilder deptId = new StringBuilder();
        if(id != null){
            deptId.append(id);
            JoinOrgManagerDirect joinOrgManagerDirect = (JoinOrgManagerDirect) AppContext.getBean("joinOrgManagerDirect");
            List<V3xOrgDepartment> childDepts = joinOrgManagerDirect.getChildDepartments(id, false, OrgConstants.ExternalType.Interconnect1.ordinal());
            if(childDepts != null){
                for(V3xOrgDepartment v3xOrgDepartment : childDepts){
                    deptId.append(",").append(v3xOrgDepartment.getId());
                }
            }
        }
        if(deptId.length()>0)
            return deptId.toString();
        return null;
    }
    
    /**
     * 获取当前用户外部部门
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserExternalDepartment() throws BusinessException{
        // Uses the same external-member check as the id variant, but returns the department name,
        // or "".
        OrgManager orgManager = (OrgManager) AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        V3xOrgDepartment department = null;
        if(member!=null&&member.isVJoinExternal()){
            department = orgManager.getDepartmentById(member.getOrgDepartmentId());
        }
        String departmentName = "";
        if(department != null)
            departmentName = department.getName();
        return departmentName;
    }
    
    /**
     * 获取当前用户外部上级部门名称
     * @return
     * @throws BusinessException 
     */
    public static Object org_currentUserExternalSuperiorDepartment() throws BusinessException{
        // Returns the name of the parent of an external member's department, or "".
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        V3xOrgDepartment department = null;
        if(member!=null&&member.isVJoinExternal()){
            department = orgManager.getParentDepartment(member.getOrgDepartmentId());
        }
        String departmentName = "";
        if(department != null)
        departmentName = department.getName();
        return departmentName;
    }
    
    
}
