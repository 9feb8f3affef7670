/*
 * Describes one context menu entry: a menu enum, a click handler string and an enable flag.
 */
package com.rentedex.ctp.reportengine.chart.bo.setting;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;
import com.rentedex.ctp.reportengine.chart.enums.RentedexChartEnums;

/**
 * 图表右键菜单
 * 
 *
 */
public class Menu extends BaseChartBO {

	private static final long serialVersionUID = -8137172157271551427L;
	
	/**
	 * 是否显示默认菜单项
	 */
	private Boolean enable=true;
	/**
	 * 菜单类别(菜单项或者分割符)
	 */
	private RentedexChartEnums.Menu menuEnum;
	/**
	 * 菜单点击事件函数
	 */
	private String click;
	
	
	
	
	/**
	 * Unlike the other fields, enable starts as true, so a new Menu reports true; only
	 * setEnable(null) makes this method return null.
	 */
	public Boolean getEnable() {
		return enable;
	}
	public void setEnable(Boolean enable) {
		this.enable = enable;
	}
	public RentedexChartEnums.Menu getMenuEnum() {
		return menuEnum;
	}
	public void setMenuEnum(RentedexChartEnums.Menu menuEnum) {
		this.menuEnum = menuEnum;
	}

	public String getClick() {
		return click;
	}
	public void setClick(String click) {
		this.click = click;
	}



}
