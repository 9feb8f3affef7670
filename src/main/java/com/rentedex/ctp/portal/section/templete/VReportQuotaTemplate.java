/*
 * Report quota section template that carries display settings as strings, such as column name,
 * style, visibility, clickability, colors and layout. It also holds the index rows as a list of
 * maps. Its resolve key defaults to "vReportQuotaTemplate" but yields to a custom resolve function
 * set on the base class.
 */
package com.rentedex.ctp.portal.section.templete;

import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

public class VReportQuotaTemplate extends BaseSectionTemplete {
	private static final long serialVersionUID = -235549556347186639L;

	/**
	 * Every setting is stored as given with no default, so each getter returns null until its
	 * setter runs. clickable and showSection are strings, not booleans, and are not parsed here.
	 */
	private String columnsName;
	
    private String sectionStyle;
    
    private String showSection;
    
    /**
     * 是否允许点击
     */
    private String clickable;
    
    /**
     * 后台返回的数据
     */
    private List<Map<String,Object>> indexes;
    
    private String showColor;
	
    private String customColor;
    
    private String quotaLayout;
    
    private String chartColor;
    
    private String fontColor;
    

	public String getColumnsName() {
		return columnsName;
	}

	public void setColumnsName(String columnsName) {
		this.columnsName = columnsName;
	}
	
	public String getSectionStyle() {
		return sectionStyle;
	}

	public void setSectionStyle(String sectionStyle) {
		this.sectionStyle = sectionStyle;
	}

	public String getShowSection() {
		return showSection;
	}

	public void setShowSection(String showSection) {
		this.showSection = showSection;
	}
	

	public String getClickable() {
		return clickable;
	}

	public void setClickable(String clickable) {
		this.clickable = clickable;
	}
	

	public List<Map<String, Object>> getIndexes() {
		return indexes;
	}

	public void setIndexes(List<Map<String, Object>> indexes) {
		this.indexes = indexes;
	}

	public String getShowColor() {
		return showColor;
	}

	public void setShowColor(String showColor) {
		this.showColor = showColor;
	}
	
	public String getCustomColor() {
		return customColor;
	}

	public void setCustomColor(String customColor) {
		this.customColor = customColor;
	}

	public String getQuotaLayout() {
		return quotaLayout;
	}

	public void setQuotaLayout(String quotaLayout) {
		this.quotaLayout = quotaLayout;
	}

	public String getChartColor() {
		return chartColor;
	}

	public void setChartColor(String chartColor) {
		this.chartColor = chartColor;
	}

	public String getFontColor() {
		return fontColor;
	}

	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * Checks the base class's custom resolve function first. When Strings.isBlank reports it
	 * blank, the fixed key is used; otherwise the custom value is returned unchanged, so setting
	 * it overrides the default.
	 */
	public String getResolveFunction() {
		String customizeResolveFunction = super.getCustomizeResolveFunction();
		if (Strings.isBlank(customizeResolveFunction)) {
			return "vReportQuotaTemplate";
		}
		return customizeResolveFunction;
	}

}
