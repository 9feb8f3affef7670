package com.rentedex.ctp.portal.section;

/**
 * One radio option in a section's extra data. name ties it to a section property, value is the
 * submitted value and subject is the shown text.
 */
public interface SectionExtraDataRadio {

	/**
	 * 单选按钮name值 对应属性sectionProperty中的Name
	 * @return
	 */
	public String getName();
	
	/**
	 * 设置属性名称.
	 * @param name
	 */
	public void setName(String name);
	
	/**
	 * 单选按钮value值.
	 * @return
	 */
	public String getValue();
	
	/**
	 * 设置属性值.
	 * @param value
	 */
	public void setValue(String value);
	
	/**
	 * 单选按钮subject值.
	 * @return
	 */
	public String getSubject();
	
	/**
	 * 设置属性显示名称.
	 * @param subject
	 */
	public void setSubject(String subject);
}
