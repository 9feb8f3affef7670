/*
 * Carries one place where an organization entity is referenced by a template, for reporting the
 * impact of a name change. The detailed constructor copies the entity's name and id into the
 * inherited old-value fields and into orgName and orgType. getJsonMap flattens the bean to a map,
 * and mapToBean rebuilds a bean from such a map. The nested enums label the source table and the
 * location detail and resolve their display names through ResourceUtil.
 */
package com.rentedex.ctp.common.template.vo;

import com.rentedex.cap4.form.modules.importandexport.BusinessRedirectResultBean;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户名称修改影响结果
 *
 */
public class BusinessRedirectResultBean4FlowTemplate extends BusinessRedirectResultBean {
	
	private String subSourceId;
	
	private String detail;
	
	/**
	 * Defaults to "template" and keeps it unless setType or a map "type" entry replaces it;
	 * getCategory returns "template" regardless of this field.
	 */
	private String type = "template";
	
	private String templateId;
	
	private String orgType;
	
	private String orgName;
	
	public String getCategory(){
		return "template";
	}
	
	@Override
	public Map<String, Object> getJsonMap() {
		Map<String, Object> result = new HashMap<String, Object>();
		// Superclass entries go in first, so the six keys below overwrite any same-named entries
		// from the parent map.
		result.putAll(super.getJsonMap());		
		result.put("subSourceId",subSourceId);
		result.put("detail",detail);
		result.put("type",type);
		result.put("templateId",templateId);
		result.put("orgType",orgType);
		result.put("orgName",orgName);
		return result;
	}
	
	public BusinessRedirectResultBean4FlowTemplate(){
		
	}
	
	/**
	 * The entity must be non-null. Its name serves as both the shown old value and orgName, and
	 * its id is stored as text, e.g. id 42 becomes "42".
	 */
	public BusinessRedirectResultBean4FlowTemplate(String subSourceId,String templateId,String location,String detail,V3xOrgEntity v3xOrgEntity){
		setSubSourceId(subSourceId);
		setLocation(location);
		setTemplateId(templateId);
		setDetail(detail);
		
		setOldValue4Show(v3xOrgEntity.getName());
		setOldValue4System(v3xOrgEntity.getId()+"");
		
		setOrgType(v3xOrgEntity.getEntityType());
		setOrgName(v3xOrgEntity.getName());
	}
	
	/**
	 * Only non-null entries are copied, so missing keys leave fields at their defaults ("template"
	 * for type, null otherwise); values are read through toString.
	 */
	public static BusinessRedirectResultBean4FlowTemplate mapToBean(Map<String, Object> map){
		BusinessRedirectResultBean4FlowTemplate bean4FlowTemplate = new BusinessRedirectResultBean4FlowTemplate();
		if(map.get("detail") != null){
			bean4FlowTemplate.setDetail(map.get("detail").toString());
		}
		if(map.get("type") != null){
			bean4FlowTemplate.setType(map.get("type").toString());
		}
		if(map.get("templateId") != null){
			bean4FlowTemplate.setTemplateId(map.get("templateId").toString());
		}
		if(map.get("orgType") != null){
			bean4FlowTemplate.setOrgType(map.get("orgType").toString());
		}
		if(map.get("orgName") != null){
			bean4FlowTemplate.setOrgName(map.get("orgName").toString());
		}
		if(map.get("sourceId") != null){
			// sourceId is parsed back to a Long, so a non-numeric value throws
			// NumberFormatException.
			bean4FlowTemplate.setSourceId(Long.valueOf(map.get("sourceId").toString()));
		}
		if(map.get("location") != null){
			bean4FlowTemplate.setLocation(map.get("location").toString());
		}
		if(map.get("oldValue4Show") != null){
			bean4FlowTemplate.setOldValue4Show(map.get("oldValue4Show").toString());
		}
		if(map.get("oldValue4System") != null){
			bean4FlowTemplate.setOldValue4System(map.get("oldValue4System").toString());
		}
		if(map.get("subSourceId") != null){
			bean4FlowTemplate.setSubSourceId(map.get("subSourceId").toString());
		}
		return bean4FlowTemplate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getOrgType() {
		return orgType;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getSubSourceId() {
		return subSourceId;
	}

	public void setSubSourceId(String subSourceId) {
		this.subSourceId = subSourceId;
	}

	/**
	 * 用户引用表
	 *
	 */
	public enum FromTable{
		WF_PROCESS_TEMPLATE("WF_PROCESS_TEMPLATE","流程制作"),
		WF_SUBPROCESS_SETTING("WF_SUBPROCESS_SETTING","流程制作"),
		CTP_TEMPLATE("CTP_TEMPLATE","高级信息"),
		CTP_SUPERVISOR("CTP_SUPERVISOR","基本信息"),
		CTP_SUPERVISE_TEMPLATE_ROLE("CTP_SUPERVISE_TEMPLATE_ROLE","基本信息"),
		CTP_TEMPLATE_ORG("CTP_TEMPLATE_ORG","高级信息"),
		CTP_TEMPLATE_RELATION_AUTH("CTP_TEMPLATE_RELATION_AUTH",""),
		CTP_TEMPLATE_AUTH("CTP_TEMPLATE_AUTH","");
		private String key;
		private String showName;
		/**
		 * Every key as declared equals the constant's name; getI18nShowName passes showName to
		 * ResourceUtil as the lookup key.
		 */
		FromTable(String key,String showName){
			this.key = key;
			this.showName = showName;
		}
		
		/**
		 * Matches on name() rather than the key field and returns null instead of throwing when
		 * nothing matches, unlike Enum.valueOf.
		 */
		public static FromTable valueOfName(String name) {
			FromTable[] enums = FromTable.values();
			if (enums != null) {
				for (FromTable tmpEnums : enums) {
					if (tmpEnums.name().equals(name)) {
						return tmpEnums;
					}
				}
			}
			return null;
		}

		public String getKey() {
			return key;
		}

		public String getShowName() {
			return showName;
		}

		/**
		 * Enum constants are shared singletons, so this changes the key for every user of the
		 * constant in the running JVM.
		 */
		public void setKey(String key) {
			this.key = key;
		}

		public void setShowName(String showName) {
			this.showName = showName;
		}
		
		public String getI18nShowName(){
			return ResourceUtil.getString(this.showName);
		}
	}
	
	/**
	 *	用户引用位置细节
	 *
	 */
	public enum LocationDetail{
		BE_LONG_ORG("BE_LONG_ORG","所属机构"),
		
		CYCLE_SENDER("CYCLE_SENDER","自动发起人"),

		TEMPLATE_AUDITOR("TEMPLATE_AUDITOR","审核者"),
		TEMPLATE_CONSULTANT("TEMPLATE_CONSULTANT","咨询者"),
		TEMPLATE_INFORM("TEMPLATE_INFORM","知会者"),
		TEMPLATE_RESPONSIBLE("TEMPLATE_RESPONSIBLE","责任者"),
		TEMPLATE_COREUSEORG("TEMPLATE_COREUSEORG","核心使用机构"), 
		
		CTP_SUPERVISOR("CTP_SUPERVISOR","督办人"),
		CTP_TEMPLATE_AUTH("CTP_TEMPLATE_AUTH","模板授权"),
		
		WF_PROCESS_NODE("WF_PROCESS_NODE","流程节点"),
		WF_PROCESS_NODE_POLICY("WF_PROCESS_NODE_POLICY","流程节点属性"),
		WF_PROCESS_LINK("WF_PROCESS_LINK","分支条件"),
		WF_PROCESS_CIRCLE_LINK("WF_PROCESS_CIRCLE_LINK","环形分支条件"),
		WF_SUBPROCESS_SETTING_SENDER("WF_SUBPROCESS_SETTING_SENDER","子流程发起人"),
		WF_SUBPROCESS_SETTING_CONDITION("WF_SUBPROCESS_SETTING_CONDITION","子流程触发条件-分支条件");
		
		private String key;
		private String showName;
		LocationDetail(String key,String showName){
			this.key = key;
			this.showName = showName;
		}
		
		/**
		 * Matches the key field, which can drift from the name once setKey is called; a null or
		 * unknown key returns null.
		 */
		public static LocationDetail valueOfKey(String key) {
			LocationDetail[] enums = LocationDetail.values();
			if (enums != null) {
				for (LocationDetail tmpEnums : enums) {
					if (tmpEnums.getKey().equals(key)) {
						return tmpEnums;
					}
				}
			}
			return null;
		}

		public String getKey() {
			return key;
		}

		public String getShowName() {
			return showName;
		}

		public void setKey(String key) {
			this.key = key;
		}

		/**
		 * As with FromTable's setters, changing showName alters the label that every later caller
		 * resolves.
		 */
		public void setShowName(String showName) {
			this.showName = showName;
		}
		
		public String getI18nShowName(){
			return ResourceUtil.getString(this.showName);
		}
	}
}
