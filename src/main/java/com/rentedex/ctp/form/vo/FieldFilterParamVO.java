/*
 * Carries the options for filtering a form's fields: the form and table beans, the accepted input
 * types, flags choosing which kinds of fields to keep, and field-permission data. It only holds
 * values and does no filtering itself. The constructors set the form, table, input types and the
 * first two flags. The serial-number flag, permission list, access type and access flag are set
 * only through setters. needCollectTable starts true unless the six-argument constructor or its
 * setter changes it.
 */
package com.rentedex.ctp.form.vo;

import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;

public class FieldFilterParamVO {

	/**
	 * formBean and tableBean are held by reference and stay null after the no-argument constructor
	 * until set.
	 */
	private FormBean formBean;
	private FormTableBean tableBean;

	/**
	 * Input type names used to select fields, stored as the given list reference.
	 */
	private List<String> inputTypes;
	/** save 输入类型的字段 **/
	private boolean saveInput;
	/** save 流程表单外的字段 **/
	private boolean saveFlow;
	/** save 流水号 **/
	private boolean saveSn;

	/** 明细行在获取字段权限前获取 原先的空的明细行权限 **/
	private List<FormAuthViewBean> auths;

	/** 字段权限节点 **/
	private Enums.FieldAccessType accessType;

	/** 是否需要根据字段的权限进行过滤 **/
	private boolean saveAccess;
	
	/** 是否需要根据字段筛选明细表 **/
	private boolean needCollectTable = true;

	/**
	 * 无参构造方法
	 */
	public FieldFilterParamVO() {
		// Every field keeps its Java default except needCollectTable, which is true.
		super();
	}

	/**
	 * 构造方法
	 * 
	 * @param formBean
	 * @param tableBean
	 * @param inputTypes
	 * @param saveInput
	 * @param saveFlow
	 */
	public FieldFilterParamVO(FormBean formBean, FormTableBean tableBean, List<String> inputTypes, boolean saveInput, boolean saveFlow) {
		super();
		this.formBean = formBean;
		this.tableBean = tableBean;
		this.inputTypes = inputTypes;
		this.saveInput = saveInput;
		this.saveFlow = saveFlow;
	}

	/**
	 * 构造方法
	 * 
	 * @param formBean
	 * @param tableBean
	 * @param inputTypes
	 * @param saveInput
	 * @param saveFlow
	 * @param needCollectTable
	 */
	public FieldFilterParamVO(FormBean formBean, FormTableBean tableBean, List<String> inputTypes, boolean saveInput, boolean saveFlow, boolean needCollectTable) {
		super();
		this.formBean = formBean;
		this.tableBean = tableBean;
		this.inputTypes = inputTypes;
		this.saveInput = saveInput;
		this.saveFlow = saveFlow;
		// Of the two constructors, only this one can set needCollectTable to false; the
		// five-argument one keeps it true.
		this.needCollectTable = needCollectTable;
	}

	public FormBean getFormBean() {
		return formBean;
	}

	public void setFormBean(FormBean formBean) {
		this.formBean = formBean;
	}

	public FormTableBean getTableBean() {
		return tableBean;
	}

	public void setTableBean(FormTableBean tableBean) {
		this.tableBean = tableBean;
	}

	public List<String> getInputTypes() {
		return inputTypes;
	}

	public void setInputTypes(List<String> inputTypes) {
		this.inputTypes = inputTypes;
	}

	public boolean isSaveInput() {
		return saveInput;
	}

	public void setSaveInput(boolean saveInput) {
		this.saveInput = saveInput;
	}

	public boolean isSaveFlow() {
		return saveFlow;
	}

	public void setSaveFlow(boolean saveFlow) {
		this.saveFlow = saveFlow;
	}

	public List<FormAuthViewBean> getAuths() {
		return auths;
	}

	public void setAuths(List<FormAuthViewBean> auths) {
		this.auths = auths;
	}

	public Enums.FieldAccessType getAccessType() {
		return accessType;
	}

	public void setAccessType(Enums.FieldAccessType accessType) {
		this.accessType = accessType;
	}

	public boolean isSaveSn() {
		return saveSn;
	}

	public void setSaveSn(boolean saveSn) {
		this.saveSn = saveSn;
	}

	public boolean isSaveAccess() {
		return saveAccess;
	}

	public void setSaveAccess(boolean saveAccess) {
		this.saveAccess = saveAccess;
	}

	public boolean isNeedCollectTable() {
		return needCollectTable;
	}

	public void setNeedCollectTable(boolean needCollectTable) {
		this.needCollectTable = needCollectTable;
	}

}
