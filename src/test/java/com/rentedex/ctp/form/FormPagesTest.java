package com.rentedex.ctp.form;

import static com.rentedex.ctp.common.init.RunningProgram.call;
import static com.rentedex.ctp.common.init.RunningProgram.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.modules.bizmap.BizMapLinkType;
import com.rentedex.ctp.form.modules.component.Left2RightVO;
import com.rentedex.ctp.form.util.Enums;

/** Form pages whose actions gather beans by type (spring-v008.xml), asked as the administrator. */
public class FormPagesTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static MockHttpServletRequest get(MockHttpServletRequest request, String view) throws Exception {
        User admin = RunningProgram.asAdmin();
        admin.setLoginAccount(admin.getAccountId());
        return show(request, view);
    }

    /** the page, asked as the user on the thread */
    private static MockHttpServletRequest show(MockHttpServletRequest request, String view) throws Exception {
        MockHttpServletResponse response = call(request);
        assertEquals(200, response.getStatus());
        assertEquals("/WEB-INF/jsp/" + view + ".jsp", response.getForwardedUrl());
        return request;
    }

    @Test
    public void theBusinessMapOffersItsLinkTypes() throws Exception {
        RunningProgram.asFormAdmin(); // the business maps' role (@CheckRoleAccess)
        MockHttpServletRequest request = show(request("GET", "/form/bizMap.do", "method", "linkFrame", "linkType", "formQuery"),
                "ctp/form/bizmap/linkFrame");
        assertEquals("formQuery", ((BizMapLinkType) request.getAttribute("bizMapLinkType")).getId());
        request = show(request("GET", "/form/bizMap.do", "method", "linkTree", "linkType", "formMap"), "ctp/form/bizmap/linkTree");
        assertTrue(request.getAttribute("fflinkTree") instanceof List);
    }

    @Test
    public void aFieldSelectorListsTheEditedFormsFields() throws Exception {
        FormBean form = new FormBean();
        form.setId(7801L);
        form.setFormType(Enums.FormType.processesForm.getKey());
        FormTableBean table = new FormTableBean();
        table.setTableName("formmain_7801");
        table.setTableType(Enums.TableType.MASTER.getKey());
        FormFieldBean field = new FormFieldBean("field0001", "title", "VARCHAR", "text");
        field.setOwnerTableName("formmain_7801");
        table.addFormField(field);
        form.addTable(table);
        MockHttpServletRequest request = request("GET", "/component.do", "method", "selectFormField", "selectType", "showItem");
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("CURRENT_EDIT_FORM_" + RunningProgram.asAdmin().getId(), form);
        request.setSession(session);
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", session);
        get(request, "ctp/form/component/selectFormField");
        List<String> names = new ArrayList<String>();
        for (Object vo : (List<?>) request.getAttribute("fieldList")) {
            names.add(((Left2RightVO) vo).getName());
        }
        assertEquals("[title]", names.toString());
    }
}
