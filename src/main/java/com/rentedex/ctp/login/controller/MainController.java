package com.rentedex.ctp.login.controller;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.LoginConstants;
import com.rentedex.ctp.common.constants.LoginResult;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.login.LoginControl;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.util.annotation.NeedlessCheckLogin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * /main.do：index（未登录时为登录页；已登录时为其起始页：可访问的空间，按排序，第一个为起始空间），
 * login（POST 登录名 login_username 与密码 login_password，LoginControl.transDoLogin），logout。
 */
public class MainController extends BaseController {

    private LoginControl loginControl;
    private SpaceManager spaceManager;

    public void setLoginControl(LoginControl loginControl) {
        this.loginControl = loginControl;
    }

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    @Override
    @NeedlessCheckLogin
    public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
        User user = AppContext.getCurrentUser();
        if (user == null) {
            return new ModelAndView("main/login").addObject("loginFrom", request.getParameter("loginFrom"));
        }
        ModelAndView mav = new ModelAndView("main/index");
        mav.addObject("currentUser", user);
        mav.addObject("spaces", spaceManager.getAccessSpace(user.getLoginAccount(), user.getId()));
        return mav;
    }

    @NeedlessCheckLogin
    public ModelAndView login(HttpServletRequest request, HttpServletResponse response) throws Exception {
        if (!"POST".equalsIgnoreCase(request.getMethod())) {
            return new ModelAndView("main/login");
        }
        LoginResult result = loginControl.transDoLogin(request, request.getSession(), response);
        if (result.isOK()) {
            return redirect(request.getContextPath() + "/main.do");
        }
        return new ModelAndView("main/login").addObject("loginResult", result.getStatus())
                .addObject(LoginConstants.USERNAME, request.getParameter(LoginConstants.USERNAME));
    }

    @NeedlessCheckLogin
    public ModelAndView logout(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String destination = loginControl.transDoLogout(request, request.getSession(false), response);
        return redirect(request.getContextPath() + destination);
    }
}
