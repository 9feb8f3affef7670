/*
 * Holds the layout-template choice state for a portal page as plain getters and setters. It has
 * two integer allow-choose flags and two template ids, one of each for the parent level and one
 * for the page's own level. No method checks a value or links one field to another.
 */
package com.rentedex.ctp.portal.designer.vo;

/**
 * 门户模板控制 VO
 */
public class PortalTemplateChoose{
	// 上级页面排版模板是否允许用户选择
	private int parentAllowChoose;
    // 本级页面排版模板是否允许用户选择
	private int selfAllowChoose;
	// 上级页面排版模板
	private Long parentChoosedTemplateId;
	// 本级页面排版模板
	private Long selfPortalTemplateId=-1L;
	
	public Long getParentChoosedTemplateId() {
		return parentChoosedTemplateId;
	}
	public void setParentChoosedTemplateId(Long parentChoosedTemplateId) {
		this.parentChoosedTemplateId = parentChoosedTemplateId;
	}
	/**
	 * Returns -1 until the setter replaces it, because the field starts at -1L; the parent
	 * template id starts as null instead.
	 */
	public Long getSelfPortalTemplateId() {
		return selfPortalTemplateId;
	}
	public void setSelfPortalTemplateId(Long selfPortalTemplateId) {
		this.selfPortalTemplateId = selfPortalTemplateId;
	}
	public int getParentAllowChoose() {
		return parentAllowChoose;
	}
	public void setParentAllowChoose(int parentAllowChoose) {
		this.parentAllowChoose = parentAllowChoose;
	}
	public int getSelfAllowChoose() {
		return selfAllowChoose;
	}
	public void setSelfAllowChoose(int selfAllowChoose) {
		this.selfAllowChoose = selfAllowChoose;
	}
	
}
