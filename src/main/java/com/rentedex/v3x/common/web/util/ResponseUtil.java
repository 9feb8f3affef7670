/*
 * Copies the response headers configured in SystemProperties onto either a servlet response or a
 * JAX-RS container response. Both public overloads ignore the request and route to one private
 * routine.
 */
package com.rentedex.v3x.common.web.util;

import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.util.Strings;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;

import org.apache.commons.collections.MapUtils;

public class ResponseUtil {
	public  static void  addResponseHeader(HttpServletRequest request,HttpServletResponse response){
		addHeader(response, null);
	}
	
	public  static void  addResponseHeader(ContainerRequestContext request,ContainerResponseContext response){
		addHeader(null, response);
	}
	
	private static void addHeader(HttpServletResponse servletResponse,ContainerResponseContext containerResponse){
		// Nothing is added when the header map is null or empty.
		if(MapUtils.isEmpty(SystemProperties.getInstance().getResponseHeader())){
			return;
		}
		
		for (Map.Entry<Object, Object> entry : SystemProperties.getInstance().getResponseHeader().entrySet()) {
			// Entries with a null key or value, or whose text fails Strings.isNotBlank, are
			// skipped.
			if(entry.getKey() == null || entry.getValue() == null
					|| !Strings.isNotBlank(entry.getKey().toString())
					|| !Strings.isNotBlank(entry.getValue().toString())){
				continue;
			}else if(servletResponse != null){
				// setHeader replaces an existing header of that name, whereas the container branch
				// below appends another value.
				servletResponse.setHeader(entry.getKey().toString(), entry.getValue().toString());
			}else if (containerResponse != null) {
				containerResponse.getHeaders().add(entry.getKey().toString(), entry.getValue().toString());
			}
		}
	}
}
