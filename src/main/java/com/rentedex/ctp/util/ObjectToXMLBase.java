/*
 * Gives subclasses a toXML method that serializes the object itself through
 * ObjectToXMLUtil.bean2XMLString and returns the text.
 */
package com.rentedex.ctp.util;

/**
 * 该类为获取XML时“接口数据规范实体类”提供了一个通用的方法
 *
 *         <表达式>:所有“接口数据实体类”对象获取XML字符串时使用的工具类<br/>
 *         <表达式结果>: 要转换或要获取的XML结果<br/>
 *
 */
public abstract class ObjectToXMLBase {

	/**
	 * 生成该实体类的XML<br/>
	 */
	public String toXML() {
		StringBuilder xmlResult = ObjectToXMLUtil.bean2XMLString(this);
		return xmlResult.toString();
	}
}
