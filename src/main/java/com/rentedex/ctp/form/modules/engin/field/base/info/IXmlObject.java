/*
 * The contract for objects that fill their own state from a dom4j XML element, raising
 * BusinessException on failure.
 */
package com.rentedex.ctp.form.modules.engin.field.base.info;

import com.rentedex.ctp.common.exceptions.BusinessException;

import org.dom4j.Element;

public interface IXmlObject {
	/**
	 * 从xml文件中载入数据
	 * @param e
	 */
	public void loadFromXml(Element e)throws BusinessException;
}
