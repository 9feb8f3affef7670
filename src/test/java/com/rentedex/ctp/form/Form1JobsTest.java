package com.rentedex.ctp.form;

import static com.rentedex.ctp.common.init.RunningProgram.bean;
import static com.rentedex.ctp.common.init.RunningProgram.call;
import static com.rentedex.ctp.common.init.RunningProgram.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.business.BusinessSourceTypeManager;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.rest.resources.AddressbookResources;
import com.rentedex.ctp.rest.resources.BaseResource;
import com.rentedex.ctp.util.JDBCAgent;

/** The jobs of the form area form1 as the program registers them (spring-form1.xml), asked as the administrator. */
public class Form1JobsTest {

    private static final long ADMIN = -7273032013234748168L;

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    /** a page of the form administrator's (the roles of the business, dashboard, map and designer pages, @CheckRoleAccess) */
    private static MockHttpServletRequest get(String url, String view, String... params) throws Exception {
        RunningProgram.asFormAdmin();
        MockHttpServletRequest request = request("GET", url, params);
        MockHttpServletResponse response = call(request);
        assertEquals(200, response.getStatus());
        assertEquals("/WEB-INF/jsp/" + view + ".jsp", response.getForwardedUrl());
        return request;
    }

    @Test
    public void theStartInitializesTheFormDesigner() {
        // PrepareFormSystemInitializer runs formDesignManager.init(): the map of forms in editing exists
        assertTrue(((FormDesignManager) bean("formDesignManager")).editFormEmpty());
    }

    @Test
    public void aNewBizDashboardOffersTheSectionTypes() throws Exception {
        MockHttpServletRequest request = get("/form/bizDashboard.do", "ctp/form/bizDashboard/newBizDashboard", "method", "newDashboard");
        assertEquals(3, ((List<?>) request.getAttribute("allSectionTypeList")).size());
        assertEquals("new", request.getAttribute("type"));
    }

    @Test
    public void aNewBusinessOffersTheBaseSourceTypes() throws Exception {
        MockHttpServletRequest request = get("/form/business.do", "ctp/form/business/bizconfigNewNewest", "method", "newBusiness");
        List<String> ids = new ArrayList<String>();
        for (Object type : (List<?>) request.getAttribute("typelist")) {
            ids.add(((BusinessSourceTypeManager) type).getId());
        }
        assertTrue(ids.containsAll(java.util.Arrays.asList("formApp", "formQuery", "formReport", "secondMenuCatg")));
        assertTrue(!ids.contains("formApp_basic") && !ids.contains("formApp_flow"));
    }

    @Test
    public void aBizMapIsCreatedInTheGivenSize() throws Exception {
        MockHttpServletRequest request = get("/form/bizMap.do", "ctp/form/bizmap/createBizMap", "method", "createBizMap", "width", "800", "height", "600");
        assertEquals(false, request.getAttribute("isEditData"));
        assertEquals("800", request.getAttribute("width"));
    }

    /** opens a new light form in the designer VO controller, in the given session (bound as web.xml's filter binds it) */
    private static MockHttpServletRequest designNewLightForm(MockHttpSession session) throws Exception {
        RunningProgram.asAdmin();
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", session);
        MockHttpServletRequest request = request("GET", "/formDesign.do", "method", "index", "formId", "-1",
                "designManagerID", "formDesignManager4LightForm", "designSaveManagerID", "formSaveManager4LightForm");
        request.setSession(session);
        call(request);
        return request;
    }

    @Test
    public void theLightFormDesignerEditsANewForm() throws Exception {
        FormBean form = (FormBean) designNewLightForm(new MockHttpSession()).getAttribute("formBean");
        assertEquals(ADMIN, form.getOwnerId());
        assertEquals(1, form.getEditFlag());
    }

    @Test
    public void theBindDesignerShowsTheBindingsOfTheEditingForm() throws Exception {
        MockHttpSession session = new MockHttpSession();
        FormBean form = (FormBean) designNewLightForm(session).getAttribute("formBean");
        RunningProgram.asAdmin();
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", session);
        MockHttpServletRequest request = request("GET", "/form/bindDesign.do", "method", "index");
        request.setSession(session);
        MockHttpServletResponse response = call(request);
        assertEquals("/WEB-INF/jsp/ctp/form/design/bindDesign/bindDesign.jsp", response.getForwardedUrl());
        assertEquals(form.getId(), ((FormBean) request.getAttribute("formBean")).getId());
        assertEquals("", request.getAttribute("logs"));
    }

    @Test
    public void anUnknownQueryIsRefused() throws Exception {
        RunningProgram.asAdmin();
        try {
            call(request("GET", "/form/queryResult.do", "method", "formQueryResultSection", "queryId", "42", "queryType", "query"));
            fail("an unknown query");
        } catch (ServletException e) {
            assertTrue(e.getCause() instanceof BusinessException);
        }
    }

    @Test
    public void theFieldDesignerListsTheFormCategoriesOfTheUnit() throws Exception {
        MockHttpServletRequest request = get("/form/fieldDesign.do", "ctp/form/design/fieldDesign/relationFormList", "method", "relationFormList");
        assertTrue(request.getAttribute("formTemplateCategorys") instanceof List);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theAddressBookGroupsTheConfirmedRelations() throws Exception {
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("DELETE FROM V3X_PEOPLE_RELATE WHERE MEMBER_ID = ?", ADMIN);
            agent.execute("INSERT INTO V3X_PEOPLE_RELATE VALUES (1, ?, -4401606663639775639, 1, 1)", ADMIN);
            agent.execute("INSERT INTO V3X_PEOPLE_RELATE VALUES (2, ?, 8180340772611837618, 2, 0)", ADMIN);
        } finally {
            agent.close();
        }
        RunningProgram.asAdmin();
        AddressbookResources resource = new AddressbookResources();
        Field req = BaseResource.class.getDeclaredField("req"); // as Jersey's @Context injects it
        req.setAccessible(true);
        req.set(resource, new MockHttpServletRequest());
        Map<Integer, List<Map<String, String>>> result = (Map<Integer, List<Map<String, String>>>) resource
                .peopleRelateManager(String.valueOf(ADMIN)).getEntity();
        assertEquals("Group administrator", result.get(1).get(0).get("N"));
        assertTrue(result.get(2).isEmpty());
    }
}
