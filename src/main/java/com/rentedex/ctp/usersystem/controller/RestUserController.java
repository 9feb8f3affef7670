/*
 * Serves the REST user admin pages to system administrators. index and createUser only choose JSP
 * views. edit and authorizeUser load one RestUser through the injected RestUserManager and copy
 * chosen fields into a map, which is stored as the request attribute "ffmyfrm" for the view. The
 * edit page and the new-user page share the restUserNew view.
 */
package com.rentedex.ctp.usersystem.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.usersystem.manager.RestUserManager;
import com.rentedex.ctp.usersystem.po.RestUser;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.SystemAdmin })
public class RestUserController extends BaseController {
	
	private static final Log logger = LogFactory.getLog(RestUserController.class);
	private RestUserManager restUserManager;
	
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new ModelAndView("apps/usersystem/restUserList");
	}
	
	// restUserNew只是一个jsp画面，没有对应的Manager方法
	public ModelAndView createUser(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new ModelAndView("apps/usersystem/restUserNew");
	}
	
	public ModelAndView edit(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView result = new ModelAndView("apps/usersystem/restUserNew");
		// If the id parameter is missing or not numeric, Long.parseLong throws
		// NumberFormatException before any lookup takes place.
		Long userid = Long.parseLong(request.getParameter("id"));
		RestUser user = this.restUserManager.findUserById(userid);
		Map<String,Object> userMap = new HashMap<String,Object>();
		// The id is put into the map as a string, while the other values keep their own types.
		userMap.put("id", String.valueOf(user.getId()));
		userMap.put("userName", user.getUserName());
		userMap.put("loginName", user.getLoginName());
		userMap.put("userOrder", user.getUserOrder());
		userMap.put("enable", user.getEnabled());
		userMap.put("createTime", user.getCreateTime());
		userMap.put("type", user.getType());
		userMap.put("loginIp", user.getLoginIp());
		// Here callType is fixed to "1", whereas authorizeUser copies callType from the request.
		userMap.put("callType", "1");
		userMap.put("resourceAuthority", user.getResourceAuthority());
		userMap.put("validationip", user.getValidationip());
		request.setAttribute("ffmyfrm", userMap);
		return result;
	}
	
	public ModelAndView authorizeUser(HttpServletRequest request, HttpServletResponse response) throws Exception {
		ModelAndView result = new ModelAndView("apps/usersystem/authorizeUser");
		Long userid = Long.parseLong(request.getParameter("id"));
		// callType is passed to the view as it stands and may be null if the request does not send
		// it.
		String callType = request.getParameter("callType");
		RestUser user = this.restUserManager.findUserById(userid);
		Map userMap = new HashMap();
		userMap.put("id", String.valueOf(user.getId()));
		// The user's resourceAuthority is stored under the key "resourceId", while edit stores it
		// under "resourceAuthority".
		userMap.put("resourceId", user.getResourceAuthority());
		userMap.put("callType", callType);
		request.setAttribute("ffmyfrm", userMap);
		return result;
	}

	public RestUserManager getRestUserManager() {
		return restUserManager;
	}

	// The manager is injected through this setter; edit and authorizeUser use it, so it must be
	// set before they are called.
	public void setRestUserManager(RestUserManager restUserManager) {
		this.restUserManager = restUserManager;
	}
	
}
