package com.rentedex.ctp.form.dee.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.Serializable;

import org.dom4j.Element;

/**
 * @描述 xml序列化接口<P></P>
 */
public interface IXmlObject extends Serializable {

	/**
	 * 从xml对象加载数据
	 * @param aelement
	 * @throws BusinessException 
	 */
	void loadFromXml(Element aelement) throws BusinessException;
}
