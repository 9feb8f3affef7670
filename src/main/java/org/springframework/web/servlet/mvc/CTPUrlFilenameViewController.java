/*
 * Maps each request URL to a view name, replacing restricted script and monitor paths with the 404
 * view unless the current user holds an administrator role.
 */
package org.springframework.web.servlet.mvc;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;

import java.util.Locale;
import java.util.Set;

import org.springframework.util.StringUtils;

import javax.servlet.http.HttpServletRequest;

public class CTPUrlFilenameViewController extends UrlFilenameViewController {
	protected String getViewNameForRequest(HttpServletRequest request) {
		String uri = extractOperableUrl(request);
		// Restricted views are only shown to system or account administrators
		String normalizedUri = normalizeForCheck(uri);
		if(normalizedUri.indexOf("expscript.do") != -1 || normalizedUri.indexOf("sysmgr/monitor/") != -1){
			User user = AppContext.getCurrentUser();
			Set<String> userRoles = (Set<String>)user.getProperty("userRoles");
			// A missing role set counts as having neither role.
			if(userRoles == null || (!userRoles.contains("SystemAdmin") && !userRoles.contains("AccountAdministrator"))){
				return getViewNameForUrlPath("404");
			}
		}

		return getViewNameForUrlPath(uri);
	}

	private static String normalizeForCheck(String uri) {
		if (uri == null) {
			return "";
		}
		// Dot segments are resolved and repeated slashes merged before lowering case, so
		// "/SysMgr//Monitor/" becomes "/sysmgr/monitor/" and still matches the check.
		String path = StringUtils.cleanPath(uri).replaceAll("/+", "/");
		return path.toLowerCase(Locale.ENGLISH);
	}
}
