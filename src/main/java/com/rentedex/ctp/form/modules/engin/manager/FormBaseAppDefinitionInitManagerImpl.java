package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;

/**
 * 表单应用（查询、统计、触发、绑定）定义初始化基类：空的钩子，子类只覆盖需要的方法。
 */
public class FormBaseAppDefinitionInitManagerImpl implements FormAppDefinitionInitManager, FormResourceInitManager {

	@Override
	public void initDefinitionAttr(FormBean formBean, FormDefinition formDefinition) throws BusinessException {
	}

	@Override
	public void fixDefinitionAttr(FormBean formBean, FormDefinition formDefinition) throws BusinessException {
	}

	@Override
	public Integer getSort() {
		return 0;
	}

	@Override
	public boolean canUse() {
		return true;
	}

	@Override
	public boolean canUse4FormType(Enums.FormType formType) {
		return true;
	}

	@Override
	public String getSourceType() {
		return null;
	}

	@Override
	public void initResource(FormBean formBean, FormResource formResource) throws BusinessException {
	}

	@Override
	public void fixResourceList(FormBean formBean, List<FormResource> formResourceList) throws BusinessException {
	}
}
