/*
 * Lists the external members of one department for the current user, and reports which kind of
 * external user the caller is. The member source is chosen as in CmpMembersResource but without
 * the outworker switch. Only members whose department id equals the requested one are kept. Each
 * entry also carries the member's telephone number. The total is set before paging, and an empty
 * result gives a zero total and an empty list.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.rest.bo.CmpObject;
import com.rentedex.ctp.rest.bo.CmpOrgEntitySub;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.UniqueList;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("cmpmembers4M3")
@Consumes({ "application/json", "application/xml" })
@Produces("application/json")
public class CmpMembersResource4M3 extends OrganizationBaseResource {

    @GET
    @Path("extmembers/{deptId}")
    public Response getCmpExtMembers(
            @PathParam("deptId") Long deptId)
            throws Exception {
        Long currentUserId = AppContext.currentUserId();
        V3xOrgMember user = getOrgManager().getMemberById(currentUserId);
        V3xOrgDepartment dept = getOrgManager().getDepartmentById(deptId);
        if (dept == null) {
            return null;
        }
        CmpObject obj = new CmpObject();
        obj.setId(dept.getId());
        obj.setN(dept.getName());
        obj.setType(dept.getEntityType());

        List<V3xOrgMember> members = new UniqueList<V3xOrgMember>();
        // The list is fetched for the user rather than for deptId, so the loop below narrows it to
        // the requested department.
        if (user.getIsInternal()) {
            members = getOrgManager().getMemberWorkScopeForExternal(currentUserId, false);
        } else {
            members = getOrgManager().getExtMembersByDepartment(user.getOrgDepartmentId(), true);
        }

        for (V3xOrgMember m : members) {
        	// equals compares the Long values, so a member of any other department, including a
        	// sub-department, is dropped.
        	if(!m.getOrgDepartmentId().equals(deptId)) continue;
        	
            CmpOrgEntitySub en = new CmpOrgEntitySub();
            en.setId(m.getId());
            en.setN(m.getName());
            en.setET("Member");
            en.setP(OrgHelper.getExtMemberPriPost(m));
            en.setIcon(Functions.getAvatarImageUrl(m.getId()));
            en.setTnm(m.getTelNumber());
            obj.addChild(en);
        }
        if(obj.getChildren() != null){
            obj.setTotle(obj.getChildren().size());
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
        }else{
        	obj.setTotle(0);
        	obj.setChildren(new ArrayList<CmpOrgEntitySub>());
        }
        return ok(obj);
    }
    
    // Returns 1 for a V5 external member, 2 for a VJoin external member and 0 otherwise. The V5
    // check runs first, so a member flagged both ways gets 1.
    @GET
    @Path("type")
    public Response getCurrentUserMemberType() throws Exception{
    	Long userId = AppContext.currentUserId();
    	V3xOrgMember member = getOrgManager().getMemberById(userId);
    	if(member.isV5External()) return ok(1);
    	if(member.isVJoinExternal()) return ok(2);
    	return ok(0);
    }
}
