/*
 * Supplies default behaviour for trigger action design types and leaves getId, geti18nName and
 * getActionTypeManagerName to subclasses. The display name is looked up in the resource bundle by
 * the geti18nName key. The formAdvanced plugin decides availability only when needHighFormPlugin
 * is true. XML loading and saving go through the formApi4Cap3 bean. Beans built from XML or from a
 * map get this object set as their action manager, so a caller holding only the bean can reach
 * this design type and, through it, the runtime manager found by bean name.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public abstract class FormTriggerActionDesignManager implements FormTriggerActionDesignInterface {
	private static final Log log = LogFactory.getLog(FormTriggerActionDesignManager.class);
	
	/**
	 * Set through setFormTriggerDesignManager and never read in this class; it is protected so
	 * subclasses can use it.
	 */
	protected FormTriggerDesignManager formTriggerDesignManager;
	
	
	public FormTriggerActionDesignManager(){
	}

	public String getName() {
		return ResourceUtil.getString(geti18nName());
	}

	public Integer getSort() {
		return 999;
	}

	public boolean needHighFormPlugin() {
		return false;
	}

	public boolean canUse4FormType(Enums.FormType formtype) {
		return true;
	}

	public FormTriggerBean.TriggerType getConfigTriggerType() {
		return FormTriggerBean.TriggerType.triggerSet;
	}

	/**
	 * 是否可用，单独配置的可以根据情况屏蔽掉
	 */
	public boolean canUse() {
		boolean result = true;
		// Without the high form plugin requirement the action is always usable; otherwise the
		// result is whether the formAdvanced plugin is present.
		if (needHighFormPlugin()) {
			result = AppContext.hasPlugin("formAdvanced");
		}
		return result;
	}

	public String getConfigPageURL() {
		return null;
	}
	public boolean getStandardFlag() {
		return false;
	}

	public boolean hasSettingPage() {
		return true;
	}
	
	public final FormTriggerActionTypeManagerInterface getActionTypeManager() {
		// Final, so every subclass resolves its runtime manager the same way: the bean named by
		// getActionTypeManagerName is fetched from AppContext and cast, and a bean of another type
		// gives a ClassCastException.
		return (FormTriggerActionTypeManagerInterface) AppContext.getBean(getActionTypeManagerName());
	}
	
	public FormTriggerActionBean getActionFromXML(Element aelement,FormTriggerBean triggerBean) throws BusinessException{
		if(log.isDebugEnabled()){
			log.info("初始化触发动作==="+this.getName());
		}
		FormApi4Cap3 formApi4Cap3=(FormApi4Cap3)AppContext.getBean("formApi4Cap3");
		FormTriggerActionBean actionBean= formApi4Cap3.getActionFromXML(aelement,triggerBean);
		// Binds the bean back to this design type so callers that hold only the bean can reach it.
		actionBean.setActionManager(this);
		return actionBean;
	}

	public String getActionXMLFromActionBean(FormTriggerActionBean actionBean, int aSpace, boolean needFormula) throws BusinessException{
		if(log.isDebugEnabled()){
			log.info("存储触发动作==="+this.getName());
		}
		FormApi4Cap3 formApi4Cap3=(FormApi4Cap3)AppContext.getBean("formApi4Cap3");
		return formApi4Cap3.getActionXMLFromActionBean(actionBean,aSpace,  needFormula);
	}

	public FormTriggerActionBean getActionFromMap(Map<String, String> map) throws BusinessException {
		FormTriggerActionBean actionBean = new FormTriggerActionBean();
		String actionId = map.get("actionId");
		// A blank actionId marks a new action and gets a fresh long UUID; otherwise the text is
		// parsed, so "42" gives 42, and non-numeric text throws NumberFormatException.
		actionBean.setId(Strings.isBlank(actionId)?UUIDLong.longUUID():Long.parseLong(actionId));
		actionBean.setType(this.getId());
		actionBean.setName(this.getName());
		// Apart from actionId, only the ConfigValue entry of the map becomes a parameter; every
		// other map key is ignored.
		actionBean.addParam(FormTriggerBean.ParamType.ConfigValue.getKey(),map.get("ConfigValue"));
		actionBean.setActionManager(this);
		return actionBean;
	}

	public Map<String, Object> getParamMap(FormTriggerActionBean bean, FormBean fb) throws BusinessException {
		Map<String, Object> actionMap = new HashMap<String, Object>();
		actionMap.put("actionId", bean.getId());
		actionMap.put("actionType", bean.getType());
        // Params are copied after actionId and actionType, so a param with either of those keys
        // overwrites that entry.
        Iterator<java.util.Map.Entry<String, Object>> itors = bean.getParam().entrySet().iterator();
       
        while (itors.hasNext()) {
    	   java.util.Map.Entry<String, Object> enty = itors.next();
    	   actionMap.put(enty.getKey(), enty.getValue());
        }
		return actionMap;
	}

	

	public FormTriggerActionBean clone(FormTriggerActionBean newActionBean,FormTriggerActionBean oldActionBean) throws CloneNotSupportedException{
		return this.clone(newActionBean,oldActionBean, oldActionBean.getFormTriggerBean());
	}

	public FormTriggerActionBean clone(FormTriggerActionBean newActionBean,FormTriggerActionBean oldActionBean,FormTriggerBean triggerBean) throws CloneNotSupportedException {
		// newActionBean is changed in place and returned, not copied; only the id and the trigger
		// are set, so every other field must already be on it.
		FormTriggerActionBean formTriggerActionBean = newActionBean;
		formTriggerActionBean.setId(oldActionBean.getId());
		formTriggerActionBean.setFormTriggerBean(triggerBean);
		return formTriggerActionBean;
	}

	public String validateFormTriggerActionField(String fieldName, String newInputType, FormTriggerActionBean actionBean,
			FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
		// Returns "1" for every field and input type.
		return "1";
	}

	public List<FormValidateResultBean> validateFormTriggerAction4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean oldTrigger,
			FormBean oldFormBean) throws BusinessException {
		// No redirect problems by default: the result is a new, empty, mutable list.
		return new ArrayList<FormValidateResultBean>();
	}

	public void updateFormTriggerActionSet4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean oldTrigger, FormBean oldFormBean,
			Map<String, Object> mapping) throws BusinessException {
	}

	public boolean needSortExecute() {
		return true;
	}

	public Long getTargetFormId(FormTriggerActionBean actionBean) {
		String formId = "";
		// Auto-update actions take the trigger's own form id; other actions read the FormId param.
		// Either value goes through String.valueOf, so a form id of 7 becomes "7" and then 7L;
		// when checkNull accepts the text, 0 is returned instead.
		if(actionBean.getFormTriggerBean().isAutoUpdate()){
			//如果是同步修改动作，那么一定是同一张表
			formId = String.valueOf(actionBean.getFormTriggerBean().getFormId());
		}else{
			 formId = String.valueOf(actionBean.getParam(FormTriggerBean.ParamType.FormId.getKey()));
		}
		if(StringUtil.checkNull(formId)){
			return 0l;
		}
		return Long.valueOf(formId);
	}
	
	public void setFormTriggerDesignManager(FormTriggerDesignManager formTriggerDesignManager) {
		this.formTriggerDesignManager = formTriggerDesignManager;
	}
}
