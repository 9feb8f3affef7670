package com.rentedex.ctp.form.modules.engin.field;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormAuthViewFieldBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormConditionActionBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FieldRelationObj;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ToRelationAttrType;
import com.rentedex.ctp.form.modules.engin.relation.FormRelationEnums.ViewAttrValue;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.Enums.FieldType;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.XMLCoder;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormFieldDesignManagerImpl implements FormFieldDesignManager{

    private FormManager formManager;
    private FormCacheManager formCacheManager;
    private WorkflowApiManager wapi;
    private TemplateManager templateManager;

    @Override
    public boolean orgFieldIsInWorkFlow(String fieldName)  throws BusinessException  {
        //判断人员是否是流程表单字段 true 流程字段 false 非流程字段
        boolean isExist = false;
        FormBean fb = formManager.getEditingForm();
        List<CtpTemplate> templateList = fb.getBind().getFlowTemplateList();
        // The fallback to templateManager runs only when the bound list is null. An empty bound
        // list is kept, and the method then returns false. The check at 101 uses Strings.isEmpty,
        // so there an empty list also falls back.
        templateList = templateList == null ? templateManager.getCtpTemplates(fb.getId().longValue(), false)
                : templateList;
        if(templateList != null){
            for (CtpTemplate ctpTemplate : templateList) {
                String woflowXml = wapi.selectWrokFlowTemplateXml(ctpTemplate.getWorkflowId().toString());
                // The assignment inside the condition keeps the last check's result in isExist.
                // The loop stops at the first template whose workflow XML refers to the field, so
                // the method returns true only if some template matches.
                if(isExist = wapi.isHaveFormFieldNodeByAttrAndProcessXML(fieldName, woflowXml)){
                    break;
                }
            }
        }
        return isExist;
    }

    @Override
    public String fieldHasSetAuthValue(String fieldName) throws BusinessException {
        String returnStr = "1";
        if("".equals(fieldName) || null == fieldName){
            return returnStr;
        }
        FormBean fb = formManager.getEditingForm();
        List<FormAuthViewBean> listAuth = fb.getAllFormAuthViewBeans();
        if(null == listAuth){
            return returnStr;
        }
        for (FormAuthViewBean favb : listAuth) {
            // Once an earlier auth view has set "-701", the next iteration returns it before
            // looking at that view's default values. Within one view, a default value ("-7") is
            // checked before the condition formulas ("-701"). "1" means neither was found, and it
            // is also the result for a null or empty field name.
            if(!"1".equals(returnStr)){
                return returnStr;
            }
            FormAuthViewFieldBean favfb = favb.getFormAuthorizationField(fieldName);
            List<FormConditionActionBean> formulaList = favb.getFormConditionActionBeanList();
            if(null != favfb && !StringUtil.checkNull(favfb.getDefaultValue())){
                returnStr = "-7"; //字段设置了默认值关系
                return returnStr;
            }
            if(formulaList != null){
                for (FormConditionActionBean formula: formulaList) {
                    FormFormulaBean conditionFormula = formula.getConditionFormulaBean();
                    if(conditionFormula!=null && conditionFormula.isInThisFormula(fieldName)){
                        returnStr ="-701"; //字段设置条件权限关系
                        break;
                    }
                }
            }
        }
        return returnStr;
    }


    /**
     * This returns "-201" when a template summary's "archiveField" equals fieldName, and "1"
     * otherwise. Each summary is decoded from XML and must decode to a ColSummary.
     */
    private String  fieldHasSetAdvancePigeonhole(FormBean fb ,String fieldName) throws BusinessException {
        //判断字段是否设置了高级归档
        List<CtpTemplate> templateList = fb.getBind().getFlowTemplateList();
        if(Strings.isEmpty(templateList)) {
            templateList = templateManager.getCtpTemplates(fb.getId().longValue(), false);
        }
        String returnStr = "1";
        if(Strings.isNotEmpty(templateList)){
            for (CtpTemplate ctpTemplate : templateList) {
                if(ctpTemplate.getSummary()!=null){
                    ColSummary summary = (ColSummary)XMLCoder.decoder(ctpTemplate.getSummary());
                    String archiveField = (String)summary.getExtraAttr("archiveField");
                    if (!StringUtil.checkNull(archiveField) && archiveField.equals(fieldName)) {
                        returnStr = "-201";
                        return returnStr;
                    }
                }
            }
        }
        return returnStr;
    }
    
    
    @SuppressWarnings("unchecked")
    @Override
    public List<Map<String, String>> getRelationFormField(Long formId) throws BusinessException {
        List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
        FormBean formBean = formCacheManager.getForm(formId);
        List<FormFieldBean> list = formBean.getAllFieldBeans();
        //可关联主表字段
        if((formBean.getFormType() == 1 || formBean.isGovDocForm())){
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", ViewAttrValue.flowName.getKey());
            map.put("display", ViewAttrValue.flowName.getText());
            map.put("fieldType", FieldType.VARCHAR.getKey());
            map.put("inputType", FormFieldComEnum.TEXT.getKey());
            map.put("fieldLength", "255");
            map.put("masterField", "true");
            resultList.add(map);
        }
        for (FormFieldBean formFieldBean : list) {
            Map<String, String> map = new HashMap<String, String>();
            if(formFieldBean == null || formFieldBean.isConstantField()){
                continue;
            }
            // Only input types whose canRelation key is "true" are offered.
            if (!"true".equals(formFieldBean.getInputTypeEnum().getCanRelation().getKey())) {
                continue;
            }
            String tableType = "";
            // An owner table whose name contains "formmain" in any case is labelled as the master
            // table. Any other table gets the sub-table label plus its table index, e.g. index 2
            // gives "[<label>2] ".
            if(formFieldBean.getOwnerTableName().toLowerCase().indexOf("formmain")!=-1){
                tableType = "["+ResourceUtil.getString("form.base.mastertable.label")+"] ";
            }else{
                tableType="["+ResourceUtil.getString("formoper.dupform.label")+formBean.getTableByTableName(formFieldBean.getOwnerTableName()).getTableIndex()+"]"+" ";
            }
            map.put("name", formFieldBean.getName());
            map.put("display", tableType+formFieldBean.getDisplay());
            map.put("fieldType", formFieldBean.getFieldType());
            map.put("inputType", formFieldBean.getFinalInputType(true));
            map.put("fieldLength", formFieldBean.getFieldLength());
            map.put("ownerTableName", formFieldBean.getOwnerTableName());
            map.put("digitNum", formFieldBean.getDigitNum());
            map.put("masterField", String.valueOf(formFieldBean.isMasterField()));
            FieldRelationObj[] fieldRelationObjArray = FormFieldComEnum.getEnumByKey(formFieldBean.getInputType()).getFieldRelationObjArray();
            // isCanInputLength comes from the first relation entry whose field type matches. If
            // none matches, the key is absent from the map.
            for (int m = 0; m < fieldRelationObjArray.length; m++) {
                if(fieldRelationObjArray[m].getFieldType().getKey().equals(formFieldBean.getFieldType())){
                    map.put("isCanInputLength", fieldRelationObjArray[m].getIsCanInput().getKey());
                    break;
                }
            }
            resultList.add(map);
        }
        //判断表单中是否有版式模板
        if(formBean.getFormType() == 1 && formBean.hasRedTemplete()){
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", ViewAttrValue.formContent.getKey());
            map.put("display", ViewAttrValue.formContent.getText()+"-"+ResourceUtil.getString("form.auth.field.content.lable"));
            map.put("fieldType", FieldType.VARCHAR.getKey());
            map.put("inputType", FormFieldComEnum.EXTEND_ATTACHMENT.getKey());
            map.put("fieldLength", "255");
            map.put("masterField", "true");
            map.put("ownerTableName", formBean.getMasterTableBean().getTableName());
            map.put("digitNum","0");
            map.put("isCanInputLength", "false");
            resultList.add(map);
        }
        return resultList;
    }

    /**
     * srcField lists the editing form's fields except map, custom-control and barcode inputs.
     * uniqueField lists the fields of the form given by formId: the unique-list fields first, then
     * the remaining unique fields. unList is returned empty.
     */
    @Override
    public Map<String,List<Map<String, String>>> getRelationUniqueField(Long formId) throws BusinessException {
        Map<String,List<Map<String, String>>> result = new HashMap<String,List<Map<String, String>>>();
        List<Map<String, String>> newList = new ArrayList<Map<String, String>>();
        List<Map<String, String>> srcList = new ArrayList<Map<String, String>>();
        result.put("uniqueField", newList);

        List<FormFieldBean> list = formManager.getEditingForm().getAllFieldBeans();
        for (FormFieldBean ffb : list) {
            //剔除地图、自定义控件和条形码字段
            if(FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getKey().equals(ffb.getInputType()) 
                    || FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey().equals(ffb.getInputType())
                    || FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getKey().equals(ffb.getInputType())
                    || FormFieldComBean.FormFieldComEnum.CUSTOM_CONTROL.getKey().equals(ffb.getInputType())
                    || FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(ffb.getInputType())){
                continue;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", ffb.getName());
            map.put("display", ffb.getDisplay());
            map.put("fieldType", ffb.getFieldType());
            map.put("ownerTableName", ffb.getOwnerTableName());
            map.put("inputType", ffb.getInputType());
            srcList.add(map);
        }
        result.put("srcField", srcList);

        FormBean formBean=formCacheManager.getForm(formId);

        List<List<String>> fieldNameList=formBean.getUniqueFieldList();

        // The seed is the master table plus every table that holds a field from the unique lists.
        // Other unique fields are added only if their table is in this set.
        Set<String> tableNames=new HashSet<String>();
        tableNames.add(formBean.getMasterTableBean().getTableName());
        Set<String> fieldNameSet=new HashSet<String>();
        for (List<String>list2 : fieldNameList) {
            for (String name : list2) {
                fieldNameSet.add(name);
                // Every name in the unique lists must resolve to a field of this form, because f
                // is dereferenced without a check.
                FormFieldBean f=formBean.getFieldBeanByName(name);
                tableNames.add(f.getOwnerTableName());
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", f.getName());
                map.put("display", f.getDisplay());
                map.put("fieldType", f.getFieldType());
                map.put("ownerTableName", f.getOwnerTableName());
                map.put("inputType", f.getInputType());
                newList.add(map);
            }
        }
        List<Map<String, String>> unList=new ArrayList<Map<String, String>>();
        result.put("unList", unList);
        List<FormFieldBean> allField=formBean.getAllFieldBeans();
        for (FormFieldBean ffb : allField) {
            if(ffb.isUnique()&&!fieldNameSet.contains(ffb.getName())){
                //过滤去重不是主表或从表上的字段
                if(tableNames.contains(ffb.getOwnerTableName())) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("name", ffb.getName());
                    map.put("display", ffb.getDisplay());
                    map.put("fieldType", ffb.getFieldType());
                    map.put("ownerTableName", ffb.getOwnerTableName());
                    map.put("inputType", ffb.getInputType());
                    newList.add(map);
                }
            }
        }
        return result;
    }
    /**
     * This works like the single-id version, except that srcField comes from srcFormId and
     * uniqueField from tarFormId.
     */
    @Override
    public Map<String,List<Map<String, String>>> getRelationUniqueField(Long srcFormId,Long tarFormId) throws BusinessException {
        Map<String,List<Map<String, String>>> result = new HashMap<String,List<Map<String, String>>>();
        List<Map<String, String>> newList = new ArrayList<Map<String, String>>();
        List<Map<String, String>> srcList = new ArrayList<Map<String, String>>();
        result.put("uniqueField", newList);

        List<FormFieldBean> list2 = formCacheManager.getForm(srcFormId).getAllFieldBeans();
        for (FormFieldBean ffb : list2) {
            //剔除地图、自定义控件和条形码字段
            if(FormFieldComBean.FormFieldComEnum.MAP_LOCATE.getKey().equals(ffb.getInputType()) 
                    || FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey().equals(ffb.getInputType())
                    || FormFieldComBean.FormFieldComEnum.MAP_PHOTO.getKey().equals(ffb.getInputType())
                    || FormFieldComBean.FormFieldComEnum.CUSTOM_CONTROL.getKey().equals(ffb.getInputType())
                    || FormFieldComBean.FormFieldComEnum.BARCODE.getKey().equals(ffb.getInputType())){
                continue;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", ffb.getName());
            map.put("display", ffb.getDisplay());
            map.put("fieldType", ffb.getFieldType());
            map.put("ownerTableName", ffb.getOwnerTableName());
            map.put("inputType", ffb.getInputType());
            srcList.add(map);
        }
        result.put("srcField", srcList);

        FormBean formBean=formCacheManager.getForm(tarFormId);

        List<List<String>> fieldNameList=formBean.getUniqueFieldList();

        Set<String> tableNames=new HashSet<String>();
        tableNames.add(formBean.getMasterTableBean().getTableName());
        Set<String> fieldNameSet=new HashSet<String>();
        for (List<String>list3 : fieldNameList) {
            for (String name : list3) {
                fieldNameSet.add(name);
                FormFieldBean f=formBean.getFieldBeanByName(name);
                tableNames.add(f.getOwnerTableName());
                Map<String, String> map = new HashMap<String, String>();
                map.put("name", f.getName());
                map.put("display", f.getDisplay());
                map.put("fieldType", f.getFieldType());
                map.put("ownerTableName", f.getOwnerTableName());
                map.put("inputType", f.getInputType());
                newList.add(map);
            }
        }
        List<Map<String, String>> unList=new ArrayList<Map<String, String>>();
        result.put("unList", unList);
        List<FormFieldBean> allField=formBean.getAllFieldBeans();
        for (FormFieldBean ffb : allField) {
            if(ffb.isUnique()&&!fieldNameSet.contains(ffb.getName())){
                //过滤去重不是主表或从表上的字段
                if(tableNames.contains(ffb.getOwnerTableName())) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("name", ffb.getName());
                    map.put("display", ffb.getDisplay());
                    map.put("fieldType", ffb.getFieldType());
                    map.put("ownerTableName", ffb.getOwnerTableName());
                    map.put("inputType", ffb.getInputType());
                    newList.add(map);
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void saveOrUpdateRelationForm(Map<String, Object> mapAll) throws BusinessException{
        // "rtable" must hold "toFieldName", "refInputAttr" and "relFormId". The toString calls
        // throw on a missing entry, and toFieldName must name a field of the editing form.
        Map<String, String> map = (Map<String, String>) mapAll.get("rtable");
        String fieldName = map.get("toFieldName").toString();
        String refInputAttr = map.get("refInputAttr").toString();
        FormBean formBean = formManager.getEditingForm();
        long relFormId = Long.parseLong(map.get("relFormId").toString()); //关联表单ID

        FormBean fb = formCacheManager.getForm(relFormId);//关联表单

        FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
        FormRelation formRelation = new FormRelation(); //创建Formrelation
        formRelation.setNewId();
        formRelation.setFromRelationObj(formBean.getId());
        formRelation.setFromRelationAttr(fieldBean.getName());
        formRelation.setToRelationObjType(1);
        formRelation.setToRelationObj(relFormId);

        // The "RelationForceDelete" map lives in the editing form's extra map and is created on
        // first use. It is keyed by field name, holding "on" when "relationDelRepeatTableData" is
        // "1" and "off" otherwise. If that key already holds something other than a Map, the flag
        // is silently not stored.
        Object objTem = formBean.getExtraMap().get("RelationForceDelete");
        if(objTem == null){
            Map<String,String> relationMap = new HashMap<String, String>();
            formBean.getExtraMap().put("RelationForceDelete", relationMap);
            objTem = formBean.getExtraMap().get("RelationForceDelete");
        }

        String state = "off";
        Object relationDelRepeatTablObj = map.get("relationDelRepeatTableData");
        if(relationDelRepeatTablObj != null &&"1".equals(relationDelRepeatTablObj.toString())){
            state = "on";
        }
        if(objTem instanceof Map){
            Map<String,String> relationMap = (Map<String,String>)objTem;
            relationMap.put(fieldBean.getName(), state);
        }
        //表单关系是否同步
        String refreshRelation = map.get("refreshRelation");
        // An empty value means 0 (not synchronized), and showView defaults to 1. A non-numeric
        // value throws NumberFormatException.
        int refreshRelationInt = StringUtil.checkNull(refreshRelation) ? 0 : Integer.parseInt(refreshRelation);
        formRelation.setSybchronized(refreshRelationInt);
        //表单关系是否仅显示(默认为1)
        String showView = map.get("showView");
        int showViewInt = StringUtil.checkNull(showView) ? 1 : Integer.parseInt(showView);
        formRelation.setShowView(showViewInt);
        //表单关系类型
        if(ViewAttrValue.flowName.getKey().equals(refInputAttr)){
            formRelation.setToRelationAttrType(ToRelationAttrType.form_relation_flow.getKey());
            fieldBean.setFieldType(FieldType.VARCHAR.getKey());
            fieldBean.setInputType(fieldBean.getInputType()+"_"+FormFieldComBean.FormFieldComEnum.TEXT.getKey());
            fieldBean.setFieldLength("255");
        }else if(ViewAttrValue.formContent.getKey().equals(refInputAttr)){
            formRelation.setToRelationAttrType(ToRelationAttrType.form_relation_formContent.getKey());
            fieldBean.setFieldType(FieldType.VARCHAR.getKey());
            fieldBean.setInputType(fieldBean.getInputType()+"_"+FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT.getKey());
            fieldBean.setFieldLength("255");
        }else{
            formRelation.setToRelationAttrType(ToRelationAttrType.form_relation_field.getKey());
            // If refInputAttr names no field there, the field becomes VARCHAR with its input type,
            // length, digits and enum settings unchanged, and isFinalChild is forced to false.
            FormFieldBean ffb = fb.getFieldBeanByName(refInputAttr);
            fieldBean.setFieldType(ffb == null ? FieldType.VARCHAR.getKey() : ffb.getFieldType());
            fieldBean.setInputType(ffb == null ? fieldBean.getInputType() : fieldBean.getInputType()+"_"+ffb.getRealInputType()); //关联字段重新显示
            if(ffb != null){
                fieldBean.setFieldLength(ffb.getFieldLength());
                fieldBean.setDigitNum(ffb.getDigitNum());
            }
            fieldBean.setEnumId(ffb == null ? fieldBean.getEnumId() : ffb.getEnumId());
            fieldBean.setEnumLevel(ffb == null ? fieldBean.getEnumLevel() : ffb.getEnumLevel());
            fieldBean.setIsFinalChild(ffb == null ? false: ffb.getIsFinalChild());
        }
        formRelation.setToRelationAttr(refInputAttr); //设置要展示关系字段
        formRelation.setViewAttr(refInputAttr); //设置要展示关系字段
        // A non-empty "user" entry wins over "system". When "user" is empty, "system" must be
        // present and numeric, or this throws.
        formRelation.setViewSelectType(!StringUtil.checkNull(map.get("user")) ? Integer.parseInt(map.get("user").toString()) :Integer.parseInt(map.get("system").toString())); //设置展示是用户选择还是系统指定
        // For forms that are neither process forms nor gov-doc forms, a non-empty viewType selects
        // viewForm. Otherwise it selects viewFlowForm. An empty viewType gives 0 either way.
        if(fb.getFormType()!=Enums.FormType.processesForm.getKey() && !fb.isGovDocForm()){
            if(!StringUtil.checkNull(map.get("viewType"))){
                formRelation.setViewType(FormRelationEnums.ViewType.viewForm.getKey());
            }else{
                formRelation.setViewType(0);
            }
        }else{
            if(!StringUtil.checkNull(map.get("viewType"))){
                formRelation.setViewType(FormRelationEnums.ViewType.viewFlowForm.getKey());
            }else{
                formRelation.setViewType(0);
            }
        }
        // User-selected relations take their filter from "dataFilterCondition", and
        // system-selected ones from "condition". With no formula text, the new relation gets no
        // viewConditionId and no "formulaStr".
        String formulaStr = map.get("dataFilterCondition");
        if(formRelation.getViewSelectType() == FormRelationEnums.ViewSelectType.system.getKey()){
            formulaStr = map.get("condition");
        }
        if(!StringUtil.checkNull(formulaStr)){
            // An existing viewConditionId is reused so the stored condition formula keeps its key
            // across edits. A fresh id is made only when there is no relation, or when its id is
            // null or 0.
            if(fieldBean.getFormRelation() != null){
                if(fieldBean.getFormRelation().getViewConditionId() == null
                        || 0 == fieldBean.getFormRelation().getViewConditionId()){
                    formRelation.setViewConditionId(UUIDLong.longUUID());
                }else{
                    formRelation.setViewConditionId(fieldBean.getFormRelation().getViewConditionId());
                }
            }else{
                formRelation.setViewConditionId(UUIDLong.longUUID()); //公式主键
            }
            formRelation.putExtraAttr("formulaStr", formulaStr); //存公式字符串
        }
        // The editing form's field bean is changed in place. Each call replaces its relation with
        // a new one that has a new id.
        fieldBean.setFormRelation(formRelation);
    }

}
