/*
 * Declares a second-level option shown after a drop-down choice: its label and value, nested
 * SectionExtraDataSelect sub-options, a panel page URL, a selectable flag, a plugin id and a space
 * type, each exposed through a getter and setter pair.
 */
package com.rentedex.ctp.portal.section;

public interface SectionReferenceValueRangeExtraSelect {

	/**
	 * 下拉框二级选项对应的label值.
	 * @return
	 */
	public String getSubject();
	
	/**
	 * 下拉框二级选项对应的label值.
	 */
	public void setSubject(String subject);
	
	/**
	 * 下拉框二级选项对应的属性值.
	 * @return
	 */
	public String getValue();
	
	/**
	 * 下拉框二级选项对应的属性值.
	 */
	public void setValue(String value);
	
	/**
	 * 下拉框二级选项对应的子属性值.
	 * @return
	 */
	public SectionExtraDataSelect[] getSelect();
	
	/**
	 * 下拉框二级选项对应的子属性值.
	 */
	public void setSelect(SectionExtraDataSelect[] select);
	
	/**
	 * 下拉框二级选项弹出属性page的URL地址
	 * @return
	 */
	public String getPanelSetUrl();
	
	/**
	 * 下拉框二级选项弹出属性page的URL地址
	 */
	public void setPanelSetUrl(String panelSetUrl);
	
	/**
	 * 是否可选择.
	 * @return
	 */
	public boolean isShowCheckBox();
	
	/**
	 * 是否可选择.
	 */
	public void setShowCheckBox(boolean showCheckBox);
	
	/**
	 * 获取插件ID.
	 * @return
	 */
	public String getPluginId();
	
	/**
	 * 设置插件ID.
	 */
	public void setPluginId(String pluginId);

	/**
	 * 获取空间类型
	 */
	public String getSpaceType();

	/**
	 * 设置空间类型
	 */
	public void setSpaceType(String spaceType);
	
}
