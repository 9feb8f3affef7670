package com.rentedex.ctp.portal.section;

/**
 * One choice in a section reference's drop-down. value must match a reference key under the
 * section property. Choosing it may open a panel given by panelSetUrl and panelValue, sized by the
 * width and height strings. readOnly hides it from section management. Extra selects add
 * second-level values. The mobile function names and tplTemplete are held for mobile settings and
 * the template.
 */
public interface SectionReferenceValueRange {
	
	/**
	 * 下拉框对应的label值.
	 * @return
	 */
	public String getSubject();
	
	/**
	 * 下拉框对应的label值.
	 */
	public void setSubject(String subject);
	
	/**
	 * 对应属性配置结果值,与属性sectionProperty下的reference的key保持一致，该值对与栏目部分生效.
	 * @return
	 */
	public String getValue();
	
	/**
	 * 对应属性配置结果值,与属性sectionProperty下的reference的key保持一致，该值对与栏目部分生效.
	 */
	public void setValue(String value);
	
	/**
	 * 是否备份.
	 * @return
	 */
	public boolean isBackUp();
	
	/**
	 * 设置是否备份.
	 */
	public void setBackUp(boolean isBackUp);
	
	/**
	 * 当下拉框选中时需要弹出面板的情况下,弹出面板配置的属性内容
	 * 
	 * key代表 属性值
	 * value代表 显示内容
	 * @return
	 */
	public String getPanelValue();

	/**
	 * 当下拉框选中时需要弹出面板的情况下,弹出面板配置的属性内容
	 * 
	 * key代表 属性值
	 * value代表 显示内容
	 * @param panelValue
	 */
	public void setPanelValue(String panelValue);

	/**
	 * 当下拉框选中时需要弹出面板的情况下,弹出面板配置的URL地址
	 * @return
	 */
	public String getPanelSetUrl();

	/**
	 * 当下拉框选中时需要弹出面板的情况下,弹出面板配置的URL地址
	 * @param panelSetUrl
	 */
	public void setPanelSetUrl(String panelSetUrl);
	
	/**
	 * 获取弹出面板的宽度
	 * @return
	 */
	public String getPanelSetWidth();
	
	/**
	 * 设置弹出面板的宽度
	 * @param panelSetWidth
	 */
	public void setPanelSetWidth(String panelSetWidth);
	
	/**
	 * 获取弹出面板的高度
	 * @return
	 */
	public String getPanelSetHeight();
	
	/**
	 * 设置弹出面板的高度
	 * @param panelSetHeight
	 */
 	public void setPanelSetHeight(String panelSetHeight);
 	
	/**
	 * valueRange是否只是显示在管理端,如果此值为true,在区块管理上不显示，并且不能选择点击.
	 * @return
	 */
	public boolean isReadOnly();
	
	/**
	 * 设置valueRange是否只是显示在管理端,如果此值为true,在区块管理上不显示，并且不能选择点击.
	 */
	public void setReadOnly(boolean isReadOnly);
	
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
	 * 下拉框选择后的附加子值.
	 * @return
	 */
	public SectionReferenceValueRangeExtraSelect[] getValueRangeExtraSelects();
	
	/**
	 * 下拉框选择后的附加子值.
	 */
	public void setValueRangeExtraSelects(SectionReferenceValueRangeExtraSelect[] valueRangeExtraSelects);


	/**
	 * 获取空间类型
	 */
	public String getSpaceType();

	/**
	 * 设置空间类型
	 */
	public void setSpaceType(String spaceType);

	/**
	 * 获取移动端资源设置方法名称.
	 * @return
	 */
	public String getMobileResourcesFunction();

	/**
	 * 设置移动端资源设置方法名称.
	 */
	public void setMobileResourcesFunction(String mobileResourcesFunction);

	/**
	 * 获取移动端样式设置方法名称.
	 * @return
	 */
	public String getMobileStyleFunction();

	/**
	 * 设置移动端样式设置方法名称.
	 */
	public void setMobileStyleFunction(String mobileStyleFunction);

	/**
	 * 获取模板名称
	 */
	public String getTplTemplete();

	/**
	 * 设置模板名称
	 */
	public void setTplTemplete(String tplTemplete);

	/**
	 * 移动端新增子栏目时，是否自动弹窗出设置页面
	 *
	 * @param autoAppend
	 */
	public void setAutoAppend(boolean autoAppend);

	/**
	 * 获取移动端新增子栏目时，是否自动弹窗出设置页面
	 *
	 * @return
	 */
	public boolean isAutoAppend();
    
}
