package com.rentedex.ctp.report.chart2.bo.style.itemStyle;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 数据标签：是否显示、位置（top/inside ...）与内容格式。
 */
@XStreamAlias("Label")
public class Label extends Base<Label> {

	private static final long serialVersionUID = 1L;

	private boolean show;

	public boolean isShow() {
		return show;
	}

	public Label setShow(boolean show) {
		this.show = show;
		return this;
	}

	private String position;

	public String getPosition() {
		return position;
	}

	public Label setPosition(String position) {
		this.position = position;
		return this;
	}

	private String formatter;

	public String getFormatter() {
		return formatter;
	}

	public Label setFormatter(String formatter) {
		this.formatter = formatter;
		return this;
	}

}
