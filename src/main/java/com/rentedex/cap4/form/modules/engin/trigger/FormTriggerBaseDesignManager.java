/*
 * Supplies the design-time behaviour shared by trigger action types and leaves getId and getName
 * to subclasses. getActionFromMap and getParamFromAction move an action between a flat request map
 * and a FormTriggerActionBean. initializeActionBean and toJsonObject move it to and from a
 * JSON-style map. When a BusinessDataBean is given, initializeActionBean rewrites table names,
 * view/right ids and formula ids to their new values instead of loading formulas into the trigger.
 * redirectActionBean records member and row-condition redirect entries, and updateRedirectAction
 * later applies one resolved old/new pair to the stored member list.
 */
package com.rentedex.cap4.form.modules.engin.trigger;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormFormulaBean;
import com.rentedex.cap4.form.bean.FormTriggerActionBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.form.bean.FormTriggerBean.ActionParam;
import com.rentedex.cap4.form.bean.FormTriggerBean.FillBackType;
import com.rentedex.cap4.form.bean.FormTriggerBean.TriggerType;
import com.rentedex.cap4.form.bean.SimpleObjectBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessEnums.OrgRedirectOrgType;
import com.rentedex.cap4.form.modules.importandexport.BusinessRedirectDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessRedirectResultBean4BusinessRelation;
import com.rentedex.cap4.form.util.Enums.FormType;
import com.rentedex.cap4.form.util.FormDesignUtil;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * 流程处理基础action设计器能力
 */
public abstract class FormTriggerBaseDesignManager implements FormTriggerBaseDesignInterface {

	/**
	 * Injected through the setter. It loads the source form and formula beans, so it must be set
	 * before initializeActionBean meets a fill-back list, or before toJsonObject runs with a
	 * BusinessDataBean and a non-empty entity list.
	 */
	private FormApi4Cap4 formApi4Cap4;

	public FormApi4Cap4 getFormApi4Cap4() {
		return formApi4Cap4;
	}

	public void setFormApi4Cap4(FormApi4Cap4 formApi4Cap4) {
		this.formApi4Cap4 = formApi4Cap4;
	}

	@Override
	public Integer getSort() {
		return 999;
	}

	/*
	 * 默认可用
	 */
	@Override
	public boolean canUse() {
		return true;
	}

	/**
	 * 默认可用于所有FormType
	 *
	 * @param formType
	 * @return
	 */
	@Override
	public boolean canUse4FormType(FormType formType) {
		return true;
	}

	/**
	 * 默认可用于所有FormType
	 *
	 * @param sourceType
	 * @param targetType
	 * @return
	 */
	@Override
	public boolean canUse4FormType(FormType sourceType, FormType targetType) {
		return true;
	}

	/**
	 * 是否自定义trigger，默认false
	 *
	 * @return
	 */
	@Override
	public boolean isCustomTrigger() {
		return false;
	}

	/**
	 * 流程处理基本实现（流程处理名称、流程处理类型赋值，参数直接拷贝）
	 */
	@Override
	public FormTriggerActionBean getActionFromMap(FormTriggerBean triggerBean, Map<String, String> map) throws BusinessException {
		FormTriggerActionBean actionBean = new FormTriggerActionBean(triggerBean);

		/** 基础属性赋值 */
		String actionId = map.get("actionId");
		// A blank actionId gets a fresh id from UUIDLong. Otherwise the text is parsed as a long,
		// so a non-numeric id throws NumberFormatException.
		actionBean.setId(Strings.isBlank(actionId) ? UUIDLong.longUUID() : Long.parseLong(actionId));
		actionBean.setType(this.getId());
		actionBean.setName(this.getName());

		/** 赋值用户配置信息，其他Key值子类自己实现 */
		actionBean.addParam(ActionParam.ConfigValue.getKey(), map.get(ActionParam.ConfigValue.getKey()));

		return actionBean;
	}

	@Override
	public Map<String, Object> getParamFromAction(FormTriggerBean triggerBean, FormTriggerActionBean bean) throws BusinessException {
		// actionId and actionType are put first and the params afterwards, so a param stored under
		// either of those keys would replace them in the result.
		Map<String, Object> actionMap = new HashMap<String, Object>();
		actionMap.put("actionId", bean.getId());
		actionMap.put("actionType", bean.getType());

		/** 数据转换 */
		for (Map.Entry<String, Object> entry : bean.getParam().entrySet()) {
			actionMap.put(entry.getKey(), entry.getValue());
		}

		return actionMap;
	}

	@Override
	public void initializeActionBean(FormTriggerActionBean actionBean, Map<String, Object> jsonMap, BusinessDataBean businessDataBean) throws BusinessException {
		FormTriggerBean triggerBean = actionBean.getFormTriggerBean();
		// jsonMap must hold a Boolean under "conflict". It is unboxed here even when
		// businessDataBean is null, and later decides how genNewIdByOldId issues new formula ids.
		boolean conflict =  (Boolean)jsonMap.get("conflict");

		@SuppressWarnings("unchecked")
		Map<String, Object> paramJsonMap = (Map<String, Object>) jsonMap.get("param");

		//重置选人权限
		if(paramJsonMap.get(ActionParam.MultiAttrFields.getKey()) != null){
			String multiAttrFields = (String)paramJsonMap.get(ActionParam.MultiAttrFields.getKey());
			if(businessDataBean != null && Strings.isNotBlank(multiAttrFields) && !"null".equals(multiAttrFields)){
				String[] fields = multiAttrFields.split("\\|");
				for(String f : fields){
					String oldTableName = f.substring(0,f.indexOf("."));
					String newTableName = businessDataBean.getOldAndNewStringMap(oldTableName);
					multiAttrFields = multiAttrFields.replace(oldTableName,newTableName);
				}
			}
			actionBean.addParam(ActionParam.MultiAttrFields.getKey(), multiAttrFields);
		}

		//重置权限
		if(paramJsonMap.get(ActionParam.DataRight.getKey()) != null) {
			if(businessDataBean != null){
				String dataRight = (String)paramJsonMap.get(ActionParam.DataRight.getKey());
				if(Strings.isBlank(dataRight)){
					actionBean.addParam(ActionParam.DataRight.getKey(),"");
				}else{
					String[] dataRightArr = dataRight.split(",");
					StringBuilder newRightSb = new StringBuilder();
					for(String rightStr : dataRightArr){
						if("0".equals(rightStr)){
							newRightSb.append("0").append(",");
						}else{
							String viewIdStr = rightStr.substring(0,rightStr.indexOf("."));
							String rightIdStr = rightStr.substring(rightStr.indexOf(".")+1);
							Long viewId = businessDataBean.getNewIdByOldId(Long.valueOf(viewIdStr));
							Long rightId = businessDataBean.getNewIdByOldId(Long.valueOf(rightIdStr));
							newRightSb.append(viewId).append(".").append(rightId).append(",");
						}
					}
					String newDataRight = newRightSb.toString();
					// Removes the comma appended after the last rebuilt entry.
					newDataRight = newDataRight.substring(0,newDataRight.length()-1);
					actionBean.addParam(ActionParam.DataRight.getKey(),newDataRight);
				}
			}else{
				actionBean.addParam(ActionParam.DataRight.getKey(),paramJsonMap.get(ActionParam.DataRight.getKey()));
			}
		}


		// Member entries are rebuilt as SimpleObjectBeans without any id remapping. A missing
		// display becomes "" so later string operations on it have a value.
		if (paramJsonMap.get(ActionParam.Entity.getKey()) != null) {
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> flowMemMap = (List<Map<String, Object>>) paramJsonMap.get(ActionParam.Entity.getKey());

			List<SimpleObjectBean> memList = new ArrayList<SimpleObjectBean>();
			for (Map<String, Object> map : flowMemMap) {
				SimpleObjectBean mem = new SimpleObjectBean();
				mem.setType((String) map.get("type"));
				mem.setName((String) map.get("name"));
				mem.setValue((String) map.get("value"));
				mem.setDisplay(map.get("display") == null ? "" : (String) map.get("display"));
				memList.add(mem);
			}
			actionBean.addParam(ActionParam.Entity.getKey(), memList);
		}

		if (paramJsonMap.get(ActionParam.FillBack.getKey()) != null) {

			// The source form is loaded once per call. It is the context for parsing every
			// fill-back formula and row-condition formula below.
			FormBean sourceForm = getFormApi4Cap4().getForm(triggerBean.getSourceFormId());

			@SuppressWarnings("unchecked")
			List<Map<String, Object>> fillBackMapList = (List<Map<String, Object>>) paramJsonMap.get(ActionParam.FillBack.getKey());
			List<SimpleObjectBean> fillBackList = new ArrayList<SimpleObjectBean>();
			for (Map<String, Object> map : fillBackMapList) {
				SimpleObjectBean object = new SimpleObjectBean();
				object.setType((String) map.get("type"));
				// With a BusinessDataBean, the table prefix before the first dot of the name is
				// replaced only when a non-empty new name is mapped. Otherwise the original name
				// is kept. The name must contain a dot.
				if(businessDataBean == null){
					object.setName((String) map.get("name"));
				}else{
					String name = (String) map.get("name");
					String oldTableName = name.substring(0,name.indexOf("."));
					String newTableName = businessDataBean.getOldAndNewStringMap(oldTableName);
					if(Strings.isNotEmpty(newTableName)){
						name = name.replace(oldTableName,businessDataBean.getOldAndNewStringMap(oldTableName));
						object.setName(name);
					}else{
						object.setName(name);
					}
				}

				// For formula entries, the value is a formula id. Without a BusinessDataBean, the
				// formula XML is read from the map under that id if present, or loaded from the
				// source form otherwise. The result is then registered on the trigger and attached
				// to the entry. With a BusinessDataBean, only the id is replaced by a newly
				// generated one, and no formula is loaded.
				if (object.getType().equals(FillBackType.formula.getKey())) {

					if(businessDataBean == null){
						String formulaId = (String) map.get("value");
						//设置value
						object.setValue(formulaId);
						try {
							//公式设置到 triggerBean 领取对象中
							Object obj = map.get(formulaId);
							FormFormulaBean formulaBean = null;
							if (obj == null) {
								formulaBean = getFormApi4Cap4().loadFormFormulaBean(sourceForm, Long.valueOf(formulaId));
							} else {
								String formulaStr = String.valueOf(obj);
								formulaBean = new FormFormulaBean(sourceForm);
								formulaBean.setFormulaId(Long.valueOf(formulaId));
								Document doc = parseXmlText(formulaStr);
								formulaBean.loadFromXml(sourceForm, doc.getRootElement());
							}

							if (formulaBean != null) {
								triggerBean.addFormula(formulaBean, true);
								object.putExtraAttr(formulaId, formulaBean);
							}
						} catch (Exception e) {
							throw new BusinessException(e);
						}
					}else{
						Long oldFormulaId = Long.valueOf((String)map.get("value"));
						Long newFormulaId = businessDataBean.genNewIdByOldId(oldFormulaId,conflict,false);
						object.setValue(newFormulaId.toString());
					}

				} else {
					if(businessDataBean == null){
						object.setValue((String) map.get("value"));
					}else{
						String value = (String)map.get("value");
						// Non-formula values that name a formmain or formson table get their
						// prefix remapped. If the table has no mapping, the value is stored
						// unchanged.
						if(value.contains("formmain") || value.contains("formson")){
							String oldTableName = value.substring(0,value.indexOf("."));
							Object newTableName = businessDataBean.getOldAndNewStringMap().get(oldTableName);
							if(newTableName != null){
								value = value.replace(oldTableName,(CharSequence) newTableName);
							}
						}
						object.setValue(value);
					}
				}
				// A non-blank display holds a row-condition formula id. It is handled like the
				// formula value above: it is loaded and registered without a BusinessDataBean, and
				// only re-numbered with one.
				if (map.get("display") != null) {
					String display = (String) map.get("display");
					if (Strings.isNotBlank(display)) {
						if(businessDataBean == null){
							object.setDisplay(display);
							try {
								//公式设置到 triggerBean 领取对象中
								Object obj = map.get(display);
								FormFormulaBean rowConditionFormula = null;
								if (obj == null) {
									rowConditionFormula = getFormApi4Cap4().loadFormFormulaBean(sourceForm, Long.valueOf(display));
								} else {
									String formulaStr = String.valueOf(obj);
									rowConditionFormula = new FormFormulaBean(sourceForm);
									rowConditionFormula.setFormulaId(Long.valueOf(display));
									Document doc = parseXmlText(formulaStr);
									rowConditionFormula.loadFromXml(sourceForm, doc.getRootElement());
								}

								if (rowConditionFormula != null) {
									object.putExtraAttr(display, rowConditionFormula);
									triggerBean.addFormula(rowConditionFormula, true);
								}
							} catch (Exception e) {
								throw new BusinessException(e);
							}
						}else{
							Long oldFormulaId = Long.valueOf(display);
							Long newFormulaId = businessDataBean.genNewIdByOldId(oldFormulaId,conflict,false);
							object.setDisplay(newFormulaId.toString());
						}
					}
				}
				//回填数据数据来源
				if(map.get("phoneValue") != null){
					// phoneValue carries the trigger data source, which is rebuilt with the same
					// id mapping.
					handleTriggerSource(object,(String)map.get("phoneValue"),businessDataBean);
				}

				fillBackList.add(object);
			}

			actionBean.addParam(ActionParam.FillBack.getKey(), fillBackList);
		}

		// ConfigValue is stored even when absent, as null, matching getActionFromMap.
		actionBean.addParam(ActionParam.ConfigValue.getKey(), paramJsonMap.get(ActionParam.ConfigValue.getKey()));
	}

	// 解析公式XML，禁用DOCTYPE以防外部实体注入
	private static Document parseXmlText(String text) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return reader.read(new StringReader(text));
	}

	/**
	 * A blank phoneValue leaves the entry untouched, and without a BusinessDataBean the value is
	 * stored as is. Otherwise a comma marks which of two slots is filled. With a leading comma, as
	 * in ",11.22", only the second slot exists and the comma is kept in front. With a trailing
	 * comma only the first slot exists. A value with neither must hold two comma-separated parts.
	 */
	protected void handleTriggerSource(SimpleObjectBean object,String phoneValue,BusinessDataBean businessDataBean){
		if(Strings.isNotBlank(phoneValue)){
			if(businessDataBean == null){
				object.setPhoneValue(phoneValue);
			}else{
				String newDataRight = "";
				if(phoneValue.startsWith(",")){
					phoneValue = phoneValue.replace(",","");
					newDataRight = ","+triggerSourceAuthReBuild(phoneValue,businessDataBean);
				}else if(phoneValue.endsWith(",")){
					phoneValue = phoneValue.replace(",","");
					newDataRight = triggerSourceAuthReBuild(phoneValue,businessDataBean)+",";
				}else{
					String[] dataRightArr = phoneValue.split(",");
					newDataRight = triggerSourceAuthReBuild(dataRightArr[0],businessDataBean)+",";
					newDataRight += triggerSourceAuthReBuild(dataRightArr[1],businessDataBean);
				}
				object.setPhoneValue(newDataRight);
			}
		}
	}

	/**
	 * An underscore-separated list such as "11.22_33.44" becomes "<new 11>.<new 22>_<new 33>.<new
	 * 44>", and the trailing underscore is trimmed. A single "view.right" pair is mapped directly.
	 * Every pair must contain a dot and numeric ids.
	 */
	private String triggerSourceAuthReBuild(String triggerSource,BusinessDataBean businessDataBean){
		String newTriggerSource = "";
		if(triggerSource.contains("_")){
			String[] authArr = triggerSource.split("_");
			StringBuilder sb = new StringBuilder();
			for(String auth : authArr){
				String viewIdStr = auth.substring(0,auth.indexOf("."));
				String rightIdStr =auth.substring(auth.indexOf(".")+1);
				Long viewId = businessDataBean.getNewIdByOldId(Long.valueOf(viewIdStr));
				Long rightId = businessDataBean.getNewIdByOldId(Long.valueOf(rightIdStr));
				sb.append(viewId).append(".").append(rightId).append("_");
			}
			newTriggerSource = sb.toString();
			newTriggerSource = newTriggerSource.substring(0,newTriggerSource.length()-1);
		}else{
			String viewIdStr = triggerSource.substring(0,triggerSource.indexOf("."));
			String rightIdStr =triggerSource.substring(triggerSource.indexOf(".")+1);
			Long viewId = businessDataBean.getNewIdByOldId(Long.valueOf(viewIdStr));
			Long rightId = businessDataBean.getNewIdByOldId(Long.valueOf(rightIdStr));
			newTriggerSource = viewId+"."+rightId;
		}
		return newTriggerSource;
	}

	@Override
	public Map<String, Object> toJsonObject(FormTriggerActionBean actionBean, BusinessDataBean businessDataBean,boolean forRecord) {
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		FormTriggerBean triggerBean = actionBean.getFormTriggerBean();
		jsonMap.put(ActionParam.MultiAttrFields.getKey(), actionBean.getParam(ActionParam.MultiAttrFields.getKey()));
		jsonMap.put(ActionParam.DataRight.getKey(), actionBean.getParam(ActionParam.DataRight.getKey()));

		@SuppressWarnings("unchecked")
		List<SimpleObjectBean> entityList = (List<SimpleObjectBean>) actionBean.getParam(ActionParam.Entity.getKey());
		if(businessDataBean != null && Strings.isNotEmpty(entityList)){

			FormBean sourceForm = getFormApi4Cap4().getForm(triggerBean.getSourceFormId());
			for(SimpleObjectBean object : entityList ){

				// Entries that already have a display keep it.
				if(Strings.isNotEmpty(object.getDisplay())){
					continue;
				}else{
					String show = object.getName()+"|"+object.getValue();
					// A name|value containing "role" in any case, other than
					// ReciprocalRoleReporter, is left with an empty display rather than resolved.
					if(!show.contains("ReciprocalRoleReporter") && show.toLowerCase().contains("role")) {
						object.setDisplay("");
						continue;
					}
				}

				try{
					object.setDisplay(FormDesignUtil.getShowMemNameByIds(object.getName()+"|"+object.getValue(),sourceForm));
				}catch (Exception e){
					// If a display cannot be resolved, the entry is left as is and the remaining
					// members are still processed.
					continue;
				}
			}
		}

		jsonMap.put(ActionParam.Entity.getKey(), FormDesignUtil.getJsonObjList4SimpleObj(entityList));

		@SuppressWarnings("unchecked")
		List<SimpleObjectBean> fillBackList = (List<SimpleObjectBean>) actionBean.getParam(ActionParam.FillBack.getKey());
		jsonMap.put(ActionParam.FillBack.getKey(), FormDesignUtil.getJsonObjList4SimpleObj(fillBackList,businessDataBean));

		jsonMap.put(ActionParam.ConfigValue.getKey(), actionBean.getParam(ActionParam.ConfigValue.getKey()));

		return jsonMap;
	}

	@Override
	public void redirectActionBean(FormTriggerActionBean actionBean,
			BusinessRedirectDataBean businessRedirectDataBean, Map<String, String> valueShareMap) throws BusinessException {
		FormTriggerBean triggerBean = actionBean.getFormTriggerBean();
		@SuppressWarnings("unchecked")
		List<SimpleObjectBean> entityList = (List<SimpleObjectBean>) actionBean.getParam(ActionParam.Entity.getKey());
		if(Strings.isNotEmpty(entityList)){
			// The member entries and the update rows use separate copies of valueShareMap, so each
			// keeps its own "location" label for the redirect details.
			Map<String,String> valueMap = new HashMap<String,String>();
			valueMap.putAll(valueShareMap);
			valueMap.put("location", "发起人、创建人、消息接收人等人员");

			for(SimpleObjectBean object : entityList){
				String orgType = object.getName();

				// Members that FormDesignUtil says need no redirect are skipped.
				boolean needRedirect = FormDesignUtil.validateTriggerMember2Redirect(orgType,object.getValue());
				if(!needRedirect){
					continue;
				}

				// Names containing "_Post" map to DepartmentPost. Names containing "_Role", "Node"
				// or "FormField" map to DepartmentRole. Any other name is passed on unchanged as
				// the org type key.
				if(orgType.contains("_Post")){
					orgType = OrgRedirectOrgType.DepartmentPost.getKey();
				} else if (orgType.contains("_Role") || orgType.contains("Node") || orgType.contains("FormField")) {
					orgType = OrgRedirectOrgType.DepartmentRole.getKey();
				}

				// The action id, as a string, is recorded as the location of the redirect.
				redirectMember(triggerBean.getId(), String.valueOf(actionBean.getId()),
						object.getValue(), object.getDisplay(), orgType, businessRedirectDataBean, valueMap);
			}
		}

		// Only Update actions redirect their row-condition formulas. Such an action must have a
		// fill-back list, and each non-blank display is used as the formula id to fetch from the
		// trigger.
		if(actionBean.getType().equals(TriggerType.Update.getKey())){
			Map<String,String> valueMap = new HashMap<String,String>();
			valueMap.putAll(valueShareMap);
			valueMap.put("location", "行条件");

			@SuppressWarnings("unchecked")
			List<SimpleObjectBean> fillBackList = (List<SimpleObjectBean>) actionBean.getParam(ActionParam.FillBack.getKey());

			for(SimpleObjectBean obj : fillBackList){
				if(Strings.isNotBlank(obj.getDisplay())){
					FormDesignUtil.redirectFormulaBean(triggerBean.getId(),obj.getDisplay(),
							triggerBean.getFormula(Long.valueOf(obj.getDisplay())), businessRedirectDataBean,
							valueMap, BusinessRedirectResultBean4BusinessRelation.class);
				}
			}
		}
	}

	private void redirectMember(Long triggerId, String location, String value4System, String value4Show, String orgType,
			BusinessRedirectDataBean businessRedirectDataBean, Map<String,String> valueMap) throws BusinessException{
		// Members without a display text produce no redirect entry.
		if(Strings.isBlank(value4Show)){
			return;
		}

		BusinessRedirectResultBean4BusinessRelation redirectResultBean = new BusinessRedirectResultBean4BusinessRelation();
		redirectResultBean.setSourceId(triggerId);
		redirectResultBean.setLocation(location);
		redirectResultBean.setOldValue4System(value4System);
		redirectResultBean.setOldValue4Show(value4Show);

		// The key combines the org type's enum key with the display text. Members with the same
		// type and display therefore share one key in the redirect data.
		String orgMapKey = BusinessRedirectDataBean.createKey(OrgRedirectOrgType.getEnumByKey(orgType).getKey(), value4Show);
		businessRedirectDataBean.addResultBean(orgMapKey, redirectResultBean);
		businessRedirectDataBean.addRedirectDetail(orgMapKey, redirectResultBean.getCategory(), valueMap);
	}

	@Override
	public void updateRedirectAction(FormTriggerActionBean actionBean, Map<String, Object> redirectMap) throws BusinessException {
		// The four value keys must be present, since toString is called on them directly.
		// newOrgType is optional and defaults to "".
		String oldValue = redirectMap.get("oldValue4System").toString();
		String newValue = redirectMap.get("newValue4System").toString();
		String oldValueShow = redirectMap.get("oldValue4Show").toString();
		String newValueShow = redirectMap.get("newValue4Show").toString();
		String newOrgType = redirectMap.get("newOrgType") == null ? "" : redirectMap.get("newOrgType").toString();

		@SuppressWarnings("unchecked")
		List<SimpleObjectBean> flowMemMap =  (List<SimpleObjectBean>) actionBean.getParam(ActionParam.Entity.getKey());
		// Every member whose value contains oldValue has all occurrences replaced in both value
		// and display, so its display must be non-null.
		for(SimpleObjectBean object : flowMemMap){
			String members = object.getValue();
			if(members.contains(oldValue)){
				members = members.replace(oldValue, newValue);
				object.setValue(members);
				String display = object.getDisplay();
				display = display.replace(oldValueShow, newValueShow);
				object.setDisplay(display);

				// The checks are tested in order, and the first match retags the member. "Sender"
				// gives Node, then "field" gives FormField, and an underscore id gives
				// Department_Role or Department_Post depending on newOrgType. For example,
				// newValue "5_7" with newOrgType "DepartmentRole" becomes Department_Role. If
				// nothing matches, the name is unchanged.
				if(newValue.contains("Sender")){
					object.setName("Node");
				}else if(newValue.contains("field")){
					object.setName("FormField");
				}else if(newValue.contains("_") && newOrgType.contains("Role")){
					object.setName("Department_Role");
				}else if(newValue.contains("_") && newOrgType.contains("Post")){
					object.setName("Department_Post");
				}
			}
		}
	}

}
