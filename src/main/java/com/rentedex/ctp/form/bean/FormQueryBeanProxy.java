/*
 * Forwards setters and the formula-list operations to a wrapped FormQueryBean, so code that works
 * on BasePO objects can fill a query definition. Apart from the two accessors for the wrapped
 * bean, every method delegates straight to it, and only setId also keeps a value on the proxy.
 * Each forwarding call dereferences the wrapped bean, so a bean must be set before any of them is
 * used.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.po.FormModuleAuth;

import java.util.List;

public class FormQueryBeanProxy extends BasePO {
	
	private static final long serialVersionUID = 1L;
	private FormQueryBean formQueryBean;

	public FormQueryBeanProxy(FormQueryBean formQueryBeanProxy) {
		this.formQueryBean = formQueryBeanProxy;
	}

	/**
	 * Writes the id both to this proxy and to the wrapped query bean.
	 */
	@Override
	public void setId(Long id) {
        super.setId(id);
        this.formQueryBean.setId(id);
    }
	
	/**
	 * Formula operations act on the wrapped bean's list; this proxy keeps no list of its own.
	 */
	public void addFormula(FormFormulaBean formula){
		this.formQueryBean.addFormula(formula);
	}
	
	public void clearFormulaList(){
		this.formQueryBean.clearFormulaList();
	}
	
	/**
	 * The state value is passed through unchanged, and FormQueryBean.clearFormula decides what it
	 * means.
	 */
	public void clearFormula(long state){
		this.formQueryBean.clearFormula(state);
	}
	
	public void setName(String name){
		this.formQueryBean.setName(name);
	}
	
	/**
	 * The parameter is a primitive long, so a null Long passed by a caller is unboxed and throws
	 * before the call reaches the wrapped bean.
	 */
	public void setFormId(long formId){
		this.formQueryBean.setFormId(formId);
	}
	
	
	public void setCreator(long creator){
		this.formQueryBean.setCreator(creator);
	}
	
	public void setModifyTime(String modifyTime){
		this.formQueryBean.setModifyTime(modifyTime);
	}
	
	public void setCreateTime(String createTime){
		this.formQueryBean.setCreateTime(createTime);
	}
	
	/**
	 * Hands a second FormQueryBean to the wrapped one; this does not replace the wrapped bean,
	 * which only setFormQueryBean does.
	 */
	public void setQueryBean(FormQueryBean queryBean){
		this.formQueryBean.setQueryBean(queryBean);
	}
	
	public void setShowFieldList(List<SimpleObjectBean> showFieldList){
		this.formQueryBean.setShowFieldList(showFieldList);
	}
	
	public void setOrderByList(List<SimpleObjectBean> orderByList){
		this.formQueryBean.setOrderByList(orderByList);
	}
	
	public void setSearchFieldList(List<SimpleObjectBean> searchFieldList){
		this.formQueryBean.setSearchFieldList(searchFieldList);
	}
	
	public void setShowsThrough(List<SimpleObjectBean> showsThrough) {
		this.formQueryBean.setShowsThrough(showsThrough);
	}
	
	public void setSystemCondition(FormFormulaBean systemCondition) {
		this.formQueryBean.setSystemCondition(systemCondition);
	}
	
	public void setUserCondition(FormFormulaBean userCondition){
		this.formQueryBean.setUserCondition(userCondition);
	}


	public void setModuleAuthList(List<FormModuleAuth> moduleAuthList) {
		this.formQueryBean.setModuleAuthList(moduleAuthList);
	}
	
	public void setFormBean(FormBean formBean) {
		this.formQueryBean.setFormBean(formBean);
	}
	
	
	public void setDescription(String description) {
		this.formQueryBean.setDescription(description);
	}

	public void setUserFieldList(List<FormUserFieldBean> userFieldList) {
		this.formQueryBean.setUserFieldList(userFieldList);
	}
	/**
	 * Forwards to the wrapped bean's separate edit-time setter, which is distinct from
	 * setUserFieldList.
	 */
	public void setUserFieldList4Edit(List<FormUserFieldBean> userFieldList) {
		this.formQueryBean.setUserFieldList4Edit(userFieldList);
	}
	
	public FormQueryBean getFormQueryBean() {
		return formQueryBean;
	}

	
	/**
	 * Replaces the wrapped bean without copying the proxy's id onto it.
	 */
	public void setFormQueryBean(FormQueryBean formQueryBean) {
		this.formQueryBean = formQueryBean;
	}

}
