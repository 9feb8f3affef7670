/*
 * Spring MVC handlers for sign-in entries. index and creatSignin only choose a view. modifySignin
 * loads one SignIn by the ssoid request parameter and puts its fields in a map for the edit view.
 * insertSignin builds a new SignIn from request parameters and hands it to SignInManager to save.
 * The manager and a RestUserManager are injected through setters.
 */
package com.rentedex.ctp.signin.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.organization.OrgConstants.Role_NAME;
import com.rentedex.ctp.signin.manager.SignInManager;
import com.rentedex.ctp.signin.manager.SignInManagerImpl;
import com.rentedex.ctp.signin.po.SignIn;
import com.rentedex.ctp.usersystem.manager.RestUserManager;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;

public class signinController extends BaseController {

    private static Log log = LogFactory.getLog(signinController.class);

    private SignInManager signInManager;

    private RestUserManager restUserManager;

    public void setRestUserManager(RestUserManager restUserManager) {
	this.restUserManager = restUserManager;
    }

    public void setSignInManager(SignInManager singleSignOnManager) {
	this.signInManager = singleSignOnManager;
    }

    public SignInManager getSignInManager() {
	return signInManager;
    }

    /**
     * 跳转到单点登录管理页面
     * 
     */
    public ModelAndView index(HttpServletRequest request,
	    HttpServletResponse response) throws Exception {
	ModelAndView mv = new ModelAndView("ctp/common/signin/signinmanage");

	// Only index falls back to the singleton. The other handlers call signInManager directly, so
	// they need it injected or index to have run first.
	if (signInManager == null) {
	    signInManager = SignInManagerImpl.getInstance();
	}
	return mv;

    }

    /**
     * 创建新的单点登录信息页面
     * 
     */
    public ModelAndView creatSignin(HttpServletRequest request,
	    HttpServletResponse response) throws Exception {
	ModelAndView mv = new ModelAndView("ctp/common/signin/signinset");

	return mv;

    }
    /**
     * 跳转修改页面
     */
    public ModelAndView modifySignin (HttpServletRequest request, HttpServletResponse response)
	    throws Exception {
	ModelAndView mv = new ModelAndView("ctp/common/signin/signinset");
	
	// A missing or non-numeric ssoid makes parseLong throw. An unknown id gives a null SignIn, and
	// the getter calls below then throw.
	Long ssoid = Long.parseLong(request.getParameter("ssoid"));
	SignIn sso = signInManager.findSsoById(ssoid);
	Map<String, Object> ssoMap = new HashMap<String, Object>();
	
	// The id goes in as a String, and the map is stored under the request attribute ffmyfrm for
	// the signinset view.
	ssoMap.put("id", String.valueOf(sso.getId()));
	ssoMap.put("param_signin",sso.getLoginParam());
	ssoMap.put("name_signin", sso.getSname());
	ssoMap.put("urlcheck_signin", sso.getCheckUrl());
	ssoMap.put("targetUrl_signin",sso.getTargetUrl());
	ssoMap.put("sort", sso.getSort());
	
	request.setAttribute("ffmyfrm", ssoMap);
	return mv;
	
    }
    
    /**
     * 插入数据
     */
    @CheckRoleAccess(roleTypes = {Role_NAME.AccountAdministrator, Role_NAME.SystemAdmin})
    public ModelAndView insertSignin(HttpServletRequest request,
	    HttpServletResponse response) throws Exception {
	ModelAndView mv = new ModelAndView("ctp/portal/link/linkSystemMain");
	
	SignIn params = new SignIn();
	
	params.setCheckUrl(request.getParameter("url"));
	params.setSname(request.getParameter("name"));
	params.setLoginParam(request.getParameter("loginpar"));
	params.setTargetUrl(request.getParameter("targetUrl"));
	// A missing or non-numeric sort throws here. Because of that, the manager's null-to-0 default
	// for sort never applies on this path.
	int sort = Integer.valueOf(request.getParameter("sort"));
	params.setSort(sort);

	// The manager gives the entity a new id and a creation time, and fills any null text field
	// with "invalid".
	signInManager.insertSignin(params);
	
	// Returns null instead of mv, so no view is rendered.
	return null;
    }

}
