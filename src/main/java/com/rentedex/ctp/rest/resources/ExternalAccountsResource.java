/*
 * Exposes one read endpoint under externalAccounts that returns the external departments of an
 * account as JSON through the inherited org manager.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 外部单位
 * 
 */
@Path("externalAccounts")
@Produces({"application/json"})
public class ExternalAccountsResource extends OrganizationBaseResource{
	
	private static final Log log = LogFactory.getLog(ExternalAccountsResource.class);
	
    @GET
    @Produces({ "application/json" })
    @Path("{accountId}")
    @RestInterfaceAnnotation
    public Response getAllAccounts(@PathParam("accountId") long accountId) throws BusinessException {
        // The manager result is returned whole, without the in-memory paging that the department
        // and member list endpoints apply.
        return ok(getOrgManager().getAllExtDepartments(accountId));
    }

	public ExternalAccountsResource() {
		super();
	}

}
