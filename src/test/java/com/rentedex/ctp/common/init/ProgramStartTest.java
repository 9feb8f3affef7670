package com.rentedex.ctp.common.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.servlet.ServletException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.CTPDispatcherServlet;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * The program's start as the host runs it: the dispatcher servlet of web.xml starts, SystemLoader hands it
 * the Spring files of WEB-INF/cfgHome/spring, the context is refreshed against MariaDB (database ctp and its
 * tables made by the start), and a page is asked of a controller bean (/datai18n.do?method=singleSet).
 */
public class ProgramStartTest {

    private static MockServletContext servletContext;
    private static CTPDispatcherServlet servlet;

    @BeforeClass
    public static void start() throws Exception {
        File webapp = new File("src/main/webapp").getCanonicalFile();
        servletContext = new MockServletContext(webapp.toURI().toString(), new FileSystemResourceLoader());
        servletContext.setContextPath("/rentedex");
        MockServletConfig config = new MockServletConfig(servletContext, "ctp");
        // as web.xml declares it
        config.addInitParameter("contextConfigLocation", "/WEB-INF/cfgHome/spring/spring-base.xml");
        config.addInitParameter("contextClass", "org.springframework.web.context.support.CTPWebApplicationContext");
        servlet = new CTPDispatcherServlet();
        servlet.init(config);
    }

    @AfterClass
    public static void stop() {
        servlet.destroy();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static MockHttpServletRequest singleSet() {
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/rentedex/datai18n.do");
        request.setContextPath("/rentedex");
        request.setServletPath("/datai18n.do");
        request.addParameter("method", "singleSet");
        return request;
    }

    @Test
    public void aLoggedInUserGetsTheMultiLanguageEditor() throws Exception {
        // the system administrator of the start rows (sql/organization.sql), as the login leaves him on the thread
        User admin = new User();
        admin.setId(-7273032013234748168L);
        admin.setLoginName("system-admin");
        admin.setName("System administrator");
        admin.setAccountId(-1730833917365171641L);
        AppContext.putThreadContext("SESSION_CONTEXT_USERINFO_KEY", admin);

        MockHttpServletRequest request = singleSet();
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);

        assertEquals(200, response.getStatus());
        assertEquals("/WEB-INF/jsp/ctp/common/datai18n/singleSet.jsp", response.getForwardedUrl());
        // no id asked for: a new datum, with a fresh negative id and no values yet
        assertTrue(Long.parseLong((String) request.getAttribute("dataI18nID")) < 0);
        assertEquals("{}", request.getAttribute("existedLocales"));
        assertNotNull(request.getAttribute("allLocales"));
    }

    @Test
    public void aRequestWithoutLoginIsRefused() throws Exception {
        try {
            servlet.service(singleSet(), new MockHttpServletResponse());
            fail("a page without login");
        } catch (ServletException e) {
            assertEquals("invalid_resource_code", ((BusinessException) e.getCause()).getCode());
        }
    }
}
