/*
 * Turns any exception thrown by a REST resource into a JSON error response of the form {message,
 * code, success:false}. Every exception is first logged with its request URI and query string,
 * with a password path parameter masked. The HTTP status is then chosen by exception type in a
 * fixed order, and unrecognised exceptions also log the current user or a session fingerprint.
 */
package com.rentedex.ctp.rest.resources;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.services.ServiceException;
import com.rentedex.ctp.util.Strings;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 第三方接口异常
 */
@Provider
public class RestExceptionMapper implements ExceptionMapper<Exception> {
	private static final Log logger = LogFactory.getLog(RestExceptionMapper.class);

	@Context
	HttpServletRequest req;

	@Context
	Request request;

	@Context
	UriInfo uriInfo;
	
    @Override
    public Response toResponse(final Exception ex) {
    	String uri = req.getRequestURI();
    	if (uriInfo.getPathParameters().containsKey("password")) {
    		// the password of token/{userName}/{password}, the address's last segment, stays out of the log
    		uri = uri.replaceFirst("/[^/]*/?$", "/***");
    	}
    	logger.error(ex.getLocalizedMessage() + " : " + uri + " " + req.getQueryString(), ex);
    	
    	// Checked before WebApplicationException because NotFoundException is a subclass of it.
    	if(ex instanceof NotFoundException){
            return error(Response.Status.NOT_FOUND, ex.getMessage());
           
    	} else if(ex instanceof NumberFormatException) {
    		return error(Response.Status.BAD_REQUEST, ex.getMessage());
    		
    	}else if(ex instanceof WebApplicationException){
    	   // Messages containing "HTTP 404 " are rewritten to the JSON body; any other
    	   // WebApplicationException keeps the response it already carries.
    	   if(ex.getMessage().indexOf("HTTP 404 ")>=0) return error(Response.Status.NOT_FOUND,ex.getMessage());
            
           return ((WebApplicationException)ex).getResponse();
    	}else if(ex.toString().contains("ServiceException")){//自定义异常
            if(ex.getMessage().indexOf("HTTP 404 ")>=0) {
                return error(Response.Status.NOT_FOUND, ex.getMessage());
            } else if (ex instanceof ServiceException) {
               // A real ServiceException keeps status 500, but its own error number replaces the
               // HTTP status in the body's code.
               return error1(Response.Status.INTERNAL_SERVER_ERROR, (ServiceException) ex);
            } else {
               return error(Response.Status.INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
            }
        } else {
    		
    		StringBuilder msg = new StringBuilder("CurrentUser = ");
    		// The user name is always logged; the session fingerprint is added only when no user
    		// is logged in and a session already exists, since getSession(false) creates none.
    		String loginName = AppContext.currentUserLoginName();
    		msg.append(loginName);
    		if (Strings.isEmpty(loginName)) {
	    		HttpSession session = req.getSession(false);
	    		if (session != null) {
	    			// only a fingerprint of the session id is logged, never the id itself
	    			msg.append("\nSessionId = ").append(Integer.toHexString(String.valueOf(session.getId()).hashCode()));
	    		}
    		}
    		logger.info(msg.toString());

    		return error(Response.Status.INTERNAL_SERVER_ERROR, ex.getLocalizedMessage());
    	}
    }

	/**
	 * Builds the JSON error body, using the HTTP status number as the code, e.g. NOT_FOUND gives
	 * code 404.
	 */
	private Response error(Status status, final String msg) {
		return Response.status(status).entity(new HashMap() {
			{
				put("message", msg);
				put("code", status.getStatusCode());
				put("success",false);
			}
		}).type(MediaType.APPLICATION_JSON).build();		
	}

    /**
     * Same body shape as error, but code comes from the ServiceException's error number instead of
     * the status.
     */
    private Response error1(Status status, final ServiceException ex) {
        Map map = new HashMap() {
            {
                put("message", ex.getMessage());//返回message
                put("code", ex.getErrorNumber());//错误码返回用户自定义的错误码
                put("success",false);
            }
        };

        return Response.status(status).entity(map).type(MediaType.APPLICATION_JSON).build(); 
    }
}
