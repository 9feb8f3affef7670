/*
 * Attaches a custom control extension to one field of the form currently being edited. It reads
 * the field name, the extension key and an optional extension parameter from a request map. The
 * extension bean comes from FormFieldCustomExtendUtil, and the form comes from the injected
 * FormManager, which must be set before the call.
 */
package com.rentedex.ctp.form.modules.engin.field;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldExtendBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.util.Strings;

import java.util.Map;

@SuppressWarnings({"rawtypes"})
public class FormFieldCustomExtendManagerImpl implements FormFieldCustomExtendManager {

	private FormManager formManager;
	
	@Override
	public void saveOrUpdateCustomControl(Map<String, Object> data) throws BusinessException {
		//获取字段对象
    	FormBean formBean = formManager.getEditingForm();
		String fieldName = (String)data.get("fieldName");
		FormFieldBean fieldBean = formBean.getFieldBeanByName(fieldName);
		String extendId = (String)data.get("select");
		// getExtendBean returns the clone() result for the cached registry entry, so setting
		// extendParam below changes only what this field receives; an unknown key yields null.
		FormFieldExtendBean fieldExtendBean = FormFieldCustomExtendUtil.getExtendBean(extendId);
		if(data.containsKey("extendParam")){
			String extendParam = (String)data.get("extendParam");
			// A missing or blank extendParam leaves whatever parameter the registered bean already
			// carries.
			if(fieldExtendBean != null && Strings.isNotBlank(extendParam)) {
				fieldExtendBean.setExtendParam(extendParam);
			}
		}
		// This runs even when the lookup failed, so an unknown select key sets the field's
		// extension to null.
		fieldBean.setFormFieldExtend(fieldExtendBean);
	}
	public FormManager getFormManager() {
		return formManager;
	}
	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
}
