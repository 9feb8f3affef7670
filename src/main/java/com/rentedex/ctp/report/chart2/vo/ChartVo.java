package com.rentedex.ctp.report.chart2.vo;

import java.io.Serializable;

/**
 * 图形绘制的结果（ChartRender 给出）。
 */
public class ChartVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String option;

	public ChartVo() {
	}

	public ChartVo(String type, String option) {
		this.type = type;
		this.option = option;
	}

	public String getType() {
		return type;
	}

	public String getOption() {
		return option;
	}
}
