/*
 * Reads the caller's token from the "token" header and, when that is empty, from the first "token"
 * query parameter, which is null if absent.
 */
package com.rentedex.ctp.rest.util;

import com.rentedex.ctp.util.Strings;

import javax.ws.rs.container.ContainerRequestContext;

public class Utils {
	
	
	/**
	 * 获取header中的token,如果获取不到，再次在url中获取
	 * @param requestContext
	 * @return
	 */
	public static String getToken(ContainerRequestContext requestContext) {
		String token = requestContext.getHeaderString("token");
		if(Strings.isEmpty(token)) {
			token = requestContext.getUriInfo().getQueryParameters().getFirst("token");
		}
		return token;
	}

}
