/*
 * Registers the design-time entry for the CreateVjoin trigger type, taking its id, display name
 * and sort position from that enum constant's key, text and ordinal.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.cap4;

import com.rentedex.cap4.form.bean.FormTriggerBean;

/**
 * 行单位外部（单位）
 * 
 */
public class FormTriggerCreateVjoin4CAP4DesignManager extends FormTriggerVjoinBase4CAP4DesignManager {
	
	public String getId() {
		return FormTriggerBean.TriggerType.CreateVjoin.getKey();
	}

	@Override
	public String getName() {
		return FormTriggerBean.TriggerType.CreateVjoin.getText();
	}
	
	public Integer getSort(){
		return FormTriggerBean.TriggerType.CreateVjoin.ordinal();
	}

}
