/*
 * Design-time entry for the CreateVjoinMember trigger type; its id, name and sort order come from
 * that enum constant's key, text and ordinal, so the id matches
 * FormTriggerCreateVjoinMember4CAP4Action.getId.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.cap4;

import com.rentedex.cap4.form.bean.FormTriggerBean;

/**
 * 人单位外部（联系人）
 * 
 */
public class FormTriggerCreateVjoinMember4CAP4DesignManager extends FormTriggerVjoinBase4CAP4DesignManager {
	
	public String getId() {
		return FormTriggerBean.TriggerType.CreateVjoinMember.getKey();
	}

	@Override
	public String getName() {
		return FormTriggerBean.TriggerType.CreateVjoinMember.getText();
	}
	
	public Integer getSort(){
		return FormTriggerBean.TriggerType.CreateVjoinMember.ordinal();
	}


}
