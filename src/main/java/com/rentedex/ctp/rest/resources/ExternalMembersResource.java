/*
 * Handles external members under externalMembers: reads by external department, account, login
 * name or id go straight to the org manager, while create and delete go through MemberManager.
 * Before each write, setUserInfo builds a User from the target account's administrator and puts it
 * in the thread context under SESSION_CONTEXT_USERINFO_KEY, so the write runs with that
 * administrator as the current user. The MemberManager bean is fetched from AppContext on every
 * getMemberManager call.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.MemberManager;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 外部人员
 * 
 */
@Path("externalMembers")
@Produces({"application/json" })
public class ExternalMembersResource extends OrganizationBaseResource{
	
	private static final Log log = LogFactory.getLog(ExternalMembersResource.class);

    // Holds the bean from the most recent getMemberManager call; it is overwritten on each call,
    // so read it only through that method.
    private MemberManager member;
    public MemberManager getMemberManager(){
		member=(MemberManager) AppContext.getBean("memberManager");
		return member;
    }
    
    // Copies the administrator's id, account, department, login name and display name onto a new
    // User, with the login account set to the administrator's own account id. A null or
    // non-numeric orgAccountId makes Long.parseLong throw NumberFormatException before any lookup.
    private User setUserInfo(String orgAccountId) {
        User user = new User();
        V3xOrgMember sysInfo = getOrgManager().getAdministrator(Long.parseLong(orgAccountId));
        user.setId(sysInfo.getId());
        user.setAccountId(sysInfo.getOrgAccountId());
        user.setDepartmentId(sysInfo.getOrgDepartmentId());
        user.setLoginAccount(sysInfo.getOrgAccountId());
        user.setLoginName(sysInfo.getLoginName());
        user.setName(sysInfo.getName());
        // Both write endpoints call this before their MemberManager call, so the user is already
        // in the thread context when that call runs.
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
        return user;
    }
    
    /**
     * 根据外部ID获取外部人员
     * @param externalAccountId
     * @throws BusinessException
     */
    @GET
    @Produces({ "application/json" })
    @Path("externalAccountId/{externalAccountId}")
    @RestInterfaceAnnotation
    public Response getExternalAccountMembers(@PathParam("externalAccountId") long externalAccountId, @DefaultValue("false") @QueryParam("firstLayer") boolean firstLayer) throws BusinessException {
        // firstLayer defaults to false here, unlike the department child endpoints, so the call
        // passes false unless the caller asks otherwise.
        return ok(getOrgManager().getExtMembersByDepartment(externalAccountId, firstLayer));
    }
    
    /**
     *  根据外部Account获取外部人员
     * @param accountId
     * @throws BusinessException
     */
    @GET
    @Produces({ "application/json" })
    @Path("accountId/{accountId}")
    @RestInterfaceAnnotation
    public Response getAccountExternalMembers(@PathParam("accountId") long accountId) throws BusinessException {
        return ok(getOrgManager().getAllExtMembers(accountId));
    }

    /**
     * 根据externalmember的loginName获取externalmember
     * @param loginName
     * @throws BusinessException
     */
    @GET
    @Produces({ "application/json" })
    @Path("loginName/{loginName}")
    @RestInterfaceAnnotation
    public Response getExternalMembersByLoginName(@PathParam("loginName") String loginName)throws BusinessException {
        // Looks the login name up through the general org manager; nothing in this method limits
        // the result to external members.
        return ok(getOrgManager().getMemberByLoginName(loginName));
    }
    
    /**
     * 根据ID获取外部人员
     * @param externalMemberId
     * @throws BusinessException
     */
    @GET
    @Produces({ "application/json" })
    @Path("externalMemberId/{externalMemberId}")
    @RestInterfaceAnnotation
    public Response getExternalMembersById(@PathParam("externalMemberId") long externalMemberId)throws BusinessException {
        return ok(getOrgManager().getMemberById(externalMemberId));
    }

    /**
     * 创建外部人员
     * @param data
     * @throws BusinessException
     */
    @POST
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response creatExternalMembers(Map data) throws BusinessException {
    	// orgAccountId must be present in the body, because a missing key makes toString throw
    	// NullPointerException; the same string also goes to createExtMember.
    	String accountId = data.get("orgAccountId").toString();
    	setUserInfo(accountId);
        return ok(getMemberManager().createExtMember(accountId, data));
    }
    
    /**
     * 根据ID删除外部人员
     * @param externalMemberId
     * @param accountId
     * @throws BusinessException
     */
    @DELETE
    @Path("{externalMemberId}")
    @Consumes({ "application/json" })
    @Produces({ "application/json" })
    @RestInterfaceAnnotation
    public Response deleteExternalMembers(@PathParam("externalMemberId") long externalMemberId, @QueryParam("accountId") String accountId) throws BusinessException {
    	// The single id is wrapped in an array because deleteMembers takes a batch; the accountId
    	// query parameter only selects the acting administrator.
    	Long[] id = {externalMemberId};
    	setUserInfo(accountId);
        return ok(getMemberManager().deleteMembers(id));
    }

	public ExternalMembersResource() {
		super();
	}

}
