package com.rentedex.ctp.form;

import static com.rentedex.ctp.common.init.RunningProgram.call;
import static com.rentedex.ctp.common.init.RunningProgram.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.po.FormSerialNumber;

/** The form controllers as the program registers them (spring-form.xml), asked as the administrator. */
public class FormControllersTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    private static MockHttpServletResponse get(MockHttpServletRequest request, String view) throws Exception {
        RunningProgram.asAdmin();
        MockHttpServletResponse response = call(request);
        assertEquals(200, response.getStatus());
        assertEquals("/WEB-INF/jsp/" + view + ".jsp", response.getForwardedUrl());
        return response;
    }

    @Test
    public void triggerSettingPagesCarryTheForm() throws Exception {
        String[][] pages = { { "/form/formTriggerCreateMember.do", "createMember", "ctp/form/trigger/createMember/createMember" },
                { "/form/formTriggerUpdateMember.do", "updateMember", "ctp/form/trigger/updateMember/updateMember" },
                { "/form/formTriggerCreateVjoin.do", "createVjoin", "ctp/form/trigger/vjoin/create/createVjoin" },
                { "/form/formTriggerCreateVjoinMember.do", "createMember", "ctp/form/trigger/vjoin/createMember/createMember" },
                { "/form/formTriggerUpdateVjoinAccount.do", "updateAccount", "ctp/form/trigger/vjoin/updateAccount/updateAccount" } };
        for (String[] page : pages) {
            MockHttpServletRequest request = request("GET", page[0], "method", page[1], "formId", "42");
            get(request, page[2]);
            assertEquals("42", request.getAttribute("formId"));
        }
        MockHttpServletRequest request = request("GET", "/form/formTriggerVjoin4CAP4.do", "method",
                "triggerFillCreateVjoin4MemberBack", "formId", "42", "createMemberFillBackValue", "");
        get(request, "ctp/form/trigger/vjoin/create/fillMemberBackSet");
        assertEquals("", request.getAttribute("oldFillBackValue"));
    }

    @Test
    public void staticAndUpgradePages() throws Exception {
        get(request("GET", "/staticFile.do", "method", "getUnflowSearchHelp"), "ctp/form/staticFile/unflowSearchHelp");
        get(request("GET", "/formUpdate.do", "method", "customName"), "ctp/form/upgrade/formCustomNameUpdate");
        MockHttpServletRequest request = request("GET", "/formUpgrade.do", "method", "toUpgrade");
        get(request, "ctp/form/upgrade/formUpgrade");
        assertEquals(Boolean.FALSE, request.getAttribute("viewUpgradeing"));
    }

    @Test
    public void aSavedSerialNumberIsShown() throws Exception {
        FormSerialNumberBean bean = new FormSerialNumberBean();
        bean.setId(System.currentTimeMillis());
        bean.setVariableName("order no");
        bean.setPrefix("PO-");
        SerialNumberManager manager = RunningProgram.bean("serialNumberManager");
        manager.saveOrUpdate(bean);

        MockHttpServletRequest request = request("GET", "/serialNumber.do", "method", "showSerialNumberView",
                "id", bean.getId().toString(), "type", "edit");
        get(request, "ctp/form/serial/showSerialNumberShow");
        FormSerialNumber shown = (FormSerialNumber) request.getAttribute("ffmyfrm");
        assertEquals("order no", shown.getVariableName());
        assertEquals("PO-", shown.getPrefix());
    }

    @Test
    public void designerDialogs() throws Exception {
        get(request("GET", "/component.do", "method", "rename"), "ctp/form/component/rename");
        get(request("GET", "/lightForm.do", "method", "formInputChooseRename"), "ctp/form/lightForm/rename");
        get(request("GET", "/form/formSection.do", "method", "desc"), "ctp/form/section/desc");
    }
}
