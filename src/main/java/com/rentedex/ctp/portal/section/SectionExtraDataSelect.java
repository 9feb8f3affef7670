package com.rentedex.ctp.portal.section;

/**
 * One select option. key names the property, value is stored for it and subject is the shown text.
 */
public interface SectionExtraDataSelect {

	/**
	 * 此选项对应的属性key值.
	 * @return
	 */
	public String getKey();
	
	/**
	 * 设置属性key值.
	 * @param key
	 */
	public void setKey(String key);
	
	/**
	 * 此选项对应的属性value值.
	 * @return
	 */
	public String getValue();
	
	/**
	 * 设置属性value值.
	 * @param value
	 */
	public void setValue(String value);
	
	/**
	 * 此选项显示值.
	 * @return
	 */
	public String getSubject();
	
	/**
	 * 设置此选项显示值.
	 * @param subject
	 */
	public void setSubject(String subject);
	
}
