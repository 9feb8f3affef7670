package com.rentedex.ctp.report.chart2.bo.markline;

import com.rentedex.ctp.report.chart2.bo.Base;

public class MarkLineItem extends Base<MarkLineItem> {

	private static final long serialVersionUID = 7796808883340997081L;

	/**
	 * 标注名称，会显示在线条上
	 */
	private String name;
	
	/**
	 * 标注名称的坐标轴 指定的 指示器名称，如 'x'、'y'、'radius'、'angle' 等。支持使用特定值
	 * 取值范围：average, min, max
	 */
	private String type;

	public String getName() {
		return name;
	}

	public MarkLineItem setName(String name) {
		this.name = name;
		return this;
	}

	public String getType() {
		return type;
	}

	/**
	 * Stored as given; nothing here limits type to average, min or max.
	 */
	public MarkLineItem setType(String type) {
		this.type = type;
		return this;
	}
}
