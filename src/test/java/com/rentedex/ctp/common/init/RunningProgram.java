package com.rentedex.ctp.common.init;

import java.io.File;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.CTPDispatcherServlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;

/**
 * The program as web.xml starts it (dispatcher servlet, SystemLoader's Spring files, MariaDB), for tests that
 * call its controllers: start() once a test class, login(..) logs in through /main.do and returns the session,
 * asAdmin() (as(..) another member) logs in the system administrator of the start rows and leaves him and his session on the thread
 * (for managers called directly), request(..) builds a request of a controller URL, call(..) serves it with
 * the session of the thread's user, as a browser sends its session cookie, and leaves him on the thread after.
 */
public final class RunningProgram {

    public static MockServletContext servletContext;
    public static CTPDispatcherServlet servlet;

    private RunningProgram() {
    }

    public static synchronized void start() throws Exception {
        if (servlet != null) {
            return;
        }
        File webapp = new File("src/main/webapp").getCanonicalFile();
        servletContext = new MockServletContext(webapp.toURI().toString(), new FileSystemResourceLoader());
        servletContext.setContextPath("/rentedex");
        MockServletConfig config = new MockServletConfig(servletContext, "ctp");
        config.addInitParameter("contextConfigLocation", "/WEB-INF/cfgHome/spring/spring-base.xml");
        config.addInitParameter("contextClass", "org.springframework.web.context.support.CTPWebApplicationContext");
        servlet = new CTPDispatcherServlet();
        servlet.init(config);
        // the start's last step loads the i18n resources in the background (ResourceLoader.initResources)
        for (int i = 0; i < 150 && !com.rentedex.ctp.common.i18n.ResourceLoader.isInitSuccess(); i++, Thread.sleep(200)) {
        }
    }

    public static void stop() {
        if (servlet != null) {
            servlet.destroy();
            servlet = null;
        }
    }

    /** logs in through the login (POST /main.do?method=login); the session holds the user when it was accepted */
    public static MockHttpSession login(String loginName, String password) throws Exception {
        MockHttpServletRequest request = request("POST", "/main.do", "method", "login",
                "login_username", loginName, "login_password", password);
        MockHttpSession session = new MockHttpSession(servletContext, java.util.UUID.randomUUID().toString()); // an id as long as the host's
        request.setSession(session);
        servlet.service(request, new MockHttpServletResponse());
        return session;
    }

    /** the system administrator of sql/organization.sql (login system-admin, password 123456), logged in */
    public static User asAdmin() {
        return as("system-admin");
    }

    /** a member of the start rows (password 123456: admin1 the unit administrator, group-admin), logged in: he and his
     *  session are left on the thread */
    public static User as(String loginName) {
        MockHttpSession session;
        try {
            session = login(loginName, "123456");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        User user = (User) session.getAttribute("com.rentedex.current_user");
        if (user == null) {
            throw new IllegalStateException("the login refused " + loginName);
        }
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", session);
        return user;
    }

    /** the unit administrator admin1, who holds the form administrator's role (FormAdmin) by the start rows, logged in */
    public static User asFormAdmin() throws Exception {
        return as("admin1");
    }

    /** a request of a controller URL such as "/datai18n.do", with "method" and further name/value pairs */
    public static MockHttpServletRequest request(String method, String servletPath, String... params) {
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, method, "/rentedex" + servletPath);
        request.setContextPath("/rentedex");
        request.setServletPath(servletPath);
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        return request;
    }

    public static MockHttpServletResponse call(MockHttpServletRequest request) throws Exception {
        User user = (User) AppContext.getThreadContext("SESSION_CONTEXT_USERINFO_KEY");
        Object session = AppContext.getThreadContext("THREAD_CONTEXT_SESSION_KEY");
        if (request.getSession(false) == null && session instanceof MockHttpSession) {
            request.setSession((MockHttpSession) session);
        }
        if (user != null) {
            request.getSession().setAttribute("com.rentedex.current_user", user);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        try {
            servlet.service(request, response);
        } finally {
            if (user != null) {
                AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", user);
                AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", request.getSession());
            }
        }
        return response;
    }

    @SuppressWarnings("unchecked")
    public static <T> T bean(String name) {
        return (T) AppContext.getBean(name);
    }
}
