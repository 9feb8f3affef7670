package com.rentedex.ctp.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.SubRelationBean;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ToRelationAttrType;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.rest.CTPRestApplication;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.JDBCAgent;

/** The relation actions of the mobile form (CAPFormResource) on forms whose fields relate to others, as the administrator. */
public class FormRelationJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        RunningProgram.start();
    }

    @After
    public void logout() {
        AppContext.clearThreadContext();
    }

    @Test
    public void aProjectChosenOnTheMobileFormFillsItsNumber() throws Exception {
        com.rentedex.apps.project.bo.ProjectBO project = new com.rentedex.apps.project.bo.ProjectBO();
        project.setId(System.nanoTime());
        project.setProjectName("bridge");
        project.setProjectNumber("P-17");
        DBAgent.save(project);
        FormDataMasterBean cached = relatedForm("project", ToRelationAttrType.data_relation_project, "project_number");
        String body = rest("/capForm/dealProjectFieldRelation", "{" + ids(cached, "formId", "formDataId") + ",\"rightId\":\"0\",\"fieldName\":\"field0001\","
                + "\"recordId\":\"0\",\"moduleId\":\"0\",\"data\":{\"master\":{\"field0001\":\"" + project.getId() + "\"}}}");
        assertTrue(body, body.contains("P-17"));
        assertEquals("P-17", cached.getFieldValue("field0002"));
    }

    @Test
    public void aPlaceMarkedOnTheMobileFormFillsItsCity() throws Exception {
        com.rentedex.ctp.common.lbs.po.CmpLBSBase place = new com.rentedex.ctp.common.lbs.po.CmpLBSBase();
        place.setIdIfNew();
        place.setLbsCity("Lyon");
        place.setCreateDate(new java.util.Date());
        DBAgent.save(place);
        FormDataMasterBean cached = relatedForm("mapmarked", ToRelationAttrType.data_relation_map, "gps_city");
        String body = rest("/capForm/dealLbsFieldRelation", "{" + ids(cached, "formId", "formDataId") + ",\"rightId\":\"0\",\"fieldName\":\"field0001\","
                + "\"recordId\":\"0\",\"moduleId\":\"0\",\"data\":{\"master\":{\"field0001\":\"" + place.getId() + "\"}}}");
        assertTrue(body, body.contains("Lyon"));
        assertEquals("Lyon", cached.getFieldValue("field0002"));
    }

    @Test
    public void aCityNotInTheNewlyChosenCountryIsCleared() throws Exception {
        EnumManager enums = RunningProgram.bean("enumManagerNew");
        CtpEnum places = new CtpEnum();
        places.setIdIfNew();
        places.setEnumname("places");
        places.setEnumtype(0);
        places.setParentId(0L);
        enums.saveEnum(places);
        CtpEnumItem france = item(enums, places.getId(), com.rentedex.ctp.common.ctpenumnew.Enums.EnumTreeNodeType.ENUMNODE, "France");
        CtpEnumItem spain = item(enums, places.getId(), com.rentedex.ctp.common.ctpenumnew.Enums.EnumTreeNodeType.ENUMNODE, "Spain");
        CtpEnumItem lyon = item(enums, france.getId(), com.rentedex.ctp.common.ctpenumnew.Enums.EnumTreeNodeType.ENUMITEMNODE, "Lyon");
        FormDataMasterBean cached = relatedForm("select", ToRelationAttrType.data_relation_multiEnum, null);
        cached.addFieldValue("field0001", france.getId());
        cached.addFieldValue("field0002", lyon.getId());

        String call = "{" + ids(cached, "formId", "formMasterId") + ",\"rightId\":\"0\",\"fieldName\":\"field0001\",\"recordId\":\"0\",\"moduleId\":\"0\","
                + "\"data\":{\"master\":{\"field0001\":\"";
        rest("/capForm/dealMultiEnumRelation", call + france.getId() + "\"}}}");
        assertEquals(String.valueOf(lyon.getId()), String.valueOf(cached.getFieldValue("field0002")));
        rest("/capForm/dealMultiEnumRelation", call + spain.getId() + "\"}}}");
        assertNull(cached.getFieldValue("field0002"));
    }

    @Test
    public void aRowChosenOfTheRelatedFormFillsTheRelationFieldsAndIsShownAsTheRecord() throws Exception {
        FormDataMasterBean cached = supplierRelation();
        String body = rest("/capForm/dealFormRelation", "{" + ids(cached, "fromFormId", "fromDataId") + ",\"rightId\":\"0\",\"moduleId\":\"0\","
                + "\"fieldName\":\"field0001\",\"recordId\":\"0\",\"toDataId\":\"1\"}");
        assertTrue(body, body.contains("acme") && body.contains("Lyon"));
        assertEquals("acme", cached.getFieldValue("field0001"));
        assertEquals("Lyon", cached.getFieldValue("field0002"));

        String record = rest("/capForm/showFormRelationRecord", "{\"fromDataId\":\"" + cached.getId() + "\",\"fieldName\":\"field0001\",\"recordId\":\"0\"}");
        long suppliers = cached.getFormTable().getFormId() + 10;
        assertTrue(record, record.replaceAll("\\s", "").contains("\"toFormId\":\"" + suppliers + "\"") && record.replaceAll("\\s", "").contains("\"toDataId\":\"1\""));
    }

    @Test
    public void aRowCannotBeChosenForAFieldThatRelatesToNoForm() throws Exception {
        FormDataMasterBean cached = supplierRelation();
        String body = rest("/capForm/dealFormRelation", "{" + ids(cached, "fromFormId", "fromDataId") + ",\"rightId\":\"0\",\"moduleId\":\"0\","
                + "\"fieldName\":\"field0003\",\"recordId\":\"0\",\"toDataId\":\"1\"}");
        assertTrue(body, body.contains("no form relation field: field0003"));
        assertNull(cached.getFieldValue("field0001"));
        assertNull(cached.getFormRelationRecordMap());
    }

    @Test
    public void aNewRowOpenedOnTheMobileFormTakesARelatedRowIsSavedAndOpensAgainWithItsValues() throws Exception {
        long formId = supplierRelation().getFormTable().getFormId();
        String opened = rest("/capForm/showFormData", "{\"isNew\":\"true\",\"moduleId\":\"" + unflowBody(formId) + "\",\"moduleType\":\"37\",\"contentType\":\"20\"}");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"contentDataId\"\\s*:\\s*\"?(-?\\d+)").matcher(opened);
        assertTrue(opened, m.find());
        long dataId = Long.parseLong(m.group(1));
        FormManager forms = RunningProgram.bean("formManager");
        rest("/capForm/dealFormRelation", "{\"fromFormId\":\"" + formId + "\",\"fromDataId\":\"" + dataId + "\",\"rightId\":\"0\",\"moduleId\":\"0\","
                + "\"fieldName\":\"field0001\",\"recordId\":\"0\",\"toDataId\":\"1\"}");
        assertEquals("Lyon", forms.getSessioMasterDataBean(dataId).getFieldValue("field0002"));

        String saved = rest("/capForm/saveOrUpdate", "{\"content\":{\"moduleType\":37,\"moduleId\":\"" + dataId + "\",\"contentType\":20,\"contentTemplateId\":\""
                + formId + "\",\"contentDataId\":\"" + dataId + "\",\"title\":\"\",\"sort\":0}}");
        assertTrue(saved, saved.replaceAll("\\s", "").contains("\"success\":\"true\""));
        String shown = rest("/capForm/showFormData", "{\"moduleId\":\"" + dataId + "\",\"moduleType\":\"37\",\"viewState\":\"2\"}");
        assertTrue(shown, shown.contains("acme") && shown.contains("Lyon"));
        assertEquals("acme", forms.getSessioMasterDataBean(dataId).getFieldValue("field0001"));
    }

    @Test
    public void aNewRowIsNotOpenedWithARightNotGranted() throws Exception {
        long formId = supplierRelation().getFormTable().getFormId();
        String body = rest("/capForm/showFormData", "{\"isNew\":\"true\",\"moduleId\":\"" + unflowBody(formId) + "\",\"moduleType\":\"37\",\"contentType\":\"20\","
                + "\"rightId\":\"7\"}");
        assertTrue(body, body.contains("权限验证非法"));
    }

    @Test
    public void aSupplierNameTypedOnAnOpenedRowFillsItsCityByTheSystemRelationAndAnUnknownNameClearsIt() throws Exception {
        FormDataMasterBean row = systemRelation("b1.field0001 = a1.field0001", "acme", "Lyon");
        String body = calculate(row, "acme");
        assertTrue(body, body.contains("Lyon"));
        assertEquals("Lyon", row.getFieldValue("field0002"));
        calculate(row, "nobody");
        assertNull(row.getFieldValue("field0002"));
    }

    @Test
    public void aSystemRelationConditionWithAFunctionOrBracketsAndAnotherOperatorChoosesTheRowItDescribes() throws Exception {
        FormDataMasterBean row = systemRelation("( like(b1.field0001,a1.field0001) or b1.field0002 = a1.field0001 ) and b1.field0002 <> 'Lyon'",
                "acme", "Lyon", "acme", "Paris", "bolt", "Rome");
        calculate(row, "cm");
        assertEquals("Paris", row.getFieldValue("field0002"));
        calculate(row, "Rome");
        assertEquals("Rome", row.getFieldValue("field0002"));
    }

    /**
     * A form of suppliers (field0001 name, field0002 city) of the rows given as name, city; a form whose field0002 shows
     * the city of the supplier that the system relation of the condition given (space-separated terms, a1 this form,
     * b1 the suppliers) chooses; a new row of it opened on the mobile form.
     */
    private static FormDataMasterBean systemRelation(String terms, String... rows) throws Exception {
        long id = id();
        long suppliers = id + 10;
        nextId += 10;
        form(suppliers, new FormFieldBean("field0001", "name", "VARCHAR", "text"), new FormFieldBean("field0002", "city", "VARCHAR", "text"));
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            for (int i = 0; i < rows.length; i += 2) {
                agent.execute("insert into formmain_" + suppliers + " (id, field0001, field0002, state) values (?, ?, ?, 1)", i + 1L, rows[i], rows[i + 1]);
            }
        } finally {
            agent.close();
        }
        com.rentedex.ctp.form.po.CtpFormula condition = new com.rentedex.ctp.form.po.CtpFormula();
        condition.setIdIfNew();
        condition.setFormulaType(2);
        condition.setOwnerType(1);
        condition.setOwnerId(id);
        condition.setExpression(terms);
        condition.setExpressionXml("<Formula formulaId=\"" + condition.getId() + "\">" + xml(terms) + "</Formula>");
        condition.setCreateDate(new java.util.Date());
        DBAgent.save(condition);
        FormFieldBean city = new FormFieldBean("field0002", "supplier city", "VARCHAR", "text");
        FormRelation relation = new FormRelation();
        relation.setIdIfNew();
        relation.setFromRelationObj(id);
        relation.setFromRelationAttr("field0002");
        relation.setToRelationObj(suppliers);
        relation.setToRelationAttrType(ToRelationAttrType.form_relation_field.getKey());
        relation.setToRelationAttr("field0002");
        relation.setViewAttr("field0002");
        relation.setViewSelectType(com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ViewSelectType.system.getKey());
        relation.setViewConditionId(condition.getId());
        city.setFormRelation(relation);
        form(id, new FormFieldBean("field0001", "supplier", "VARCHAR", "text"), city);
        String opened = rest("/capForm/showFormData", "{\"isNew\":\"true\",\"moduleId\":\"" + unflowBody(id) + "\",\"moduleType\":\"37\",\"contentType\":\"20\"}");
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"contentDataId\"\\s*:\\s*\"?(-?\\d+)").matcher(opened);
        assertTrue(opened, m.find());
        FormDataMasterBean row = RunningProgram.<FormManager>bean("formManager").getSessioMasterDataBean(Long.parseLong(m.group(1)));
        row.putExtraAttr("viewRight", new com.rentedex.ctp.form.bean.FormAuthViewBean());
        return row;
    }

    /** the formula XML elements of space-separated terms: a1/b1 fields, quoted values, functions name(x,y), operations */
    private static String xml(String terms) {
        StringBuilder xml = new StringBuilder();
        for (String term : terms.split(" ")) {
            java.util.regex.Matcher function = java.util.regex.Pattern.compile("(\\w+)\\((.*)\\)").matcher(term);
            xml.append(function.matches() ? "<Function name=\"" + function.group(1) + "\">" + xml("( " + function.group(2).replace(",", " , ") + " )") + "</Function>"
                    : term.matches("[ab]1\\..*") ? "<DataField type=\"form\" value=\"" + term + "\"/>" : term.startsWith("'") ? "<Value value=\"" + term + "\"/>"
                    : "<Operation value=\"" + term.replace("<", "&lt;") + "\" display=\"" + term.replace("<", "&lt;") + "\"/>");
        }
        return xml.toString();
    }

    /** the answer of the mobile form's calculation after field0001 of the opened row was set to name */
    private static String calculate(FormDataMasterBean row, String name) throws Exception {
        return rest("/capForm/calculate", "{\"formId\":\"" + row.getFormTable().getFormId() + "\",\"formMasterId\":\"" + row.getId() + "\",\"rightId\":\"0\","
                + "\"fieldName\":\"field0001\",\"recordId\":\"0\",\"moduleId\":\"0\",\"data\":{\"master\":{\"field0001\":\"" + name + "\"}}}");
    }

    @Test
    public void theSubTableRelatedToAnotherTakesARowForEachItemSentInItWithTheirQuantitiesSummed() throws Exception {
        long id = id();
        String items = "formson_" + (id + 1);
        String totals = "formson_" + (id + 2);
        FormBean form = bean(id, new FormFieldBean("field0001", "note", "VARCHAR", "text"));
        subTable(form, items, new FormFieldBean("field0002", "item", "VARCHAR", "text"), new FormFieldBean("field0003", "qty", "DECIMAL", "text"));
        subTable(form, totals, new FormFieldBean("field0004", "kind", "VARCHAR", "text"), new FormFieldBean("field0005", "total", "DECIMAL", "text"));
        SubRelationBean relation = new SubRelationBean();
        relation.setFromTable(items);
        relation.setToTable(totals);
        relation.getFieldNameList().add(java.util.Collections.singletonMap("field0002", "field0004"));
        relation.getFieldDisplayList().add(java.util.Collections.singletonMap("item", "kind"));
        FormFormulaBean sum = new FormFormulaBean(form);
        sum.loadFromFormula("summarizeSum({qty})");
        relation.getFormulaMap().put(totals + ".field0005", sum);
        form.getRelationBeanMap().put(totals, relation);
        form.setRelations("[]");
        FormDataMasterBean cached = cache(save(form).getId());

        String body = rest("/capForm/generateSubData", "{\"formId\":\"" + id + "\",\"formDataId\":\"" + cached.getId() + "\",\"rightId\":\"0\",\"moduleId\":\"0\","
                + "\"tableName\":\"" + items + "\",\"data\":{\"children\":{\"" + items + "\":[{\"__id\":\"1\",\"field0002\":\"pen\",\"field0003\":\"2\"},"
                + "{\"__id\":\"2\",\"field0002\":\"ink\",\"field0003\":\"1\"},{\"__id\":\"3\",\"field0002\":\"pen\",\"field0003\":\"3\"}]}}}");
        assertTrue(body, body.replaceAll("\\s", "").contains("\"success\":true"));
        java.util.List<com.rentedex.ctp.form.bean.FormDataSubBean> rows = cached.getSubData(totals);
        assertEquals(2, rows.size());
        assertEquals("pen 5", rows.get(0).getFieldValue("field0004") + " " + new java.math.BigDecimal(String.valueOf(rows.get(0).getFieldValue("field0005"))).intValue());
        assertEquals("ink 1", rows.get(1).getFieldValue("field0004") + " " + new java.math.BigDecimal(String.valueOf(rows.get(1).getFieldValue("field0005"))).intValue());
    }

    /** the body of an unflow bind of form formId, as the bind designer saves it; its module id */
    private static long unflowBody(long formId) throws Exception {
        com.rentedex.ctp.common.po.content.CtpContentAll body = new com.rentedex.ctp.common.po.content.CtpContentAll();
        body.setModuleType(com.rentedex.ctp.common.ModuleType.unflowInfo.getKey());
        body.setModuleId(id());
        body.setModuleTemplateId(-1L);
        body.setContentType(com.rentedex.ctp.common.content.mainbody.MainbodyType.FORM.getKey());
        body.setContentTemplateId(formId);
        body.setTitle("suppliers");
        body.setSort(1);
        body.setCreateId(RunningProgram.asAdmin().getId());
        body.setCreateDate(new java.util.Date());
        com.rentedex.ctp.common.content.mainbody.MainbodyService.getInstance().saveOrUpdateContentAll(body);
        return body.getModuleId();
    }

    /** "formKey":"form id","rowKey":"row id" of the cached row */
    private static String ids(FormDataMasterBean cached, String formKey, String rowKey) {
        return "\"" + formKey + "\":\"" + cached.getFormTable().getFormId() + "\",\"" + rowKey + "\":\"" + cached.getId() + "\"";
    }

    /**
     * A form of suppliers (field0001 name, field0002 city) with row 1 acme of Lyon; the form before it (id 10 less)
     * whose field0001 and field0002 show them by a relation to it, and field0003 a plain text; its row in the cache.
     */
    private static FormDataMasterBean supplierRelation() throws Exception {
        long id = id();
        long suppliers = id + 10;
        nextId += 10;
        form(suppliers, new FormFieldBean("field0001", "name", "VARCHAR", "text"), new FormFieldBean("field0002", "city", "VARCHAR", "text"));
        JDBCAgent agent = new JDBCAgent(true, true);
        try {
            agent.execute("insert into formmain_" + suppliers + " (id, field0001, field0002, state) values (?, ?, ?, 1)", 1L, "acme", "Lyon");
        } finally {
            agent.close();
        }
        FormFieldBean name = new FormFieldBean("field0001", "supplier", "VARCHAR", "relationform_text");
        FormFieldBean city = new FormFieldBean("field0002", "supplier city", "VARCHAR", "relationform_text");
        for (FormFieldBean field : new FormFieldBean[] {name, city}) {
            FormRelation relation = new FormRelation();
            relation.setIdIfNew();
            relation.setFromRelationObj(id);
            relation.setFromRelationAttr(field.getName());
            relation.setToRelationObj(suppliers);
            relation.setToRelationAttrType(ToRelationAttrType.form_relation_field.getKey());
            relation.setToRelationAttr(field.getName());
            relation.setViewAttr(field.getName());
            relation.setViewSelectType(1);
            field.setFormRelation(relation);
        }
        form(id, name, city, new FormFieldBean("field0003", "note", "VARCHAR", "text"));
        return cache(id);
    }

    /**
     * A form of field0001 (inputType) and field0002 related to it by type, showing viewAttr (a multi-level enum
     * child when viewAttr is null); its row in the session cache.
     */
    private static FormDataMasterBean relatedForm(String inputType, ToRelationAttrType type, String viewAttr) throws Exception {
        long id = id();
        FormFieldBean source = new FormFieldBean("field0001", "source", "VARCHAR", inputType);
        FormFieldBean related = new FormFieldBean("field0002", "related", "VARCHAR", viewAttr == null ? "select" : "text");
        FormRelation relation = new FormRelation();
        relation.setIdIfNew();
        relation.setFromRelationObj(id);
        relation.setFromRelationAttr("field0002");
        relation.setToRelationAttrType(type.getKey());
        relation.setToRelationAttr("field0001");
        relation.setViewAttr(viewAttr);
        related.setFormRelation(relation);
        form(id, source, related);
        return cache(id);
    }

    /** Information form id of the master fields given, saved as the form designer saves it (FormService.saveOrUpdateFormBean). */
    private static FormBean form(long id, FormFieldBean... fields) throws Exception {
        return save(bean(id, fields));
    }

    /** the form saved as the form designer saves it, as the cache reads it back */
    private static FormBean save(FormBean form) throws Exception {
        com.rentedex.ctp.form.service.FormService.saveOrUpdateFormBean(form);
        return RunningProgram.<FormCacheManager>bean("formCacheManager").getForm(form.getId());
    }

    /** a sub table of form named name of the fields given */
    private static void subTable(FormBean form, String name, FormFieldBean... fields) {
        FormTableBean table = new FormTableBean();
        table.setTableName(name);
        table.setTableType(Enums.TableType.SLAVE.getKey());
        table.setFormId(form.getId());
        for (FormFieldBean field : fields) {
            field.setOwnerTableName(name);
            field.setFieldLength("255");
            table.addFormField(field);
        }
        form.addTable(table);
    }

    /** Information form id of the master fields given, not saved. */
    private static FormBean bean(long id, FormFieldBean... fields) {
        FormBean form = new FormBean();
        form.setId(id);
        form.setFormName("form " + id);
        form.setFormType(Enums.FormType.manageInfo.getKey());
        form.setOwnerId(RunningProgram.asAdmin().getId());
        form.setState(Enums.FormStateEnum.published.getKey());
        form.setUseFlag(Enums.FormUseFlagEnum.enabled.getKey());
        FormTableBean master = new FormTableBean();
        master.setTableName("formmain_" + id);
        master.setTableType(Enums.TableType.MASTER.getKey());
        master.setFormId(id);
        for (FormFieldBean field : fields) {
            field.setOwnerTableName(master.getTableName());
            field.setFieldLength("255");
            master.addFormField(field);
        }
        form.addTable(master);
        return form;
    }

    private static long nextId = System.currentTimeMillis() % 100000000L * 100;

    /** a form id not used before */
    private static long id() {
        return nextId += 10;
    }

    private static FormDataMasterBean cache(long formId) throws Exception {
        FormBean form = RunningProgram.<FormCacheManager>bean("formCacheManager").getForm(formId);
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("id", formId + 1);
        FormDataMasterBean cached = new FormDataMasterBean(row, form.getMasterTableBean());
        RunningProgram.<FormManager>bean("formManager").putSessioMasterDataBean(form, cached, false, false);
        return cached;
    }

    private static CtpEnumItem item(EnumManager enums, long parentId, com.rentedex.ctp.common.ctpenumnew.Enums.EnumTreeNodeType parentType, String name)
            throws Exception {
        CtpEnumItem item = new CtpEnumItem();
        item.setIdIfNew();
        item.setEnumvalue(name);
        item.setShowvalue(name);
        enums.saveEnumItem(parentId, parentType.getKey(), item);
        return item;
    }

    /** the body of the answer of the REST resource at path (under /rest) to a JSON POST */
    private static String rest(String path, String json) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(RunningProgram.servletContext, "POST", "/rentedex/rest" + path);
        request.setContextPath("/rentedex");
        request.setServletPath("/rest");
        request.setPathInfo(path);
        request.setContentType("application/json");
        request.setContent(json.getBytes("UTF-8"));
        MockHttpServletResponse response = new MockHttpServletResponse();
        rest().service(request, response);
        return response.getContentAsString();
    }

    private static ServletContainer rest;

    private static synchronized ServletContainer rest() throws Exception {
        if (rest == null) {
            MockServletConfig config = new MockServletConfig(RunningProgram.servletContext, "rest");
            config.addInitParameter("javax.ws.rs.Application", CTPRestApplication.class.getName());
            rest = new ServletContainer();
            rest.init(config);
        }
        return rest;
    }
}
