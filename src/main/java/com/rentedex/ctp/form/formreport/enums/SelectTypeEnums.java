/*
 * Three selection modes keyed 1 to 3, exposed through EnumsCode with the label as text and the key
 * as a string value, so selectSingle yields "2".
 */
package com.rentedex.ctp.form.formreport.enums;

import com.rentedex.ctp.common.code.EnumsCode;

public enum SelectTypeEnums implements EnumsCode{
	selectAll(1,"全选"),
	selectSingle(2,"单选"),
	selectNothing(3,"全不选");
	
	private int key;
	
	private String typeStr;
	
	private SelectTypeEnums(int key,String typeStr){
		this.key = key;
		this.typeStr = typeStr;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getTypeStr() {
		return typeStr;
	}

	public void setTypeStr(String typeStr) {
		this.typeStr = typeStr;
	}

	@Override
	public String getText() {
		return typeStr;
	}

	@Override
	public String getValue() {
		return String.valueOf(key);
	}
}
