/*
 * Serves organization data over REST as JSON trees of accounts, departments, posts and members.
 * getCmpOrganization builds the root entry with virtual nodes and recent contacts.
 * getDeptByAccountId uses fillIn to choose the visible first-level departments, and makeEntity to
 * turn each one into an entry with counts and selectability. searchEntity filters members,
 * departments or posts by keyword, using getQueryOrgModel and prase2Member for members. Internal
 * and external users take different paths throughout, and each list endpoint pages its finished
 * children in memory using the request's flip info.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.OuterWorkerAuthUtil;
import com.rentedex.ctp.rest.bo.CmpMemberInfo;
import com.rentedex.ctp.rest.bo.CmpObject;
import com.rentedex.ctp.rest.bo.CmpObjectSub;
import com.rentedex.ctp.rest.bo.CmpOrgEntitySub;
import com.rentedex.ctp.rest.bo.CmpSearchObject;
import com.rentedex.ctp.rest.bo.CmpVirtualOrg;
import com.rentedex.ctp.rest.bo.CmpVirtualOrgInfo;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Path("cmporgnization")
@Consumes({ "application/json", "application/xml" })
@Produces("application/json")
public class CmpOrganizationResource extends OrganizationBaseResource {
    private static String SEARCH_MEMBER = "searchMember";
    private static String SEARCH_POST = "searchPost";
    private static String SEARCH_DEPARTMENT = "searchDepartment";
    // Compared with the outworker query parameter, which defaults to 1, so external members are
    // counted and offered unless the caller passes another value.
    private static Integer IN_CONTAIN = 1; // 是否包含外部人员 1包含 0排除
    private final static Log log = LogFactory.getLog(CmpOrganizationResource.class);
    
    // Builds the root object: an "account" group of virtual nodes and a "recentPersion" group of
    // recent contacts. accountId picks the account whose id and name go on the root and on the
    // org, post and extM nodes; when it is absent, the current department's account is used, and
    // an unknown account gives 400. The depM node always points at the caller's current
    // department.
    @GET
    public Response getCmpOrganization(@QueryParam("accountId")Long accountId, @DefaultValue("1")  @QueryParam("outworker")int outworker) throws Exception {
        CmpObject obj = new CmpObject();
        List<CmpObjectSub> list = new ArrayList<CmpObjectSub>(2);
        V3xOrgDepartment currentDept = getOrgManager().getCurrentDepartment();
        Long currentUserId  = AppContext.currentUserId();
        V3xOrgMember user =  getOrgManager().getMemberById(currentUserId);
        List<V3xOrgMember> outCanSeemember = new ArrayList<V3xOrgMember>();
        Integer memberNums = null;
        
        // Internal users get the concurrent-aware head count of their current department's
        // account, which is null if the map has no entry. External users get the number of
        // internal members they may access; for example, 7 internal among 9 accessible members
        // gives 7. This count goes on the org node whatever accountId is.
        if(user.getIsInternal()){
        	memberNums=getOrgManager().getMemberNumsMapWithConcurrent().get(currentDept.getOrgAccountId());
        }else{
        	List<V3xOrgMember> memberlist = (List) OuterWorkerAuthUtil.getCanAccessMembers(user.getId(), user.getOrgDepartmentId(),user.getOrgAccountId(),getOrgManager());
        	for(V3xOrgMember om:memberlist){
        			if(om.getIsInternal()){
        				outCanSeemember.add(om);
        			}
        	}
        	memberNums=outCanSeemember.size();
        }
        
        V3xOrgAccount account = null;
        if (accountId != null) {
            account =  getOrgManager().getAccountById(accountId);
        } else {
            account =  getOrgManager().getAccountById(currentDept.getOrgAccountId());
        }
        
        if (account == null) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        
        List<CmpVirtualOrg> cmpType = new ArrayList<CmpVirtualOrg>();
        cmpType.add(new CmpVirtualOrg(account.getId(), "org",new CmpVirtualOrgInfo(memberNums)));
        cmpType.add(new CmpVirtualOrg(account.getId(), "post",new CmpVirtualOrgInfo()));
        // The extM node is added only when outworker equals 1; the Integer constant is unboxed for
        // the comparison.
        if(outworker == IN_CONTAIN){//如果包含外部人员
        	cmpType.add(new CmpVirtualOrg(account.getId(), "extM",new CmpVirtualOrgInfo()));
        }
        cmpType.add(new CmpVirtualOrg(currentDept.getId(), "depM",new CmpVirtualOrgInfo()));
        list.add(new CmpObjectSub("account",cmpType));
        
        //取得最近联系人
        List<V3xOrgEntity> entitys = getOrgIndexManager().getRecentData(AppContext.currentUserId(), "", false);
        List<CmpMemberInfo> cms = new ArrayList<CmpMemberInfo>();
        // Every recent entity is cast to a member, so getRecentData must return only members here.
        // A missing post becomes an empty post name rather than null.
        for (V3xOrgEntity e : entitys) {
            V3xOrgMember m = (V3xOrgMember)e;
            CmpMemberInfo cm = new CmpMemberInfo();
            cm.setId(e.getId());
            cm.setName(e.getName());
            
            V3xOrgPost post = getOrgManager().getPostById(m.getOrgPostId());
            String postName = post == null ? "" : post.getName();
            cm.setPost(postName);
            
            cm.setIcon(Functions.getAvatarImageUrl(m.getId()));
            cms.add(cm);
        }
        
        list.add(new CmpObjectSub("recentPersion",cms));
        
        obj.setId(account.getId());
        obj.setN(account.getName());
        obj.setType("top");
        
        obj.setChildren(list);
        return super.ok(obj);
    }
    
    // Returns the first-level departments of an account that the caller may see, each with a
    // sub-department flag, member count and selectability set by fillIn. An unknown account yields
    // a null body instead of an error status. The total is set from the full list inside fillIn
    // before memoryPaging trims the children to the requested page.
    @GET
    @Path("firstleveldepts/{accountid}")
    public Response getDeptByAccountId(@PathParam("accountid") Long accountId, @DefaultValue("1") @QueryParam("outworker") int outworker) throws Exception {
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        
        if (account == null) {
            return null;
        }
        
        CmpObject obj = new CmpObject();
        obj.setId(account.getId());
        obj.setN(account.getName());
        obj.setType(account.getEntityType());
        
        //部门 人员 填充 内 外 
        obj = fillIn(accountId,obj, outworker);
        if(obj != null && obj.getChildren() != null){
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), this.getFlipInfo()));
        }
        return ok(obj);
    }
    
    // Lists the accounts the caller can reach: internal users get accessableAccounts, and external
    // users only their current account. Any account whose path starts with the current account's
    // path, including the current account itself, is skipped, so an external user gets no
    // children. Null is returned when the current account is unknown or nothing is accessible.
    @GET
    @Path("firstlevelaccount")
    public Response getAccounts() throws Exception {
        User user = AppContext.getCurrentUser();
        Long memberId = AppContext.currentUserId();
        Long accountId = AppContext.currentAccountId();
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        
        if (account == null) {
            return null;
        }
        String path = account.getPath();
        List<V3xOrgAccount> accounts = new UniqueList<V3xOrgAccount>();
        
        if (user.isInternal()) {
            accounts = getOrgManager().accessableAccounts(memberId);
        } else {
            accounts.add(account);
        }
        
        if (accounts == null || accounts.isEmpty()) {
            return null;
        }
        
        CmpObject obj = new CmpObject();
        obj.setType("allAccount");
        
        for (V3xOrgAccount a : accounts) {
            if (a.getPath().startsWith(path)) {
                continue;
            }
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(a.getId());
            en.setN(a.getName());
            en.setET("Member");
            obj.addChild(en);
        }
        
        if(obj != null && obj.getChildren() != null){
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), this.getFlipInfo()));
        }
        return ok(obj);
    }
    
    // Searches one account by keyword: searchtype 1 matches members, 2 departments and 4 posts,
    // and any other value returns an empty search object. A missing or empty parameter, or an
    // unknown account, returns null. Member search decodes the keyword and matches
    // case-insensitively, while department and post search use the raw path keyword as a
    // case-sensitive substring.
    @GET
    @Path("searchentities/{accountid}/{searchtype}/{keyword}")
    public Response searchEntity(@PathParam("accountid")Long accountId,@PathParam("searchtype")String searchType,@PathParam("keyword")String keyWord) throws Exception {
        if (accountId == null || searchType == null || "".equals(searchType) || keyWord == null || "".equals(keyWord)) {
            return null;
        }
        
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        
        if (account == null) {
            return null;
        }
        
        Long currentMemberId = AppContext.currentUserId();
        
        // Every level of the account goes into canSeeLevels. The department ids passed to
        // canSeSubDept come from the caller's concurrent posts in the current account, not in
        // accountId.
        int levelScope = account.getLevelScope();
        List<V3xOrgLevel> allLevels = getOrgManager().getAllLevels(accountId);
        Set<Long> canSeeLevels = new HashSet<Long>();
        
        for (V3xOrgLevel level : allLevels) {
            canSeeLevels.add(level.getLevelId().longValue());
        }
        
        Map<Long, List<MemberPost>> concurrentPostMap = getOrgManager().getConcurentPostsByMemberId(AppContext.currentAccountId(), currentMemberId);
        CmpSearchObject sObj = new CmpSearchObject();
        
        if ("1".equals(searchType)) {
            List<V3xOrgMember> members = getQueryOrgModel(decode(keyWord),accountId);
            // getQueryOrgModel returns null for a blank name or a group account; replacing that
            // with an empty list lets the loop run safely and yields an empty result.
            if (members == null) {
                members = Collections.<V3xOrgMember>emptyList();
            }
            sObj.setType(SEARCH_MEMBER);
            for (V3xOrgMember m : members) {
                CmpOrgEntitySub en = new CmpOrgEntitySub();
                // Members from another account get that account's short name appended, so "Li"
                // becomes "Li(HQ)"; setName is called on the member object that was returned.
                if (m.getOrgAccountId().compareTo(accountId) != 0) {
                    V3xOrgAccount acc = getOrgManager().getAccountById(m.getOrgAccountId());
                    String accShortName = acc.getShortName();
                    m.setName(m.getName() + "(" + accShortName + ")");
                }
                
                en.setId(m.getId());
                en.setN(m.getName());
                en.setET("Member");
                // Internal members show their main post name, or an empty string when the post is
                // missing; external members show the post text from OrgHelper.
                if (m.getIsInternal()) {
                    V3xOrgPost post = getOrgManager().getPostById(m.getOrgPostId());
                    en.setP(post == null ? "" : post.getName());
                } else {
                    en.setP(OrgHelper.getExtMemberPriPost(m));
                }
                en.setIcon(Functions.getAvatarImageUrl(m.getId()));
                sObj.addChild(en);
            }
        } else if ("2".equals(searchType)) {
            List<V3xOrgDepartment> depts = getOrgManager().getAllDepartments(accountId);
            for (V3xOrgDepartment d : depts) {
                if (d.getName().indexOf(keyWord) < 0) 
                    continue;
                
                boolean canSelect = true;
                
                // With a level scope of zero or more, canSeSubDept decides selectability; below
                // zero, every matching department stays selectable. Departments that fail the
                // check are still listed, but with cs set to 0.
                if (levelScope >= 0) 
                    canSelect = false;
                
                if (!canSelect) 
                    canSelect = getOrgManager().canSeSubDept(currentMemberId, d.getId(), levelScope, canSeeLevels, concurrentPostMap.keySet());
                
                CmpOrgEntitySub en = new CmpOrgEntitySub();
                en.setId(d.getId());
                en.setN(d.getName());
                en.setET("Department");
                en.setHs(hasSubDept(d.getId()));
                // mN is set only when the level-scope-checked member list is non-empty, so a
                // department with no visible members leaves the count unset.
                List<V3xOrgMember> members = getOrgManager().getMembersByDeptIdWithCheckLevelScope(currentMemberId, d.getId());
                if (!members.isEmpty()) {
                    en.setmN(members.size());
                }
                if (!canSelect) 
                    en.setCs(0);
                
                sObj.addChild(en);
            }
        } else if ("4".equals(searchType)) {
            List<V3xOrgPost> posts = getOrgManager().getAllPosts(accountId);
            for (V3xOrgPost p : posts) {
                if (p.getName().indexOf(keyWord) < 0) {
                    continue;
                }
                CmpOrgEntitySub en = new CmpOrgEntitySub();
                en.setId(p.getId());
                en.setN(p.getName());
                en.setET("Post");
                sObj.addChild(en);
            }
        }
        
        // Paging runs on the full matched list, with page settings taken from the request through
        // getFlipInfo.
        if(sObj != null && sObj.getItems() != null){
            sObj.setItems(DBAgent.memoryPaging(sObj.getItems(), this.getFlipInfo()));
        }
        
        return ok(sObj);
    }
    
    // Fills the given object with the first-level departments of accountId that the current member
    // may open. It returns null when the member or account is missing, or when a level scope
    // applies and the account has no levels. Internal members get the account's child departments;
    // external members get the topmost internal departments they can access. A negative level
    // scope makes every department selectable; otherwise the visible levels and concurrent-post
    // department ids are computed for makeEntity's per-department check.
    private CmpObject fillIn(Long accountId, CmpObject entity, int outworker) throws Exception {
        Long currentMemberId = AppContext.currentUserId();
        V3xOrgMember member = getOrgManager().getMemberById(currentMemberId);
        if (member == null) {
            return null;
        }
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        if (account == null) {
            return null;
        }
        entity.setId(account.getId());
        entity.setN(account.getName());
        
        int accountLevel = account.getLevelScope();
        List<V3xOrgDepartment> departments = new UniqueList<V3xOrgDepartment>();
        if (member.getIsInternal()) {
            departments = getOrgManager().getChildDepartments(accountId, true, true);
        } else {
        	
        	List<V3xOrgDepartment> alldepartments = OuterWorkerAuthUtil.getCanAccessDep(member.getId(), member.getOrgDepartmentId(), member.getOrgAccountId(),getOrgManager(), true);
        	
        	// deptIds holds the accessible internal department ids wrapped in commas, like
        	// ",11,12,", so a search for ",id," matches whole ids only and 1 never matches inside
        	// 11.
        	String deptIds = ",";
        	
        	for(V3xOrgDepartment dept : alldepartments){
        		if(dept.getIsInternal() == false){
        			continue;
        		}
        		
            	deptIds += dept.getId()+",";
	       	}
        	
        	for(V3xOrgDepartment dept : alldepartments)
	        {
        		// Keeps a department only when it is an accessible internal one and its superior
        		// is not. With 11 under 5 and 12 under 11, the list ",11,12," keeps 11 and drops
        		// 12, so only the topmost accessible departments appear.
        		if( deptIds.indexOf("," + dept.getSuperior().toString() + ",") >= 0 || deptIds.indexOf("," + dept.getId().toString() + ",") < 0 )
        		{
        			continue;
        		}
        		else 
	        	{
        			departments.add(dept);
        		}
	         }
        }
        if (accountLevel < 0) {
            makeEntity(entity, departments, true, currentMemberId, accountLevel, null, null, outworker);
            return entity;
        }
        List<V3xOrgLevel> allLevels = getOrgManager().getAllLevels(accountId);
        if (Strings.isEmpty(allLevels)) {
            return null;
        }
        Set<Long> canSeeLevels = new HashSet<Long>();
        Map<Long, List<MemberPost>> concurrentPostMap = getOrgManager().getConcurentPostsByMemberId(accountId, currentMemberId);
        Set<Long> deptIds = concurrentPostMap.keySet();
        canSeeLevels.addAll(getOrgManager().canSeeLevels(member, account.getLevelScope(), allLevels, accountId, concurrentPostMap));
        makeEntity(entity, departments, false, currentMemberId, accountLevel, canSeeLevels, deptIds, outworker);
        return entity;
    }
    
    // Turns each department into a child entry with id, name, sub-department flag, selectability
    // cs and member count mN, then records the child count as total. The caller's own department
    // is always selectable. Otherwise, canSelect true marks every department selectable, and false
    // lets canSeSubDept decide using the given levels and department ids.
    private void makeEntity(CmpObject entity, List<V3xOrgDepartment> departments, boolean canSelect,
            Long memberId, int accountLevel, Set<Long> canSeeLevels, Set<Long> deptIds, int outworker) throws BusinessException {
        HashMap<Long, UniqueList<V3xOrgMember>> memberWorkScopeForExternal =getOrgManager().getMemberWorkScopeForExternalForMap(memberId);
        for (V3xOrgDepartment department : departments) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(department.getId()); 
            en.setN(department.getName());
            en.setHs(hasSubDept(department.getId()));
            en.setET("Department");
            if (AppContext.getCurrentUser().getDepartmentId().equals(department.getId())) {
                en.setCs(1);
            } else {
                if (!canSelect) {
                    en.setCs(1);
                    boolean canSeeDept = getOrgManager().canSeSubDept(memberId, department.getId(), accountLevel, canSeeLevels, deptIds);
                    if (!canSeeDept) {
                        en.setCs(0);
                    }
                }else{
                	en.setCs(1);
                }
            }
           
            // mN counts members visible to the caller. When outworker is 1 and the department is
            // in the external work-scope map, those external members are added, so 3 visible plus
            // 2 external gives 5; this also sets mN when no internal member is visible.
            List<V3xOrgMember> members = getOrgManager().canSeMembersByDeptId(memberId, department.getId(), accountLevel, false);
            if (!members.isEmpty()) {
                en.setmN(members.size());
            }

            if(outworker == IN_CONTAIN){//包含外部人员的情况

            	if(memberWorkScopeForExternal.containsKey(department.getId())){

                	int extMemberSize = memberWorkScopeForExternal.get(department.getId()).size();
                    en.setmN(members.size() + extMemberSize);
                }

            }
            
            entity.addChild(en);
        }
        // total is recorded before any paging, so it reflects every department built here.
        if (entity.getChildren() != null) {
            entity.setTotle(entity.getChildren().size());
        }
    }
    
    // Gives the hs flag as a string: "1" when getChildDepartments(deptId, true) returns any
    // department, and "0" for null or empty.
    private String hasSubDept(Long deptId) throws BusinessException {
        List<V3xOrgDepartment> subDept = getOrgManager().getChildDepartments(deptId, true);
        if (subDept == null || subDept.isEmpty()) {
            return "0";
        }
        return "1";
    }
    
    // Collects candidate members for a name, lower-cases it, and filters them through
    // prase2Member; a blank name or a group account gives null. External users search valid
    // members of their work-scope entities plus the external members of their own department, with
    // no level-scope check. Internal users search an account's members including outer ones, or,
    // with no accountId, members of every non-group accessible account plus holders of concurrent
    // posts there, with the level-scope check.
    private List<V3xOrgMember> getQueryOrgModel(String name,Long accountId) throws BusinessException {
        List<V3xOrgMember> result = new UniqueList<V3xOrgMember>();
        
        if (Strings.isBlank(name)) {
            return null;
        }
        Long currentUserId = AppContext.currentUserId();
        V3xOrgMember user = getOrgManager().getMemberById(currentUserId);
        String queryName = name.toLowerCase();
        
        if (user != null && !user.getIsInternal()) {
            List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();
            List<V3xOrgEntity> entities = getOrgManager().getExternalMemberWorkScope(user.getId(), false);
            for (V3xOrgEntity entity : entities) {
                List<V3xOrgMember> ms = getOrgManager().getMembersByType(entity.getEntityType(),entity.getId());
                for (V3xOrgMember member : ms) {
                    if (member.isValid()) {
                        members.add(member);
                    }
                }
            }
            List<V3xOrgMember> outMembers = getOrgManager().getExtMembersByDepartment(user.getOrgDepartmentId(), true);
            members.addAll(outMembers);
            result = prase2Member(members, queryName, user, false);
            return result;
        }
        
        List<V3xOrgMember> allMembers = new ArrayList<V3xOrgMember>();
        
        if(accountId==null){
        	//取可访问单位的人员及其兼职人员
            List<V3xOrgMember> members = getOrgManager().getAllMembersWithOuter(V3xOrgEntity.VIRTUAL_ACCOUNT_ID);
            Map<Long,V3xOrgMember> membersMap = new HashMap<Long,V3xOrgMember>();
            List<MemberPost> conMembers = getOrgManager().getAllConcurrentPostByAccount(null);//获取所有兼职
            
            //判断单位管理范围-开始
            List<V3xOrgAccount> accessableAccounts = user == null ? Collections.<V3xOrgAccount>emptyList() : getOrgManager().accessableAccounts(user.getId());
            Set<Long> accIds = new HashSet<Long>();
            for (V3xOrgAccount account : accessableAccounts) {
                if(account.isGroup()){continue;}
                accIds.add(account.getId());
            }
            //判断单位管理范围-结束
            
            for(V3xOrgMember m:members){
            	membersMap.put(m.getId(), m);
            	// A member whose home account is not accessible can still be added below through a
            	// concurrent post in an accessible account; membersMap holds every fetched member
            	// so that lookup works across accounts.
            	if(accIds.contains(m.getOrgAccountId())){ 
            		allMembers.add(m);
            	}
            }
            for(MemberPost mp : conMembers){
            	if(accIds.contains(mp.getOrgAccountId())){ //单位管理范围
            		V3xOrgMember m = membersMap.get(mp.getMemberId());
            		if(m!=null){
            			allMembers.add(m);	
            		}
            	}
            }

        }else{
	        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
	        if(account.isGroup()){
	            return null;
	        }
	        List<V3xOrgMember> members = getOrgManager().getAllMembersWithOuter(account.getId());
	        if(CollectionUtils.isNotEmpty(members)) {
	        	allMembers.addAll(members);
	        }
        }
        
        result = prase2Member(allMembers, queryName, user, true);
        
        return result;
    }

    // Keeps members whose lower-cased name contains queryName, so "an" matches "Zhang An";
    // queryName must already be lower case. When isNeedCheckLevelScope is true and user is not an
    // admin, members failing OrgHelper.checkLevelScope are dropped. Members with null names are
    // skipped, and an empty input gives an empty list.
    private List<V3xOrgMember> prase2Member(List<V3xOrgMember> allMembers, String queryName, V3xOrgMember user,boolean isNeedCheckLevelScope) throws BusinessException{
        List<V3xOrgMember> result = new UniqueList<V3xOrgMember>();
        if(CollectionUtils.isNotEmpty(allMembers)) {
            for(V3xOrgMember member:allMembers) {
                if(null!=member.getName() && member.getName().toLowerCase().indexOf(queryName)!=-1) {
                	if(isNeedCheckLevelScope&&!user.getIsAdmin()&&!OrgHelper.checkLevelScope(user.getId(), member.getId())){
                		continue;
                	}else{
                		result.add(member);
                	}
                }
            }
        }
        return result;
    }

}
