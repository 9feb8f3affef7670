package com.rentedex.ctp.common.init;

import java.io.File;

import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.CTPDispatcherServlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;

/**
 * The program as web.xml starts it (dispatcher servlet, SystemLoader's Spring files, MariaDB), for tests that
 * call its controllers: start() once a test class, asAdmin() puts the system administrator of the start rows on
 * the thread as the login does, request(..) builds a request of a controller URL, call(..) serves it.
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
    }

    public static void stop() {
        if (servlet != null) {
            servlet.destroy();
            servlet = null;
        }
    }

    /** the system administrator of sql/organization.sql, as the login leaves him on the thread */
    public static User asAdmin() {
        User admin = new User();
        admin.setId(-7273032013234748168L);
        admin.setLoginName("system-admin");
        admin.setName("System administrator");
        admin.setAccountId(-1730833917365171641L);
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", admin);
        return admin;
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
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return response;
    }

    @SuppressWarnings("unchecked")
    public static <T> T bean(String name) {
        return (T) AppContext.getBean(name);
    }
}
