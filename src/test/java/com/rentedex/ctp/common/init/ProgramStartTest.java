package com.rentedex.ctp.common.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.servlet.ServletException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * The program's start as the host runs it: the dispatcher servlet of web.xml starts, SystemLoader hands it
 * the Spring files of WEB-INF/cfgHome/spring, the context is refreshed against MariaDB (database ctp and its
 * tables made by the start), and a page is asked of a controller bean (/datai18n.do?method=singleSet).
 */
public class ProgramStartTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @AfterClass
    public static void stop() {
        RunningProgram.stop();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static MockHttpServletRequest singleSet() {
        return RunningProgram.request("GET", "/datai18n.do", "method", "singleSet");
    }

    @Test
    public void aLoggedInUserGetsTheMultiLanguageEditor() throws Exception {
        RunningProgram.asAdmin();
        MockHttpServletRequest request = singleSet();
        MockHttpServletResponse response = RunningProgram.call(request);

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
            RunningProgram.call(singleSet());
            fail("a page without login");
        } catch (ServletException e) {
            assertEquals("invalid_resource_code", ((BusinessException) e.getCause()).getCode());
        }
    }
}
