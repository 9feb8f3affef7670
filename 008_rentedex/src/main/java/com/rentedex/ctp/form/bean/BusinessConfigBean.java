/*
 * Holds everything exported along with one business: its config and config items, authorities,
 * templates with categories, content and grants, form definitions and their resources, formulas,
 * relations and serial numbers, enums with their items, reports, supervision records, business
 * maps, and workflow data. Every collection starts empty, so callers can add through the getters
 * without null checks, and the getters hand back the bean's own collections. getCanDirectToDBMap
 * gathers a fixed subset of those lists, keyed by simple class name, for direct persistence.
 * setInfoPathRelForm, setAttachRelEnum and setBizMapRelImg each take a map from current id text to
 * new id text and rewrite ids in place.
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
 * 随业务导出的信息
 */
public class BusinessConfigBean extends BasePO {
	/**
	 * Fixed so that serialized beans still deserialize after the class changes; changing this
	 * value makes beans serialized earlier unreadable.
	 */
	private static final long serialVersionUID = -2410837795764443154L;
	/**
	 * 业务信息
	 */
	private Long bizId;
	/**
	 * Name of the business whose data is collected here, stored and returned as given.
	 */
	private String bizName;
	/**
	 * 业务配置信息
	 */
	private List<CtpBizConfig> ctpBizConfigList = new ArrayList<CtpBizConfig>();
	/**
	 * 配置项信息
	 */
	private List<CtpBizConfigItem> ctpBizConfigItemList = new ArrayList<CtpBizConfigItem>();
	/**
	 * 业务权限
	 */
	private List<CtpBizAuthority> bizAuthoritieList = new ArrayList<CtpBizAuthority>();
	/**
	 * 模版
	 */
	private List<CtpTemplate> ctpTemplateList = new ArrayList<CtpTemplate>();

	/**
	 * 模版分类
	 */
	private List<CtpTemplateCategory> ctpTemplateCategoryList = new ArrayList<CtpTemplateCategory>();
	
	/**
	 * 模版正文
	 */
	private List<CtpContentAll> ctpContentAllList = new ArrayList<CtpContentAll>();
	
	/**
	 * 模版授权信息
	 */
	private List<CtpTemplateRelationAuth> ctpTemplateRelationAuthList = new ArrayList<CtpTemplateRelationAuth>();
	/**
	 * 模版类型授权
	 */
	private List<CtpTemplateAuth> ctpTemplateAuthList = new ArrayList<CtpTemplateAuth>();

	/**
	 * The form lists from here through formSerialNumberList all appear in getCanDirectToDBMap, in
	 * this same order.
	 */
	private List<FormDefinition> formDefinitionList = new ArrayList<FormDefinition>();
	
	/**
	 * setInfoPathRelForm replaces this list with a rebuilt one, so a reference taken before that
	 * call goes stale.
	 */
	private List<FormResource> formResourceList = new ArrayList<FormResource>();
	
	private List<FormOwner> formOwnerList = new ArrayList<FormOwner>();
	
	private List<FormModuleAuth> formModuleAuthList = new ArrayList<FormModuleAuth>();
	
	private List<CtpFormula> ctpFormulaList = new ArrayList<CtpFormula>();
	
	private List<FormCustomFunction> formCustomFunctionList = new ArrayList<FormCustomFunction>();
	
	private List<CtpFormulaCondition> ctpFormulaConditionList = new ArrayList<CtpFormulaCondition>();
	
	private List<FormRelation> formRelationList = new ArrayList<FormRelation>();
	
	private List<FormSerialNumber> formSerialNumberList = new ArrayList<FormSerialNumber>();
	
	/**
	 * Each enum is keyed to its items; lookups depend on CtpEnum's own equals and hashCode.
	 * setAttachRelEnum edits the items but never the keys, so the hashing is not disturbed.
	 */
	private Map<CtpEnum,List<CtpEnumItem>> enumMap = new HashMap<CtpEnum,List<CtpEnumItem>>();
	/**
	 * 流程相关数据
	 */
	private Map<String,String> workflowData = new HashMap<String,String>();
	/**
	 * 报表定义
	 */
	private List<ReportDefinition> reportDefinitionList = new ArrayList<ReportDefinition>();
	
	/**
	 * Report grants, listed after ReportDefinition in getCanDirectToDBMap.
	 */
	private List<ReportAuth> reportAuthList = new ArrayList<ReportAuth>();
	private List<ReportAuthDetail> reportAuthDetailList = new ArrayList<ReportAuthDetail>();
	
	/**
	 * The three supervision lists appear in getCanDirectToDBMap in the order supervisor, detail,
	 * template role, which differs from the order of these fields.
	 */
	private List<CtpSuperviseDetail> ctpSuperviseDetailList = new ArrayList<CtpSuperviseDetail>();
	private List<CtpSupervisor> ctpSupervisorList = new ArrayList<CtpSupervisor>();
	private List<CtpSuperviseTemplateRole> ctpSuperviseTemplateRoleList = new ArrayList<CtpSuperviseTemplateRole>();
	
	/**
	 * 表单和对应的数据库表信息
	 */
	private Map<Long, String> formTableMap = new HashMap<Long, String>();
	
	
	/**
	 * 需要导出的表单id
	 */
	private List<Long> needExportFormIds = new ArrayList<Long>();
	
	/**
	 * 需要导出的表单绑定的流程
	 */
	private List<String> needExportWorkFlowIds = new ArrayList<String>();
	
	/**
	 * 需要导出的枚举ids
	 */
	private Set<Long> needExportEnumIds = new LinkedHashSet<Long>();
	
	/**
	 * 需要导出的分类ids
	 */
	private List<Long> needExportCategoryIds = new ArrayList<Long>();
	
	/**
	 * ID映射
	 */
	private Map<String, String> mapIds = new HashMap<String, String>();
	
	/**
	 * 需要导出的流程oldid->newid
	 */
	private Map<String, String> oldAndNewWorkFlowIds = new HashMap<String, String>();
	/**
	 * 需要导出的newid->oldid
	 */
	private Map<String, String> newAndOldWorkFlowIds = new HashMap<String, String>();
	/**
	 * 流程表单数据
	 */
	private File workFlowFile = null;
	
	
	/**
	 * 需要导出的枚举项图标ids
	 */
	private List<Long> needExportEnumImageIds = new ArrayList<Long>();
	
	/**
	 * Filled by both addNotReplaceId overloads; duplicates are kept because it is a plain
	 * ArrayList.
	 */
	private List<Long> notNeedReplaceIds = new ArrayList<Long>();
	
	/**
	 * Kept separately from the attachment ids that setBizMapRelImg rewrites on ctpBizMapList.
	 */
	private List<Long> bizMapImgIds = new ArrayList<Long>();
	
	//业务地图相关
	private List<CtpBizMap> ctpBizMapList = new ArrayList<CtpBizMap>();
	/**
	 * Business map items are not in getCanDirectToDBMap and carry no id rewrite here, unlike
	 * ctpBizMapList.
	 */
	private List<CtpBizMapItem> ctpBizMapItemList = new ArrayList<CtpBizMapItem>();

	/**
	 * 所有的需要直接落库的信息
	 * @return 按类名分组的数据
	 */
	public Map<String,List<? extends BasePO>> getCanDirectToDBMap(){
		// A LinkedHashMap keeps insertion order, so a caller iterating the result meets
		// FormDefinition first and ReportAuthDetail last. The values are the live lists held at
		// call time, not copies: adding to one changes the bean, but a setter called later is not
		// reflected. Keys are simple class names such as "FormDefinition", so two entity classes
		// sharing a simple name would overwrite each other. Config, template, enum and business
		// map data are not included.
		Map<String,List<? extends BasePO>> configMap = new LinkedHashMap<String,List<? extends BasePO>>();
		configMap.put(FormDefinition.class.getSimpleName(), formDefinitionList);
		configMap.put(FormResource.class.getSimpleName(), formResourceList);
		configMap.put(FormOwner.class.getSimpleName(), formOwnerList);
		configMap.put(FormModuleAuth.class.getSimpleName(), formModuleAuthList);
		
		// Formula, custom function and condition lists follow the four form lists.
		configMap.put(CtpFormula.class.getSimpleName(), ctpFormulaList);
		configMap.put(FormCustomFunction.class.getSimpleName(), formCustomFunctionList);
		configMap.put(CtpFormulaCondition.class.getSimpleName(), ctpFormulaConditionList);
		configMap.put(FormRelation.class.getSimpleName(), formRelationList);
		configMap.put(FormSerialNumber.class.getSimpleName(), formSerialNumberList);
		
		configMap.put(CtpSupervisor.class.getSimpleName(), ctpSupervisorList);
		configMap.put(CtpSuperviseDetail.class.getSimpleName(), ctpSuperviseDetailList);
		configMap.put(CtpSuperviseTemplateRole.class.getSimpleName(), ctpSuperviseTemplateRoleList);
		
		// Reports come last, with definitions before their grants and grant details.
		configMap.put(ReportDefinition.class.getSimpleName(), reportDefinitionList);
		configMap.put(ReportAuth.class.getSimpleName(), reportAuthList);
		configMap.put(ReportAuthDetail.class.getSimpleName(), reportAuthDetailList);
		return configMap;
	}
	/**
	 * 按映射替换表单资源的ID，丢弃没有ID的资源
	 * @param map
	 */
	public void setInfoPathRelForm(Map<String, String> map){
		// Builds a new list instead of editing in place, so resources can be dropped without
		// removing entries while iterating.
		List<FormResource> newList = new ArrayList<FormResource>();
		// A null list is not an error; the field simply ends up as an empty list.
		if(this.formResourceList!=null){
			for (FormResource formResource : formResourceList) {
				// Resources without an id are dropped from the result.
				if(formResource.getId() == null){
					continue;
				}
				// Map keys are id text, so the Long id is compared through toString. For example,
				// with map {"101":"205"} and resources with ids 101, null and 300, the result
				// holds ids 205 and 300.
				String currentIdStr = formResource.getId().toString();
				if(map.containsKey(currentIdStr)){
					// Long.parseLong throws NumberFormatException when the mapped value is not
					// decimal digits. Ids absent from the map keep their value.
					formResource.setId(Long.parseLong(map.get(currentIdStr)));
				}
				newList.add(formResource);
			}
		}
		// Goes through the setter, so the field now points to the new list.
		this.setFormResourceList(newList);
	}
	/**
	 * 处理枚举的图标
	 * @param map
	 */
	public void setAttachRelEnum(Map<String, String> map){
		// Walks every enum entry and edits its items in place; nothing is added to or removed from
		// the map.
		for (Map.Entry<CtpEnum, List<CtpEnumItem>> enumEntry : enumMap.entrySet()) {
			CtpEnum ctpEnum = enumEntry.getKey();
			// Only enums whose getEnumtype() equals 4 have their item image ids rewritten; any
			// other type, or a null key, is left alone.
			if(ctpEnum!=null && ctpEnum.getEnumtype()==4){
				List<CtpEnumItem> itemList = enumEntry.getValue();
				// Item lists that Strings.isNotEmpty rejects are skipped.
				if(Strings.isNotEmpty(itemList)){
					for(CtpEnumItem cei : itemList){
						// String.valueOf turns a null image id into the text "null", which matches
						// only if the map holds that exact key.
						String currentImageId = String.valueOf(cei.getImageId());
						if(map.containsKey(currentImageId)){
							// A mapped value that is not a valid long makes parseLong throw, so
							// items after it in the loop stay unchanged.
							cei.setImageId(Long.parseLong(map.get(currentImageId)));
						}
					}
				}
			}
		}
	}
	/**
	 * 按映射替换业务地图的附件ID
	 * @param map
	 */
	public void setBizMapRelImg(Map<String, String> map){
		// Unlike setInfoPathRelForm there is no null check here, so ctpBizMapList must not be
		// null; maps whose attachment id is not in the map keep it.
		for(CtpBizMap bizMap : ctpBizMapList){
			// A null attachment id is looked up as the text "null".
			if(map.containsKey(String.valueOf(bizMap.getAttId()))){
				// Long.valueOf throws NumberFormatException when the mapped text is not a valid
				// long.
				bizMap.setAttId(Long.valueOf(map.get(String.valueOf(bizMap.getAttId()))));
			}
		}
	}
	/**
	 * 添加不需要替换ID的数据ID
	 * @param id
	 */
	public void addNotReplaceId(Long id){
		// Adds through the getter, so the id goes into whichever list was last set. A list set to
		// null makes this throw NullPointerException.
		this.getNotNeedReplaceIds().add(id);
	}
	/**
	 * 添加不需要替换ID的数据ID
	 * @param ids
	 */
	public void addNotReplaceId(List<Long> ids){
		// addAll throws NullPointerException when ids is null; ids already present are added
		// again.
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

	public void setFormDefinitionList(List<FormDefinition> formDefinitionList) {
		this.formDefinitionList = formDefinitionList;
	}

	public List<FormResource> getFormResourceList() {
		return formResourceList;
	}

	/**
	 * Swapping the list here leaves any map already returned by getCanDirectToDBMap holding the
	 * old list.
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

	public void setCtpTemplateCategoryList(
			List<CtpTemplateCategory> ctpTemplateCategoryList) {
		this.ctpTemplateCategoryList = ctpTemplateCategoryList;
	}

	public Map<CtpEnum, List<CtpEnumItem>> getEnumMap() {
		return enumMap;
	}

	/**
	 * The replacement map is the one setAttachRelEnum will walk.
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

	public Map<String, String> getMapIds() {
		return mapIds;
	}

	public void setMapIds(Map<String, String> mapIds) {
		this.mapIds = mapIds;
	}

	/**
	 * Old-to-new workflow ids; this setter does not update newAndOldWorkFlowIds, so callers must
	 * keep the two directions in step.
	 */
	public Map<String, String> getOldAndNewWorkFlowIds() {
		return oldAndNewWorkFlowIds;
	}

	public void setOldAndNewWorkFlowIds(Map<String, String> oldAndNewWorkFlowIds) {
		this.oldAndNewWorkFlowIds = oldAndNewWorkFlowIds;
	}

	public File getWorkFlowFile() {
		return workFlowFile;
	}

	/**
	 * Starts as null and stays null until a file is set here.
	 */
	public void setWorkFlowFile(File workFlowFile) {
		this.workFlowFile = workFlowFile;
	}

	public Map<String, String> getNewAndOldWorkFlowIds() {
		return newAndOldWorkFlowIds;
	}

	/**
	 * New-to-old workflow ids, the reverse of oldAndNewWorkFlowIds and set independently of it.
	 */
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
	public List<Long> getNotNeedReplaceIds() {
		return notNeedReplaceIds;
	}
	/**
	 * addNotReplaceId appends to the list given here, including one shared with a caller.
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
	public List<CtpBizMap> getCtpBizMapList() {
		return ctpBizMapList;
	}
	/**
	 * setBizMapRelImg iterates this list with no null check, so a null set here makes that method
	 * throw.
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

	
	
}
