package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.form.bean.BusinessConfigBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.bean.FormSerialNumberBean;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Helpers that prepare imported business data: they check and rename template categories,
// templates, forms, serial numbers and form resources so they do not clash with existing
// records, and they rewrite the references that point at the renamed items.
public class BizDataManagerImpl implements BizDataManager {

    private TemplateManager templateManager;
    private FormCacheManager formCacheManager;
    private FormDefinitionDAO formDefinitionDAO;

    /**
     * 保存分类至数据库,并且更新表单和业务模板的分类关联
     * @param bizDataBean 业务配置类
     * @throws BusinessException
     */
    private void saveValidateCategoryToDB(BusinessConfigBean bizDataBean) throws BusinessException{

        List<CtpTemplateCategory> needSaveList = new ArrayList<CtpTemplateCategory>();

        Map<Long,Long> modifyIdMap = new HashMap<Long, Long>();
        //1.接收参数，存储当前用户的account_id
        List<CtpTemplateCategory> categoryList = bizDataBean.getCtpTemplateCategoryList();
        if (categoryList != null && categoryList.size() > 0) {
            //I.通过分类名获取该分类名对应的分类记录,如果不存在进入II,存在进入III
            Long categoryId = Long.valueOf(ModuleType.form.getKey());
            for(CtpTemplateCategory category : categoryList){

                List<CtpTemplateCategory> categorys = templateManager.getCategoryByName(category.getName(),AppContext.currentAccountId());
                //II.在当前单位下不存在相同名字的分类，将这个分类的所属单位修改为当前单位，接着将记录放入到
                //需要插入表单分类的集合中
                if (Strings.isEmpty(categorys)) {
                    category.setCreateDate(DateUtil.currentDate());
                    category.setCreateMember(AppContext.currentUserId());
                    category.setDelete(false);
                    category.setModifyDate(DateUtil.currentDate());
                    category.setModifyMember(AppContext.currentUserId());
                    category.setOrgAccountId(AppContext.currentAccountId());
                    category.setSort(0);
                    category.setState(0);
                    // Govdoc categories keep their own parent and type; every other new category
                    // is placed under the form root and given the form type.
                    if(category.getType() != ModuleType.govdocExchange.getKey() && category.getType() != ModuleType.govdocRec.getKey() && category.getType() != ModuleType.govdocSend.getKey() && category.getType() != ModuleType.govdocSign.getKey()){
                        category.setParentId(categoryId);
                        category.setType(ModuleType.form.getKey());
                    }
                    needSaveList.add(category);
                } else {
                    //III.在当前单位下已存在同名的记录，记录下导入记录id与已存在记录id的对应
                    if(categorys.size() == 1){
                        modifyIdMap.put(category.getId(), categorys.get(0).getId());
                    }else{
                        for(CtpTemplateCategory ctpTemplateCategory :categorys){
                            if(ctpTemplateCategory.getType()== (ModuleType.form.getKey())){
                                modifyIdMap.put(category.getId(), ctpTemplateCategory.getId());
                                break;
                            }
                        }
                    }
                }
            }

            //替换form的category
            List<FormDefinition> formList = bizDataBean.getFormDefinitionList();
            List<FormDefinition> newFormList = new ArrayList<FormDefinition>();
            if(formList != null){
                for(FormDefinition form : formList){
                    if(form == null){
                        continue;
                    }
                    if(modifyIdMap.containsKey(form.getCategoryId())){
                        form.setCategoryId(modifyIdMap.get(form.getCategoryId()));
                    }
                    newFormList.add(form);
                }
                bizDataBean.setFormDefinitionList(newFormList);
            }

            //替换template的category
            List<CtpTemplate> templateList = bizDataBean.getCtpTemplateList();
            List<CtpTemplate> directedTemplate = new ArrayList<CtpTemplate>();
            List<CtpTemplate> newTemplateList = new ArrayList<CtpTemplate>();
            if(templateList != null){
                for(CtpTemplate template : templateList){
                    if(template == null){
                        continue;
                    }

                    if(modifyIdMap.containsKey(template.getCategoryId())){
                        //模板分类改成已存在的分类
                        template.setCategoryId(modifyIdMap.get(template.getCategoryId()));

                        // The name is checked against the templates already renamed in this batch
                        // before this one is added. This keeps two imported templates from getting
                        // the same new subject.
                        String templateName = directTemplateName(directedTemplate,template,template.getCategoryId(), template.getSubject());
                        directedTemplate.add(template);
                        //清空模板编号
                        if(template.getTempleteNumber() != null && !"".equals(template.getTempleteNumber())){
                            template.setTempleteNumber("");
                        }

                        if(template.getWorkflowId() != null){
                            // A workflow entry is only written when the subject actually changed.
                            // It is keyed as the old workflow id plus "_name". The existing map is
                            // merged in afterwards, so an entry already present under the same key
                            // wins over the new name.
                            if(!templateName.equals(template.getSubject())){
                                String oldWorkFlowId = (String) bizDataBean.getNewAndOldWorkFlowIds().get(template.getWorkflowId().toString());
                                Map<String, String> workflowTemplateName = new HashMap<String, String>();
                                workflowTemplateName.put(oldWorkFlowId + "_name", templateName);
                                if (bizDataBean.getOldAndNewWorkFlowIds() != null) {
                                    workflowTemplateName.putAll(bizDataBean.getOldAndNewWorkFlowIds());
                                }
                                bizDataBean.setOldAndNewWorkFlowIds(workflowTemplateName);
                            }
                        }
                        template.setSubject(templateName);
                    }

                    //保存时按模板ID唯一
                    if(!newTemplateList.contains(template)){
                    	template.setOrgAccountId(AppContext.currentAccountId());
                        newTemplateList.add(template);
                    }
                }
                bizDataBean.setCtpTemplateList(newTemplateList);
            }
            //3.保存分类信息
            if (needSaveList.size() > 0) {
                for (CtpTemplateCategory ctpTemplateCategory : needSaveList) {
                    // Categories whose id equals one of the govdoc application keys are never
                    // saved here.
                    if(ctpTemplateCategory.getId().equals(new Long(ApplicationCategoryEnum.govdocSend.getKey())) ||
                            ctpTemplateCategory.getId().equals(new Long(ApplicationCategoryEnum.govdocRec.getKey())) ||
                            ctpTemplateCategory.getId().equals(new Long(ApplicationCategoryEnum.govdocSign.getKey())) ||
                            ctpTemplateCategory.getId().equals(new Long(ApplicationCategoryEnum.govdocExchange.getKey()))){
                        continue;
                    }
                    templateManager.saveCtpTemplateCategory(ctpTemplateCategory);

                }
            }
        }
    }

    /**
     * Appends "1" while the code is in use, so "A" becomes "A1", then "A11", and so on. Each clash
     * costs one more recursive lookup.
     */
    private String directTemplateCode(String templateCode){
        boolean isSameCode = checkTemplateCode(templateCode);
        if(isSameCode){
            String newTemplateCode = templateCode  + "1";
            return directTemplateCode(newTemplateCode);
        }
        return templateCode;
    }

    /**
     * A code is in use if it is a template number or the form code of any bound form.
     */
    private boolean checkTemplateCode(String templateCode){
        CtpTemplate ct = templateManager.getTempleteByTemplateNumber(templateCode);
        if(ct != null){
            return true;
        }else{
            List<FormBean> fList = FormService.getForms();
            for(FormBean f : fList){
                if(f.getBind()!= null && f.getBind().getFormCode() != null && f.getBind().getFormCode().equals(templateCode)){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Appends "1" until the name is not taken by a live template and not used by another template
     * in the list, skipping the same id. For example, "Leave" taken in the database becomes
     * "Leave1", and if a listed template already has "Leave1" it becomes "Leave11".
     */
    private String directTemplateName(List<CtpTemplate> list ,CtpTemplate template,Long categoryId,String name){

        String returnName = name;
        boolean isSame = checkCtpTemplateName(template,categoryId,name);
        if(isSame){
            returnName = name + "1";
            return directTemplateName(list,template,categoryId,returnName);
        }else{
            boolean hasSame = false;
            for(CtpTemplate temp : list){
                if(!temp.getId().equals(template.getId())){
                    if(temp.getSubject().equals(returnName) ){
                        returnName = name + "1";
                        hasSame = true;
                        break;
                    }
                }
            }
            if(hasSame){
                return directTemplateName(list, template, categoryId, returnName);
            }else{
                return returnName;
            }
        }
    }

    /**
     * A name counts as taken if any template returned for it is not deleted. Only the name narrows
     * the query; the template and category arguments are not used.
     */
    private boolean checkCtpTemplateName(CtpTemplate template,Long categoryId,String name){

        boolean isSame = false;
        List<CtpTemplate> cList = templateManager.getCtpTemplates(null, name, null, null);
        if(cList!=null && cList.size()>0){
            for(CtpTemplate c : cList){
                if(!c.isDelete()){
                    isSame = true;
                    break;
                }
            }
        }
        return isSame;
    }

   /** 单据编号变量 */
    private void directSerialNumberName(BusinessConfigBean bizDataBean) throws BusinessException{

        // Serial names must be unique against both the cached serials of the current account and
        // the earlier entries of this batch. Only names that changed go into serialNameMap, and
        // each counter restarts at its minimum value.
        List<FormSerialNumber> serialList = bizDataBean.getFormSerialNumberList();
        Map<String,String> serialNameMap = new HashMap<String,String>();
        if(serialList != null && serialList.size() > 0){
            List<FormSerialNumber> newList = new ArrayList<FormSerialNumber>();
            List<String> serialNameTemp = new ArrayList<String>();
            for(FormSerialNumber serial : serialList){
                String name = checkSerialNumberName(serial.getVariableName(), serialNameTemp);
                serialNameTemp.add(name);
                if(!name.equals(serial.getVariableName())){
                    serialNameMap.put(serial.getVariableName(), name);
                    serial.setVariableName(name);
                }
                serial.setAccountId(AppContext.currentAccountId());
                serial.setCreateDate(new Date());
                serial.setValue(serial.getMinValue());
                newList.add(serial);
            }
            bizDataBean.setFormSerialNumberList(newList);
        }
        //处理公式当中的serialName值
        List<CtpFormula> formulaList = bizDataBean.getCtpFormulaList();
        // Formulas are only rewritten when at least one serial name changed.
        if(formulaList!= null && formulaList.size()>0 && serialNameMap.size()>0){
            List<CtpFormula> newList = new ArrayList<CtpFormula>();
            for(CtpFormula  formula : formulaList){
                String expressionFormula = getSeriaNumberFormula(formula.getExpression(),serialNameMap);
                String expressionXml = formula.getExpressionXml();
                // The XML may hold the quote either literally or as &apos;, so both spellings are
                // replaced.
                for(Entry<String, String> serialKey:serialNameMap.entrySet()){
                    String beforeName = "<Value value=\"\'"+serialKey.getKey()+"\'\"/>";
                    String afterName = "<Value value=\"\'"+serialKey.getValue()+"\'\"/>";
                    expressionXml = expressionXml.replace(beforeName,afterName );
                    beforeName = "<Value value=\"&apos;"+serialKey.getKey()+"&apos;\"/>";
                    afterName = "<Value value=\"&apos;"+serialKey.getValue()+"&apos;\"/>";
                    expressionXml = expressionXml.replace(beforeName,afterName );
                }
                formula.setExpression(expressionFormula);
                formula.setExpressionXml(expressionXml);
                if(!newList.contains(formula)){
                    newList.add(formula);
                }
            }
            bizDataBean.setCtpFormulaList(newList);
        }
        //处理formResource中字段替换下
        List<FormResource> list =  bizDataBean.getFormResourceList();
        List<FormResource> newList = new ArrayList<FormResource>();
        if(list != null && list.size() > 0){
            for(FormResource fr : list){
                // Only resources of property type 104 have their showName attributes rewritten.
                // All resources are still de-duplicated by equals.
                if(fr.getPropertyType()==104 && serialNameMap.size()>0){
                    String content = fr.getContent();
                    for(Entry<String, String> serialKey:serialNameMap.entrySet()){
                        String beforeName = "showName=\""+serialKey.getKey()+"\"";
                        String afterName = "showName=\""+serialKey.getValue()+"\"";
                        content=content.replace(beforeName, afterName);
                    }
                    fr.setContent(content);
                }
                if(!newList.contains(fr)){
                    newList.add(fr);
                }
            }
            bizDataBean.setFormResourceList(newList);
        }
    }

    /**
     * Rewrites serialNumber('name') calls whose name was changed on import, with optional spaces
     * inside. For example, serialNumber('SN') with SN mapped to SN1 becomes serialNumber('SN1').
     * Calls to names that are not in the map are left as they are.
     */
    private String getSeriaNumberFormula(String formula,Map<String,String> serialNumberMap){
        String formulaPattern = "serialNumber\\s*\\(\\s*('|\")([^'\"]*)('|\")\\s*\\)";
        Pattern p = Pattern.compile(formulaPattern);
        Matcher m = p.matcher(formula);
        while (m.find()) {
            String group = m.group();
            group = group.replace("\"", "'");
            String serialName = "";
            String serStr = group;
            // After double quotes become single quotes, splitting on the quote gives the call
            // prefix, the name and ")", so the name is at index 1. For serialNumber('') that
            // element is empty and the call is left alone.
            String[] arrayStr = group.split("'");
            if (null != arrayStr && arrayStr.length > 2) {
                    serialName = arrayStr[1];
            }
            if (Strings.isNotBlank(serialName)) {
                String newName = serialNumberMap.get(serialName);
                if (Strings.isNotBlank(newName)) {
                    serStr = serStr.replace(serialName, newName);
                }
            }
            formula = formula.replace(group, serStr);
        }
        return formula;
    }

    /**
     * Runs two passes. The first applies the table renames of each form's own id, and the second
     * applies formIdTableNameMap to every form. Every form needs an entry in tableNameMap; a null
     * entry fails when it is iterated.
     */
    private void directFormDefinition(Map<Long,Map<String,String>> tableNameMap,BusinessConfigBean bizDataBean,Map<String,String> formIdTableNameMap) throws BusinessException{

        //表单定义
        List<FormDefinition> newList = new ArrayList<FormDefinition>();
        List<FormDefinition> formList = bizDataBean.getFormDefinitionList();
        if(formList != null && formList.size() > 0){
            for(FormDefinition form : formList){
                // The name is first made unique in the database for the current account, then
                // among the other forms of the batch.
                String formName = checkFormName(form.getName());
                formName = checkFormName(formName,form,bizDataBean);
                form.setName(formName);
                form.setCreateTime(new Date());
                form.setModifyTime(new Date());
                Map<String,String> oldAndNewTableName = tableNameMap.get(form.getId());
                directFormDefinition3(oldAndNewTableName,form);
                if(!newList.contains(form)){
                    newList.add(form);
                }
            }
            bizDataBean.setFormDefinitionList(newList);
        }
        directFormDefinition2(bizDataBean,formIdTableNameMap);
    }

    private void directFormDefinition2(BusinessConfigBean bizDataBean,Map<String,String> formIdTableNameMap) throws BusinessException{

        //表单定义
        List<FormDefinition> newList = new ArrayList<FormDefinition>();
        List<FormDefinition> formList = bizDataBean.getFormDefinitionList();
        if(formList != null && formList.size() > 0){
            for(FormDefinition form : formList){
                String formName = checkFormName(form.getName());
                formName = checkFormName(formName,form,bizDataBean);
                form.setName(formName);
                form.setCreateTime(new Date());
                form.setModifyTime(new Date());
                directFormDefinition3(formIdTableNameMap,form);
                if(!newList.contains(form)){
                    newList.add(form);
                }
            }
            bizDataBean.setFormDefinitionList(newList);
        }
    }

    /**
     * Null info fields come back as empty strings. Replacement is plain text, so every occurrence
     * of a key is replaced, also inside longer names. Which of two overlapping keys applies first
     * depends on HashMap order.
     */
    private void directFormDefinition3(Map<String,String> formIdTableNameMap,FormDefinition form){
        String fieldInfo = form.getFieldInfo() == null?"":form.getFieldInfo();
        String viewInfo = form.getViewInfo() == null?"":form.getViewInfo();
        String queryInfo = form.getQueryInfo() == null ?"":form.getQueryInfo();
        String bindInfo = form.getAppbindInfo() == null ? "" : form.getAppbindInfo();
        String triggerInfo = form.getTriggerInfo() == null ? "" : form.getTriggerInfo();
        String extendInfo = form.getExtensionsInfo() == null ? "" : form.getExtensionsInfo();
        for(Entry<String, String> tableKey:formIdTableNameMap.entrySet()){
            fieldInfo = fieldInfo.replace(tableKey.getKey(), tableKey.getValue());
            viewInfo = viewInfo.replace(tableKey.getKey(), tableKey.getValue());
            queryInfo= queryInfo.replace(tableKey.getKey(), tableKey.getValue());
            bindInfo = bindInfo.replace(tableKey.getKey(), tableKey.getValue());
            triggerInfo = triggerInfo.replace(tableKey.getKey(), tableKey.getValue());
            extendInfo = extendInfo.replace(tableKey.getKey(), tableKey.getValue());
        }
        form.setFieldInfo(fieldInfo);
        form.setViewInfo(viewInfo);
        form.setQueryInfo(queryInfo);
        form.setAppbindInfo(bindInfo);
        form.setTriggerInfo(triggerInfo);
        form.setExtensionsInfo(extendInfo);
    }

    /**
     * Like directFormDefinition, this runs a per-form pass keyed by the resource's form id and
     * then a pass with formIdTableNameMap. Every resource's form id must have an entry in
     * tableNameMap.
     */
    private void directFormResource(Map<Long,Map<String,String>> tableNameMap,BusinessConfigBean bizDataBean,Map<String,String> formIdTableNameMap) throws BusinessException{

        List<FormResource> newList = new ArrayList<FormResource>();
        List<FormResource> formResourceList = bizDataBean.getFormResourceList();

        if(formResourceList != null && formResourceList.size() > 0){
            for(FormResource formResource:formResourceList){
                Map<String,String> oldAndNewTableName = tableNameMap.get(formResource.getFormId());
                String content = formResource.getContent();
                for(Entry<String, String> tableKey:oldAndNewTableName.entrySet()){
                    content = content.replace(tableKey.getKey(), tableKey.getValue());
                }
                formResource.setContent(content);
                if(!newList.contains(formResource)){
                    newList.add(formResource);
                }
            }
            bizDataBean.setFormResourceList(newList);
        }
        directFormResource2(bizDataBean,formIdTableNameMap);
    }

    private void directFormResource2(BusinessConfigBean bizDataBean,Map<String,String> formIdTableNameMap) throws BusinessException{

        List<FormResource> newList = new ArrayList<FormResource>();
        List<FormResource> formResourceList = bizDataBean.getFormResourceList();

        if(formResourceList != null && formResourceList.size() > 0){
            for(FormResource formResource:formResourceList){
                String content = formResource.getContent();
                for(Entry<String, String> tableKey:formIdTableNameMap.entrySet()){
                    content = content.replace(tableKey.getKey(), tableKey.getValue());
                }
                formResource.setContent(content);
                if(!newList.contains(formResource)){
                    newList.add(formResource);
                }
            }
            bizDataBean.setFormResourceList(newList);
        }
    }

    /**
     * Appends "1" until no form with this name exists in the current account.
     */
    private String checkFormName(String formName) throws BusinessException{

        String returnName = formName;
        List<FormDefinition> list = formDefinitionDAO.selectByName(formName, AppContext.currentAccountId());
        if(Strings.isNotEmpty(list)){
            returnName = formName + "1";
            return checkFormName(returnName);
        }else{
            return returnName;
        }
    }

    /**
     * Looks only at other forms in the batch, compared by id, and appends "1" on each clash. When
     * there is no clash at this level, the name it was called with is returned.
     */
    private  String checkFormName(String formName,FormDefinition formDefinition,BusinessConfigBean bizDataBean) throws BusinessException{

        String returnName = formName;
        List<FormDefinition> list = bizDataBean.getFormDefinitionList();
        boolean isHasName = false;

        for(FormDefinition form : list){
            if(form.getName() != null){
                if(form.getName().equals(formName) && !form.getId().equals(formDefinition.getId())){
                    isHasName = true;
                    formName = formName + "1";
                    break;
                }
            }
        }
        if(isHasName){
            return checkFormName(formName,formDefinition,bizDataBean);
        }else{
            return returnName;
        }
    }

    /**
     * A name is free only if the cache has no serial of that name for the current account and the
     * batch has not used it yet. Otherwise "1" is appended and the check repeats.
     */
    private String checkSerialNumberName(String name ,List<String> serialNameTemp){

        String returnName = name;
        FormSerialNumberBean fsnb = formCacheManager.getSerialNumberByName(name,AppContext.currentAccountId());
        if(fsnb == null && !serialNameTemp.contains(name)){
            return returnName;
        }else{
            returnName = name + "1";
            return checkSerialNumberName(returnName, serialNameTemp);
        }
    }

    /**
     * Only forms that are not process forms add the auths of their non-flow template bindings.
     * Query auths are always added.
     */
    private List<FormModuleAuth> getAllModuleAuthList(FormBean formBean) {
        List<FormModuleAuth> moduleAuthList = new ArrayList<FormModuleAuth>();
        if (formBean.getFormType() != Enums.FormType.processesForm.getKey()) {
            Iterator<Map.Entry<String, FormBindAuthBean>> it = formBean.getBind().getUnFlowTemplateMap().entrySet().iterator();
            Map.Entry<String, FormBindAuthBean> tempEntry = null;
            while (it.hasNext()) {
                tempEntry = it.next();
                FormBindAuthBean ftb = tempEntry.getValue();
                moduleAuthList.addAll(ftb.getModuleAuthList());
            }
        }

        for (FormQueryBean query : formBean.getFormQueryList()) {
            moduleAuthList.addAll(query.getModuleAuthList());
        }
        return moduleAuthList;
    }

}
