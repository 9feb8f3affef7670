package com.rentedex.ctp.form.modules.engin.design.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.design.FormSaveManager;
import com.rentedex.ctp.form.modules.engin.field.FormFieldDesignManager;

import java.util.Map;

/**
 * 表单（InfoPath 表单）设计的保存：基础设置交给字段设计（formFieldDesignManager.saveBaseInfo），
 * 它从页面的值更新正在编辑的表单（名称、分类、字段的控件、类型与计算公式 formulaData<k> 等）。
 * 查询、统计、绑定、触发与权限各有其设计页面与控制器，这里不另取不另存（与轻表单的保存相同，返回 null）。
 */
public class FormSaveManagerImpl implements FormSaveManager {
	private FormFieldDesignManager formFieldDesignManager;

	@Override
	public Map<String, Object> getBaseInfo() throws BusinessException {
		return null;
	}

	@Override
	public String saveBaseInfo(Map<String, String> dataMap) throws BusinessException {
		formFieldDesignManager.saveBaseInfo(dataMap);
		return null;
	}

	@Override
	public Map<String, Object> getAuthInfo(Long authId) throws BusinessException {
		return null;
	}

	@Override
	public String saveAuthDesign(Map<String, String> dataMap) throws BusinessException {
		return null;
	}

	@Override
	public Map<String, Object> getQueryInfo(Long queryId) throws BusinessException {
		return null;
	}

	@Override
	public String saveQueryInfo(Map<String, String> dataMap) throws BusinessException {
		return null;
	}

	@Override
	public Map<String, Object> getReportInfo(Long reportId) throws BusinessException {
		return null;
	}

	@Override
	public String saveReportInfo(Map<String, String> dataMap) throws BusinessException {
		return null;
	}

	@Override
	public Map<String, Object> getBindInfo(Long bindId) throws BusinessException {
		return null;
	}

	@Override
	public String saveBindInfo(Map<String, String> dataMap) throws BusinessException {
		return null;
	}

	@Override
	public Map<String, Object> getTriggerInfo(Long triggerId) throws BusinessException {
		return null;
	}

	@Override
	public String saveTriggerInfo(Map<String, String> dataMap) throws BusinessException {
		return null;
	}

	@Override
	public String saveAllFormSet(Map<String, String> dataMap) throws BusinessException {
		return null;
	}

	public void setFormFieldDesignManager(FormFieldDesignManager formFieldDesignManager) {
		this.formFieldDesignManager = formFieldDesignManager;
	}
}
