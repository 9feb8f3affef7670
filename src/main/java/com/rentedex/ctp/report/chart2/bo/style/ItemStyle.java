package com.rentedex.ctp.report.chart2.bo.style;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.style.itemStyle.Emphasis;
import com.rentedex.ctp.report.chart2.bo.style.itemStyle.Normal;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 图形元素的样式：正常状态与高亮状态。
 */
@XStreamAlias("ItemStyle")
public class ItemStyle extends Base<ItemStyle> {

	private static final long serialVersionUID = 1L;

	private Normal normal;

	public Normal getNormal() {
		return normal;
	}

	public ItemStyle setNormal(Normal normal) {
		this.normal = normal;
		return this;
	}

	private Emphasis emphasis;

	public Emphasis getEmphasis() {
		return emphasis;
	}

	public ItemStyle setEmphasis(Emphasis emphasis) {
		this.emphasis = emphasis;
		return this;
	}

}
