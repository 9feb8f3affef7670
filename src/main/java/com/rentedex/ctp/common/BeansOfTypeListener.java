/*
 * Callback that AppContext.clearBeansOfType calls with the class whose cached beans were dropped.
 */
package com.rentedex.ctp.common;

/*
 * 某类型bean缓存被清除时的监听器
 */
public interface BeansOfTypeListener {
	void onChange(Class clazz);
}
