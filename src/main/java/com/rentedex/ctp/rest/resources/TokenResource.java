/*
 * Issues, binds and revokes user tokens through TokenUtil and ServiceManager. A token can be
 * requested with credentials in the path, with JSON or XML output or with only the token id as
 * plain text, or with credentials in a POST body. PUT binds an existing token to a user by login
 * name or by code. DELETE removes a token by id.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.rest.util.TokenUtil;
import com.rentedex.ctp.services.UserToken;
import com.rentedex.ctp.services.security.ServiceManager;
import com.rentedex.ctp.util.Strings;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("token")
public class TokenResource extends BaseResource {
	@Context
    private HttpServletRequest request;
	
	@Context
    private HttpServletResponse response;
	
	@GET
    @Path("{userName}/{password}")
    @Produces({ MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML })
    public Response getToken(@PathParam("userName") String userName,@PathParam("password") String password,@QueryParam("loginName") String loginName,@QueryParam("memberId") Long memberId,@QueryParam("memberCode") String memberCode,@QueryParam("code") String code,@QueryParam("userAgentFrom") String userAgentFrom) throws Exception{
		// The "code" query parameter takes precedence; memberCode is used only when code is
		// absent.
		return ok(TokenUtil._getToken(userName, password, memberId, loginName, code != null ? code : memberCode, userAgentFrom, request, response));
	}
	
    @POST
    @Produces({ MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML })
    public Response getTokenByQueryParam(Map data) throws Exception{
    	// The body is an untyped map, so each value is cast to the type _getToken expects; missing
    	// keys pass as null.
    	return ok(TokenUtil._getToken((String)data.get("userName"),(String)data.get("password"),(Long)data.get("memberId"),(String)data.get("loginName"),(String)data.get("code"),(String)data.get("userAgentFrom"),request, response));
    }

    @PUT
    @Produces({ MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML })
    public Response bindUser(Map data) throws Exception{

        User user= null;
        String loginName = (String)data.get("loginName");
        String code = (String)data.get("code");
        String tokenId = (String)data.get("token");
        
        // Binds by code only when loginName is blank and code is present; every other case binds
        // by loginName.
        if(Strings.isBlank(loginName) && Strings.isNotBlank(code)){
            user = TokenUtil.bindByCode(code,tokenId, (String)data.get("userAgentFrom"), request, response);
        }else{
            user = TokenUtil.bind((String)data.get("loginName"),tokenId, (String)data.get("userAgentFrom"), request, response);
        }

        return ok(user);
    }
    
	@DELETE
    @Path("{token}")
    @Produces({ MediaType.APPLICATION_JSON,MediaType.APPLICATION_XML })
    public Response removeToken(@PathParam("token") String token) {
        // Always answers success with an empty payload, whatever the removal did.
        ServiceManager.removeToken(token);
    	return success("");
    }
    
    /**
     * Shares its path with getToken, and JAX-RS picks between them by the Accept header;
     * text/plain gets only the token id. Unlike getToken, this variant does not accept memberCode.
     */
    @GET
    @Path("{userName}/{password}")
    @Produces(MediaType.TEXT_PLAIN)
    public Response getTokenString(@PathParam("userName") String userName,@PathParam("password") String password,
			@QueryParam("loginName") String loginName,
		    @QueryParam("memberId") Long memberId,
    		@QueryParam("code") String code,
    		@QueryParam("userAgentFrom") String userAgentFrom) throws Exception {
    	
    	UserToken token = TokenUtil._getToken(userName, password, memberId, loginName, code, userAgentFrom, request, response);
    	return ok(token.getId());
    }
}
