/*
 * Carries the two table names of a relation, two lists of string maps for field names and field
 * display texts, and formula beans keyed by string, all through plain getters and setters. The
 * clone method copies the two names and gives the copy the same collection objects as the
 * original.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主从表关联关系配置类。
 */
public class SubRelationBean extends BasePO {
	
	private String fromTable;
	private String toTable;
	/**
	 * The three collections start empty, so the getters return empty collections rather than null
	 * until a setter replaces them.
	 */
	private List<Map<String,String>> fieldNameList =new ArrayList<Map<String,String>>();
	private List<Map<String,String>> fieldDisplayList =new ArrayList<Map<String,String>>();
	private Map<String,FormFormulaBean> formulaMap = new HashMap<String,FormFormulaBean>();
	
	public String getFromTable() {
		return fromTable;
	}
	public void setFromTable(String fromTable) {
		this.fromTable = fromTable;
	}
	public String getToTable() {
		return toTable;
	}
	public void setToTable(String toTable) {
		this.toTable = toTable;
	}
	public List<Map<String, String>> getFieldNameList() {
		return fieldNameList;
	}
	public void setFieldNameList(List<Map<String, String>> fieldNameList) {
		this.fieldNameList = fieldNameList;
	}
	public List<Map<String, String>> getFieldDisplayList() {
		return fieldDisplayList;
	}
	public void setFieldDisplayList(List<Map<String, String>> fieldDisplayList) {
		this.fieldDisplayList = fieldDisplayList;
	}
	public Map<String, FormFormulaBean> getFormulaMap() {
		return formulaMap;
	}
	public void setFormulaMap(Map<String, FormFormulaBean> formulaMap) {
		this.formulaMap = formulaMap;
	}

	/**
	 * @param formBean
	 * @return
	 * @throws CloneNotSupportedException
	 */
	public Object clone(FormBean formBean) throws CloneNotSupportedException {	
		// The copy refers to the same lists and formula map as this bean, so a field or formula
		// added through either bean shows in both. Build new collections before editing a clone on
		// its own.
		SubRelationBean relationBean = (SubRelationBean) super.clone();		
		relationBean.setFromTable(this.fromTable);
		relationBean.setToTable(this.toTable);
		relationBean.setFieldNameList(this.fieldNameList);
		relationBean.setFieldDisplayList(this.fieldDisplayList);
		relationBean.setFormulaMap(this.formulaMap);	
		return relationBean;
	}
}
