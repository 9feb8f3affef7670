/*
 * Carries the display name, value key, type strings and owning table of one form field or one
 * system variable. It is built either from a FormFieldBean or from a FormulaEnums.SystemDataField.
 * The ComponentLeft2Right implementations return lists of these objects; the portal variant
 * matches them on value and then overwrites name with a label taken from its show-field list.
 */
package com.rentedex.ctp.form.modules.component;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.util.Enums;

public class Left2RightVO  extends BasePO{

	private String name;
	private String value;
	private String fieldType;
	private String inputType;
	private String formatType;
	private String ownerTable;
	/**
	 * Starts true, and neither constructor changes it, so only setCanDelete can clear it.
	 */
	private boolean canDelete = true;     // 是否可以删除字段
	/**
	 * Defaults to "", and only the field-bean constructor replaces it, so system-variable entries
	 * keep "".
	 */
	private String subTableIndex="";
	
	public Left2RightVO(){
		
	}
	
	public String getSubTableIndex() {
		return subTableIndex;
	}

	public void setSubTableIndex(String subTableIndex) {
		this.subTableIndex = subTableIndex;
	}

	/**
	 * 构造基本的FormField数据
	 * @param fieldBean
	 * @param needTableName 是否需要组装表名前缀
	 */
	public Left2RightVO(FormFieldBean fieldBean,boolean needTableName){
    	// The name comes from the field's display text and the value from its internal name. When
    	// needTableName is true, the value is prefixed as ownerTable plus "." plus name; for
    	// example, table T and field F give "T.F".
    	this.setName(fieldBean.getDisplay());
    	String value = fieldBean.getName();
    	if(needTableName){
    		value = fieldBean.getOwnerTableName()+"."+value;
    	}
    	this.setValue(value);
        this.setFieldType(fieldBean.getFieldType());
        this.setInputType(fieldBean.getFinalInputType());
        this.setFormatType(fieldBean.getFormatType());
        this.setOwnerTable(fieldBean.getOwnerTableName());
        this.setSubTableIndex(String.valueOf(fieldBean.getOwnerTableIndex()));
	}
	
	/**
	 * 构造系统变量数据
	 * @param systemDataField
	 */
	public Left2RightVO(FormulaEnums.SystemDataField systemDataField,String masterTableName){
		// formatType is left unset here, and ownerTable receives the given master table name, so
		// isMasterField on these entries depends entirely on that name.
		this.setName(systemDataField.getText());
    	this.setValue(systemDataField.getKey());
    	this.setFieldType(systemDataField.getFieldType());
    	this.setInputType(systemDataField.getInputType());
    	this.setOwnerTable(masterTableName);
	}
	
	public boolean isMasterField(){
		// This is a substring test against the master table suffix. If ownerTable was never set,
		// as after the no-argument constructor, it throws NullPointerException.
		return this.ownerTable.contains(Enums.TableType.MASTER.getTableSufName());
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getFormatType() {
		return formatType;
	}

	public void setFormatType(String formatType) {
		this.formatType = formatType;
	}

	public String getOwnerTable() {
		return ownerTable;
	}

	public void setOwnerTable(String ownerTable) {
		this.ownerTable = ownerTable;
	}

	public boolean getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}
	
}
