package com.rentedex.ctp.form.modules.engin.formula.base;

/**
 * Gives a component's key and its display name.
 */
public interface ExpressionComponentType {
	/**
	 * 组件项值
	 * @return
	 */
	public String getKey() ;
	
	/**
	 * 组件名称
	 * @return
	 */
	public String getName() ;
}
