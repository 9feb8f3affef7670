/*
 * Wraps a FormTableBean and forwards table setters and field add and remove calls to it; setId
 * keeps the id on both objects.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Map;

public class FormTableBeanProxy extends BasePO {
	
	private static final long serialVersionUID = 1L;
	private FormTableBean formTableBean;

	public FormTableBeanProxy(FormTableBean formTableBeanProxy) {
		this.formTableBean = formTableBeanProxy;
	}

	/**
	 * Writes the id both to this proxy and to the wrapped table bean.
	 */
	@Override
	public void setId(Long id) {
        super.setId(id);
        this.formTableBean.setId(id);
    }
	
	/**
	 * Field membership lives in the wrapped table, so adding or removing a field here changes that
	 * bean directly.
	 */
	public void addFormField(FormFieldBean formFieldBean) {
		this.formTableBean.addFormField(formFieldBean);
	}
	
	public void delFormField(FormFieldBean formFieldBean) {
		this.formTableBean.delFormField(formFieldBean);
	}
	
	public void setTableName(String tableName){
		this.formTableBean.setTableName(tableName);
	}
	
	public void setDisplay(String display){
		this.formTableBean.setDisplay(display);
	}
	
	public void setTableType(String tableType){
		this.formTableBean.setTableType(tableType);
	}
	
	public void setOwnerTable(String ownerTable){
		this.formTableBean.setOwnerTable(ownerTable);
	}
	
	public void setOwnerField(String ownerField){
		this.formTableBean.setOwnerField(ownerField);
	}
	
	public void setFormId(Long formId){
		this.formTableBean.setFormId(formId);
	}
	
	/**
	 * Each map is handed over as given; this proxy does not check it against the other map or
	 * against the field list.
	 */
	public void setFieldMap4Display(Map<String,FormFieldBean> fieldMap4Display){
		this.formTableBean.setFieldMap4Display(fieldMap4Display);
	}
	
	public void setFieldMap4Name(Map<String,FormFieldBean> fieldMap4Name){
		this.formTableBean.setFieldMap4Name(fieldMap4Name);
	}

	public FormTableBean getFormTableBean() {
		return formTableBean;
	}

	/**
	 * Replaces the wrapped table without copying the proxy's id onto it.
	 */
	public void setFormTableBean(FormTableBean formTableBean) {
		this.formTableBean = formTableBean;
	}

}
