/*
 * Returns the external members available to the current user, wrapped in a JSON object headed by
 * the requested account. The source list depends on whether the user is internal, and it is empty
 * when outworker is not 1. Members from other accounts get that account's short name added to
 * their names. The total is set from the full list before it is paged with getFlipInfo().
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.rest.bo.CmpObject;
import com.rentedex.ctp.rest.bo.CmpOrgEntitySub;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.UniqueList;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("cmpmembers")
@Consumes({ "application/json", "application/xml" })
@Produces("application/json")
public class CmpMembersResource extends OrganizationBaseResource {

    // outworker is compared to this value, and the default of 1 means external members are
    // included.
    private static Integer IN_CONTAIN = 1; // 包含外部单位

    @GET
    @Path("extmembers/{accountid}")
    public Response getCmpExtMembers(
            @PathParam("accountid") Long accountId,
            @DefaultValue("1") @QueryParam("outworker") int outworker)
            throws Exception {
        Long currentUserId = AppContext.currentUserId();
        V3xOrgMember user = getOrgManager().getMemberById(currentUserId);
        V3xOrgAccount account = getOrgManager().getAccountById(accountId);
        if (account == null) {
            return null;
        }
        CmpObject obj = new CmpObject();
        obj.setId(account.getId());
        obj.setN(account.getName());
        obj.setType(account.getEntityType());

        // The list stays empty when outworker differs from IN_CONTAIN, so the object then has no
        // member children.
        List<V3xOrgMember> members = new UniqueList<V3xOrgMember>();
        if (outworker == IN_CONTAIN) {
            // An internal user gets getMemberWorkScopeForExternal for themselves. Any other user
            // gets the external members of their own department.
            if (user.getIsInternal()) {
                members = getOrgManager().getMemberWorkScopeForExternal(currentUserId, false);
            } else {
                members = getOrgManager().getExtMembersByDepartment(user.getOrgDepartmentId(), true);
            }
        }

        for (V3xOrgMember m : members) {	
            CmpOrgEntitySub en = new CmpOrgEntitySub();
    		if(m.getOrgAccountId().compareTo(accountId) != 0){
    			V3xOrgAccount acc = getOrgManager().getAccountById(m.getOrgAccountId());
        		String accShortName = acc.getShortName();
        		m.setName(m.getName() + "(" + accShortName +")"); //如果是非本单位的人，名字后面加上所在单位的简称
        	}
            en.setId(m.getId());
            en.setN(m.getName());
            en.setET("Member");
            // The post text comes from OrgHelper.getExtMemberPriPost, not from a post lookup by
            // id.
            en.setP(OrgHelper.getExtMemberPriPost(m));
            en.setIcon(Functions.getAvatarImageUrl(m.getId()));
            obj.addChild(en);
        }
        if (obj.getChildren() != null) {
            obj.setTotle(obj.getChildren().size());
        }
        if (obj.getChildren() != null) {
            obj.setChildren(DBAgent.memoryPaging(obj.getChildren(), getFlipInfo()));
        }
        return ok(obj);
    }

}
