package com.rentedex.ctp.report.chart2.bo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 提示框：触发方式（item/axis）与内容格式（模板或 function 文本）。
 */
@XStreamAlias("Tooltip")
public class Tooltip extends Base<Tooltip> {

	private static final long serialVersionUID = 1L;

	private String trigger;

	public String getTrigger() {
		return trigger;
	}

	public Tooltip setTrigger(String trigger) {
		this.trigger = trigger;
		return this;
	}

	private String formatter;

	public String getFormatter() {
		return formatter;
	}

	public Tooltip setFormatter(String formatter) {
		this.formatter = formatter;
		return this;
	}

}
