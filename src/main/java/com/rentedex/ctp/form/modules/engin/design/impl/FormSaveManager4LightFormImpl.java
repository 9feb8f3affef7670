/*
 * Implements the form-settings save contract, where only the base-info methods do any work.
 * saveBaseInfo asks the injected FormManager for the form currently being edited and passes the
 * submitted attribute map to that FormBean's convertDesignJSON2FormBean, so the change lands on
 * the bean FormManager hands back. The FormManager has to be supplied through setFormManager
 * before either base-info method runs.
 */
package com.rentedex.ctp.form.modules.engin.design.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.engin.design.FormSaveManager;
import com.rentedex.ctp.form.service.FormManager;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 保存表单设计的数据信息
 *
 */
public class FormSaveManager4LightFormImpl implements FormSaveManager {
	private static final Logger LOGGER = Logger.getLogger(FormSaveManager4LightFormImpl.class);
	/**
	 * Only setFormManager assigns this field, so it stays null until the setter runs; getBaseInfo
	 * or saveBaseInfo called before then throw NullPointerException.
	 */
	private FormManager formManager;

	@Override
	public Map<String, Object> getBaseInfo() throws BusinessException {
		formManager.getEditingForm();
		return null;
	}

	@Override
	public String saveBaseInfo(Map<String,String> attrMap) throws BusinessException {
		// The submitted map is applied to whatever FormBean FormManager reports as being edited;
		// if getEditingForm yields null, the next line throws NullPointerException.
		FormBean formBean = formManager.getEditingForm();
		formBean.convertDesignJSON2FormBean(attrMap);
		return null;
	}

	@Override
	public Map<String, Object> getAuthInfo(Long authId) throws BusinessException {
		return null;
	}

	@Override
	public String saveAuthDesign(Map<String,String> dataMap) throws BusinessException {
		return null;
	}

	@Override
	public Map<String, Object> getQueryInfo(Long queryId) throws BusinessException {
		return null;
	}

	@Override
	public String saveQueryInfo(Map<String,String> dataMap) throws BusinessException {
		return null;
	}

	@Override
	public Map<String, Object> getReportInfo(Long reportId) throws BusinessException {
		return null;
	}

	@Override
	public String saveReportInfo(Map<String,String> dataMap) throws BusinessException {
		return null;
	}

	@Override
	public Map<String, Object> getBindInfo(Long bindId) throws BusinessException {
		return null;
	}

	@Override
	public String saveBindInfo(Map<String,String> dataMap) throws BusinessException {
		return null;
	}

	@Override
	public Map<String, Object> getTriggerInfo(Long triggerId) throws BusinessException {
		return null;
	}

	@Override
	public String saveTriggerInfo(Map<String,String> dataMap) throws BusinessException {
		return null;
	}

	@Override
	public String saveAllFormSet(Map<String,String> dataMap) throws BusinessException {
		return null;
	}
	

	/**
	 * Supplies the FormManager dependency and must be called before any base-info method.
	 */
	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}
	
}
