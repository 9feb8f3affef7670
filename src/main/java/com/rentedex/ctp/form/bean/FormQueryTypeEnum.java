/*
 * Maps query kinds to fixed integer keys 0 to 5; getKey and key return the same value.
 */
package com.rentedex.ctp.form.bean;

public enum FormQueryTypeEnum {
	baseManageQuery(0),//基本查询
	infoManageQuery(1),//信息管理查询
	formQuery(2),//表单查询
	flowRelationQuery(3),//流程统计查询绑定表单查询
	relationFormQuery(4),//统计查询绑定表单查询
	unFlowCheckRight(5);//未启动子流程查询
	
	private int key;
	FormQueryTypeEnum(int key){
		this.key=key;
	}
	
	public int getKey(){
		return this.key;
	}
	public int key(){
		return this.key;
	}
	/**
	 * Scans values() in order; a key with no match, such as 6, yields null.
	 */
	public static FormQueryTypeEnum valueOf(int key) {
		FormQueryTypeEnum[] enums = FormQueryTypeEnum.values();
		if(enums!=null){
			for(FormQueryTypeEnum enum1:enums){
				if(enum1.key()==key)
					return enum1;
			}
		}
		return null;
	}

}
