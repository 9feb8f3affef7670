/*
 * Serves JSON listings of the teams the current user belongs to in an account, and of one team's
 * membership. The team list is sorted with types 1 and 3 first, then the other types in ascending
 * order, then by sortId (nulls last), then by name ignoring case. The membership endpoint
 * delegates to getCmpTeamMembers1. That method walks supervisors, leaders, members and relatives
 * in that order and hands each list to member, which emits one child per entry tagged with the
 * role ordinal tmt. getCmpTeamMembers0 instead expands each entry into individual members through
 * trimInvalidMember and then converts them with fillObj. In both paths, accountMap and postMap are
 * created once per request and shared across the four role passes, so an account or post is looked
 * up only once. Results are counted with setTotle and then paged with DBAgent.memoryPaging.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.apps.addressbook.constants.AddressbookConstants;
import com.rentedex.apps.addressbook.po.AddressBookSet;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.OrgTypeIdBO;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgTeam;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.rest.bo.CmpObject;
import com.rentedex.ctp.rest.bo.CmpOrgEntity;
import com.rentedex.ctp.rest.bo.CmpOrgEntitySub;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("cmpteams4M3")
@Consumes({"application/json", "application/xml"})
@Produces("application/json")
public class CmpTeamsResource4M3 extends OrganizationBaseResource {

    //获取群组
    @GET
    public Response getCmpTeams(@QueryParam("accountId") Long accountId) throws Exception{

        // Defaults to the caller's current account when accountId is omitted.
        if(null==accountId){
            accountId=AppContext.currentAccountId();
        }
        V3xOrgAccount  account = getOrgManager().getAccountById(accountId);
        if(account == null){
            return null;
        }
        Long currentUserId = AppContext.currentUserId();
        //现在只支持单位下的群组
        List<V3xOrgTeam> teams = getOrgManager().getTeamsByMember(currentUserId, accountId);
        // Types 1 and 3 are remapped to -2 and -1 so they sort ahead of all other types, which
        // keep their own values. Example: teams of type 2, 3 and 1 come out in the order 1, 3, 2.
        Collections.sort(teams,new Comparator<V3xOrgTeam>() {
            @Override
            public int compare(V3xOrgTeam c1, V3xOrgTeam c2) {
                int type1 = c1.getType();
                int type2 = c2.getType();
                // 类型1、3排在最前面
                if (type1 == 1) {
                    type1 = -2;
                }
                if (type1 == 3) {
                    type1 = -1;
                }
                if (type2 == 1) {
                    type2 = -2;
                }
                if (type2 == 3) {
                    type2 = -1;
                }
                if (type1 == type2) {
                    if(c1.getSortId() == null && c2.getSortId() == null){
                        return 0;
                    }
                    else if(c1.getSortId() == null){
                        return 1;
                    }
                    else if(c2.getSortId() == null){
                        return -1;
                    }
                    else{
                        // Unboxing into primitives makes == compare values rather than Long
                        // references. Equal sortIds then fall back to a case-insensitive
                        // comparison of names.
                        long id1, id2;
                        id1 = c1.getSortId();
                        id2 = c2.getSortId();

                        if (id1 == id2) {
                            return c1.getName().compareToIgnoreCase(c2.getName());
                        }
                        return id1 < id2 ? -1 : (id1 > id2) ? 1 : 0;
                    }
                } else {
                    // Types differ here, so the comparator never returns 0 on this branch.
                    return (type1 < type2) ? -1 : 1;
                }
            }
        });
        CmpOrgEntity entity = new CmpOrgEntity();
        entity.setId(account.getId());
        entity.setN(account.getName());
        entity.setET("Team");
        for(V3xOrgTeam team : teams){
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(team.getId());
            en.setN(team.getName());
            en.setET("Team");
            en.setTt(team.getType());
            // mN is set to 0 for every team.
            en.setmN(0);
            entity.addChild(en);
        }
        if(entity.getChildren()!=null){
            entity.setTotle(entity.getChildren().size());
            entity.setChildren(DBAgent.memoryPaging(entity.getChildren(),getFlipInfo()));
        }else{
            entity.setTotle(0);
            entity.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
        return this.ok(entity);
    }


    //获取群组成员
    @GET
    @Path("teammembers/{teamid}")
    public Response getCmpTeamMembers(@PathParam("teamid") Long teamid) throws Exception{
        V3xOrgTeam team = getOrgManager().getTeamById(teamid);
        // An unknown team id returns a null Response.
        if(team == null){
            return null;
        }

        return this.getCmpTeamMembers1(team);
    }

    // Builds the same CmpObject as getCmpTeamMembers1, but every supervisor, leader, member and
    // relative entry is first turned into concrete V3xOrgMember objects. Only the list filled
    // through trimInvalidMember's second argument is used; its return value is ignored here.
    public Response getCmpTeamMembers0(V3xOrgTeam team) throws Exception{
        Long accountId = team.getOrgAccountId();
        Map<Long,V3xOrgPost> postMap=new HashMap<Long,V3xOrgPost>();
        Map<Long,V3xOrgAccount> accountMap=new HashMap<Long,V3xOrgAccount>();
        CmpObject obj = new CmpObject();
        obj.setId(team.getId());
        obj.setN(team.getName());
        obj.setType(team.getEntityType());

        List<OrgTypeIdBO>   l = team.getSupervisors();
        if(l!=null&&!l.isEmpty()){
            // tmt is the ordinal of the role in OrgConstants.TeamMemberType, and it tags every
            // child added in this pass.
            Integer tmt = OrgConstants.TeamMemberType.SuperVisor.ordinal();
            List<V3xOrgMember> superMembers = new ArrayList<V3xOrgMember>();
            trimInvalidMember(l, superMembers,accountId);
            fillObj(obj, superMembers, tmt,accountMap,postMap);
        }
        l = team.getLeaders();
        if(l!=null&&!l.isEmpty()){
            Integer tmt = OrgConstants.TeamMemberType.Leader.ordinal();
            List<V3xOrgMember> leaderMembers = new ArrayList<V3xOrgMember>();
            trimInvalidMember(l, leaderMembers,accountId);
            fillObj(obj, leaderMembers, tmt,accountMap,postMap);
        }
        l = team.getMembers();
        if(l!=null&&!l.isEmpty()){
            Integer tmt = OrgConstants.TeamMemberType.Member.ordinal();
            List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();
            trimInvalidMember(l, members,accountId);
            fillObj(obj, members, tmt,accountMap,postMap);
        }
        l = team.getRelatives();
        if(l!=null && !l.isEmpty()){
            Integer tmt = OrgConstants.TeamMemberType.Relative.ordinal();
            List<V3xOrgMember> relationMembers = new ArrayList<V3xOrgMember>();
            trimInvalidMember(l, relationMembers, accountId);
            fillObj(obj,relationMembers,tmt,accountMap,postMap);
        }

        if(obj.getChildren()!=null){
            obj.setTotle(obj.getChildren().size());
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(),getFlipInfo()));
        }else{
            obj.setTotle(0);
            obj.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
        return this.ok(obj);
    }

    /**
     * 过滤群组中失效成员
     * @param l
     * @param externalMember
     * @param accountId
     * @throws BusinessException
     */
    private List<OrgTypeIdBO> trimInvalidMember(List<OrgTypeIdBO> l,List<V3xOrgMember> externalMember, Long accountId) throws BusinessException {
        // Adds members to externalMember as a side effect and returns only the entries that
        // resolved to a valid, undeleted entity. For a Department_Post entry, both the department
        // and the post must pass, and then the members holding that post in that department are
        // added. For any other type, a Member entity is added as it is. Any other entity is
        // expanded through getMembersByType only when it belongs to an account other than
        // accountId, or to OrgConstants.GROUPID. A same-account department is therefore counted as
        // valid but adds nobody.
        List<OrgTypeIdBO> validMemberIdList = new ArrayList<OrgTypeIdBO>();
    	for(OrgTypeIdBO memberId : l){
            String type = memberId.getType();
            Long departmentId = memberId.getDepartmentId();
            Long postId = memberId.getPostId();
            try {
                boolean isValid = false;
                //如果是部门兼岗
                if(OrgConstants.ORGENT_TYPE.Department_Post.name().equals(type)){
                    V3xOrgEntity dept = getOrgManager().getEntityByIdNoClone(OrgHelper.strTobo(OrgConstants.ORGENT_TYPE.Department.name()), departmentId);
                    if(dept != null && !dept.getIsDeleted() && dept.isValid()){
                        V3xOrgEntity post = getOrgManager().getEntityByIdNoClone(OrgHelper.strTobo(OrgConstants.ORGENT_TYPE.Post.name()), postId);
                        if(post != null && !post.getIsDeleted() && post.isValid()){
                            isValid = true;
                            List<V3xOrgMember> temMs = getOrgManager().getMembersByDepartmentPost(departmentId, postId);
                            externalMember.addAll(temMs);
                        }
                    }
                }else{
                    //不是部门兼岗
                    V3xOrgEntity member = getOrgManager().getEntityById(OrgHelper.strTobo(memberId.getType()), memberId.getLId());
                    if(member != null && !member.getIsDeleted() && member.isValid()){
                        isValid = true;
                        if(member.getEntityType().equals(OrgConstants.ORGENT_TYPE.Member.name())){
                            externalMember.add((V3xOrgMember)member);
                        }else if(!member.getOrgAccountId().equals(accountId) || OrgConstants.GROUPID.equals(member.getOrgAccountId())){
                            List<V3xOrgMember> temMs = getOrgManager().getMembersByType(member.getEntityType(), member.getId());
                            externalMember.addAll(temMs);
                        }
                    }
                }
                if(isValid){
                    validMemberIdList.add(memberId);
                }
            } catch (Exception e) {
               // Any exception while resolving an entry drops just that entry; it is neither
               // returned nor expanded.
               continue;
			}
        }
    	return validMemberIdList;
    }

    // Converts already resolved members into children. Account short names and post names are
    // cached in the caller's maps. Address-book settings are cached per call in addressbookMap,
    // keyed by the member's account.
    private void fillObj(CmpObject obj,List<V3xOrgMember> externalMember,Integer tmt,Map<Long,V3xOrgAccount> accountMap,Map<Long,V3xOrgPost> postMap) throws BusinessException{
        //将 externalMember 数据转化为CmpObject对象，添加到obj上
        Map<Long,AddressBookSet>addressbookMap=new HashMap<Long,AddressBookSet>();
        for(V3xOrgMember m : externalMember){
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            // The comparison is against the current account id, whereas member() compares against
            // the login account.
            if(m.getOrgAccountId().compareTo(Long.valueOf(AppContext.currentAccountId()))!=0){
                String accShortName="";
                if(accountMap.containsKey(m.getOrgAccountId())){
                    accShortName=accountMap.get(m.getOrgAccountId()).getShortName();
                }else{
                    V3xOrgAccount acc =getOrgManager().getAccountById(m.getOrgAccountId());
                    accShortName=acc.getShortName();
                    accountMap.put(m.getOrgAccountId(),acc);
                }
                m.setName(m.getName()+"("+accShortName+")");
            }
            en.setId(m.getId());
            en.setN(m.getName());
            en.setET("Member");
            en.setTmt(tmt);
            if(m.getIsInternal()){
                String postName="";
                // Only internal members get their post name this way. A V5 external member gets
                // its primary post from OrgHelper, and any other member gets no post.
                if(postMap.containsKey(m.getOrgPostId())){
                    postName=postMap.get(m.getOrgPostId()).getName();
                }else{
                    V3xOrgPost post= getOrgManager().getPostById(m.getOrgPostId());
                    postName=post.getName();
                    postMap.put(m.getOrgPostId(),post);
                }
                en.setP(postName);
            }else if(m.isV5External()){
                en.setP(OrgHelper.getExtMemberPriPost(m));
            }
            AddressBookSet addressBookSet=getAddressBookSet(addressbookMap, m.getOrgAccountId());
            // Phone masking follows the address-book settings of the member's own account, not the
            // team's account.
            if(m.getIsInternal()&&(!getAddressBookManager().checkPhone(Long.valueOf(AppContext.currentUserId()),m.getId(),AppContext.getCurrentUser().getAccountId(),addressBookSet))){
                en.setTnm(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
            }else{
                en.setTnm(m.getTelNumber());
            }
            en.setIcon(Functions.getAvatarImageUrl(m.getId()));
            obj.addChild(en);
        }
    }


    // Emits the team's entries as they are stored (members, departments and other entity types),
    // without expanding groups into people. The accountMap and postMap created below are shared by
    // all four member() calls.
    @SuppressWarnings("deprecation")
	public Response getCmpTeamMembers1(V3xOrgTeam team) throws Exception{
        Map<Long,V3xOrgPost> postMap=new HashMap<Long,V3xOrgPost>();
        Map<Long,V3xOrgAccount> accountMap=new HashMap<Long,V3xOrgAccount>();
        CmpObject obj = new CmpObject();
        obj.setId(team.getId());
        obj.setN(team.getName());
        obj.setType(team.getEntityType());

        List<OrgTypeIdBO>   l = team.getSupervisors();
        if(l!=null&&!l.isEmpty()){
            Integer tmt = OrgConstants.TeamMemberType.SuperVisor.ordinal();
            member(obj, l, tmt,accountMap,postMap);
        }
        l = team.getLeaders();
        if(l!=null&&!l.isEmpty()){
            Integer tmt = OrgConstants.TeamMemberType.Leader.ordinal();
            member(obj, l, tmt,accountMap,postMap);
        }
        l = team.getMembers();
        if(l!=null&&!l.isEmpty()){
            Integer tmt = OrgConstants.TeamMemberType.Member.ordinal();
            member(obj, l, tmt,accountMap,postMap);
        }
        l = team.getRelatives();
        if(l!=null && !l.isEmpty()){
            Integer tmt = OrgConstants.TeamMemberType.Relative.ordinal();
            member(obj, l, tmt,accountMap,postMap);
        }

        if(obj.getChildren()!=null){
            obj.setTotle(obj.getChildren().size());
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(),getFlipInfo()));
        }else{
            obj.setTotle(0);
            obj.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
        return this.ok(obj);
    }


    // Produces one child per entry whose type is not "Department_Post"; such entries add nothing.
    // Each entity is fetched by a "type|id" key, and the first result is used, so the lookup must
    // return at least one entity. An entity outside the login account gets the full account name
    // appended, cached per call in map. Member entries also get a post, an avatar and a phone.
    // Department entries get the sub-department flag and a visible-members flag. All other types
    // carry only id, name, type and tmt.
    private void member(CmpObject obj,List<OrgTypeIdBO> l,Integer tmt,Map<Long,V3xOrgAccount> accountMap,Map<Long,V3xOrgPost> postMap) throws BusinessException{

        Map<Long,String>map=new HashMap<Long,String>();
        Map<Long,AddressBookSet>addressbookMap=new HashMap<Long,AddressBookSet>();
        for(OrgTypeIdBO m : l){
            String type = m.getType();
            String id = String.valueOf(m.getId());
            m.getInclude();
            Long accountId=null;
            String name="";
            if(!"Department_Post".equals(type)){
            	List<V3xOrgEntity> entitys = getOrgManager().getEntities(type+"|"+id);
                V3xOrgEntity entity = entitys.get(0);
                name=entity.getName();
                accountId = entity.getOrgAccountId();

                if(accountId != null){
                    //非登录单位的实体追加单位名称
                    if(!AppContext.getCurrentUser().getLoginAccount().equals(accountId)){
                        if(map.get(accountId)==null){
                            V3xOrgAccount account = getOrgManager().getAccountById(accountId);
                            map.put(accountId, account.getName());
                        }
                        // Uses the account's full name, where fillObj uses the short name.
                        name = name + "("+ map.get(accountId)+")";
                    }
                }

                CmpOrgEntitySub en = new CmpOrgEntitySub();
                en.setId(m.getLId());
                en.setN(name);
                en.setET(m.getType());
                en.setTmt(tmt);
                if (OrgConstants.ORGENT_TYPE.Member.name().equals(m.getType())) {
                	// Fetches the entity again by the same key so it can be used as a V3xOrgMember
                	// for the post, avatar and phone fields.
                	List<V3xOrgEntity> entitys1 = getOrgManager().getEntities(type+"|"+id);
                    V3xOrgMember member = (V3xOrgMember)entitys1.get(0);
                    if(member.getIsInternal()){
                        String postName="";
                        if(postMap.containsKey(member.getOrgPostId())){
                            postName=postMap.get(member.getOrgPostId()).getName();
                        }else{
                            V3xOrgPost post= getOrgManager().getPostById(member.getOrgPostId());
                            postName=post.getName();
                            postMap.put(member.getOrgPostId(), post);
                        }
                        en.setP(postName);
                    }else if(member.isV5External()){
                        en.setP(OrgHelper.getExtMemberPriPost(member));
                    }
                	en.setIcon(Functions.getAvatarImageUrl(member.getId()));
                	AddressBookSet addressBookSet=getAddressBookSet(addressbookMap, member.getOrgAccountId());
                	if(member.getIsInternal()&&(!getAddressBookManager().checkPhone(Long.valueOf(AppContext.currentUserId()),member.getId(),AppContext.getCurrentUser().getAccountId(),addressBookSet))){
                        en.setTnm(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
                   }else{
                        en.setTnm(member.getTelNumber());
                   }
                }else if (OrgConstants.ORGENT_TYPE.Department.name().equals(m.getType())) {
                    en.setHs(hasSubDept(m.getLId()));
                    // amn starts at 0 and becomes 1 only when the department is found and valid
                    // and at least one of its members is visible to the current user under its
                    // account's level scope.
                    en.setAmn(0);

                    V3xOrgDepartment dept = getOrgManager().getDepartmentById(m.getLId());
                    if(dept != null && dept.isValid()){
                        V3xOrgAccount account = getOrgManager().getAccountById(dept.getOrgAccountId());
                        List<V3xOrgMember> allMembers = getOrgManager().canSeMembersByDeptId(AppContext.getCurrentUser().getId(), m.getLId(), account.getLevelScope(), false);
                        if(allMembers.size()>0)
                            en.setAmn(1);
                    }
                }
                obj.addChild(en);
            }
        }
    }


    // Because the check uses containsKey, a null settings result is cached too, so each account is
    // fetched at most once per map.
    private AddressBookSet getAddressBookSet(Map<Long,AddressBookSet>addressbookMap,Long accountId){
        AddressBookSet addressBookSet;
        if(!addressbookMap.containsKey(accountId)){
            addressBookSet=getAddressBookManager().getAddressbookSetByAccountId(accountId);
            addressbookMap.put(accountId,addressBookSet);
        }
        return addressbookMap.get(accountId);
    }

    // Returns the strings "1" or "0" rather than a boolean, because setHs takes a String flag; a
    // null or empty child list gives "0".
    private String hasSubDept(Long deptId) throws BusinessException {
        List<V3xOrgDepartment> subDept = getOrgManager().getChildDepartments(deptId, true);
        if(subDept!=null&&!subDept.isEmpty()){
            return "1";
        }
        return "0";
    }



}
