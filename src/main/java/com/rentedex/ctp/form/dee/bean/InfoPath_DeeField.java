/*
 * Describes one data field: its name, display text, type, length, checked state, link to a form
 * field, order, primary and master flags, and its table's name and display text. loadFromXml reads
 * these from a field element's attributes, and getXmlString writes a TaskField element. The
 * written set is smaller than the read set: value, isPrimary, tableName and tableDisplay are never
 * written, so a field saved and reloaded comes back with isPrimary false. clone returns a
 * field-by-field copy.
 */
package com.rentedex.ctp.form.dee.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.util.FormCharset;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Element;

public class InfoPath_DeeField implements IXmlObject, Cloneable {
	
	/**
	 * One FormCharset instance, fetched once when the class loads, converts every attribute value
	 * read in loadFromXml.
	 */
	private static FormCharset formCharset = FormCharset.getInstance();
	private String name;

	private String display;

	private String fieldtype;

	private String fieldlength;

	private String checked;
	
	/**
	 * Defaults to true and keeps that value unless the XML supplies a usable isMasterField value.
	 */
	private String ismaster="true";
	
	private String value;
	
	/**
	 * Empty by default, so a field that was never loaded passes an empty string rather than null
	 * to Java2XMLStr.
	 */
	private String toRelFormField = "";

	private String orderNo;
	
	private String isPrimary;
	
	private String tableName;
	
	private String tableDisplay;
	

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableDisplay() {
		return tableDisplay;
	}

	public void setTableDisplay(String tableDisplay) {
		this.tableDisplay = tableDisplay;
	}

	public String getIsPrimary() {
		return isPrimary;
	}

	public void setIsPrimary(String isPrimary) {
		this.isPrimary = isPrimary;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getFieldtype() {
		return fieldtype;
	}

	public void setFieldtype(String fieldtype) {
		this.fieldtype = fieldtype;
	}

	public String getFieldlength() {
		return fieldlength;
	}

	public void setFieldlength(String fieldlength) {
		this.fieldlength = fieldlength;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getToRelFormField() {
		return toRelFormField;
	}

	public void setToRelFormField(String toRelFormField) {
		this.toRelFormField = toRelFormField;
	}

	public String getIsmaster() {
		return ismaster;
	}

	public void setIsmaster(String ismaster) {
		this.ismaster = ismaster;
	}

	/**
	 * A null element throws BusinessException with the message key shown. Each absent attribute
	 * leaves its field unchanged, except orderNo and is_primary, which reset to 0 and false.
	 */
	public void loadFromXml(Element aelement) throws BusinessException {
		Attribute fattrib;
		

		if (aelement == null)
			throw new BusinessException("DataDefine.NotsendInputNode");

		// 节点属性
		// <field name= "cc_demand_name" display= "申请单id" fieldtype= "1" fieldlength= "100" />
		
		fattrib = aelement.attribute("name");
		if (fattrib != null)name = formCharset.selfXML2JDK(fattrib.getValue());
				
		fattrib = aelement.attribute("display");
		if (fattrib != null)display = formCharset.selfXML2JDK(fattrib.getValue());
		
		fattrib = aelement.attribute("fieldtype");
		if (fattrib != null)fieldtype = formCharset.selfXML2JDK(fattrib.getValue());
		
		fattrib = aelement.attribute("fieldlength");
		if (fattrib != null)fieldlength = formCharset.selfXML2JDK(fattrib.getValue());
		
		fattrib = aelement.attribute("checked");
		if (fattrib != null)checked = formCharset.selfXML2JDK(fattrib.getValue());
		
		fattrib = aelement.attribute("toRelFormField");
		if (fattrib != null)toRelFormField = formCharset.selfXML2JDK(fattrib.getValue());
		
		fattrib = aelement.attribute("isMasterField");
		// A blank value or the literal text null is ignored, so ismaster keeps its previous value,
		// which is true on a new object.
		if (fattrib != null&&StringUtils.isNotBlank(fattrib.getValue())&&!"null".equals(fattrib.getValue())){
			ismaster = formCharset.selfXML2JDK(fattrib.getValue());
		}
		
		fattrib = aelement.attribute("orderNo");
		if (fattrib != null)orderNo = formCharset.selfXML2JDK(fattrib.getValue()!=null?fattrib.getValue():"0");
		else orderNo="0";
		
		fattrib = aelement.attribute("is_primary");
		if (fattrib != null)isPrimary = formCharset.selfXML2JDK(fattrib.getValue()!=null?fattrib.getValue():"false");
		else isPrimary="false";
		
	}

	/**
	 * The fully qualified StringUtils is the project's form utility, not the commons-lang class
	 * imported above. The tag comes after an indent of aSpace+16, and each attribute is preceded
	 * by another StringUtils.space(aSpace) and one space. orderNo is written without Java2XMLStr,
	 * and ismaster is written under isMasterField, the name loadFromXml reads.
	 */
	public String getXmlString(int aSpace) throws BusinessException {
		StringBuilder sqlsb = new StringBuilder();

		// == 输出节点属性
		sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace + 16) + "<TaskField ");

		sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace) + " name=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(name) + "\"");

		sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace)
				+ " display=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(display) + "\"");
		
		sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace)
				+ " fieldtype=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(fieldtype) + "\"");
		
		sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace)
				+ " fieldlength=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(fieldlength) + "\"");
		
		sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace)
				+ " toRelFormField=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(toRelFormField) + "\"");
		
		sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace)
				+ " checked=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(checked) + "\"");
		
		sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace)
				+ " orderNo=\"" + orderNo + "\"");
		
		sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace)
				+ " isMasterField=\"" + com.rentedex.ctp.form.util.StringUtils.Java2XMLStr(ismaster) + "\"");
		
		sqlsb.append(com.rentedex.ctp.form.util.StringUtils.space(aSpace)
				+ " />   \r\n");
		
		return sqlsb.toString();
	}
	

	/**
	 * With no superclass other than Object and with Cloneable implemented, super.clone() copies
	 * every field. All fields are strings, so the copy cannot change through the original. The
	 * narrowed return type saves callers a cast, and being protected it can be called only from
	 * this package and from subclasses.
	 */
	@Override
	protected InfoPath_DeeField clone() throws CloneNotSupportedException {
		return (InfoPath_DeeField) super.clone();
	}
}
