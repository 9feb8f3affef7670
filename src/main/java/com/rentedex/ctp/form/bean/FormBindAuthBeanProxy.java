/*
 * Wraps a FormBindAuthBean supplied by the caller and forwards each setter to it, including its
 * name, form and creator ids, timestamps, the field, ordering and auth lists, the formula, the
 * bind and the module auth list. Only setId also writes the proxy's own inherited id, which keeps
 * the proxy's id and the wrapped bean's id equal.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.po.FormModuleAuth;

import java.util.List;

public class FormBindAuthBeanProxy extends BasePO {
	
	private static final long serialVersionUID = 1L;
	
	private FormBindAuthBean formBindAuthBean;
	
	/**
	 * The bean must not be null, because setId and every other setter dereference it.
	 */
	public FormBindAuthBeanProxy(FormBindAuthBean formBindAuthBean) {
		this.formBindAuthBean = formBindAuthBean;
	}
	
	/**
	 * Sets the id in both places, so code that reads the proxy's id and code that reads the
	 * wrapped bean's id see the same value.
	 */
	public void setId(Long id) {
		super.setId(id);
		this.formBindAuthBean.setId(id);
	}
	
	public void setName(String name) {
		this.formBindAuthBean.setName(name);
	}
	
	public void setFormId(long formId) {
		this.formBindAuthBean.setFormId(formId);
	}
	
	public void setCreator(long creator) {
		this.formBindAuthBean.setCreator(creator);
	}

	public void setModifyTime(String modifyTime) {
		this.formBindAuthBean.setModifyTime(modifyTime);
	}
	
	public void setCreateTime(String createTime) {
		this.formBindAuthBean.setCreateTime(createTime);
	}
	
	public void setShowFieldList(List<SimpleObjectBean> showFieldList) {
		this.formBindAuthBean.setShowFieldList(showFieldList);
	}
	
	public void setOrderByList(List<SimpleObjectBean> orderByList) {
		this.formBindAuthBean.setOrderByList(orderByList);
	}

	public void setSearchFieldList(List<SimpleObjectBean> searchFieldList) {
		this.formBindAuthBean.setSearchFieldList(searchFieldList);
	}
	
	public void setAuthList(List<SimpleObjectBean> authList) {
		this.formBindAuthBean.setAuthList(authList);
	}
	
	public void setFormFormulaBean(FormFormulaBean formFormulaBean) {
		this.formBindAuthBean.setFormFormulaBean(formFormulaBean);
	}
	
	public void setFormBindBean(FormBindBean formBindBean) {
		this.formBindAuthBean.setFormBindBean(formBindBean);
	}

	public void setModuleAuthList(List<FormModuleAuth> moduleAuthList) {
		this.formBindAuthBean.setModuleAuthList(moduleAuthList);
	}

	public FormBindAuthBean getFormBindAuthBean() {
		return formBindAuthBean;
	}

	/**
	 * Changes which bean later setters forward to; the proxy's id is not copied to the new bean,
	 * so the two ids can differ until setId is called again.
	 */
	public void setFormBindAuthBean(FormBindAuthBean formBindAuthBean) {
		this.formBindAuthBean = formBindAuthBean;
	}

}
