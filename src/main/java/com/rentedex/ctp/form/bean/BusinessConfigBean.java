/*
 * Holds, for one business flow, the records and bookkeeping needed to move it as a unit:
 * configuration rows, templates, form definitions and their parts, formulas, reports, supervision
 * records, enums with their items, workflow data and file, and lists of ids to export. Data
 * arrives through the setters; setFormDefinitionList also indexes forms by id, so
 * getFormDefinition finds only forms passed that way. getCanDirectToDBMap groups fifteen of the
 * lists by entity name in a fixed order, and getCanDirectToList flattens that grouping into one
 * list without duplicates. setInfoPathRelForm, setAttachRelEnum and setBizMapRelImg rewrite ids in
 * place, using a map from old id strings to new id strings.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnum;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseDetail;
import com.rentedex.ctp.common.po.supervise.CtpSuperviseTemplateRole;
import com.rentedex.ctp.common.po.supervise.CtpSupervisor;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.form.modules.business.CtpBizConfigItem;
import com.rentedex.ctp.form.po.CtpBizAuthority;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.po.CtpBizMap;
import com.rentedex.ctp.form.po.CtpBizMapItem;
import com.rentedex.ctp.form.po.CtpFormula;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.form.po.CtpTemplateRelationAuth;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.po.FormSerialNumber;
import com.rentedex.ctp.report.auth.po.ReportAuth;
import com.rentedex.ctp.report.auth.po.ReportAuthDetail;
import com.rentedex.ctp.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 业务流导入导出PO
 *
 */
public class BusinessConfigBean extends BasePO {
    /**
     * Java serialization checks this value when reading an instance back, so changing it makes
     * instances written before the change unreadable.
     */
    private static final long serialVersionUID = -2410837795764443154L;
    /**
     * 业务流ID
     */
    private Long bizId;
    /**
     * 业务流名称
     */
    private String bizName;
    /**
     * CtpBizConfig集合
     */
    private List<CtpBizConfig> ctpBizConfigList = new ArrayList<CtpBizConfig>();
    /**
     * CtpBizConfigItem集合
     */
    private List<CtpBizConfigItem> ctpBizConfigItemList = new ArrayList<CtpBizConfigItem>();
    /**
     * CtpBizAuthority集合
     */
    private List<CtpBizAuthority> bizAuthoritieList = new ArrayList<CtpBizAuthority>();
    /**
     * CtpTemplate集合
     */
    private List<CtpTemplate> ctpTemplateList = new ArrayList<CtpTemplate>();
    /**
     * CtpTemplateCategory集合
     */
    private List<CtpTemplateCategory> ctpTemplateCategoryList = new ArrayList<CtpTemplateCategory>();
    /**
     * CtpContentAll集合
     */
    private List<CtpContentAll> ctpContentAllList = new ArrayList<CtpContentAll>();
    /**
     * CtpTemplateRelationAuth集合
     */
    private List<CtpTemplateRelationAuth> ctpTemplateRelationAuthList = new ArrayList<CtpTemplateRelationAuth>();
    /**
     * CtpTemplateAuth集合
     */
    private List<CtpTemplateAuth> ctpTemplateAuthList = new ArrayList<CtpTemplateAuth>();
    /**
     * FormDefinition集合
     */
    private List<FormDefinition> formDefinitionList = new ArrayList<FormDefinition>();
    /**
     * FormDefinition map集合
     */
    private Map<Long, FormDefinition> formDefinitionMap = new HashMap<Long, FormDefinition>();
    /**
     * FormResource集合
     */
    private List<FormResource> formResourceList = new ArrayList<FormResource>();
    /**
     * FormOwner集合
     */
    private List<FormOwner> formOwnerList = new ArrayList<FormOwner>();
    /**
     * FormModuleAuth集合
     */
    private List<FormModuleAuth> formModuleAuthList = new ArrayList<FormModuleAuth>();
    /**
     * CtpFormula集合
     */
    private List<CtpFormula> ctpFormulaList = new ArrayList<CtpFormula>();

    /**
     * Custom functions of the forms; unlike the other formula lists it has no own comment, but it
     * is part of the group written straight to the database.
     */
    private List<FormCustomFunction> formCustomFunctionList = new ArrayList<FormCustomFunction>();
    /**
     * CtpFormulaCondition集合
     */
    private List<CtpFormulaCondition> ctpFormulaConditionList = new ArrayList<CtpFormulaCondition>();
    /**
     * FormRelation集合
     */
    private List<FormRelation> formRelationList = new ArrayList<FormRelation>();
    /**
     * FormSerialNumber集合
     */
    private List<FormSerialNumber> formSerialNumberList = new ArrayList<FormSerialNumber>();
    /**
     * WorkflowData map
     */
    private Map<String, String> workflowData = new HashMap<String, String>();

    /**
     * Each enum is keyed to its items, so lookups depend on how CtpEnum defines equals and
     * hashCode; setAttachRelEnum walks this map to rewrite item image ids.
     */
    private Map<CtpEnum, List<CtpEnumItem>> enumMap = new HashMap<CtpEnum, List<CtpEnumItem>>();
    /**
     * ReportDefinition集合
     */
    private List<ReportDefinition> reportDefinitionList = new ArrayList<ReportDefinition>();
    /**
     * ReportAuth集合
     */
    private List<ReportAuth> reportAuthList = new ArrayList<ReportAuth>();
    /**
     * ReportAuthDetail集合
     */
    private List<ReportAuthDetail> reportAuthDetailList = new ArrayList<ReportAuthDetail>();
    /**
     * ctpSuperviseDetail集合
     */
    private List<CtpSuperviseDetail> ctpSuperviseDetailList = new ArrayList<CtpSuperviseDetail>();
    /**
     * ctpSupervisor集合
     */
    private List<CtpSupervisor> ctpSupervisorList = new ArrayList<CtpSupervisor>();
    /**
     * ctpSuperviseTemplateRole集合
     */
    private List<CtpSuperviseTemplateRole> ctpSuperviseTemplateRoleList = new ArrayList<CtpSuperviseTemplateRole>();

    /**
     * Form id to table name text; nothing in this class reads or fills it beyond the getter and
     * setter.
     */
    private Map<Long, String> formTableMap = new HashMap<Long, String>();
    private List<Long> needExportFormIds = new ArrayList<Long>();
    private List<String> needExportWorkFlowIds = new ArrayList<String>();
    /**
     * A LinkedHashSet, unlike the other id lists here, drops repeated enum ids and keeps the order
     * in which each id was first added.
     */
    private Set<Long> needExportEnumIds = new LinkedHashSet<Long>();
    private List<Long> needExportCategoryIds = new ArrayList<Long>();
    /**
     * String-to-string id map stored for callers; the remapping methods here take their own map
     * argument rather than reading this one.
     */
    private Map<String, String> mapIds = new HashMap<String, String>();
    /**
     * Old-to-new and new-to-old workflow id maps are held separately; nothing here keeps the two
     * in step, so callers must fill both.
     */
    private Map<String, String> oldAndNewWorkFlowIds = new HashMap<String, String>();
    private Map<String, String> newAndOldWorkFlowIds = new HashMap<String, String>();
    /**
     * Stays null until a caller sets it, so readers must handle the missing-file case.
     */
    private File workFlowFile = null;

    private List<Long> needExportEnumImageIds = new ArrayList<Long>();
    /**
     * Filled through addNotReplaceId; duplicates are kept because it is a plain list.
     */
    private List<Long> notNeedReplaceIds = new ArrayList<Long>();

    private List<Long> bizMapImgIds = new ArrayList<Long>();
    /**
     * Its attachment ids are what setBizMapRelImg rewrites.
     */
    private List<CtpBizMap> ctpBizMapList = new ArrayList<CtpBizMap>();
    private List<CtpBizMapItem> ctpBizMapItemList = new ArrayList<CtpBizMapItem>();

    private List<CtpEnum> needSaveEnumList = new ArrayList<CtpEnum>();

    /**
     * Builds a new LinkedHashMap on each call, so iteration follows the put order below; the
     * values are the live field lists, not copies. Config, template, content, enum and
     * business-map lists are left out of this group.
     */
    public Map<String,List<? extends BasePO>> getCanDirectToDBMap(){
        Map<String,List<? extends BasePO>> configMap = new LinkedHashMap<String,List<? extends BasePO>>();
        configMap.put("FormDefinition",formDefinitionList);
        configMap.put("FormResource",formResourceList);
        configMap.put("FormOwner",formOwnerList);
        configMap.put("FormModuleAuth",formModuleAuthList);
        configMap.put("CtpFormula",ctpFormulaList);
        configMap.put("FormCustomFunction", formCustomFunctionList);
        configMap.put("CtpFormulaCondition",ctpFormulaConditionList);
        configMap.put("FormRelation",formRelationList);
        configMap.put("FormSerialNumber",formSerialNumberList);
        configMap.put("CtpSupervisor",ctpSupervisorList);
        configMap.put("CtpSuperviseDetail",ctpSuperviseDetailList);
        configMap.put("CtpSuperviseTemplateRole",ctpSuperviseTemplateRoleList);
        configMap.put("ReportDefinition",reportDefinitionList);
        configMap.put("ReportAuth",reportAuthList);
        configMap.put("ReportAuthDetail",reportAuthDetailList);
        return configMap;
    }

    /**
     * Flattens the grouped lists in map order into one raw list. Example: if formResourceList is
     * [a, null, a] and formOwnerList is [b], the result is [a, b], with the null and the repeated
     * a dropped.
     */
    public List<?> getCanDirectToList(){
        Map<String,List<? extends BasePO>> configMap = getCanDirectToDBMap();
        List list = new ArrayList();
        for(Map.Entry<String,List<? extends BasePO>> dataEntry:configMap.entrySet()){
            // Null or empty lists are skipped, so an entity type with nothing to write adds
            // nothing.
            if(dataEntry.getValue()!=null&&dataEntry.getValue().size()>0){
                for(Object obj:dataEntry.getValue()){
                    // contains uses equals and scans the whole result each time, so the cost grows
                    // with the square of the total number of records.
                    if(obj!=null&&!list.contains(obj))
                        list.add(obj);
                }
            }
        }
        // The list is raw and mixes types, so callers must cast or check each element.
        return list;
    }

    /**
     * Rewrites form resource ids from a map of old id text to new id text. Example: with map
     * {"101":"205"} and resources with ids 101, 300 and null, the new list holds ids 205 and 300;
     * the resource without an id is dropped.
     */
    public void setInfoPathRelForm(Map<String,String> map){
        List<FormResource> newList = new ArrayList<FormResource>();
        // A null field leaves the loop out and ends with an empty list stored below.
        if(formResourceList!=null){
            for(FormResource formResource:formResourceList){
                if(formResource.getId()==null)
                    continue;
                // Keys are matched as decimal text of the id, so the map must use the same form.
                String currentIdStr = formResource.getId().toString();
                if(map.containsKey(currentIdStr)){
                    // Long.parseLong throws NumberFormatException if the mapped value is not a
                    // plain decimal number, leaving the field unchanged because the new list is
                    // not yet stored.
                    formResource.setId(Long.parseLong(map.get(currentIdStr)));
                }
                newList.add(formResource);
            }
        }
        // The resource objects were changed in place, so any other holder of them sees the new ids
        // as well.
        this.setFormResourceList(newList);
    }

    /**
     * Rewrites image ids on enum items through a map of old id text to new id text; enums and
     * items are changed in place, nothing is added or removed.
     */
    public void setAttachRelEnum(Map<String,String> map){
        for(Map.Entry<CtpEnum, List<CtpEnumItem>> enumEntry:enumMap.entrySet()){
            CtpEnum ctpEnum = enumEntry.getKey();
            // Only enums of type 4 or 8 are touched; items of any other enum keep their image ids.
            if(ctpEnum!=null&&(ctpEnum.getEnumtype()==4||ctpEnum.getEnumtype()==8)){
                List<CtpEnumItem> itemList = enumEntry.getValue();
                // Item lists are walked only when Strings.isNotEmpty accepts them.
                if(Strings.isNotEmpty(itemList)){
                    for(CtpEnumItem cei:itemList){
                        // A null image id becomes the text "null", so it is replaced only if the
                        // map holds that key.
                        String currentImageId = String.valueOf(cei.getImageId());
                        if(map.containsKey(currentImageId)){
                            // Example: with map {"11":"42"}, an item whose image id is 11 gets 42;
                            // Long.parseLong fails on a non-numeric value.
                            cei.setImageId(Long.parseLong(map.get(currentImageId)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Rewrites each business map's attachment id when its text form is a map key. Example: with
     * map {"7":"9"}, attachment id 7 becomes 9 and 8 stays 8.
     */
    public void setBizMapRelImg(Map<String, String> map){
        for(CtpBizMap bizMap:ctpBizMapList){
            if(map.containsKey(String.valueOf(bizMap.getAttId()))){
                bizMap.setAttId(Long.valueOf(map.get(String.valueOf(bizMap.getAttId()))));
            }
        }
    }

    /**
     * Returns null for an id not indexed by setFormDefinitionList; the index is never cleared, so
     * forms from an earlier list stay findable.
     */
    public FormDefinition getFormDefinition(Long formId){
        return formDefinitionMap.get(formId);
    }

    /**
     * Appends through the getter, so the id lands in whatever list setNotNeedReplaceIds last
     * stored.
     */
    public void addNotReplaceId(Long id){
        this.getNotNeedReplaceIds().add(id);
    }
    /**
     * Adds all ids in order, repeats included.
     */
    public void addNotReplaceId(List<Long> ids){
        this.getNotNeedReplaceIds().addAll(ids);
    }

    public Long getBizId() {
        return bizId;
    }

    public void setBizId(Long bizId) {
        this.bizId = bizId;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public List<CtpBizConfig> getCtpBizConfigList() {
        return ctpBizConfigList;
    }

    public void setCtpBizConfigList(List<CtpBizConfig> ctpBizConfigList) {
        this.ctpBizConfigList = ctpBizConfigList;
    }

    public List<CtpBizConfigItem> getCtpBizConfigItemList() {
        return ctpBizConfigItemList;
    }

    public void setCtpBizConfigItemList(List<CtpBizConfigItem> ctpBizConfigItemList) {
        this.ctpBizConfigItemList = ctpBizConfigItemList;
    }

    public List<CtpBizAuthority> getBizAuthoritieList() {
        return bizAuthoritieList;
    }

    public void setBizAuthoritieList(List<CtpBizAuthority> bizAuthoritieList) {
        this.bizAuthoritieList = bizAuthoritieList;
    }

    public List<CtpTemplate> getCtpTemplateList() {
        return ctpTemplateList;
    }

    public void setCtpTemplateList(List<CtpTemplate> ctpTemplateList) {
        this.ctpTemplateList = ctpTemplateList;
    }

    public List<CtpContentAll> getCtpContentAllList() {
        return ctpContentAllList;
    }

    public void setCtpContentAllList(List<CtpContentAll> ctpContentAllList) {
        this.ctpContentAllList = ctpContentAllList;
    }

    public List<CtpTemplateRelationAuth> getCtpTemplateRelationAuthList() {
        return ctpTemplateRelationAuthList;
    }

    public void setCtpTemplateRelationAuthList(List<CtpTemplateRelationAuth> ctpTemplateRelationAuthList) {
        this.ctpTemplateRelationAuthList = ctpTemplateRelationAuthList;
    }

    public List<CtpTemplateAuth> getCtpTemplateAuthList() {
        return ctpTemplateAuthList;
    }

    public void setCtpTemplateAuthList(List<CtpTemplateAuth> ctpTemplateAuthList) {
        this.ctpTemplateAuthList = ctpTemplateAuthList;
    }

    public List<FormDefinition> getFormDefinitionList() {
        return formDefinitionList;
    }

    /**
     * The list must not be null: it is stored first and then walked to fill the id index.
     */
    public void setFormDefinitionList(List<FormDefinition> formDefinitionList) {
        this.formDefinitionList = formDefinitionList;
        // When two forms share an id, the later one in the list wins in the index.
        for(FormDefinition formDefinition:formDefinitionList){
            formDefinitionMap.put(formDefinition.getId(),formDefinition);
        }
    }

    public List<FormResource> getFormResourceList() {
        return formResourceList;
    }

    /**
     * setInfoPathRelForm stores its rebuilt list through this setter.
     */
    public void setFormResourceList(List<FormResource> formResourceList) {
        this.formResourceList = formResourceList;
    }

    public List<FormOwner> getFormOwnerList() {
        return formOwnerList;
    }

    public void setFormOwnerList(List<FormOwner> formOwnerList) {
        this.formOwnerList = formOwnerList;
    }

    public List<FormModuleAuth> getFormModuleAuthList() {
        return formModuleAuthList;
    }

    public void setFormModuleAuthList(List<FormModuleAuth> formModuleAuthList) {
        this.formModuleAuthList = formModuleAuthList;
    }

    public List<CtpFormula> getCtpFormulaList() {
        return ctpFormulaList;
    }

    public void setCtpFormulaList(List<CtpFormula> ctpFormulaList) {
        this.ctpFormulaList = ctpFormulaList;
    }

    public List<FormCustomFunction> getFormCustomFunctionList() {
        return formCustomFunctionList;
    }

    public void setFormCustomFunctionList(List<FormCustomFunction> formCustomFunctionList) {
        this.formCustomFunctionList = formCustomFunctionList;
    }

    public List<CtpFormulaCondition> getCtpFormulaConditionList() {
        return ctpFormulaConditionList;
    }

    public void setCtpFormulaConditionList(List<CtpFormulaCondition> ctpFormulaConditionList) {
        this.ctpFormulaConditionList = ctpFormulaConditionList;
    }

    public List<FormRelation> getFormRelationList() {
        return formRelationList;
    }

    public void setFormRelationList(List<FormRelation> formRelationList) {
        this.formRelationList = formRelationList;
    }

    public List<FormSerialNumber> getFormSerialNumberList() {
        return formSerialNumberList;
    }

    public void setFormSerialNumberList(List<FormSerialNumber> formSerialNumberList) {
        this.formSerialNumberList = formSerialNumberList;
    }

    public Map<String, String> getWorkflowData() {
        return workflowData;
    }

    public void setWorkflowData(Map<String, String> workflowData) {
        this.workflowData = workflowData;
    }

    public List<CtpTemplateCategory> getCtpTemplateCategoryList() {
        return ctpTemplateCategoryList;
    }

    public void setCtpTemplateCategoryList(List<CtpTemplateCategory> ctpTemplateCategoryList) {
        this.ctpTemplateCategoryList = ctpTemplateCategoryList;
    }

    public Map<CtpEnum, List<CtpEnumItem>> getEnumMap() {
        return enumMap;
    }

    /**
     * Replacing the map changes what setAttachRelEnum rewrites on its next call.
     */
    public void setEnumMap(Map<CtpEnum, List<CtpEnumItem>> enumMap) {
        this.enumMap = enumMap;
    }

    public List<ReportDefinition> getReportDefinitionList() {
        return reportDefinitionList;
    }

    public void setReportDefinitionList(List<ReportDefinition> reportDefinitionList) {
        this.reportDefinitionList = reportDefinitionList;
    }

    public List<ReportAuth> getReportAuthList() {
        return reportAuthList;
    }

    public void setReportAuthList(List<ReportAuth> reportAuthList) {
        this.reportAuthList = reportAuthList;
    }

    public List<ReportAuthDetail> getReportAuthDetailList() {
        return reportAuthDetailList;
    }

    public void setReportAuthDetailList(List<ReportAuthDetail> reportAuthDetailList) {
        this.reportAuthDetailList = reportAuthDetailList;
    }

    public Map<Long, String> getFormTableMap() {
        return formTableMap;
    }

    public void setFormTableMap(Map<Long, String> formTableMap) {
        this.formTableMap = formTableMap;
    }

    /**
     * Returns the live list, so callers can add form ids directly.
     */
    public List<Long> getNeedExportFormIds() {
        return needExportFormIds;
    }

    public void setNeedExportFormIds(List<Long> needExportFormIds) {
        this.needExportFormIds = needExportFormIds;
    }

    public List<String> getNeedExportWorkFlowIds() {
        return needExportWorkFlowIds;
    }

    public void setNeedExportWorkFlowIds(List<String> needExportWorkFlowIds) {
        this.needExportWorkFlowIds = needExportWorkFlowIds;
    }

    /**
     * Returns the live set, so adds keep the set's no-repeat rule.
     */
    public Set<Long> getNeedExportEnumIds() {
        return needExportEnumIds;
    }

    public void setNeedExportEnumIds(Set<Long> needExportEnumIds) {
        this.needExportEnumIds = needExportEnumIds;
    }

    public List<Long> getNeedExportCategoryIds() {
        return needExportCategoryIds;
    }

    public void setNeedExportCategoryIds(List<Long> needExportCategoryIds) {
        this.needExportCategoryIds = needExportCategoryIds;
    }

    /**
     * Returns the live map, shared with any caller that changes it.
     */
    public Map<String, String> getMapIds() {
        return mapIds;
    }

    public void setMapIds(Map<String, String> mapIds) {
        this.mapIds = mapIds;
    }

    /**
     * Old workflow id to new workflow id text.
     */
    public Map<String, String> getOldAndNewWorkFlowIds() {
        return oldAndNewWorkFlowIds;
    }

    public void setOldAndNewWorkFlowIds(Map<String, String> oldAndNewWorkFlowIds) {
        this.oldAndNewWorkFlowIds = oldAndNewWorkFlowIds;
    }

    /**
     * May return null when no workflow file was set.
     */
    public File getWorkFlowFile() {
        return workFlowFile;
    }

    public void setWorkFlowFile(File workFlowFile) {
        this.workFlowFile = workFlowFile;
    }

    /**
     * New workflow id to old workflow id text, the reverse of the map above.
     */
    public Map<String, String> getNewAndOldWorkFlowIds() {
        return newAndOldWorkFlowIds;
    }

    public void setNewAndOldWorkFlowIds(Map<String, String> newAndOldWorkFlowIds) {
        this.newAndOldWorkFlowIds = newAndOldWorkFlowIds;
    }

    public List<CtpSuperviseDetail> getCtpSuperviseDetailList() {
        return ctpSuperviseDetailList;
    }

    public void setCtpSuperviseDetailList(List<CtpSuperviseDetail> ctpSuperviseDetailList) {
        this.ctpSuperviseDetailList = ctpSuperviseDetailList;
    }

    public List<CtpSupervisor> getCtpSupervisorList() {
        return ctpSupervisorList;
    }

    public void setCtpSupervisorList(List<CtpSupervisor> ctpSupervisorList) {
        this.ctpSupervisorList = ctpSupervisorList;
    }

    public List<CtpSuperviseTemplateRole> getCtpSuperviseTemplateRoleList() {
        return ctpSuperviseTemplateRoleList;
    }

    public void setCtpSuperviseTemplateRoleList(List<CtpSuperviseTemplateRole> ctpSuperviseTemplateRoleList) {
        this.ctpSuperviseTemplateRoleList = ctpSuperviseTemplateRoleList;
    }

    public List<Long> getNeedExportEnumImageIds() {
        return needExportEnumImageIds;
    }

    public void setNeedExportEnumImageIds(List<Long> needExportEnumImageIds) {
        this.needExportEnumImageIds = needExportEnumImageIds;
    }

    /**
     * Returns the list that addNotReplaceId appends to.
     */
    public List<Long> getNotNeedReplaceIds() {
        return notNeedReplaceIds;
    }

    /**
     * Later addNotReplaceId calls go into this list, not the one held before.
     */
    public void setNotNeedReplaceIds(List<Long> notNeedReplaceIds) {
        this.notNeedReplaceIds = notNeedReplaceIds;
    }

    public List<Long> getBizMapImgIds() {
        return bizMapImgIds;
    }

    public void setBizMapImgIds(List<Long> bizMapImgIds) {
        this.bizMapImgIds = bizMapImgIds;
    }

    /**
     * setBizMapRelImg reads this list.
     */
    public List<CtpBizMap> getCtpBizMapList() {
        return ctpBizMapList;
    }

    /**
     * setBizMapRelImg walks whatever list is stored here.
     */
    public void setCtpBizMapList(List<CtpBizMap> ctpBizMapList) {
        this.ctpBizMapList = ctpBizMapList;
    }

    public List<CtpBizMapItem> getCtpBizMapItemList() {
        return ctpBizMapItemList;
    }

    public void setCtpBizMapItemList(List<CtpBizMapItem> ctpBizMapItemList) {
        this.ctpBizMapItemList = ctpBizMapItemList;
    }

    /**
     * Returns the live list of enums collected for saving.
     */
    public List<CtpEnum> getNeedSaveEnumList() {
        return needSaveEnumList;
    }

    public void setNeedSaveEnumList(List<CtpEnum> needSaveEnumList) {
        this.needSaveEnumList = needSaveEnumList;
    }
}
