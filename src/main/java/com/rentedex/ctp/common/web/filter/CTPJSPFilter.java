/*
 * Filter step that binds each request and response into the AppContext system environment context
 * and returns true on every call, with no other checks.
 */
package com.rentedex.ctp.common.web.filter;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.web.GenericFilterProxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

public class CTPJSPFilter extends GenericFilterProxy {

	private static final Log	log						= CtpLogFactory.getLog(CTPJSPFilter.class);

	@Override
	public boolean doFilter(HttpServletRequest request, HttpServletResponse response) throws Exception {

		AppContext.initSystemEnvironmentContext(request, response);
		
		return true;
	}

}
