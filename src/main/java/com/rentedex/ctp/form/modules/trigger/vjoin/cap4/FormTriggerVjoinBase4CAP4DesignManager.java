/*
 * Base for VJoin trigger action design managers: it ties each action to the VJoin business type,
 * offers it only for process forms when the vjoin plugin is present, and points its configuration
 * page at the controller's vjoin4CAP4 handler. An action's settings travel as a single ConfigValue
 * string. getActionFromMap stores that string in the action bean, and getParamFromAction flattens
 * the bean's params back into a map for the page.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.cap4;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormTriggerActionBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.form.modules.engin.trigger.FormTriggerInnerDesignManager;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.HashMap;
import java.util.Map;

public abstract class FormTriggerVjoinBase4CAP4DesignManager extends FormTriggerInnerDesignManager {

	@Override
	public String getTriggerBusinessTypeKey(){
		return FormTriggerBean.TriggerBusinessType.VJoin.getKey();
	}

	@Override
	public String getTriggerBusinessTypeText(){
		return FormTriggerBean.TriggerBusinessType.VJoin.getText();
	}

	@Override
	public boolean canUse4FormType(Enums.FormType formType) {
		
		// 校验是否启用vjoin插件
		 boolean pluginIs = AppContext.hasPlugin("vjoin");
	     if(!pluginIs) {
		 	return false;
		 }
		 return Enums.FormType.processesForm == formType;

	}

	@Override
	public String getConfigPageURL() {
		return "formTriggerVjoin4CAP4.do?method=vjoin4CAP4";
	}


	@Override
	public FormTriggerActionBean getActionFromMap(FormTriggerBean triggerBean, Map<String, String> map) throws BusinessException {
		
		FormTriggerActionBean actionBean = new FormTriggerActionBean(triggerBean);  // 创建FormTriggerActionBean

		String actionId = map.get("actionId");
		// A blank actionId means a new action and gets a fresh long UUID; otherwise the existing
		// id is parsed and kept, so edits keep the action's identity.
		actionBean.setId(Strings.isBlank(actionId) ? UUIDLong.longUUID() : Long.parseLong(actionId));
		
		actionBean.setType(map.get("actionType"));  // 动作类型
		actionBean.setName(getName());  // 动作名称 
		actionBean.addParam(FormTriggerBean.ActionParam.ConfigValue.getKey(), map.get("ConfigValue"));// 配置信息

		
		return actionBean;
	}

	@Override
	public Map<String, Object> getParamFromAction(FormTriggerBean triggerBean, FormTriggerActionBean bean) throws BusinessException {
		
		Map<String, Object> actionMap = new HashMap<String, Object>();
		actionMap.put("actionId", bean.getId());  // 动作id
		actionMap.put("actionType", bean.getType());  // 动作类型
		// Every param is copied under its own key, so ConfigValue comes back under the same key
		// the page sent.
		for (Map.Entry<String, Object> entry : bean.getParam().entrySet()) {
			actionMap.put(entry.getKey(), entry.getValue());// ConfigValue:配置信息
		}
		return actionMap;
	}

	
	/**
	 * 供展示触发器列表，检测表单字段在外部协同触发器动作中是否被使用
	 */
	@Override
	public String checkFieldInActionSet(FormBean formBean, String fieldName, FormTriggerActionBean actionBean) throws BusinessException {
		
		// 检测字段是否在动作设置中有配置
		String configValue = (String)actionBean.getParam(com.rentedex.ctp.form.bean.FormTriggerBean.ParamType.ConfigValue.getKey());
		// The stored ConfigValue must be present. An entry counts as a use when it ends with the
		// field name, so "a|f1" matches f1; the first match returns "-812", otherwise "1" is
		// returned.
		String[] config = configValue.split(",");
		for(String val : config) {
			if(val.endsWith(fieldName)) {
				return "-812";
			}
		}
		return "1";
	}



}
