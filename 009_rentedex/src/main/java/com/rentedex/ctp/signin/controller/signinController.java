/*
 * Spring MVC handler for single sign-on entries. index shows the management page and insertSignin
 * saves a new entry, both only for users whose "userRoles" property holds AccountAdministrator or
 * SystemAdmin; anyone else gets a full-page BusinessException. creatSignin opens an empty edit
 * form, and modifySignin opens the same form filled from the SignIn loaded by id. Storage goes
 * through the injected SignInManager, which must be set before modifySignin or insertSignin runs.
 */
package com.rentedex.ctp.signin.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.signin.manager.SignInManager;
import com.rentedex.ctp.signin.po.SignIn;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.springframework.web.servlet.ModelAndView;

/**
 * MVC管理类
 */

public class signinController extends BaseController{
	private static Log log = CtpLogFactory.getLog(signinController.class);

	private SignInManager signInManager;
	
	public void setSignInManager(SignInManager signInManager) {
		this.signInManager=signInManager;
	}

	public SignInManager getSignInManager() {
		return signInManager;
	}
	
	/**
	 * SSO配置主页面
	 */
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception{
    
        //判断是否为单位管理员或系统管理员
        boolean hasPermission = false;
        User user = AppContext.getCurrentUser();
        // A missing role set counts as no permission, as the null check on the next line shows.
        Set<String> userRoles = (Set) user.getProperty("userRoles");
        hasPermission = (userRoles != null && (userRoles.contains("AccountAdministrator") || userRoles.contains("SystemAdmin"))); 
        if (!hasPermission) {
            // The denial text comes from the localized key, with no parameters.
            StringBuilder sb = new StringBuilder(ResourceUtil.getStringByParams("loginUserState.wuquanfangwen", new Object[0]));
            BusinessException be = new BusinessException(sb.toString());
            be.setCode("invalid_resource_code");
            be.setFullPage(true);
            throw be;
        }

        return new ModelAndView("ctp/common/signin/signinmanage");
	}	
	
	/**
	 * 创建SSO配置
	 */
	public ModelAndView creatSignin(HttpServletRequest request, HttpServletResponse response)  throws Exception{
		ModelAndView mv=new ModelAndView("ctp/common/signin/signinset");
		return mv;
	}
	
	
	/**
	 * 跳转到修改SSO
	 */
	public ModelAndView modifySignin(HttpServletRequest request, HttpServletResponse response)  throws Exception{
		ModelAndView mv=new ModelAndView("ctp/common/signin/signinset");
		// A missing or non-numeric ssoid makes parseLong throw NumberFormatException before any
		// lookup.
		Long ssoid=Long.parseLong(request.getParameter("ssoid"));
		SignIn sso=signInManager.findSsoById(ssoid);
		Map<String,Object> ssoMap=new HashMap<String,Object>();
		// The id is stored as a String; the other values go in as the SignIn returns them.
		ssoMap.put("id", String.valueOf(sso.getId()));
		ssoMap.put("param_signin", sso.getLoginParam());
		ssoMap.put("name_signin", sso.getSname());
		ssoMap.put("urlcheck_signin", sso.getCheckUrl());
		ssoMap.put("targetUrl_signin", sso.getTargetUrl());
		ssoMap.put("sort", sso.getSort());
		// The map reaches the signinset view as the request attribute "ffmyfrm"; creatSignin opens
		// the same view without it.
		request.setAttribute("ffmyfrm", ssoMap);
		return mv;
	}
	
	/**
	 * 保存SSO配置
	 */
	public ModelAndView insertSignin(HttpServletRequest request, HttpServletResponse response)  throws Exception{
        User user = AppContext.getCurrentUser();
        Set<String> userRoles = (Set) user.getProperty("userRoles");
        // Same role rule as index: only AccountAdministrator or SystemAdmin may save, and a null
        // role set is denied.
        if (!(userRoles != null && (userRoles.contains("AccountAdministrator") || userRoles.contains("SystemAdmin")))) {
            BusinessException be = new BusinessException(ResourceUtil.getStringByParams("loginUserState.wuquanfangwen", new Object[0]));
            be.setCode("invalid_resource_code");
            be.setFullPage(true);
            throw be;
        }
		new ModelAndView("ctp/portal/link/linkSystemMain");
	    SignIn params=new SignIn();
		// Request parameter names differ from the SignIn fields: url feeds checkUrl, name feeds
		// sname and loginpar feeds loginParam.
		params.setCheckUrl(request.getParameter("url"));
		params.setSname(request.getParameter("name"));
		params.setLoginParam(request.getParameter("loginpar"));
		params.setTargetUrl(request.getParameter("targetUrl"));
		// A missing or non-numeric sort throws NumberFormatException, so nothing is inserted.
		int sort = Integer.valueOf(request.getParameter("sort"));
		params.setSort(sort);
		signInManager.insertSignin(params);
		// Returning null tells Spring MVC that no view is to be rendered for this request.
		return null;
		
	}

	

}
