package com.rentedex.ctp.common.init;

import static com.rentedex.ctp.common.init.RunningProgram.call;
import static com.rentedex.ctp.common.init.RunningProgram.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.log.LogInfo;
import com.rentedex.ctp.util.JDBCAgent;

/**
 * Pages the administrator opens whose actions failed for a bean nothing registered or a setting that did not
 * ship: the workflow's custom function parameters, the form section's flow counts, the log levels and the
 * log upload check.
 */
public class PagesJobsTest {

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

    private static MockHttpServletRequest open(String view, MockHttpServletRequest request) throws Exception {
        RunningProgram.asAdmin();
        MockHttpServletResponse response = call(request);
        assertEquals(200, response.getStatus());
        assertEquals(response.getContentAsString(), "/WEB-INF/jsp/" + view + ".jsp", response.getForwardedUrl());
        return request;
    }

    @Test
    public void customFunctionParametersComeFromTheFormDataMapManager() throws Exception {
        MockHttpServletRequest request = open("ctp/workflow/setParams", request("GET", "/customFunction.do", "method", "setParams",
                "appName", "collaboration", "formApp", "7301", "methodName", "sum()"));
        assertEquals(Boolean.FALSE, request.getAttribute("find"));
        assertEquals("7301", request.getAttribute("formAppId"));
    }

    @Test
    public void formSectionFlowCountsTheSupervisions() throws Exception {
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("replace into form_section (ID, SECTION_NAME, CREATE_USER, SECTION_TYPE) values (7302, 'flow', 99, 0)");
        } finally {
            agent.close();
        }
        MockHttpServletRequest request = open("/ctp/form/section/formSectionFlow", request("GET", "/form/formSection.do", "method", "formFlow",
                "sectionId", "7302"));
        // counted by the supervise handler (the supervisions of the other test classes are in the same database)
        assertTrue(request.getAttribute("superviseNum") instanceof Integer);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void logLevelPageListsTheLoggersOfTheRunningSettings() throws Exception {
        MockHttpServletRequest request = open("common/log/set-log-level", request("GET", "/ctp/sysmgr/monitor/log.do", "method", "showOperationPage"));
        List<LogInfo> loggers = (List<LogInfo>) request.getAttribute("loggers");
        assertEquals(3, loggers.size());
        assertEquals("org.springframework", loggers.get(0).getName());
        assertEquals("WARN", loggers.get(0).getInitLevel());
    }

    @Test
    public void logUploadCheckLooksForTheDayInTheLogFolder() throws Exception {
        MockHttpServletRequest request = open("monitor/log/msg", request("GET", "/sensorControl.do", "method", "checkLog", "logDateStr", "2001-01-01"));
        assertEquals("Sorry,Can't find log files you want.Please check!", request.getAttribute("msg"));
    }
}
