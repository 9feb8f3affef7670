/*
 * Numbers the kinds of form query with int codes 0 to 6; getKey and key return the same code. The
 * int overload of valueOf scans the constants and returns null for a code with no constant, so 6
 * gives unFlowExport and 7 gives null.
 */
package com.rentedex.cap4.form.bean;

public enum FormQueryTypeEnum {
	/*****
	 * 普通查询：0
	 * 信息管理查询：1
	 * 表单查询：2
	 * 流程相关表单查询 ：3
	 * 通用关联表单查询 ：4
	 * 校验权限普通查询 ：5
	 */
	baseManageQuery(0),
	infoManageQuery(1),
	formQuery(2),
	flowRelationQuery(3),
	relationFormQuery(4),
	unFlowCheckRight(5),
	unFlowExport(6);
	private int key;
	FormQueryTypeEnum(int key){
		this.key=key;
	}
	public int getKey() {
		return key;
	}

	public int key(){
		return this.key;
	}

	    /**
     * 根据整数值返回对应的枚举常量
     *
     * @param key   int 枚举值
     * @return FormQueryTypeEnum，返回NULL说明在该枚举中没有找到
     */
    public static FormQueryTypeEnum valueOf(int key) {
    	FormQueryTypeEnum[] enums = FormQueryTypeEnum.values();

    	if (enums != null) {
    		for (FormQueryTypeEnum enum1 : enums) {
    			if (enum1.key() == key) {
    				return enum1;
    			}
    		}
    	}

    	return null;
    }

}
