/*
 * Lists the query-design query types, each tied to a fixed int key from 0 to 4 that valueOf(int)
 * maps back to the constant.
 */
package com.rentedex.ctp.form.bean;

/**
 * 查询设计-查询类型
 *
 */
public  enum FormQueryTypeEnum {
	/**
	 * 基本管理查询
	 */
	baseManageQuery(0),
	/**
	 * 基本信息查询
	 */
	infoManageQuery(1),
	/**
	 * 集合、表单查询
	 */
	formQuery(2),
	/**
	 * 流程关联查询
	 */
	flowRelationQuery(3),
	/**
	 * 表单关联查询
	 */
	relationFormQuery(4);
	
	private int key;

	FormQueryTypeEnum(int key) {
		this.key = key;
	}
	/**
	 * 获得索引值
	 * @return
	 */
	public int getKey() {
		return key;
	}
	/**
	 * 获得索引值
	 * @return
	 */
	public int key() {
		return key;
	}
	
	/**
	 * 根据索引获取枚举
	 * @param key
	 */
	public static FormQueryTypeEnum valueOf(int key) {
		// Scans the constants in declaration order and returns the first one with a matching key,
		// so valueOf(2) gives formQuery; a key outside 0 to 4 gives null rather than an exception.
		FormQueryTypeEnum[] array = FormQueryTypeEnum.values();
		if(array!=null){
			for (FormQueryTypeEnum Est : array) {
				if (Est.key() == key) {
					return Est;
				}
			}
			return null;
		}else{
			return null;
		}
		
	}
	
}
