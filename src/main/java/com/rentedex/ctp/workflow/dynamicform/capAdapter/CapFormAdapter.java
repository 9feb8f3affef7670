/*
 * Presents two form engines, the CAP4 and CAP3 APIs, through static methods that return
 * engine-neutral results: SimpleForm, SimpleFormField, SimpleFormDataMasterBean lists or plain
 * maps. Every public method except parseFormBean asks the capFormManager bean whether the form id
 * belongs to CAP4, then fetches the matching API or manager bean from AppContext by name and
 * copies the needed values out of its beans. parseFormBean and getCapForm keep only fields whose
 * final input type appears in the shared dynamicField list. The class holds no other state; the
 * list is filled once by the static initializer.
 */
package com.rentedex.ctp.workflow.dynamicform.capAdapter;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.ctp.cap.api.manager.CAPFormManager;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.datarelation.util.DataRelationUtil;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormFieldExtendBean;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapFormAdapter {
    /**
     * Input types treated as usable in dynamic forms; a field whose final input type is not among
     * these 19 strings is dropped by parseFormBean and getCapForm, and the comparison is exact and
     * case-sensitive.
     */
    public static final List<String> dynamicField = new ArrayList<String>();

    static{
        dynamicField.add("text");
        dynamicField.add("textarea");
        dynamicField.add("select");
        dynamicField.add("date");
        dynamicField.add("datetime");
        dynamicField.add("member");
        dynamicField.add("multimember");
        dynamicField.add("account");
        dynamicField.add("multiaccount");
        dynamicField.add("department");
        dynamicField.add("multidepartment");
        dynamicField.add("post");
        dynamicField.add("multipost");
        dynamicField.add("level");
        dynamicField.add("multilevel");
        dynamicField.add("relation");
        dynamicField.add("relationform");
        dynamicField.add("outwrite");
        dynamicField.add("customcontrol");
    }

    /**
     * Returns a map that always holds the four keys name2InputType, name2Display, name2FieldType
     * and baseInfo. Each inner map is empty when no form is found. The first three are keyed by
     * field name, so a repeated name keeps the values of the last field read. Unlike the other
     * public methods, the caller supplies the engine flag rather than it being looked up from the
     * form id.
     */
    public static Map<String,Map<String,String>> parseFormBean(boolean isCAP4,Long formId){
        Map<String,Map<String,String>> ret = new HashMap<String,Map<String,String>>();

        Map<String,String> name2InputType = new HashMap<String,String>();
        Map<String,String> name2Display = new HashMap<String,String>();
        Map<String,String> name2FieldType = new HashMap<String,String>();
        Map<String,String> baseInfo = new HashMap<String,String>();
        if(isCAP4){
            FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
            FormBean dynamicform = formApi4Cap4.getForm(formId);
            if (dynamicform != null) {
                List<FormFieldBean> allFieldBeans = dynamicform.getAllFieldBeans();
                // For example, a field named field0001 whose final input type is select gets an
                // entry under field0001 in all three maps; a field whose type is not in
                // dynamicField leaves no trace.
                for (FormFieldBean bean : allFieldBeans) {
                    String inputType = bean.getFinalInputType();
                    if (dynamicField.contains(inputType)) {
                        name2InputType.put(bean.getName(), bean.getFinalInputType());
                        name2Display.put(bean.getName(), bean.getDisplay());
                        name2FieldType.put(bean.getName(), bean.getFinalFieldType());
                    }
                }
                // baseInfo only gets its name entry when the form exists, so callers must allow
                // for an empty baseInfo.
                baseInfo.put("name", dynamicform.getFormName());
            }
        }else{
            FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
            com.rentedex.ctp.form.bean.FormBean dynamicform = formApi4Cap3.getForm(formId);
            // When no CAP3 form is found for formId, a second lookup uses the current user's id as
            // the form id.
            if(null == dynamicform){
                dynamicform = formApi4Cap3.getForm(AppContext.getCurrentUser().getId());
            }
            if (dynamicform != null) {
                baseInfo.put("name",dynamicform.getFormName());
                List<com.rentedex.ctp.form.bean.FormFieldBean> allFieldBeans = dynamicform.getAllFieldBeans();
                for (com.rentedex.ctp.form.bean.FormFieldBean bean : allFieldBeans) {
                    // Only the filter test uses the bean resolved by
                    // DataRelationUtil.getFormRealBean; the three maps still record the name,
                    // display and types of the original field bean.
                    com.rentedex.ctp.form.bean.FormFieldBean realBean = DataRelationUtil.getFormRealBean(bean);
                    String inputType = realBean.getFinalInputType();
                    if (dynamicField.contains(inputType)) {
                        name2InputType.put(bean.getName(), bean.getFinalInputType());
                        name2Display.put(bean.getName(), bean.getDisplay());
                        name2FieldType.put(bean.getName(), bean.getFinalFieldType());
                    }
                }
            }
        }
        ret.put("name2InputType",name2InputType);
        ret.put("name2Display",name2Display);
        ret.put("name2FieldType",name2FieldType);
        ret.put("baseInfo",baseInfo);
        return ret;
    }

    /**
     * Returns null when the form or the named field does not exist; the engine is decided from the
     * form id, not passed in.
     */
    public static SimpleFormField getFormField(Long formId,String fieldName){
        SimpleFormField ret = null;
        CAPFormManager capFormManager = (CAPFormManager)AppContext.getBean("capFormManager");
        boolean isCAP4 = capFormManager.isCAP4Form(formId);
        if(isCAP4){
            FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
            FormBean dynamicform = formApi4Cap4.getForm(formId);
            ret = getSimpleField(dynamicform,fieldName);
        }else{
            FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
            com.rentedex.ctp.form.bean.FormBean dynamicform = formApi4Cap3.getForm(formId);
            ret = getSimpleField(dynamicform,fieldName);
        }
        return ret;
    }

    /**
     * CAP4 lookup: a missing form gives null, and a missing field also gives null because
     * transBean returns null for a null bean.
     */
    private static SimpleFormField getSimpleField(FormBean dynamicform,String fieldName){
        SimpleFormField ret = null;
        if (dynamicform != null) {
            FormFieldBean bean = dynamicform.getFieldBeanByName(fieldName);
            ret = transBean(bean);
        }
        return ret;
    }

    private static SimpleFormField getSimpleField(com.rentedex.ctp.form.bean.FormBean dynamicform,String fieldName){
        SimpleFormField ret = null;
        if (dynamicform != null) {
            ret = new SimpleFormField();
            com.rentedex.ctp.form.bean.FormFieldBean bean = dynamicform.getFieldBeanByName(fieldName);
            // The field is resolved through DataRelationUtil.getFormRealBean before conversion, so
            // the result describes that bean rather than the one stored under fieldName.
            bean = DataRelationUtil.getFormRealBean(bean);
            ret = transBean(bean);
        }
        return ret;
    }

    /**
     * Copies display, field type, raw input type, final field type and name; note it uses
     * getInputType, not the final input type that the filters test.
     */
    private static SimpleFormField transBean(FormFieldBean bean){
        SimpleFormField ret = null;
        if (bean != null) {
            ret = new SimpleFormField();
            ret.setDisplay(bean.getDisplay());
            ret.setFieldType(bean.getFieldType());
            ret.setInputType(bean.getInputType());
            ret.setFinalFieldType(bean.getFinalFieldType());
            ret.setName(bean.getName());
        }
        return ret;
    }

    /**
     * Same copy as the CAP4 version, plus the extension bean's key when the field has an
     * extension; otherwise the extension on the result stays unset.
     */
    private static SimpleFormField transBean(com.rentedex.ctp.form.bean.FormFieldBean bean){
        SimpleFormField ret = null;
        if (bean != null) {
            ret = new SimpleFormField();
            ret.setDisplay(bean.getDisplay());
            ret.setFieldType(bean.getFieldType());
            ret.setInputType(bean.getInputType());
            ret.setFinalFieldType(bean.getFinalFieldType());
            ret.setName(bean.getName());
            FormFieldExtendBean extendBean = bean.getFormFieldExtend();
            if(extendBean != null){
                SimpleFormFieldExtendBean simpleFormFieldExtendBean = new SimpleFormFieldExtendBean();
                simpleFormFieldExtendBean.setKey(extendBean.getKey());
                ret.setFormFieldExtend(simpleFormFieldExtendBean);
            }

        }
        return ret;
    }

    /**
     * Returns null when the form is missing; otherwise a SimpleForm with id, name, use flag and
     * only the fields whose final input type is in dynamicField, added in the order
     * getAllFieldBeans returns them.
     */
    public static SimpleForm getCapForm(Long formId){
        SimpleForm ret = null;
        CAPFormManager capFormManager = (CAPFormManager)AppContext.getBean("capFormManager");
        boolean isCAP4 = capFormManager.isCAP4Form(formId);
        if(isCAP4){
            FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
            FormBean dynamicform = formApi4Cap4.getForm(formId);
            if (dynamicform != null) {
                ret = new SimpleForm();
                ret.setId(dynamicform.getId());
                ret.setName(dynamicform.getFormName());
                ret.setUseFlag(dynamicform.getUseFlag());
                List<FormFieldBean> allFieldBeans = dynamicform.getAllFieldBeans();
                for (FormFieldBean bean : allFieldBeans) {
                    String inputType = bean.getFinalInputType();
                    if (dynamicField.contains(inputType)) {
                        SimpleFormField simpleField = transBean(bean);
                        // transBean is never handed null here, since the loop variable comes from
                        // the field list, so this check only guards against a null entry in that
                        // list.
                        if(simpleField != null){
                            ret.addFieldBean(simpleField);
                        }
                    }
                }
            }
        }else{
            FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
            com.rentedex.ctp.form.bean.FormBean dynamicform = formApi4Cap3.getForm(formId);
            if (dynamicform != null) {
                ret = new SimpleForm();
                ret.setId(dynamicform.getId());
                ret.setName(dynamicform.getFormName());
                ret.setUseFlag(dynamicform.getUseFlag());
                List<com.rentedex.ctp.form.bean.FormFieldBean> allFieldBeans = dynamicform.getAllFieldBeans();
                for (com.rentedex.ctp.form.bean.FormFieldBean bean : allFieldBeans) {
                    // Here the loop variable itself is replaced by the resolved bean, so both the
                    // filter and the copied values come from it, unlike parseFormBean.
                    bean = DataRelationUtil.getFormRealBean(bean);
                    String inputType = bean.getFinalInputType();
                    if (dynamicField.contains(inputType)) {
                        SimpleFormField simpleField = transBean(bean);
                        if(simpleField != null){
                            ret.addFieldBean(simpleField);
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Passes the paging info, form id, requested fields and where map straight to the engine's
     * query, then copies each row's id and data map into a SimpleFormDataMasterBean. When
     * Strings.isNotEmpty rejects the result, the shared immutable Collections.emptyList() is
     * returned, so callers must not add to it.
     */
    public static List<SimpleFormDataMasterBean> findMasterDataList(Long baseFormAppId,
                                                                    Map<String, Object> where,
                                                                    String[] returnFeilds,
                                                                    FlipInfo flipInfo) throws BusinessException, SQLException {
        CAPFormManager capFormManager = (CAPFormManager)AppContext.getBean("capFormManager");
        boolean isCAP4 = capFormManager.isCAP4Form(baseFormAppId);
        if(isCAP4){
            FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");
            List<FormDataMasterBean> list = formApi4Cap4.findMasterDataList(flipInfo, baseFormAppId, returnFeilds, where);
            if(Strings.isNotEmpty(list)){
                List<SimpleFormDataMasterBean> ret = new ArrayList<SimpleFormDataMasterBean>();
                for(FormDataMasterBean bean : list){
                    SimpleFormDataMasterBean newBean = new SimpleFormDataMasterBean();
                    newBean.setId(bean.getId());
                    newBean.setAllDataMap(bean.getAllDataMap());
                    ret.add(newBean);
                }
                return ret;
            }
        }else{
            FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3)AppContext.getBean("formApi4Cap3");
            List<com.rentedex.ctp.form.bean.FormDataMasterBean> list = formApi4Cap3.findMasterDataList(flipInfo, baseFormAppId, returnFeilds, where);
            if(Strings.isNotEmpty(list)){
                List<SimpleFormDataMasterBean> ret = new ArrayList<SimpleFormDataMasterBean>();
                for(com.rentedex.ctp.form.bean.FormDataMasterBean bean : list){
                    SimpleFormDataMasterBean newBean = new SimpleFormDataMasterBean();
                    newBean.setId(bean.getId());
                    newBean.setAllDataMap(bean.getAllDataMap());
                    ret.add(newBean);
                }
                return ret;
            }
        }
        return Collections.emptyList();
    }

    /**
     * Both manager beans are used through the WorkflowFormDataMapManager interface; only the bean
     * name differs by engine, and the result is returned unchanged.
     */
    public static List<Map<String, Object>> findMatchBaseFormDatasByIds(Long baseFormAppId,Long formMasterId,List<String> retFormFields){
        CAPFormManager capFormManager = (CAPFormManager)AppContext.getBean("capFormManager");
        boolean isCAP4 = capFormManager.isCAP4Form(baseFormAppId);
        String beanName = null;
        if(isCAP4){
            beanName = "cap4WorkflowFormDataCommonManagerImpl";
        }else{
            beanName = "workflowFormDataMapManager";
        }
        WorkflowFormDataMapManager workflowFormDataMapManager = (WorkflowFormDataMapManager)AppContext.getBean(beanName);
        return workflowFormDataMapManager.findMatchBaseFormDatasByIds(baseFormAppId, formMasterId, retFormFields);
    }

}
