package com.rentedex.ctp.reportengine.data.po.grid.cell;

import java.util.Map;

/**
 * 报表表格的单元格：显示值、元素属性、链接属性与隐藏元素，由 ElementUtils 输出为 th/td。
 */
public abstract class BaseReportGridCell {

	/** 单元格显示的文本 */
	public abstract String getDisplay();

	/** 输出到 th/td 上的属性，键为属性名 */
	public abstract Map getAttr();

	/** 链接 a 标签的属性串，为空时不输出链接 */
	public abstract String getDisplayElement();

	/** 紧跟显示文本输出的隐藏元素 */
	public abstract String getHiddenElement();

}
