/*
 * Serves organization-picker data as JSON over REST for one account and its business
 * organizations: which business organizations the current user may reach, the first-level
 * departments of a business with member counts, keyword searches for members or departments, and a
 * check for members picked twice. Most queries come in pairs, one limited by the set of member ids
 * returned by getAccessBusinessMember for the current user and one that counts and lists without
 * it. Results are built as CmpObject or CmpOrgEntity trees whose children are added first, then
 * counted into totle, then cut down by in-memory paging with getFlipInfo. The class keeps no
 * fields, so each call reads the current user from AppContext and shares nothing between requests.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.apps.addressbook.constants.AddressbookConstants;
import com.rentedex.apps.addressbook.po.AddressBookSet;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.rest.bo.CmpObject;
import com.rentedex.ctp.rest.bo.CmpObjectSub;
import com.rentedex.ctp.rest.bo.CmpOrgEntity;
import com.rentedex.ctp.rest.bo.CmpOrgEntitySub;
import com.rentedex.ctp.rest.bo.CmpVirtualOrg;
import com.rentedex.ctp.rest.bo.CmpVirtualOrgInfo;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.util.json.JSONUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;

/**
 * Mounted at cmpbusinessorganization4M3. It relies on helpers reached through this and super, such
 * as getOrgManager, getBusinessOrgManagerDirect, getAddressBookManager, getFlipInfo, ok and
 * success, that come from OrganizationBaseResource.
 */
@Path("cmpbusinessorganization4M3")
@Consumes({"application/json", "application/xml"})
@Produces({"application/json"})
public class CmpBusinessOrganizationResource4M3 extends OrganizationBaseResource {
 // Lists every business organization the current user can access under accountId as one
 // CmpVirtualOrg each, grouped under a single "BusinessAccount" child. An unknown accountId gives
 // 400 Bad Request. For each business, num is the size of the user's access set, and acs stays 1
 // only if every member of the account is in that set. When checkLevelScope is "0", num is the
 // account's whole member count and acs stays 1. Example: an account with 10 members and an access
 // set holding 3 of them gives num 3 and acs 0.
 @GET
    public Response getCmpOrganization(@QueryParam("accountId") Long accountId
            ,@QueryParam("showlist") String showlist
            ,@QueryParam("checkLevelScope")String checkLevelScope)throws Exception{
        CmpObject obj = new CmpObject();
        List<CmpObjectSub> list = new ArrayList<CmpObjectSub>();
        Long currentUserId = AppContext.currentUserId();
        V3xOrgMember user = this.getOrgManager().getMemberById(currentUserId);
         V3xOrgAccount account = this.getOrgManager().getAccountById(accountId);
         if(account == null){
        	   return Response.status(javax.ws.rs.core.Response.Status.BAD_REQUEST).build();
        	 }
         List<CmpVirtualOrg> cmpType = new ArrayList<CmpVirtualOrg>();
         // The businesses come from the user id and the account id, so a user with no access gets
         // an empty list and a top object with totle 0.
         List<V3xOrgAccount> businessList = getBusinessOrgManagerDirect().getAccessBusiness(user.getId(), accountId);
         for(V3xOrgAccount b : businessList){
        	 Long businessId = b.getId();
        	 String businessName = b.getName();
        	 Integer acs = 1;
        	 Integer num = 0;
        	 List<V3xOrgMember> allMembers = this.getOrgManager().getAllMembers(account.getId());
        	 // Any value other than "0", null included, turns the access check on.
        	 if(!"0".equals(checkLevelScope)){
            	 //无层级时入参传0
            	 Set<Long> accessMembers = getBusinessOrgManagerDirect().getAccessBusinessMember(currentUserId, businessId);
            	 num = accessMembers.size();
            	 for(V3xOrgMember m : allMembers){
            		 // One outsider is enough to mark the business as only partly usable, so the
            		 // loop stops at the first one.
            		 if(!accessMembers.contains(m.getId())){//有人员不属于，则该单位部分可使用
		                	acs = 0;
		                	break;
		                }
		         }	
            }else{
            	num = allMembers.size();
             }
         // The entry carries the account id as its own id, plus the business id and name, so the
         // client can tell businesses apart under the same account.
         cmpType.add(new CmpVirtualOrg(accountId, "BusinessAccount", new CmpVirtualOrgInfo(num), acs, businessId, businessName));

         }
          list.add(new CmpObjectSub("BusinessAccount",cmpType));
          obj.setId(account.getId());
          obj.setN(account.getName());
          // totle counts businesses, not members.
          obj.setTotle(businessList.size());
          obj.setSan(account.getShortName());
          obj.setType("top");//总顶级单位的type设置成top
          obj.setChildren(list);
        return super.ok(obj);
        
    }
      // Returns the first-level departments of a business, with member counts limited by the
      // current user's access set and by the members listed in params. An unknown businessId still
      // answers 200 with an empty CmpObject.
      @POST
    @Path("firstleveldepts")
    public Response getDeptByAccountId(@QueryParam("businessId") Long businessId, Map<String, Object> params) throws Exception {
        V3xOrgAccount account = this.getOrgManager().getAccountById(businessId);
        if(account == null) {
            CmpObject obj = new CmpObject();
            return this.ok(obj);
        } else {
            // The exclusion list only changes counts in the access-checked path of makeEntity.
            List<V3xOrgMember> excludeMembers = this.getExcludeMembersFromParams(params);
            CmpObject obj = new CmpObject();
            obj.setId(account.getId());
            obj.setN(account.getName());
            obj.setType(account.getEntityType());
            // fillIn returns null when the current member or the business cannot be found, which
            // is why the result is checked before paging.
            obj = this.fillIn(businessId, obj,true,excludeMembers);
            if(obj!=null&&obj.getChildren()!=null){
            	// totle was already set in makeEntity from the full child list, so after paging it
            	// still holds the total and not the page size.
            	obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
            }
            return this.ok(obj);
        }
    }
  // Same as firstleveldepts except that fillIn is called with the access check off, so counts are
  // plain list sizes and cs and acs stay 1.
  @POST
    @Path("firstleveldeptsWithoutlevelscope")
    public Response getDeptByAccountIdWithoutlevelscope(@QueryParam("businessId") Long businessId, Map<String, Object> params) throws Exception {
        V3xOrgAccount account = this.getOrgManager().getAccountById(businessId);
        if(account == null) {
            CmpObject obj = new CmpObject();
            return this.ok(obj);
        } else {
            List<V3xOrgMember> excludeMembers = this.getExcludeMembersFromParams(params);
            CmpObject obj = new CmpObject();
            obj.setId(account.getId());
            obj.setN(account.getName());
            obj.setType(account.getEntityType());
            obj = this.fillIn(businessId, obj,false,excludeMembers);
            if(obj!=null&&obj.getChildren()!=null){
            	obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
            }
            return this.ok(obj);
        }
    }

    // Fills entity with the business's id and name and its departments from
    // getChildDepartments(businessId, true), then hands over to makeEntity. It returns null,
    // leaving entity only partly set, when the current member or the business is missing.
    private CmpObject fillIn(Long businessId,CmpObject entity,boolean checkLevelScope,List<V3xOrgMember> excludeMembers) throws Exception {
         Long currentMemberId = AppContext.currentUserId();
         V3xOrgMember member = this.getOrgManager().getMemberById(currentMemberId);
         if(member == null) {
             return null;
         } else {
             V3xOrgAccount account = this.getOrgManager().getAccountById(businessId);
             if(account == null) {
                 return null;
             } else {
                 entity.setId(account.getId());
                 entity.setN(account.getName());
                 List<V3xOrgDepartment> departments = this.getOrgManager().getChildDepartments(businessId, true);
                 this.makeEntity(entity, account, departments,checkLevelScope,excludeMembers);
                 return entity;
             }
         }
     }

     // Appends one CmpOrgEntitySub per department and sets totle to the child count. The outer
     // while(true) makes a single pass: the inner loop drains the iterator, totle is set, and the
     // method returns.
     private void makeEntity(CmpObject entity, V3xOrgAccount business, List<V3xOrgDepartment> departments,boolean checkLevelScope,List<V3xOrgMember> excludeMembers) throws BusinessException {
         Set<Long> accessMemberIds = null;
         if(checkLevelScope){
        	 // The access set is fetched once per call. When the check is off it stays null and is
        	 // never read.
        	 accessMemberIds = getBusinessOrgManagerDirect().getAccessBusinessMember(AppContext.getCurrentUser().getId(),business.getId());
         }
          Iterator<V3xOrgDepartment> departmentIterator = departments.iterator();

         while(true) {
             CmpOrgEntitySub en;
             while(departmentIterator.hasNext()) {
                 V3xOrgDepartment department = departmentIterator.next();
                 en = new CmpOrgEntitySub();
                 en.setId(department.getId());
                 en.setN(department.getName());
                 // "1" when the department has child departments, otherwise "0".
                 en.setHs(this.hasSubDept(department.getId()));
                 en.setET("BusinessDepartment");
                 en.setSan(business.getShortName());
                 // Counts start at 0 and the two select flags start at 1. The flags can only drop
                 // to 0 in the access-checked branch.
                 en.setmN(0);
                 en.setAmn(0);
                 en.setCs(1);
                 en.setAcs(1);
                 if(checkLevelScope){
                 int mn = 0;
                 // mN is counted over the list for argument true and amn over the list for
                 // argument false, with the same rules for both.
                 List<V3xOrgMember> members = getBusinessOrgManagerDirect().getMembersByDepartment(department.getId(), true);
                 for(V3xOrgMember m : members){
                	 // A member outside the access set marks the department as only partly
                	 // selectable and is not counted. A member inside it counts unless
                	 // excludeMembers contains it, which is judged by V3xOrgMember equality.
                	 // Example: 5 members, 1 outside the set and 1 excluded gives cs 0 and mN 3.
                	 if(!accessMemberIds.contains(m.getId())){ //人在单位里不存在。则该部门人员全选部分可用
                		en.setCs(0);
                	 }else{
                	    if(!excludeMembers.contains(m))//不在排除人员列表中
                		  mn++;//可选人员数
                	 }                	 
                 }
                 	en.setmN(mn);
	                 int amn = 0;
	                 List<V3xOrgMember> allMembers= getBusinessOrgManagerDirect().getMembersByDepartment(department.getId(), false);
	                 for(V3xOrgMember m : allMembers){
	                	 // Same rule as above, applied to the list for argument false, and it sets
	                	 // acs instead of cs.
	                	 if(!accessMemberIds.contains(m.getId())){ //人在单位里不存在。则该部门人员全选部分可用
	                		en.setAcs(0);
	                	 }else{
	                		 if(!excludeMembers.contains(m))//不在排除人员列表中
	                			 amn++;
	                	 }
	                 }
	                 en.setAmn(amn);
                 }else{
                	 // Without the access check, both counts are raw list sizes and excludeMembers
                	 // is not used.
                	 List<V3xOrgMember> members = getBusinessOrgManagerDirect().getMembersByDepartment(department.getId(), true);
	                 List<V3xOrgMember> allmembers = getBusinessOrgManagerDirect().getMembersByDepartment(department.getId(), false);
	                 en.setmN(members.size());
	                 en.setAmn(allmembers.size());
                 }

                 entity.addChild(en);
             }

             // With no departments, children may be null, so totle falls back to 0.
             if(entity.getChildren() != null) {
                 entity.setTotle(entity.getChildren().size());
             } else {
                 entity.setTotle(0);
             }

             return;
         }
     }
     // "1" when getChildDepartments returns a non-empty list, "0" when it returns null or an empty
     // list.
     private String hasSubDept(Long deptId) throws BusinessException {
         List<V3xOrgDepartment> subDept = this.getOrgManager().getChildDepartments(deptId, true);
         return subDept != null && !subDept.isEmpty()?"1":"0";
     }

     @POST
     @Path("searchentities")
     public Response searchEntity(Map<String, Object> params) throws Exception {
         // Searches one business by keyword: searchType "5" returns matching members and "2"
         // returns matching departments with access-checked counts. Any other type gives an empty
         // list. If businessId, searchType or keyword is missing or empty, the bare entity is
         // returned with neither children nor totle set.
         CmpOrgEntity entity = new CmpOrgEntity();
         Long businessId = ParamUtil.getLong(params, "businessId");
         String searchType = ParamUtil.getString(params, "searchType");
         String keyWord = ParamUtil.getString(params, "keyword");
         if(businessId != null && searchType != null && !"".equals(searchType) && keyWord != null && !"".equals(keyWord)) {
             // 双重编码
             keyWord = URLDecoder.decode(URLDecoder.decode(keyWord, "utf-8"), "utf-8").toLowerCase();
             V3xOrgAccount account = this.getOrgManager().getAccountById(businessId);
             if(account == null) {
                 return null;
             }

             Long currentMemberId = AppContext.currentUserId();
             this.getOrgManager().getMemberById(currentMemberId);
            	 if("5".equals(searchType)) {//member
                     // Members are filtered by the access set unless the current user is an admin,
                     // as prase2Member decides.
                     List<V3xOrgMember> ve = this.getQueryOrgModel(decode(keyWord), businessId,true);
                     entity.setET("Member");
                     /**
                      * 为了优化性能:多缓存accountId对应的AddressBookSet，防止生成多次查询语句
                      */
 					Map<Long,AddressBookSet> addressbookMap=new HashMap<Long, AddressBookSet>();
                     Iterator memberIterator = ve.iterator();

                     while(memberIterator.hasNext()) {
                         V3xOrgMember m = (V3xOrgMember)memberIterator.next();
                         CmpOrgEntitySub en = new CmpOrgEntitySub();
                         // Each member's name is shown with its account's short name, as in
                         // "Name(Short)", so members of different accounts can be told apart.
                         V3xOrgAccount acc = this.getOrgManager().getAccountById(m.getOrgAccountId());
                         String accShortName = acc.getShortName();
                         m.setName(m.getName() + "(" + accShortName + ")");
                         en.setId(m.getId());
                         en.setN(m.getName());
                         en.setET("Member");
                         // A post is looked up only when the post id is set and is not -1.
                         if(null != m.getOrgPostId() && !m.getOrgPostId().equals(Long.valueOf(-1L))) {
                             en.setP(this.getOrgManager().getPostById(m.getOrgPostId()).getName());
                         }
                         
                         AddressBookSet addressBookSet = getAddressBookSet(addressbookMap, m.getOrgAccountId());	//获取通讯录设置数据
 					    // An internal member's phone is replaced by ADDRESSBOOK_INFO_REPLACE when
 					    // checkPhone refuses it for the viewing user. External members always show
 					    // their phone number.
 					    if(m.getIsInternal() && !getAddressBookManager().checkPhone(Long.valueOf(AppContext.currentUserId()), m.getId(), AppContext.getCurrentUser().getAccountId(), addressBookSet)) {
 					    	en.setTnm(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
 					    } else {
 					    	en.setTnm(m.getTelNumber());
 					    }
                         en.setIcon(Functions.getAvatarImageUrl(m.getId()));
                         entity.addChild(en);
                     }
                 }
                 if("2".equals(searchType)) { //部门
                     entity.setET("BusinessDepartment");
                     // Unlike makeEntity, this search takes no exclusion list, so every accessible
                     // member is counted.
                     Set<Long> accessMemberIds = getBusinessOrgManagerDirect().getAccessBusinessMember(currentMemberId, businessId);
                     List<V3xOrgDepartment> depts = this.getOrgManager().getAllDepartments(businessId);
                     Iterator deptIterator = depts.iterator();

                     while(deptIterator.hasNext()) {
                         V3xOrgDepartment d = (V3xOrgDepartment)deptIterator.next();
                         // Plain substring match on the lower-cased department name. Departments
                         // with no match are skipped before any member lookups.
                         if(d.getName().toLowerCase().indexOf(keyWord) < 0) {
                             continue;
                         }
                         CmpOrgEntitySub en = new CmpOrgEntitySub();
                         en.setId(d.getId());
                         en.setN(d.getName());
                         en.setET("BusinessDepartment");
                         en.setHs(this.hasSubDept(d.getId()));
                         en.setAmn(0);
                         en.setmN(0);
                         en.setCs(1);
                         en.setAcs(1);
                         
                         // Counting works as in makeEntity without exclusions: outsiders clear cs
                         // or acs, and insiders add to mN or amn.
                         int mn = 0;
                         List<V3xOrgMember> members = getBusinessOrgManagerDirect().getMembersByDepartment(d.getId(), true);
                         for(V3xOrgMember m : members){
                        	 if(!accessMemberIds.contains(m.getId())){ //人在单位里不存在。则该部门人员全选部分可用
                        		en.setCs(0);
                        	 }else{
                        		 mn++;
                        	 } 
                         }
                         en.setmN(mn);
                         int amn =0;
                         List<V3xOrgMember> allMembers= getBusinessOrgManagerDirect().getMembersByDepartment(d.getId(), false);
                         for(V3xOrgMember m : allMembers){
                        	 if(!accessMemberIds.contains(m.getId())){ //人在单位里不存在。则该部门人员全选部分可用
                        		en.setAcs(0);
                        	 }else{
                        		 amn++;
                        	 }
                         }
                         en.setAmn(amn);
                         entity.addChild(en);
                     }
                 }

          
             // totle holds the full match count taken before paging. An empty result is sent as an
             // empty list, not as a missing field.
             if(entity.getChildren() != null) {
                 entity.setTotle(entity.getChildren().size());
                 entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), getFlipInfo()));
             } else {
                 entity.setTotle(0);
                 entity.setChildren(new ArrayList());
             }

             return this.ok(entity);
         } else {
             return this.ok(entity);
         }
     }

   //无层级范围
     @POST
     @Path("searchentitieswithoutlevelscope")
     public Response searchentitieswithoutlevelscope(Map<String, Object> params) throws Exception {
         // Same search as searchentities but with no access set. Members are matched on name
         // alone, and departments report raw list sizes for mN and amn with cs and acs fixed at 1.
         CmpOrgEntity entity = new CmpOrgEntity();
         Long businessId = ParamUtil.getLong(params, "businessId");
         String searchType = ParamUtil.getString(params, "searchType");
         String keyWord = ParamUtil.getString(params, "keyword");
         if(businessId != null && searchType != null && !"".equals(searchType) && keyWord != null && !"".equals(keyWord)) {
             // 双重编码
             keyWord = URLDecoder.decode(URLDecoder.decode(keyWord, "utf-8"), "utf-8").toLowerCase();
             V3xOrgAccount account = this.getOrgManager().getAccountById(businessId);
             if(account == null) {
                 return null;
             }

             Long currentMemberId = AppContext.currentUserId();
             this.getOrgManager().getMemberById(currentMemberId);
            	 if("5".equals(searchType)) {//member
                     // false makes prase2Member skip the access filter for every user.
                     List<V3xOrgMember> ve = this.getQueryOrgModel(decode(keyWord), businessId,false);
                     entity.setET("Member");
                     /**
                      * 为了优化性能:多缓存accountId对应的AddressBookSet，防止生成多次查询语句
                      */
 					Map<Long,AddressBookSet> addressbookMap=new HashMap<Long, AddressBookSet>();
                     Iterator memberIterator = ve.iterator();

                     while(memberIterator.hasNext()) {
                         V3xOrgMember m = (V3xOrgMember)memberIterator.next();
                         CmpOrgEntitySub en = new CmpOrgEntitySub();
                         V3xOrgAccount acc = this.getOrgManager().getAccountById(m.getOrgAccountId());
                         String accShortName = acc.getShortName();
                         m.setName(m.getName() + "(" + accShortName + ")");
                         en.setId(m.getId());
                         en.setN(m.getName());
                         en.setET("Member");
                         if(null != m.getOrgPostId() && !m.getOrgPostId().equals(Long.valueOf(-1L))) {
                             en.setP(this.getOrgManager().getPostById(m.getOrgPostId()).getName());
                         }
                         
                         AddressBookSet addressBookSet = getAddressBookSet(addressbookMap, m.getOrgAccountId());	//获取通讯录设置数据
 					    if(m.getIsInternal() && !getAddressBookManager().checkPhone(Long.valueOf(AppContext.currentUserId()), m.getId(), AppContext.getCurrentUser().getAccountId(), addressBookSet)) {
 					    	en.setTnm(AddressbookConstants.ADDRESSBOOK_INFO_REPLACE);
 					    } else {
 					    	en.setTnm(m.getTelNumber());
 					    }
                         en.setIcon(Functions.getAvatarImageUrl(m.getId()));
                         entity.addChild(en);
                     }
                 }
                 if("2".equals(searchType)) { //部门
                     entity.setET("BusinessDepartment");
                     // No access set is fetched in this branch, so each matching department costs
                     // only the two member lookups.
                     List<V3xOrgDepartment> depts = this.getOrgManager().getAllDepartments(businessId);
                     Iterator deptIterator = depts.iterator();

                     while(deptIterator.hasNext()) {
                         V3xOrgDepartment d = (V3xOrgDepartment)deptIterator.next();
                         if(d.getName().toLowerCase().indexOf(keyWord) < 0) {
                             continue;
                         }
                         CmpOrgEntitySub en = new CmpOrgEntitySub();
                         en.setId(d.getId());
                         en.setN(d.getName());
                         en.setET("BusinessDepartment");
                         en.setHs(this.hasSubDept(d.getId()));
                         // Without an access check, no department is marked as only partly
                         // selectable.
                         en.setCs(1);
                         en.setAcs(1);
                         List<V3xOrgMember> members = getBusinessOrgManagerDirect().getMembersByDepartment(d.getId(), true);
                         en.setmN(members.size());
                         List<V3xOrgMember> allMembers = getBusinessOrgManagerDirect().getMembersByDepartment(d.getId(),false);
                         en.setAmn(allMembers.size());
                         entity.addChild(en);
                     }
                 }

          
             // The total is taken before paging, so the client sees the full match count next to
             // one page.
             if(entity.getChildren() != null) {
                 entity.setTotle(entity.getChildren().size());
                 entity.setChildren(DBAgent.memoryPaging(entity.getChildren(), getFlipInfo()));
             } else {
                 entity.setTotle(0);
                 entity.setChildren(new ArrayList());
             }

             return this.ok(entity);
         } else {
             return this.ok(entity);
         }
     }
     

    // Gathers every member of the account and the current user's access set, then lets
    // prase2Member pick those matching name. A blank name returns an empty list without touching
    // the organization data.
    private List<V3xOrgMember> getQueryOrgModel(String name, Long accountId,boolean isNeedCheckLevelScope) throws BusinessException {
        Long currentMemberId = AppContext.currentUserId();
        List<V3xOrgMember> result = new UniqueList();
        if(Strings.isBlank(name)) {
            return result;
        } else {
        	Long currentUserId = AppContext.currentUserId();
            V3xOrgMember user = this.getOrgManager().getMemberById(currentUserId);
            String queryName = name.toLowerCase();
           List<V3xOrgMember> allMembers = new ArrayList<V3xOrgMember>();
           V3xOrgAccount account = this.getOrgManager().getAccountById(accountId);
           // The access set is fetched even when isNeedCheckLevelScope is false, in which case
           // prase2Member ignores it.
           Set<Long> accessMembers = getBusinessOrgManagerDirect().getAccessBusinessMember(currentMemberId, accountId);
           List<V3xOrgMember> members = getOrgManager().getAllMembers(account.getId());
                if(CollectionUtils.isNotEmpty(members)) {
                    allMembers.addAll(members);
                }
                
            
           result = prase2Member(allMembers,accessMembers,queryName,user,isNeedCheckLevelScope);

            return result;
        }
    }

    // Keeps members whose lower-cased name, pinyin or pinyin initials contain queryName. Members
    // with a null name are skipped. When isNeedCheckLevelScope is set and the user is not an
    // admin, members outside accessMembers are dropped as well.
    private List<V3xOrgMember> prase2Member(List<V3xOrgMember> allMembers,Set<Long> accessMembers,String queryName,V3xOrgMember user,boolean isNeedCheckLevelScope) throws BusinessException {
        List<V3xOrgMember> result = new UniqueList();
        if(CollectionUtils.isNotEmpty(allMembers)) {
            Iterator memberIterator = allMembers.iterator();
            while(memberIterator.hasNext()) {
                V3xOrgMember member = (V3xOrgMember)memberIterator.next();
                // && binds tighter than ||, so a named member is skipped only when all three
                // fields miss. Example: query "zs" keeps a member whose pinyin initials are "zs",
                // even if the name itself does not match.
                if(null == member.getName() || member.getName().toLowerCase().indexOf(queryName) == -1 && member.getPinyin().toLowerCase().indexOf(queryName) == -1 && member.getPinyinhead().toLowerCase().indexOf(queryName) == -1){
                	continue;
                }
                //权限过滤
                if(isNeedCheckLevelScope && !user.getIsAdmin()){
                	if(!accessMembers.contains(member.getId())){
                		continue;
                	}
                }
                result.add(member);
            }
        }
        return result;
    }
    // Memoizes the address book settings per account id for one request. Because containsKey is
    // tested, a null setting is cached too and not fetched again.
    private AddressBookSet getAddressBookSet(Map<Long,AddressBookSet> addressbookMap,Long accountId) {
    	if(!addressbookMap.containsKey(accountId)) {
    		AddressBookSet addressBookSet = getAddressBookManager().getAddressbookSetByAccountId(accountId);//获取通讯录设置数据
            addressbookMap.put(accountId, addressBookSet);
    	}
    	return addressbookMap.get(accountId);
    }
    
    
     @POST
    @Path("checkRepeat")
    public Response checkRepeat(Map<String, Object> params) throws Exception {
        // code stays 1001 and result stays empty unless a duplicate is found.
        int code = 1001;
        String result = "";
        String msg = "";
        Map<Long, Map> singleMemberMap = new HashMap<Long, Map>();
        List<V3xOrgMember> elementMembers = new UniqueList<V3xOrgMember>();
        if (params != null && params.get("orgResult") != null) {
            // Each entry of orgResult is a map that must hold id and type, since toString is
            // called on both without a null check.
            List<Map> entities = (List<Map>) params.get("orgResult");
        	//先提取成员，不嵌套单个操作
            for(Map entity : entities){
            	Long id = Long.valueOf(entity.get("id").toString());
	            String type = entity.get("type").toString();
	            // Members picked one by one are keyed by id so they can be matched against the
	            // members that departments and other entities expand to.
	            if(OrgConstants.ORGENT_TYPE.Member.name().equals(type)){
	            	singleMemberMap.put(id, entity);
	            	continue;
	            }else if(OrgConstants.ORGENT_TYPE.Department.name().equals(type) || OrgConstants.ORGENT_TYPE.BusinessDepartment.name().equals(type)){
					// containSubDepartment defaults to true when absent. Its negation is passed to
					// getMembersByDepartment.
					boolean containSubDepartment = entity.get("containSubDepartment") == null ? true : Boolean.valueOf(entity.get("containSubDepartment").toString());
					elementMembers.addAll(this.getOrgManager().getMembersByDepartment(id,!containSubDepartment));
					continue;
				}else{
					// Any other entity type is expanded to members through getMembersByType.
					elementMembers.addAll(this.getOrgManager().getMembersByType(type,id));
	            	continue;
	            }
            }
            
            // Each member reached through a larger entity and also picked singly has its single
            // entry removed, and code becomes 1002. Example: [Member 7, Department 3 containing 7]
            // leaves only Department 3.
            for(V3xOrgMember member : elementMembers){
            	if(singleMemberMap.containsKey(member.getId())){
            		code = 1002;
            		Map map = singleMemberMap.get(member.getId());
            		entities.remove(map);
            	}
            }
            
            // The same list, now without the removed entries, is put back, so the reply mirrors
            // the request minus the duplicates.
            params.put("orgResult", entities);
            
            if(code==1002){
            	// Only when something was removed is the whole params map serialized, giving the
            	// client the trimmed selection.
            	result = JSONUtil.toJSONString(params);
            }
        }
        // msg is always empty, so the client tells the outcome apart by code alone.
        return this.success(result, msg, code);
    }
}
