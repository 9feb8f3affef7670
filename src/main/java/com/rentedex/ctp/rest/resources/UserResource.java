/*
 * Exposes three GET endpoints under "user" that return the current AppContext user's resource
 * JSON, login name, or id. Each answers with an empty value instead of failing when no user is
 * bound.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("user") 
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON })
public class UserResource extends BaseResource{

	@GET
	@Path("resources")
	public Response getResource(){
		User user = AppContext.getCurrentUser();
		// Without a user, this returns the text "[]", an empty JSON array, while the other two
		// endpoints return an empty string.
		if(user == null){
			return ok("[]");
		}else{
			return ok(user.getResourceJsonStr());
		}
	}
	
	@GET
	@Path("loginName")
	public Response getLoginName(){
		User user = AppContext.getCurrentUser();
		if(user == null){
			return ok("");
		}else{
			return ok(user.getLoginName());
		}
	}

	@GET
	@Path("userId")
	public Response getUserId(){
		User user = AppContext.getCurrentUser();
		if(user == null){
			return ok("");
		}else{
			return ok(user.getId());
		}
	}
	
	
}
