/*
 * Holds one column definition of a form table and moves it between XML and its fields. loadFromXml
 * copies each recognised attribute of the element, passed through formCharset.selfXML2JDK, into
 * the matching field. getXmlString writes the same fields back as attributes of a self-closing
 * TaskField element, using the attribute names that loadFromXml reads. The value field takes part
 * in neither direction and is set only through its setter.
 */
package com.rentedex.ctp.form.dee.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;

/**
 * 说明：InfoPath表单列定义类
 */

public class InfoPath_DeeField implements IXmlObject {
	private static FormCharset formCharset    = FormCharset.getInstance();
	private String    name;          // 字段名称
	private String    display;       // 字段显示名称
	private String    fieldtype;     // 字段数据类型
	private String    fieldlength;   // 字段长度
	private String    checked;       //是否选中
	/**
	 * Defaults to the string "true" and keeps it unless the XML supplies a non-blank isMasterField
	 * other than the literal "null".
	 */
	private String    ismaster        = "true"; //是否主表采集指标
	/**
	 * Defaults to empty, so getXmlString writes toRelFormField="" when the attribute was never
	 * loaded.
	 */
	private String toRelFormField= "";
	private String    value; 

	public String getName () {
		return name;
	}

	public void setName (String name) {
		this.name = name;
	}
  	
	public String getDisplay () {
		return display;
	}

	public void setDisplay (String display) {
		this.display = display;
	} 
	
	public String getFieldtype () {
		return fieldtype;
	}

	public void setFieldtype (String fieldtype) {
		this.fieldtype = fieldtype;
	}  
  
	
	public String getFieldlength () {
		return fieldlength;
	}

	public void setFieldlength (String fieldlength) {
		this.fieldlength = fieldlength;
	} 
	
	public String getChecked () {
		return checked;
	}

	public void setChecked (String checked) {
		this.checked = checked;
	}
	
	public String getValue () {
		return value;
	}

	public void setValue (String value) {
		this.value = value;
	}
	
	public String getToRelFormField () {
		return toRelFormField;
	}

	public void setToRelFormField (String toRelFormField) {
		this.toRelFormField = toRelFormField;
	}
	
	public String getIsmaster () {
		return ismaster;
	}

	public void setIsmaster (String ismaster) {
		this.ismaster = ismaster;
	}

	/**
	 * 从XML元素装载字段定义
	 */
	@Override
	public void loadFromXml(Element aelement) throws BusinessException {

		// A null element is rejected with a BusinessException carrying the key
		// DataDefine.NotsendInputNode before any field is touched.
		if (aelement == null) {
			throw new BusinessException("DataDefine.NotsendInputNode");
		}

		//字段名称
		Attribute fattrib =  aelement.attribute("name");
		// An absent attribute leaves its field as it was (null, or the default above), so loading
		// onto a used object can keep values from an earlier load.
		if (fattrib != null) {
			name = formCharset.selfXML2JDK(fattrib.getValue());	
		} 
		
		//显示名称
		fattrib =  aelement.attribute("display");
		if (fattrib != null) {
			display = formCharset.selfXML2JDK(fattrib.getValue());	
		} 
		
		//字段数据类型
		fattrib =  aelement.attribute("fieldtype");
		if (fattrib != null) {
			fieldtype = formCharset.selfXML2JDK(fattrib.getValue());	
		} 
		
		//字段长度
		fattrib =  aelement.attribute("fieldlength");
		if (fattrib != null) {
			fieldlength = formCharset.selfXML2JDK(fattrib.getValue());	
		} 	
		
		//是否选中
		fattrib =  aelement.attribute("checked");
		if (fattrib != null) {
			checked = formCharset.selfXML2JDK(fattrib.getValue());	
		} 	
		
		//关联列
		fattrib =  aelement.attribute("toRelFormField");
		if (fattrib != null) {
			toRelFormField = formCharset.selfXML2JDK(fattrib.getValue());	
		}
		
		//是否主表采集指标
		fattrib =  aelement.attribute("isMasterField");
		// A blank value and the text "null" both count as absent: isMasterField="null" keeps
		// "true", while isMasterField="false" stores "false".
		if (fattrib != null && StringUtils.isNotBlank(fattrib.getValue()) && !"null".equals(fattrib.getValue())) {
			ismaster = formCharset.selfXML2JDK(fattrib.getValue());	
		} 
		
	}

	/**
	 * 生成TaskField元素的XML字符串
	 */
	public String getXmlString(int aSpace) throws BusinessException{
	  StringBuffer sqlsb = new StringBuffer();
	       
	  // The opening tag is prefixed with space(aSpace + 16), and each attribute below is prefixed
	  // with space(aSpace) plus the blank inside its own literal.
	  sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace + 16) + "<TaskField ");

	  // Values are XML-escaped before concatenation, and a null field is written as null.
	  sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace) + " name=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(name) + "\"");  
	  sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace) + " display=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(display) + "\"");  
	  sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace) + " fieldtype=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(fieldtype) + "\"");  
	  sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace) + " fieldlength=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(fieldlength) + "\"");  
	  sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace) + " toRelFormField=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(toRelFormField) + "\"");  
	  sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace) + " checked=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(checked) + "\"");  
	  sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace) + " isMasterField=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(ismaster) + "\"");
	  
	  // Closes the element itself and ends with CRLF, so each field becomes one line of the
	  // output.
	  sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace) + " />   \r\n");  
		  
	  return sqlsb.toString();
	}

}
