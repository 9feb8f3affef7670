package com.rentedex.ctp.portal.section;

/**
 * Settings for one section. reference holds the configurable parameters, sectionId ties them to a
 * section, and readOnly hides them from section management.
 */
public interface SectionProperty {
	
	/**
	 * 是否只是显示在管理端,如果此值为true,在区块管理上不显示，并且不能选择点击.
	 * @return
	 */
	public boolean isReadOnly();
	
	/**
	 * 是否只是显示在管理端,如果此值为true,在区块管理上不显示，并且不能选择点击.
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly);
	
	/**
	 * 配置参数数据设置.
	 * @return
	 */
	public SectionReference[] getReference();
	
	/**
	 * 配置参数数据设置.
	 * @param reference
	 */
	public void setReference(SectionReference[] reference);
	
	/**
	 * 区块ID.
	 * @return
	 */
    public String getSectionId();
    
    /**
	 * 区块ID.
	 * @param sectionId
	 */
    public void setSectionId(String sectionId);

}
