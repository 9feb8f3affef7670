package com.rentedex.ctp.form;

import static com.rentedex.ctp.common.init.RunningProgram.call;
import static com.rentedex.ctp.common.init.RunningProgram.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewBean;
import com.rentedex.ctp.form.modules.engin.field.FormFieldDesignManager;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerDesignManager;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;

/** The form designer's save paths: authorities, default value choices, fill-back and reference options. */
public class FormDesignSaveTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    /** A form of a master table with the given fields and a detail table with field0009 "qty", one view. */
    private static FormBean form(long id, FormFieldBean... fields) {
        FormBean form = new FormBean();
        form.setId(id);
        form.setFormName("order" + id);
        form.setFormType(Enums.FormType.processesForm.getKey());
        form.setOwnerId(RunningProgram.asAdmin().getId());
        form.addTable(table("formmain_" + id, Enums.TableType.MASTER, fields));
        form.addTable(table("formson_" + id, Enums.TableType.SLAVE, new FormFieldBean("field0009", "qty", "DECIMAL", "text")));
        FormViewBean view = new FormViewBean();
        view.setId(id + 1);
        form.addFormView(view);
        return form;
    }

    private static FormTableBean table(String name, Enums.TableType type, FormFieldBean... fields) {
        FormTableBean table = new FormTableBean();
        table.setTableName(name);
        table.setTableType(type.getKey());
        table.setDisplay(name);
        for (FormFieldBean field : fields) {
            field.setOwnerTableName(name);
            table.addFormField(field);
        }
        return table;
    }

    private static MockHttpServletRequest editing(FormBean form, MockHttpServletRequest request) {
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("CURRENT_EDIT_FORM_" + RunningProgram.asAdmin().getId(), form);
        request.setSession(session);
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", session);
        return request;
    }

    private static MockHttpServletResponse saveAuth(FormBean form, String json) throws Exception {
        MockHttpServletRequest request = editing(form, request("POST", "/form/authDesign.do", "method", "formDesignSaveAuth"));
        AppContext.putThreadContext("THREAD_CONTEXT_JSONSTR_KEY", json);
        return call(request);
    }

    @Test
    public void aSavedAuthorityGoesIntoTheViewAndFieldsLeftOutTakeTheDefault() throws Exception {
        FormBean form = form(7411L, new FormFieldBean("field0001", "title", "VARCHAR", "text"),
                new FormFieldBean("field0002", "amount", "DECIMAL", "text"));
        MockHttpServletResponse response = saveAuth(form, "{\"authFieldMap\":{\"field0001\":{\"access\":\"edit\",\"isNotNull\":\"1\"}},"
                + "\"form\":{\"viewId\":\"7412\",\"name\":\"approve\",\"type\":\"update\"}}");
        assertEquals("/WEB-INF/jsp/ctp/form/design/authDesign/designAuth.jsp", response.getForwardedUrl());
        List<FormAuthViewBean> auths = form.getFormView(7412L).getOperations();
        assertEquals(1, auths.size());
        FormAuthViewBean auth = auths.get(0);
        assertEquals("approve", auth.getName());
        assertEquals("edit", auth.getFormAuthorizationField("field0001").getAccess());
        assertEquals(1, auth.getFormAuthorizationField("field0001").getIsNotNull());
        assertEquals("browse", auth.getFormAuthorizationField("field0002").getAccess());
    }

    @Test
    public void anAuthorityNamedAsAnotherOfTheViewIsRefused() throws Exception {
        FormBean form = form(7421L, new FormFieldBean("field0001", "title", "VARCHAR", "text"));
        FormAuthViewBean other = new FormAuthViewBean();
        other.setId(7423L);
        other.setName("approve");
        form.getFormView(7422L).getOperations().add(other);
        MockHttpServletResponse response = saveAuth(form, "{\"authFieldMap\":{},\"form\":{\"viewId\":\"7422\",\"name\":\"approve\",\"type\":\"add\"}}");
        assertTrue(response.getContentAsString(), response.getContentAsString().contains("name exists"));
        assertEquals(1, form.getFormView(7422L).getOperations().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aMemberFieldOffersTheDepartmentManagerAsDefault() throws Exception {
        FormBean form = form(7431L, new FormFieldBean("field0001", "owner", "VARCHAR", FormFieldComEnum.EXTEND_MEMBER.getKey()));
        MockHttpServletRequest request = editing(form, request("GET", "/component.do", "method", "formInputChooseRename",
                "pageFrom", "bindDesign", "fieldName", "field0001"));
        call(request);
        boolean found = false;
        for (String[] var : (List<String[]>) request.getAttribute("systemVarList")) {
            found |= "org_currentUserDeptManagerId".equals(var[0]);
        }
        assertTrue(found);
    }

    @Test
    public void aFillBackOffersTheTargetFieldsWithTheirDetailTable() throws Exception {
        FormBean target = form(7441L, new FormFieldBean("field0001", "title", "VARCHAR", "text"));
        RunningProgram.<FormCacheManager>bean("formCacheManager").getForms().put(7441L, target);
        editing(form(7443L), request("GET", "/form/triggerDesign.do"));
        FormTriggerDesignManager design = RunningProgram.bean("formTriggerDesignManager");
        for (FormFieldBean f : design.getOutwriteField("7441")) {
            assertEquals(f.getName(), "field0009".equals(f.getName()) ? "formson_7441" : "", f.getExtraAttr("uniqueTableName"));
        }
        assertEquals("formson_7441", design.getSubTableNameFromCondition("{title} = '1' and {qty} > 2", target));
        assertEquals("", design.getSubTableNameFromCondition("{title} = '1'", target));
    }

    @Test
    public void aReferenceFieldOffersTheFieldsItMayReferTo() throws Exception {
        FormFieldBean ref = new FormFieldBean("field0002", "owner dept", "VARCHAR", FormFieldComEnum.RELATION.getKey());
        ref.setRefInputName("field0001");
        editing(form(7451L, new FormFieldBean("field0001", "owner", "VARCHAR", FormFieldComEnum.EXTEND_MEMBER.getKey()), ref),
                request("GET", "/form/fieldDesign.do"));
        String options = RunningProgram.<FormFieldDesignManager>bean("formFieldDesignManager").getAllRefInputOptions("field0002");
        assertTrue(options, options.contains("<option value=\"field0001\" selected=\"selected\">owner</option>"));
        assertTrue(options, !options.contains("field0002"));
    }

    @Test
    public void aBoundTemplateKeepsItsFormAuthoritiesUntilBoundAnew() throws Exception {
        FormRelationManager relations = RunningProgram.bean("formRelationManager");
        CtpTemplateRelationAuth auth = new CtpTemplateRelationAuth();
        auth.setTemplateId(7461L);
        auth.setAuthType(1);
        auth.setAuthValue("7462");
        relations.deleteCtpTemplateRelationAuths(7461L);
        relations.saveCtpTemplateRelationAuths(Arrays.asList(auth));
        List<CtpTemplateRelationAuth> stored = relations.getCtpTemplateRelationAuths(7461L);
        assertEquals(1, stored.size());
        assertEquals("7462", stored.get(0).getAuthValue());
        relations.deleteCtpTemplateRelationAuths(7461L);
        assertTrue(relations.getCtpTemplateRelationAuths(7461L).isEmpty());
    }
}
