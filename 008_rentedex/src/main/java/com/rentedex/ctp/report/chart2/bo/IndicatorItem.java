/*
 * Holds one labelled indicator with optional min and max bounds kept as strings; its setters
 * return the same instance so calls can be chained, and the XStream alias names its element when
 * serialized.
 */
package com.rentedex.ctp.report.chart2.bo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("IndicatorItem")
public class IndicatorItem extends Base<IndicatorItem> {
    private static final long serialVersionUID = 4054214474000431308L;
	
	private String text;
	private String min;
	private String max;
	
	public IndicatorItem() {}
	public IndicatorItem(String text) {
		this();
		this.text = text;
	}
	
	public String getText() {
		return text;
	}
	public String getMin() {
		return min;
	}
	public String getMax() {
		return max;
	}
	public IndicatorItem setText(String text) {
		this.text = text;
		return this;
	}
	public IndicatorItem setMin(String min) {
		this.min = min;
		return this;
	}
	public IndicatorItem setMax(String max) {
		this.max = max;
		return this;
	}
}
