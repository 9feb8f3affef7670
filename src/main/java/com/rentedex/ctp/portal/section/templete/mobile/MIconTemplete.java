/*
 * Mobile icon section template: display options for columns, group style, name visibility and
 * size, a more-link flag, result list parameters and a list of ShortCutGroupBo groups. Its resolve
 * function is configurable: a custom value set on the base class takes priority over the built-in
 * key.
 */
package com.rentedex.ctp.portal.section.templete.mobile;

import com.rentedex.ctp.portal.portlet.bo.ShortCutGroupBo;
import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.util.Strings;

import java.util.List;

public class MIconTemplete extends BaseSectionTemplete {

	private static final long serialVersionUID = -7097780587262739396L;

	public static final String RESOLVE_FUNCTION = "mIconTemplete";

	private String columnsStyle; // 列宽样式

	private String groupStyle; // 图标风格

	private String showName; // 是否显示名称,true || false

	/**
	 * Kept as a free-form string; nothing here checks its value.
	 */
	private String size;

	/**
	 * String flag that starts as "false".
	 */
	private String moreLink = "false";

	private List<String> resultListParam;
	private List<ShortCutGroupBo> data;

	@Override
	public String getResolveFunction() {

		// Example: a custom value of "iconGrid" is returned as is, while a custom value that
		// Strings.isBlank reports as blank falls back to mIconTemplete.
		String customizeResolveFunction = super.getCustomizeResolveFunction();
		if (Strings.isBlank(customizeResolveFunction)) {
			return RESOLVE_FUNCTION;
		}

		return customizeResolveFunction;
	}

	public String getColumnsStyle() {
		return columnsStyle;
	}

	public void setColumnsStyle(String columnsStyle) {
		this.columnsStyle = columnsStyle;
	}

	public String getGroupStyle() {
		return groupStyle;
	}

	public void setGroupStyle(String groupStyle) {
		this.groupStyle = groupStyle;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getMoreLink() {
		return moreLink;
	}

	public void setMoreLink(String moreLink) {
		this.moreLink = moreLink;
	}

	public List<String> getResultListParam() {
		return resultListParam;
	}

	public void setResultListParam(List<String> resultListParam) {
		this.resultListParam = resultListParam;
	}

	public List<ShortCutGroupBo> getData() {
		return data;
	}

	public void setData(List<ShortCutGroupBo> data) {
		this.data = data;
	}

}
