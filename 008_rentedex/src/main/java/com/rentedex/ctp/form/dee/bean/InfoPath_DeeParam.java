/*
 * Holds one task parameter read from a TaskParam element and writes it back in the same form.
 * loadFromXml requires name and value, and defaults display to the name and realValue to the
 * value. getXmlString emits the four values as escaped attributes of a self-closing TaskParam
 * element.
 */
package com.rentedex.ctp.form.dee.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;
import com.rentedex.ctp.form.util.StringUtils;

import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 说明：任务参数类，对应TaskParam元素
 */

public class InfoPath_DeeParam implements IXmlObject {
	private static FormCharset formCharset    = FormCharset.getInstance();
	private String    name;
	private String    value;
	private String    display;
	private String    realValue;
	
	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}
	
	public String getValue () {
		return value;
	}

	public void setValue (String value) {
		this.value = value;
	}
	
	public String getDisplay () {
		return display;
	}

	public void setDisplay (String display) {
		this.display = display;
	}
	
	public String getRealValue () {
		return realValue;
	}

	public void setRealValue (String realValue) {
		this.realValue = realValue;
	}
	
	@Override
	public void loadFromXml(Element aelement) throws BusinessException {

		if (aelement == null) {
			throw new BusinessException("没有元素");
		}

		//取参数名
		Attribute fattrib =  aelement.attribute("name");
		// A missing name or value stops the load with a BusinessException. Name is assigned before
		// value is checked, so a failed load on a reused object can leave a new name beside the
		// old value.
		if (fattrib != null) {
			name = formCharset.selfXML2JDK(fattrib.getValue());	
		} else {
			throw new BusinessException("没有参数名");
		}
		
		//取值
		fattrib =  aelement.attribute("value");
		if (fattrib != null) {
			value  = formCharset.selfXML2JDK(fattrib.getValue());	
		} else {
			throw new BusinessException("没有属性值");
		}

		//显示名
		fattrib =  aelement.attribute("display");
		// Falls back to the already decoded name, which is why name is read first; realValue below
		// copies value in the same way.
		if (fattrib == null) {
			display = name;	
		} else {
			display  = formCharset.selfXML2JDK(fattrib.getValue());
		} 
		
		//实际值
		fattrib =  aelement.attribute("realValue");
		if (fattrib == null) {
			realValue = value;	
		} else {
			realValue  = formCharset.selfXML2JDK(fattrib.getValue());
		} 
	}
	
	private static String escapeXmlAttr(String s) {
		if (s == null) {
			return null;
		}
		// The & is replaced first so that entities produced by the later replacements are not
		// escaped again: a<b becomes a&lt;b, not a&amp;lt;b. A null input stays null, and the
		// concatenation in getXmlString then writes the text null.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * 生成TaskParam元素的XML字符串
	 */
	public String getXmlString(int aSpace) throws BusinessException {
		StringBuffer sqlsb = new StringBuffer();

		// The tag is prefixed with space(aSpace + 16), and each attribute is prefixed with
		// space(aSpace).
		sqlsb.append(StringUtils.space(aSpace + 16) + "<TaskParam ");

		sqlsb.append(StringUtils.space(aSpace) + " name=\"" + escapeXmlAttr(name) + "\"");      
		sqlsb.append(StringUtils.space(aSpace) + " value=\"" + escapeXmlAttr(value) + "\"");      
		sqlsb.append(StringUtils.space(aSpace) + " display=\"" + escapeXmlAttr(display) + "\"");        
		sqlsb.append(StringUtils.space(aSpace) + " realValue=\"" + escapeXmlAttr(realValue) + "\"");        
		sqlsb.append(StringUtils.space(aSpace) + " /> \r\n");        
	
		return sqlsb.toString();
	} 
	
}
