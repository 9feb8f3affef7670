/*
 * Serves internal members under orgMembers: lookups by code, name, department, post and level, a
 * contact-card search, a PUT that adds or updates a batch, and a batch delete. Most read endpoints
 * load whole lists and slice them with DBAgent.memoryPaging. The batch PUT first runs listLoop,
 * which resolves each entry's organization references to ids and sorts entries into new and
 * existing members; the two lists are then saved through getOrgManagerDirect and their messages
 * merged with MemberUtil.mergeMessage.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.rest.bo.MemberContactInfo;
import com.rentedex.ctp.rest.util.MemberUtil;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 人员资源
 * 
 */
@Path("orgMembers")
@Consumes({ "application/json", "application/xml" })
@Produces({ "application/json" })
public class MembersResource extends OrganizationPluralBaseResource<V3xOrgMember> {
	
	private static final Log log = LogFactory.getLog(MembersResource.class);
	
	@GET
    @Path("code/{code}")
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response getMemberByCode(@PathParam("code") String code) throws Exception{
	// Queries the code field through the direct manager's no-relation lookup, then pages the
	// result in memory.
	List list = getOrgManagerDirect().getEntityNoRelationDirect(V3xOrgMember.class.getSimpleName(), "code", code, null, null);
        return ok(DBAgent.memoryPaging(list, getFlipInfo()));
    }
	
    // Gives a new member the placeholder principal "new" when none was set, so listLoop never adds
    // a member with a null principal; a null member passes through unchanged.
    private V3xOrgMember checkMemberPrincipal(V3xOrgMember member) {
        if (member != null
				&& member.getV3xOrgPrincipal() == null) {
			member.setV3xOrgPrincipal("new");
		}
        return member;
    }
    
    /**
     * 根据姓名获取人员
     * @param name
     */
    @GET
    @Path("name/{name}")
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response getMemberByName(@PathParam("name")String name) throws Exception{
        // The path segment goes through the inherited decode before it is matched against the name
        // field.
        List list=getOrgManager().getEntityList(V3xOrgMember.class.getSimpleName(), "name",decode(name) ,null);
        return ok(DBAgent.memoryPaging(list, getFlipInfo()));
    }
    
    @GET
    @Path("contacts/{name}")
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response getMemberCardByName(@PathParam("name")String name){
	  List<MemberContactInfo> result = new ArrayList<MemberContactInfo>();
	  try {
	    // Only the name filter is supplied; each matching member becomes one contact card.
	    List<V3xOrgMember> allMembers = getOrgManager().getAllMembersByAccountId(null, null, null, null, "name", decode(name),null);
	      for(V3xOrgMember member : allMembers){
		    MemberContactInfo memberInfo = translateV3xOrgMembers(member);
		      result.add(memberInfo);
	      }
	  } catch (BusinessException e) {
		  // A BusinessException from any lookup discards the partial results and answers a bare
		  // server error with no body.
		  log.error("获取人员通讯录异常！",e);
		  return Response.serverError().build();
	  } 
      return ok(result);     
    }
	// Builds the contact card by resolving the member's account, department and post ids to names;
	// each name stays unset when its lookup returns null, and the remaining fields are copied
	// straight from the member.
	private MemberContactInfo translateV3xOrgMembers(V3xOrgMember member) throws BusinessException {
	    Long accId = member.getOrgAccountId();
	    Long deptId = member.getOrgDepartmentId();
	    Long postId = member.getOrgPostId();
	    MemberContactInfo memberInfo = new MemberContactInfo();
	    V3xOrgAccount acc = getOrgManager().getAccountById(accId);
	    if (acc != null) {
		memberInfo.setAccountName(acc.getName());
	    }
	    V3xOrgDepartment dept = getOrgManager().getDepartmentById(deptId);
	    if (dept != null) {
		memberInfo.setDeptName(dept.getName());
	    }
	    V3xOrgPost post = getOrgManager().getPostById(postId);
	  if(null != post){
		    memberInfo.setPostName(post.getName());
		}
	  
	    memberInfo.setName(Functions.showMemberName(member));
	    memberInfo.setCode(member.getCode());
	    memberInfo.setId(member.getId());
	    memberInfo.setAddress(member.getAddress());
	    memberInfo.setEmail(member.getEmailAddress());
	    memberInfo.setOfficePhone(member.getOfficeNum());
	    memberInfo.setPostalcode(member.getPostalcode());
	    memberInfo.setTelephone(member.getTelNumber());
	    return memberInfo;
	}
    @PUT
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response addAndUpdateMember(List list) throws Exception {
        
	List<V3xOrgMember> addList = new ArrayList<V3xOrgMember>();
	List<V3xOrgMember> updateList = new ArrayList<V3xOrgMember>();
	// listLoop fills addList and updateList as side effects; its returned message carries only the
	// conversion errors.
	OrganizationMessage loopResult = listLoop(list, addList, updateList);
	// When the loop's message reports failure, its errors are returned and neither list is saved,
	// including entries that converted cleanly.
	if(null != loopResult && !loopResult.isSuccess()){
		 return ok(loopResult);
	}
        OrganizationMessage result = new OrganizationMessage();
        // Adds run before updates, an empty list skips its manager call, and both results are
        // folded into one message.
        if (addList.size() > 0) {
            MemberUtil.mergeMessage(result, getOrgManagerDirect().addMembers(addList));
        }
        if (updateList.size() > 0) {
            MemberUtil.mergeMessage(result, getOrgManagerDirect().updateMembers(updateList));
        }
       
        return ok(result);
    }
	private OrganizationMessage listLoop(List list, List<V3xOrgMember> addList,
			List<V3xOrgMember> updateList) throws BusinessException {

		V3xOrgMember member = null;
		Map memberMap = null;
		OrganizationMessage result = new OrganizationMessage();
		for (int i = 0; i < list.size(); i++) {
			memberMap = (Map) list.get(i);
			// Matching happens before ids are rewritten, so the entry is matched on the fields as
			// the caller sent them; a non-null entity means this entry updates an existing member.
			V3xOrgEntity entity = matchEntity(memberMap);
			// xxx转为ID
			try {
				// The account is resolved first with no scope, and its id then scopes the
				// department, post and level conversions, so this order must hold.
				Long orgAccountId = convertId(V3xOrgAccount.class,
						memberMap.get("orgAccountId"), null);
				memberMap.put("orgAccountId", orgAccountId);
				memberMap.put("orgDepartmentId", convertId(V3xOrgDepartment.class,
						memberMap.get("orgDepartmentId"), orgAccountId));
				memberMap.put("orgPostId", convertId(V3xOrgPost.class, memberMap
						.get("orgPostId"), orgAccountId));
				memberMap.put("orgLevelId", convertId(V3xOrgLevel.class, memberMap
						.get("orgLevelId"), orgAccountId));
			} catch (BusinessException e) {
				// The error names the entry by id when it matched an existing member and by
				// loginName otherwise, printing an empty string for a missing value; the entry is
				// then skipped.
				if(null != entity){
					result.addErrorMsg(null, "id "+( memberMap.get("id")==null?"":memberMap.get("id").toString())+ " "+e.getMessage());
				}else{
					result.addErrorMsg(null, ResourceUtil.getString("org.member_form.loginName.label")+ " " +( memberMap.get("loginName")==null?"":memberMap.get("loginName").toString())+ " "+  e.getMessage());
				}
				continue;
			}
			// Runs after matching and before copying, so whatever removeMatchId strips from the
			// map is never copied onto the member.
			removeMatchId(memberMap);
			if (entity != null) {
				member = (V3xOrgMember) entity;
				member = copyProperties(memberMap, member);
				// Updates copy the map onto the loaded entity, then adjust the principal and extra
				// properties; new members are built from the map, and only they get the "new"
				// principal fallback.
				MemberUtil.updatePrincipal(memberMap, member);
				MemberUtil.setMemberProperties(member, memberMap);
				updateList.add(member);
			} else {
				member = MemberUtil.createMember(memberMap);
				MemberUtil.setMemberProperties(member, memberMap);
				checkMemberPrincipal(member);
				addList.add(member);
			}

		}
		return result;
	}
    @PUT
    @Path("batchdelete")
    @Consumes("application/json")
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response deleteMember(List list) throws Exception {
	
	List deleteList = new ArrayList<V3xOrgMember>();
	for (int i = 0; i < list.size(); i++) {
		// Entries that match no existing member are dropped without any message.
		V3xOrgEntity entity = matchEntity((Map) list.get(i));
		if (entity != null) {
			deleteList.add(entity);
		}

	}
	// With no matches the manager is not called and an empty ok response is sent.
	if(deleteList.size()==0){
	    return ok(null);
	}
	return ok(getOrgManagerDirect().deleteMembers(deleteList));
    }
    
    /**
     * 根据部门id获取该部门人员数量
     */
    @GET
    @Path("department/count/{departmentId}")
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response getAllMembersByDepartment(@PathParam("departmentId") long departmentId,
 	   @DefaultValue("true")@QueryParam("firstLayer") boolean firstLayer,
 	   @DefaultValue("3") @QueryParam("postType")int postType) throws Exception{
    	// postType maps 0 to Main, 1 to Second and 2 to Concurrent; the default of 3, or any other
    	// value, leaves type null for the manager. For example, postType=1 passes Second.
    	OrgConstants.MemberPostType type=null;
 		if(0 == postType){
 		    type = OrgConstants.MemberPostType.Main;
 		}else if(1 == postType){
 		    type = OrgConstants.MemberPostType.Second;
 		}else if(2 == postType){
 		    type = OrgConstants.MemberPostType.Concurrent;
 		}
        // Only the size is returned, so the full member list is still loaded in order to count it.
        return ok(getOrgManager().getMembersByDepartment(Long.valueOf(departmentId), firstLayer, type).size());
    }

    /**
     * 根据部门id获取该部门人员
     */
    @GET
    @Path("department/{departmentId}")
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response getMembersByDepartment(@PathParam("departmentId") long departmentId,@DefaultValue("true") @QueryParam("firstLayer") boolean firstLayer,@DefaultValue("3") @QueryParam("postType") int postType) throws Exception {
    	// Uses the same postType mapping as the count endpoint; this list is returned unpaged.
    	OrgConstants.MemberPostType type = null;
     	if(0 == postType){
     	    type = OrgConstants.MemberPostType.Main;
     	}else if(1 == postType){
     	    type = OrgConstants.MemberPostType.Second;
     	}else if(2 == postType){
     	    type = OrgConstants.MemberPostType.Concurrent;
     	}
        return ok(getOrgManager().getMembersByDepartment(Long.valueOf(departmentId), firstLayer, type));
    }
    
    /**
     * 根据职务id获取人员
     */
    @GET
    @Path("post/{postId}")
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response getMembersByPost(@PathParam("postId") long postId) throws Exception{
        // The whole list for the post is loaded, then paged in memory.
        List list=getOrgManager().getMembersByPost(Long.valueOf(postId));
        return ok(DBAgent.memoryPaging(list, getFlipInfo()));
    }

    /**
     * 根据level获取人员列表
     */
    @GET
    @Path("level/{levelId}")
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response getMembersByLevel(@PathParam("levelId") long levelId) throws Exception {
        // Follows the same load-then-page pattern as the post lookup, keyed by level id.
        List list=getOrgManager().getMembersByLevel(levelId);
        return ok(DBAgent.memoryPaging(list, getFlipInfo()));
    }


	public MembersResource() {
		super();
	}
}
