/*
 * Carries everything an action type's execute needs at run time: the form, the master data record,
 * the trigger and action beans, the condition state, params and config value, error receivers,
 * trigger records, and module type, id and title.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.po.FormTriggerRecord;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TriggerActionContextInterface {

	FormTriggerBean.TriggerConditionState getConditionState();

	FormBean getFormBean();

	FormDataMasterBean getMasterBean();

	FormTriggerBean getTriggerBean();

	FormTriggerActionBean getActionBean();

	Map<String,Object> getParam();

	Set<Long> getErrorReceivers();

	String getConfigValue();
	
	public List<FormTriggerRecord> getRecords();

	public List<FormTriggerRecord> getRecord4History();
	
	int getModuleType();
	
	long getModuleId();

	String getTitle();
	
	Set<Long> getDateSubIds();

}
