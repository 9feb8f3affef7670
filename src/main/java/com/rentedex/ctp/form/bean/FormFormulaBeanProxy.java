/*
 * Wraps a FormFormulaBean and forwards writes to it, so the formula can be filled through a
 * BasePO-typed object; the id is kept on both objects.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

import java.util.List;
import java.util.Map;

public class FormFormulaBeanProxy extends BasePO {
	
	private static final long serialVersionUID = 1L;
	private FormFormulaBean formFormulaBean;

	
	public FormFormulaBeanProxy(FormFormulaBean formFormulaBeanProxy) {
		this.formFormulaBean = formFormulaBeanProxy;
	}

	/**
	 * Writes the id to the proxy's own BasePO state and to the wrapped bean, keeping the two in
	 * step; the wrapped bean must be non-null.
	 */
	@Override
	public void setId(Long id) {
        super.setId(id);
        this.formFormulaBean.setId(id);
    }
	
	public void setFormulaDescription(String formulaDescription){
		this.formFormulaBean.setFormulaDescription(formulaDescription);
	}
	
	public void setFormulaBeanList(List<FormFormulaBean.FormulaBaseBean> formulaBeanList){
		this.formFormulaBean.setFormulaBeanList(formulaBeanList);
	}
	
	public void setFormulaId(Long formulaId){
		this.formFormulaBean.setFormulaId(formulaId);
	}
	
	public void setFormBeanMap(Map<String,FormBean> formBeanMap){
		this.formFormulaBean.setFormBeanMap(formBeanMap);
	}


	public FormFormulaBean getFormFormulaBean() {
		return formFormulaBean;
	}


	/**
	 * Swaps the wrapped bean; the proxy's id is not copied to the new bean, so call setId again if
	 * the two must match.
	 */
	public void setFormFormulaBean(FormFormulaBean formFormulaBean) {
		this.formFormulaBean = formFormulaBean;
	}

}
