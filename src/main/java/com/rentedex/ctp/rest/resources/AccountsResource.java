/*
 * Serves JSON REST endpoints under "orgAccounts" that read organization accounts and units from
 * the org manager. The list endpoints page the full result in memory with DBAgent.memoryPaging,
 * using the request's flip info. The "all/{id}" endpoint skips paging and flattens each child
 * account into a map of strings. The parent endpoint returns either the direct parent unit or the
 * whole chain of superiors up to the top.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgUnit;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.annotation.RestInterfaceAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * rest 接口：Account
 */
@Path("orgAccounts")
@Produces(MediaType.APPLICATION_JSON)
public class AccountsResource extends OrganizationBaseResource {

    private static final Log log = LogFactory.getLog(AccountsResource.class);


    @GET
    @RestInterfaceAnnotation
    public Response getAllAccounts() throws BusinessException {

        List list = getOrgManager().getAllAccounts();
        return  ok(DBAgent.memoryPaging(list, getFlipInfo()));

    }
    
    /**
     * When the firstLayer query parameter is absent it defaults to true, and it is passed
     * unchanged to getChildAccount.
     */
    @GET
    @Path("{id}")
    @RestInterfaceAnnotation
    public Response getChildAccount(@PathParam("id") long id ,@DefaultValue("true") @QueryParam("firstLayer") boolean firstLayer) throws BusinessException {

        List list = getOrgManager().getChildAccount(id, firstLayer);
        return  ok(DBAgent.memoryPaging(list, getFlipInfo()));

    }
    
    //不分页
    @GET
    @Path("all/{id}")
    @RestInterfaceAnnotation
    public Response getAllAccountsNoPage(@PathParam("id") long id ,@DefaultValue("true") @QueryParam("firstLayer") boolean firstLayer) throws BusinessException {

        List<V3xOrgAccount> list = getOrgManager().getChildAccount(id, firstLayer);
        List<Map<String, String>> result = new ArrayList<Map<String, String>>();
        
        // Each account becomes a map of string values, so ids and sort ids are sent as text.
        // "enabled" and "isDeleted" are fixed literals and are not read from the account.
        for(V3xOrgAccount account : list){
        	Map<String, String> map = new HashMap<String, String>();
        	
        	map.put("id", account.getId().toString());
        	map.put("name", account.getName());
        	map.put("path", account.getPath());
        	map.put("parentPath", account.getParentPath());
        	map.put("superior", account.getSuperior().toString());
        	map.put("superiorName", account.getSuperiorName());
        	map.put("sortId", account.getSortId().toString());
        	map.put("enabled","true");
        	map.put("isDeleted", "false");
        	result.add(map);
        }
        return  ok(result);

    }
    
    
    @GET
    @Path("parent/{id}")
    @RestInterfaceAnnotation
    public Response getParentAccount(@PathParam("id") long id ,@DefaultValue("true") @QueryParam("firstLayer") boolean firstLayer) throws BusinessException {

        // With firstLayer true, the single parent unit is returned unpaged, with no null check.
        if(firstLayer){
        	return ok(getOrgManager().getParentUnitById(id));
        }else{
    		List list = new ArrayList();
    		V3xOrgUnit unit = getOrgManager().getParentUnitById(id);
    		if (unit == null) {
    			// A null return from a JAX-RS resource method is sent as an empty 204 response.
    			return null;
    		}
    		list.add(unit);
    			// Climbs the superiors until a superior of -1 marks the top, so the list runs from
    			// the nearest parent upward. For example, if parent P has superior A and A has
    			// superior -1, the list is [P, A].
    			while (unit.getSuperior().longValue() != -1) {
    				unit = getOrgManager().getUnitById(unit.getSuperior());
    				list.add(unit);
    			}
    		return ok(DBAgent.memoryPaging(list, getFlipInfo()));
        }      

    }
}
