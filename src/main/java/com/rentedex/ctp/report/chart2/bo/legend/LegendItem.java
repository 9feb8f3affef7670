/*
 * Holds one legend entry, a name and an optional icon, set through chained setters.
 */
package com.rentedex.ctp.report.chart2.bo.legend;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("LegendItem")
public class LegendItem extends Base<LegendItem> {

	private static final long serialVersionUID = 1L;

	/**
	 * 图例名称
	 */
	private String name;
	
	/**
	 * 图例图标
	 */
	private String icon;
	
	/**
	 * The name is required at construction, since there is no no-argument constructor; icon stays
	 * null until setIcon is called.
	 */
	public LegendItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public LegendItem setName(String name) {
		this.name = name;
		return this;
	}

	public String getIcon() {
		return icon;
	}

	public LegendItem setIcon(String icon) {
		this.icon = icon;
		return this;
	}
	
}
