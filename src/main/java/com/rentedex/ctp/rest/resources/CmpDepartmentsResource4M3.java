/*
 * Serves the data for a mobile organization picker. Given a department id, it builds a
 * CmpOrgEntity whose children are entries for sub-departments (with member counts and
 * selectability flags) and, on some endpoints, entries for members. It also adds an "ap" path that
 * runs from the account down to that department. Two families of endpoints exist: internal
 * organizations go through fillIn, canSeMembersByDeptId and the account level scope, while vjoin
 * units and users go through the join org manager via fillIn4Vjoin, fillVjoinEntity and
 * makeVjoinEntity. Every endpoint records the full child count in totle and then pages the
 * children in memory with getFlipInfo. The only shared state is the logger, and each request
 * resolves the current user through AppContext.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.apps.addressbook.constants.AddressbookConstants;
import com.rentedex.apps.addressbook.po.AddressBookSet;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.CompareUnitPath;
import com.rentedex.ctp.organization.bo.MemberPost;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.rest.bo.CmpOrgEntity;
import com.rentedex.ctp.rest.bo.CmpOrgEntitySub;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 获取部门下的子部门与成员
 */
@Path("cmpsubdepartments4M3")
@Consumes({"application/json", "application/xml"})
@Produces({"application/json"})
public class CmpDepartmentsResource4M3 extends OrganizationBaseResource {

    private static final Log log = LogFactory.getLog(CmpDepartmentsResource4M3.class);

    // POST endpoint that returns the sub-departments of a department, without member entries. The
    // request body may carry extParam.excludeElements, whose members are subtracted from the
    // counts. Vjoin external users go through fillIn4Vjoin and everyone else through fillIn.
    @POST
    @Path("subdepartments/{parentId}")
    public Response getCmpSubDepartments(@PathParam("parentId") long parentId,
                                         @DefaultValue("1") @QueryParam("outworker") int outworker,Map<String, Object> params )  throws Exception{
        //前端取到的parentId实际上就是取得的部门id！！！
        CmpOrgEntity entity = new CmpOrgEntity();
        // Starts as an empty list so the later contains and intersection calls work when the body
        // has no extParam.
        List<V3xOrgMember> excludeMembers = new ArrayList<V3xOrgMember>();
        // extParam is expected to be a nested map. excludeElements is turned into a string and
        // resolved into members by getExcludeMembers.
        if(params.containsKey("extParam")) {
            Map<String, Object> extMap = (Map<String, Object>)params.get("extParam");
            if(extMap.containsKey("excludeElements") && extMap.get("excludeElements")!=null) {
                String excludeElements = extMap.get("excludeElements").toString();
                excludeMembers = getExcludeMembers(excludeElements);
            }
        };

        Long currentMemberId= AppContext.currentUserId();
        V3xOrgMember member = this.getOrgManager().getMemberById(currentMemberId);
        // For vjoin external users, checkLevelScope is passed as false, so every sub-department
        // they are allowed to see comes back with cs=1 and acs=1.
        if(member.isVJoinExternal()){
            entity = fillIn4Vjoin( parentId,  entity,false,excludeMembers);
        }else{
            entity = fillIn(parentId,  entity,outworker, excludeMembers);
        }

        // fillIn and fillIn4Vjoin return null when the current member or the department cannot be
        // found; an empty entity keeps the response a normal ok.
        if(entity == null){
            entity = new CmpOrgEntity();
        }
        //页面显示处理
        if(entity.getChildren() != null){
            // totle is set before paging, so it holds the full count. For example, 45 children
            // with a page size of 20 give totle 45, while children holds only the requested page.
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), this.getFlipInfo()));
        } else {
            entity.setTotle(0);
            entity.setChildren(new ArrayList<CmpOrgEntitySub>());
        }

        return ok(entity);
    }

    // GET overload that lists vjoin sub-units without a privilege check. The type filter matches
    // by substring, so "vjoin_1" keeps departments whose external type is 1 ("vjoin_10" is not
    // found in "vjoin_1"). Because the type lacks "vjoin_Member", no member entries are added.
    @GET
    @Path("subVjoinUnits/{parentId}")
    public Response getCmpSubDepartments(@PathParam("parentId") long parentId)  throws Exception{
        String type = "vjoin_1";//固定写为vjoin_1
        CmpOrgEntity entity = new CmpOrgEntity();
        fillVjoinEntity(entity, parentId, false, type);
        return ok(entity);
    }

    // Fills the entity for a vjoin department in this order: header, the set of departments and
    // members the user may see, a parent-to-children index, the direct child departments, optional
    // members, the ancestor path, and finally paging. A blank or null type turns off filtering by
    // external type.
    private void fillVjoinEntity(CmpOrgEntity entity,Long deptId, boolean checkPrivilege, String type) throws BusinessException {
        V3xOrgDepartment department = this.getOrgManager().getDepartmentById(deptId);
        // An unknown department leaves the entity empty; the callers still return it as ok.
        if(null == department){ return; }
        entity.setId(department.getId());
        entity.setN(department.getName());
        entity.setET("vjoin_"+department.getExternalType());

        if(null == deptId){ return; }
        // The account is the department's own account. It scopes the privilege lookup and becomes
        // the first element of the ap path.
        V3xOrgAccount account = this.getOrgManager().getAccountById(department.getOrgAccountId());
        if(account == null){ return; }
        Long accountId= account.getId();
        Long currentUserId = AppContext.currentUserId();
        V3xOrgMember currentMember = this.getOrgManager().getMemberById(currentUserId);

        // UniqueList keeps one copy of each member or department, because the loops below can add
        // the same ancestors and members more than once.
        List<V3xOrgMember> canSeeMembers = new UniqueList<V3xOrgMember>();
        Map<Long,Set<Long>> subDept = new HashMap<Long, Set<Long>>();
        List<V3xOrgDepartment> list = new UniqueList<V3xOrgDepartment>();

        //纯外部人员
        if (!currentMember.getIsInternal() && !currentMember.isV5External()) {
            List<V3xOrgDepartment> vjMemberAccessVjAccounts = new UniqueList<V3xOrgDepartment>();
            vjMemberAccessVjAccounts.add(this.getOrgManager().getDepartmentById(currentMember.getOrgDepartmentId()));
            vjMemberAccessVjAccounts.addAll(getJoinOrgManagerDirect().getVjoinAccessDepartments(currentMember.getId()));
            for (V3xOrgDepartment d : vjMemberAccessVjAccounts) {
                list.addAll(getJoinOrgManagerDirect().getAllParentDepartments(d.getId()));
                list.add(d);
                canSeeMembers.addAll(getJoinOrgManagerDirect().getMembersByDepartment(d.getId(), false));
            }
        } else if(checkPrivilege) {
            // With checkPrivilege, visibility comes from the user's vjoin access departments in
            // this account and their accessible external members.
            list = getJoinOrgManagerDirect().getAccessVjoinDepts(currentMember.getId(), accountId);
            canSeeMembers = getJoinOrgManagerDirect().getAccessExternalMembers(currentMember.getId());
        } else {//默认的单位名称树
            // Without a privilege check, every child department of the default vjoin account and
            // all of its members are visible.
            list = getJoinOrgManagerDirect().getChildDepartments(getJoinOrgManagerDirect().getDefaultVjoinAccount(null), false);
            canSeeMembers = getJoinOrgManagerDirect().getAllMembers(getJoinOrgManagerDirect().getDefaultVjoinAccount(null));
        }

        // Builds a map from superior id to child ids over the visible departments that pass the
        // type filter. It is used only for the hs flag. For example, with type "vjoin_1", a
        // department of external type 2 is not indexed, so its parent may show hs "0".
        for (V3xOrgDepartment dept : list) {
            if (Strings.isBlank(type) || Strings.isNotBlank(type) && type.indexOf("vjoin_"+dept.getExternalType()) >=0)  {
                Long superId = dept.getSuperior();
                if(!subDept.containsKey(superId)){
                    Set<Long> set = new HashSet<Long>();
                    subDept.put(superId, set);
                }
                subDept.get(superId).add(dept.getId());
            }
        }

        // Direct children are visible departments whose superior equals deptId by Long.equals and
        // that pass the same type filter.
        List<V3xOrgDepartment> canSeeDept = new UniqueList<V3xOrgDepartment>();
        for (V3xOrgDepartment d : list) {
            if (d.getSuperior().equals(deptId) && (Strings.isBlank(type) || Strings.isNotBlank(type) && type.indexOf("vjoin_"+d.getExternalType()) >=0)) {
                canSeeDept.add(d);
            }
        }
        // cs defaults to 1; only the privilege check below can lower it.
        entity.setCs(1);

        if(checkPrivilege){//人员权限板块
            List<V3xOrgMember> currentDeptMembers = getJoinOrgManagerDirect().getMembersByDepartment(deptId, false);
            // isSubCollection counts occurrences, so a single member of this department who is
            // missing from canSeeMembers drops cs to 0.
            if(!CollectionUtils.isSubCollection(currentDeptMembers,canSeeMembers)){
                entity.setCs(0);
            }
        }
        // Department children are added before members, so in the paged list sub-departments come
        // ahead of people.
        makeVjoinEntity(account, entity, canSeeDept, subDept, canSeeMembers, checkPrivilege);
        // Member entries are added only when the type allows "vjoin_Member" (or is blank) and the
        // department's external type equals the Interconnect2 ordinal.
        if ((Strings.isBlank(type) || Strings.isNotBlank(type) && type.indexOf("vjoin_Member") >=0) && department.getExternalType().equals(OrgConstants.ExternalType.Interconnect2.ordinal())) {//纯外部人员添加纯外部人员
            for (V3xOrgMember m : canSeeMembers) {
                // Only vjoin external members whose own department is exactly this one are listed;
                // members reached through other visible departments are skipped.
                if(!m.isVJoinExternal() || !m.getOrgDepartmentId().equals(deptId)){
                    continue;
                }
                CmpOrgEntitySub en = new CmpOrgEntitySub();
                en.setId(m.getId());
                en.setN(m.getName());
                en.setET("Member");
                String postName = "";
                // A null post id or -1 means no post, and the post name stays empty.
                if (null != m.getOrgPostId() && !m.getOrgPostId().equals(-1L)) {
                    postName = this.getOrgManager().getPostById(m.getOrgPostId()).getName();
                }
                en.setTnm(m.getTelNumber());
                en.setP(postName);
                en.setIcon(Functions.getAvatarImageUrl(m.getId()));
                entity.addChild(en);
            }
        }

        // ap is ordered as account, then ancestors sorted by CompareUnitPath, then the department
        // itself. Ancestors also go into the entity's parent list, with hs taken from the
        // visibility-filtered index.
        List<CmpOrgEntitySub> ap = new ArrayList<CmpOrgEntitySub>();
        List<V3xOrgDepartment> parentDepts = getJoinOrgManagerDirect().getAllParentDepartments(deptId);
        Collections.sort(parentDepts, CompareUnitPath.getInstance());
        CmpOrgEntitySub acc = new CmpOrgEntitySub();
        acc.setId(account.getId());
        acc.setN(account.getName());
        acc.setPh(account.getPath());
        acc.setPph(account.getParentPath());
        acc.setET("Account");
        ap.add(acc);
        //添加父级
        for (V3xOrgDepartment d : parentDepts) {
            CmpOrgEntitySub sub = new CmpOrgEntitySub();
            sub.setId(d.getId());
            sub.setN(d.getName());
            sub.setPh(d.getPath());
            sub.setPph(d.getParentPath());
            sub.setHs(Strings.isEmpty(subDept.get(d.getId())) ? "0" : "1");
            sub.setET("vjoin_"+d.getExternalType());
            entity.addParent(sub);
            ap.add(sub);
        }

        //添加自己
        CmpOrgEntitySub sub = new CmpOrgEntitySub();
        sub.setId(department.getId());
        sub.setN(department.getName());
        sub.setPh(department.getPath());
        sub.setPph(department.getParentPath());
        sub.setET("vjoin_"+department.getExternalType());
        ap.add(sub);

        entity.setAp(ap);
        //页面显示处理
        if(entity.getChildren() != null){
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), this.getFlipInfo()));
        } else {
            entity.setTotle(0);
            entity.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
    }

    // Adds one child entry for each given department. hs comes from the subDept index, so an empty
    // map (as getCmpVjoinAccount passes) gives "0" everywhere. cs and acs start at 1, and the
    // counts depend on checkPrivilege and on the current user's kind.
    private void makeVjoinEntity(V3xOrgAccount account, CmpOrgEntity entity, List<V3xOrgDepartment> departments, Map<Long,Set<Long>> subDept, List<V3xOrgMember> canSeeMembers, boolean checkPrivilege) throws BusinessException {
        for (V3xOrgDepartment department : departments) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(department.getId());
            en.setN(department.getName());
            en.setHs(Strings.isEmpty(subDept.get(department.getId())) ? "0" : "1");
            en.setET("vjoin_"+department.getExternalType());
            en.setSan(account.getShortName());
            en.setAcs(1);
            en.setCs(1);

            // The current member is looked up again for every department in the loop.
            V3xOrgMember currentMember = this.getOrgManager().getMemberById(AppContext.currentUserId());
            List members = getJoinOrgManagerDirect().getMembersByDepartment(department.getId(), false);
            // result holds the department members that are also in canSeeMembers. For example, 5
            // members of whom 3 are visible give a result size of 3.
            List result = (List)CollectionUtils.intersection(members, canSeeMembers);
            if(checkPrivilege) {
                en.setAmn(result.size());// 全部人员数量
                // The direct count mN equals the visible count only for Interconnect3 departments;
                // for every other external type it is 0.
                en.setmN(department.getExternalType().intValue() == OrgConstants.ExternalType.Interconnect3.ordinal() ? result.size() : 0);//直属人员数量

                // Internal users lose both cs and acs when any member of the department is outside
                // canSeeMembers; for non-internal users both stay 1.
                if(currentMember.getIsInternal()) {
                    if(!CollectionUtils.isSubCollection(members,canSeeMembers)){
                        en.setCs(0);
                        en.setAcs(0);
                    }
                }else{
                    en.setCs(1);
                    en.setAcs(1);
                }
            }else{
                // Without a privilege check, vjoin external users still see counts limited to
                // visible members, while other users see the department's full member count.
                if (currentMember.isVJoinExternal()) {//纯外部人员只算有权限的人员
                    en.setAmn(result.size());// 全部人员数量
                    en.setmN(department.getExternalType().intValue()==OrgConstants.ExternalType.Interconnect3.ordinal() ? result.size() : 0);//直属人员数量
                }else {
                    en.setAmn(members.size());//全部人员数量
                    en.setmN(department.getExternalType().intValue()==OrgConstants.ExternalType.Interconnect3.ordinal() ? members.size() : 0);//直属人员数量
                }
                en.setCs(1);
                en.setAcs(1);
            }
            entity.addChild(en);
        }
    }

    // POST endpoint that lists the sub-departments of a department (through fillIn or fillIn4Vjoin
    // with checkLevelScope true) followed by the members the user may see, then the ap path.
    // Excluded members are dropped from both the counts and the member list.
    @POST
    @Path("subentities/{parentId}")
    public Response getCmpSubEntities(@PathParam("parentId") long parentId,
            @DefaultValue("1") @QueryParam("outworker") int outworker,Map<String, Object> params)  throws Exception{


        Long currentMemberId= AppContext.currentUserId();
        V3xOrgMember member = this.getOrgManager().getMemberById(currentMemberId);
        V3xOrgDepartment depart = this.getOrgManager().getDepartmentById(parentId);
        // An unknown department returns null rather than an empty entity.
        if(depart==null){
            return null;
        }
        List<V3xOrgMember> excludeMembers = new ArrayList<V3xOrgMember>();
        if(params.containsKey("extParam")) {
            Map<String, Object> extMap = (Map<String, Object>)params.get("extParam");
            if(extMap.containsKey("excludeElements") && extMap.get("excludeElements")!=null) {
                String excludeElements = extMap.get("excludeElements").toString();
                excludeMembers = getExcludeMembers(excludeElements);
            }
        };


        // The department's account supplies the level scope for visibility and the root of the ap
        // path.
        V3xOrgAccount account =this.getOrgManager().getAccountById(depart.getOrgAccountId());


        CmpOrgEntity entity = new CmpOrgEntity();
        if(member.isVJoinExternal()){
            entity = fillIn4Vjoin( parentId,  entity,true,excludeMembers);
        }else{
            entity = fillIn(parentId,  entity,outworker, excludeMembers);
        }

        if (entity == null) {
            return null;
        }
        List<V3xOrgMember> members = new UniqueList<V3xOrgMember>();

        // Vjoin external users see the department members (flag true, the flag fillIn4Vjoin uses
        // for the count it stores in mN) that are also among their accessible inner members. Other
        // users get canSeMembersByDeptId under the account's level scope.
        if(member.isVJoinExternal()){
            List<V3xOrgMember> accessMembers = getJoinOrgManagerDirect().getAccessInnerMembers(currentMemberId);
            List<V3xOrgMember> allMembers = this.getOrgManager().getMembersByDepartment(Long.valueOf(parentId), true);
            members = (List)CollectionUtils.intersection(accessMembers, allMembers);
        }else{
            members = this.getOrgManager().canSeMembersByDeptId(AppContext.currentUserId(),parentId, account.getLevelScope(),true);
        }

        Map<Long, AddressBookSet> addressbookMap = new HashMap<Long, AddressBookSet>();
        for (V3xOrgMember m : members) {
            // excludeMembers.contains relies on V3xOrgMember equality, so excluded entries must
            // resolve to members that compare equal.
            if((AppContext.getCurrentUser().isInternal() && !m.getIsInternal()) || excludeMembers.contains(m)) { //内部人员看不到外部人员，外部人员能看到所有
                continue;
            }
            // A member from another account gets that account's short name appended to the name.
            // For example, name N in an account with short name S is shown as "N(S)".
            if (m.getOrgAccountId().compareTo(depart.getOrgAccountId()) != 0) {
                V3xOrgAccount acc = this.getOrgManager().getAccountById(m.getOrgAccountId());
                String accShortName = acc.getShortName();
                m.setName(m.getName() + "(" + accShortName + ")");
            }
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(m.getId());
            en.setN(m.getName());
            en.setET("Member");
            String postName = "";
            // The post name comes from the post record for internal members with a real post id,
            // from OrgHelper for V5 external members, and is empty otherwise.
            if (m.getIsInternal() && null != m.getOrgPostId() && !m.getOrgPostId().equals(-1L)) {
                postName = this.getOrgManager().getPostById(m.getOrgPostId()).getName();
            } else if (m.isV5External()) {
                postName = OrgHelper.getExtMemberPriPost(m);
            }
            //判断联系方式可见性
            AddressBookSet addressBookSet = getAddressBookSet(addressbookMap,m.getOrgAccountId());
            // Only internal members' phones are masked, when checkPhone denies the current user;
            // external members always show their phone number.
            if(m.getIsInternal() && !getAddressBookManager().checkPhone(AppContext.currentUserId(), m.getId(), AppContext.getCurrentUser().getAccountId(), addressBookSet)){
            	en.setTnm(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
            }else{
            	en.setTnm(m.getTelNumber());
            }
            en.setP(postName);
            en.setIcon(Functions.getAvatarImageUrl(m.getId()));
            entity.addChild(en);
        }

        // Parents here use hasSubDept, which looks at all child departments rather than only
        // visible ones, and are typed "Department".
        List<CmpOrgEntitySub> ap = new ArrayList<CmpOrgEntitySub>();
        List<V3xOrgDepartment> parentDepts = this.getOrgManager().getAllParentDepartments(parentId);
        Collections.sort(parentDepts, CompareUnitPath.getInstance());
        CmpOrgEntitySub acc = new CmpOrgEntitySub();
        acc.setId(account.getId());
        acc.setN(account.getName());
        acc.setPh(account.getPath());
        acc.setPph(account.getParentPath());
        acc.setET("Account");
        ap.add(acc);
        for (V3xOrgDepartment department : parentDepts) {
            CmpOrgEntitySub sub = new CmpOrgEntitySub();
            sub.setId(department.getId());
            sub.setN(department.getName());
            sub.setPh(department.getPath());
            sub.setPph(department.getParentPath());
            sub.setHs(hasSubDept(department.getId()));
            sub.setET("Department");
            entity.addParent(sub);
            ap.add(sub);
        }
        CmpOrgEntitySub sub = new CmpOrgEntitySub();
        sub.setId(depart.getId());
        sub.setN(depart.getName());
        sub.setPh(depart.getPath());
        sub.setPph(depart.getParentPath());
        sub.setET("Department");
        ap.add(sub);
        entity.setAp(ap);

        //页面显示处理
        if(entity.getChildren() != null){
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), this.getFlipInfo()));
        } else {
            entity.setTotle(0);
            entity.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
        return ok(entity);
    }

    // GET endpoint for the top level of the vjoin tree: the default vjoin account and its
    // first-level units. When the vjoin plugin is absent or there are no vjoin accounts, it
    // returns an empty entity.
    @GET
    @Path("vjoinAccount")
    public Response getCmpVjoinAccount() throws Exception {
        CmpOrgEntity entity = new CmpOrgEntity();
        if (!AppContext.hasPlugin("vjoin") || Strings.isEmpty(getJoinOrgManagerDirect().getAllAccounts())) {
            return ok(entity);
        }
        Long accountId = getJoinOrgManagerDirect().getDefaultVjoinAccount(null);
        // A missing default vjoin account returns null.
        if(null == accountId){ return null; }
        Long currentUserId = AppContext.currentUserId();
        V3xOrgMember currentMember = this.getOrgManager().getMemberById(currentUserId);
        V3xOrgAccount account = this.getOrgManager().getAccountById(accountId);
        entity.setId(account.getId());
        entity.setN(account.getName());
        entity.setET("vjoin_" + account.getExternalType());
        List<V3xOrgDepartment> childAccountList = new UniqueList();
        List<V3xOrgMember> canSeeMembers = new UniqueList<V3xOrgMember>();
        // Internal and V5 external users get every Interconnect2 child of the account, and
        // canSeeMembers stays empty. That does no harm, because makeVjoinEntity with
        // checkPrivilege false counts all members for non-vjoin users.
        if (currentMember.getIsInternal() || currentMember.isV5External()) {
            childAccountList = getJoinOrgManagerDirect().getChildDepartments(accountId, false, OrgConstants.ExternalType.Interconnect2.ordinal());
        } else {
            // Other users see only their own department and their vjoin access departments, and
            // the members of these define what their counts include.
            childAccountList.add(this.getOrgManager().getDepartmentById(currentMember.getOrgDepartmentId()));
            childAccountList.addAll(getJoinOrgManagerDirect().getVjoinAccessDepartments(currentMember.getId()));
            for (V3xOrgDepartment d : childAccountList) {
                canSeeMembers.addAll(getJoinOrgManagerDirect().getMembersByDepartment(d.getId(), false));
            }
        }
        // An empty index is passed, so every unit's hs is "0" at this level.
        makeVjoinEntity(account, entity, childAccountList, new HashMap<Long,Set<Long>>(), canSeeMembers,false);


        //页面显示处理
        if(entity.getChildren() != null){
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), this.getFlipInfo()));
        } else {
            entity.setTotle(0);
            entity.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
        return ok(entity);
    }

    // GET endpoint for a vjoin department with the privilege check on and no type filter, so
    // members of Interconnect2 departments are included. A null id falls back to the current
    // user's department.
    @GET
    @Path("subVjoinEntities/{parentId}")
    public Response getCmpSubEntities(@PathParam("parentId") Long parentId) throws Exception {
        if(parentId == null) {//如果ID为空的时候，将id作为登录人的部门id
            V3xOrgMember user = this.getOrgManager().getMemberById(AppContext.currentUserId());
            parentId = user.getOrgDepartmentId();
        }

        CmpOrgEntity entity = new CmpOrgEntity();
        fillVjoinEntity(entity, parentId, true, null);
        return ok(entity);
    }

    // Same as the endpoint above but without the privilege check; the id comes from the query
    // string and defaults to the user's department.
    @GET
    @Path("subVjoinEntitieswithoutlevelscope")
    public Response getCmpSubEntitieswithoutlevelscope4Vjoin(@QueryParam("parentId") Long parentId) throws Exception {
        if(parentId == null) {//如果ID为空的时候，将id作为登录人的部门id
            V3xOrgMember user = this.getOrgManager().getMemberById(AppContext.currentUserId());
            parentId = user.getOrgDepartmentId();
        }

        CmpOrgEntity entity = new CmpOrgEntity();
        fillVjoinEntity(entity, parentId, false, null);
        return ok(entity);
    }

    /**
     * @param parentId 父部门id
     */
    private CmpOrgEntity fillIn(long parentId,  CmpOrgEntity entity,int outworker,List<V3xOrgMember> excludeMembers) throws Exception {


        // Builds the header and the sub-department entries for an internal department. It counts
        // members visible under the account level scope minus excluded ones, and decides cs and
        // acs from the user's main department, concurrent posts and canSeSubDept.
        Long currentMemberId= AppContext.currentUserId();
        V3xOrgMember member = this.getOrgManager().getMemberById(currentMemberId);
        if(member== null){
            return null;
        }
        V3xOrgDepartment depart = this.getOrgManager().getDepartmentById(parentId);
        if(depart==null){
            return null;
        }
        entity.setId(depart.getId());
        entity.setN(depart.getName());
        // The header type is the department's own entity type, not the "Department" string that
        // the child entries use.
        entity.setET(depart.getEntityType());
        V3xOrgAccount account = this.getOrgManager().getAccountById(depart.getOrgAccountId());

        //所有职务级别
        List<V3xOrgLevel> allLevels = this.getOrgManager().getAllLevels(depart.getOrgAccountId());
        // An account with no job levels yields just the header, with no children.
        if(Strings.isEmpty(allLevels)){
            return  entity;
        }

        Set<Long> canSeeLevels = new HashSet<Long>();
        // The keys of the concurrent-post map are compared with department ids below, so they are
        // treated as the departments where the user holds a concurrent post.
        Map<Long, List<MemberPost>> concurrentPostMap = this.getOrgManager().getConcurentPostsByMemberId(account.getId(), currentMemberId);

        Set<Long> deptIds = concurrentPostMap.keySet();
        canSeeLevels.addAll(this.getOrgManager().canSeeLevels(member, account.getLevelScope(), allLevels,
                depart.getOrgAccountId(), concurrentPostMap));

        //所有子部门
        List<V3xOrgDepartment> departments = this.getOrgManager().getChildDepartments(
                Long.valueOf(parentId), true,Boolean.valueOf(true));
        for (V3xOrgDepartment department : departments) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(department.getId());
            en.setN(department.getName());
            en.setHs(hasSubDept(department.getId()));
            en.setET("Department");
            //部门简称
            en.setSan(getOrgManager().getAccountById(department.getOrgAccountId()).getShortName());
            en.setmN(0);
            en.setAmn(0);
            // 设置部门人员数量
            List<V3xOrgMember> allMembers= this.getOrgManager().canSeMembersByDeptId(currentMemberId, department.getId(), account.getLevelScope(),false);
            // amn is the visible count minus visible excluded members. For example, 10 visible
            // members of whom 2 are excluded give amn 8.
            if(!allMembers.isEmpty()){
                Collection c =  CollectionUtils.intersection(excludeMembers, allMembers);
                en.setAmn(allMembers.size()-c.size());//全部人员数量
                int mn=0;
                // mN counts visible, non-excluded members whose main department is this one or who
                // hold a secondary or concurrent post here (mpSet), so members of deeper
                // sub-departments are left out.
                List<MemberPost> memberPosts = this.getOrgManager().getSecConMemberByDept(department.getId());
                Set<Long> mpSet = new HashSet<Long>();
                for(MemberPost mp: memberPosts){
                    mpSet.add(mp.getMemberId());
                }
                for(V3xOrgMember m : allMembers) {
                    if((m.getOrgDepartmentId().equals(department.getId()) || mpSet.contains(m.getId())) && !excludeMembers.contains(m)) {
                        mn++;
                    }
                }
                en.setmN(mn);//直属人员数量
            }
            Boolean canSelect = false;
            // The user's main department and the departments of their concurrent posts are always
            // selectable; any other department is decided by canSeSubDept.
            if ((deptIds != null && deptIds.contains(department.getId()))||(member.getOrgDepartmentId().equals(department.getId()))) {
                canSelect = true;
            }
            if (!canSelect) {
                canSelect=this.getOrgManager().canSeSubDept(member.getId(), department.getId(), account.getLevelScope(), canSeeLevels,concurrentPostMap.keySet());
            }
            if(canSelect) {
                // acs ends as 1 only when the visible members equal the full member list. Both
                // lists are wrapped in UniqueList first, so duplicates do not affect
                // isEqualCollection.
                en.setCs(1);
                en.setAcs(0);
                //所有成员都可以选择
                List<V3xOrgMember> subAllMembers1 =new UniqueList<V3xOrgMember>();
                subAllMembers1.addAll(allMembers);
                List<V3xOrgMember> subAllMembers2 = new UniqueList<V3xOrgMember>();
                subAllMembers2.addAll(this.getOrgManager().getMembersByDepartment(department.getId(), false));
                if(CollectionUtils.isEqualCollection(subAllMembers1 , subAllMembers2)) {
                    en.setAcs(1);
                }
            } else {
                en.setCs(0);
                en.setAcs(0);
            }
            entity.addChild(en);
        }
        return entity;
    }

    // Vjoin variant of fillIn. The children are the intersection of the user's accessible inner
    // departments in the account and the department's child departments. Counts come only from
    // accessible inner members.
    private CmpOrgEntity fillIn4Vjoin(long parentId,  CmpOrgEntity entity,boolean checkLevelScope,List<V3xOrgMember> excludeMembers) throws Exception {
        Long currentMemberId= AppContext.currentUserId();
        V3xOrgMember member = this.getOrgManager().getMemberById(currentMemberId);
        if(member== null){
            return null;
        }
        V3xOrgDepartment depart = this.getOrgManager().getDepartmentById(parentId);
        if(depart==null){
            return null;
        }
        entity.setId(depart.getId());
        entity.setN(depart.getName());
        entity.setET(depart.getEntityType());
        List<V3xOrgMember> accessMembers = getJoinOrgManagerDirect().getAccessInnerMembers(currentMemberId);
        List<V3xOrgDepartment> accessDepts =  getJoinOrgManagerDirect().getAccessInnerDepts(currentMemberId, depart.getOrgAccountId());
        List<V3xOrgDepartment> depts =this.getOrgManager().getChildDepartments(Long.valueOf(parentId), true,Boolean.valueOf(true));
        List<V3xOrgDepartment> departments = (List) CollectionUtils.intersection(accessDepts, depts);
        for (V3xOrgDepartment department : departments) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(department.getId());
            en.setN(department.getName());
            en.setHs(hasSubDept(department.getId()));
            en.setET("Department");
            en.setSan(getOrgManager().getAccountById(department.getOrgAccountId()).getShortName());
            //人员数量
            List<V3xOrgMember> members =this.getOrgManager().getMembersByDepartment(department.getId(), true);
            List<V3xOrgMember> allMembers = this.getOrgManager().getMembersByDepartment( department.getId(), false);
            Collection c =  CollectionUtils.intersection(accessMembers, members);
            // mN uses the flag-true member list and amn the flag-false list, each intersected with
            // the accessible members.
            en.setmN(c.size());
            Collection c2 =  CollectionUtils.intersection(accessMembers, allMembers);
            en.setAmn(c2.size());
            // With checkLevelScope, cs (and acs) is 1 only when every member of the matching list
            // is accessible; without it, both are always 1.
            if(checkLevelScope) {
                int cs = 0;
                if(CollectionUtils.isSubCollection(members , accessMembers)){
                    cs=1;
                }
                en.setCs(cs);

                int acs = 0;
                //所有成员都可以选择
                if(CollectionUtils.isSubCollection(allMembers , accessMembers)) {
                    acs = 1;
                }
                en.setAcs(acs);
            }else{
                en.setCs(1);
                en.setAcs(1);
            }
            entity.addChild(en);
        }
        return entity;
    }

    // Returns the flag as the string "1" or "0"; a null child list counts as no children.
    private String hasSubDept(Long deptId) throws BusinessException {
        List<V3xOrgDepartment> subDept = this.getOrgManager().getChildDepartments(deptId, true);
        if (null != subDept && !subDept.isEmpty()) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * 获取登录人部门及同事列表
     *
     * @param params
     * @return 主部门及同事列表或兼职部门及同事列表
     * @throws Exception
     */
    @POST
    @Path("subentitieswithoutlevelscope")
    public Response getCmpSubEntitieswithoutlevelscope(@QueryParam("parentId") Long parentId, Map<String, Object> params) throws Exception {

        // Lists a department's sub-departments and members without any level-scope check, so every
        // department has cs=1. The parent defaults to the user's concurrent department when logged
        // into another account, and otherwise to the user's main department.
        User u =AppContext.getCurrentUser();
        Long accountId =AppContext.currentAccountId();
        V3xOrgMember user = this.getOrgManager().getMemberById(u.getId());
        if (null == parentId) {
            /*
             * 兼职人员id的取值，
             */
            if (u.getAccountId() != u.getLoginAccount()) {
                Map<Long, List<MemberPost>> map = this.getOrgManager().getConcurentPostsByMemberId(accountId,u.getId());
                // A user with no concurrent post in that account gets null.
                if(map==null || map.size() == 0){
                    return null;
                }
                parentId = map.entrySet().iterator().next().getKey();
            } else {
                parentId = user.getOrgDepartmentId();
            }
        }

        V3xOrgDepartment depart = this.getOrgManager().getDepartmentById(parentId);
        if(depart==null){
            return null;
        }

        List<V3xOrgMember> excludeMembers = new ArrayList<V3xOrgMember>();
        if(params.containsKey("extParam")) {
            Map<String, Object> extMap = (Map<String, Object>)params.get("extParam");
            if(extMap.containsKey("excludeElements") && extMap.get("excludeElements")!=null) {
                String excludeElements = extMap.get("excludeElements").toString();
                excludeMembers = getExcludeMembers(excludeElements);
            }
        }

        // Unlike getCmpSubEntities, the account here is the current login account, not the
        // department's account.
        V3xOrgAccount account =this.getOrgManager().getAccountById(accountId);
        List<V3xOrgDepartment> departments = new UniqueList<V3xOrgDepartment>();
        // Vjoin external users see only the accessible inner departments whose superior is
        // parentId; other users see every child department.
        if(user.isVJoinExternal()){
            List<V3xOrgDepartment> inDepts = getJoinOrgManagerDirect().getAccessInnerDepts(u.getId(), accountId);
            for(V3xOrgDepartment d : inDepts){
                if(parentId.equals(d.getSuperior())) {
                    departments.add(d);
                }
            }
        }else{
            departments = this.getOrgManager().getChildDepartments(parentId, true, Boolean.valueOf(true));
        }
        CmpOrgEntity entity = new CmpOrgEntity();
        entity.setId(depart.getId());
        entity.setN(depart.getName());
        entity.setET(depart.getEntityType());
        for (V3xOrgDepartment department : departments) {
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(department.getId());
            en.setN(department.getName());
            en.setHs(hasSubDept(department.getId()));
            en.setET("Department");
            //设置所有部门可以选择
            en.setCs(1);
            // 设置部门人员数量
            int mn=0;
            // Both counts stay 0 when the member list is null.
            int amn=0;
            List<V3xOrgMember> allMembers = this.getOrgManager().getMembersByDepartment(department.getId(), false);
            if(null != allMembers){
                Collection c =  CollectionUtils.intersection(excludeMembers, allMembers);
                 // amn subtracts excluded members that belong to the department. For example, 7
                 // members of whom 1 is excluded give amn 6.
                 amn = allMembers.size()-c.size();

                List<MemberPost> memberPosts = this.getOrgManager().getSecConMemberByDept(department.getId());
                Set<Long> mpSet = new HashSet<Long>();
                for(MemberPost mp: memberPosts){
                    mpSet.add(mp.getMemberId());
                }
                for(V3xOrgMember m : allMembers){
                    if((m.getOrgDepartmentId().equals(department.getId()) || mpSet.contains(m.getId())) && !excludeMembers.contains(m)){
                        mn++;
                    }
                }
            }
            en.setmN(mn);//直属人员数量
            en.setAmn(amn);

            entity.addChild(en);
        }
        List<V3xOrgMember> members = new UniqueList<V3xOrgMember>();
        // Vjoin external users list only the accessible inner members whose main department is
        // parentId.
        if(user.isVJoinExternal()){
            List<V3xOrgMember> innerMembers = getJoinOrgManagerDirect().getAccessInnerMembers(u.getId());
            for(V3xOrgMember im : innerMembers) {
                if(parentId.equals(im.getOrgDepartmentId())) {
                    members.add(im);
                }
            }
        }else{
            members = this.getOrgManager().getMembersByDepartment(parentId, true);
        }

        Map<Long, AddressBookSet> addressbookMap = new HashMap<Long, AddressBookSet>();

        for (V3xOrgMember m : members) {

            // A member is listed only when its internal flag matches the department's internal
            // flag.
            if ((depart.getIsInternal() && !m.getIsInternal()) || (!depart.getIsInternal() && m.getIsInternal())) {// 部门与人员的内外部属性需一致
                continue;
            }

            if(excludeMembers.contains(m)) {
                continue;
            }

            if (m.getOrgAccountId().compareTo(depart.getOrgAccountId()) != 0) {
                V3xOrgAccount acc = this.getOrgManager().getAccountById(m.getOrgAccountId());
                String accShortName = acc.getShortName();
                m.setName(m.getName() + "(" + accShortName + ")");
            }

            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(m.getId());
            en.setN(m.getName());
            en.setET("Member");
            String postName = "";
            // The post is also checked for null before its name is read.
            if (m.getIsInternal() && null != m.getOrgPostId() && !m.getOrgPostId().equals(-1L) && null != this.getOrgManager().getPostById(m.getOrgPostId())) {
                postName = this.getOrgManager().getPostById(m.getOrgPostId()).getName();
            }
            //判断联系方式可见性
            AddressBookSet addressBookSet = getAddressBookSet(addressbookMap,m.getOrgAccountId());
            if(m.getIsInternal() && !getAddressBookManager().checkPhone(AppContext.currentUserId(), m.getId(), AppContext.getCurrentUser().getAccountId(), addressBookSet)){
            	en.setTnm(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
            }else{
            	en.setTnm(m.getTelNumber());
            }
            en.setP(postName);
            en.setIcon(Functions.getAvatarImageUrl(m.getId()));
            entity.addChild(en);
        }

        // The ancestors here go only into ap; entity.addParent is not called and no hs flag is
        // set.
        List<CmpOrgEntitySub> ap = new ArrayList<CmpOrgEntitySub>();
        List<V3xOrgDepartment> parentDepts = this.getOrgManager().getAllParentDepartments(parentId);
        Collections.sort(parentDepts, CompareUnitPath.getInstance());
        CmpOrgEntitySub acc = new CmpOrgEntitySub();
        acc.setId(account.getId());
        acc.setN(account.getName());
        acc.setPh(account.getPath());
        acc.setPph(account.getParentPath());
        acc.setET("Account");
        ap.add(acc);
        for (V3xOrgDepartment department : parentDepts) {
            CmpOrgEntitySub sub = new CmpOrgEntitySub();
            sub.setId(department.getId());
            sub.setN(department.getName());
            sub.setPh(department.getPath());
            sub.setPph(department.getParentPath());
            sub.setET("Department");
            ap.add(sub);
        }
        CmpOrgEntitySub sub = new CmpOrgEntitySub();
        sub.setId(depart.getId());
        sub.setN(depart.getName());
        sub.setPh(depart.getPath());
        sub.setPph(depart.getParentPath());
        sub.setET("Department");
        ap.add(sub);
        entity.setAp(ap);
        //页面显示处理
        if(entity.getChildren() != null){
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), this.getFlipInfo()));
        } else {
            entity.setTotle(0);
            entity.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
        return ok(entity);
    }

    // Per-request cache of address book settings by account. containsKey is checked, so a null
    // setting is also stored and not fetched again.
    private AddressBookSet getAddressBookSet(Map<Long, AddressBookSet> addressbookMap,Long accountId) {
        if(!addressbookMap.containsKey(accountId)){
            AddressBookSet addressBookSet = getAddressBookManager().getAddressbookSetByAccountId(accountId);
            addressbookMap.put(accountId, addressBookSet);
        }
        return addressbookMap.get(accountId);
    }

}
