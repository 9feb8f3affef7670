/*
 * Describes a master table's layout for output. The superclass gets the table, its field list and
 * the view style; this class adds the form type, the form's id, a template string with its type,
 * and sub table descriptions added one at a time through addChildren.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormViewStyleBean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FormMasterTableBeanRestVO extends FormTableBeanRestVO{

	private int formType;
	private String template; //展现模板
	/**
	 * Not set by the constructor, so it stays null until setTemplateType is called, as template
	 * does.
	 */
	private String templateType;
	/**
	 * Null until the first addChildren call, so getChildren can return null. The linked map keeps
	 * insertion order, and a repeated key replaces its entry in place.
	 */
	private Map<String, FormSubTableBeanRestVO> children; //子表的信息

	public FormMasterTableBeanRestVO(FormBean formBean, FormTableBean masterTable, List<FormFieldBean> masterFieldList, FormViewStyleBean viewStyleBean) {
		super(masterTable, masterFieldList, viewStyleBean);
		this.setFormType(formBean.getFormType());
		// The id comes from the form, not from the master table.
		this.setId(formBean.getId());
	}
	
	
	public void addChildren(String key, FormSubTableBeanRestVO restVO) {
		if(children == null) {
			children = new LinkedHashMap<String, FormSubTableBeanRestVO>();
		}
		children.put(key, restVO);
	}

	public Map<String, FormSubTableBeanRestVO> getChildren() {
		return children;
	}
	
	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public int getFormType() {
		return formType;
	}


	public void setFormType(int formType) {
		this.formType = formType;
	}


	public String getTemplateType() {
		return templateType;
	}


	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}
}
