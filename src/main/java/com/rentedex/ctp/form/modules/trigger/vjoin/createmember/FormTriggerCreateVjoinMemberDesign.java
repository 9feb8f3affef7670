/*
 * Describes the "createVjoinMember" trigger action to the form trigger design framework through
 * descriptor overrides: sort position 9, an i18n name key, the action manager bean name and the
 * configuration page URL. The action is offered only when the "vjoin" plugin is present and the
 * form type is processesForm, and it reports needing the high form plugin.
 * validateFormTriggerActionField checks a field name against the action's stored configuration.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.createmember;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.util.Enums;

import org.apache.commons.logging.Log;

public class FormTriggerCreateVjoinMemberDesign extends FormTriggerActionDesignManager{
	private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerCreateVjoinMemberDesign.class);
	
	@Override
	public String getId() {
		return "createVjoinMember";
	}
	
	@Override
	public Integer getSort() {
		return 9;
	}

	@Override
	public String geti18nName() {
		return "form.trigger.triggerSet.createVjoinMember";
	}

	@Override
	public boolean needHighFormPlugin() {
		return true;
	}
	
	@Override
	public boolean canUse4FormType(Enums.FormType type) {
		// Both conditions must hold, so other form types never see this action even with the
		// plugin installed.
		return (AppContext.hasPlugin("vjoin") && Enums.FormType.processesForm == type);
	}

	@Override
	public String getActionTypeManagerName() {
		return "triggerCreateVjoinMemberAction";
	}

	@Override
	public String getConfigPageURL() {
		return "formTriggerCreateVjoinMember.do?method=createMember";
	}

	@Override
	public String validateFormTriggerActionField(String fieldName, String newInputType, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb)
			throws BusinessException {
		//当触发动作有删除的字段时，进行校验。
		String configValue = (String)actionBean.getParam(FormTriggerBean.ParamType.ConfigValue.getKey());
		// Stops at the first comma-separated entry whose text ends with fieldName and returns
		// "-812", otherwise "1"; e.g. config "a|f1,b|f2" with fieldName "f2" gives "-812" at the
		// second entry.
		String[] config = configValue.split(",");
		for(String val : config){
			if(val.endsWith(fieldName)){
				return "-812";
			}
		}
		return "1";
	}
}
