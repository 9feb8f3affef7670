/*
 * Holds four integer flags that record whether users may choose the frame skin and the custom
 * settings, once for the parent page and once for the page's own level. The field comments give
 * the codes as 0 unset, 1 allowed and 2 not allowed. The setters store any int without checking
 * that range, and a new instance reads 0 for every flag, which is the unset code.
 */
package com.rentedex.ctp.portal.designer.vo;

/**
 * 门户框架皮肤及自定义设置控制VO
 */
public class SkinStyleAndCustomChoose{
	// 上级页面是否允许用户选择框架皮肤
	private int parentAllowChooseSkin; // 框架皮肤(0未设置,1允许自定义,2不允许)
	// 本级页面是否允许用户选择框架皮肤
	private int selfAllowChooseSkin; // 框架皮肤(0未设置,1允许自定义,2不允许)
    // 上级页面是否允许用户选择自定义设置
	private int parentAllowCustomize; //  自定义设置(0未设置,1允许自定义,2不允许)
	// 本级页面是否允许用户选择自定义设置
	private int selfAllowCustomize; //  自定义设置(0未设置,1允许自定义,2不允许)
	
	public int getParentAllowChooseSkin() {
		return parentAllowChooseSkin;
	}
	public void setParentAllowChooseSkin(int parentAllowChooseSkin) {
		this.parentAllowChooseSkin = parentAllowChooseSkin;
	}
	public int getSelfAllowChooseSkin() {
		return selfAllowChooseSkin;
	}
	public void setSelfAllowChooseSkin(int selfAllowChooseSkin) {
		this.selfAllowChooseSkin = selfAllowChooseSkin;
	}
	public int getParentAllowCustomize() {
		return parentAllowCustomize;
	}
	public void setParentAllowCustomize(int parentAllowCustomize) {
		this.parentAllowCustomize = parentAllowCustomize;
	}
	public int getSelfAllowCustomize() {
		return selfAllowCustomize;
	}
	public void setSelfAllowCustomize(int selfAllowCustomize) {
		this.selfAllowCustomize = selfAllowCustomize;
	}
	
}
