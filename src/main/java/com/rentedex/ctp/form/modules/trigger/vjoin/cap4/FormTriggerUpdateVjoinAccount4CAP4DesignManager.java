/*
 * Design-time entry for the UpdateVjoinAccount trigger type, reporting that enum constant's key as
 * id, its text as name and its ordinal as sort position.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.cap4;

import com.rentedex.cap4.form.bean.FormTriggerBean;

/**
 * 修改行单位外部（单位）
 *
 *
 */
public class FormTriggerUpdateVjoinAccount4CAP4DesignManager extends FormTriggerVjoinBase4CAP4DesignManager {

	public String getId() {
		return FormTriggerBean.TriggerType.UpdateVjoinAccount.getKey();
	}

	@Override
	public String getName() {
		return FormTriggerBean.TriggerType.UpdateVjoinAccount.getText();
	}

	public Integer getSort(){
		return FormTriggerBean.TriggerType.UpdateVjoinAccount.ordinal();
	}

}
