/*
 * Provides static formula functions that report facts about the logged-in user from the
 * organization model. These facts include the ids, names and codes of the user's department, post,
 * job level and unit, the user's own code, names, type and state, and comma-joined id lists of
 * departments the user manages, leads or holds deputy posts in. Each function reads the current
 * user from AppContext, fetches the "orgManager" bean and turns the looked-up object into a
 * string. Department, post and level lookups share one rule: when the current account differs from
 * the member's home account, the concurrent post held in the current account supplies the id.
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
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

public class FormulaOrgFunction {
    /**
     * Returns the user id as a string by concatenating it with "", or null when no user is bound
     * to the current context.
     */
    public static Object org_currentUserId(){
        User currentUser = AppContext.getCurrentUser();
        if(currentUser == null){
            return null;
        }
        return currentUser.getId() + "";
    }

    /**
     * Returns the id of the department chosen by getCurrentDept as a string, or "" when none
     * resolves, including when the member record is not found.
     */
    public static Object org_currentUserDepartmentId() throws BusinessException{
        V3xOrgDepartment dept = getCurrentDept();
        String deptId = "";
        if(dept != null){
            deptId = dept.getId().toString();
        }
        return deptId;
    }

    /**
     * Picks the department for the account the user is currently working in. In the member's home
     * account the member's primary department is used. In any other account the department comes
     * from the concurrent post held there, and null is returned if there is no such post.
     * getCurrentPost and getCurrentLevel branch the same way.
     */
    private static V3xOrgDepartment getCurrentDept() throws BusinessException{
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        if(member==null)return null;
        if(AppContext.currentAccountId() != member.getOrgAccountId()){
            MemberPost post = getconcurrentPost(member);
            if(post != null){
                return orgManager.getDepartmentById(post.getDepId());
            }else{
                return null;
            }
        }else{
            return orgManager.getDepartmentById(member.getOrgDepartmentId());
        }
    }

    /**
     * 将当前单位的兼职岗位取得
     * @param member
     * @return
     */
    public static MemberPost getconcurrentPost(V3xOrgMember member){
        List<MemberPost> concurrentPosts = member.getConcurrent_post();
        MemberPost retVal = null;
        // Stops at the first concurrent post whose account equals the current account, so if
        // several posts share that account only the earliest in list order is returned; null when
        // none match.
        for(MemberPost post : concurrentPosts){
            if(post.getOrgAccountId() == AppContext.currentAccountId()){
                retVal = post;
                break;
            }
        }
        return retVal;
    }

    /**
     * Returns the name of the post chosen by getCurrentPost, or "" when no post resolves.
     */
    public static Object org_currentUserPost() throws BusinessException{
        V3xOrgPost post = getCurrentPost();
        String postName = "";
        if(post != null){
            postName = post.getName();
        }
        return postName;
    }

    /**
     * Same post lookup as org_currentUserPost, returning the post code instead of the name.
     */
    public static Object org_currentUserPostCode() throws BusinessException{
        V3xOrgPost post = getCurrentPost();
        String postCode = "";
        if(post != null){
            postCode = post.getCode();
        }
        return postCode;
    }

    /**
     * Same post lookup, returning the post id as a string, or "".
     */
    public static Object org_currentUserPostId() throws BusinessException{
        V3xOrgPost post = getCurrentPost();
        String postId = "";
        if(post != null){
            postId = post.getId().toString();
        }
        return postId;
    }

    /**
     * In the home account the member's primary post id is used; in another account the post id
     * comes from the concurrent post held there.
     */
    private static V3xOrgPost getCurrentPost()throws BusinessException{
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        if(member==null)return null;
        if(AppContext.currentAccountId() != member.getOrgAccountId()){
            MemberPost post = getconcurrentPost(member);
            if(post != null){
                return orgManager.getPostById(post.getPostId());
            }else{
                return null;
            }
        }else{
            return orgManager.getPostById(member.getOrgPostId());
        }
    }

    /**
     * Returns the name of the level chosen by getCurrentLevel, or "" when none resolves.
     */
    public static Object org_currentUserJobLevel() throws BusinessException{
        String levelName = "";
        V3xOrgLevel level = getCurrentLevel();
        if(level != null){
            levelName = level.getName();
        }
        return levelName;
    }

    /**
     * Same level lookup, returning the level id as a string, or "".
     */
    public static Object org_currentUserJobLevelId() throws BusinessException{
        String levelId = "";
        V3xOrgLevel level = getCurrentLevel();
        if(level != null){
            levelId = level.getId().toString();
        }
        return levelId;
    }

    /**
     * Uses the member's primary level id in the home account and the concurrent post's level id in
     * any other account.
     */
    private static V3xOrgLevel getCurrentLevel()throws BusinessException{
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        if(member==null)return null;
        if(AppContext.currentAccountId() != member.getOrgAccountId()){
            MemberPost post = getconcurrentPost(member);
            if(post != null){
                return orgManager.getLevelById(post.getLevelId());
            }else{
                return null;
            }
        }else{
            return orgManager.getLevelById(member.getOrgLevelId());
        }
    }

    /**
     * Returns the name of the user's login account, or "" when no account resolves.
     */
    public static Object org_currentUserUnit() throws BusinessException{
        V3xOrgAccount account = getCurrentUnit();
        String accountName = "";
        if(account != null){
            accountName = account.getName();
        }
        return accountName;
    }

    /**
     * Same account lookup, returning the account code.
     */
    public static Object org_currentUserUnitCode() throws BusinessException{
        V3xOrgAccount account = getCurrentUnit();
        String accountCode = "";
        if(account != null){
            accountCode = account.getCode();
        }
        return accountCode;
    }

    /**
     * Same account lookup, returning the account id as a string.
     */
    public static Object org_currentUserUnitId() throws BusinessException{
        V3xOrgAccount account = getCurrentUnit();
        String accountId = "";
        if(account != null){
            accountId = account.getId().toString();
        }
        return accountId;
    }

    /**
     * Unlike the department, post and level lookups, the unit is the session user's login account,
     * so no concurrent post search is involved.
     */
    private static V3xOrgAccount getCurrentUnit()throws BusinessException{
        User user = AppContext.getCurrentUser();
        if(user == null){
            return null;
        }
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        return orgManager.getAccountById(user.getLoginAccount());
    }

    /**
     * Returns null with no user and "" when the member record is missing; otherwise the code comes
     * from the organization member record, not from the session User.
     */
    public static Object org_currentUserCode()throws BusinessException{
        User currentUser = AppContext.getCurrentUser();
        if(currentUser == null){
            return null;
        }
        String memberCode = "";
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(currentUser.getId());
        if(member != null){
            memberCode = member.getCode();
        }
        return memberCode;
    }

    /**
     * Display name taken directly from the session User, or null with no user.
     */
    public static Object org_currentUserTrueName(){
        User currentUser = AppContext.getCurrentUser();
        if(currentUser == null){
            return null;
        }
        return currentUser.getName();
    }

    /**
     * Login name taken directly from the session User, or null with no user.
     */
    public static Object org_currentUserLoginName(){
        User currentUser = AppContext.getCurrentUser();
        if(currentUser == null){
            return null;
        }
        return currentUser.getLoginName();
    }

    /**
     * Fetches the member_state enum item for the user and returns its display value translated
     * through ResourceUtil; "" when no item is found.
     */
    public static Object org_currentUserState() throws BusinessException{
        String memberState = "";
        CtpEnumItem memberTypeItem = getCurrentOrgMeta("org.metadata.member_state.label");
        if(memberTypeItem != null){
            memberState = ResourceUtil.getString(memberTypeItem.getShowvalue());
        }
        return memberState;
    }

    /**
     * Same as org_currentUserState but for the member_type enum.
     */
    public static Object org_currentUserType() throws BusinessException{
        String memberType = "";
        CtpEnumItem memberTypeItem = getCurrentOrgMeta("org.metadata.member_type.label");
        if(memberTypeItem != null){
            memberType = ResourceUtil.getString(memberTypeItem.getShowvalue());
        }
        return memberType;
    }

    /**
     *  metaName中含type的, 表示人员类型, 含state的就是人员状态
     * @param metaName
     * @return
     * @throws BusinessException
     */
    private static CtpEnumItem getCurrentOrgMeta(String metaName) throws BusinessException{
        User user = AppContext.getCurrentUser();
        if(user == null||Strings.isBlank(metaName)){
            return null;
        }
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        EnumManager enumManager=(EnumManager)AppContext.getBean("enumManagerNew");
        Map<String, CtpEnumBean> orgMeta=enumManager.getEnumMapByCategory(ModuleType.organization);
        // The default "0" is used only when metaName contains neither "type" nor "state"; item "0"
        // of that enum is then looked up.
        String itemValue = "0";
        // "type" is tested first, so a name containing both words is treated as a type lookup.
        if(metaName.contains("type")){
            itemValue = orgManager.getMemberById(user.getId()).getType().toString();
        }else if(metaName.contains("state")){
            itemValue = orgManager.getMemberById(user.getId()).getState().toString();
        }
        // The enum bean is looked up by metaName in the organization category map, and the item is
        // keyed by the string form of the member's type or state value.
        CtpEnumItem memberTypeItem=orgMeta.get(metaName).getItem(itemValue);
        return memberTypeItem;
    }

    /**
     * Returns the name of the department from getCurrentDept, or "".
     */
    public static Object org_currentUserDepartment() throws BusinessException{
        V3xOrgDepartment dept = getCurrentDept();
        String deptName = "";
        if(dept != null){
            deptName = dept.getName();
        }
        return deptName;
    }

    /**
     * Returns the code of the department from getCurrentDept, or "".
     */
    public static Object org_currentUserDepartmentCode() throws BusinessException{
        V3xOrgDepartment dept = getCurrentDept();
        String deptCode = "";
        if(dept != null){
            deptCode = dept.getCode();
        }
        return deptCode;
    }


    /**
     * Returns the current department id followed by its child department ids, for example
     * "10,11,12"; "" when no department resolves.
     */
    public static Object org_currentUserIncludeChildDepartmentId() throws BusinessException{
        String deptStr = null;
        V3xOrgDepartment dept = getCurrentDept();
        if(dept != null){
            deptStr = getChildDepartments(dept.getId());
        }else{
            deptStr = "";
        }
        return deptStr;
    }

    /**
     * Builds a comma list of the member's home account id followed by the accounts returned by
     * getChildAccount. For example, home account 5 with children 6 and 7 gives "5,6,7".
     */
    public static Object org_currentUserIncludeChildUnitId() throws BusinessException{
        User user = AppContext.getCurrentUser();
        if(user==null){
            return null;
        }
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(user.getId());

        List<V3xOrgAccount> accountList = orgManager.getChildAccount(member.getOrgAccountId(), false);
        StringBuilder accounts = new StringBuilder();
        // The home account id is appended before any child, so the builder always holds at least
        // one entry ending in a comma.
        accounts.append(member.getOrgAccountId()).append(",");
        if(accountList != null){
            for (V3xOrgAccount v3xOrgAccount : accountList) {
                accounts.append(v3xOrgAccount.getId()).append(",");
            }
        }
        if(accounts.length() > 0){
            // Drops the trailing comma left by the last append.
            accounts.deleteCharAt(accounts.length() - 1);
            return accounts.toString();
        }else{
            return null;
        }

    }

    /**
     * Each department the user manages is written as its id plus "|1", and the entries are joined
     * by commas. Departments 3 and 8 give "3|1,8|1"; null when there is no user or no department.
     */
    public static Object org_currentUserManagerDepartmentId() throws BusinessException{
        List<V3xOrgDepartment> deptList = getDeptsByManager();
        StringBuilder depts = new StringBuilder();
        if(deptList != null){
            for (V3xOrgDepartment dept : deptList) {
                depts.append(dept.getId()).append("|1").append(",");
            }
        }
        if(depts.length() > 0){
            return depts.deleteCharAt(depts.length() - 1).toString();
        }else{
            return null;
        }
    }

    /**
     * For each managed department, appends that department and its children from
     * getChildDepartments, joining the groups with commas. Managing 3 (child 4) and 8 gives
     * "3,4,8". No "|1" suffix is added here; null when nothing was appended.
     */
    public static Object org_currentUserIncludeChildManagerDepartmentId() throws BusinessException{
        List<V3xOrgDepartment> deptList = getDeptsByManager();
        StringBuilder depts = new StringBuilder();
        if(deptList != null){
            for (V3xOrgDepartment dept : deptList) {
                String childs = getChildDepartments(dept.getId());
                if(childs != null){
                    depts.append(childs).append(",");
                }
            }
        }
        if(depts.length() > 0){
            return depts.deleteCharAt(depts.length() - 1).toString();
        }else{
            return null;
        }
    }

    /**
     * Asks orgManager for departments managed by the user within the user's login account; null
     * when no user is bound.
     */
    private static List<V3xOrgDepartment> getDeptsByManager() throws BusinessException{
        User user = AppContext.getCurrentUser();
        if(user == null){
            return null;
        }
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        return orgManager.getDeptsByManager(user.getId(), user.getLoginAccount());
    }

    /**
     * Same format as org_currentUserManagerDepartmentId, for example "3|1,8|1", but over
     * departments the user leads.
     */
    public static Object org_currentUserLeaderDepartmentId() throws BusinessException{
        List<V3xOrgDepartment> deptList = getDeptsByLeader();
        StringBuilder depts = new StringBuilder();
        if(deptList != null){
            for (V3xOrgDepartment dept : deptList) {
                depts.append(dept.getId()).append("|1").append(",");
            }
        }
        if(depts.length() > 0){
            return depts.deleteCharAt(depts.length() - 1).toString();
        }else{
            return null;
        }
    }

    /**
     * Same expansion as the manager variant, listing each led department plus its children,
     * comma-joined.
     */
    public static Object org_currentUserIncludeChildLeaderDepartmentId() throws BusinessException{
        List<V3xOrgDepartment> deptList = getDeptsByLeader();
        StringBuilder depts = new StringBuilder();
        if(deptList != null){
            for (V3xOrgDepartment dept : deptList) {
                String childs = getChildDepartments(dept.getId());
                if(childs != null){
                    depts.append(childs).append(",");
                }
            }
        }
        if(depts.length() > 0){
            return depts.deleteCharAt(depts.length() - 1).toString();
        }else{
            return null;
        }
    }

    /**
     * Departments led by the user within the login account; null when no user is bound.
     */
    private static List<V3xOrgDepartment> getDeptsByLeader() throws BusinessException{
        User user = AppContext.getCurrentUser();
        if(user == null){
            return null;
        }
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        return orgManager.getDeptsByDeptLeader(user.getId(), user.getLoginAccount());
    }

    /**
     * 给定一个部门, 取得它和其子部门的部门id字符串
     * @param id
     * @return
     * @throws BusinessException
     */
    private static String getChildDepartments(Long id) throws BusinessException{
        StringBuilder deptId=new StringBuilder();
        // The given id goes first, and each child is prefixed with a comma, so the result never
        // ends with a comma.
        if(id!=null){
            deptId.append(id);
        }
        
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        // Children are fetched for the same id even when it is null; the call's second argument is
        // false.
        List<V3xOrgDepartment> childDepts = orgManager.getChildDepartments(id, false);
        if(childDepts != null){
            for (V3xOrgDepartment v3xOrgDepartment : childDepts) {
                deptId.append(",").append(v3xOrgDepartment.getId());
            }
        }
        // null is returned only when id is null and no children were found.
        if(deptId.length()>0){
            return deptId.toString();
        }else{
            return null;
        }
        
        
    }

    /**
     * Writes each deputy post's department id with "|1" and joins them by commas. Posts in
     * departments 2 and 9 give "2|1,9|1"; null for an empty list.
     */
    public static Object org_currentUserDeputyPostDepartmentId() throws BusinessException{
        StringBuffer deptId = new StringBuffer();
        List<MemberPost> second_post = getCurrentDeputyPost();
        for (MemberPost post : second_post) {
            deptId.append(post.getDepId().toString()).append("|1").append(",");
        }
        if(deptId.length() > 0){
            // substring drops the final comma without changing the buffer.
            return deptId.substring(0, deptId.length() - 1);
        }else{
            return null;
        }
    }

    /**
     * For each deputy post, appends the post's department and its children, so posts in 2 (child
     * 5) and 9 give "2,5,9".
     */
    public static Object org_currentUserIncludeChildDeputyPostDepartmentId() throws BusinessException{
        StringBuffer deptId = new StringBuffer();
        List<MemberPost> second_post = getCurrentDeputyPost();
        for (MemberPost post : second_post) {
            deptId.append(getChildDepartments(post.getDepId())).append(",");
        }
        if(deptId.length() > 0){
            return deptId.substring(0, deptId.length() - 1);
        }else{
            return null;
        }
    }

    /**
     * 获取当前成员的兼理岗位
     */
    public static List<MemberPost> getCurrentDeputyPost()throws BusinessException{
        // Returns the member's second_post list as held by the member record for the current user
        // id; both deputy functions iterate it directly.
        OrgManager orgManager = (OrgManager)AppContext.getBean("orgManager");
        V3xOrgMember member = orgManager.getMemberById(AppContext.currentUserId());
        List<MemberPost> second_post = member.getSecond_post();
        return second_post;
    }

}
