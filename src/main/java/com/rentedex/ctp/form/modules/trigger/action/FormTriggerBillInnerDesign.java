/*
 * Design-time handler for the "billInner" action: it converts the action bean to and from XML and
 * to and from a flat string map used when editing. In the map form, fill-back entries are three
 * parallel '|'-separated strings of types, keys and values. getActionFromMap splits these strings
 * into a list of entry maps under the FillInBack parameter, and getParamMap joins them back.
 * Formula entries hold a FormFormulaBean that is also registered with the trigger, both when built
 * from a map and when cloned. It also limits the action to manageInfo and baseInfo forms and
 * reports whether a field change touches the action's settings.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerBean.FillBackType;
import com.rentedex.ctp.form.bean.FormTriggerBean.ParamType;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

public class FormTriggerBillInnerDesign extends FormTriggerActionDesignManager{

	private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerBillInnerDesign.class);
		
	/**
	 * Set through setFormManager; getActionFromMap uses it to load the form, so it must be set
	 * before that call.
	 */
	private FormManager formManager;

	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	@Override
	public String getId() {
		return "billInner";
	}
	
	public String geti18nName() {
		return "form.trigger.automatic.billinnerupdate.label";
	}

	public boolean needHighFormPlugin() {
		return true;
	}
	@Override
	public boolean canUse4FormType(Enums.FormType type) {
		return 	Enums.FormType.manageInfo == type 
				|| Enums.FormType.baseInfo == type;
	}
	@Override
	public FormTriggerBean.TriggerType getConfigTriggerType() {
		return FormTriggerBean.TriggerType.autoUpdateSet;
	}

	public String getActionTypeManagerName(){
		return "formAutoBillInnerManager";    // 单据内更新
	}
	

	@Override
	public Integer getSort() {
		return 1;
	}
	
	@Override
	public FormTriggerActionBean getActionFromXML(Element aelement, FormTriggerBean triggerBean) throws BusinessException {
		FormTriggerActionBean actionBean = FormTriggerUtil.getActionFromXML(aelement, triggerBean);
		// Binds the parsed bean back to this manager, as getActionFromMap also does.
		actionBean.setActionManager(this);
		return actionBean;
	}
	@Override
	public String getActionXMLFromActionBean(FormTriggerActionBean actionBean, int aSpace, boolean needFormula) throws BusinessException {
		return FormTriggerUtil.getActionXMLFromActionBean(actionBean, aSpace, needFormula);
	}
	
	/**
	 * Builds an action bean from editing parameters. A blank actionId gets a new id from
	 * UUIDLong.longUUID(); any other value must parse as a long. The FillInBack list is always
	 * added, and stays empty when fillBackKey is blank.
	 */
	@Override
	public FormTriggerActionBean getActionFromMap(Map<String, String> map) throws BusinessException {
		FormTriggerActionBean actionBean = new FormTriggerActionBean();
		
		String actionId = map.get("actionId");
		actionBean.setId(Strings.isBlank(actionId)?UUIDLong.longUUID():Long.parseLong(actionId));
		actionBean.setType(getId());
		String name = this.getName();
		actionBean.setName(name);

		// The form is fetched through formManager with the current user's id. A triggerId, when
		// present, selects the trigger that new formula beans are added to.
		FormBean fb = this.getFormManager().getForm(AppContext.currentUserId());

		FormTriggerBean _formTriggerBean = null;
		if (Strings.isNotBlank(map.get("triggerId"))) {
			_formTriggerBean = fb.getFormTriggerBean(Long.parseLong(map.get("triggerId")));
		}

		List<Map<String, Object>> fillList = new ArrayList<Map<String, Object>>();
		actionBean.addParam(ParamType.FillInBack.getKey(), fillList);

		String fillBackKey = map.get("fillBackKey");
		if (!Strings.isBlank(fillBackKey)) {
			
			String fillBackType = map.get("fillBackType");
			String fillBackValue = map.get("fillBackValue");
			// fillBackType and fillBackValue must be present whenever fillBackKey is, and each
			// must split into at least as many parts as fillBackType, because index i is read from
			// all three arrays; String.split drops trailing empty parts.
			String[] fillBackTypes = fillBackType.split("\\|");
			String[] fillBackKeys = fillBackKey.split("\\|");
			String[] fillBackValues = fillBackValue.split("\\|");
			for (int i = 0; i < fillBackTypes.length; i++) {
				Map<String, Object> prop = new LinkedHashMap<String, Object>();
				prop.put("type", fillBackTypes[i]);
				String key = fillBackKeys[i];
				// 去掉 key 中 # 后附加的字段类型
				if(key.contains("#")){
					// Example: key "t.f1#x" is stored as "t.f1"; getParamMap appends the field
					// type again when it writes the map.
					key = key.substring(0,key.indexOf("#"));
				}
				prop.put("key", key);
				// Formula values are parsed into a FormFormulaBean for this form and, when the
				// trigger was found, added to that trigger's formulas; all other values are kept
				// as the raw string.
				if (fillBackTypes[i].equals(FillBackType.formula.getKey())) {
					// 公式
					FormFormulaBean formulaBean = new FormFormulaBean(fb);
					formulaBean.loadFromFormula(fillBackValues[i]);
					if (_formTriggerBean != null) {
						_formTriggerBean.addFormula(formulaBean);
					}
					prop.put("value", formulaBean);
				} else {
					prop.put("value", fillBackValues[i]);
				}
				fillList.add(prop);
			}
		}
		
		actionBean.setActionManager(this);
		return actionBean;
	}
	
	/**
	 * Flattens the action bean into the map that getActionFromMap reads. The FillInBack list
	 * becomes fillBackType, fillBackKey and fillBackValue, with '|' only between entries. Every
	 * other parameter is copied under its own key.
	 */
	@Override
	public Map<String, Object> getParamMap(FormTriggerActionBean bean, FormBean fb) throws BusinessException {
		Map<String, Object> actionMap = new HashMap<String, Object>();
		actionMap.put("actionId", bean.getId());
		actionMap.put("actionType", bean.getType());
		for (Map.Entry<String, Object> entry : bean.getParam().entrySet()) {
			if (ParamType.FillInBack.getKey().equals(entry.getKey())) {
				StringBuilder types = new StringBuilder();
				StringBuilder keys = new StringBuilder();
				StringBuilder values = new StringBuilder();
				List<Map<String, Object>> fillList = (List<Map<String, Object>>) entry.getValue();
				// size starts at -1 and is raised at the top of each pass, so it equals the entry
				// index and the last entry gets no separator: entries with types A and B give
				// "A|B".
				int size = -1;
				for (Map<String, Object> map : fillList) {
					size++;
					types.append(map.get("type")).append(size < fillList.size() - 1 ? "|" : "");
					String key = (String)map.get("key");
					//兼容以前内容，给没有附加类型字段的字段名附加类型
					if(key.contains("#")){
						keys.append(key).append(size < fillList.size() - 1 ? "|" : "");
					}else{
						// A key without a '#' suffix has the form table.field. The part after the
						// first dot is looked up on the form and its field type is appended, so
						// "t.f1" becomes "t.f1#" followed by that type.
						String fieldName = ((String)map.get("key")).split("\\.")[1];
						keys.append(key).append("#").append(fb.getFieldBeanByName(fieldName).getFieldType()).append(size < fillList.size() - 1 ? "|" : "");
					}
					
					// Formulas are written as their display text, which getActionFromMap can load
					// again with loadFromFormula.
					if(map.get("type").toString().equals(FillBackType.formula.getKey())){
						FormFormulaBean formulaBean = (FormFormulaBean) map.get("value");
						values.append(formulaBean.getFormulaForDisplay()).append(size < fillList.size() - 1 ? "|" : "");
					}else{
						values.append(map.get("value")).append(size < fillList.size() - 1 ? "|" : "");
					}
					
				}
				actionMap.put("fillBackType", types.toString());
				actionMap.put("fillBackKey", keys.toString());
				actionMap.put("fillBackValue", values.toString());
			} else {
				actionMap.put(entry.getKey(), entry.getValue());
			}
		}
		return actionMap;
	}
	

	
	/**
	 * Clones against the trigger the old bean already belongs to.
	 */
	public FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean) throws CloneNotSupportedException {
		return clone(newActionBean,oldActionBean,oldActionBean.getFormTriggerBean());
	}
	/**
	 * Copies the id and fill-back settings into newActionBean and attaches it to triggerBean. Each
	 * entry map is copied shallowly, so non-formula values are shared with the old bean. Formula
	 * values are replaced by a bean for triggerBean's form, which is also added to triggerBean.
	 * When the old bean has no FillInBack list, none is added.
	 */
	@Override
	public FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean, FormTriggerBean triggerBean) throws CloneNotSupportedException {
		newActionBean.setId(oldActionBean.getId());
		newActionBean.setFormTriggerBean(triggerBean);
		
		List<Map<String, Object>> props = (List<Map<String, Object>>) oldActionBean.getParam(ParamType.FillInBack.getKey());
		FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");

		if (props != null) {
			List<Map<String, Object>> newProps = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> propMap : props) {
				Map<String, Object> map = new HashMap<String, Object>(propMap);
				if(propMap.get("type").toString().equals(FillBackType.formula.getKey())){
					FormFormulaBean offb = (FormFormulaBean) propMap.get("value");
					FormFormulaBean ffb;
					try {
						// The cached formula with the same id is used first. When the cache
						// returns null or throws BusinessException, the formula is rebuilt from
						// the old display text and keeps the old formula id.
						ffb = formCacheManager.loadFormFormulaBean(triggerBean.getFormBean(), offb.getFormulaId());
						if (ffb == null) {
							ffb = new FormFormulaBean(triggerBean.getFormBean());
							ffb.setFormulaId(offb.getFormulaId());
							ffb.loadFromFormula(offb.getFormulaForDisplay());
						}
					} catch (BusinessException e) {
						ffb = new FormFormulaBean(triggerBean.getFormBean());
						ffb.setFormulaId(offb.getFormulaId());
						ffb.loadFromFormula(offb.getFormulaForDisplay());
					}

					map.put("value", ffb);
					
					triggerBean.addFormula(ffb);
				}
				newProps.add(map);
			}
			newActionBean.addParam(ParamType.FillInBack.getKey(), newProps);
		}
		return newActionBean;
	}
 
	/**
	 * 当新增、编辑、移除字段时， 检查该触发动作的设置中是否跟该字段有所关联
	 * @param fieldName 字段名
	 * @param newInputType 新的字段类型
	 * @param actionBean 触发动作
	 * @param triggerBean 触发器
	 * @param fb 表单
	 * @return 有关联时返回 "-10"，否则返回 "1"
	 * @throws BusinessException
	 */
	@Override
	public String validateFormTriggerActionField(String fieldName, String newInputType, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb)
			throws BusinessException {
		FormFieldBean fieldBean = fb.getFieldBeanByName(fieldName);

		List<Map<String, Object>> fillList = (List<Map<String, Object>>) actionBean.getParam(ParamType.FillInBack.getKey());
		// Keys are matched by plain substring, so a fieldName of "f1" also matches a key
		// containing "f10". Formulas are matched on the field's display name in braces, and
		// fieldBean is only read for formula entries.
		for (Map<String, Object> map : fillList) {
			String key = String.valueOf(map.get("key"));
			if (key.contains(fieldName)) { return "-10"; }
			
			String type = String.valueOf(map.get("type"));
			if (FillBackType.formula.getKey().equals(type)) {
				FormFormulaBean formulaBean = (FormFormulaBean) map.get("value");

				String formula = formulaBean.getFormulaForDisplay();
				if (formula.contains("{" + fieldBean.getDisplay() + "}")) { return "-10"; }
			}
		}
		return "1";
	}
	
	@Override
	public  List<FormValidateResultBean> validateFormTriggerAction4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
		return super.validateFormTriggerAction4BizRedirect(actionBean, triggerBean, fb);
	}
	@Override
	public void updateFormTriggerActionSet4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb,
			Map<String, Object> map) throws BusinessException {
		super.updateFormTriggerActionSet4BizRedirect(actionBean, triggerBean, fb, map);
	}
	
	public Long getTargetFormId(FormTriggerActionBean actionBean) {
		FormTriggerBean triggerBean = actionBean.getFormTriggerBean();
		// Returns 0 when the action has no trigger; otherwise it returns the form id of that
		// trigger.
		if (triggerBean == null) return 0L;
		return triggerBean.getFormId();
	}
	
	public boolean getStandardFlag(){
		return true;
	}
	 
}
